/*
 * Drives the phone movies screen end to end under Robolectric. Each test calls open() first: it
 * clears the screens' static stores, then starts the server and Home once per test instance, then
 * builds MoviesMobileActivity from the intent that Home's Movies tile yields and keeps the
 * screen's grid and category list in fields. The row, detail and play helpers pass this screen's
 * grid or list to MoviesBoxTest's shared helpers. The position, key, drag and dialog helpers read
 * or drive the player activities directly. Timing checks read the players' elapsed-time label
 * after Gate.idle lets time pass, and stop() shuts the server that open() started.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.RecentDatabase;
import standin.StandInServer;

/** Movies on a phone: MoviesMobileActivity from Home's tile, the detail screen and the phone players. */
@RunWith(RobolectricTestRunner.class)
public class MoviesMobileTest {
    /**
     * Set only by the first open() in a test; a second open() reuses this server and the Home
     * activity.
     */
    StandInServer server;
    HomeActivity home;
    ActivityController<MoviesMobileActivity> screen;
    MoviesMobileActivity movies;
    GridView grid;
    ListView categories;

    @After
    public void stop() {
        server.stop();
    }

    /** Home's Movies tile on a phone, and the screen it starts. */
    void open() throws Exception {
        // Each test is a new process on a device: the screens' static stores start empty.
        IjkMoviesMobilePlayerActivity.resumeStore = null;
        MoviesMobileActivity.favouritesStore = null;
        // Lets favouritePersistsAfterReopening call open() twice against the same server and Home,
        // so the second screen sees what the first one stored.
        if (server == null) {
            server = Gate.open();
            home = Gate.home();
        }
        // setup() takes the activity through create, start and resume; because the intent comes
        // from Home's tile click, each test also covers which screen the tile targets.
        screen = Robolectric.buildActivity(MoviesMobileActivity.class, Gate.click(home, R.id.movies_layout)).setup();
        movies = screen.get();
        grid = movies.findViewById(R.id.vod_chan_list);
        categories = movies.findViewById(R.id.cat_list);
        // Lets pending work run before the tests read the grid.
        Gate.idle(500);
    }

    /**
     * Selects a row in the category list; in these tests row 5 lists two films, row 6 asks for the
     * PIN, row 2 shows history and row 1 shows favourites.
     */
    void row(int position) throws Exception {
        MoviesBoxTest.row(categories, position);
    }

    Activity detail(int position) throws Exception {
        return MoviesBoxTest.detail(movies, grid, position);
    }

    /**
     * In these tests "vodijkplayer" selects the Ijk activity, "vodexoplayer" the Exo activity, and
     * any other value the VLC one.
     */
    Activity play(String engine, int position) throws Exception {
        return MoviesBoxTest.play(movies, grid, engine, position);
    }

