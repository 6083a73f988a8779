/*
 * Volley response handler that runs only while the VLC normal player activity is not finished. It
 * parses the reply as JSON and copies its "a3" string into noticeText. Parse errors are caught and
 * printed.
 */
package app.livetv;

import android.view.View;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;

import org.json.JSONObject;

import com.android.volley.Response;

public class VlcNormalEpgResponseListener
implements Response.Listener<String> {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public VlcNormalEpgResponseListener(TvBoxVlcNormalTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public void onResponse(String string) {
        try {
            if (!this.activity.isActivityFinished) {
                JSONObject response = new JSONObject(string);
                if (response.has("a3")) {
                    this.activity.noticeText.setText((CharSequence)response.getString("a3"));
                }
                // The notice is shown even when "a3" is missing, and then it keeps whatever text
                // it had before.
                this.activity.noticeText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
