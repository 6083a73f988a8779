/*
 * Parses an EPG response for the player screen and shows only the current programme. An empty
 * listing clears the label, the viewing texts, the progress and the channel row's label. Otherwise
 * entries at indexes 0 and 1 are added, entry 0 fills cachedEpgTitle, cachedEpgDesc and epgLabel
 * and updates the channel progress, and then the views and the channel row's label are set. The
 * cached fields are activity state and are not cleared by a new response.
 */
package app.ui;

import android.util.Log;
import android.widget.ArrayAdapter;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.XExoPlayerM3UActivity;

import app.model.ChannelItem;
import app.model.EpgEntry2;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerEpgListener implements Response.Listener {
    public final XExoPlayerM3UActivity activity;
    public final ChannelItem epgHolder;

    public PlayerEpgListener(XExoPlayerM3UActivity activity, ChannelItem epgHolder) {
        this.activity = activity;
        this.epgHolder = epgHolder;
    }

    @Override
    public void onResponse(Object response) {
        String responseStr = (String) response;
        try {
            JSONObject responseObj = new JSONObject(responseStr);
            JSONArray epgListings = responseObj.getJSONArray("epg_listings");
            // Cleared so the refreshed adapter shows only this response's entries.
            activity.epgEntries.clear();
            // With no listings every programme display is reset to empty and the channel row's
            // label becomes empty.
            if (epgListings.length() == 0) {
                activity.epgLabel = "";
                activity.viewingProgramText.setText("");
                if (activity.progressBar != null) {
                    activity.progressBar.setProgress(0);
                }
                activity.viewingDescText.setText("");
                ArrayAdapter<EpgEntry2> adapter = HomeActivity.isTvDevice(
                        activity.uiModeManager, activity.displayMetrics.densityDpi)
                        ? activity.epgTvAdapter : activity.epgAdapter;
                adapter.notifyDataSetChanged();
                activity.shortEpgList.invalidate();
                epgHolder.epgLabel = "";
                activity.channelAdapter.notifyDataSetChanged();
            } else {
                // Stops after index 1 whether or not entries parse, so at most two are added; if
                // entry 0 is null, the cached fields keep their earlier values.
                for (int i = 0; i < epgListings.length() && i <= 1; i++) {
                    EpgEntry2 entry = EpgEntry2.fromJson(
                            epgListings.getJSONObject(i), activity.epgTimeParser);
                    if (entry != null) {
                        activity.epgEntries.add(entry);
                        if (i == 0) {
                            // With start S, end E and title T this gives "S - E     T", while
                            // epgLabel gets just T.
                            activity.cachedEpgTitle = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                            activity.cachedEpgDesc = entry.description;
                            activity.epgLabel = entry.title;
                            XExoPlayerM3UActivity.updateChannelProgress(activity, entry, epgHolder);
                        }
                    }
                }
                ArrayAdapter<EpgEntry2> adapter = HomeActivity.isTvDevice(
                        activity.uiModeManager, activity.displayMetrics.densityDpi)
                        ? activity.epgTvAdapter : activity.epgAdapter;
                adapter.notifyDataSetChanged();
                activity.shortEpgList.invalidate();

                // If no title was ever cached, the label and the progress are reset.
                if (activity.viewingProgramText == null || activity.cachedEpgTitle == null) {
                    activity.epgLabel = "";
                    activity.viewingProgramText.setText("");
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                    }
                } else {
                    activity.viewingProgramText.setText(activity.cachedEpgTitle);
                }

                if (activity.viewingDescText == null || activity.cachedEpgDesc == null) {
                    activity.viewingDescText.setText("");
                } else {
                    activity.viewingDescText.setText(activity.cachedEpgDesc);
                }

                // The channel row gets the current label and the list is redrawn; the log records
                // the channel name with that label.
                try {
                    if (epgHolder != null && activity.channelAdapter != null) {
                        epgHolder.epgLabel = activity.epgLabel;
                        activity.channelAdapter.notifyDataSetChanged();
                        Log.d("XExoPlayerM3UActivity", "onResponse: " + epgHolder.name + " " + activity.epgLabel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
