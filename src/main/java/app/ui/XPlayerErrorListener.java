package app.ui;

import com.calretec.link4k.XExoPlayerM3UActivity;

public class XPlayerErrorListener implements h1.q_2.a_2 {
    public XPlayerErrorListener(XExoPlayerM3UActivity activity) {
    }

    @Override
    public void a(h1.t_2 error) {
        // Errors are only logged; the player gets no notice.
        error.printStackTrace();
    }
}
