package app.storage;

import android.content.Context;

/**
 * The recently played portal VOD items: the players add the current item when it starts, so this
 * list is kept apart from the favourites, in a file of its own.
 */
public class SeriesFavouritesRepo extends FavouritesRepo {
    public SeriesFavouritesRepo(Context context) {
        // Same table and serialized rows as FavouritesRepo, in a different file.
        super(context, "VodRecentDB");
    }
}
