package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used for hide mobile categories
 */
public class HideMobileCatFormRequest extends StringRequest {

    public final HideMobileCatActivity activity;

    /**
     * Constructor
     * @param tvm
     * @param requestMethod
     * @param requestURL
     * @param responseListener
     * @param errorListener
     */
    public HideMobileCatFormRequest(HideMobileCatActivity tvm, int requestMethod, String requestURL,
                                    Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(requestMethod, requestURL, responseListener, errorListener);
        activity = tvm;
    }

    @Override
    public Map<String, String> getHeaders(){
        // The content type is always form-urlencoded; the parameters come from getParams().
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        // Null means no body; otherwise the activity's parameters are copied into a new map.
        if (null == activity.requestParams)
            return null;
        Map<String, String> params = new HashMap<String, String>();

        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }

        return params;
    }
}
