package app.ui;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListener2 implements h1.q_2.a_2 {
    public final HomeActivity activity;

    public HomeErrorListener2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(h1.t_2 error) {
        activity.hideConnecting();
    }
}
