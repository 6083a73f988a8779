package app.ui;

import com.calretec.link4k.HomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request whose body parameters are read from the activity when the request is sent,
 * not when it is built.
 */
public class HomeFormRequest extends i1.k_2 {
    public final HomeActivity activity;

    public HomeFormRequest(HomeActivity context, int method, String url, h1.q_2.b_2 listener, h1.q_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.activity = context;
    }

    @Override
    public Map<String, String> C() {
        // Returning null means no body parameters are sent.
        if (this.activity.requestParams == null) {
            return null;
        }
        // A fresh copy, so later changes to requestParams do not alter a request already queued.
        HashMap<String, String> hashMap = new HashMap<>();
        for (String str : this.activity.requestParams.keySet()) {
            hashMap.put(str, this.activity.requestParams.get(str));
        }
        return hashMap;
    }

    @Override
    public Map<String, String> A() {
        return android.support.v4.media.b_2.i("Content-Type", "application/x-www-form-urlencoded");
    }
}
