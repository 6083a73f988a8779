/*
 * Builds a Volley string request for the TV series screen that sends the activity's requestParams
 * as a form-encoded body. Volley calls getHeaders and getParams when it sends the request, so the
 * body holds the map's contents at send time rather than at construction.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calretec.link4k.TvSeriesOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used for tv series form request
 */
public class TvSeriesFormRequest extends StringRequest {
    public final TvSeriesOneActivity activity;

    /**
     * Constructor
     * @param tvm
     * @param requestMethod
     * @param requestURL
     * @param responseListener
     * @param errorListener
     */
    public TvSeriesFormRequest(TvSeriesOneActivity tvm, int requestMethod, String requestURL,
                               Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(requestMethod, requestURL, responseListener, errorListener);
        activity = tvm;
    }

    @Override
    public Map<String, String> getHeaders(){
        Map<String, String> params = new HashMap<String, String>();
        // A fresh header map is built on each call and holds only the form content type.
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        // Returning null leaves the request with no body parameters.
        if (null == activity.requestParams)
            return null;
        // The entries are copied into a new map, so Volley gets a snapshot rather than the
        // activity's own map.
        Map<String, String> params = new HashMap<String, String>();

        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }

        return params;
    }
}
