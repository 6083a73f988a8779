/*
 * Tests the portal movie screen, polling because categories, pages, links and logins all arrive
 * asynchronously from the server. open() copies Home's intent, so it keeps Home's extras, and only
 * changes the target to MoviesActivity. labels() draws each row through the adapter and reads its
 * label. shows() and allLoaded() wait for an exact list, and started() waits for the next intent
 * the screen starts. start() clears the static portal session before each server opens, and stop()
 * shuts that server down.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.FavouritesRepo;
import app.storage.SeriesFavouritesRepo;
import app.ui.AppConstants;
import app.ui.UrlHolderRunnable;
import app.ui.VideoItem;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import standin.StandInServer;

/**
 * The portal movie screen, which only the manifest reaches: started from Home as Launch's
 * start:MoviesActivity step starts it, against the stand-in's portal.php at AppConstants.serverUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {
    StandInServer server;
    HomeActivity home;

    @Before
    public void start() throws Exception {
        MediaCodecUtil.clearDecoderInfoCache();
        // The portal session is static and outlives a test's server
        UrlHolderRunnable.url = null;
        server = Gate.open();
        Gate.tv();
        home = Gate.home();
    }

    @After
    public void stop() {
        server.stop();
    }

    MoviesActivity open() throws InterruptedException {
        // The Intent copy constructor keeps Home's extras; only the component is replaced.
        Intent intent = new Intent(home.getIntent()).setClassName(home, home.getPackageName() + ".MoviesActivity");
        return Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
    }

    /** The labels that the list's rows show, each row drawn as the list draws it. */
    static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list that has no adapter yet gives an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row, so the label shown
            // is the one the list would draw.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.label)).getText().toString());
        }
        return out;
    }

    static boolean shows(ListView list, String... labels) throws InterruptedException {
        // Compares the whole list, so both order and count must match within 8000.
        return Gate.idleUntil(() -> labels(list).equals(Arrays.asList(labels)), 8000);
    }

    /** Whether All's eleven movies have all arrived, with no page still loading. */
    static boolean allLoaded(ListView list) throws InterruptedException {
        // Eleven movies in pages of three arrive as 3, 6, 9 and then 11 rows, and a "Loading..."
        // row stands in while a page is pending.
        return Gate.idleUntil(() -> labels(list).size() == 11 && !labels(list).contains("Loading..."), 8000);
    }

    static void tap(ListView list, int row) {
        // Passes a freshly drawn row as the clicked view, with an id equal to the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static Intent started(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent; once it is set, the || stops
        // further polls from consuming another intent.
        Intent[] next = new Intent[1];
        Gate.idleUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 8000);
        assertNotNull("no player was started", next[0]);
        return next[0];
    }

    @Test
    public void listsThePortalsCategoriesAndACategoryPageByPage() throws Exception {
        MoviesActivity movies = open();
        // Four portal categories after All, with Adult XXX at index 4.
        assertTrue(shows(movies.catList, "All", "Action", "Comedy", "Documentary", "Adult XXX"));
        // All, shown first, draws its eleven rows as its pages of three arrive
        assertTrue(allLoaded(movies.vodList));
        tap(movies.catList, 1);
        // Action's fourth movie is on its second page
        assertTrue(shows(movies.vodList, "Iron Harbor", "Last Signal", "Night Runner", "Broken Reel"));
    }

    @Test
    public void searchFindsAMovie() throws Exception {
        MoviesActivity movies = open();
        assertTrue(shows(movies.catList, "All", "Action", "Comedy", "Documentary", "Adult XXX"));
        movies.searchView.setQuery("wedding", false);
        assertTrue(shows(movies.vodList, "The Wrong Wedding"));
    }

    @Test
    public void pickingAMovieGetsItsLinkFromThePortalAndPlaysOnTheChosenEngine() throws Exception {
        MoviesActivity movies = open();
        assertTrue(allLoaded(movies.vodList));
        // Each row holds a setting value, the player class it must start, and how to tell that the
        // player is playing.
        Object[][] engines = {
                // ExoPlayer's clock moves only while it plays
                {"vodexoplayer", ExoNewMoviesPlayerActivity.class, (Predicate<Activity>) a ->
                        ((ExoNewMoviesPlayerActivity) a).player.getCurrentPosition() > 0},
                {"vodijkplayer", IjkBoxPlayerActivity.class, (Predicate<Activity>) a ->
                        ((IjkBoxPlayerActivity) a).videoView.isPlaying()},
                {"vodvlcplayer", VlcM3uMoviesActivity.class, (Predicate<Activity>) a ->
                        ((VlcM3uMoviesActivity) a).mediaPlayer != null && ((VlcM3uMoviesActivity) a).mediaPlayer.isPlaying()}};
        for (Object[] engine : engines) {
            // The setting is committed before the tap, so the link opens in the engine under test.
            home.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit()
                    .putString("appplayer", (String) engine[0]).commit();
            tap(movies.vodList, 0);
            Intent intent = started(movies);
            assertEquals(((Class<?>) engine[1]).getName(), intent.getComponent().getClassName());
            // The stand-in's create_link answer for Iron Harbor, without its player name
            assertEquals(server.url() + "/movie/demo/demo/2001.mp4", intent.getStringExtra("url"));
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> player = Robolectric.buildActivity((Class<? extends Activity>) engine[1], intent).setup();
            @SuppressWarnings("unchecked")
            Predicate<Activity> playing = (Predicate<Activity>) engine[2];
            assertTrue((String) engine[0], Gate.idleUntil(() -> playing.test(player.get()), 8000));
            // Destroying each player keeps it from running on while the next engine is tried.
            player.pause().stop().destroy();
        }
    }

    @Test
    public void thePlayerKeepsFavouritesAndRecentsUnderTheFavouritesKey() throws Exception {
        MoviesActivity movies = open();
        assertTrue(allLoaded(movies.vodList));
        tap(movies.vodList, 0);
        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, started(movies)).setup().get();
        player.findViewById(R.id.movie_favourite).performClick();
        // The first favourite stored under favouritesKey is the movie that is playing.
        assertEquals("Iron Harbor", new FavouritesRepo(player).getAll(AppConstants.favouritesKey).get(0).title);
        // Next asks the portal for the next movie's link and records this one as watched
        player.findViewById(R.id.next_icon).performClick();
        Intent next = started(player);
        assertEquals(server.url() + "/movie/demo/demo/2002.mkv", next.getStringExtra("url"));
        // Recents are read from SeriesFavouritesRepo under the same favouritesKey.
        List<VideoItem> recents = new SeriesFavouritesRepo(player).getAll(AppConstants.favouritesKey);
        assertEquals("Iron Harbor", recents.get(0).title);
    }

    @Test
    public void anAdultCategoryOpensWithTheProfilesParentPassword() throws Exception {
        MoviesActivity movies = open();
        assertTrue(shows(movies.catList, "All", "Action", "Comedy", "Documentary", "Adult XXX"));
        tap(movies.catList, 4);
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_et)).setText("1234");
        lock.findViewById(R.id.lock_ok_button).performClick();
        // The wrong PIN gives the literal toast "Incorrect Pin" and leaves the dialog open for the
        // right one.
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        ((EditText) lock.findViewById(R.id.lock_et)).setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertTrue(shows(movies.vodList, "Midnight Story", "After Dark"));
    }

    @Test
    public void aRefusedTokenIsReplacedByANewLogin() throws Exception {
        // A session the portal no longer knows, for the screen's load and then for a link
        UrlHolderRunnable.url = "0123456789ABCDEF";
        MoviesActivity movies = open();
        assertTrue(shows(movies.catList, "All", "Action", "Comedy", "Documentary", "Adult XXX"));
        assertTrue(allLoaded(movies.vodList));
        // Set again, because loading the screen replaced the refused token with a new login; the
        // link request must then log in again too.
        UrlHolderRunnable.url = "0123456789ABCDEF";
        tap(movies.vodList, 0);
        assertEquals(server.url() + "/movie/demo/demo/2001.mp4", started(movies).getStringExtra("url"));
    }

    @Test
    public void anExpiredAccountSaysSo() throws Exception {
        // Marks the account Expired in the server's catalogue before the screen asks for it.
        server.catalogue.getJSONObject("account").put("status", "Expired");
        MoviesActivity movies = open();
        assertTrue(Gate.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Account Expired", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // No categories are listed once the account has expired.
        assertEquals(0, movies.catList.getCount());
    }
}
