/*
 * Stores channel lists in the SQLite database LiveTvChannelsDB11, one table per sanitized
 * caller-supplied name, created on first use by ensureTable because onCreate makes none. Each
 * public method sanitizes the name, makes sure the table exists, opens the helper's database, does
 * its work and closes it again. Channels go in through insertChannel, insertChannels or
 * insertChannelWithHistoryLimit, which keeps a table near 20 rows by evicting the first row's
 * stream id. loadChannels and loadChannelNames read rows back into the shared channels and
 * channelNames vectors, and saveOrder rewrites a whole table in a new order by combining
 * loadChannels, clearChannels and insertChannels.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

import app.model.Channel2;

public class ChannelDatabase extends SQLiteOpenHelper {
    public Context context;
    /**
     * Shared result of loadChannels: each call clears and refills this instance and returns it, so
     * a reference from an earlier call changes on the next load.
     */
    public Vector<Channel2> channels = new Vector<>();
    /**
     * Shared the same way by loadChannelNames.
     */
    public Vector<String> channelNames = new Vector<>();

    public ChannelDatabase(Context context) {
        super(context, "LiveTvChannelsDB11", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase){}

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2){}

    // Removes the characters -,.:/+_ so the name can be used as a table name.
    public final String sanitizeTableName(String name) {
        // Names differing only in these characters share one table: "Sports+HD" and "SportsHD"
        // both map to SportsHD.
        return name.replaceAll("[-,.:/+_]", "");
    }

    private static String quoteIdentifier(String name) {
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
            // Every column except id is TEXT, so numbers such as channel_list_position come back
            // as strings. id autoincrements and is never read back by this class.
            database.execSQL("CREATE TABLE " + quoteIdentifier(tableName) + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_num TEXT,channel_name TEXT,channel_stream_id TEXT,channel_stream_icon TEXT,channel_cat_id TEXT,channel_archive TEXT,channel_archive_duration TEXT,channel_cur_program TEXT,channel_cur_program_progress TEXT,channel_list_position TEXT)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertChannel(Channel2 channel, String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("channel_num", channel.number);
            values.put("channel_name", channel.name);
            values.put("channel_stream_id", channel.streamId);
            values.put("channel_stream_icon", channel.streamIcon);
            values.put("channel_cat_id", channel.categoryId);
            values.put("channel_archive", channel.archive);
            values.put("channel_archive_duration", channel.archiveDuration);
            // All insert paths in this class write empty text to both current-program columns, so
            // channels loaded from rows written here carry "" there whatever the Channel2 held.
            values.put("channel_cur_program", "");
            values.put("channel_cur_program_progress", "");
            values.put("channel_list_position", channel.sortOrder);
            database.insert(quoteIdentifier(tableName2), null, values);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertChannels(Vector<Channel2> allChannels, String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            // One ContentValues serves every pass, and all ten keys are overwritten each time, so
            // no field carries over from the previous channel. Rows are only appended, so
            // duplicates build up unless the table is cleared first.
            for (Channel2 channel : allChannels) {
                values.put("channel_num", channel.number);
                values.put("channel_name", channel.name);
                values.put("channel_stream_id", channel.streamId);
                values.put("channel_stream_icon", channel.streamIcon);
                values.put("channel_cat_id", channel.categoryId);
                values.put("channel_archive", channel.archive);
                values.put("channel_archive_duration", channel.archiveDuration);
                values.put("channel_cur_program", "");
                values.put("channel_cur_program_progress", "");
                values.put("channel_list_position", channel.sortOrder);
                database.insert(quoteIdentifier(tableName2), null, values);
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector<Channel2> loadChannels(String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getReadableDatabase();
            this.channels.clear();
            Cursor rs = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName2), new String[0]);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        // Columns are looked up by name rather than position, and every value
                        // stays a string and goes into Channel2 as read.
                        String cNum = rs.getString(rs.getColumnIndex("channel_num"));
                        String cName = rs.getString(rs.getColumnIndex("channel_name"));
                        String cStreamId = rs.getString(rs.getColumnIndex("channel_stream_id"));
                        String cStreamIcon = rs.getString(rs.getColumnIndex("channel_stream_icon"));
                        String cCatId = rs.getString(rs.getColumnIndex("channel_cat_id"));
                        String cArch = rs.getString(rs.getColumnIndex("channel_archive"));
                        String cArchDur = rs.getString(rs.getColumnIndex("channel_archive_duration"));
                        String cCurProg = rs.getString(rs.getColumnIndex("channel_cur_program"));
                        String cCurProgProg = rs.getString(rs.getColumnIndex("channel_cur_program_progress"));
                        String cListPos = rs.getString(rs.getColumnIndex("channel_list_position"));
                        this.channels.add(new Channel2(cNum, cName, cStreamId, cStreamIcon, cCatId, cArch, cArchDur, cCurProg, cCurProgProg, cListPos));
                    } while (rs.moveToNext());
                }
                rs.close();
            }
            rs.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.channels;
    }

    public Vector<String> loadChannelNames(String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getReadableDatabase();
            this.channelNames.clear();
            Cursor rs = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName2), new String[0]);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        // Only the names are collected, in the same row order that loadChannels
                        // sees.
                        String cName = rs.getString(rs.getColumnIndex("channel_name"));
                        this.channelNames.add(cName);
                    } while (rs.moveToNext());
                }
                rs.close();
            }
            rs.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.channelNames;
    }

    /**
     * Has no try/catch, unlike the insert and load methods, so a database error reaches the
     * caller. Every row with that stream id is removed, duplicates included.
     */
    public void deleteChannel(Channel2 channel, String tableName) {
        String tableName2 = sanitizeTableName(tableName);
        ensureTable(tableName2);
        SQLiteDatabase database = getWritableDatabase();
        database.delete(quoteIdentifier(tableName2), "channel_stream_id = ?", new String[]{String.valueOf(channel.streamId)});
        database.close();
    }

    /**
     * Replaces a table's order with a rearranged one. A search may show only part of the category,
     * so the stored channels that shown leaves out keep their places after the shown ones.
     */
    public void saveOrder(Vector<Channel2> shown, String tableName) {
        // The copy leaves shown itself untouched. ordered must be complete before clearChannels
        // runs, because a load after the clear would find an empty table.
        Vector<Channel2> ordered = new Vector<Channel2>(shown);
        Vector<String> shownNames = new Vector<String>();
        for (Channel2 c : shown) shownNames.add(c.name);
        // Example: stored A,B,C,D with shown C,A gives ordered C,A,B,D. Matching is by name, so a
        // stored channel that shares a name with a shown one is dropped even if its stream id
        // differs.
        for (Channel2 stored : loadChannels(tableName)) if (!shownNames.contains(stored.name)) ordered.add(stored);
        // The new order exists only as row insertion order: insertChannels writes each channel's
        // own sortOrder unchanged, so channel_list_position keeps the old values. If
        // insertChannels fails partway, the cleared table keeps only the rows written before the
        // failure.
        clearChannels(tableName);
        insertChannels(ordered, tableName);
    }

    public void clearChannels(String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            SQLiteDatabase database = getWritableDatabase();
            // Deletes all rows while the table and its schema stay.
            database.execSQL("delete from " + quoteIdentifier(tableName2));
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Once the table holds 20 entries, rows with the stream id of the first row are deleted before inserting.
    public void insertChannelWithHistoryLimit(Channel2 channel, String tableName) {
        try {
            String tableName2 = sanitizeTableName(tableName);
            ensureTable(tableName2);
            // getChannelCount opens and closes the database itself, so this log and the check
            // below count the rows separately.
            Log.d("LiveTvChannelsDB", "insertCatData: " + getChannelCount(tableName2));
            // Below 20 rows the channel is simply appended. At 20 or more the eviction path below
            // runs first.
            if (getChannelCount(tableName2) < 20) {
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("channel_num", channel.number);
                values.put("channel_name", channel.name);
                values.put("channel_stream_id", channel.streamId);
                values.put("channel_stream_icon", channel.streamIcon);
                values.put("channel_cat_id", channel.categoryId);
                values.put("channel_archive", channel.archive);
                values.put("channel_archive_duration", channel.archiveDuration);
                values.put("channel_cur_program", "");
                values.put("channel_cur_program_progress", "");
                values.put("channel_list_position", channel.sortOrder);
                database.insert(quoteIdentifier(tableName2), null, values);
                database.close();
                return;
            }
            // Example: with 20 rows whose first row has stream id 101, and two rows holding 101,
            // the delete removes both, leaving 18, and the insert brings the count to 19, so the
            // table can fall below the cap.
            String lastStreamId = getLastStreamId(tableName2);
            Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + lastStreamId);
            // Sanitizing an already sanitized name returns it unchanged, so this is the same table
            // as tableName2.
            String historicTableName = sanitizeTableName(tableName2);
            ensureTable(historicTableName);
            SQLiteDatabase database2 = getWritableDatabase();
            // If the first row's stream id is SQL NULL, String.valueOf turns it into the text
            // "null", the delete matches no NULL row, and the table grows past 20.
            database2.delete(quoteIdentifier(historicTableName), "channel_stream_id = ?", new String[]{String.valueOf(lastStreamId)});
            database2.close();
            Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + getChannelCount(tableName2));
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("channel_num", channel.number);
            contentValues.put("channel_name", channel.name);
            contentValues.put("channel_stream_id", channel.streamId);
            contentValues.put("channel_stream_icon", channel.streamIcon);
            contentValues.put("channel_cat_id", channel.categoryId);
            contentValues.put("channel_archive", channel.archive);
            contentValues.put("channel_archive_duration", channel.archiveDuration);
            contentValues.put("channel_cur_program", "");
            contentValues.put("channel_cur_program_progress", "");
            contentValues.put("channel_list_position", channel.sortOrder);
            db.insert(quoteIdentifier(tableName2), null, contentValues);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the stream id of the first row, or "" for an empty table.
    public String getLastStreamId(String tableName) {
        String tableName2 = sanitizeTableName(tableName);
        ensureTable(tableName2);
        SQLiteDatabase database = getReadableDatabase();
        // There is no ORDER BY, so the first row is whichever row SQLite's scan yields first.
        // There is no try/catch either: errors reach the caller, which in
        // insertChannelWithHistoryLimit is its own catch.
        Cursor rs = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName2), new String[0]);
        String lastId = "";
        if (rs != null) {
            if (rs.moveToFirst()) {
                lastId = rs.getString(rs.getColumnIndex("channel_stream_id"));
            }
            rs.close();
        }
        rs.close();
        database.close();
        return lastId;
    }

    public final long getChannelCount(String tableName) {
        String tableName2 = sanitizeTableName(tableName);
        ensureTable(tableName2);
        SQLiteDatabase database = getReadableDatabase();
        // queryNumEntries runs a COUNT(*) on the quoted table name. insertChannelWithHistoryLimit
        // compares the result against 20.
        long count = DatabaseUtils.queryNumEntries(database, quoteIdentifier(tableName2));
        database.close();
        return count;
    }
}
