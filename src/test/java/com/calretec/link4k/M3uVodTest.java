/*
 * Drives the four M3U movie and series activities under Robolectric, each built from an intent
 * that carries only its class. Each test works the same way: it clicks the group list (cat_list),
 * reads the grid (vod_chan_list) as a "|"-joined string of Channel names, and plays one entry.
 * play checks the url path and portal extras of the intent the click fires, then builds whichever
 * player class that intent names. favouriteAndReopen destroys the screen and opens a new one on
 * group 0, so a favourite must survive outside the activity. The player and search helpers are
 * static so other tests can reuse them, and open and stop bracket every test with its own server.
 */
package com.calretec.link4k;

import static com.calretec.link4k.M3uLiveTest.click;
import static com.calretec.link4k.M3uLiveTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;

import com.calretec.link4k.M3uVod.M3uMoviesActivity;
import com.calretec.link4k.M3uVod.M3uMoviesMobileActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesMobileActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.model.Channel;
import standin.StandInServer;

/**
 * The M3U movie and series screens, started as the manifest starts them: each loads the account's
 * playlist, lists its groups, starts the player the settings choose with the chosen entry's
 * address, keeps a favourite across a reopen and finds entries by search.
 */
@RunWith(RobolectricTestRunner.class)
public class M3uVodTest {
    /**
     * Kept in a field so stop() can shut down the server that open() started for this test.
     */
    StandInServer server;

