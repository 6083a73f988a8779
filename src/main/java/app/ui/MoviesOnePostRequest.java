package app.ui;

import com.calretec.link4k.MoviesOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Same form POST as the hide-category request, but reads parameters from the movies activity.
 */
public class MoviesOnePostRequest extends i1.k_2 {
    public final MoviesOneActivity activity;

    public MoviesOnePostRequest(MoviesOneActivity activity, int method, String url, h1.q_2.b_2 listener, h1.q_2.a_2 errorListener) {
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
            // A null map means no form body is sent.
            if(activity.requestParams==null) return null;
            // A fresh copy keeps the sent body independent of later changes to the activity's map.
            HashMap<String, String> params = new HashMap<>();
            for (String key : activity.requestParams.keySet()) {
                params.put(key, activity.requestParams.get(key));
            }
            return params;
        }
        }
