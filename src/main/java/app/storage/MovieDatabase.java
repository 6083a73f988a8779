/*
 * Keeps one row per series name in the seriesseasonepisodeinfo table and answers whether a series
 * has a row yet. Callers use hasVod first, then insertVod for a new series or updateVod for a
 * known one; that order alone keeps one row per series, since the table has no unique constraint.
 * Each method catches its own errors, so a failed write is lost without notice and a failed read
 * counts as no row.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The last season and episode watched of each portal series; the same rows as SeriesDatabase
 * keeps for the Xtream series, in a file of its own.
 */
public class MovieDatabase extends SQLiteOpenHelper {
    public MovieDatabase(Context context) {
        super(context, "StalkerSeriesDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first made; onUpgrade is empty, so a file already on
        // the device keeps this layout.
        db.execSQL("CREATE TABLE seriesseasonepisodeinfo (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, SERIES_NAME TEXT, SEASON_NAME TEXT, EPISODE_NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public boolean hasVod(String seriesName) {
        try {
            // The name must match exactly; any row at all makes the answer true, and an error
            // gives false, which sends callers to insertVod.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT pk_id FROM seriesseasonepisodeinfo WHERE SERIES_NAME=?", new String[]{seriesName});
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // The players call hasVod first and update instead, so one row per series is kept.
    public void insertVod(String seriesName, String seasonName, String episodeName) {
        try {
            ContentValues values = new ContentValues();
            values.put("SERIES_NAME", seriesName);
            values.put("SEASON_NAME", seasonName);
            values.put("EPISODE_NAME", episodeName);
            getWritableDatabase().insert("seriesseasonepisodeinfo", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVod(String seriesName, String seasonName, String episodeName) {
        try {
            ContentValues values = new ContentValues();
            values.put("SEASON_NAME", seasonName);
            values.put("EPISODE_NAME", episodeName);
            // Rewrites every row with this series name; with no such row nothing is changed or
            // added.
            getWritableDatabase().update("seriesseasonepisodeinfo", values, "SERIES_NAME=?", new String[]{seriesName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
