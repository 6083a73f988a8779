/*
 * Volley error listener that prints the error's stack trace and nothing else. The activity
 * argument is accepted but not stored.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ExoErrorLogCallback implements Response.ErrorListener{
    public ExoErrorLogCallback(TvBoxExoTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
