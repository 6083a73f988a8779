/*
 * Volley error handler for the VLC player's EPG request that only prints the stack trace; the
 * activity argument is not stored.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VlcEpgErrorLogger implements Response.ErrorListener {
    public VlcEpgErrorLogger(TvBoxVlcTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
