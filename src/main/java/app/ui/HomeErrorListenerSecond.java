package app.ui;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListenerSecond implements h1.q_2.a_2 {

    public HomeErrorListenerSecond(HomeActivity activity){

    }

    @Override
    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