    /** The position the player shows, in seconds. */
    static int position(Activity player) {
        // Each colon-separated field multiplies the running total by 60 before it is added, so
        // "01:50:00" gives ((0*60+1)*60+50)*60+0 = 6600 and "05:07" gives 307; an empty or
        // non-numeric field throws NumberFormatException.
        int seconds = 0;
        for (String part : ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    static void key(Activity activity, int code) {
        // A down followed by an up makes one complete key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Drags the seek bar's thumb to the given fraction of its width. */
    static void drag(IndicatorSeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        float y = bar.getHeight() / 2f;
        // All three events share down time t and come 50 ms apart, so they form one gesture. MOVE
        // and UP land 2 px right of DOWN so the bar registers movement: with a width of 1000 and a
        // fraction of 0.5, the touch starts at x = 500, ends at 502, and stays vertically centred.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 2, y, 0));
    }

    static Dialog dialog() {
        // Null until a dialog has been shown, which the resume test allows for.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tileListsCategoriesAndTheAdultOneNeedsThePin() throws Exception {
        open();
        assertEquals(List.of("Iron Harbor", "Last Signal", "Night Runner", "Broken Reel"), MoviesBoxTest.shown(grid));
        row(5);
        assertEquals(List.of("Deep Blue Coast", "City of Bridges"), MoviesBoxTest.shown(grid));
        row(6);
        // Row 6 shows the PIN dialog instead of films: the wrong PIN raises a toast and leaves the
        // grid empty, and the right PIN fills it.
        Dialog lock = dialog();
        ((TextView) lock.findViewById(R.id.lock_et)).setText("1111");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(movies.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(MoviesBoxTest.shown(grid).isEmpty());
        ((TextView) lock.findViewById(R.id.lock_et)).setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(List.of("Midnight Story", "After Dark"), MoviesBoxTest.shown(grid));
    }

    @Test
    public void sortReordersAndSearchFindsAMovie() throws Exception {
        open();
        movies.findViewById(R.id.sort_btn).performClick();
        // The third sort option puts Night Runner first; the fourth gives alphabetical order.
        dialog().findViewById(R.id.p3_checkbox).performClick();
        assertEquals(List.of("Night Runner", "Iron Harbor", "Last Signal", "Broken Reel"), MoviesBoxTest.shown(grid));
        dialog().findViewById(R.id.p4_checkbox).performClick();
        assertEquals(List.of("Broken Reel", "Iron Harbor", "Last Signal", "Night Runner"), MoviesBoxTest.shown(grid));
        dialog().dismiss();
        ((TextView) movies.findViewById(R.id.search_et)).setText(" deep ");
        movies.findViewById(R.id.movie_drama_search_button).performClick();
        assertEquals(List.of("Deep Blue Coast"), MoviesBoxTest.shown(grid));
    }

    @Test
    public void detailShowsTheServersInfoAndPlaysOnEachEngine() throws Exception {
        open();
        Activity detail = detail(2);
        assertEquals("Night Runner", ((TextView) detail.findViewById(R.id.movie_name_is)).getText().toString());
        assertEquals("Sam Ortiz", ((TextView) detail.findViewById(R.id.director)).getText().toString());
        assertEquals("01:50:00", ((TextView) detail.findViewById(R.id.length)).getText().toString());
        assertEquals("A courier races across the city before dawn.", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        // Maps each stored player value to the activity class it must start; "other" covers any
        // value not named.
        String[][] engines = {{"vodijkplayer", IjkMoviesMobilePlayerActivity.class.getName()},
                {"vodexoplayer", ExoMoviesMobilePlayerActivity.class.getName()}, {"other", VlcMoviesMobileActivity.class.getName()}};
        for (String[] engine : engines) {
            Activity player = play(engine[0], 2);
            assertEquals(engine[1], player.getIntent().getComponent().getClassName());
            // Every engine receives the same URL built from the server's base, so only the started
            // class differs.
            assertEquals(server.url() + "/movie/demo/demo/2003.mp4", player.getIntent().getStringExtra("url"));
            // Exo is checked through its player's position in milliseconds. The other two players
            // are checked through the time label, which must pass its first reading within 20 s of
            // idling.
            if (player instanceof ExoMoviesMobilePlayerActivity) {
                ExoMoviesMobilePlayerActivity exo = (ExoMoviesMobilePlayerActivity) player;
                assertTrue(Gate.idleUntil(() -> exo.player.getCurrentPosition() > 1000, 20000));
            } else {
                int before = position(player);
                assertTrue(Gate.idleUntil(() -> position(player) > before, 20000));
            }
            player.finish();
        }
    }

    @Test
    public void seekingByKeysAndTheSeekBarMovesThePositionAndTheButtonPauses() throws Exception {
        open();
        // Only the Ijk and VLC players are driven by keys and the seek bar here.
        for (String engine : new String[]{"vodijkplayer", "other"}) {
            Activity player = play(engine, 0);
            // Each right press adds ten seconds, applied once the keys rest
            for (int i = 0; i < 6; i++) {
                key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            Gate.idle(3000);
            // Six presses of ten seconds each must reach at least 60 s.
            assertTrue(position(player) >= 60);
            drag(player.findViewById(R.id.progressBar), 0.5f);
            Gate.idle(1500);
            // The half-way drag is expected to land past 45 minutes.
            assertTrue(position(player) > 45 * 60);
            // play_pause_img pauses, so the label must hold still across two idle seconds; btnply
            // resumes, so it must then move again.
            player.findViewById(R.id.play_pause_img).performClick();
            Gate.idle(1000);
            int paused = position(player);
            Gate.idle(2000);
            assertEquals(paused, position(player));
            player.findViewById(R.id.btnply).performClick();
            Gate.idle(2000);
            assertTrue(position(player) > paused);
            // The language button lists the stream's audio tracks
            player.findViewById(R.id.language_options).performClick();
            assertTrue(dialog().isShowing());
            player.finish();
        }
    }

    @Test
    public void leavingAndComingBackOffersToResumeAndFillsHistory() throws Exception {
        open();
        // Each engine stores the position when the player is left. Ijk and VLC are reopened and
        // their resume offer is accepted, while Exo is checked only through the stored recent
        // time.
        for (String engine : new String[]{"vodijkplayer", "other", "vodexoplayer"}) {
            Activity player = play(engine, 0);
            drag(player.findViewById(R.id.progressBar), 0.3f);
            Gate.idle(1500);
            // Back hides the controls, then leaves (Exo and VLC ask first)
            key(player, KeyEvent.KEYCODE_BACK);
            key(player, KeyEvent.KEYCODE_BACK);
            // The latest dialog may be null, or it may be an earlier player's dialog, so both the
            // button and isShowing are checked before clicking.
            View exit = dialog() == null ? null : dialog().findViewById(R.id.exit_ok_button);
            if (exit != null && dialog().isShowing()) {
                exit.performClick();
            }
            player.finish();
            if (engine.equals("vodexoplayer")) {
                // ExoPlayer offers it on the first video frame, which the stand-in's audio never draws
                assertTrue(Integer.parseInt(new RecentDatabase(movies).getRecentTime("Iron Harbor")) > 25 * 60000);
                continue;
            }
            player = play(engine, 0);
            // Reopening the same film shows a dialog with a resume button, and accepting it must
            // start playback past 25 minutes.
            Dialog offer = dialog();
            assertNotNull(offer.findViewById(R.id.dialog_resume));
            offer.findViewById(R.id.dialog_resume).performClick();
            Gate.idle(1000);
            assertTrue(position(player) > 25 * 60);
            player.finish();
        }
        row(2);
        // Iron Harbor appears once in history even though all three engines played it.
        assertEquals(List.of("Iron Harbor"), MoviesBoxTest.shown(grid));
    }

    @Test
    public void favouritePersistsAfterReopening() throws Exception {
        open();
        // Long-pressing the third item and confirming marks Night Runner as a favourite.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        dialog().findViewById(R.id.dialog_okay).performClick();
        // Tears the screen down fully; the second open() clears the static store, so the favourite
        // must come back from storage.
        screen.pause().stop().destroy();
        open();
        row(1);
        assertEquals(List.of("Night Runner"), MoviesBoxTest.shown(grid));
    }

    @Test
    public void theOfflineMovieReachesEachPlayersErrorPath() throws Exception {
        open();
        // Position 3 is the offline film, and Ijk and VLC report it with different toast texts.
        play("vodijkplayer", 3).finish();
        assertEquals("This stream is currently offline. It will be back soon", ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the VLC check cannot pass on Ijk's text.
        ShadowToast.reset();
        play("other", 3).finish();
        assertEquals("Streamxxxx error...", ShadowToast.getTextOfLatestToast());
        // ExoPlayer retries the address as HLS, then as a plain file, and so on
        play("vodexoplayer", 3);
        // videoType is static, so it is read without the activity; the wait ends once the retries
        // reach the HLS attempt.
        assertTrue(Gate.idleUntil(() -> ExoMoviesMobilePlayerActivity.videoType.equals("hlsvideo"), 20000));
    }
}
