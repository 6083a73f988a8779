package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.MoviesOneActivity;

/**
 * Class used when error is encountered for movies
 */
public class MoviesOneErrorListener implements Response.ErrorListener {

    /**
     * Constructor
     * @param moa
     */
    public MoviesOneErrorListener(MoviesOneActivity moa){
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is only printed; no retry and no UI change.
        error.printStackTrace();
    }

}
