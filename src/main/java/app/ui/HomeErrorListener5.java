/*
 * Prints a failed request's stack trace plus a debug line naming fetchLogLatVolley under the
 * HomeActivity tag. The activity argument is not kept.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListener5 implements Response.ErrorListener {

    public HomeErrorListener5(HomeActivity homeActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        Log.d("HomeActivity", "onErrorResponse: fetchLogLatVolley");
    }
}
