package app.storage;

import android.content.Context;

/**
 * The watch history of the M3U and Xtream screens, movies, series and channels in one list: each
 * key is a prefix from AppConstants plus an item id or name, which tells the kinds apart.
 */
public class HistoryStore extends FavouritesStore {
    public HistoryStore(Context context) {
        // Same schema as the favourites, in its own file and table.
        super(context, "HistoryDB", "history");
    }
}
