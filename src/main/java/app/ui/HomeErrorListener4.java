/*
 * A Volley error listener that ignores every error. The HomeActivity argument is not kept, so a
 * failed request produces no output.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.HomeActivity;

public class HomeErrorListener4 implements Response.ErrorListener {

    public HomeErrorListener4(HomeActivity homeActivity) { }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
