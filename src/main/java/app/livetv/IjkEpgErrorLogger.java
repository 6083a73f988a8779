package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import app.net.CallbackHolder;
import app.net.RequestError;

/**
 * Error callback for Ijk EPG requests. It only logs the error, and the EPG fields stay unchanged.
 */
public class IjkEpgErrorLogger implements CallbackHolder.ErrorListener {
    public IjkEpgErrorLogger(TvBoxIjkTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(RequestError error) {
        error.printStackTrace();
    }
}
