/*
 * Handles a failed Volley request for HomeActivity by hiding its connecting indicator and logging
 * the error. Nothing is retried here, so any new attempt must be started by the caller.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;


public class HomeVolleyErrorListener implements Response.ErrorListener {

    public final HomeActivity activity;

    public HomeVolleyErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideConnecting();
        Log.d("mylog", "Volley error : " + error);
    }
}
