package app.ui;

import android.widget.TextView;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import org.json.JSONObject;

/**
 * Home's twin of LoginInfoResponseListener: the same reply gives the support email and phone.
 */
public class HomeInfoCallback implements Response.Listener<JSONObject> {
    public final HomeActivity activity;

    public HomeInfoCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // findViewById gives null when the current layout lacks the view, hence the null
            // checks below.
            TextView emailCon = (TextView) activity.findViewById(R.id.email_con);
            TextView phoneCon = (TextView) activity.findViewById(R.id.phone_con);
            // Each field only overwrites its view when the reply has it.
            if (response.has("login_email") && emailCon != null) {
                emailCon.setText(response.getString("login_email"));
            }
            if (response.has("login_phone") && phoneCon != null) {
                phoneCon.setText(response.getString("login_phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
