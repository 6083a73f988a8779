/*
 * Logs a failed request at error level under the MoviesOneActivity tag, with the error's text.
 * Nothing else happens, and the activity is not stored.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.MoviesOneActivity;

public class MoviesOneErrorListener3 implements Response.ErrorListener {

    public MoviesOneErrorListener3(MoviesOneActivity moviesOneActivity) {

    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("MoviesOneActivity", "Volley error : " + error);
    }
}
