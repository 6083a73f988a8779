/*
 * On a Volley error for the home screen, hides the activity's connecting indicator and logs the
 * error.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListener implements Response.ErrorListener {
    public final HomeActivity activity;
    public HomeErrorListener(HomeActivity activity){this.activity=activity;}

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideConnecting();
        Log.d("mylog", "Volley error : " + error);

    }
}
