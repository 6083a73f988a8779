/*
 * On a Volley network error, prints the error and hides the activity's connecting indicator. This
 * keeps the screen from staying in a loading state and leaves the category list unchanged.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.HideCatActivity;

public class HideCatErrorListener implements Response.ErrorListener {

    public final HideCatActivity activity;

    public HideCatErrorListener(HideCatActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        activity.hideConnectingIndicator();
    }
}
