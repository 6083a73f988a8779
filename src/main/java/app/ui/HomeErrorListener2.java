/*
 * Handles a failed Volley request by hiding the home activity's connecting indicator; the error
 * itself is neither logged nor shown.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListener2 implements Response.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorListener2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideConnecting();
    }
}
