package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The hidden and locked categories, one table of keys per section: "catptable" for live TV,
 * "movieptable" for movies, "seriesptable" for series. A key is a prefix from AppConstants plus
 * the category's name or id, as the screens that hide and read them build it.
 */
public class CategoryBlockStore extends SQLiteOpenHelper {
    public CategoryBlockStore(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version changes no table.
        super(context, "CategoryBlockDB", null, 1);
    }

    // Tables are created on first use by name, so there is nothing to create up front.
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private SQLiteDatabase open(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // Every method opens through here, so any table name works, and the first read of a new
        // name creates it empty; IF NOT EXISTS makes repeat calls harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT)");
        return db;
    }

    // Table names are fixed literals in the callers; quoting keeps any name a single identifier.
    private static String quote(String table) {
        // For example, a"b becomes "a""b".
        return "\"" + table.replace("\"", "\"\"") + "\"";
    }

    public void addEntry(String key, String table) {
        try {
            ContentValues values = new ContentValues();
            values.put("NAME", key);
            // There is no duplicate check: a key added twice makes two rows, and removeEntry then
            // deletes both.
            open(table).insert(quote(table), null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeEntry(String key, String table) {
        try {
            open(table).delete(quote(table), "NAME=?", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTable(String table) {
        try {
            open(table).delete(quote(table), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An unknown table reads as empty, which the screens take as "nothing hidden".
    public Vector<String> getEntries(String table) {
        Vector<String> keys = new Vector<>();
        try {
            // pk_id grows with each insert, so keys come back in the order they were added.
            Cursor cursor = open(table).rawQuery("SELECT NAME FROM " + quote(table) + " ORDER BY pk_id", null);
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
