/*
 * Exercises the phone series flow under Robolectric, from Home's Series tile to the detail screen
 * and the three phone players. Before each test, start() opens the server and clears ExoPlayer's
 * decoder cache and the screen's static favourites store; stop() closes the server afterwards.
 * seriesScreen() reaches TvSeriesMobileActivity only through the intent that Home's tile yields,
 * and secondSeason() opens the first series' detail and picks its second season. play() writes the
 * engine into the playerPreferences store before clicking the first episode, so the player that
 * starts follows that stored value. Waits use Gate.idleUntil with a limit in milliseconds, and the
 * test fails if the condition is still false when the limit runs out.
 */
package com.calretec.link4k;

import static com.calretec.link4k.SeriesBoxTest.clickItem;
import static com.calretec.link4k.SeriesBoxTest.names;
import static com.calretec.link4k.SeriesBoxTest.nextStarted;
import static com.calretec.link4k.SeriesBoxTest.playToTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import standin.StandInServer;

/** Series on a phone, from Home's Series tile to the phone players. */
@RunWith(RobolectricTestRunner.class)
public class SeriesMobileTest {
    StandInServer server;

    @Before
    public void start() throws Exception {
        server = Gate.open();
        // ExoPlayer keeps decoder lookups in a static cache; clearing it keeps each test's lookups
        // from depending on an earlier test.
        MediaCodecUtil.clearDecoderInfoCache();
        // Nulling the static store makes the screen build it again, as a new process would.
        TvSeriesMobileActivity.favDb = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    static TvSeriesMobileActivity seriesScreen() throws Exception {
        Intent intent = Gate.click(Gate.home(), R.id.series_layout);
        // On a default-size phone the tile must pick the phone screen; the tablet test checks the
        // other branch.
        assertEquals(TvSeriesMobileActivity.class.getName(), intent.getComponent().getClassName());
        TvSeriesMobileActivity screen = Robolectric.buildActivity(TvSeriesMobileActivity.class, intent).setup().get();
        Gate.idle(500);
        return screen;
    }

    /** Harbor Lights' detail screen with its second season chosen. */
    static TvSeriesMobileDetailActivity secondSeason(TvSeriesMobileActivity screen) throws Exception {
        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class,
                clickItem(screen, screen.channelGrid, 0)).setup().get();
        // Episodes arrive after loading, so the wait is for a non-empty list, up to 5 s.
        assertTrue(Gate.idleUntil(() -> detail.episodesList.getCount() > 0, 5000));
        // Index 1 is the second season, whose list then holds two episodes, S02E01 first.
        clickItem(detail, detail.seasonsList, 1);
        Gate.idle(100);
        return detail;
    }

    static Intent play(TvSeriesMobileDetailActivity detail, String engine) {
        // commit() writes synchronously, so the engine value is in place before the episode click
        // reads it.
        detail.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", engine).commit();
        // Returns the intent the click produces; callers build the player activity from it
        // themselves.
        return clickItem(detail, detail.episodesList, 0);
    }

