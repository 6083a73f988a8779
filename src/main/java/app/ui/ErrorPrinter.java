/*
 * Volley error listener for the M3U player that only prints the error's stack trace; the activity
 * argument is not stored.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.XExoPlayerM3UActivity;

public class ErrorPrinter implements Response.ErrorListener {

    public ErrorPrinter(XExoPlayerM3UActivity xExoPlayerM3UActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
