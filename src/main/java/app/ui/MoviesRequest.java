/*
 * Volley string request for the movies screen that sends the movies activity's requestParams map
 * as a form-encoded body.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calretec.link4k.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Map;

public class MoviesRequest extends StringRequest {
    public final MoviesMobileActivity activity;

    public MoviesRequest(MoviesMobileActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errListener) {
        super(method, url, listener, errListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Declares a form-encoded body, matching how Volley encodes the map returned by getParams.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // A null map yields no body parameters.
        if (activity.requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        // Copy taken when Volley builds the body; later changes to the activity's map are not seen
        // by this request.
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