    @Test
    public void seriesTileOpensThePhoneScreenAndTheDetailListsSeasonsAndEpisodes() throws Exception {
        TvSeriesMobileActivity screen = seriesScreen();
        // Seven categories; the first lists two series, and tv1 must show the first series' name
        // once loading ends.
        assertEquals(7, screen.categoryList.getCount());
        assertEquals(Arrays.asList("Harbor Lights", "The Quiet Town"), names(screen.seriesList));
        assertTrue(Gate.idleUntil(() -> screen.tv1.getText().toString().equals("Harbor Lights"), 5000));
        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class,
                clickItem(screen, screen.channelGrid, 0)).setup().get();
        assertTrue(Gate.idleUntil(() -> detail.episodesList.getCount() > 0, 5000));
        // The first season holds three episodes and the second holds two.
        assertEquals(2, detail.seasonsList.getCount());
        assertEquals(3, detail.episodesList.getCount());
        clickItem(detail, detail.seasonsList, 1);
        Gate.idle(100);
        assertEquals(2, detail.episodesList.getCount());
        assertEquals("Harbor Lights - S02E01 - Return",
                ((TextView) detail.episodesList.getChildAt(0).findViewById(R.id.episode_title)).getText().toString());
    }

    @Test
    public void aTabletOpensTheBoxSeriesScreenInstead() throws Exception {
        // The +sw600dp qualifier makes resources see a tablet, so the tile starts
        // TvSeriesOneActivity instead.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        HomeActivity home = Gate.home();
        Intent intent = Gate.click(home, R.id.series_layout);
        assertEquals(TvSeriesOneActivity.class.getName(), intent.getComponent().getClassName());
        // Once loaded, the tile opens it again without asking the server
        assertEquals(TvSeriesOneActivity.class.getName(), Gate.click(home, R.id.series_layout).getComponent().getClassName());
        TvSeriesOneActivity one = Robolectric.buildActivity(TvSeriesOneActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Harbor Lights", "The Quiet Town"), names(one.displayedSeries));
    }

    @Test
    public void sortAndSearchReorderAndFilterTheGrid() throws Exception {
        TvSeriesMobileActivity screen = seriesScreen();
        screen.findViewById(R.id.sort_btn).performClick();
        // The fifth sort option puts The Quiet Town first. Searching "flat" then finds Flat Share,
        // which was not in the shown list, so search reaches beyond the current category.
        ShadowDialog.getLatestDialog().findViewById(R.id.p5_checkbox).performClick();
        assertEquals(Arrays.asList("The Quiet Town", "Harbor Lights"), names(screen.seriesList));
        screen.searchEdit.setText("flat");
        screen.searchButton.performClick();
        assertEquals(Arrays.asList("Flat Share"), names(screen.seriesList));
    }

    @Test
    public void anEpisodePlaysOnEachEngineAndTheNextFollowsOnCompletion() throws Exception {
        TvSeriesMobileDetailActivity detail = secondSeason(seriesScreen());
        // 4011 is the first episode of season two; each player that finishes it must start an
        // intent for episode 4012.
        String next = server.url() + "/series/demo/demo/4012.mkv";

        Intent exoIntent = play(detail, "vodexoplayer");
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), exoIntent.getComponent().getClassName());
        ExoMoviesMobilePlayerActivity exo = Robolectric.buildActivity(ExoMoviesMobilePlayerActivity.class, exoIntent).setup().get();
        // Exo is played to its end, and the next started activity must carry the next episode's
        // URL within 10 s.
        playToTheEnd(() -> exo.player);
        assertEquals(next, nextStarted(exo, 10000).getStringExtra("url"));

        Intent ijkIntent = play(detail, "vodijkplayer");
        assertEquals(IjkSeriesMobilePlayerActivity.class.getName(), ijkIntent.getComponent().getClassName());
        IjkSeriesMobilePlayerActivity ijk = Robolectric.buildActivity(IjkSeriesMobilePlayerActivity.class, ijkIntent).setup().get();
        assertTrue(Gate.idleUntil(() -> ijk.videoView.isPlaying(), 5000));
        // Seeking to one second before the end makes completion arrive quickly.
        ijk.videoView.seekTo(ijk.videoView.getDuration() - 1000);
        assertEquals(next, nextStarted(ijk, 5000).getStringExtra("url"));

        Intent vlcIntent = play(detail, "vodvlcplayer");
        // VLC is only checked to open the first episode and report its 46-minute length, 2,760,000
        // ms.
        assertEquals(server.url() + "/series/demo/demo/4011.mkv", vlcIntent.getStringExtra("url"));
        VlcMobileTvSeriesPlayerActivity vlc = Robolectric.buildActivity(VlcMobileTvSeriesPlayerActivity.class, vlcIntent).setup().get();
        assertTrue(Gate.idleUntil(() -> vlc.mediaPlayer != null && vlc.mediaPlayer.isPlaying(), 5000));
        assertEquals(46 * 60 * 1000L, vlc.mediaPlayer.getLength());
    }

    @Test
    public void thePlayerControlsPauseAndOfferTheAudioTracks() throws Exception {
        TvSeriesMobileDetailActivity detail = secondSeason(seriesScreen());
        IjkSeriesMobilePlayerActivity ijk = Robolectric.buildActivity(IjkSeriesMobilePlayerActivity.class,
                play(detail, "vodijkplayer")).setup().get();
        assertTrue(Gate.idleUntil(() -> ijk.videoView.isPlaying(), 5000));
        // The pause takes effect at once, since isPlaying is false right after the click; btnply
        // resumes playback.
        ijk.findViewById(R.id.play_pause_img).performClick();
        assertFalse(ijk.videoView.isPlaying());
        ijk.findViewById(R.id.btnply).performClick();
        assertTrue(ijk.videoView.isPlaying());
        ijk.findViewById(R.id.language_options).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        // The stream carries one audio track, so the dialog lists one row.
        assertEquals(1, languages.getCount());
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        // The stream reopens on the chosen track
        assertTrue(Gate.idleUntil(() -> ijk.videoView.isPlaying(), 5000));

        VlcMobileTvSeriesPlayerActivity vlc = Robolectric.buildActivity(VlcMobileTvSeriesPlayerActivity.class,
                play(detail, "vodvlcplayer")).setup().get();
        assertTrue(Gate.idleUntil(() -> vlc.mediaPlayer != null && vlc.mediaPlayer.isPlaying(), 5000));
        vlc.findViewById(R.id.language_options).performClick();
        // VLC's language button opens a chooser first, and audio_track_bt leads to the track list.
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_track_bt).performClick();
        Dialog tracks = ShadowDialog.getLatestDialog();
        ListView audio = tracks.findViewById(R.id.series_ep_listview);
        assertEquals(1, audio.getCount());
        audio.performItemClick(audio.getChildAt(0), 0, 0);
        // Choosing the row sets the media player's audio track to that track's id and closes the
        // dialog.
        assertEquals(vlc.audioTracks.get(0).id, vlc.mediaPlayer.getAudioTrack());
        assertFalse(tracks.isShowing());
    }

    @Test
    public void aFavouritePersistsAndAWatchedSeriesIsInHistory() throws Exception {
        TvSeriesMobileActivity screen = seriesScreen();
        // Long-pressing the second item and confirming marks The Quiet Town as a favourite.
        // Clicking a Harbor Lights episode with the VLC engine then records the series in history,
        // although the player activity is never built.
        screen.channelGrid.getOnItemLongClickListener().onItemLongClick(screen.channelGrid, screen.channelGrid.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        TvSeriesMobileDetailActivity detail = secondSeason(screen);
        play(detail, "vodvlcplayer");

        // Clearing the static store again makes the reopened screen read favourites from storage;
        // category 1 then lists the favourite and category 2 the history.
        TvSeriesMobileActivity.favDb = null;
        TvSeriesMobileActivity again = seriesScreen();
        clickItem(again, again.categoryList, 1);
        assertEquals(Arrays.asList("The Quiet Town"), names(again.seriesList));
        clickItem(again, again.categoryList, 2);
        assertEquals(Arrays.asList("Harbor Lights"), names(again.seriesList));
    }

    @Test
    public void anOfflineEpisodeShowsTheStreamErrorAndDoesNotMoveOn() throws Exception {
        TvSeriesMobileActivity screen = seriesScreen();
        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class,
                clickItem(screen, screen.channelGrid, 1)).setup().get();
        // The second series lists two episodes, and its second one is offline.
        assertTrue(Gate.idleUntil(() -> detail.episodesList.getCount() == 2, 5000));
        detail.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).edit().putString("appplayer", "vodijkplayer").commit();
        IjkSeriesMobilePlayerActivity ijk = Robolectric.buildActivity(IjkSeriesMobilePlayerActivity.class,
                clickItem(detail, detail.episodesList, 1)).setup().get();
        assertTrue(Gate.idleUntil(() -> ijk.hasError, 5000));
        assertEquals(ijk.getString(R.string.stream_error), ShadowToast.getTextOfLatestToast());
        // A second later the player must still be stopped and must not have started another
        // activity, unlike normal completion.
        Gate.idle(1000);
        assertFalse(ijk.videoView.isPlaying());
        assertNull(shadowOf(ijk).getNextStartedActivity());
    }
}
