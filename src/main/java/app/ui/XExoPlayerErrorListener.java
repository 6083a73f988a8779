package app.ui;

import com.calretec.link4k.XExoPlayerM3UActivity;

/**
 * Class used to call the exoplayer error listener
 */
public class XExoPlayerErrorListener implements h1.q_2.a_2 {

    /**
     * Constructor
     * @param xePlayer
     */
    public XExoPlayerErrorListener(XExoPlayerM3UActivity xePlayer) {

    }

    @Override
    public void a(h1.t_2 error) {
        // The error is only printed to the stack trace output.
        error.printStackTrace();
    }
}
