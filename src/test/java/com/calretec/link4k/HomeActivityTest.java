/*
 * Checks HomeActivity against the server that Gate.open starts. It covers the dashboard's account,
 * clock, weather and time zone; which screen each tile opens on a phone and on a TV; what each
 * tile's load leaves in the in-memory caches or the databases; and that a wrong password opens
 * nothing. stop closes the server and restores the default zone, which the dashboard test sees
 * changed to Europe/Lisbon.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.ChannelCategory;
import app.model.ChannelItem;
import app.model.Movie;
import app.model.SeriesItem;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Each test assigns this through Gate.open, and stop calls it without a null check.
     */
    StandInServer server;
    /**
     * Saved so stop can undo the zone change the dashboard makes.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Gives the full class name of the screen an Intent targets, which the tests compare with the
     * expected activity class's getName.
     */
    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void dashboardShowsTheAccountClockWeatherAndTimeZone() throws Exception {
        server = Gate.open();
        HomeActivity home = Gate.home();
        // The account shown is the demo login that Gate.open stored.
        assertEquals("demo", home.pinText.getText().toString());
        // The MAC text must be six pairs of upper-case hex digits separated by colons.
        assertTrue(home.macIdText.getText().toString().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // The clock text must begin with HH:mm; anything may follow.
        assertTrue(home.timeText.getText().toString().matches("\\d\\d:\\d\\d.*"));
        // First-run defaults
        assertEquals("liveexoplayer1", home.getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE)
                .getString("liveappplayer1", ""));
        assertEquals("0000", home.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("portalpass", ""));
        // Public IP, then place, then weather
        Gate.idleUntil(() -> home.cityText.getText().length() > 0, 5000);
        assertEquals("Porto, PT", home.cityText.getText().toString());
        // Temperatures are shown as whole numbers followed by a degree sign.
        assertEquals("19\u00B0", home.maxTempText.getText().toString());
        assertEquals("14\u00B0", home.minTempText.getText().toString());
        // Only the end of the condition text is fixed.
        assertTrue(home.weatherConditionText.getText().toString().endsWith("Clouds"));
        assertNotNull(home.weatherIcon.getDrawable());
        // The time zone request goes out after 15 s, over https.
        Gate.idleUntil(() -> TimeZone.getDefault().getID().equals("Europe/Lisbon"), 20000);
        assertEquals("Europe/Lisbon", TimeZone.getDefault().getID());
    }

    @Test
    public void phoneTilesLoadTheCatalogueIntoMemoryAndOpenThePhoneScreens() throws Exception {
        server = Gate.open();
        HomeActivity home = Gate.home();
        // Without Gate.tv the device is a phone, so the live tile opens the phone screen.
        // Gate.click waits up to 15000 ms for the load and the start.
        assertEquals(ExoMobileChannelsActivity.class.getName(), className(Gate.click(home, R.id.tv_layout)));
        // After the live load, four categories are cached, and 13 channels are cached by name.
        assertEquals(4, ChannelCategory.categoryCache.size());
        assertEquals(13, ChannelItem.channelsByName.size());
        assertEquals(MoviesMobileActivity.class.getName(), className(Gate.click(home, R.id.movies_layout)));
        // Then 11 movies and 5 series are cached by id.
        assertEquals(11, Movie.moviesById.size());
        assertEquals(TvSeriesMobileActivity.class.getName(), className(Gate.click(home, R.id.series_layout)));
        assertEquals(5, SeriesItem.itemsById.size());
        // Settings opens without any catalogue load.
        assertEquals(SettingActivity.class.getName(), className(Gate.click(home, R.id.settings_ll)));
    }

    @Test
    public void tvLiveTileFillsTheCacheAndOpensTheBoxScreenOfTheChosenEngine() throws Exception {
        server = Gate.open();
        // Gate.tv must run before Home is built, so that HomeActivity finds a television.
        Gate.tv();
        HomeActivity home = Gate.home();
        // The live player choice is stored before the click; livevlcplayer1 leads to the VLC box
        // screen.
        home.getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit()
                .putString("liveappplayer1", "livevlcplayer1").commit();
        assertEquals(TvBoxVlcNormalTvPlayerActivity.class.getName(), className(Gate.click(home, R.id.tv_layout)));
        // Favourite and History, then the server's four
        assertEquals(6, new CategoryDatabase(home).loadCategories(server.url()).size());
        assertEquals(4, new ChannelDatabase(home).loadChannels(server.url() + "_1").size());
        assertEquals(MoviesOneActivity.class.getName(), className(Gate.click(home, R.id.movies_layout)));
        assertEquals(TvSeriesOneActivity.class.getName(), className(Gate.click(home, R.id.series_layout)));
    }

    @Test
    public void aWrongPasswordLoadsNothingAndOpensNothing() throws Exception {
        // The password stored is wrong, while the account name is still demo.
        server = Gate.open("wrong");
        HomeActivity home = Gate.home();
        home.findViewById(R.id.tv_layout).performClick();
        // A plain click and 3000 ms of idle are used instead of Gate.click, because Gate.click
        // asserts that a screen started.
        Gate.idle(3000);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ChannelCategory.categoryCache.isEmpty());
        // The tile stays visible, and the category cache stays empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_layout).getVisibility());
    }
}
