/*
 * Keeps rows of a name with a time and a total time in its own SQLite file,
 * bsmartplayer110.sqlite, in the app's files directory. Every method first calls ensureOpen, which
 * opens the file once and keeps the handle in db, creating the recent table only when the file did
 * not exist beforehand. Names are not unique: insertRecent always adds a row, updateRecentTime and
 * deleteRecent act on every row with that name, and getRecentTime returns the first match.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class RecentDatabase {
    public Context context;
    public SQLiteDatabase db = null;

    public RecentDatabase(Context context) {
        this.context = context;
    }

    public void insertRecent(String name, String time, String totaltime) {
        try {
            if (ensureOpen()) {
                this.db.execSQL("INSERT INTO recent (NAME,TIME,TOTALTIME) VALUES(?,?,?)", new Object[]{name, time, totaltime});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector<String> getRecentNames() {
        Vector<String> name = new Vector<>();
        if (ensureOpen()) {
            Cursor cursor = this.db.rawQuery("SELECT NAME FROM recent", (String[]) null);
            // No try/catch here, so a database error reaches the caller.
            while (cursor.moveToNext()) {
                name.add(cursor.getString(cursor.getColumnIndex("NAME")));
            }
            cursor.close();
        }
        return name;
    }

    // Returns the stored time for the name, or "60000" when there is none.
    public String getRecentTime(String name) {
        Cursor cursor = null;
        try {
            if (ensureOpen()) {
                name = name.replaceAll("'", "''");
                // Quotes are doubled so the name stays one SQL literal: Bob's becomes 'Bob''s',
                // which matches the stored Bob's.
                cursor = this.db.rawQuery("SELECT TIME FROM recent WHERE NAME=" + "'" + name + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String time = cursor.getString(0);
                    cursor.close();
                    return time;
                }
            }
            // Also the result when ensureOpen fails. Times are stored and returned as text.
            return "60000";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final boolean ensureOpen() {
        if (this.db != null && this.db.isOpen()) {
            return true;
        }
        File dbfile = new File(this.context.getFilesDir(), "bsmartplayer110.sqlite");
        // Checked before opening, because openOrCreateDatabase creates the file and the check
        // would then always pass.
        boolean exists = dbfile.exists();
        this.db = SQLiteDatabase.openOrCreateDatabase(dbfile, (SQLiteDatabase.CursorFactory) null);
        if (!exists) {
            this.db.execSQL("CREATE TABLE recent (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,NAME        \tTEXT, TIME        \tTEXT, TOTALTIME        \tTEXT)");
        }
        return this.db != null && this.db.isOpen();
    }

    public void deleteRecent(String name) {
        if (ensureOpen()) {
            name = name.replaceAll("'", "''");
            this.db.execSQL("DELETE FROM recent WHERE NAME=" + "'" + name + "'");
        }
    }

    public void updateRecentTime(String name, String time) {
        try {
            if (ensureOpen()) {
                this.db.execSQL("UPDATE recent SET TIME=? WHERE NAME=?", new Object[]{time, name});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
