package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HideCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose body parameters come from the activity at the moment they are read.
 */
public class HideCatRequest extends StringRequest {
   public final HideCatActivity activity;

    public HideCatRequest(HideCatActivity hideCat,int type, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(type, url,  listener, errorListener);
        this.activity = hideCat;
    }
    /**
     * Get any custom headers to be included in the request.
     */
    @Override
    public Map<String, String> getHeaders() {
        // Declares the body as a URL-encoded form, matching the parameter map returned by getParams().
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Get any parameters to be sent, copied from the activity; null when it has none.
     */
    @Override
    public Map<String, String> getParams() {
        if (activity.requestParams == null) return null;

        // Copies into a fresh map so later changes to the activity's map do not alter a request
        // already built.
        Map<String, String> loginParams = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            loginParams.put(key, activity.requestParams.get(key));
        }
        return loginParams;
    }
}
