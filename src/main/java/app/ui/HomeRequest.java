/*
 * String request for the home screen. Its form parameters come from the activity's requestParams,
 * read when Volley asks for them rather than at construction.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class HomeRequest extends StringRequest {
    public final HomeActivity activity;
    public HomeRequest(HomeActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        // Declares the form-urlencoded content type as a request header.
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        // A null requestParams gives a null map, so no form parameters are supplied.
        if(activity.requestParams == null)
            return null;
        Map<String, String> params = new HashMap<String, String>();
        // Copying into a new map means later changes to requestParams don't alter the map this
        // call returned.
        for(String key : activity.requestParams.keySet())
            params.put(key, activity.requestParams.get(key));
        return params;
    }
}
