package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to post the home activity request parameters as a form
 */
public class HomeFormRequest2 extends StringRequest {
    public final HomeActivity activity;

    /**
     * Constructor
     * @param homeActivity
     * @param requestMethod
     * @param requestURL
     * @param responseListener
     * @param errorListener
     */
    public HomeFormRequest2(HomeActivity homeActivity, int requestMethod,
                            String requestURL, Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener) {
        super(requestMethod, requestURL, responseListener, errorListener);
        activity = homeActivity;
    }

    @Override
    public Map<String, String> getHeaders(){
        Map<String, String> params = new HashMap<String, String>();
        // These headers go with every request built by this class; the form body comes from getParams().
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        // With no parameters set on the activity, null is returned instead of an empty map.
        if (null == activity.requestParams)
            return null;
        Map<String, String> params = new HashMap<String, String>();

        // The activity's parameters are copied into a new map, so later changes to requestParams
        // do not affect a request already being built.
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }

        return params;
    }
}
