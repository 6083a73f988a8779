/*
 * Volley error callback that only prints the error's stack trace; the fragment given to the
 * constructor is not kept.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorListener implements Response.ErrorListener {
    public ErrorListener(LogoutFragment fragment) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
