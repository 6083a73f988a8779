/*
 * Robolectric tests of XExoPlayerM3UActivity: its category and channel lists, the now/next EPG
 * panel with its progress bar, favourites, recents, channel search and the PIN-locked adult
 * category. start builds the screen from the Live TV tile's intent and idles it before each test.
 * The helpers read list contents through the adapters and click rows as a user would. Expected EPG
 * texts and times come from the server's own listings through TvBoxEpgPlayersTest's helpers, so no
 * test fixes a wall-clock time. The default time zone is saved per test and restored in stop.
 */
package com.calretec.link4k;

import static com.calretec.link4k.LiveTv.TvBoxEpgPlayersTest.decoded;
import static com.calretec.link4k.LiveTv.TvBoxEpgPlayersTest.listings;
import static com.calretec.link4k.LiveTv.TvBoxEpgPlayersTest.percent;
import static com.calretec.link4k.LiveTv.TvBoxEpgPlayersTest.times;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.ChannelItem;
import app.model.EpgEntry2;
import standin.StandInServer;

/**
 * The M3U-layout Exo screen with the short EPG. Nothing starts it; it reads the in-memory
 * catalogue that Home's Live TV tile loads where it opens the phone screens, so it is started on
 * a TV with that tile's intent after the tile has loaded the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class XExoPlayerM3UActivityTest {
    /**
     * JUnit makes a new instance for each test, so this captures the zone before that test runs.
     */
    final TimeZone zone = TimeZone.getDefault();
    StandInServer server;
    XExoPlayerM3UActivity screen;
    ListView categories, channels;

    @Before
    public void start() throws Exception {
        // Clears ExoPlayer's cached codec lookups, so decoder answers from an earlier test are not
        // reused.
        MediaCodecUtil.clearDecoderInfoCache();
        server = Gate.open();
        HomeActivity home = Gate.home();
        Intent intent = Gate.click(home, R.id.tv_layout);
        Gate.tv();
        // Only the target class changes; the tile's intent keeps whatever extras it carries.
        intent.setClass(home, XExoPlayerM3UActivity.class);
        screen = Robolectric.buildActivity(XExoPlayerM3UActivity.class, intent).setup().get();
        // Gives the screen 2 s of looper time to fill its lists before any test reads them.
        Gate.idle(2000);
        categories = screen.findViewById(R.id.cat_list);
        channels = screen.findViewById(R.id.chan_list);
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Appends '|' after every item, naming ChannelItems by name and anything else by toString. For
     * example, two channels give "A|B|", and an empty adapter gives "".
     */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.append(item instanceof ChannelItem ? ((ChannelItem) item).name : item).append('|');
        }
        return names.toString();
    }

    static void pick(ListView list, int position) throws InterruptedException {
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible one. The position also serves as the item id, and the 500 ms idle lets the click
        // take effect.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Gate.idle(500);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    EpgEntry2 shortEpg(int position) {
        return (EpgEntry2) ((ListView) screen.findViewById(R.id.short_epg)).getAdapter().getItem(position);
    }

    @Test
    public void aChannelPlaysWithItsNowAndNextProgrammesAndAProgressThatFollowsTheClock() throws Exception {
        // Later tests click by these positions: 0 is FAVORITE, 1 is RECENTS, 3 is Sports and 5 is
        // Adult XXX.
        assertEquals("FAVORITE|RECENTS|News|Sports|Kids|Adult XXX|", names(categories));
        assertEquals("World News 24|City News|Business Today|Weather Now|", names(channels));
        BooleanSupplier ready = Gate.readySince(screen.player);
        pick(channels, 1);
        assertTrue(Gate.idleUntil(ready, 10000));
        assertTrue(Gate.idleUntil(() -> text(R.id.viewing_channel_desc).endsWith("on City News."), 5000));
        // Channel id 1002 is City News. Its first listing is shown as now and its second as next.
        JSONArray listings = listings(server, "1002");
        JSONObject now = listings.getJSONObject(0), next = listings.getJSONObject(1);
        assertEquals("2. City News", text(R.id.channel_full_name));
        assertEquals(decoded(now, "title"), text(R.id.channel_full_program));
        assertEquals(times(now), text(R.id.current_program_date_time));
        assertEquals(decoded(next, "title"), text(R.id.channel_next_full_program));
        assertEquals(times(next), text(R.id.next_program_date_time));
        // The programme line joins time and title with five spaces.
        assertEquals(times(now) + "     " + decoded(now, "title"), text(R.id.viewing_channel_program));
        assertEquals(decoded(now, "description"), text(R.id.viewing_channel_desc));
        assertEquals(times(next), shortEpg(1).time);
        int progress = ((SeekBar) screen.findViewById(R.id.progressBar)).getProgress();
        // A tolerance of 2 points covers time passing between the screen's computation and
        // percent(now); for example, an expected 40 accepts anything from 38 to 42.
        assertTrue(progress + " vs " + percent(now), Math.abs(progress - percent(now)) <= 2);
    }

    @Test
    public void aChannelWithoutProgrammesShowsTheEmptyState() throws Exception {
        // Picks Sports, then Football Live, the seventh channel overall, for which the server has
        // no listings.
        pick(categories, 3);
        assertEquals("Sport One|Sport Two|Football Live|", names(channels));
        pick(channels, 2);
        // A longer idle gives the EPG request time to finish, so the empty panel is the final
        // state and not a pending one.
        Gate.idle(3000);
        assertEquals("7. Football Live", text(R.id.channel_full_name));
        assertEquals("", text(R.id.channel_full_program));
        assertEquals("", text(R.id.viewing_channel_program));
        assertEquals(0, ((ListView) screen.findViewById(R.id.short_epg)).getAdapter().getCount());
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void aFavouriteTheRecentsAndASearchWork() throws Exception {
        pick(categories, 3);
        // Playing Sport Two also adds it to the recents, where it is listed ahead of World News
        // 24.
        pick(channels, 1);
        // A long press offers to add the channel to the favourites
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(1), 1, 1);
        Dialog favourite = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add channel Sport Two to Favourite?", ((TextView) favourite.findViewById(R.id.fav_text)).getText().toString());
        favourite.findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favourites.", ShadowToast.getTextOfLatestToast());
        pick(categories, 0);
        assertEquals("Sport Two|", names(channels));
        pick(categories, 1);
        assertEquals("Sport Two|World News 24|", names(channels));
        // MENU opens the search over every channel
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("toon");
        search.findViewById(R.id.search_ok_button).performClick();
        Gate.idle(300);
        // "Toon Club" matches "toon" despite the capital T, so the search ignores case.
        assertEquals("Cartoon Time|Toon Club|", names(channels));
    }

    @Test
    public void theAdultCategoryOpensWithTheParentalPinOnly() throws Exception {
        // Opening the adult category shows the PIN dialog before any channels appear.
        pick(categories, 5);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.lock_et)).setText("1234");
        pin.findViewById(R.id.lock_ok_button).performClick();
        // A wrong PIN keeps the dialog open and the list empty; only "0000" unlocks the category.
        assertTrue(pin.isShowing());
        assertEquals("", names(channels));
        ((EditText) pin.findViewById(R.id.lock_et)).setText("0000");
        pin.findViewById(R.id.lock_ok_button).performClick();
        Gate.idle(300);
        assertFalse(pin.isShowing());
        assertEquals("Night Lounge|Late Show|Velvet TV|", names(channels));
    }
}
