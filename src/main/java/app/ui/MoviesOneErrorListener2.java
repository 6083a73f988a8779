/*
 * Logs each Volley error at error level under the "MoviesOneActivity" tag and does nothing else.
 * The activity argument is not stored.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.MoviesOneActivity;

public class MoviesOneErrorListener2 implements Response.ErrorListener {

    public MoviesOneErrorListener2(MoviesOneActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("MoviesOneActivity", "Volley error : "+error);
    }
}
