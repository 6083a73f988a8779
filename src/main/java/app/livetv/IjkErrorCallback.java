package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import app.network.VolleyError;
import app.network.CallbackHolder;

/**
 * Error listener for Ijk EPG requests. It only prints the error, so the EPG views keep whatever
 * they last showed.
 */
public class IjkErrorCallback implements CallbackHolder.ErrorListener{
    public IjkErrorCallback(TvBoxIjkTvPlayerActivity activity) {
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
    }
}
