package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.XExoPlayerM3UActivity;

/**
 * Class used to call the exoplayer error listener
 */
public class XExoPlayerErrorListener implements Response.ErrorListener {

    /**
     * Constructor
     * @param xePlayer
     */
    public XExoPlayerErrorListener(XExoPlayerM3UActivity xePlayer) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is only printed to the stack trace output.
        error.printStackTrace();
    }
}
