/*
 * A Volley string request that sends a URL-encoded form whose fields come from the HomeActivity it
 * was built with.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class HomeFormRequest extends StringRequest {
    public final HomeActivity activity;

    public HomeFormRequest(HomeActivity context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = context;
    }

    @Override
    public Map<String, String> getParams() {
        if (this.activity.requestParams == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        for (String str : this.activity.requestParams.keySet()) {
            hashMap.put(str, this.activity.requestParams.get(str));
        }
        return hashMap;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
