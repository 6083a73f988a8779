package app.ui;

import com.calretec.link4k.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Map;

public class MoviesRequest extends i1.k_2 {
    public final MoviesMobileActivity activity;

    public MoviesRequest(MoviesMobileActivity activity, int method, String url, h1.q_2.b_2 listener, h1.q_2.a_2 errListener) {
        super(method, url, listener, errListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> A() {
        // Form encoding is declared, so the body is built from the parameters returned below.
        return android.support.v4.media.b_2.i("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Map<String, String> C() {
        // A null map means the request is sent with no form parameters.
        if (activity.requestParams == null) {
            return null;
        }
        // The map is copied into a new one, so later changes to the activity's map do not alter
        // this request.
        Map<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
