package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calretec.link4k.TvSeriesMobileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded series request whose body parameters come from the activity when they are read.
 */
public class TvSeriesMobileRequest extends StringRequest {
    public final TvSeriesMobileActivity activity;

    public TvSeriesMobileRequest(TvSeriesMobileActivity tvActivity, int type, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(type, url, listener, errorListener);
        this.activity = tvActivity;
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


        if (activity.seriesParams == null) return null;


            // A fresh copy keeps later edits to the activity's map out of a request already built.
            Map<String, String> loginParams = new HashMap<>();
            for (String key : activity.seriesParams.keySet()) {
                loginParams.put(key, activity.seriesParams.get(key));
            }
            return loginParams;


    }

}
