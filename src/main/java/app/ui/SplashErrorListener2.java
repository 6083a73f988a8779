/*
 * Volley error listener for the splash screen that only prints the failed request's stack trace.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.SplashActivity;

public class SplashErrorListener2 implements Response.ErrorListener {
    public SplashErrorListener2(SplashActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
