package app.ui;

/**
 * Only logs the request error; the fragment argument is ignored.
 */
public class ErrorListener implements h1.q_2.a_2 {
    public ErrorListener(LogoutFragment fragment) {
    }

    @Override
    public void a(h1.t_2 volleyError) {
        volleyError.printStackTrace();
    }
}
