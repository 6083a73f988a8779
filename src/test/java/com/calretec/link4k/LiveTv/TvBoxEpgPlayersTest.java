/*
 * Runs every test once for each of the three EPG live screens, named by class and started from the
 * intent that Home's Live TV tile produces, with its target class swapped. Each test gets a fresh
 * StandInServer from Gate.open and a Home activity. It drives the screen through the row, focus,
 * key and type helpers shared with TvBoxNormalPlayersTest. It then checks the programme texts, the
 * short EPG list and the progress bar against the server's own get_short_epg answer, fetched over
 * HTTP. Times are formatted in the default time zone, which stop restores after each test.
 */
package com.calretec.link4k.LiveTv;

import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.categories;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.channels;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.focus;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.key;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.names;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.row;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.text;
import static com.calretec.link4k.LiveTv.TvBoxNormalPlayersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretec.link4k.Gate;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.EpgEntry2;
import standin.StandInServer;

/**
 * The live screens with the short EPG. Nothing in the app starts them: they are started on a TV
 * with the intent and stores that Home's Live TV tile leaves for the normal screens.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TvBoxEpgPlayersTest {
    /**
     * The {0} pattern names each run after its screen class, so a failure shows which engine
     * broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"TvBoxExoTvPlayerActivity"}, {"TvBoxIjkTvPlayerActivity"}, {"TvBoxVlcTvPlayerActivity"}});
    }

    final String screenName;
    /**
     * Captured when the test instance is made and put back in stop, so a zone changed during one
     * test does not reach the next.
     */
    final TimeZone zone = TimeZone.getDefault();
    StandInServer server;
    HomeActivity home;

    public TvBoxEpgPlayersTest(String screenName) {
        this.screenName = screenName;
    }

    @Before
    public void start() throws Exception {
        // ExoPlayer keeps decoder lookups in a static cache; clearing it first keeps one run's
        // answers from carrying into the next.
        MediaCodecUtil.clearDecoderInfoCache();
        server = Gate.open();
        Gate.tv();
        home = Gate.home();
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    Activity open() throws Exception {
        // The tile's intent keeps the extras the normal screen gets; only its class is replaced,
        // built from this test's package, e.g.
        // com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity.
        Intent intent = Gate.click(home, R.id.tv_layout);
        intent.setClassName(home, getClass().getPackage().getName() + "." + screenName);
        return TvBoxNormalPlayersTest.open(intent);
    }

    /** The stand-in's own short EPG of a channel, as the content server sends it. */
    public static JSONArray listings(StandInServer server, String streamId) throws Exception {
        // Asks the server directly for the stream's short EPG, with Proxy.NO_PROXY so no system
        // proxy sits in between, and limit=2 so the two entries can be read as now and next.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/player_api.php?username=demo&password=demo"
                + "&action=get_short_epg&stream_id=" + streamId + "&limit=2").openConnection(Proxy.NO_PROXY);
        // The whole body is read as UTF-8 and only its epg_listings array is returned; an error
        // status makes getInputStream throw.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("epg_listings");
    }

    /** "HH:mm - HH:mm" of a listing in the device's zone. */
    public static String times(JSONObject listing) throws Exception {
        // Formats in the default time zone, which stop restores. The timestamps are seconds and
        // are multiplied by 1000, so start 3600 under UTC gives "01:00".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(listing.getLong("start_timestamp") * 1000)) + " - "
                + format.format(new Date(listing.getLong("stop_timestamp") * 1000));
    }

    public static String decoded(JSONObject listing, String key) throws Exception {
        // Titles and descriptions arrive Base64-encoded in the listing and are decoded as UTF-8
        // for comparison with the screen's text.
        return new String(Base64.getDecoder().decode(listing.getString(key)), StandardCharsets.UTF_8);
    }

    /** How far through its slot a listing is now, in percent. */
    public static int percent(JSONObject listing) throws Exception {
        long start = listing.getLong("start_timestamp"), stop = listing.getLong("stop_timestamp");
        // Uses whole seconds and integer division: start 1000, stop 2000 and a clock at 1500 give
        // 50. A clock before start gives a negative value, and a zero-length slot throws
        // ArithmeticException.
        return (int) ((System.currentTimeMillis() / 1000 - start) * 100 / (stop - start));
    }

    static BooleanSupplier playing(Activity screen) {
        // Each engine reports playback differently. Exo goes through Gate.readySince on its player
        // and Ijk through its video view. VLC's media player may still be null while the screen
        // opens, hence the null check.
        if (screen instanceof TvBoxExoTvPlayerActivity) {
            return Gate.readySince(((TvBoxExoTvPlayerActivity) screen).player);
        } else if (screen instanceof TvBoxIjkTvPlayerActivity) {
            return () -> ((TvBoxIjkTvPlayerActivity) screen).videoView.isPlaying();
        }
        TvBoxVlcTvPlayerActivity vlc = (TvBoxVlcTvPlayerActivity) screen;
        return () -> vlc.mediaPlayer != null && vlc.mediaPlayer.isPlaying();
    }

    static EpgEntry2 shortEpg(Activity screen, int position) {
        // Reads the entry that the short_epg ListView's adapter holds at that position, not a
        // drawn row, so it also works for rows off screen.
        return (EpgEntry2) ((ListView) screen.findViewById(R.id.short_epg)).getAdapter().getItem(position);
    }

    @Test
    public void aChannelPlaysWithItsNowAndNextProgrammesAndAProgressThatFollowsTheClock() throws Exception {
        Activity screen = open();
        View row = row(channels(screen), "City News");
        BooleanSupplier playing = playing(screen);
        row.performClick();
        // Waits up to ten seconds for playback, then polls the description until it ends with the
        // channel name, so the equality checks below see the final text.
        assertTrue(Gate.idleUntil(playing, 10000));
        assertTrue(Gate.idleUntil(() -> text(screen, R.id.viewing_channel_desc).endsWith("on City News."), 5000));
        JSONArray listings = listings(server, "1002");
        JSONObject now = listings.getJSONObject(0), next = listings.getJSONObject(1);
        // The programme line is the time span, five spaces and the title, e.g. "09:00 - 10:00
        // Morning Report".
        assertEquals(times(now) + "     " + decoded(now, "title"), text(screen, R.id.viewing_channel_program));
        assertEquals(decoded(now, "description"), text(screen, R.id.viewing_channel_desc));
        assertEquals(decoded(now, "title"), shortEpg(screen, 0).title);
        assertEquals(times(now), shortEpg(screen, 0).time);
        assertEquals(decoded(next, "title"), shortEpg(screen, 1).title);
        assertEquals(times(next), shortEpg(screen, 1).time);
        int progress = ((SeekBar) screen.findViewById(R.id.progressBar)).getProgress();
        // Allows two points of drift, since percent is computed after the screen set its bar and
        // the slot keeps moving.
        assertTrue(progress + " vs " + percent(now), Math.abs(progress - percent(now)) <= 2);
    }

    @Test
    public void aChannelWithoutProgrammesShowsTheEmptyState() throws Exception {
        Activity screen = open();
        focus(categories(screen), "Sports");
        View row = row(channels(screen), "Football Live");
        row.performClick();
        // A fixed idle rather than a condition, because the empty state has no change to wait for.
        Gate.idle(3000);
        assertEquals("7. Football Live", text(screen, R.id.channel_full_name));
        assertEquals("", text(screen, R.id.viewing_channel_program));
        assertEquals(0, ((ListView) screen.findViewById(R.id.short_epg)).getAdapter().getCount());
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.progressBar)).getProgress());
        // The row's own EPG cell carries the empty-state text, leading spaces included.
        assertEquals("  - No Epg", ((TextView) row.findViewById(R.id.chan_epg)).getText().toString());
    }

    @Test
    public void aFavouriteTheHistoryAndASearchWorkAsOnTheNormalScreens() throws Exception {
        Activity screen = open();
        focus(categories(screen), "Sports");
        row(channels(screen), "Sport Two").performClick();
        Gate.idle(1000);
        screen.findViewById(R.id.favourite_button).performClick();
        // The toast joins the channel name and the message with no space between them.
        assertEquals("Sport TwoAdded to favourites", ShadowToast.getTextOfLatestToast());
        focus(categories(screen), "Favourite");
        assertEquals("Sport Two|", names(channels(screen)));
        focus(categories(screen), "History");
        assertEquals("World News 24|Sport Two|", names(channels(screen)));
        focus(categories(screen), "Kids");
        screen.findViewById(R.id.search_button).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.search_et, "junior", R.id.search_ok_button);
        Gate.idle(300);
        assertEquals("Junior Channel|", names(channels(screen)));
    }

    @Test
    public void theAdultCategoryOpensWithTheParentalPinOnly() throws Exception {
        Activity screen = open();
        focus(categories(screen), "Adult XXX");
        Dialog pin = ShadowDialog.getLatestDialog();
        // A wrong PIN leaves the dialog up and keeps the adult channels out of the list; the same
        // dialog then takes the right one.
        type(pin, R.id.lock_et, "1234", R.id.lock_ok_button);
        assertTrue(pin.isShowing());
        assertFalse(names(channels(screen)).contains("Night Lounge"));
        type(pin, R.id.lock_et, "0000", R.id.lock_ok_button);
        Gate.idle(300);
        assertFalse(pin.isShowing());
        assertEquals("Night Lounge|Late Show|Velvet TV|", names(channels(screen)));
    }

    @Test
    public void aCategoryMarkedXxxWithoutTheWordAdultAsksForThePinToo() throws Exception {
        // Renames the fourth live category before the screen loads the catalogue, so only the
        // "xxx" in the new name can call for the PIN.
        server.catalogue.getJSONArray("live").getJSONObject(3).put("name", "XXX Night");
        Activity screen = open();
        focus(categories(screen), "XXX Night");
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin != null && pin.isShowing());
        assertFalse(names(channels(screen)).contains("Night Lounge"));
    }

    @Test
    public void aRearrangedChannelOrderComesBackWhenTheScreenOpensAgain() throws Exception {
        Activity screen = open();
        RearrangeLiveTvCat channels = (RearrangeLiveTvCat) channels(screen);
        focus(categories(screen), "Sports");
        focus(categories(screen), "Kids");
        // The long press turns rearrange mode on; selecting position 0 and pressing down moves
        // Cartoon Time from first to second, and the click ends the mode.
        row(channels, "Cartoon Time").performLongClick();
        assertTrue(channels.reArrangeMode);
        channels.setSelectedPosition(0);
        channels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        row(channels, "Cartoon Time").performClick();
        assertFalse(channels.reArrangeMode);
        // Gives the screen time to store the new order before it is finished and opened again.
        Gate.idle(1000);
        screen.finish();

        screen = open();
        key(screen, KeyEvent.KEYCODE_BACK);
        key(screen, KeyEvent.KEYCODE_BACK);
        focus(categories(screen), "Sports");
        focus(categories(screen), "Kids");
        assertEquals("Junior Channel|Cartoon Time|Toon Club|", names(channels(screen)));
    }

    @Test
    public void rearrangingASearchResultKeepsTheChannelsTheSearchLeftOut() throws Exception {
        Activity screen = open();
        RearrangeLiveTvCat channels = (RearrangeLiveTvCat) channels(screen);
        focus(categories(screen), "Sports");
        screen.findViewById(R.id.search_button).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.search_et, "sport", R.id.search_ok_button);
        Gate.idle(300);
        // The search leaves only the two Sports channels whose names contain "sport".
        assertEquals("Sport One|Sport Two|", names(channels));
        row(channels, "Sport One").performLongClick();
        channels.setSelectedPosition(0);
        channels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        row(channels, "Sport One").performClick();
        Gate.idle(1000);
        focus(categories(screen), "Kids");
        focus(categories(screen), "Sports");
        // Moving Sport One down in the two-row result swaps it with Sport Two. Football Live,
        // which the search hid, stays at the end of the full Sports list.
        assertEquals("Sport Two|Sport One|Football Live|", names(channels(screen)));
    }
}
