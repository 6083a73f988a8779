/*
 * Volley error listener for the Exo player's requests. It only prints the error's stack trace and
 * does not keep the activity it is given.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ExoErrorCallback implements Response.ErrorListener{
    public ExoErrorCallback(TvBoxExoTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
