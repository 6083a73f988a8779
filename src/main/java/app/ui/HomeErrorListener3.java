package app.ui;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListener3 implements h1.q_2.a_2 {
    public HomeErrorListener3(HomeActivity homeActivity) {
    }

    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
