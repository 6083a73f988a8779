/*
 * Remembers a season name and an episode name per series name in the SQLite file
 * bsmartm3uplayertvseries1.sqlite, which ensureOpen opens once and keeps in db. insertEpisode adds
 * a row, and updateSeason rewrites every row with that series name. An update matches nothing for
 * an unknown series, so hasSeries can tell the two cases apart. getSeasonEpisode reads the first
 * matching row back, or returns null.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SeriesDatabase {
    public Context context;
    public SQLiteDatabase db = null;

    public SeriesDatabase(Context context) {
        this.context = context;
    }

    public void updateSeason(String seriesName, String season_name, String episode_name) {
        try {
            if (ensureOpen()) {
                // Doubling quotes keeps each value one SQL literal, and SQLite stores the original
                // text. So "Grey's" is saved as Grey's and still matches the bound parameter in
                // getSeasonEpisode and the equals check in hasSeries.
                seriesName = seriesName.replaceAll("'", "''");
                season_name = season_name.replaceAll("'", "''");
                episode_name = episode_name.replaceAll("'", "''");
                this.db.execSQL("UPDATE seriesseasonepisodeinfo SET SEASON_NAME=" + "'" + season_name + "', EPISODE_NAME=" + "'" + episode_name + "' " + "WHERE SERIES_NAME=" + "'" + seriesName + "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertEpisode(String seriesName, String seasonName, String episodeName) {
        try {
            if (ensureOpen()) {
                seriesName = seriesName.replaceAll("'", "''");
                seasonName = seasonName.replaceAll("'", "''");
                episodeName = episodeName.replaceAll("'", "''");
                // SERIES_NAME has no uniqueness, so inserting a series twice leaves two rows, and
                // updateSeason later changes both.
                this.db.execSQL("INSERT INTO seriesseasonepisodeinfo (SERIES_NAME,SEASON_NAME,EPISODE_NAME) VALUES(" + "'" + seriesName + "','" + seasonName + "','" + episodeName + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasSeries(String seriesName) {
        boolean found = false;
        if (ensureOpen()) {
            Cursor cursor = this.db.rawQuery("SELECT SERIES_NAME FROM seriesseasonepisodeinfo", (String[]) null);
            while (cursor.moveToNext()) {
                String string = cursor.getString(cursor.getColumnIndex("SERIES_NAME"));
                // Compares in Java with exact, case-sensitive equals over every row, stopping at
                // the first hit.
                if (string.equals(seriesName)) {
                    found = true;
                    break;
                }
            }
            cursor.close();
            return found;
        }
        return found;
    }

    /** The season and episode last played of a series, as the players keep them, or null. */
    public String[] getSeasonEpisode(String seriesName) {
        String[] found = null;
        if (ensureOpen()) {
            Cursor cursor = this.db.rawQuery("SELECT SEASON_NAME, EPISODE_NAME FROM seriesseasonepisodeinfo WHERE SERIES_NAME=?", new String[]{seriesName});
            if (cursor.moveToFirst()) {
                found = new String[]{cursor.getString(0), cursor.getString(1)};
            }
            cursor.close();
        }
        return found;
    }

    public final boolean ensureOpen() {
        if (this.db != null && this.db.isOpen()) {
            return true;
        }
        File dbfile = new File(this.context.getFilesDir(), "bsmartm3uplayertvseries1.sqlite");
        // Checked before opening, since opening creates the file. Only a new file gets the table.
        boolean exists = dbfile.exists();
        this.db = SQLiteDatabase.openOrCreateDatabase(dbfile, (SQLiteDatabase.CursorFactory) null);
        if (!exists) {
            this.db.execSQL("CREATE TABLE seriesseasonepisodeinfo (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,SERIES_NAME        \tTEXT, SEASON_NAME        \tTEXT, EPISODE_NAME        \tTEXT)");
        }
        return this.db != null && this.db.isOpen();
    }
}
