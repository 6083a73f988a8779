package app.ui;

import com.calretec.link4k.HomeActivity;

/**
 * Error listener that only prints the stack trace; nothing is shown to the user.
 */
public class HomeSilentErrorListener implements h1.q_2.a_2 {

    public HomeSilentErrorListener(HomeActivity homeActivity) {
    }

    @Override
    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
