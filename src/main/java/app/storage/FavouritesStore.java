package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The favourite keys of the M3U and Xtream screens: each key is a prefix from AppConstants plus an
 * item id or name, and callers strip the prefix to find the item again.
 */
public class FavouritesStore extends SQLiteOpenHelper {
    public final String table;

    public FavouritesStore(Context context) {
        this(context, "FavouritesDB", "favourites");
    }

    // HistoryStore keeps the same kind of key list in a database of its own.
    public FavouritesStore(Context context, String dbName, String table) {
        // onCreate runs only when the file is new, so a file that already exists gets no table of
        // a different name.
        super(context, dbName, null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table names come from the constructors, so each file holds exactly one table.
        db.execSQL("CREATE TABLE " + table + " (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // No duplicate check: every caller tests getAll().contains(key) before adding.
    public void add(String key) {
        try {
            ContentValues values = new ContentValues();
            values.put("NAME", key);
            getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        try {
            // Deletes every row with this key, duplicates included.
            getWritableDatabase().delete(table, "NAME=?", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Oldest first; the screens walk the list backwards to show the newest on top.
    public Vector<String> getAll() {
        Vector<String> keys = new Vector<>();
        try {
            // pk_id order is insertion order, oldest first.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT NAME FROM " + table + " ORDER BY pk_id", null);
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }
}
