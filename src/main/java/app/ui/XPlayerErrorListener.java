/*
 * Volley error listener for the M3U player screen; it only prints the error's stack trace and
 * leaves the screen as it is.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.XExoPlayerM3UActivity;

public class XPlayerErrorListener implements Response.ErrorListener {
    public XPlayerErrorListener(XExoPlayerM3UActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
