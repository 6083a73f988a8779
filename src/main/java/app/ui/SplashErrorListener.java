/*
 * Prints the stack trace of a failed splash screen request; the constructor drops its argument, so
 * the screen is not informed.
 */
package app.ui;

import com.calretec.link4k.SplashActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SplashErrorListener implements Response.ErrorListener {
    public SplashErrorListener(SplashActivity splashActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
