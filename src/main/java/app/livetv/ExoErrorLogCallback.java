package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import app.network.VolleyError;
import app.network.CallbackHolder;

public class ExoErrorLogCallback implements CallbackHolder.ErrorListener{
    public ExoErrorLogCallback(TvBoxExoTvPlayerActivity activity) {
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
    }
}
