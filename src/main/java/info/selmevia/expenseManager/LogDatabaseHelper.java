/*
 * Opens and creates a SQLite database named "log" holding one table of log rows. The table is
 * created on first open, and an upgrade only writes a debug message.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;

public class LogDatabaseHelper extends SQLiteOpenHelper
{
    private String tag;
    
    public LogDatabaseHelper(final Context context) {
        // Database file "log", schema version 1, and the default cursor factory because null is
        // passed.
        super(context, "log", null, 1);
        this.tag = LogDatabaseHelper.class.getName();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // createDate fills itself with the insert time when omitted; modifyDate has no default, so
        // it stays NULL unless it is written.
        sqLiteDatabase.execSQL("CREATE TABLE log (idpk INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, tag TEXT, message TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
        Log.d(this.tag, "Creating DB...");
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Only logs the version change; the table is left exactly as it was.
        Log.d(this.tag, "Upgrade DB from v" + oldVersion + " to v" + newVersion);
    }
}
