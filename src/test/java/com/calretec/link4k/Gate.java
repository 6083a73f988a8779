package com.calretec.link4k;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.ui.AppConstants;
import standin.StandInServer;

/**
 * How tests begin behind the licence gate (shared/GUIDE.md): the stand-in server on a free
 * loopback port, and what a successful activation stores, as SplashActivity's checkSavedLogin
 * stores it; then Home, and the screens its tiles start.
 */
public final class Gate {
    private Gate() {
    }

    /** Starts the stand-in server and stores the catalogue's account as an activation would. */
    public static StandInServer open() throws Exception {
        return open("demo");
    }

    public static StandInServer open(String password) throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one chosen.
        StandInServer server = new StandInServer(0);
        server.useAsProxy();
        // Both addresses point at the one server, so every request reaches it.
        AppConstants.baseUrl = server.url();
        AppConstants.serverUrl = server.url();
        AppConstants.login = "demo";
        AppConstants.username = "demo";
        AppConstants.password = password;
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the values are there before any activity reads them.
        app.getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE).edit()
                .putString("usernameauth", "demo").putString("passwordauth", password).commit();
        app.getSharedPreferences("mainAppPref", Context.MODE_PRIVATE).edit()
                .putString("isUsernameOrPin", "USERNAME_TYPE").commit();
        return server;
    }

    /** Lets fake time pass on the main looper while the server and background tasks answer. */
    public static void idle(long ms) throws InterruptedException {
        // Each 10 ms step of looper time sleeps 5 ms of real time, so the server and background
        // threads can answer. For example, 6000 ms is 600 steps, about 3 s of real sleep.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Idles until the condition holds, at most maxMs of fake time; returns whether it held. */
    public static boolean idleUntil(BooleanSupplier condition, long maxMs) throws InterruptedException {
        // The condition is checked every 20 ms of looper time, so 5000 ms allows at most 250
        // checks.
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 20) {
            idle(20);
        }
        // It is checked once more after the loop, so the result reflects the final state even when
        // time ran out.
        return condition.getAsBoolean();
    }

    /** Whether the player has become READY since this call, though it may be buffering again now. */
    public static BooleanSupplier readySince(Player player) {
        // An array lets the listener change a value the returned lambda reads.
        boolean[] ready = {false};
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // |= latches the value: once READY is seen, later buffering never clears it.
                ready[0] |= state == Player.STATE_READY;
            }
        });
        return () -> ready[0];
    }

    /**
     * Makes the device a TV as HomeActivity.isTvDevice tells one: UI mode television at tvdpi, and
     * windows that start out of touch mode, so a screen's first focus lands as on a remote.
     */
    public static void tv() {
        // Both the resource qualifiers and the UiModeManager mode are set, so either kind of TV
        // check reads the device as a TV.
        RuntimeEnvironment.setQualifiers("+television-tvdpi");
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Clicks a view and returns the Intent of the screen that the click (and what it loads) started. */
    public static Intent click(Activity activity, int viewId) throws InterruptedException {
        activity.findViewById(viewId).performClick();
        Intent started = started(activity, 15000);
        assertNotNull("nothing was started", started);
        return started;
    }

    /** Idles until the activity starts a screen, at most maxMs of fake time; returns its Intent or null. */
    public static Intent started(Activity activity, long maxMs) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the Intent it returns. The first one is stored in the
        // condition itself so it is not lost on the next check.
        idleUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null, maxMs);
        return started[0];
    }
}
