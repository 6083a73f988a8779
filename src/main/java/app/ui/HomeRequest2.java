/*
 * Volley string request whose body is the form-encoded key/value pairs in the home activity's
 * requestParams map, read when Volley builds the request body.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class HomeRequest2 extends StringRequest {
    public final HomeActivity activity;

    public HomeRequest2(HomeActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errListener) {
        super(method, url, listener, errListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Form encoding is declared, so parameters from getParams form the body.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // With no map set, returning null means Volley sends no parameters in the body.
        if (activity.requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        // Copies the map when the body is built, so later edits to requestParams do not reach this
        // request.
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
