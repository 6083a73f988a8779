/*
 * Prints the stack trace of each Volley error from the splash screen's requests and takes no other
 * action. The SplashActivity argument is unused.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.SplashActivity;

public class SplashErrorListener4 implements Response.ErrorListener {

    public SplashErrorListener4(SplashActivity splashActivity) { }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
