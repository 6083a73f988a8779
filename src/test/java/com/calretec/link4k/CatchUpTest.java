/*
 * Drives the catch-up flow under Robolectric against the server that Gate.open starts. Home's live
 * tile leads to CatchUpTvActivity's archived channels, a channel leads to EpgListingsActivity's
 * programmes by day, and a programme leads to a player started with a timeshift address. listings
 * opens a channel's screen and waits for its adapter; play taps yesterday and an hour's row and
 * returns the started Intent; timeshift builds the address a player is expected to receive. Each
 * test opens its own server, and stop closes it and restores the default time zone, which one test
 * changes.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.EpgEntry;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {
    /**
     * Each test assigns this through Gate.open, and stop calls it without a null check, so every
     * test must open it.
     */
    StandInServer server;
    /**
     * Saved when the test instance is built, so stop can put back the zone that the
     * daylight-saving test replaces.
     */
    final TimeZone zone = TimeZone.getDefault();
    // The server's days are UTC days
    final LocalDate yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1);

    /**
     * Runs after each test, even a failing one, so no server stays open and New York does not
     * remain the default zone for the next test.
     */
    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** A channel's catch-up screen as CatchUpTvActivity opens it, once its listing has arrived. */
    EpgListingsActivity listings(String channelId) throws Exception {
        // chid selects the channel; logo is passed empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgListingsActivity.class)
                .putExtra("chid", channelId).putExtra("logo", "");
        EpgListingsActivity screen = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        // The adapter is set only once the listing has been parsed, so this waits up to 5000 ms of
        // fake time. The result of idleUntil is not checked here, and later assertions fail if the
        // listing never came.
        Gate.idleUntil(() -> screen.catchupProgramList.getAdapter() != null, 5000);
        return screen;
    }

    /** Taps yesterday in the day list, then the programme at that hour, and returns the player started. */
    Intent play(EpgListingsActivity screen, int hour) {
        // Day labels use the dd MMMM yyyy form that EpgEntry keeps in dayNames, so indexOf finds
        // yesterday's row; a missing day gives -1.
        String day = yesterday.format(DateTimeFormatter.ofPattern("dd MMMM yyyy"));
        screen.dayList.performItemClick(null, EpgEntry.dayNames.indexOf(day), 0);
        // The row position doubles as the hour, because yesterday's list holds one programme per
        // hour from 00:00, which the listings test checks with 24 entries.
        screen.catchupProgramList.performItemClick(null, hour, 0);
        // Reads the activity that the tap started from the Robolectric shadow; this is null when
        // nothing was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    String timeshift(LocalDate day, int hour, String channelId) {
        // The expected address is the server url, the fixed path /timeshift/demo/demo/60/, the
        // day, the hour padded to two digits with -00, and the channel id with .ts. For example,
        // hour 8 on channel 1011 ends in :08-00/1011.ts.
        return server.url() + "/timeshift/demo/demo/60/" + day + ":" + String.format("%02d", hour) + "-00/" + channelId + ".ts";
    }

    @Test
    public void homeOpensCatchUpWithTheArchivedChannelsOfTheLiveLoad() throws Exception {
        server = Gate.open();
        HomeActivity home = Gate.home();
        // The live tile is clicked first so the live catalogue is loaded, and the catch-up channel
        // list comes from that load.
        Gate.click(home, R.id.tv_layout);
        // openLiveScreen with "catchup" starts CatchUpTvActivity, which is then built from the
        // Intent it started.
        home.openLiveScreen("catchup");
        Intent started = shadowOf(home).getNextStartedActivity();
        CatchUpTvActivity screen = Robolectric.buildActivity(CatchUpTvActivity.class, started).setup().get();
        // Only two channels of the live load are listed, in this order.
        assertEquals(2, screen.channelList.getAdapter().getCount());
        assertEquals("World News 24", screen.channelList.getAdapter().getItem(0));
        assertEquals("Sport One", screen.channelList.getAdapter().getItem(1));
        // Tapping Sport One at position 1 starts the listings with its stream id 1011 and a logo
        // address ending in its icon name.
        shadowOf(screen.channelList).performItemClick(1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EpgListingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1011", next.getStringExtra("chid"));
        assertTrue(next.getStringExtra("logo").endsWith("/live1011.png"));
    }

    @Test
    public void listingsKeepTheArchivedProgrammesByDayAndShowYesterdaysOnTap() throws Exception {
        server = Gate.open();
        EpgListingsActivity screen = listings("1001");
        // The reply runs from four days ago to tomorrow; only the ended ones of the last three days are kept.
        String archiveStart = LocalDate.now(ZoneOffset.UTC).minusDays(3) + " ";
        // now is the UTC date-time with the T replaced by a space, so it compares as text with
        // endTime in the server's year-first layout. A fractional-seconds tail only makes now
        // compare later.
        String now = java.time.LocalDateTime.now(ZoneOffset.UTC).toString().replace('T', ' ');
        for (EpgEntry entry : screen.allListings) {
            assertTrue(entry.startTime.compareTo(archiveStart) >= 0 && entry.endTime.compareTo(now) <= 0);
        }
        // At first the list shows the latest day.
        String lastDay = screen.allListings.lastElement().startTime.substring(0, 11);
        for (EpgEntry entry : screen.listings) {
            assertTrue(entry.startTime.startsWith(lastDay));
        }
        // Tapping yesterday replaces listings with that day's entries; the hour tap that follows
        // does not change them.
        play(screen, 0);
        assertEquals(24, screen.listings.size());
        // The adapter builds the row view directly. Its time text is the start and end times with
        // seconds, and no date.
        View row = screen.catchupProgramList.getAdapter().getView(0, null, screen.catchupProgramList);
        assertEquals("Morning Report", ((TextView) row.findViewById(R.id.program_name)).getText().toString());
        assertEquals("00:00:00 - 01:00:00", ((TextView) row.findViewById(R.id.program_date)).getText().toString());
        assertTrue(screen.listings.lastElement().startTime.startsWith(yesterday + " 23:00"));
    }

    @Test
    public void aProgrammePlaysThroughItsTimeshiftAddressAndBackReturnsToTheListings() throws Exception {
        server = Gate.open();
        // Hour 20 of yesterday on channel 1001 is the programme World Today.
        Intent intent = play(listings("1001"), 20);
        assertEquals(IjkVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(timeshift(yesterday, 20, "1001"), intent.getStringExtra("url"));
        assertEquals("World Today", intent.getStringExtra("name"));
        IjkVideoPlayerActivity player = Robolectric.buildActivity(IjkVideoPlayerActivity.class, intent).setup().get();
        Gate.idleUntil(() -> player.videoView.isPlaying(), 3000);
        assertTrue(player.videoView.isPlaying());
        // The server's hour-long file gives a duration of 3600000 ms.
        assertEquals(3600000, player.videoView.getDuration());
        // Six seconds of play come first, so back is pressed during playback.
        Gate.idle(6000);
        // Back is sent as a down event and then an up event, as from a remote; the activity must
        // be finishing afterwards.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void catchUpExoPlayerPlaysTheTimeshiftAddressItsExtrasGive() throws Exception {
        server = Gate.open();
        // Clears ExoPlayer's static cache of decoder lists so that no list from an earlier test is
        // reused.
        MediaCodecUtil.clearDecoderInfoCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatchUpExoPlayerActivity.class)
                .putExtra("url", timeshift(yesterday, 8, "1011")).putExtra("name", "Match Day").putExtra("orgName", "Sport One");
        CatchUpExoPlayerActivity player = Robolectric.buildActivity(CatchUpExoPlayerActivity.class, intent).setup().get();
        // The hour's length is known once the WAV from that address is read. The player is asked
        // again each time, as the activity's error path builds another.
        assertTrue(Gate.idleUntil(() -> player.player.getDuration() == 3600000, 30000));
        assertEquals("Sport One", player.titleLabel.getText().toString());
    }

    @Test
    public void catchUpExoPlayerPlaysAgainAfterAPauseAndTheCentreKeyPausesIt() throws Exception {
        server = Gate.open();
        MediaCodecUtil.clearDecoderInfoCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatchUpExoPlayerActivity.class)
                .putExtra("url", timeshift(yesterday, 8, "1011")).putExtra("name", "Match Day").putExtra("orgName", "Sport One");
        ActivityController<CatchUpExoPlayerActivity> controller = Robolectric.buildActivity(CatchUpExoPlayerActivity.class, intent).setup();
        CatchUpExoPlayerActivity player = controller.get();
        // The wait returns whether the length was reached within 30000 ms of fake time, and the
        // test fails otherwise.
        assertTrue(Gate.idleUntil(() -> player.player.getDuration() == 3600000, 30000));
        // A pause and then a resume. The second wait checks that the player field is not null
        // before it reads the duration.
        controller.pause().resume();
        assertTrue(Gate.idleUntil(() -> player.player != null && player.player.getDuration() == 3600000, 30000));
        // The centre key goes straight to onKeyDown, and playWhenReady false afterwards means
        // playback is paused.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(player.player.getPlayWhenReady());
    }

    @Test
    public void aProgrammeOutsideTheArchiveReachesThePlayersErrorPaths() throws Exception {
        server = Gate.open();
        EpgListingsActivity screen = listings("1011");
        // Three days back is past Sport One's two archive days: such an entry has has_archive 0.
        LocalDate old = yesterday.minusDays(2);
        // The entry is appended to the shown list directly, with only start and end, so its row is
        // the last position.
        screen.listings.add(EpgEntry.fromJson(new JSONObject().put("start", old + " 10:00:00").put("end", old + " 11:00:00")));
        screen.catchupProgramList.performItemClick(null, screen.listings.size() - 1, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The address is still built for the old day, although that day is outside the channel's
        // archive.
        assertEquals(timeshift(old, 10, "1011"), intent.getStringExtra("url"));
        IjkVideoPlayerActivity ijk = Robolectric.buildActivity(IjkVideoPlayerActivity.class, intent).setup().get();
        // The Ijk player must report playbackError within 3000 ms of fake time and must not be
        // playing.
        assertTrue(Gate.idleUntil(() -> ijk.playbackError, 3000));
        assertFalse(ijk.videoView.isPlaying());
        // ExoPlayer retries the address as HLS once the progressive load fails.
        MediaCodecUtil.clearDecoderInfoCache();
        // The same Intent is reused with only its target class changed, so the Exo player gets the
        // same url.
        intent.setClass(RuntimeEnvironment.getApplication(), CatchUpExoPlayerActivity.class);
        CatchUpExoPlayerActivity exo = Robolectric.buildActivity(CatchUpExoPlayerActivity.class, intent).setup().get();
        // A streamType of hlsvideo shows that the switch happened; up to 15000 ms of fake time are
        // allowed.
        assertTrue(Gate.idleUntil(() -> exo.streamType.equals("hlsvideo"), 15000));
        // That retry is the only one: the HLS failure does not switch back to progressive.
        Gate.idle(5000);
        assertEquals("hlsvideo", exo.streamType);
    }

    @Test
    public void theProgrammeLengthIsReadInTheServersZoneAcrossADaylightSavingChange() throws Exception {
        server = Gate.open();
        // New York's clocks go from 02:00 to 03:00 on 14 March 2027; the server's times are UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        EpgListingsActivity screen = listings("1001");
        // 02:00 does not exist in New York on that day. The entry's times are server text, so the
        // address must keep hour 02 and the day as given.
        screen.listings.add(EpgEntry.fromJson(new JSONObject().put("start", "2027-03-14 02:00:00").put("end", "2027-03-14 03:00:00")));
        screen.catchupProgramList.performItemClick(null, screen.listings.size() - 1, 0);
        assertEquals(timeshift(LocalDate.of(2027, 3, 14), 2, "1001"), shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }
}
