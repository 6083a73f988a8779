package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import app.ui.VideoItem;

/**
 * The portal's favourite VOD items, stored whole (VideoItem is Serializable) so a list can be
 * shown again without asking the portal; each list is kept under the key the caller passes.
 */
public class FavouritesRepo extends SQLiteOpenHelper {
    public FavouritesRepo(Context context) {
        this(context, "VodFavouritesDB");
    }

    /**
     * Lets SeriesFavouritesRepo keep the same table in a file of its own.
     */
    protected FavouritesRepo(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first made; onUpgrade is empty, so schema changes need a new
        // version and upgrade code.
        db.execSQL("CREATE TABLE items (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, LIST TEXT, ITEM_ID INTEGER, DATA BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // No duplicate check: the callers test contains() first.
    public void add(VideoItem item, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Rows are Java-serialized VideoItems, so changing that class's serial form can make
            // stored rows unreadable.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            out.close();
            ContentValues values = new ContentValues();
            values.put("LIST", key);
            // remove and contains match on this id within the list key, so remove deletes every
            // row with that id in the list.
            values.put("ITEM_ID", item.index);
            values.put("DATA", bytes.toByteArray());
            getWritableDatabase().insert("items", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(VideoItem item, String key) {
        try {
            getWritableDatabase().delete("items", "LIST=? AND ITEM_ID=?", new String[]{key, String.valueOf(item.index)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Items are matched by the portal id that VideoItem.parse stores in index.
    public boolean contains(int index, String key) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT pk_id FROM items WHERE LIST=? AND ITEM_ID=?", new String[]{key, String.valueOf(index)});
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Oldest first; the players walk the list backwards to show the newest on top.
    public Vector<VideoItem> getAll(String key) {
        Vector<VideoItem> items = new Vector<>();
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT DATA FROM items WHERE LIST=? ORDER BY pk_id", new String[]{key});
            while (cursor.moveToNext()) {
                // A row that fails to deserialize ends the loop, so only the rows before it are
                // returned.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                items.add((VideoItem) in.readObject());
                in.close();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
