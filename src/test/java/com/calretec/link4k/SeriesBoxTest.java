/*
 * Drives the series part of the app on a TV profile. Home's Series tile opens TvSeriesOneActivity,
 * a grid click opens TvSeriesM3uDetailActivity with seasons from the server, and an episode click
 * starts the Exo, Ijk or VLC series player chosen by the appplayer value in playerPreferences. The
 * static helpers chain in that order, each building the next activity from the intent the previous
 * one started, and nextStarted polls for an intent a player starts by itself. Each test runs
 * against a fresh StandInServer with the static favourites store emptied.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.SeriesItem;
import app.storage.CategoryBlockStore;
import app.ui.AppConstants;
import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;
import standin.StandInServer;

/** Series on a TV, from Home's Series tile to the box players. */
@RunWith(RobolectricTestRunner.class)
public class SeriesBoxTest {
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = Gate.open();
        Gate.tv();
        // Clears ExoPlayer's static decoder cache, so a previous test's decoder lookups are not
        // reused.
        MediaCodecUtil.clearDecoderInfoCache();
        // The favourites store is a static field on the activity; nulling it keeps one test's
        // favourites out of the next.
        TvSeriesOneActivity.favouritesStore = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    static TvSeriesOneActivity seriesScreen() throws Exception {
        // Home is built and its Series tile clicked. The assert checks that the tile targets
        // TvSeriesOneActivity before that activity is set up through resume and given half a
        // second to load.
        Intent intent = Gate.click(Gate.home(), R.id.series_layout);
        assertEquals(TvSeriesOneActivity.class.getName(), intent.getComponent().getClassName());
        TvSeriesOneActivity one = Robolectric.buildActivity(TvSeriesOneActivity.class, intent).setup().get();
        Gate.idle(500);
        return one;
    }

    static List<String> names(List<SeriesItem> items) {
        List<String> names = new ArrayList<>();
        for (SeriesItem item : items) names.add(item.name);
        return names;
    }

    static Intent clickItem(Activity activity, AdapterView<?> list, int position) {
        // getChildAt counts only drawn rows, so the first visible position is subtracted: position
        // 3 with row 2 at the top is child 1. The position also serves as the item id, and the
        // intent the click started, or null, is returned.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Harbor Lights' detail screen, with its seasons loaded. */
    static TvSeriesM3uDetailActivity harborLights(TvSeriesOneActivity one) throws Exception {
        // Grid item 0 is Harbor Lights, the first series listed; the wait ends once the episode
        // grid has items, which shows that the seasons arrived.
        Intent intent = clickItem(one, one.seriesGrid, 0);
        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, intent).setup().get();
        assertTrue(Gate.idleUntil(() -> detail.gridView.getCount() > 0, 5000));
        return detail;
    }

    static Intent playFromSecondSeason(TvSeriesM3uDetailActivity detail, String engine, int episode) throws Exception {
        // commit writes the engine choice synchronously before the click, so the detail screen can
        // read it when it starts the player.
        detail.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", engine).commit();
        // Seasons list index 1 is the second season; the short idle lets its episodes replace the
        // first season's in the grid.
        clickItem(detail, detail.seasonsList, 1);
        Gate.idle(100);
        return clickItem(detail, detail.gridView, episode);
    }

    /** Opens the episode paused, moves two seconds before its end and plays it out. */
    static void playToTheEnd(Supplier<SimpleExoPlayer> player) throws Exception {
        // Pausing first lets the seek land before playback runs. The waits make sure the duration
        // is known and the player is ready at the new spot, so the last two seconds then play
        // through to completion.
        player.get().setPlayWhenReady(false);
        assertTrue(Gate.idleUntil(() -> player.get().getDuration() > 0, 5000));
        player.get().seekTo(player.get().getDuration() - 2000);
        assertTrue(Gate.idleUntil(() -> player.get().getPlaybackState() == SimpleExoPlayer.STATE_READY, 5000));
        player.get().setPlayWhenReady(true);
    }

