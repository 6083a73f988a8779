package app.ui;

import org.json.JSONObject;

public class UpdateCheckCallback implements h1.q_2.b_2 {
    public final UpdateFragment updateFragment;

    @Override
    public void a(Object response) {
        String res = (String) response;

        try {
            if (res.trim().equals("[]")) {
                updateFragment.showNoUpdateState();
            } else {

                updateFragment.showUpdateAvailState();

                try {
                    JSONObject obj = new JSONObject(res);
                    updateFragment.apkFileName = obj.getString("file");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            updateFragment.showNoUpdateState();
            e.printStackTrace();
        }

    }

    public UpdateCheckCallback(UpdateFragment updateFragment) {
        this.updateFragment = updateFragment;
    }
}
