/*
 * Builds a Volley string request that sends form-encoded fields taken from the activity's
 * requestParams map. Volley calls getHeaders and getParams while sending, so the map is read at
 * that point rather than when the request is constructed.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

public class FormPostRequest extends StringRequest {
    public final HideMobileCatActivity activity;

    public FormPostRequest(HideMobileCatActivity activity, int method, String url,
                           Response.Listener listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Returns a new map on every call holding only the form content type, so no other header is
     * added here.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Copies each entry into a fresh map so later changes to the activity's map don't alter it; a
     * null source map gives null and no fields are sent.
     */
    @Override
    public Map<String, String> getParams() {
        if (activity.requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
