package app.ui;

import android.util.Log;

import com.calretec.link4k.HomeActivity;

/**
 * Error listener for a Volley request; it only logs and leaves the UI untouched.
 */
public class HomeErrorListener5 implements h1.q_2.a_2 {

    public HomeErrorListener5(HomeActivity homeActivity) {
    }

    @Override
    public void a(h1.t_2 error) {
        error.printStackTrace();
        Log.d("HomeActivity", "onErrorResponse: fetchLogLatVolley");
    }
}
