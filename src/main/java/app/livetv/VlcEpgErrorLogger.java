package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import app.net.CallbackHolder;
import app.net.RequestError;

/**
 * Error callback for VLC EPG requests. It only logs the error and leaves the previous EPG fields
 * untouched.
 */
public class VlcEpgErrorLogger implements CallbackHolder.ErrorListener {
    public VlcEpgErrorLogger(TvBoxVlcTvPlayerActivity activity) {
    }

    @Override
    public void onErrorResponse(RequestError error) {
        error.printStackTrace();
    }
}
