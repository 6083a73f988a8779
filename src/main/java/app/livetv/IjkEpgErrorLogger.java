/*
 * Volley error handler for the Ijk player's EPG request that only prints the error's stack trace;
 * the activity passed in is not kept.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class IjkEpgErrorLogger implements Response.ErrorListener {
    public IjkEpgErrorLogger(TvBoxIjkTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
