/*
 * Runs every test once per engine string from engines(), saving that string as the chosen live
 * player before each test so Home's Live TV tile opens the matching screen class. The static
 * helpers turn the tile's intent into a built activity, read list contents from adapters, find and
 * focus rows by their visible text, send keys and poll each engine's own playing or fullscreen
 * state. Each test moves a screen through its steps with Gate.idle pauses between them, then
 * checks the lists, the channel title, the fullscreen flag and toasts.
 */
package com.calretec.link4k.LiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.Gate;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.model.Category2;
import app.model.Channel2;
import standin.StandInServer;

/**
 * The three "normal" live screens, each opened from Home's Live TV tile on a TV with the engine
 * chosen as the settings page stores it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TvBoxNormalPlayersTest {
    /**
     * name = "{0}" labels each run with its engine string, so a failing run shows which screen
     * failed.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        // Each inner array is one constructor argument, so the three rows give three full runs of
        // every test.
        return Arrays.asList(new Object[][]{{"liveexoplayer1"}, {"liveandroidplayer1"}, {"livevlcplayer1"}});
    }

    /**
     * Set once per run by the constructor; start() saves it as the chosen engine.
     */
    final String engine;
    /**
     * Opened fresh in start() and stopped in stop(), so each test has its own server.
     */
    StandInServer server;
    /**
     * Built once per test; open(home) clicks its tile each time a screen is needed.
     */
    HomeActivity home;

    public TvBoxNormalPlayersTest(String engine) {
        this.engine = engine;
    }

    @Before
    public void start() throws Exception {
        // MediaCodecUtil keeps a static decoder cache, so clearing it stops decoder lookups from
        // one run carrying into the next.
        MediaCodecUtil.clearDecoderInfoCache();
        server = Gate.open();
        Gate.tv();
        home = Gate.home();
        // commit() writes synchronously, so the engine choice is stored before any test clicks the
        // tile.
        home.getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit().putString("liveappplayer1", engine).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Clicks Home's Live TV tile and opens the screen it starts. */
    static Activity open(HomeActivity home) throws Exception {
        // Gate.click returns the intent the tile fires, and the second open builds the activity
        // from it.
        Intent intent = Gate.click(home, R.id.tv_layout);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // Builds whichever activity class the intent names and passes the intent in, so its extras
        // reach the screen; setup() takes it through create, start, resume and visible. The
        // unchecked cast holds only because the component is an Activity.
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Two seconds of idling give the screen's first loads time to finish before any list is
        // read.
        Gate.idle(2000);
        return screen;
    }

    static RecyclerView categories(Activity screen) {
        return screen.findViewById(R.id.live_tv_cat_list_view);
    }

    static RecyclerView channels(Activity screen) {
        return screen.findViewById(R.id.live_tv_channels_list_view);
    }

    /**
     * Reads names from the adapter's backing list rather than from views, so rows scrolled off
     * screen count too. Each name ends with '|', so an empty list gives "" and one favourite gives
     * "Junior Channel|".
     */
    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        if (list.getAdapter() instanceof CategoryRecyclerAdapter) {
            for (Category2 category : ((CategoryRecyclerAdapter) list.getAdapter()).categories) {
                names.append(category.name).append('|');
            }
        } else {
            // Any adapter that is not a CategoryRecyclerAdapter is cast to ChannelRecyclerAdapter,
            // so another adapter type throws ClassCastException.
            for (Channel2 channel : ((ChannelRecyclerAdapter) list.getAdapter()).channels) {
                names.append(channel.name).append('|');
            }
        }
        return names.toString();
    }

    /** The row showing that text, scrolled into view. */
    static View row(RecyclerView list, String text) throws InterruptedException {
        // A RecyclerView only lays out rows near its scroll position, so this scrolls to each
        // position in turn and searches the views attached at that moment; the first match in
        // child order is returned.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Gate.idle(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Category rows carry cat_name and channel rows chan_name; a row with neither
                // throws NullPointerException on the next line.
                TextView name = row.findViewById(R.id.cat_name) != null ? row.findViewById(R.id.cat_name) : row.findViewById(R.id.chan_name);
                if (name.getText().toString().equals(text)) {
                    return row;
                }
            }
        }
        // The message lists the adapter's full contents, so a failure shows what was there.
        throw new AssertionError(text + " is not in " + names(list));
    }

    /** Moves the D-pad focus onto a category, as a remote does, and lets its channels load. */
    static void focus(RecyclerView list, String text) throws InterruptedException {
        // Focus, not a click, is what loads a category's channels here; one second of idling lets
        // them arrive.
        row(list, text).requestFocus();
        Gate.idle(1000);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void key(Activity screen, int code) throws InterruptedException {
        // Calls the activity's onKeyDown directly rather than dispatching through views, so only
        // the screen's own key handling runs.
        screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Gate.idle(300);
    }

    /**
     * Sets the text and clicks without idling, so callers idle afterwards when the result loads
     * later.
     */
    static void type(Dialog dialog, int field, String value, int button) {
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(button).performClick();
    }

    /**
     * Whether the screen's engine has played since this call: ExoPlayer reached READY (it falls
     * back to buffering on this host's audio sink), the Ijk and VLC stand-ins play.
     */
    static BooleanSupplier playing(Activity screen) {
        if (screen instanceof TvBoxExoNormalTvPlayerActivity) {
            // The supplier is tied to the moment of this call, so a READY reached earlier does not
            // count.
            return Gate.readySince(((TvBoxExoNormalTvPlayerActivity) screen).player);
        } else if (screen instanceof TvBoxIjkNormalTvPlayerActivity) {
            return () -> ((TvBoxIjkNormalTvPlayerActivity) screen).videoView.isPlaying();
        }
        TvBoxVlcNormalTvPlayerActivity vlc = (TvBoxVlcNormalTvPlayerActivity) screen;
        // The null check makes the supplier return false rather than throw while the VLC player
        // field is unset.
        return () -> vlc.libmpvlc != null && vlc.libmpvlc.isPlaying();
    }

    /**
     * Each screen class keeps its own fullscreen flag under a different field name, so the same
     * instanceof chain picks it.
     */
    static boolean fullscreen(Activity screen) {
        if (screen instanceof TvBoxExoNormalTvPlayerActivity) {
            return ((TvBoxExoNormalTvPlayerActivity) screen).fullscreen;
        } else if (screen instanceof TvBoxIjkNormalTvPlayerActivity) {
            return ((TvBoxIjkNormalTvPlayerActivity) screen).fullscreenMode;
        }
        return ((TvBoxVlcNormalTvPlayerActivity) screen).fullscreen;
    }

    /** Plays the channel of that row, waiting until the engine plays it. */
    static void play(Activity screen, String channel) throws InterruptedException {
        View row = row(channels(screen), channel);
        // Made before the click, so for ExoPlayer only a READY after this click satisfies the
        // wait.
        BooleanSupplier playing = playing(screen);
        row.performClick();
        // Fails after ten seconds of idling, with the channel name in the message.
        assertTrue(channel + " does not play", Gate.idleUntil(playing, 10000));
    }

    @Test
    public void aCategoryListsItsChannelsAndAChannelPlaysWithItsInfoAndKeys() throws Exception {
        Activity screen = open(home);
        assertEquals("Favourite|History|News|Sports|Kids|Adult XXX|", names(categories(screen)));
        focus(categories(screen), "Sports");
        assertEquals("Sport One|Sport Two|Football Live|", names(channels(screen)));
        play(screen, "Sport Two");
        // The full name is a number, a dot and the name; Sport Two shows 6 and Football Live 7
        // below.
        assertEquals("6. Sport Two", text(screen, R.id.channel_full_name));
        // The video goes fullscreen; up is the next channel, down the one before, back leaves
        View video = ((ViewGroup) screen.findViewById(R.id.video_view_rl)).getChildAt(0);
        // Clicking the first child of the video container switches the screen to fullscreen.
        video.performClick();
        assertTrue(fullscreen(screen));
        // In fullscreen, up moves from 6 to 7 and down returns from 7 to 6.
        key(screen, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("7. Football Live", text(screen, R.id.channel_full_name));
        key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("6. Sport Two", text(screen, R.id.channel_full_name));
        // Back is pressed twice before the fullscreen flag is checked; only the state after both
        // presses is asserted.
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        assertFalse(fullscreen(screen));
        focus(categories(screen), "History");
        // Both channels played in this test now show in History.
        assertEquals("World News 24|Sport Two|Football Live|", names(channels(screen)));
    }

    @Test
    public void aFavouriteAndTheLastChannelAreBackWhenTheScreenOpensAgainAndTheFavouriteGoes() throws Exception {
        Activity screen = open(home);
        focus(categories(screen), "Kids");
        play(screen, "Junior Channel");
        screen.findViewById(R.id.favourite_button).performClick();
        // The toast joins the channel name and the message with no space between them.
        assertEquals("Junior ChannelAdded to favourites", ShadowToast.getTextOfLatestToast());
        // Finishing lets the next open build a new screen, which must restore the favourite and
        // last channel itself.
        screen.finish();

        screen = open(home);
        // The last channel plays fullscreen; back twice returns to the lists
        assertEquals("9. Junior Channel", text(screen, R.id.channel_full_name));
        assertTrue(fullscreen(screen));
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        // The first category focus after fullscreen only arms the loader on the VLC screen
        focus(categories(screen), "History");
        // Focusing Favourite after another category reloads its channel list.
        focus(categories(screen), "Favourite");
        assertEquals("Junior Channel|", names(channels(screen)));
        // Pressed again, the button takes the playing channel out of the favourites
        screen.findViewById(R.id.favourite_button).performClick();
        assertEquals("Junior ChannelRemoved from favourites", ShadowToast.getTextOfLatestToast());
        // History, then Favourite again, reloads the list after the removal.
        focus(categories(screen), "History");
        focus(categories(screen), "Favourite");
        // An empty list gives "" because names() only adds '|' after each name.
        assertEquals("", names(channels(screen)));
    }

    @Test
    public void theAdultCategoryOpensWithTheParentalPinOnly() throws Exception {
        Activity screen = open(home);
        focus(categories(screen), "Adult XXX");
        // Focusing the adult category opens the PIN dialog instead of loading channels.
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        type(pin, R.id.lock_et, "1234", R.id.lock_ok_button);
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the dialog open and none of the category's channels loaded.
        assertTrue(pin.isShowing());
        assertFalse(names(channels(screen)).contains("Night Lounge"));
        type(pin, R.id.lock_et, "0000", R.id.lock_ok_button);
        // The pause lets the dialog close and the channels load before they are checked.
        Gate.idle(300);
        assertFalse(pin.isShowing());
        assertEquals("Night Lounge|Late Show|Velvet TV|", names(channels(screen)));
    }

    @Test
    public void searchFindsAChannelOfTheCategoryByName() throws Exception {
        Activity screen = open(home);
        focus(categories(screen), "Kids");
        screen.findViewById(R.id.search_button).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.search_et, "toon", R.id.search_ok_button);
        Gate.idle(300);
        // The expected result implies a case-insensitive substring match within Kids: "toon"
        // matches Cartoon Time and Toon Club but not Junior Channel.
        assertEquals("Cartoon Time|Toon Club|", names(channels(screen)));
    }

    @Test
    public void rearrangedCategoriesAndChannelsKeepTheirOrderWhenTheScreenOpensAgain() throws Exception {
        Activity screen = open(home);
        // Both lists are RearrangeLiveTvCat, which exposes the reArrangeMode flag checked below.
        RearrangeLiveTvCat categories = (RearrangeLiveTvCat) categories(screen);
        RearrangeLiveTvCat channels = (RearrangeLiveTvCat) channels(screen);
        // A long press, down once, then OK (a click) saves; News's first channel goes second
        focus(categories, "News");
        row(channels, "World News 24").performLongClick();
        assertTrue(channels.reArrangeMode);
        // Selection is set to position 0 so one down key moves World News 24 from first to second.
        channels.setSelectedPosition(0);
        channels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        row(channels, "World News 24").performClick();
        assertFalse(channels.reArrangeMode);
        Gate.idle(1000);
        // Kids goes above Sports
        row(categories, "Kids").performLongClick();
        assertTrue(categories.reArrangeMode);
        ((BaseGridView) categories).setSelectedPosition(4);
        categories.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // In the category list, back rather than a click ends rearrange mode.
        key(screen, KeyEvent.KEYCODE_BACK);
        assertFalse(categories.reArrangeMode);
        Gate.idle(1000);
        screen.finish();

        screen = open(home);
        // The screen reopens fullscreen on the last channel, so two backs return to the lists.
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals("Favourite|History|News|Kids|Sports|Adult XXX|", names(categories(screen)));
        focus(categories(screen), "News");
        assertEquals("City News|World News 24|Business Today|Weather Now|", names(channels(screen)));
        screen.finish();

        // The app starts again and Home reloads the catalogue at runtime: the channel order stays
        home.getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit().putString("contenttype", "loadonruntime").commit();
        // Category2.labelCache is static and outlives screens in one test, so it is cleared before
        // Home is rebuilt.
        Category2.labelCache.clear();
        screen = open(Gate.home());
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        // As after the other reopen, one category focus comes first, because on the VLC screen the
        // first focus after fullscreen only arms the loader.
        focus(categories(screen), "Kids");
        focus(categories(screen), "News");
        assertEquals("City News|World News 24|Business Today|Weather Now|", names(channels(screen)));
    }

    @Test
    public void aChannelThatCannotBeOpenedReachesTheErrorPath() throws Exception {
        Activity screen = open(home);
        focus(categories(screen), "News");
        View offline = row(channels(screen), "Weather Now");
        if (screen instanceof TvBoxExoNormalTvPlayerActivity) {
            TvBoxExoNormalTvPlayerActivity exo = (TvBoxExoNormalTvPlayerActivity) screen;
            // A one-element array lets the anonymous listener change the count, since captured
            // locals must be effectively final.
            int[] failures = {0};
            exo.player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Only TYPE_SOURCE errors count, so a renderer error does not satisfy the
                    // waits below.
                    failures[0] += error.type == ExoPlaybackException.TYPE_SOURCE ? 1 : 0;
                }
            });
            offline.performClick();
            assertTrue(Gate.idleUntil(() -> failures[0] == 1, 5000));
            // The info shows, and the channel is opened again after hideDelay
            assertEquals(View.VISIBLE, exo.channelInfoLayout.getVisibility());
            // A second source failure within eight seconds shows the channel was opened again
            // after the first.
            assertTrue(Gate.idleUntil(() -> failures[0] == 2, 8000));
        } else if (screen instanceof TvBoxIjkNormalTvPlayerActivity) {
            TvBoxIjkNormalTvPlayerActivity ijk = (TvBoxIjkNormalTvPlayerActivity) screen;
            offline.performClick();
            // Polls the Ijk screen's errorOccurred flag for up to five seconds; the player must
            // then not be playing.
            assertTrue(Gate.idleUntil(() -> ijk.errorOccurred, 5000));
            assertFalse(ijk.videoView.isPlaying());
        } else {
            offline.performClick();
            // The VLC branch waits a fixed three seconds and then expects the stream_error toast.
            Gate.idle(3000);
            assertEquals(screen.getString(R.string.stream_error), ShadowToast.getTextOfLatestToast());
        }
        // The title shows the failed channel, numbered 4, on every engine.
        assertEquals("4. Weather Now", text(screen, R.id.channel_full_name));
    }
}