    static Intent nextStarted(Activity activity, long ms) throws Exception {
        // A one-element array carries the result out of the lambda. getNextStartedActivity removes
        // the intent it returns, so once one is found it is kept and the short-circuit stops
        // further polling; if none comes within ms, the result is null.
        Intent[] started = new Intent[1];
        Gate.idleUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null, ms);
        return started[0];
    }

    @Test
    public void seriesTileListsTheShownCategoriesAndTheFocusedSeriesDetail() throws Exception {
        // Blocks Comedy Series by storing the server address followed by the category name under
        // seriesptable, so it is missing from the labels below.
        new CategoryBlockStore(RuntimeEnvironment.getApplication()).addEntry(server.url() + "Comedy Series", "seriesptable");
        TvSeriesOneActivity one = seriesScreen();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < one.categoryList.getCount(); i++) labels.add(one.categoryList.getAdapter().getItem(i).toString());
        // The fixed ALL, FAVORITE and History entries come first, then the server's categories in
        // order.
        assertEquals(Arrays.asList("ALL", "FAVORITE", "History", "Drama", "Sci-Fi", "Adult XXX"), labels);
        assertEquals(Arrays.asList("Harbor Lights", "The Quiet Town"), names(one.displayedSeries));
        // The focused series' detail comes from get_series_info
        assertTrue(Gate.idleUntil(() -> one.titleView.getText().toString().equals("Harbor Lights"), 5000));
        assertEquals("A fishing town keeps its secrets.", one.descriptionView.getText().toString());
        assertEquals("Rui Lopes, Ida Sand", one.actorsView.getText().toString());
        assertEquals("Drama", one.genreView.getText().toString());
        assertEquals("2018-09-14", one.yearView.getText().toString());
        assertEquals(4.1f, one.ratingBar.getRating(), 0.05f);
    }

    @Test
    public void sortAndSearchReorderAndFilterTheGrid() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        one.sortButton.performClick();
        // Ticking that sort option reverses the two series shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.p5_checkbox).performClick();
        assertEquals(Arrays.asList("The Quiet Town", "Harbor Lights"), names(one.displayedSeries));
        one.searchButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("orbit");
        search.findViewById(R.id.search_ok_button).performClick();
        // The result is a series that was not in the grid before, so the search looks beyond the
        // category on show.
        assertEquals(Arrays.asList("Orbit Station"), names(one.displayedSeries));
    }

    @Test
    public void theDetailShowsTwoSeasonsAndTheSecondListsItsEpisodes() throws Exception {
        TvSeriesM3uDetailActivity detail = harborLights(seriesScreen());
        // Harbor Lights has two seasons, and the grid starts on the first, with three episodes.
        assertEquals(2, detail.seasonsList.getCount());
        assertEquals(3, detail.gridView.getCount());
        clickItem(detail, detail.seasonsList, 1);
        Gate.idle(100);
        // selectedSeason holds the season number, 2, while the list index clicked was 1.
        assertEquals(2, detail.selectedSeason);
        assertEquals(2, detail.gridView.getCount());
        assertEquals("Harbor Lights - S02E02 - Open Water",
                ((TextView) detail.gridView.getChildAt(1).findViewById(R.id.episode_tv)).getText().toString());
    }

    @Test
    public void anEpisodePlaysOnEachEngineAtTheAddressTheCodeBuilds() throws Exception {
        TvSeriesM3uDetailActivity detail = harborLights(seriesScreen());
        // Every engine must receive this one address for episode 0 of season two.
        String url = server.url() + "/series/demo/demo/4011.mkv";

        Intent exoIntent = playFromSecondSeason(detail, "vodexoplayer", 0);
        assertEquals(url, exoIntent.getStringExtra("url"));
        ExoTvSeriesPlayerActivity exo = Robolectric.buildActivity(ExoTvSeriesPlayerActivity.class, exoIntent).setup().get();
        // The stand-in's episode lasts as long as the catalogue says: 46 minutes
        assertTrue(Gate.idleUntil(() -> exo.player.getDuration() == 46 * 60 * 1000L, 5000));
        assertTrue(exo.player.getPlayWhenReady());

        Intent ijkIntent = playFromSecondSeason(detail, "vodijkplayer", 0);
        assertEquals(IjkTvSeriesPlayerActivity.class.getName(), ijkIntent.getComponent().getClassName());
        assertEquals(url, ijkIntent.getStringExtra("url"));
        IjkTvSeriesPlayerActivity ijk = Robolectric.buildActivity(IjkTvSeriesPlayerActivity.class, ijkIntent).setup().get();
        assertTrue(Gate.idleUntil(() -> ijk.videoView.isPlaying(), 5000));

        Intent vlcIntent = playFromSecondSeason(detail, "vodvlcplayer", 0);
        assertEquals(VlcTvSeriesPlayerActivity.class.getName(), vlcIntent.getComponent().getClassName());
        assertEquals(url, vlcIntent.getStringExtra("url"));
        VlcTvSeriesPlayerActivity vlc = Robolectric.buildActivity(VlcTvSeriesPlayerActivity.class, vlcIntent).setup().get();
        assertTrue(Gate.idleUntil(() -> vlc.mediaPlayer != null && vlc.mediaPlayer.isPlaying(), 5000));
        // VLC reports its length in milliseconds too, so the same 46 × 60 × 1000 = 2,760,000 is
        // expected.
        assertEquals(46 * 60 * 1000L, vlc.mediaPlayer.getLength());
    }

    @Test
    public void completionMovesToTheNextEpisode() throws Exception {
        TvSeriesM3uDetailActivity detail = harborLights(seriesScreen());
        ExoTvSeriesPlayerActivity exo = Robolectric.buildActivity(ExoTvSeriesPlayerActivity.class,
                playFromSecondSeason(detail, "vodexoplayer", 0)).setup().get();
        playToTheEnd(() -> exo.player);
        // The next episode's intent carries epPos 1, the index after the one that finished, and
        // the finished player closes itself.
        Intent next = nextStarted(exo, 10000);
        assertEquals(server.url() + "/series/demo/demo/4012.mkv", next.getStringExtra("url"));
        assertEquals(1, next.getIntExtra("epPos", -1));
        assertTrue(exo.isFinishing());
        ExoTvSeriesPlayerActivity second = Robolectric.buildActivity(ExoTvSeriesPlayerActivity.class, next).setup().get();
        // The player started from that intent names the episode it plays from its extras.
        assertEquals("Harbor Lights - S02E02 - Open Water", second.playingEpisode);

        IjkTvSeriesPlayerActivity ijk = Robolectric.buildActivity(IjkTvSeriesPlayerActivity.class,
                playFromSecondSeason(detail, "vodijkplayer", 0)).setup().get();
        assertTrue(Gate.idleUntil(() -> ijk.videoView.isPlaying(), 5000));
        // Ijk gets no paused approach: seeking to one second before the end lets it complete on
        // its own.
        ijk.videoView.seekTo(ijk.videoView.getDuration() - 1000);
        assertEquals(server.url() + "/series/demo/demo/4012.mkv", nextStarted(ijk, 5000).getStringExtra("url"));

        VlcTvSeriesPlayerActivity vlc = Robolectric.buildActivity(VlcTvSeriesPlayerActivity.class,
                playFromSecondSeason(detail, "vodvlcplayer", 0)).setup().get();
        assertTrue(Gate.idleUntil(() -> vlc.mediaPlayer.isPlaying(), 5000));
        // A position of 0.9995 of the 2,760,000 ms episode is about 1,380 ms before the end.
        vlc.mediaPlayer.setPosition(0.9995f);
        assertEquals(server.url() + "/series/demo/demo/4012.mkv", nextStarted(vlc, 5000).getStringExtra("url"));
    }

    @Test
    public void nextAndPreviousEpisodeByKey() throws Exception {
        TvSeriesM3uDetailActivity detail = harborLights(seriesScreen());
        // VLC is chosen and episode 0 of the first season, the grid's starting season, is played;
        // next and previous then step to 4002 and back to 4001.
        detail.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", "vodvlcplayer").commit();
        VlcTvSeriesPlayerActivity first = Robolectric.buildActivity(VlcTvSeriesPlayerActivity.class,
                clickItem(detail, detail.gridView, 0)).setup().get();
        first.findViewById(R.id.next_icon).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(server.url() + "/series/demo/demo/4002.mp4", next.getStringExtra("url"));
        VlcTvSeriesPlayerActivity second = Robolectric.buildActivity(VlcTvSeriesPlayerActivity.class, next).setup().get();
        second.findViewById(R.id.prev_icon).performClick();
        assertEquals(server.url() + "/series/demo/demo/4001.mp4", shadowOf(second).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void reopeningTheSeriesPointsAtTheLastEpisodePlayed() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        TvSeriesM3uDetailActivity detail = harborLights(one);
        ExoTvSeriesPlayerActivity exo = Robolectric.buildActivity(ExoTvSeriesPlayerActivity.class,
                playFromSecondSeason(detail, "vodexoplayer", 1)).setup().get();
        Gate.idle(500);
        // Back hides the controls, then asks; leaving keeps the episode in SeriesDatabase
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == null; i++) {
            // Each press is sent only while no dialog exists yet, and three presses at most.
            exo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok_button).performClick();
        assertTrue(exo.isFinishing());

        // Opening the same series again must land on season 2 at list index 1, and on episode
        // index 1, the one played.
        TvSeriesM3uDetailActivity reopened = harborLights(one);
        assertEquals(2, reopened.selectedSeason);
        assertEquals(1, reopened.seasonsList.getSelectedItemPosition());
        assertEquals(1, reopened.gridView.getSelectedItemPosition());
    }

    @Test
    public void aFavouriteFromALongPressIsListedUnderFavourites() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        // Calls the grid's long-click listener directly for position 1, The Quiet Town, then
        // confirms; category index 1 is FAVORITE.
        one.seriesGrid.getOnItemLongClickListener().onItemLongClick(one.seriesGrid, one.seriesGrid.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        clickItem(one, one.categoryList, 1);
        assertEquals(Arrays.asList("The Quiet Town"), names(one.displayedSeries));
    }

    @Test
    public void aSearchFromFavouritesAddsTheResultThatALongPressPicks() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        // Starting in FAVORITE, the long press on the search result adds Harbor Lights. The grid
        // still shows the search result, and opening FAVORITE again lists the series there.
        clickItem(one, one.categoryList, 1);
        one.searchButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("harbor");
        search.findViewById(R.id.search_ok_button).performClick();
        one.seriesGrid.getOnItemLongClickListener().onItemLongClick(one.seriesGrid, one.seriesGrid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        assertEquals(Arrays.asList("Harbor Lights"), names(one.displayedSeries));
        clickItem(one, one.categoryList, 1);
        assertEquals(Arrays.asList("Harbor Lights"), names(one.displayedSeries));
    }

    @Test
    public void theOneDetailScreenShowsTheTrailerAndPlaysAnEpisodeInExoMoviesPlayer() throws Exception {
        // Its caller is not in the program: it is started as its extras say, on the seasons a
        // series detail screen has loaded.
        harborLights(seriesScreen());
        // With seasonNumIs 2, the grid is expected to hold the second season's two episodes, and
        // with a youtube value the trailer player is expected to be visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvSeriesOneDetailActivity.class)
                .putExtra("seriesName", "Harbor Lights").putExtra("seriesImage", server.url() + "/images/series3001.png")
                .putExtra("seriesGenre", "Drama").putExtra("seriesPlot", "A fishing town keeps its secrets.")
                .putExtra("seriesCast", "Rui Lopes, Ida Sand").putExtra("seriesRating", "8.2").putExtra("seriesDirector", "Ana Duarte")
                .putExtra("releaseDate", "2018-09-14").putExtra("seasonNumIs", 2).putExtra("isFav", false)
                .putExtra("series_stream_id", "3001").putExtra("youtube", "trailer3001");
        TvSeriesOneDetailActivity detail = Robolectric.buildActivity(TvSeriesOneDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.trailerPlayer.getVisibility());
        assertEquals(2, detail.episodesGrid.getCount());
        // Episode index 1 opens ExoMoviesPlayerActivity rather than a series player, with the
        // address of episode 4012.
        Intent play = clickItem(detail, detail.episodesGrid, 1);
        assertEquals(ExoMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.url() + "/series/demo/demo/4012.mkv", play.getStringExtra("url"));
        ExoMoviesPlayerActivity player = Robolectric.buildActivity(ExoMoviesPlayerActivity.class, play).setup().get();
        // That player's duration is expected at 45 minutes, 2,700,000 ms.
        assertTrue(Gate.idleUntil(() -> player.exoPlayer.getDuration() == 45 * 60 * 1000L, 5000));
        assertTrue(player.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void anOfflineEpisodeShowsTheStreamErrorAndDoesNotMoveOn() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        // Series 1 is The Quiet Town; its second episode, 4022.mp4, is the one that fails to play.
        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, clickItem(one, one.seriesGrid, 1)).setup().get();
        assertTrue(Gate.idleUntil(() -> detail.gridView.getCount() == 2, 5000));
        detail.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", "vodijkplayer").commit();
        Intent intent = clickItem(detail, detail.gridView, 1);
        assertTrue(intent.getStringExtra("url").endsWith("/4022.mp4"));
        IjkTvSeriesPlayerActivity ijk = Robolectric.buildActivity(IjkTvSeriesPlayerActivity.class, intent).setup().get();
        // playbackError is polled rather than the toast. One more second then passes, to show that
        // the video stays stopped and no next episode starts.
        assertTrue(Gate.idleUntil(() -> ijk.playbackError, 5000));
        assertEquals(ijk.getString(R.string.stream_error), ShadowToast.getTextOfLatestToast());
        Gate.idle(1000);
        assertFalse(ijk.videoView.isPlaying());
        assertNull(shadowOf(ijk).getNextStartedActivity());
    }

    @Test
    public void aRefusedAccountGetsNoSeasons() throws Exception {
        TvSeriesOneActivity one = seriesScreen();
        Intent intent = clickItem(one, one.seriesGrid, 0);
        // The password is changed after the intent is taken but before the detail screen starts,
        // so only the seasons request goes out with it. ShadowToast.reset drops earlier toasts, so
        // the wait sees only the new one.
        AppConstants.password = "wrong";
        ShadowToast.reset();
        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, intent).setup().get();
        assertTrue(Gate.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(detail.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
        // With no seasons, the list never gets an adapter.
        assertNull(detail.seasonsList.getAdapter());
    }
}
