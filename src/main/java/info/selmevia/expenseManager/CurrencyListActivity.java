/*
 * Currency list screen backed by ExpenseDatabaseHelper: it loads all currencies into one list that
 * the adapter shares, opens AddCurrencyActivity for adding and editing, and offers a row popup
 * with delete. Every change path refills that shared list in place, notifies the adapter and sets
 * RESULT_OK over the RESULT_CANCELED set at start. The static helpers take the activity as an
 * argument, so they can be called with an activity and still reach its private list, helper and
 * popup.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every currency with its symbol, as AccountListActivity lists accounts. Any add, edit or
 * delete reports RESULT_OK, so the caller knows to refresh.
 */
public class CurrencyListActivity extends AppCompatActivity
{
    /**
     * The activity itself, used wherever a Context is needed, including the dialogs and the popup.
     */
    Context context = this;
    private ExpenseDatabaseHelper dbHelper;

    private List<Currency2> currencies = new ArrayList();

    private ListView listView;
    private CurrencyListAdapter adapter;

    private PopupMenu popupMenu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used both for adding and for editing through AddCurrencyActivity.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            // Reloads only when AddCurrencyActivity reports OK, so a cancelled add or edit leaves
            // the list as it was.
            reloadCurrencies();
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.applyThemeToActivity(context, this);
        // The default result, so backing out without any change tells the caller nothing needs
        // refreshing.
        setResult(RESULT_CANCELED);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(context.getString(R.string.action_currency));
        }

        setContentView(R.layout.activity_item_list);

        dbHelper = new ExpenseDatabaseHelper(context);
        // Assigned before the adapter is built a few lines below, because the adapter captures
        // this list object; after that the list is only refilled, never replaced.
        currencies = dbHelper.getAllCurrencies();

        listView = (ListView) findViewById(R.id.lvMain);
        listView.setEmptyView(findViewById(R.id.emptyView));
        adapter = new CurrencyListAdapter(this, R.layout.currency_spinner_row);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new CurrencyListItemClickListener(this));
        listView.setOnItemLongClickListener(new CurrencyListItemLongClickListener(this));
    }

    static void openCurrencyEditor(CurrencyListActivity activity, int pos)
    {
        Intent intent = new Intent();
        intent.setClass(activity.context, AddCurrencyActivity.class);
        // Passes the row's database id rather than its position, and request code 0 is shared with
        // the add action.
        intent.putExtra("id", activity.currencies.get(pos).id);
        activity.startActivityForResult(intent, 0);
    }

    static void showRowMenu(CurrencyListActivity activity, View view, int pos)
    {
        // A popup still open from an earlier long press is dismissed first, so only one popup
        // shows at a time.
        if (activity.popupMenu != null)
        {
            activity.popupMenu.dismiss();
        }
        activity.popupMenu = new PopupMenu(activity.context, view);
        activity.popupMenu.getMenuInflater().inflate(R.menu.popup_currency_row, activity.popupMenu.getMenu());

        // Delete is disabled while an account uses the currency, since every account screen
        // reads its account's currency symbol.
        Currency2 currency = activity.currencies.get(pos);
        // Every account is checked, with no early exit; a single match is enough to leave delete
        // disabled.
        for (Account account : activity.dbHelper.getAllAccounts())
        {
            if (account.currencyId == currency.id)
            {
                activity.popupMenu.getMenu().findItem(R.id.action_delete).setEnabled(false);
            }
        }

        activity.popupMenu.setOnMenuItemClickListener(new CurrencyPopupMenuListener(activity, pos));
        activity.popupMenu.show();
    }

    static void confirmDeleteCurrency(CurrencyListActivity activity, int pos)
    {
        DialogInterface.OnClickListener onPositiveListener = new CurrencyDeleteDialogListener(activity, pos);
        DialogInterface.OnClickListener onNegativeListener = new CurrencyDialogNoOpListener(activity);

        AppUtils.showConfirmDialog(
                activity.context, activity.context.getString(R.string.delete_currency),
                activity.context.getString(R.string.delete_currency_desc),
                activity.context.getString(R.string.ok), activity.context.getString(R.string.cancel),
                onPositiveListener, onNegativeListener);
    }

    static void deleteCurrency(CurrencyListActivity activity, int pos)
    {
        Currency2 currency = activity.currencies.get(pos);

        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        // Deletes the row by its idpk directly, and the database is closed before the list is
        // reloaded from the helper.
        db.delete("currency", "idpk=?", new String[] { String.valueOf(currency.id) });
        db.close();

        activity.reloadCurrencies();
        activity.setResult(RESULT_OK);
    }

    private void reloadCurrencies()
    {
        // The adapter holds the list it was given, so that list is refilled in place.
        currencies.clear();
        currencies.addAll(dbHelper.getAllCurrencies());
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each currency as its name plus its symbol, in the account editor's spinner row.
     */
    class CurrencyListAdapter extends ArrayAdapter<Currency2>
    {
        int layoutId;

        public CurrencyListAdapter(Context context, int layoutId)
        {
            // The outer currencies list is passed by reference, so clear and addAll on that list
            // change what the adapter shows.
            super(context, layoutId, currencies);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            if (v == null)
            {
                // A view handed back for reuse is filled again; only a null one is inflated, with
                // no parent.
                v = View.inflate(getContext(), layoutId, null);
            }
            Currency2 currency = currencies.get(position);
            ((TextView) v.findViewById(R.id.txtName)).setText(currency.name);
            ((TextView) v.findViewById(R.id.txtSign)).setText(currency.symbol);
            return v;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.currency_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            this.finish();
        } else if (id == R.id.action_add_currency)
        {
            Intent intent = new Intent();
            intent.setClass(context, AddCurrencyActivity.class);
            this.startActivityForResult(intent, 0);
        }
        // Both handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
