/*
 * Tests the TV movie flow with native graphics: Home's Movies tile opens MoviesOneActivity, a
 * click opens the detail screen built from get_vod_info, and its play button starts the player
 * chosen by "appplayer". open() clears the screens' static stores each time but starts the server
 * and Home only once, so a test can reopen the screen against the same server, or prepare storage
 * first. detail, play and row are static with explicit activity and grid arguments so other tests
 * can drive the same steps. position() reads a player's elapsed time from its label, so IJK and
 * VLC are checked the same way.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Movie;
import app.storage.CategoryBlockStore;
import app.storage.HistoryStore;
import app.storage.RecentDatabase;
import app.ui.AppConstants;
import standin.StandInServer;

/** Movies on a TV: MoviesOneActivity from Home's tile, the detail screen and the box players. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoviesBoxTest {
    StandInServer server;
    HomeActivity home;
    ActivityController<MoviesOneActivity> screen;
    MoviesOneActivity movies;
    GridView grid;
    ListView categories;

    @After
    public void stop() {
        server.stop();
    }

    /** Home's Movies tile on a TV, and the screen it starts. */
    void open() throws Exception {
        // Each test is a new process on a device: the screens' static stores start empty.
        IjkBoxPlayerActivity.resumeStore = null;
        ExoNewMoviesPlayerActivity.resumeStore = null;
        VlcM3uMoviesActivity.timingStore = null;
        MoviesOneActivity.favouriteStore = null;
        // The server is null only on the first call in a test; a reopen, or a test that opened it
        // itself, keeps the same server and Home.
        if (server == null) {
            server = Gate.open();
            Gate.tv();
            home = Gate.home();
        }
        // Gate.click hands back the intent Home starts for the Movies tile.
        screen = Robolectric.buildActivity(MoviesOneActivity.class, Gate.click(home, R.id.movies_layout)).setup();
        movies = screen.get();
        grid = movies.findViewById(R.id.vod_chan_list);
        categories = movies.findViewById(R.id.cat_list);
        // Lets categories and the first category's movies load before the test reads them.
        Gate.idle(500);
    }

    static List<String> shown(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads the Movie names in adapter order.
            names.add(((Movie) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    void row(int position) throws Exception {
        row(categories, position);
    }

    static void row(ListView categories, int position) throws Exception {
        // Clicks with a null view and an id equal to the position, then waits for the list to
        // refill.
        categories.performItemClick(null, position, position);
        Gate.idle(500);
    }

    Activity detail(int position) throws Exception {
        return detail(movies, grid, position);
    }

    /** Clicks a movie, waits for get_vod_info and builds the detail screen it starts. */
    static Activity detail(Activity movies, GridView grid, int position) throws Exception {
        // Passes the laid-out child at that position as the clicked view.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The detail screen starts only after get_vod_info answers, so this waits up to 20000 for
        // its intent.
        Intent started = Gate.started(movies, 20000);
        assertEquals(MoviesM3uDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MoviesM3uDetailActivity.class, started).setup().get();
    }

    Activity play(String engine, int position) throws Exception {
        return play(movies, grid, engine, position);
    }

    /** Plays the movie at a grid position on an engine, from its detail screen. */
    static Activity play(Activity movies, GridView grid, String engine, int position) throws Exception {
        // Clears decoder info cached by ExoPlayer, since one test builds several players.
        MediaCodecUtil.clearDecoderInfoCache();
        movies.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", engine).commit();
        Activity detail = detail(movies, grid, position);
        detail.findViewById(R.id.play_movie_button).performClick();
        // The play button's intent is read at once, without waiting.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Gives the new player 2000 of loop time to open the stream before the caller checks it.
        Gate.idle(2000);
        return player;
    }

    /** The position the player shows, in seconds ("m:ss" or "h:mm:ss" before the slash). */
    static int position(Activity player) {
        // "1:02:05 / 1:42:00" keeps "1:02:05 ", whose parts 1, 02 and 05 give (1*60+2)*60+5 = 3725
        // seconds.
        int seconds = 0;
        for (String part : ((TextView) player.findViewById(R.id.durationLabel)).getText().toString().split("/")[0].split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    @Test
    public void tileListsCategoriesBehindAllFavouriteAndHistoryAndTheirMovies() throws Exception {
        server = Gate.open();
        Gate.tv();
        home = Gate.home();
        // Blocks Documentary under "movieptable" before the screen opens, so it is missing from
        // the rows.
        new CategoryBlockStore(home).addEntry(AppConstants.serverUrl + "Documentary", "movieptable");
        open();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(categories.getAdapter().getItem(i)));
        }
        assertEquals(List.of("ALL", "FAVORITE", "History", "Action", "Comedy", "Adult XXX"), rows);
        // Before any row is clicked the grid shows Action, the first server category.
        assertEquals(List.of("Iron Harbor", "Last Signal", "Night Runner", "Broken Reel"), shown(grid));
        row(4);
        assertEquals(List.of("Summer Mixup", "The Wrong Wedding", "Office Chaos"), shown(grid));
        row(0);
        // The ALL row lists all eleven movies.
        assertEquals(11, shown(grid).size());
        // The adult row asks for the parental PIN and shows nothing for a wrong one
        row(5);
        Dialog lock = dialog();
        ((TextView) lock.findViewById(R.id.lock_et)).setText("1234");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(movies.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(grid).isEmpty());
        ((TextView) lock.findViewById(R.id.lock_et)).setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(List.of("Midnight Story", "After Dark"), shown(grid));
    }

    @Test
    public void sortDialogReordersTheCategoryAndSearchFindsByName() throws Exception {
        open();
        // Moves focus right, then waits before opening the sort dialog.
        key(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
        Gate.idle(1000);
        movies.findViewById(R.id.sort_btn).performClick();
        Dialog sort = dialog();
        sort.findViewById(R.id.p3_checkbox).performClick();
        // Each checkbox reorders the grid at once, while the dialog is still open.
        assertEquals(List.of("Night Runner", "Iron Harbor", "Last Signal", "Broken Reel"), shown(grid));
        sort.findViewById(R.id.p4_checkbox).performClick();
        assertEquals(List.of("Broken Reel", "Iron Harbor", "Last Signal", "Night Runner"), shown(grid));
        sort.findViewById(R.id.p5_checkbox).performClick();
        assertEquals(List.of("Night Runner", "Last Signal", "Iron Harbor", "Broken Reel"), shown(grid));
        // Latest: the newest "added" first
        sort.findViewById(R.id.p2_checkbox).performClick();
        assertEquals(List.of("Last Signal", "Iron Harbor", "Night Runner", "Broken Reel"), shown(grid));
        // Back to the server's order once the category is loaded again
        sort.findViewById(R.id.p1_checkbox).performClick();
        sort.dismiss();
        // Clicking the Action row again loads it afresh in the server's order.
        row(3);
        assertEquals(List.of("Iron Harbor", "Last Signal", "Night Runner", "Broken Reel"), shown(grid));
        movies.showSearchDialog();
        ((TextView) dialog().findViewById(R.id.search_et)).setText("WEDD");
        dialog().findViewById(R.id.search_ok_button).performClick();
        assertEquals(List.of("The Wrong Wedding"), shown(grid));
    }

    @Test
    public void focusPreviewsAMovieAndCenterOpensItsDetailsFromGetVodInfo() throws Exception {
        open();
        key(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The wait's result is not asserted; the name and director checks that follow show whether
        // the preview arrived.
        Gate.idleUntil(() -> movies.directorView.getText().length() > 0, 20000);
        assertEquals("Iron Harbor", movies.movieNameView.getText().toString());
        assertEquals("Ana Duarte", movies.directorView.getText().toString());
        Gate.idle(1000);
        key(movies, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = Gate.started(movies, 20000);
        Activity detail = Robolectric.buildActivity(MoviesM3uDetailActivity.class, started).setup().get();
        assertEquals("Iron Harbor", ((TextView) detail.findViewById(R.id.movie_name_is)).getText().toString());
        assertEquals("Action, Thriller", ((TextView) detail.findViewById(R.id.genre)).getText().toString());
        assertEquals("7.8", ((TextView) detail.findViewById(R.id.rating)).getText().toString());
        assertEquals("2019-05-10", ((TextView) detail.findViewById(R.id.year)).getText().toString());
        // The detail screen shows the length as hh:mm:ss.
        assertEquals("01:42:00", ((TextView) detail.findViewById(R.id.length)).getText().toString());
        assertEquals("Rui Lopes, Mia Berg", ((TextView) detail.findViewById(R.id.actors)).getText().toString());
        assertEquals("A dock worker uncovers a smuggling ring in his own harbour.",
                ((TextView) detail.findViewById(R.id.description)).getText().toString());
        // Only the end of the backdrop address is compared, so the server's host does not matter.
        assertTrue(started.getStringExtra("coverback").endsWith("/images/backdrop2001.png"));
    }

    @Test
    public void detailPlaysOnEachEngineInTheBoxPlayerWhichStepsToTheNextMovie() throws Exception {
        open();
        // "other" names no engine and still opens VlcM3uMoviesActivity, as the first assertion in
        // the loop shows.
        String[][] engines = {{"vodijkplayer", IjkBoxPlayerActivity.class.getName()},
                {"vodexoplayer", ExoNewMoviesPlayerActivity.class.getName()}, {"other", VlcM3uMoviesActivity.class.getName()}};
        for (String[] engine : engines) {
            Activity player = play(engine[0], 1);
            Intent intent = player.getIntent();
            assertEquals(engine[1], intent.getComponent().getClassName());
            // Position 1 is Last Signal, played from 2002.mkv with portal "m3uplay"; next leads to
            // Night Runner at 2003.mp4.
            assertEquals(server.url() + "/movie/demo/demo/2002.mkv", intent.getStringExtra("url"));
            assertEquals("m3uplay", intent.getStringExtra("portal"));
            if (player instanceof ExoNewMoviesPlayerActivity) {
                Player exo = ((ExoNewMoviesPlayerActivity) player).player;
                // The stand-in's audio plays through: the position moves
                assertTrue(Gate.idleUntil(() -> exo.getCurrentPosition() > 1000, 20000));
            } else {
                // For IJK and VLC, the time label must move while playing and stand still after
                // Center pauses.
                int before = position(player);
                Gate.idle(2000);
                assertTrue(position(player) > before);
                // Center pauses
                key(player, KeyEvent.KEYCODE_DPAD_CENTER);
                Gate.idle(1000);
                before = position(player);
                Gate.idle(2000);
                assertEquals(before, position(player));
            }
            player.findViewById(R.id.next_icon).performClick();
            // Same one-slot poll as in started(): once an intent is found, no further intent is
            // consumed.
            Intent[] next = new Intent[1];
            Gate.idleUntil(() -> next[0] != null || (next[0] = shadowOf(player).getNextStartedActivity()) != null, 20000);
            assertEquals(engine[1], next[0].getComponent().getClassName());
            assertEquals("Night Runner", next[0].getStringExtra("name"));
            assertEquals(server.url() + "/movie/demo/demo/2003.mp4", next[0].getStringExtra("url"));
            // Closes this player before the next engine is tried.
            player.finish();
        }
    }

    @Test
    public void leavingAtAPositionOffersToResumeThereAndFillsHistory() throws Exception {
        open();
        for (String engine : new String[]{"vodijkplayer", "other", "vodexoplayer"}) {
            Activity player = play(engine, 0);
            // The first play has no saved position, so no resume offer appears.
            assertNull(resumeOffer());
            // Right seeks with the controls hidden; Back hides them, then asks to leave
            for (int i = 0; i < 10; i++) {
                key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
                Gate.idle(100);
            }
            // Waits for the ten seeks to take effect before leaving.
            Gate.idle(3000);
            key(player, KeyEvent.KEYCODE_BACK);
            key(player, KeyEvent.KEYCODE_BACK);
            dialog().findViewById(R.id.exit_ok_button).performClick();
            assertTrue(player.isFinishing());
            // The saved time is in milliseconds, as the comparison with position * 1000 below
            // shows, so 60000 means ten Right presses moved playback past one minute.
            int saved = Integer.parseInt(new RecentDatabase(movies).getRecentTime("Iron Harbor"));
            assertTrue(saved > 60000);
            if (!engine.equals("vodexoplayer")) {
                // ExoPlayer offers it on the first video frame, which the stand-in's audio never draws
                player = play(engine, 0);
                Dialog offer = resumeOffer();
                assertNotNull(offer);
                offer.findViewById(R.id.dialog_resume).performClick();
                Gate.idle(500);
                // A saved 65000 requires the resumed label to show at least 64 seconds.
                assertTrue(position(player) * 1000 >= saved - 1000);
                player.finish();
            }
            // Clears the saved time so the next engine starts without a resume offer.
            new RecentDatabase(movies).deleteRecent("Iron Harbor");
        }
        // Row 2 is History, which now lists Iron Harbor; HistoryStore holds it under serverUrl
        // plus its id 2001.
        row(2);
        assertEquals(List.of("Iron Harbor"), shown(grid));
        assertTrue(new HistoryStore(movies).getAll().contains(AppConstants.serverUrl + "2001"));
    }

    static Dialog resumeOffer() {
        Dialog latest = dialog();
        // Only a dialog that is showing and holds a dialog_resume button counts as the offer.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.dialog_resume) != null ? latest : null;
    }

    @Test
    public void favouriteIsInTheFavouriteRowAfterReopening() throws Exception {
        open();
        // Position 1 is Last Signal; the dialog confirms adding it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        dialog().findViewById(R.id.dialog_okay).performClick();
        // open() clears MoviesOneActivity.favouriteStore, so the FAVORITE row must come from
        // storage.
        screen.pause().stop().destroy();
        open();
        row(1);
        assertEquals(List.of("Last Signal"), shown(grid));
        // In the FAVORITE row a long press removes it
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        dialog().findViewById(R.id.dialog_okay).performClick();
        assertTrue(shown(grid).isEmpty());
    }

    @Test
    public void theOfflineMovieReachesEachPlayersErrorPath() throws Exception {
        open();
        IjkBoxPlayerActivity ijk = (IjkBoxPlayerActivity) play("vodijkplayer", 3);
        // IJK has set its error flag by the time play()'s 2000 wait ends.
        assertTrue(ijk.playbackError);
        ijk.finish();
        // Clears the toasts so the next check sees only the toast from the VLC player.
        ShadowToast.reset();
        play("other", 3).finish();
        assertEquals("Streamxxxx error...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Activity exo = play("vodexoplayer", 3);
        // Two retries, switching between HLS and progressive loading, then the message
        Gate.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(exo.getString(R.string.stream_error), ShadowToast.getTextOfLatestToast());
        // An id the server doesn't have gets empty info, and no detail screen opens
        movies.requestParams.put("vod_id", "9999");
        MoviesOneActivity.fetchVodInfoAt(movies, 0);
        Gate.idle(2000);
        // No intent was started, so empty info opens no detail screen.
        assertNull(shadowOf(movies).getNextStartedActivity());
    }
}
