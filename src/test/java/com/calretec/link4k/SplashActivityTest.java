/*
 * Robolectric tests of SplashActivity's activation. The first test drives the form end to end: it
 * switches to username and password, presses activate, and polls the looper until the status text
 * settles, with AppConstants.backendUrl pointed at a per-test StandInServer. The second test calls
 * SplashLoginCallback.onResponse on the test thread, so no idling is needed. It checks that a
 * "null" reply saves nothing, while a JSON reply fills AppConstants, stores the PIN and starts
 * HomeActivity.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.AppConstants;
import app.ui.SplashLoginCallback;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0);
        server.useAsProxy();
        // AppConstants fields are static, so every test sets backendUrl again; otherwise it would
        // keep the previous test's server address.
        AppConstants.backendUrl = server.url() + "/activate";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper in 10 ms slices and sleeps 5 ms of real time after each one, so other
     * threads get time to post their results. For example, idle(20) runs two slices.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void activationIsRefusedAndTheFormStays() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // PIN mode first; the button switches to username and password and back.
        assertEquals(View.VISIBLE, activity.pinField.getVisibility());
        activity.alterButton.performClick();
        assertEquals(View.VISIBLE, activity.upLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.pinField.getVisibility());
        assertEquals(activity.getString(R.string.activate_with_pin), activity.alterButton.getText().toString());
        activity.usernameField.setText("user");
        activity.passwordField.setText("pass");
        activity.activateButton.performClick();
        // The loop allows up to 300 rounds of idle(20), which is about 6 s of looper time, and
        // stops as soon as the refusal shows. If the refusal never shows, the assert below fails.
        for (int i = 0; i < 300 && !activity.statusText.getText().toString()
                .equals(activity.getString(R.string.not_activated)); i++) {
            idle(20);
        }
        assertEquals(activity.getString(R.string.not_activated), activity.statusText.getText().toString());
        // The default "no" comes back only when the key is absent, so the refusal stored no
        // username.
        assertEquals("no", activity.getSharedPreferences("loginauthprefs", 0).getString("usernameauth", "no"));
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReplyOfNullRefusesAndAnAccountIsSaved() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The PIN is set before either reply, because the accepted reply below saves this PIN
        // under loguserpin.
        activity.pinField.setText("1234");
        // "null" means the backend has no account for this device: nothing is saved.
        new SplashLoginCallback(activity).onResponse("null");
        assertEquals(activity.getString(R.string.not_activated), activity.statusText.getText().toString());
        assertEquals("no", activity.getSharedPreferences("loginauthprefs", 0).getString("loguserpin", "no"));
        // The reply's url also becomes the server URL, so it is built from this test's server.
        new SplashLoginCallback(activity).onResponse("{\"login\":\"acct\",\"url\":\"" + server.url() + "/\"}");
        assertEquals(server.url() + "/", AppConstants.serverUrl);
        assertEquals("acct", AppConstants.username);
        assertEquals("1234", activity.getSharedPreferences("loginauthprefs", 0).getString("loguserpin", "no"));
        assertEquals(HomeActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
