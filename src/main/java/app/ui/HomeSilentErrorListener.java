/*
 * Handles a failed request by printing its stack trace only. It does not change the activity or
 * write to the log.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class HomeSilentErrorListener implements Response.ErrorListener {

    public HomeSilentErrorListener(HomeActivity homeActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
