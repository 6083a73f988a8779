package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * {@code RecentChannelStore.java}
 *
 * <p>This class stores the last saved channel information (category id,
 * category name and channel name) within a dedicated SQLite database file
 * ({@code m3uLastPlayerChannelDBFile.sqlite}).</p>
 *
 * <p>Only a single row ({@code pk_id=1}) is kept, so only the latest
 * channel position is tracked.</p>
 *
 */
public class RecentChannelStore {
    /** The active SQLite database instance for storage operations. */
    public SQLiteDatabase db = null;
    
    /** The application context required for resolving the database file path. */
    public Context context;

    /**
     * Constructs a new {@code RecentChannelStore}.
     *
     * @param context The application context used for database initialization.
     */
    public RecentChannelStore(Context context) {
        this.context = context;
    }

    /**
     * Persists the provided channel details, inserting the row if none exists
     * yet and replacing the previous entry otherwise.
     *
     * @param categoryId The unique identifier of the category.
     * @param categoryName The display name of the category.
     * @param channelName The display name of the channel.
     */
    public void save(String categoryId, String categoryName, String channelName) {
        try {
            // ensureOpen may throw before returning; the catch below turns that into a silent
            // no-op, so a failed open loses the save.
            if (!ensureOpen()) return;
            // A null CATID also means the row exists but was stored with a null id; the INSERT
            // with pk_id=1 would then fail on the primary key and be swallowed by the catch.
            if (getCatId() == null) {
                INSERT_INTO_RECENT:{
                    // Doubling single quotes keeps a name like O'Brien inside the SQL literal; a
                    // null argument throws here and the save is skipped.
                    categoryId = categoryId.replaceAll("'","''");
                    categoryName = categoryName.replaceAll("'","''");
                    channelName = channelName.replaceAll("'","''");
                    // pk_id is fixed at 1 so every reader, which selects pk_id=1, finds this row.
                    this.db.execSQL("INSERT INTO recentChannel (pk_id, CATID, CATNAME, CHNAME) VALUES(1, '" + 
                    categoryId + "','" + categoryName + "','" + channelName + "')");
                }
                return;
            }
            else {
                UPDATE_RECENT:{
                    categoryId = categoryId.replaceAll("'","''");
                    categoryName = categoryName.replaceAll("'","''");
                    channelName = channelName.replaceAll("'","''");
                    // Only the row with pk_id=1 is ever rewritten, keeping the table at one row.
                    this.db.execSQL("UPDATE recentChannel SET CATID=" + "'" + 
                    categoryId + "', CATNAME=" + "'" + categoryName + "', CHNAME=" + "'" + channelName + "' WHERE pk_id=1");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Retrieves the unique ID of the saved category.
     *
     * @return The category ID as a String, or {@code null} if no record exists or 
     * a database error occurs.
     */
    public String getCatId() {
        String categoryId = null;
        try {
            if (!ensureOpen()) return null;
            // At most one row matches pk_id=1, so the loop keeps the last value it sees, which is
            // that row's CATID.
            Cursor cursor = this.db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
            while (true) {
                if (!cursor.moveToNext()) {
                    cursor.close();
                    return categoryId;
                }
                categoryId = cursor.getString(cursor.getColumnIndex("CATID"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // On an exception the cursor is left unclosed and whatever was read so far, usually
            // null, is returned.
            return categoryId;
        }
    }

    /**
     * Retrieves the display name of the saved category.
     *
     * @return The category name as a String, or {@code null} if no record exists or
     * a database error occurs.
     */
    public String getCatName() {
        String categoryName = null;
        try {
            if (!ensureOpen()) return null;
            // Same single-row query as getCatId; only the column read differs.
            Cursor cursor = this.db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
            while (true) {
                if (!cursor.moveToNext()) {
                    cursor.close();
                    return categoryName;
                }
                categoryName = cursor.getString(cursor.getColumnIndex("CATNAME"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return categoryName;
        }
    }

    /**
     * Retrieves the name of the saved channel.
     *
     * @return The channel name as a String, or {@code null} if no record exists or
     * a database error occurs.
     */
    public String getChName() {
        String channelName = null;
        try {
            if (!ensureOpen()) return null;
            // Same single-row query as getCatId; only the column read differs.
            Cursor cursor = this.db.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);
            while (true) {
                if (!cursor.moveToNext()) {
                    cursor.close();
                    return channelName;
                }
                channelName = cursor.getString(cursor.getColumnIndex("CHNAME"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * Ensures the SQLite database instance is open and initialized. Creates the 
     * file and the 'recentChannel' table if the file does not already exist.
     *
     * @return {@code true} if the database is successfully open or was opened; {@code false} otherwise.
     */
    public final boolean ensureOpen() {
        if (this.db != null && this.db.isOpen()) {
            return true;
        }
        // The file lives in the app's private files directory, so the table is created only on the
        // first open after install or data clearing.
        File dbFile = new File(this.context.getFilesDir(), "m3uLastPlayerChannelDBFile.sqlite");
        boolean exists = dbFile.exists();
        this.db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // The existence check must happen before openOrCreateDatabase, which creates the file and
        // would make the test always true.
        if (!exists) {
            this.db.execSQL("CREATE TABLE recentChannel (pk_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,CATID        \tTEXT, CATNAME        \tTEXT, CHNAME        \tTEXT)");
        }
        return this.db != null && this.db.isOpen();
    }
}
