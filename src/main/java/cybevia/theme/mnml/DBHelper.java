/*
 * Keeps a local SQLite record of launcher components that have already been sent, so that later
 * uploads can skip them. UploadHandler passes each candidate list through sortRequests to drop
 * known entries, and it calls addEntries only after the server reports success. The component
 * string is the primary key, so each component is stored at most once. A repeated insert is
 * rejected by db.insert, which returns -1 instead of throwing. SQLiteOpenHelper runs onCreate on
 * the first open, before any query.
 */
package cybevia.theme.mnml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles local cache database
 * Sorts requests, finds entries and add entries.
 */

class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "requests.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "requested";

    private static final String COLUMN_COMPONENT = "component";
    private static final String COLUMN_DATE = "date";

    /**
     * SQLite stores the "int" column with integer affinity, so the millisecond timestamps written
     * by addEntries fit without truncation.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_COMPONENT + " TEXT PRIMARY KEY," +
                    COLUMN_DATE + " int)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
    }

    //Adds a list of components to the local cache
    void addEntries(ArrayList<String> components){
        Log.i("LOG", "adding entries");
        SQLiteDatabase db = this.getWritableDatabase();
        for (String component : components) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMPONENT, component);
            // Each row is stamped with the current time in milliseconds. Nothing in this class
            // reads the date back.
            values.put(COLUMN_DATE, Calendar.getInstance().getTimeInMillis());
            db.insert(TABLE_NAME, null, values);
        }
        db.close();
    }


    //Cycles through list of components and removes already requested
    ArrayList<String> sortRequests(ArrayList<String> components){
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes matches in place and steps i back, so the element that shifts into slot i is
        // checked next. For example, with [a, b, c] where a is already known, the list becomes [b,
        // c] and i returns to 0. The caller's list is changed, and the same object is returned.
        for (int i = 0; i < components.size(); i++) {
            if(CheckIfRecordExist(components.get(i), db)) {
                components.remove(i);
                i--;
            }
        }

        return components;
    }

    //Checks if the component has already been requested.
    boolean CheckIfRecordExist(String component) {
        SQLiteDatabase db = this.getReadableDatabase();
        return CheckIfRecordExist(component, db);
    }

    /**
     * The component is passed as a bound argument rather than concatenated into the SQL. The
     * method returns true when at least one row matches.
     */
    private static boolean CheckIfRecordExist(String component, SQLiteDatabase db) {
        String Query = "Select * from " + TABLE_NAME + " where " + COLUMN_COMPONENT + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{component});
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
