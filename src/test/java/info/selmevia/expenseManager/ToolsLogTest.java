/*
 * Fills the log table through LogDatabaseHelper and checks how LogActivity lists it. The first
 * entry of a day shows month-day and time, and later entries of the same day show only the time.
 * The clear-log menu item then empties the list and shows the empty view.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsLogTest {

    /**
     * Only type, message and createDate change between rows; createDate is text in "yyyy-MM-dd
     * HH:mm:ss" form, which the list trims.
     */
    private static void log(SQLiteDatabase db, String type, String message, String date) {
        ContentValues values = new ContentValues();
        values.put("name", "backup");
        values.put("type", type);
        values.put("tag", "tag");
        values.put("message", message);
        values.put("createDate", date);
        db.insert("log", null, values);
    }

    private static String date(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the date cell can
        // be read for any position without a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvDate)).getText().toString();
    }

    @Test
    public void listsTheLogByDayAndClearsIt() {
        SQLiteDatabase db = new LogDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        log(db, "MainActivity", "started", "2018-05-03 10:20:30");
        log(db, "AlertReceiver", "EVENT_REMINDER", "2018-05-03 11:00:00");
        log(db, "CalendarService", "backup done", "2018-05-04 09:00:00");
        // Closed before the activity opens the database through its own helper.
        db.close();

        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvLog);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("05-03 10:20:30", date(list, 0));
        // Rows 0 and 1 share 2018-05-03, so row 1 drops "05-03"; row 2 starts 2018-05-04 and shows
        // the day again.
        assertEquals("11:00:00", date(list, 1));
        assertEquals("05-04 09:00:00", date(list, 2));

        shadowOf(activity).clickMenuItem(R.id.action_clear_log);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
