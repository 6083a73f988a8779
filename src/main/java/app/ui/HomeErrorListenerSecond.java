/*
 * Volley error listener that only prints the error's stack trace; the HomeActivity passed in is
 * not kept.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HomeActivity;

public class HomeErrorListenerSecond implements Response.ErrorListener {

    public HomeErrorListenerSecond(HomeActivity activity){

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
