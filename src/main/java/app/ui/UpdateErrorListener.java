/*
 * Volley error listener for the update check that only prints the stack trace, so the loading view
 * stays as it was.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;


public class UpdateErrorListener implements Response.ErrorListener {
    public UpdateErrorListener(UpdateFragment updateFragment) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
