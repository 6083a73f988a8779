package app.ui;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

public class HomeRequest2 extends i1.k_2 {
    public final HomeActivity activity;

    public HomeRequest2(HomeActivity activity, int method, String url, h1.q_2.b_2 listener, h1.q_2.a_2 errListener) {
        super(method, url, listener, errListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> A() {
        // Form encoding is declared, so parameters from C form the body.
        return android.support.v4.media.b_2.i("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> C() {
        // Without parameters the request carries an empty body.
        if (activity.requestParams == null) {
            return null;
        }
        // A fresh copy, so later edits to the activity map do not change this request.
        Map<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
