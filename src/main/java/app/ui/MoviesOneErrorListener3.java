package app.ui;

import com.calretec.link4k.MoviesOneActivity;

/**
 * Logs Volley errors under the MoviesOneActivity tag; the activity argument is not kept.
 */
public class MoviesOneErrorListener3 implements h1.q_2.a_2 {

    public MoviesOneErrorListener3(MoviesOneActivity moviesOneActivity) {

    }
    @Override
    public void a(h1.t_2 error) {
        android.support.v4.media.b_2.k(error, android.support.v4.media.b_2.h("Volley error : "), "MoviesOneActivity");
    }
}
