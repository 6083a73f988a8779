/*
 * Prints the stack trace of a failed Volley request from the player screen; the constructor
 * discards the activity, so the screen is not notified.
 */
package app.ui;

import com.calretec.link4k.XExoPlayerM3UActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PlayerErrorListener implements Response.ErrorListener {
    @SuppressWarnings("UnusedVariable")
    public PlayerErrorListener(XExoPlayerM3UActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
