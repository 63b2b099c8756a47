/*
 * Lists the rows of the log table held by LogDatabaseHelper. loadLogs reads every row into the
 * entries list and tells the adapter to redraw. LogAdapter reads that same field for its count and
 * rows, so a reload that installs a new list is picked up. The refresh menu item reloads; the
 * clear item deletes every row, then reloads. Rows are grouped by day and colored by their name,
 * type, tag and message.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity {
    private LogAdapter adapter;
    private ListView logList;
    private TextView emptyView;
    /**
     * Starts empty so the adapter has a list before the first load; loadLogs replaces it with a
     * new list rather than filling this one.
     */
    private List<ListItem> entries = new ArrayList<>();

    /**
     * Opens the database on each load and closes the cursor, database and helper before the
     * adapter is told, so nothing stays open between loads.
     */
    private void loadLogs() {
        SQLiteOpenHelper db = new LogDatabaseHelper(this);
        List<ListItem> newList = new ArrayList<ListItem>();
        SQLiteDatabase sqliteDb = db.getReadableDatabase();
        Cursor cursor = sqliteDb.rawQuery("SELECT * FROM log", null);
        // An empty table skips the loop and yields an empty list, which makes the list view show
        // emptyView.
        if (cursor.moveToFirst()) {
            do {
                int idpkIndex = cursor.getColumnIndex("idpk");
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("type");
                int tagIndex = cursor.getColumnIndex("tag");
                int messageIndex = cursor.getColumnIndex("message");
                int createDateIndex = cursor.getColumnIndex("createDate");
                int modifyDateIndex = cursor.getColumnIndex("modifyDate");

                int idpk = Integer.parseInt(cursor.getString(idpkIndex));
                String name = cursor.getString(nameIndex);
                String type = cursor.getString(typeIndex);
                String tag = cursor.getString(tagIndex);
                String message = cursor.getString(messageIndex);
                String createDate = cursor.getString(createDateIndex);
                String modifyDate = cursor.getString(modifyDateIndex);

                ListItem item = new ListItem();
                item.name = name;
                item.type = type;
                item.tag = tag;
                item.message = message;
                item.createDate = createDate;

                newList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqliteDb.close();

        this.entries = newList;

        db.close();

        // The adapter is still null during the first load from onCreate, which runs before it is
        // built.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);

        // Loading first means entries already holds the rows when the adapter is built from it.
        loadLogs();

        emptyView = (TextView) this.findViewById(R.id.emptyView);
        logList = (ListView) this.findViewById(R.id.lvLog);
        logList.setEmptyView(emptyView);

        adapter  = new LogAdapter(LogActivity.this, R.layout.log_list_row);
        logList.setAdapter(adapter);

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.log_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh_log:
                loadLogs();
                break;
            case R.id.action_clear_log:
                SQLiteOpenHelper db = new LogDatabaseHelper(this);
                SQLiteDatabase sqliteDb = db.getWritableDatabase();
                // An empty where clause makes delete remove every row of the table.
                sqliteDb.delete("log", "", null);
                sqliteDb.close();
                db.close();

                loadLogs();

                break;
            default:
                break;
        }
        // Both handled items still reach the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws one log row per entry, reusing row views through a LogViewHolder kept in each view's
     * tag.
     */
    class LogAdapter extends ArrayAdapter<ListItem> {
        int layoutResId;

        public LogAdapter(Context context, int _layoutResId) {
            super(context, _layoutResId, entries);
            layoutResId = _layoutResId;
        }

        /**
         * Reads the activity's entries field rather than the list handed to the superclass, so it
         * follows each list loadLogs installs.
         */
        @Override
        public int getCount() {
            if (entries == null) return 0;
            return entries.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogViewHolder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), layoutResId, null);
                    holder = new LogViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LogViewHolder) convertView.getTag();
                }

            // The year is stripped from the stored item itself, so drawing the same row again
            // finds no four-digit prefix and leaves the text as it is.
            ListItem item = entries.get(position);
            // strip the year prefix from the shown date
            item.createDate = item.createDate.replaceFirst("^\\d{4}-", "");

            // The first token is the month-day part that decides the day grouping; the second is
            // the time shown for later rows of a day.
            String[] splitArray = item.createDate.split(" ");

            // a new day starts when the date part differs from the previous row
            boolean newSession = true;
            // The first row has no predecessor, so it always opens a day.
            if (position > 0) {
                ListItem prevItem = entries.get(position - 1);
                // The previous row may not have been drawn, and so stripped, yet.
                String [] prevItemSplitArray = prevItem.createDate.replaceFirst("^\\d{4}-", "").split(" ");
                if (prevItemSplitArray[0].equals(splitArray[0])) {
                    newSession = false;
                }
            }

            // A new day gets a red separator and the full month-day and time; later rows of that
            // day get a grey separator and the time alone.
            if (newSession){
                holder.separator.setBackgroundColor(Color.parseColor("#ff2200"));
                holder.dateView.setText(item.createDate);
            }else {
                holder.dateView.setText(splitArray[1]);
                holder.separator.setBackgroundColor(Color.parseColor("#cccccc"));
            }

            // Reset on every bind, since a reused view may still carry the bold red message style
            // set below.
            holder.messageView.setTypeface(null, Typeface.NORMAL);
            holder.messageView.setTextColor(Color.BLACK);

            // The tag view shows the entry's name, in blue for backup, magenta for filelist and
            // black otherwise.
            if (item.name.equals("backup")) {
                holder.tagView.setTextColor(Color.BLUE);
            }else if (item.name.equals("filelist")){
                holder.tagView.setTextColor(Color.MAGENTA);
            }else{
                holder.tagView.setTextColor(Color.BLACK);
            }

            // The type picks the row background: MainActivity, AlertReceiver and CalendarService
            // each get their own color. Any other type is cleared to transparent unless its tag is
            // the ServiceHandler one.
            if (item.type.equals("MainActivity")) {
                holder.typeView.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.holder.setBackgroundColor(Color.parseColor("#F48FB1"));
            }else if (item.type.equals("AlertReceiver")) {
                holder.typeView.setTypeface(null, Typeface.NORMAL);
                holder.holder.setBackgroundColor(Color.parseColor("#FFFDE7"));
                // AlertReceiver messages that mention EVENT_REMINDER stand out in bold red.
                if (item.message.contains("EVENT_REMINDER")) {
                    holder.messageView.setTypeface(null, Typeface.BOLD);
                    holder.messageView.setTextColor(Color.RED);
                }
            }else if (item.type.equals("CalendarService")) {
                holder.typeView.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.holder.setBackgroundColor(Color.parseColor("#B2FF59"));
            }else {
                holder.typeView.setTypeface(null, Typeface.NORMAL);
                holder.holder.setBackgroundColor(0);
                if (item.tag.equals("ServiceHandler->handleMessage")) {
                    holder.holder.setBackgroundColor(Color.parseColor("#18FFFF"));
                }
            }
            holder.tagView.setText(item.name);
            holder.typeView.setText(item.type);
            holder.messageView.setText(item.message);
            return convertView;
        }
    }

    /**
     * Holds the row's child views, so each inflated row is searched for them only once.
     */
    static class LogViewHolder {
        public TextView dateView, typeView, tagView, messageView;
        public LinearLayout holder;
        public View separator;

        public LogViewHolder(View v) {
            dateView = (TextView) v.findViewById(R.id.tvDate);

            typeView = (TextView) v.findViewById(R.id.tvType);
            tagView = (TextView) v.findViewById(R.id.tvTag);
            messageView = (TextView) v.findViewById(R.id.tvMessage);
            separator = v.findViewById(R.id.separator);
            holder = (LinearLayout) v.findViewById(R.id.holder);
        }
    }
}
