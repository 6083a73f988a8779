/*
 * A Volley string request that sends its body as URL-encoded form fields. The fields are copied
 * from the activity's requestParams map at the moment Volley asks for them.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.calretec.link4k.MoviesOneActivity;

import java.util.HashMap;
import java.util.Map;

public class FormPostRequest2 extends StringRequest {

    public final MoviesOneActivity activity;

    public FormPostRequest2(MoviesOneActivity activity, int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);

        this.activity=activity;
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headerParams = new HashMap<>();
        // Volley encodes the params as key=value pairs joined by '&'. For example,
        // {"user":"a","pass":"b"} becomes user=a&pass=b in some order.
        headerParams.put("Content-Type", "application/x-www-form-urlencoded");

        return headerParams;
    }

    @Override
    public Map<String, String> getParams() {

        // With null params, Volley sends the request with no body.
        if (activity.requestParams == null) {
            return null;
        }

        // The map is copied entry by entry, so changes made to requestParams after the body is
        // built do not reach this request.
        Map<String, String> postParams = new HashMap<>();

        for (String key : activity.requestParams.keySet()) {

            postParams.put(key, activity.requestParams.get(key));
        }

        return postParams;
    }
}