    @Before
    public void open() throws Exception {
        server = Gate.open();
        // Channel.channelMap is static and outlives a test, so it is emptied before each screen
        // loads its playlist.
        Channel.channelMap.clear();
        // ExoPlayer caches decoder queries in a static cache; clearing it makes each test query
        // the decoders afresh.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes "appplayer" into "playerPreferences" with commit(), which writes synchronously, so a
     * screen started right after reads the chosen player.
     */
    static void usePlayer(String player) {
        RuntimeEnvironment.getApplication().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit()
                .putString("appplayer", player).commit();
    }

    /**
     * setup() takes the activity through create, start and resume, so the screen has loaded and is
     * visible when this returns.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    static AdapterView<?> groups(Activity screen) {
        return screen.findViewById(R.id.cat_list);
    }

    static AdapterView<?> grid(Activity screen) {
        return screen.findViewById(R.id.vod_chan_list);
    }

    /**
     * Joins the Channel names in adapter order, putting "|" only between names: three entries A,
     * B, C give "A|B|C", and an empty grid gives "".
     */
    static String shown(AdapterView<?> grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(names.length() > 0 ? "|" : "").append(((Channel) grid.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    /** Plays the grid's entry and returns the player screen it started. */
    static Activity play(Activity screen, int position, String path, String portal) throws Exception {
        click(grid(screen), position);
        // The shadow hands back, and consumes, the oldest intent the screen started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Only the path is compared, so the host and port of the test server do not matter.
        assertEquals(path, Uri.parse(intent.getStringExtra("url")).getPath());
        assertEquals(portal, intent.getStringExtra("portal"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> player = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    static void assertReady(SimpleExoPlayer player) throws InterruptedException {
        // READY can come while the player screen starts; a position that moved was reached through READY too.
        BooleanSupplier ready = Gate.readySince(player);
        // The check passes once either condition holds within the 15000 limit.
        assertTrue(Gate.idleUntil(() -> ready.getAsBoolean() || player.getCurrentPosition() > 0, 15000));
    }

    /** Adds the grid's entry to the favourites by a long press, and reopens the screen on them. */
    static <T extends Activity> T favouriteAndReopen(ActivityController<T> screen, int position, Class<T> type) throws Exception {
        AdapterView<?> grid = grid(screen.get());
        // The listener is called directly with a null view and an id equal to the position, as the
        // grid would call it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        // The full teardown means the new screen can only find the favourite by reading it from
        // storage.
        screen.pause().stop().destroy();
        T again = start(type).get();
        // Group 0 is the favourites row, as the grids checked after a reopen show.
        click(groups(again), 0);
        return again;
    }

    @Test
    public void boxMoviesPlayOnExoPlayerAndItsNextIsTheFollowingMovie() throws Exception {
        Gate.tv();
        ActivityController<M3uMoviesActivity> screen = start(M3uMoviesActivity.class);
        M3uMoviesActivity movies = screen.get();
        // Group 3 is Comedy, and before any click the grid shows the first group's four entries.
        assertEquals("Comedy", groups(movies).getAdapter().getItem(3));
        assertEquals("Iron Harbor|Last Signal|Night Runner|Broken Reel", shown(grid(movies)));
        click(groups(movies), 3);
        assertEquals("Summer Mixup|The Wrong Wedding|Office Chaos", shown(grid(movies)));
        // The second Comedy entry plays from 2012.mp4 with portal "abnormal".
        ExoNewMoviesPlayerActivity player = (ExoNewMoviesPlayerActivity) play(movies, 1, "/movie/demo/demo/2012.mp4", "abnormal");
        assertReady(player.player);
        // Next starts a new intent for the entry that follows in the group: 2013.avi after
        // 2012.mp4.
        player.playNextMovie();
        assertEquals("/movie/demo/demo/2013.avi", Uri.parse(shadowOf(player).getNextStartedActivity().getStringExtra("url")).getPath());

        // Entry 1 is The Wrong Wedding, so it becomes the only favourite.
        M3uMoviesActivity again = favouriteAndReopen(screen, 1, M3uMoviesActivity.class);
        assertEquals("The Wrong Wedding", shown(grid(again)));
        click(groups(again), 2);
        again.searchButton.performClick();
        // The search finds Night Runner even though it belongs to a group other than Comedy.
        search("night");
        assertEquals("Night Runner", shown(grid(again)));
    }

    @Test
    public void phoneMoviesPlayOnVlc() throws Exception {
        // No Gate.tv() call here, so the phone screen opens with VLC as the chosen player.
        usePlayer("vodvlcplayer");
        ActivityController<M3uMoviesMobileActivity> screen = start(M3uMoviesMobileActivity.class);
        click(groups(screen.get()), 4);
        assertEquals("Deep Blue Coast|City of Bridges", shown(grid(screen.get())));
        VlcMoviesMobileActivity player = (VlcMoviesMobileActivity) play(screen.get(), 0, "/movie/demo/demo/2021.mp4", null);
        // The null check keeps the poll from failing before the VLC player exists.
        assertTrue(Gate.idleUntil(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying(), 10000));

        M3uMoviesMobileActivity again = favouriteAndReopen(screen, 0, M3uMoviesMobileActivity.class);
        assertEquals("Deep Blue Coast", shown(grid(again)));
        click(groups(again), 2);
        ((EditText) again.findViewById(R.id.search_et)).setText("har");
        again.findViewById(R.id.movie_drama_search_button).performClick();
        assertEquals("Iron Harbor", shown(grid(again)));
    }

    @Test
    public void boxSeriesPlayAnEpisodeOnIjk() throws Exception {
        Gate.tv();
        usePlayer("vodijkplayer");
        ActivityController<M3uTvSeriesActivity> screen = start(M3uTvSeriesActivity.class);
        M3uTvSeriesActivity series = screen.get();
        click(groups(series), 3);
        // Episodes arrive after the click, so the test waits for all three before it reads the
        // names.
        BooleanSupplier loaded = () -> grid(series).getAdapter().getCount() == 3;
        assertTrue(Gate.idleUntil(loaded, 5000));
        assertEquals("Orbit Station S01 E01|Orbit Station S01 E02|Orbit Station S01 E03", shown(grid(series)));
        // The third episode plays from 4033.mp4 with portal "abnormal_series".
        IjkBoxPlayerActivity player = (IjkBoxPlayerActivity) play(series, 2, "/series/demo/demo/4033.mp4", "abnormal_series");
        assertTrue(Gate.idleUntil(() -> player.videoView.isPlaying(), 10000));

        M3uTvSeriesActivity again = favouriteAndReopen(screen, 2, M3uTvSeriesActivity.class);
        assertEquals("Orbit Station S01 E03", shown(grid(again)));
        click(groups(again), 2);
        again.searchButton.performClick();
        search("quiet");
        assertEquals("The Quiet Town S01 E01|The Quiet Town S01 E02", shown(grid(again)));
    }

    @Test
    public void phoneSeriesPlayAnEpisodeOnExoPlayer() throws Exception {
        ActivityController<M3uTvSeriesMobileActivity> screen = start(M3uTvSeriesMobileActivity.class);
        // Only the first name is checked; position 3 turns out to be Harbor Lights S02 E01.
        assertEquals("Harbor Lights S01 E01", shown(grid(screen.get())).split("\\|")[0]);
        // This phone screen passes no portal extra, unlike the box screens.
        ExoMoviesMobilePlayerActivity player = (ExoMoviesMobilePlayerActivity) play(screen.get(), 3, "/series/demo/demo/4011.mkv", null);
        assertReady(player.player);

        M3uTvSeriesMobileActivity again = favouriteAndReopen(screen, 3, M3uTvSeriesMobileActivity.class);
        assertEquals("Harbor Lights S02 E01", shown(grid(again)));
        click(groups(again), 2);
        ((EditText) again.findViewById(R.id.search_et)).setText("quiet");
        again.findViewById(R.id.movie_drama_search_button).performClick();
        assertEquals("The Quiet Town S01 E01|The Quiet Town S01 E02", shown(grid(again)));
    }
}
