/*
 * Volley error callback for the Ijk player screen that only prints the error's stack trace; the
 * constructor ignores the activity.
 */
package app.livetv;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

public class IjkErrorLogger implements Response.ErrorListener {
    public IjkErrorLogger(TvBoxIjkTvPlayerActivity ijkTvPlayer) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
