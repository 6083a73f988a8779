package app.ui;

import com.calretec.link4k.SplashActivity;

public class SplashErrorListener2 implements h1.q_2.a_2 {
    public SplashErrorListener2(SplashActivity activity) {
    }

    @Override
    public void a(h1.t_2 error) {
        // Failures are only logged; the splash flow is not told.
        error.printStackTrace();
    }
}
