package app.ui;

import com.calretec.link4k.HomeActivity;

import org.json.JSONObject;

public class HomeBackgroundCallback implements h1.q_2.b_2 {
    public final HomeActivity homeActivity;

    public void a(Object response) {
        onResponse((String) response);
    }

    private void onResponse(String response) {
        if (response != null) {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.has("back")) {
                    ((j1.h_2) ((j1.h_2) j1.c_2.f(homeActivity).n(jObj.getString("back")).p(true)).f(p1.k_2.a)).w(new HomeBackgroundTarget(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HomeBackgroundCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }
}
