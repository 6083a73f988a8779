/*
 * On a failed request, logs the stack trace and hides the activity's connecting indicator, so the
 * screen does not stay in its loading state.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HideCatActivity;

public class HideCatErrorListener2 implements Response.ErrorListener {
    public final HideCatActivity activity;

    public HideCatErrorListener2(HideCatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        activity.hideConnectingIndicator();

    }
}
