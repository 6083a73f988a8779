/*
 * Keeps a recent table of name and time text pairs in an SQLite file in the app's files directory.
 * ensureDatabase opens the file lazily and every operation calls it first. The open connection is
 * held in dba and reused while it stays open. Names are not unique: addRecent inserts a new row
 * each time, while updateRecentTime and deleteRecent act on every row with that name.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class RecentDatabase {
    /**
     * Null until the first ensureDatabase call.
     */
    public SQLiteDatabase dba = null;
    public Context context;

    public RecentDatabase(Context con) {
        context = con;
    }

    public void addRecent(String name, String time) {
        try {
            if (ensureDatabase()) {
                String INSERT = "INSERT INTO recent (NAME,TIME) VALUES(?,?)";
                dba.execSQL(INSERT, new Object[]{name, time});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Vector<String> getRecentNames() {
        Vector<String> allCntry = new Vector<String>();
        String name;
        if (ensureDatabase()) {
            String QUERY = "SELECT NAME FROM recent";
            // Names come back in table order, duplicates included. Unlike addRecent, this method
            // has no try, so errors reach the caller.
            Cursor cursor = dba.rawQuery(QUERY, null);
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("NAME"));
                allCntry.add(name);
                Log.d("PlayerDB", "checkExist: " + name);
            }
            cursor.close();
        }
        return allCntry;
    }

    public String getRecentTime(String name) {
        // "60000" is returned when the database is unavailable or the lookup throws, for example
        // when no row has that name. With several rows for one name, the first row's time is
        // returned.
        String time = "60000";
        try {
            if (ensureDatabase()) {
                // Doubling single quotes keeps a name such as "Tom's" inside the SQL string
                // literal.
                name = name.replaceAll("'", "''");
                String selectSerialNumber = "SELECT TIME FROM recent WHERE NAME='" + name + "'";
                Cursor mCursor = dba.rawQuery(selectSerialNumber, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                    time = mCursor.getString(0);
                    mCursor.close();
                    return time;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    public final boolean ensureDatabase() {
        if (dba != null && dba.isOpen())
            return true;
        // The table is created only when the file did not exist before opening; an existing file
        // is taken to already hold it.
        File dbe1 = new File(context.getFilesDir(), "bplayersmart11.sqlite");
        boolean exist1 = dbe1.exists();
        dba = SQLiteDatabase.openOrCreateDatabase(dbe1, null);
        if (!exist1) {
            String TABLE_CREATE1 = "CREATE TABLE recent (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
                    + "NAME        \tTEXT, TIME        \tTEXT)";
            dba.execSQL(TABLE_CREATE1);
        }
        return (dba != null && dba.isOpen());
    }

    public void deleteRecent(String name) {
        if (ensureDatabase()) {
            // Same quote doubling as in getRecentTime, so quoted names match their stored rows.
            name = name.replaceAll("'", "''");
            String DELETE = "DELETE FROM recent WHERE NAME='" + name + "'";
            dba.execSQL(DELETE);
        }
    }

    public void updateRecentTime(String name, String time) {
        try {
            if (ensureDatabase()) {
                // Bound parameters update every row with this name, and nothing is inserted when
                // no row matches.
                String UPDATE ="UPDATE recent SET TIME=? WHERE NAME=?";
                dba.execSQL(UPDATE, new Object[]{time, name});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
