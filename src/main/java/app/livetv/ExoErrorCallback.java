package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import app.network.VolleyError;
import app.network.CallbackHolder;

/**
 * Error listener for Exo EPG requests. It only prints the error and leaves the views unchanged.
 */
public class ExoErrorCallback implements CallbackHolder.ErrorListener{
    public ExoErrorCallback(TvBoxExoTvPlayerActivity activity) {
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
    }
}
