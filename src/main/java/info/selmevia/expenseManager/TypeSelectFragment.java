/*
 * Shows the categories stored for one transaction type in a staggered grid and hands a tapped one
 * to a registered listener. onCreate sets mode from the arguments, then onCreateView queries the
 * matching rows of the type table into typeList, which the inner adapter reads directly. Taps go
 * through TypeSelectItemClickListener to notifyTypeSelected, which looks the category up by
 * position. The column count depends on the locale flag and on orientation, and is set again on
 * every configuration change.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectFragment extends Fragment
{
    /**
     * The transaction type id used to filter the query; 1 unless the arguments supply one.
     */
    private int mode;
    private TypeSelectAdapter adapter;
    private StaggeredGridView gridView;
    private TextView emptyView;
    private List<Category> typeList;
    private OnTypeSelectedListener listener;
    /**
     * Static, so every instance shares the context of the last view created; it is set in
     * onCreateView before any use.
     */
    private static Context activityContext;
    private View rootView;
    private ExpenseDatabaseHelper dbHelper;
    
    public TypeSelectFragment() {
        this.mode = 1;
    }
    
    private void updateColumnCount() {
        // gridView exists only after onCreateView, so earlier calls do nothing.
        if (this.gridView == null) {
            return;
        }
        // The Chinese-locale flag gives 3 columns in portrait and 4 otherwise; any other locale
        // gives 2 and 3.
        if (AppPreferences.chineseLocale) {
            if (AppUtils.isPortraitSafe(TypeSelectFragment.activityContext)) {
                this.gridView.setColumnCount(3);
            }
            else {
                this.gridView.setColumnCount(4);
            }
        }
        else if (AppUtils.isPortraitSafe(TypeSelectFragment.activityContext)) {
            this.gridView.setColumnCount(2);
        }
        else {
            this.gridView.setColumnCount(3);
        }
    }
    
    /**
     * position indexes typeList, which is in the same order as the grid; an out-of-range position
     * throws from List.get.
     */
    protected void notifyTypeSelected(final int position) {
        // The lookup happens even when no listener is set.
        final Category typeRecord = this.typeList.get(position);
        if (this.listener != null) {
            this.listener.onTypeSelected(typeRecord);
        }
    }
    
    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setOnTypeSelectedListener(final OnTypeSelectedListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // Columns are recounted for the new orientation before the superclass handles the change.
        this.updateColumnCount();
        super.onConfigurationChanged(configuration);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            // A Bundle's getInt returns 0 when "mode" is missing, so arguments without that key
            // give mode 0, not 1.
            this.mode = this.getArguments().getInt("mode");
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        // The static context is set first, because the helper, the adapter and updateColumnCount
        // all use it.
        TypeSelectFragment.activityContext = this.getActivity();
        this.rootView = layoutInflater.inflate(R.layout.fragment_select_type, viewGroup, false);
        // One helper per fragment instance, reused when the view is created again.
        if (this.dbHelper == null) {
            this.dbHelper = new ExpenseDatabaseHelper(TypeSelectFragment.activityContext);
        }
        final String[] selectionArgs = { String.valueOf(this.mode) };
        final String[] columns = { "idpk", "name", "colorFilter", "iconIdfk", "transactionTypeIdfk", "orderNum", "createDate", "modifyDate" };
        final ArrayList<Category> types = new ArrayList<Category>();
        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        // orderBy is null, so rows arrive in whatever order SQLite returns; orderNum is only
        // copied onto each record.
        final Cursor cursor = readableDatabase.query("type", columns, "transactionTypeIdfk=?", selectionArgs, null, null, null, null);
        // An empty result skips the loop and leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                final int idIndex = cursor.getColumnIndex("idpk");
                final int nameIndex = cursor.getColumnIndex("name");
                final int colorIndex = cursor.getColumnIndex("colorFilter");
                final int iconIndex = cursor.getColumnIndex("iconIdfk");
                final int transactionTypeIndex = cursor.getColumnIndex("transactionTypeIdfk");
                final int orderNumIndex = cursor.getColumnIndex("orderNum");
                final int createDateIndex = cursor.getColumnIndex("createDate");
                final int modifyDateIndex = cursor.getColumnIndex("modifyDate");
                // The id, icon, type and order columns must hold numeric text; a NULL or
                // non-numeric value makes parsing throw.
                final int id = Integer.parseInt(cursor.getString(idIndex));
                final String name = cursor.getString(nameIndex);
                final String colorFilter = cursor.getString(colorIndex);
                final long iconId = Long.parseLong(cursor.getString(iconIndex));
                final long transactionTypeId = Long.parseLong(cursor.getString(transactionTypeIndex));
                final long orderNum = Long.parseLong(cursor.getString(orderNumIndex));
                final String createDate = cursor.getString(createDateIndex);
                final String modifyDate = cursor.getString(modifyDateIndex);
                final Category record = new Category();
                record.id = id;
                record.name = name;
                record.color = colorFilter;
                record.iconId = iconId;
                record.transactionTypeId = transactionTypeId;
                record.orderNum = orderNum;
                record.createDate = createDate;
                record.modifyDate = modifyDate;
                types.add(record);
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed here because each record already holds copies of its
        // values.
        cursor.close();
        readableDatabase.close();
        // typeList must be assigned before the adapter is built, since the adapter's constructor
        // receives it.
        this.typeList = types;
        this.emptyView = (TextView)this.rootView.findViewById(R.id.emptyView);
        this.gridView = (StaggeredGridView)this.rootView.findViewById(R.id.staggeredGridView);
        this.adapter = new TypeSelectAdapter(TypeSelectFragment.activityContext, R.layout.type_select_list_row);
        this.gridView.setAdapter(this.adapter);
        // Grid taps reach notifyTypeSelected through this listener.
        this.gridView.setOnItemClickListener(new TypeSelectItemClickListener(this));
        // Runs now because gridView has only just been found.
        this.updateColumnCount();
        // With no rows the empty message is shown; otherwise it is removed.
        if (this.typeList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        else {
            this.emptyView.setVisibility(View.GONE);
        }
        return this.rootView;
    }
    
    /**
     * Reads the outer typeList in getCount and getView instead of keeping its own copy of the
     * rows.
     */
    class TypeSelectAdapter extends ArrayAdapter<Category>
    {
        String packageName;
        int layoutResId;
        Context context;
        
        public TypeSelectAdapter(final Context context, final int layoutResId) {
            super(context, layoutResId, TypeSelectFragment.this.typeList);
            this.packageName = "";
            this.context = context;
            this.layoutResId = layoutResId;
            // The package name is needed to resolve icon drawables by name in getView.
            this.packageName = context.getPackageName();
        }
        
        @Override
        public int getCount() {
            // A missing list counts as zero items, so the grid shows nothing.
            if (TypeSelectFragment.this.typeList == null) {
                return 0;
            }
            return TypeSelectFragment.this.typeList.size();
        }
        
        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            TypeSelectViewHolder holder;
            // New rows are inflated and get a holder in their tag; recycled rows reuse that
            // holder.
            if (view == null) {
                view = View.inflate(this.getContext(), this.layoutResId, null);
                holder = new TypeSelectViewHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (TypeSelectViewHolder)view.getTag();
            }
            final Category typeRecord = TypeSelectFragment.this.typeList.get(position);
            holder.nameView.setText(typeRecord.name);
            // icons are drawables named "i" followed by the icon id
            final int identifier = this.context.getResources().getIdentifier("i" + typeRecord.iconId, "drawable", this.packageName);
            // The stored color must be a string Color.parseColor accepts, such as "#FF0000";
            // otherwise it throws IllegalArgumentException.
            final int color = Color.parseColor(typeRecord.color);
            holder.iconView.setColorFilter(color);
            // getIdentifier returns 0 when no matching drawable exists.
            holder.iconView.setImageResource(identifier);
            // Rows are at least 60 dp tall with the Chinese-locale flag and 48 dp otherwise; the
            // int cast drops any fraction of a pixel.
            if (AppPreferences.chineseLocale) {
                holder.holderLayout.setMinimumHeight((int)AppUtils.dpToPx(this.context, 60.0f));
            }
            else {
                holder.holderLayout.setMinimumHeight((int)AppUtils.dpToPx(this.context, 48.0f));
            }
            return view;
        }
    }
    
    /**
     * Caches a row's name, icon and layout views so recycled rows skip findViewById.
     */
    static class TypeSelectViewHolder
    {
        public TextView nameView;
        public LinearLayout holderLayout;
        public ImageView iconView;
        
        public TypeSelectViewHolder(View view) {
            this.nameView = (TextView)view.findViewById(R.id.tvName);
            this.iconView = (ImageView)view.findViewById(R.id.image);
            this.holderLayout = (LinearLayout)view.findViewById(R.id.holderLayout);
        }
    }
    
    /**
     * Callback that receives the category whose grid cell was tapped.
     */
    public interface OnTypeSelectedListener
    {
        void onTypeSelected(final Category typeRecord);
    }
}
