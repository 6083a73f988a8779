/*
 * Volley success handler that shows the "a3" string of a JSON response in the program text view,
 * unless the activity is flagged destroyed.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;

import org.json.JSONObject;

import com.android.volley.Response;

public class ExoInfoCallback implements Response.Listener<String> {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public ExoInfoCallback(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (!activity.destroyed) {
                JSONObject obj = new JSONObject(response);
                if (obj.has("a3")) {
                    activity.programTextView.setText(obj.getString("a3"));
                }
                // The view is shown even without "a3", so it keeps its earlier text; malformed
                // JSON throws first and skips this step.
                activity.programTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
