/*
 * Category list screen. onCreate loads every category from ExpenseDatabaseHelper into types, and
 * TypeListAdapter draws its rows from that same list object. Row clicks, long clicks and popup
 * actions go to listener objects built with the activity; the static helpers take the activity and
 * a row position so those listeners can reach its fields. Adding and editing both run in
 * AddTypeActivity under request code 0. A successful add or edit and a delete each refill types in
 * place and notify the adapter. A position given to the helpers indexes types, so it is only valid
 * for the list as it was when the row was shown.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the expense and income categories (the "type" table) with their tinted icons. Any add,
 * edit or delete reports RESULT_OK, so the caller knows to refresh.
 */
public class TypeListActivity extends AppCompatActivity
{
    Context context = this;
    private ExpenseDatabaseHelper dbHelper;

    /**
     * Replaced by the loaded list in onCreate before the adapter is built. After that, the same
     * list object is only cleared and refilled, because the adapter holds it.
     */
    private List<Category> types = new ArrayList();

    private ListView listView;
    private TypeListAdapter adapter;

    /**
     * Kept so that a second long press dismisses the previous popup before a new one opens.
     */
    private PopupMenu popupMenu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used both for adding and for editing through AddTypeActivity.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            reloadTypes();
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.applyThemeToActivity(context, this);
        // Stays cancelled unless an add, edit or delete changes the category table.
        setResult(RESULT_CANCELED);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(context.getString(R.string.action_type));
        }

        setContentView(R.layout.activity_item_list);

        dbHelper = new ExpenseDatabaseHelper(context);
        // Must be assigned before TypeListAdapter is constructed, because the adapter's super call
        // captures the list held in types at that moment.
        types = dbHelper.getAllCategories();

        listView = (ListView) findViewById(R.id.lvMain);
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new TypeListAdapter(this, R.layout.type_select_list_row);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new TypeListItemClickListener(this));
        listView.setOnItemLongClickListener(new TypeListItemLongClickListener(this));
    }

    static void editType(TypeListActivity activity, int pos)
    {
        Intent intent = new Intent();
        intent.setClass(activity.context, AddTypeActivity.class);
        // The category id is sent under "id". The add path in onOptionsItemSelected sends no id,
        // and that is the only difference between the two requests.
        intent.putExtra("id", activity.types.get(pos).id);
        // Same request code as adding, so onActivityResult treats an edit and an add alike.
        activity.startActivityForResult(intent, 0);
    }

    static void showPopupMenu(TypeListActivity activity, View view, int pos)
    {
        if (activity.popupMenu != null)
        {
            activity.popupMenu.dismiss();
        }
        // Anchored to the long-pressed row's view. The menu listener keeps pos, so the chosen
        // action applies to that row.
        activity.popupMenu = new PopupMenu(activity.context, view);
        activity.popupMenu.getMenuInflater().inflate(R.menu.popup_type_row, activity.popupMenu.getMenu());
        activity.popupMenu.setOnMenuItemClickListener(new TypePopupMenuListener(activity, pos));
        activity.popupMenu.show();
    }

    /**
     * Asks before deleting. Whether a transaction uses the category is decided now, and the OK
     * button then refuses or deletes.
     */
    static void confirmDeleteType(TypeListActivity activity, int pos)
    {
        boolean related = activity.dbHelper.isCategoryUsed(activity.types.get(pos).id);

        AppUtils.showConfirmDialog(
                activity.context, activity.context.getString(R.string.delete_type),
                activity.context.getString(R.string.delete_type_desc),
                activity.context.getString(R.string.ok), activity.context.getString(R.string.cancel),
                new TypeDeleteDialogListener(activity, related, pos), new TypeDialogNoOpListener(activity));
    }

    static void deleteType(TypeListActivity activity, int pos)
    {
        Category type = activity.types.get(pos);

        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        // Removes only the type row, matched by its primary key idpk. Transaction rows that point
        // at it through typeIdfk are not changed here, which is why the OK button consults the
        // used check made in confirmDeleteType.
        db.delete("type", "idpk=?", new String[] { String.valueOf(type.id) });
        // The connection is closed right after the single delete, before the list is reread
        // through getAllCategories.
        db.close();

        activity.reloadTypes();
        activity.setResult(RESULT_OK);
    }

    private void reloadTypes()
    {
        // The adapter holds the list it was given, so that list is refilled in place.
        types.clear();
        types.addAll(dbHelper.getAllCategories());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.type_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            this.finish();
        } else if (id == R.id.action_add_type)
        {
            Intent intent = new Intent();
            intent.setClass(context, AddTypeActivity.class);
            this.startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws each category as its icon i&lt;iconId&gt;, tinted with its colour, and its name.
     */
    class TypeListAdapter extends ArrayAdapter<Category>
    {
        int layoutId;

        public TypeListAdapter(Context context, int layoutId)
        {
            // types becomes the backing list, so the row count follows that list. This is why
            // reloadTypes changes the list's contents instead of assigning a new list.
            super(context, layoutId, types);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            if (v == null)
            {
                // Only a row without a recycled view is inflated. A reused view keeps its widgets,
                // and its icon, tint and text are all set again below.
                v = View.inflate(getContext(), layoutId, null);
            }
            Category type = types.get(position);
            ImageView iconView = (ImageView) v.findViewById(R.id.image);
            // iconId is a long and is narrowed to int for the drawable lookup.
            iconView.setImageResource(AppUtils.getDrawableId(context, (int) type.iconId));
            // color is a hex string such as the seeded "#FF2200". A value that parseColor cannot
            // read throws while this row is drawn.
            iconView.setColorFilter(Color.parseColor(type.color));
            ((TextView) v.findViewById(R.id.tvName)).setText(type.name);
            return v;
        }
    }
}
