package app.ui;

import com.calretec.link4k.MoviesOneActivity;

/**
 * Class used when error is encountered for movies
 */
public class MoviesOneErrorListener implements h1.q_2.a_2 {

    /**
     * Constructor
     * @param moa
     */
    public MoviesOneErrorListener(MoviesOneActivity moa){
    }
    @Override
    public void a(h1.t_2 error) {
        // The error is only printed; no retry and no UI change.
        error.printStackTrace();
    }

}
