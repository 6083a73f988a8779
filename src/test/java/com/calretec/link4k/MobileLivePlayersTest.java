/*
 * Runs every test once for each of three live-player setting values: Home is opened, the value is
 * stored, and the Live TV tile opens whatever activity its intent names. Because each engine
 * exposes its state differently, playing(), failed() and video() branch on the activity class, and
 * only the ExoPlayer screen gets a listener that records ready addresses and the last error. JUnit
 * makes a new instance for each test, so these fields start empty each time. start() clears the
 * screens' static favourites stores, opens the server and Home, and only then writes the engine,
 * so Home's defaults do not replace it.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.ChannelItem;
import app.storage.CategoryBlockStore;
import app.storage.FavouritesStore;
import app.ui.AppConstants;
import com.calretec.link4k.VlcPlayer.VlcMobileLivePlayerActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import standin.StandInServer;

/**
 * The phone live screens, one run for each engine, opened from Home's Live TV tile as a phone user
 * opens them once the live player setting names the engine.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MobileLivePlayersTest {
    /**
     * "{0}" names each run after its engine value.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> engines() {
        // Three values, so every test below runs three times.
        return Arrays.asList(new Object[][]{{"liveexoplayer1"}, {"liveandroidplayer1"}, {"livevlcplayer1"}});
    }

    final String engine;
    StandInServer server;
    HomeActivity home;
    ActivityController<? extends Activity> screen;
    Activity live;
    ListView categories;
    ListView channels;
    // What ExoPlayer tells its listeners: the addresses that got ready, and the last error
    final List<String> exoReady = new ArrayList<>();
    /**
     * Each new error replaces the last one; failed() looks only at this latest error.
     */
    ExoPlaybackException exoError;

    public MobileLivePlayersTest(String engine) {
        this.engine = engine;
    }

    @Before
    public void start() throws Exception {
        MediaCodecUtil.clearDecoderInfoCache();
        // The screens keep their favourites store in a static field; each test has its own application
        ExoMobileChannelsActivity.favouritesStore = null;
        IjkMobileTvSectionActivity.favouritesStore = null;
        VlcMobileLivePlayerActivity.favourites = null;
        server = Gate.open();
        home = Gate.home();
        // Set after Home's first run wrote its defaults, as the live player settings page sets it
        home.getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit()
                .putString("liveappplayer1", engine).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    void openFromHome() throws Exception {
        // Gate.click hands back the intent Home started for the Live TV tile; its target class
        // depends on the stored engine.
        Intent intent = Gate.click(home, R.id.tv_layout);
        screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        live = screen.get();
        categories = live.findViewById(R.id.cat_list);
        channels = live.findViewById(R.id.chan_list);
        // Only ExoPlayer gets a listener; the other engines are read directly from their screens
        // in playing() and failed().
        if (live instanceof ExoMobileChannelsActivity) {
            ExoMobileChannelsActivity exo = (ExoMobileChannelsActivity) live;
            exo.player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // An item counts only when it is READY and also set to play, so a prepared but
                    // paused item is not recorded.
                    if (state == Player.STATE_READY && exo.player.getPlayWhenReady()) {
                        exoReady.add(exo.player.getCurrentMediaItem().playbackProperties.uri.toString());
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    exoError = error;
                }
            });
        }
        // Gives the screen time to load its categories and start the first channel before the test
        // checks them.
        Gate.idle(500);
    }

    /**
     * Joins the ChannelItem names of the channel list with "|", giving "" for an empty list.
     */
    String listed() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            names.append(names.length() > 0 ? "|" : "").append(((ChannelItem) channels.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    void pick(ListView list, int row) throws InterruptedException {
        // Clicks with a null view and an id equal to the row.
        list.performItemClick(null, row, row);
        Gate.idle(200);
    }

    void longPressAndConfirm(int row) throws InterruptedException {
        // Calls the long-click listener directly, then confirms the dialog it opens.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        Gate.idle(100);
    }

    /**
     * Works on whichever dialog is newest and returns it, so the caller can check afterwards
     * whether it is still showing.
     */
    Dialog enter(int field, String text, int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        Gate.idle(100);
        return dialog;
    }

    /** The stream id of the channel playing on the stand-in's stream, else null. */
    String playing() {
        if (live instanceof ExoMobileChannelsActivity) {
            // Takes the last recorded address and strips everything up to its final slash, so an
            // address ending in /1012 gives "1012".
            return exoReady.isEmpty() ? null : exoReady.get(exoReady.size() - 1).replaceAll(".*/", "");
        } else if (live instanceof IjkMobileTvSectionActivity) {
            IjkMobileTvSectionActivity ijk = (IjkMobileTvSectionActivity) live;
            // IJK counts as playing only while its video view plays, and then reports the current
            // channel's stream id.
            return ijk.ijkVideoView.isPlaying() ? ijk.currentChannelItem.streamId : null;
        }
        VlcMobileLivePlayerActivity vlc = (VlcMobileLivePlayerActivity) live;
        // The null check covers the time before VLC has created its player.
        return vlc.mediaPlayer != null && vlc.mediaPlayer.isPlaying() ? vlc.currentChannel.streamId : null;
    }

    /** Whether the screen went down its error path for a stream that answered 404. */
    boolean failed() {
        if (live instanceof ExoMobileChannelsActivity) {
            // For ExoPlayer, failure means a source error with HTTP status 404 while the channel
            // info layout is visible.
            return exoError != null && exoError.type == ExoPlaybackException.TYPE_SOURCE
                    && ((HttpDataSource.InvalidResponseCodeException) exoError.getSourceException()).responseCode == 404
                    && ((ExoMobileChannelsActivity) live).channelInfoLayout.getVisibility() == View.VISIBLE;
        } else if (live instanceof IjkMobileTvSectionActivity) {
            IjkMobileTvSectionActivity ijk = (IjkMobileTvSectionActivity) live;
            return ijk.mVideoError && ijk.mInfoLayout.getVisibility() == View.VISIBLE;
        }
        // VLC's error path is recognised only by its latest toast carrying the stream_error text.
        return live.getString(R.string.stream_error).equals(ShadowToast.getTextOfLatestToast());
    }

    View video() {
        // Each engine draws into a view with a different id.
        return live.findViewById(live instanceof ExoMobileChannelsActivity ? R.id.surfaceView
                : live instanceof IjkMobileTvSectionActivity ? R.id.video_window : R.id.surface);
    }

    void key(int code) throws InterruptedException {
        // Sends a down and then an up event, as a real key press does.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Gate.idle(100);
    }

    @Test
    public void aCategoryListsItsChannelsAndAChannelPlaysOnTheStandInStream() throws Exception {
        openFromHome();
        // Favourites and Recents first, then the server's categories; the first one's first channel plays
        assertEquals(6, categories.getAdapter().getCount());
        // On opening, the list shows the first server category.
        assertEquals("World News 24|City News|Business Today|Weather Now", listed());
        pick(categories, 3);
        assertEquals("Sport One|Sport Two|Football Live", listed());
        pick(channels, 1);
        // Sport Two's stream id is 1012; the poll allows up to 3000 for playback to start.
        assertTrue(Gate.idleUntil(() -> "1012".equals(playing()), 3000));
        // History: Recents lists the channels played (the first one on opening), the newest first
        pick(categories, 1);
        assertEquals("Sport Two|World News 24", listed());
    }

    @Test
    public void aFavouriteIsStillThereAfterTheScreenIsReopened() throws Exception {
        openFromHome();
        // Row 1 of the first category is City News.
        longPressAndConfirm(1);
        assertEquals(live.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
        openFromHome();
        pick(categories, 0);
        // City News is still there after the screen was destroyed, so favourites persist outside
        // the activity.
        assertEquals("City News", listed());
        // In the Favourites row the same long press removes it
        longPressAndConfirm(0);
        pick(categories, 0);
        assertEquals("", listed());
    }

    @Test
    public void theAdultCategoryOpensWithTheRightPinOnly() throws Exception {
        // Checks that the PIN entered below is the configured parental PIN.
        assertEquals("0000", AppConstants.parentalPin);
        openFromHome();
        pick(categories, 5);
        // The adult category shows no channels until the PIN is accepted.
        assertEquals("", listed());
        Dialog pin = enter(R.id.lock_et, "1234", R.id.lock_ok_button);
        assertEquals(live.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN keeps the dialog open for another try.
        assertTrue(pin.isShowing());
        assertEquals("", listed());
        enter(R.id.lock_et, "0000", R.id.lock_ok_button);
        assertFalse(pin.isShowing());
        assertEquals("Night Lounge|Late Show|Velvet TV", listed());
    }

    @Test
    public void searchListsEveryChannelWhoseNameHoldsTheText() throws Exception {
        openFromHome();
        live.findViewById(R.id.live_search_button).performClick();
        // Upper-case "SPORT" still finds both Sport channels, so the match ignores case; Football
        // Live is left out because its name lacks the text.
        enter(R.id.search_et, "SPORT", R.id.search_ok_button);
        assertEquals("Sport One|Sport Two", listed());
    }

    @Test
    public void theVideoGoesFullScreenAndBackReturnsToTheList() throws Exception {
        openFromHome();
        View video = video();
        video.performClick();
        Gate.idle(100);
        View root = live.findViewById(R.id.top_relative_layout);
        // Full screen means the video takes the size of the root layout.
        assertEquals(root.getWidth(), video.getWidth());
        assertEquals(root.getHeight(), video.getHeight());
        // Back first hides the channel info, then leaves full screen; only then does it close the screen
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        // After two presses the video is smaller than the root again, but the screen stays open.
        assertTrue(video.getWidth() < root.getWidth());
        assertFalse(live.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(live.isFinishing());
    }

    @Test
    public void theOfflineChannelReachesTheErrorPath() throws Exception {
        openFromHome();
        // Row 3 of the first category is Weather Now, whose stream answers 404.
        pick(channels, 3);
        assertTrue(Gate.idleUntil(this::failed, 3000));
    }

    @Test
    public void hiddenCategoriesAndOtherSectionsFavouritesAreLeftOut() throws Exception {
        // Hides the Kids category by storing serverUrl plus its name under "catptable" before the
        // screen opens.
        new CategoryBlockStore(home).addEntry(AppConstants.serverUrl + "Kids", "catptable");
        // A movie favourite shares the store with the channels
        new FavouritesStore(home).add(AppConstants.serverUrl + "2001");
        openFromHome();
        // Five rows are left once Kids is hidden, and row 4 is no longer Kids.
        assertEquals(5, categories.getAdapter().getCount());
        assertFalse(categories.getAdapter().getItem(4).equals("Kids"));
        // Favourites World News 24 and City News, rows 0 and 1 of the first category.
        longPressAndConfirm(0);
        longPressAndConfirm(1);
        pick(categories, 0);
        // Only the two channels are listed; the movie favourite 2001 does not appear.
        assertEquals("World News 24|City News", listed());
        // The list refreshes at once when a favourite is removed.
        longPressAndConfirm(0);
        assertEquals("City News", listed());
    }
}
