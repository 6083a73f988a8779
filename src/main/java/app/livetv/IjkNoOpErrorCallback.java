/*
 * Volley error listener for the Ijk player that discards every request error without logging it or
 * changing the UI.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class IjkNoOpErrorCallback implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    public IjkNoOpErrorCallback(TvBoxIjkNormalTvPlayerActivity activity) {
    }
}
