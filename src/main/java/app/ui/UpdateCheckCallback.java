/*
 * Handles the update check reply for UpdateFragment. The body "[]" means no update; any other body
 * shows the update button and stores the JSON "file" value in apkFileName, which the button later
 * downloads.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class UpdateCheckCallback implements Response.Listener<String> {
    public final UpdateFragment updateFragment;

    @Override
    public void onResponse(String response) {
        String res = (String) response;

        try {
            if (res.trim().equals("[]")) {
                updateFragment.showNoUpdateState();
            } else {

                // The button is shown before parsing, so a body that is not JSON still shows it
                // with apkFileName unchanged, which is empty by default.
                updateFragment.showUpdateAvailState();

                try {
                    JSONObject obj = new JSONObject(res);
                    updateFragment.apkFileName = obj.getString("file");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            // Reached when the body is null and trim throws; the screen then shows that no update
            // is available.
            updateFragment.showNoUpdateState();
            e.printStackTrace();
        }

    }

    public UpdateCheckCallback(UpdateFragment updateFragment) {
        this.updateFragment = updateFragment;
    }
}
