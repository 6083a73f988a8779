package app.ui;

import com.calretec.link4k.HomeActivity;

/**
 * On request failure, logs the error under tag "mylog" and hides the connecting indicator so the
 * screen does not stay waiting.
 */
public class VolleyErrorListener implements h1.q_2.a_2 {

    public final HomeActivity activity;

    public VolleyErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(h1.t_2 volleyError) {
        android.support.v4.media.b_2.k(volleyError, android.support.v4.media.b_2.h("Volley error : "), "mylog");
        this.activity.hideConnecting();
    }
}
