/*
 * When a request from the home screen fails, logs the error under the "mylog" tag and hides the
 * activity's connecting indicator, so the screen leaves its connecting state.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class VolleyErrorListener implements Response.ErrorListener {

    public final HomeActivity activity;

    public VolleyErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e("mylog", "Volley error : " + volleyError);
        this.activity.hideConnecting();
    }
}
