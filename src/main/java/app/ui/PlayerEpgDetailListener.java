/*
 * Parses an EPG response for the player screen and shows the current and next programmes. Only
 * listings at indexes 0 and 1 are used: entry 0 fills the now-playing cached fields and the
 * progress, and entry 1 fills the next-programme cached fields. The shared epgEntries list is
 * refilled, the adapter chosen by isTvDevice is refreshed, the labels are set from the cached
 * strings and the channel row's epgLabel is updated. The cached fields live on the activity, so
 * values from an earlier response stay when a later one lacks that entry.
 */
package app.ui;

import android.widget.ArrayAdapter;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.XExoPlayerM3UActivity;

import app.model.ChannelItem;
import app.model.EpgEntry2;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerEpgDetailListener implements Response.Listener {
    public final XExoPlayerM3UActivity activity;
    /**
     * Channel row that receives the current programme title as its label; when null, the channel
     * list is not touched.
     */
    public final ChannelItem epgHolder;

    public PlayerEpgDetailListener(XExoPlayerM3UActivity activity, ChannelItem epgHolder) {
        this.activity = activity;
        this.epgHolder = epgHolder;
    }

    @Override
    public void onResponse(Object response) {
        String responseStr = (String) response;
        try {
            JSONObject responseObj = new JSONObject(responseStr);
            JSONArray epgListings = responseObj.getJSONArray("epg_listings");
            // Cleared before parsing so the list holds only this response's entries.
            activity.epgEntries.clear();
            for (int i = 0; i < epgListings.length(); i++) {
                EpgEntry2 entry = EpgEntry2.fromJson(
                        epgListings.getJSONObject(i), activity.epgTimeParser);
                // A null from fromJson skips that index without ending the loop, so the loop
                // breaks only at the first parseable entry past index 1. For example, entries
                // [null, A, B] give no now-playing update, A as the next programme, and a break at
                // B.
                if (entry != null) {
                    if (i <= 1) {
                        activity.epgEntries.add(entry);
                        if (i == 0) {
                            // With start S, end E and title T: cachedStartTime is "S - E     T",
                            // cachedNowTime the description, cachedEndTime the title and
                            // cachedTitle "S - E".
                            activity.cachedStartTime = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                            activity.cachedNowTime = entry.description;
                            activity.cachedEndTime = entry.title;
                            activity.cachedTitle = entry.startTime + " - " + entry.endTime;
                            XExoPlayerM3UActivity.updateEpgProgress(activity, entry);
                        }
                        if (i == 1) {
                            activity.cachedDescription = entry.title;
                            activity.cachedSubtitle = entry.startTime + " - " + entry.endTime;
                        }
                    } else {
                        break;
                    }
                }
            }
            // The TV or mobile adapter is chosen from the UI mode and screen density.
            ArrayAdapter<EpgEntry2> adapter = HomeActivity.isTvDevice(
                    activity.uiModeManager, activity.displayMetrics.densityDpi)
                    ? activity.epgTvAdapter : activity.epgAdapter;
            adapter.notifyDataSetChanged();
            activity.shortEpgList.invalidate();

            // When either view or either cached value is missing, both labels are blanked and both
            // progress bars reset to 0; epgLabel still takes cachedEndTime.
            if (activity.channelProgramText == null || activity.currentProgramTimeText == null
                    || activity.cachedEndTime == null || activity.cachedTitle == null) {
                activity.epgLabel = activity.cachedEndTime;
                activity.channelProgramText.setText("");
                activity.currentProgramTimeText.setText("");
                if (activity.progressBar != null) {
                    activity.progressBar.setProgress(0);
                }
                if (activity.bottomProgressBar != null) {
                    activity.bottomProgressBar.setProgress(0);
                }
            } else {
                activity.channelProgramText.setText(activity.cachedEndTime);
                activity.currentProgramTimeText.setText(activity.cachedTitle);
                activity.epgLabel = activity.cachedEndTime;
            }

            // The next-programme labels are filled only when both views and both cached values
            // exist.
            if (activity.nextFullProgramText == null || activity.nextProgramTimeText == null
                    || activity.cachedDescription == null || activity.cachedSubtitle == null) {
                activity.nextFullProgramText.setText("");
                activity.nextProgramTimeText.setText("");
            } else {
                activity.nextFullProgramText.setText(activity.cachedDescription);
                activity.nextProgramTimeText.setText(activity.cachedSubtitle);
            }

            if (activity.viewingProgramText == null || activity.cachedStartTime == null) {
                activity.viewingProgramText.setText("");
            } else {
                activity.viewingProgramText.setText(activity.cachedStartTime);
            }

            if (activity.viewingDescText == null || activity.cachedNowTime == null) {
                activity.viewingDescText.setText("");
            } else {
                activity.viewingDescText.setText(activity.cachedNowTime);
            }

            // Failures while updating the channel list are printed here, after all labels have
            // already been set.
            try {
                if (epgHolder != null && activity.channelAdapter != null) {
                    epgHolder.epgLabel = activity.epgLabel;
                    activity.channelAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
