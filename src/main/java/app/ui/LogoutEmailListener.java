/*
 * Volley JSON callback that shows the response's logout_email value in the fragment's
 * supportEmailView.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class LogoutEmailListener implements Response.Listener<JSONObject> {
    public final LogoutFragment accountFragment;

    public LogoutEmailListener(LogoutFragment instance) {
        this.accountFragment = instance;
    }

    @Override
    public void onResponse(JSONObject obj) {
        JSONObject jSONObject = (JSONObject) obj;
        try {
            // A response without the key leaves the view unchanged; any failure while reading it
            // is caught and printed.
            if (jSONObject.has("logout_email")) {
                this.accountFragment.supportEmailView.setText(jSONObject.getString("logout_email"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
