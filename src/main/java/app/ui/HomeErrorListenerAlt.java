package app.ui;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListenerAlt implements h1.q_2.a_2 {
    public HomeErrorListenerAlt(HomeActivity homeActivity) {
    }

    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
