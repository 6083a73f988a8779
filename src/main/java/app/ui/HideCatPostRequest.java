package app.ui;

import com.calretec.link4k.HideCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley-style request whose headers and form body come from the activity; the body is read when
 * the request is sent, not when it is built.
 */
public class HideCatPostRequest extends i1.k_2 {
    public final HideCatActivity activity;

    public HideCatPostRequest(HideCatActivity activity,int method, String url, h1.q_2.b_2 listener, h1.q_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        }

        // request headers
        @Override
        public Map<String, String> A() {
        return android.support.v4.media.b_2.i("Content-Type", "application/x-www-form-urlencoded");
        }
        // form parameters, copied from the activity
        @Override
        public Map<String, String> C(){
            // A null map means no form body is sent; an empty map yields an empty body.
            if(activity.requestParams==null) return null;
            // Copy into a fresh map so later changes to the activity's map don't alter this
            // request.
            HashMap<String, String> params = new HashMap<>();
            for (String key : activity.requestParams.keySet()) {
                params.put(key, activity.requestParams.get(key));
            }
            return params;
        }
        }
