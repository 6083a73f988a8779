/*
 * Fills the splash screen's contact fields from a JSON response: the email_con view gets
 * login_email and the phone_con view gets login_phone.
 */
package app.ui;

import android.widget.TextView;

import com.android.volley.Response;
import com.calretec.link4k.R;
import com.calretec.link4k.SplashActivity;

import org.json.JSONObject;

public class LoginInfoResponseListener implements Response.Listener<JSONObject> {
    public final SplashActivity activity;

    @Override
    public void onResponse(JSONObject res) {
        JSONObject jsonObject = (JSONObject) res;
        try {
            TextView emailCon = (TextView) activity.findViewById(R.id.email_con);
            TextView phoneCon = (TextView) activity.findViewById(R.id.phone_con);
            // Each key is optional, and a missing one leaves that view's text unchanged; a missing
            // view or a bad value throws and is caught below.
            if (jsonObject.has("login_email")) {
                emailCon.setText(jsonObject.getString("login_email"));
            }
            if (jsonObject.has("login_phone")) {
                phoneCon.setText(jsonObject.getString("login_phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoginInfoResponseListener(SplashActivity activity) {
        this.activity = activity;
    }
}
