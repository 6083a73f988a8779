/*
 * Volley error listener whose callback does nothing, so a failed request has no visible effect.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VlcNormalNoOpCallback
implements Response.ErrorListener {

    public VlcNormalNoOpCallback(TvBoxVlcNormalTvPlayerActivity outerActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
