package app.ui;

import android.util.Log;

import com.calretec.link4k.HomeActivity;

import h1.q_2;
import h1.t_2;

/**
 * On a failed request, hides the connecting indicator and logs the error.
 */
public class HomeErrorListener implements q_2.a_2 {
    public final HomeActivity activity;
    public HomeErrorListener(HomeActivity activity){this.activity=activity;}

    @Override
    public void a(t_2 error) {
        activity.hideConnecting();
        Log.d("mylog", "Volley error : " + error);

    }
}
