/*
 * Keeps lists of categories in the SQLite database LiveTvCatDB11, one table per caller-supplied
 * name. onCreate makes no tables, so every public operation first strips the name with
 * sanitizeTableName and then calls ensureTable, which creates the table from createTable's schema
 * when sqlite_master lacks it. insertCategories appends rows, loadCategories reads them back into
 * the shared categories vector, and clearCategories empties the table without dropping it.
 * Failures are printed and swallowed rather than thrown.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import app.model.Category2;

public class CategoryDatabase extends SQLiteOpenHelper{
    public Context context;
    /**
     * Shared result of loadCategories: each call clears and refills this same instance and returns
     * it, so a vector an earlier caller still holds changes on the next load.
     */
    public Vector<Category2> categories = new Vector<>();

    public CategoryDatabase(Context context) {
        super(context, "LiveTvCatDB11", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db){}

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2){}

    // Removes the characters -,.:/+_ so the name can be used as a table name.
    public final String sanitizeTableName(String name) {
        // Names differing only in these characters share a table: "US-News.HD" and "USNewsHD" both
        // map to USNewsHD.
        return name.replaceAll("[-,.:/+_]", "");
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it, so the SQL text stays
        // one identifier: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // Creates the table when sqlite_master has no entry for it, also after a failed lookup.
    public final void ensureTable(String tableName) {
        boolean tableExists = false;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    tableExists = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!tableExists) {
                createTable(tableName);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void createTable(String tableName) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("CREATE TABLE " + quoteIdentifier(tableName) + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, catid TEXT,catname TEXT,parentid TEXT,listposition TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertCategories(Vector<Category2> allCategories, String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            // One ContentValues is reused, and all four keys are overwritten on every pass, so no
            // value carries over from the previous category. Rows are only appended and nothing
            // checks for an existing catid, so inserting the same list twice duplicates it.
            for (Category2 cate : allCategories) {
                values.put("catid", cate.id);
                values.put("catname", cate.name);
                values.put("parentid", cate.parentId);
                values.put("listposition", cate.sortOrder);
                database.insert(quoteIdentifier(tableName2), null, values);
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector<Category2> loadCategories(String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getReadableDatabase();
            this.categories.clear();
            Cursor rs = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName2), new String[0]);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        String cid = rs.getString(rs.getColumnIndex("catid"));
                        String cName = rs.getString(rs.getColumnIndex("catname"));
                        String cPid = rs.getString(rs.getColumnIndex("parentid"));
                        String cPos = rs.getString(rs.getColumnIndex("listposition"));
                        // listposition is a TEXT column, so it is parsed back to int here. Text
                        // that isn't an integer throws, the catch ends the loop, and the vector is
                        // returned with only the rows read so far.
                        this.categories.add(new Category2(cid, cName, cPid, Integer.parseInt(cPos)));
                    } while (rs.moveToNext());
                }
                rs.close();
            }
            rs.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.categories;
    }

    public void clearCategories(String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getWritableDatabase();
            // Removes every row but keeps the table and its schema, so later inserts need no new
            // ensureTable work.
            database.execSQL("delete from " + quoteIdentifier(tableName2));
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
