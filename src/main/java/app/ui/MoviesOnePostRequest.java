/*
 * A string request that sends the activity's requestParams as a URL-encoded form body. Volley
 * calls getHeaders and getParams while building the body, so the parameters are read from the
 * activity at that point, not when this object is created.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calretec.link4k.MoviesOneActivity;

import java.util.HashMap;
import java.util.Map;

public class MoviesOnePostRequest extends StringRequest {
    public final MoviesOneActivity activity;

    public MoviesOnePostRequest(MoviesOneActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        }

        // request headers
        @Override
        public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
        }
        // form parameters, copied from the activity
        @Override
        public Map<String, String> getParams(){
            // A null map returns null, which Volley treats as no form parameters.
            if(activity.requestParams==null) return null;
            // Each entry goes into a fresh map, so later changes to requestParams do not alter the
            // map already returned.
            HashMap<String, String> params = new HashMap<>();
            for (String key : activity.requestParams.keySet()) {
                params.put(key, activity.requestParams.get(key));
            }
            return params;
        }
        }
