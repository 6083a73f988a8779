package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener for Ijk EPG requests. It only prints the error, so the EPG views keep whatever
 * they last showed.
 */
public class IjkErrorCallback implements Response.ErrorListener{
    public IjkErrorCallback(TvBoxIjkTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
