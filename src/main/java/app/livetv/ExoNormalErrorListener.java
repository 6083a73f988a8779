/*
 * Volley error callback for the normal ExoPlayer screen whose handler is empty, so failed requests
 * are ignored; the activity argument is unused.
 */
package app.livetv;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class ExoNormalErrorListener implements Response.ErrorListener {

    public ExoNormalErrorListener(TvBoxExoNormalTvPlayerActivity tvBoxExoNormalTvPlayerActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
