package app.ui;

import com.calretec.link4k.XExoPlayerM3UActivity;

/**
 * Error listener that only prints the stack trace; the UI is not told of the failure.
 */
public class ErrorPrinter implements h1.q_2.a_2 {

    public ErrorPrinter(XExoPlayerM3UActivity xExoPlayerM3UActivity) {
    }

    @Override
    public void a(h1.t_2 volleyError) {
        volleyError.printStackTrace();
    }
}
