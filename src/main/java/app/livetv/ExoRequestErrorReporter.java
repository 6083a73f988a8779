/*
 * Volley error listener that prints the failed request's stack trace and does nothing else; the
 * constructor ignores the activity it receives.
 */
package app.livetv;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

public class ExoRequestErrorReporter implements Response.ErrorListener {
    public ExoRequestErrorReporter(TvBoxExoTvPlayerActivity tvBoxExoTvPlayerActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
