/*
 * Handles the splash screen's first server reply. A body that reads "null" once trimmed and
 * stripped of spaces, or one that throws while parsing, goes to SplashActivity.loadBackup.
 * Otherwise the JSON's login and url values are stored in AppConstants and
 * SplashActivity.checkSavedLogin runs.
 */
package app.ui;

import android.util.Log;

import com.calretec.link4k.SplashActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class SplashLoginCallback implements Response.Listener<String> {
    public final SplashActivity splashActivity;

    @Override
    public void onResponse(String response) {
        String res = (String) response;
        try {
            // Removing every space means bodies such as " null " or "nu ll" both count as null.
            String result = res.trim().replace(" ", "");

            if (result ==  null || result == "null" || result.equals("null")){
                Log.d("SplashActivity", "onResponse: 1st null");
                SplashActivity.loadBackup(splashActivity);
            }
            else {
                // The original untrimmed body is parsed, not the space-stripped copy.
                JSONObject obj = new JSONObject(res);
                AppConstants.login = obj.getString("login");
                // The same url value is stored as both serverUrl and baseUrl.
                AppConstants.serverUrl = obj.getString("url");
                AppConstants.baseUrl = obj.getString("url");


                // Runs only after all three fields are set; a missing "url" key throws after login
                // is already assigned.
                SplashActivity.checkSavedLogin(splashActivity);
            }
        } catch (Exception e) {
            // Reached on a null body, bad JSON or a missing key, and takes the same backup path as
            // a "null" body.
            Log.d("SplashActivity", "onResponse: 1st null");
            SplashActivity.loadBackup(splashActivity);
            e.printStackTrace();
        }
    }

    public SplashLoginCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }
}
