package app.ui;

public class UpdateErrorListener implements h1.q_2.a_2 {
    public UpdateErrorListener(UpdateFragment updateFragment) {
    }

    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
