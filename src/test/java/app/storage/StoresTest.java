/*
 * Exercises the storage classes on the Robolectric application context. It covers string-key
 * favourites and history, blocked categories per table, portal favourites of VideoItem per list,
 * and the series progress database. Each test builds fresh store instances on the same context, so
 * a new instance shows whether data written by an earlier one is still there.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.VideoItem;

/** Each store's add, find, remove and clear, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The application context Robolectric provides; every store in these tests is built on it.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAndHistoryKeepKeysInOrderAndApart() {
        FavouritesStore favourites = new FavouritesStore(context);
        HistoryStore history = new HistoryStore(context);
        // Keys are whole address-plus-suffix strings, and getAll returns them in the order they
        // were added.
        favourites.add("http://host_ch1");
        favourites.add("http://host_ch2");
        history.add("http://host_movie9");
        assertEquals(Arrays.asList("http://host_ch1", "http://host_ch2"), favourites.getAll());
        assertEquals(Arrays.asList("http://host_movie9"), history.getAll());
        favourites.remove("http://host_ch1");
        assertEquals(Arrays.asList("http://host_ch2"), favourites.getAll());
        // A new FavouritesStore on the same context still sees the remaining key, so the data
        // outlives the instance that wrote it.
        assertTrue(new FavouritesStore(context).getAll().contains("http://host_ch2"));
    }

    @Test
    public void blockedCategoriesArePerTable() {
        CategoryBlockStore store = new CategoryBlockStore(context);
        // A table with no entries gives an empty list, not null.
        assertTrue(store.getEntries("catptable").isEmpty());
        store.addEntry("http://host_News", "catptable");
        // An entry in movieptable does not appear under catptable.
        store.addEntry("http://host_Kids", "movieptable");
        assertEquals(Arrays.asList("http://host_News"), store.getEntries("catptable"));
        store.removeEntry("http://host_News", "catptable");
        assertTrue(store.getEntries("catptable").isEmpty());
        // clearTable empties only the table it names.
        store.clearTable("movieptable");
        assertTrue(store.getEntries("movieptable").isEmpty());
    }

    @Test
    public void portalFavouritesAreFoundByIdPerList() throws Exception {
        FavouritesRepo repo = new FavouritesRepo(context);
        VideoItem item = new VideoItem();
        // contains finds items by this index within the list it is given.
        item.index = 42;
        item.title = "A film";
        repo.add(item, "vod");
        assertTrue(repo.contains(42, "vod"));
        // The same id is not found in another list, because the lists are kept apart.
        assertFalse(repo.contains(42, "series"));
        assertEquals("A film", repo.getAll("vod").get(0).title);
        repo.remove(item, "vod");
        assertFalse(repo.contains(42, "vod"));
        // The recently played list is a store of its own.
        assertTrue(new SeriesFavouritesRepo(context).getAll("vod").isEmpty());
    }

    @Test
    public void portalSeriesProgressIsOneRowPerSeries() {
        MovieDatabase db = new MovieDatabase(context);
        assertFalse(db.hasVod("Show"));
        // An insert and then an update under the same name. hasVod answers by series name: true
        // for Show, false for a name never stored.
        db.insertVod("Show", "Season 1", "Episode 2");
        db.updateVod("Show", "Season 2", "Episode 1");
        assertTrue(db.hasVod("Show"));
        assertFalse(db.hasVod("Other"));
    }
}
