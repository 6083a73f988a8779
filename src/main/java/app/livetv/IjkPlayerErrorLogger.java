/*
 * Volley error callback for the Ijk player that prints the stack trace and does nothing else; the
 * activity argument is discarded.
 */
package app.livetv;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

public class IjkPlayerErrorLogger implements Response.ErrorListener {
    public IjkPlayerErrorLogger(TvBoxIjkTvPlayerActivity ijkTvPlayer) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
