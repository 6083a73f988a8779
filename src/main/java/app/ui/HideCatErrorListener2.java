package app.ui;

import com.calretec.link4k.HideCatActivity;

/**
 * On request failure, logs the error and hides the connecting indicator so it does not spin
 * forever.
 */
public class HideCatErrorListener2 implements h1.q_2.a_2 {
    public final HideCatActivity activity;

    public HideCatErrorListener2(HideCatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(h1.t_2 error) {
        error.printStackTrace();
        activity.hideConnectingIndicator();

    }
}
