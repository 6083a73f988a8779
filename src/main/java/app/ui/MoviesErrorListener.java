package app.ui;

import android.util.Log;

import com.calretec.link4k.MoviesMobileActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener for movie requests; it logs the error under the MoviesMobileActivity tag.
 */
public class MoviesErrorListener implements Response.ErrorListener {
    @SuppressWarnings("UnusedVariable")
    public MoviesErrorListener(MoviesMobileActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No retry or user message follows.
        Log.e("MoviesMobileActivity", "Volley error : " + error);
    }
}
