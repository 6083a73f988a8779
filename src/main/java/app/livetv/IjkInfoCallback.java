/*
 * Volley listener that shows the Ijk player's next-programme text from a JSON response.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class IjkInfoCallback implements Response.Listener<String> {
    public final TvBoxIjkNormalTvPlayerActivity activity;

    @Override
    public void onResponse(String response) {
        try {
            // A destroyed activity leaves its views untouched.
            if (activity.destroyed) {
                return;
            }
            JSONObject infoRoot = new JSONObject(response);
            // The "a3" key is optional; without it the previous text stays, but the view is still
            // made visible.
            if (infoRoot.has("a3")) {
                activity.nextProgramView.setText(infoRoot.getString("a3"));
            }
            activity.nextProgramView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IjkInfoCallback(TvBoxIjkNormalTvPlayerActivity act) {
        activity = act;
    }
}
