/*
 * On any Volley error from the splash request, logs and calls SplashActivity.loadBackup, the same
 * fallback SplashLoginCallback uses for a null or unreadable reply.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.SplashActivity;

public class SplashErrorListener3 implements Response.ErrorListener {
    public final SplashActivity splashActivity;

    public SplashErrorListener3(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("SplashActivity", "onResponse: 1st null");
        SplashActivity.loadBackup(splashActivity);
    }
}
