package app.ui;

import android.util.Log;

import com.calretec.link4k.SplashActivity;

public class SplashErrorListener3 implements h1.q_2.a_2 {
    public final SplashActivity splashActivity;

    public SplashErrorListener3(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void a(h1.t_2 error) {
        Log.d("SplashActivity", "onResponse: 1st null");
        SplashActivity.loadBackup(splashActivity);
    }
}
