/*
 * Builds each M3U live screen from a bare intent, as the manifest starts it, with the server from
 * Gate.open running. Each test checks the group and channel lists, playback on that screen's
 * engine, a favourite that outlives destroying and rebuilding the screen, and search within a
 * group. Lists are driven by AdapterView item clicks and read from each screen's channel Vector.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.calretec.link4k.M3uTv.M3uClassicIjkMobileActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.Vector;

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
 * The M3U live screens, started as the manifest starts them (no extras), behind the gate: each
 * loads the account's playlist from the stand-in, lists its groups and a group's channels, plays
 * one, keeps a favourite across a reopen and finds a channel by search.
 */
@RunWith(RobolectricTestRunner.class)
public class M3uLiveTest {
    /**
     * Started in open() and stopped in stop(), one per test.
     */
    StandInServer server;

    @Before
    public void open() throws Exception {
        server = Gate.open();
        // The playlist of an earlier test named another server
        Channel.channelMap.clear();
        // Clears MediaCodecUtil's static decoder cache so lookups from an earlier test are not
        // reused.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @After
    public void stop() {
        server.stop();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // The intent names only the class and has no extras; setup() runs create, start, resume
        // and visible.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    static String names(Vector<Channel> channels) {
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            // The '|' goes only between names, so one channel gives "Sport Two" and none gives "".
            names.append(names.length() > 0 ? "|" : "").append(channel.name);
        }
        return names.toString();
    }

    static void click(AdapterView<?> list, int position) throws InterruptedException {
        // Clicks with a null view and the position as id, so a listener that reads the clicked
        // view gets null.
        list.performItemClick(null, position, position);
        Gate.idle(300);
    }

    static void search(String text) throws InterruptedException {
        // Takes the latest dialog, so the caller must have clicked the search button first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText(text);
        dialog.findViewById(R.id.search_ok_button).performClick();
        Gate.idle(100);
    }

    @Test
    public void boxScreenPlaysAGroupsChannelOnExoPlayerAndKeepsAFavourite() throws Exception {
        // Box screens run after Gate.tv(); the phone test below does not call it.
        Gate.tv();
        ActivityController<M3uTvBoxExoNormalTvPlayerActivity> screen = start(M3uTvBoxExoNormalTvPlayerActivity.class);
        M3uTvBoxExoNormalTvPlayerActivity box = screen.get();
        assertEquals("Sports", box.categoryListView.getAdapter().getItem(3));
        assertEquals("World News 24|City News|Business Today|Weather Now", names(box.channels));
        // The test listens for READY, and records the stream each one came for
        assertTrue(Gate.idleUntil(() -> box.player != null, 5000));
        Vector<String> ready = new Vector<>();
        box.player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // Records the stream path at each READY, so the wait below checks that this
                    // exact stream played.
                    ready.add(box.player.getCurrentMediaItem().playbackProperties.uri.getPath());
                }
            }
        });
        click(box.categoryListView, 3);
        assertEquals("Sport One|Sport Two|Football Live", names(box.channels));
        click(box.channelListView, 1);
        // Position 1 in Sports is Sport Two; the wait allows up to fifteen seconds for its READY.
        assertTrue(Gate.idleUntil(() -> ready.contains("/demo/demo/1012.ts"), 15000));
        box.favouriteButton.performClick();
        // Pausing, stopping and destroying the screen runs its teardown, so the favourite must
        // persist into a new instance.
        screen.pause().stop().destroy();

        M3uTvBoxExoNormalTvPlayerActivity again = start(M3uTvBoxExoNormalTvPlayerActivity.class).get();
        // Group 0 lists only the channel favourited before the screen was destroyed.
        click(again.categoryListView, 0);
        assertEquals("Sport Two", names(again.channels));
        // Group 2 holds City News, which the "city" search then isolates.
        click(again.categoryListView, 2);
        again.searchButton.performClick();
        search("city");
        assertEquals("City News", names(again.channels));
    }

    @Test
    public void classicBoxScreenPlaysAGroupsChannelOnVlcAndKeepsAFavourite() throws Exception {
        Gate.tv();
        ActivityController<M3uTvBoxVlcTvPlayerActivity> screen = start(M3uTvBoxVlcTvPlayerActivity.class);
        M3uTvBoxVlcTvPlayerActivity box = screen.get();
        assertEquals("Kids", box.catList.getAdapter().getItem(4));
        click(box.catList, 3);
        click(box.chanList, 2);
        // Passes only once the player exists, is playing and the current channel is Football Live,
        // position 2 in Sports.
        assertTrue(Gate.idleUntil(() -> box.mediaPlayer != null && box.mediaPlayer.isPlaying()
                && box.currentChannel.name.equals("Football Live"), 10000));
        box.favouriteButton.performClick();
        screen.pause().stop().destroy();

        M3uTvBoxVlcTvPlayerActivity again = start(M3uTvBoxVlcTvPlayerActivity.class).get();
        click(again.catList, 0);
        assertEquals("Football Live", names(again.visibleChannels));
        click(again.catList, 3);
        again.searchButton.performClick();
        search("sport");
        // "sport" matches both Sport channels but not Football Live.
        assertEquals("Sport One|Sport Two", names(again.visibleChannels));
    }

    @Test
    public void phoneScreenPlaysAGroupsChannelOnIjkAndKeepsAFavourite() throws Exception {
        ActivityController<M3uClassicIjkMobileActivity> screen = start(M3uClassicIjkMobileActivity.class);
        M3uClassicIjkMobileActivity phone = screen.get();
        assertEquals("News", phone.categoryList.getAdapter().getItem(2));
        click(phone.categoryList, 4);
        assertEquals("Cartoon Time|Junior Channel|Toon Club", names(phone.displayedChannels));
        click(phone.channelList, 0);
        assertTrue(Gate.idleUntil(() -> phone.videoView.isPlaying() && phone.currentChannel.name.equals("Cartoon Time"), 10000));
        // A long press offers to add the channel to the favourites
        phone.channelList.getOnItemLongClickListener().onItemLongClick(phone.channelList, null, 0, 0);
        // The okay button confirms adding the channel to the favourites.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        screen.pause().stop().destroy();

        M3uClassicIjkMobileActivity again = start(M3uClassicIjkMobileActivity.class).get();
        click(again.categoryList, 0);
        assertEquals("Cartoon Time", names(again.displayedChannels));
        click(again.categoryList, 2);
        again.findViewById(R.id.live_search_button).performClick();
        search("news");
        // "news" matches World News 24 and City News but not Business Today.
        assertEquals("World News 24|City News", names(again.displayedChannels));
    }
}
