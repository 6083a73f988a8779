/*
 * Handles the channel list response by passing each element of the JSON array to
 * ChannelItem.fromJson, which fills ChannelItem.channelsByName. It then hides the connecting
 * indicator and opens the live screen with the URL given at construction.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;

import app.model.ChannelItem;
import com.calretec.link4k.HomeActivity;

import org.json.JSONArray;

public class HomeDataCallback implements Response.Listener<String> {
    public final HomeActivity activity;
    public final String url;

    public HomeDataCallback(HomeActivity homeActivity, String urlString) {
        activity = homeActivity;
        url=urlString;

    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray itemModels = new JSONArray(response);
            for (int id = 0; id < itemModels.length(); id++) {
                ChannelItem.fromJson(itemModels.getJSONObject(id));

            }
            Log.d("HomeActivity", "onResponse: " + ChannelItem.channelsByName.size());
            // Reached only when the whole array has parsed; any exception skips the screen change.
            activity.hideConnecting();
            activity.openLiveScreen(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
