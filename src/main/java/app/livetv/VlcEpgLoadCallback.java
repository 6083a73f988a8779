/*
 * Volley success handler for the VLC player's short EPG. It parses the "epg_listings" array and
 * keeps up to the first two listings in the activity's EPG list and cached text fields. It then
 * refreshes the short EPG list, copies the cached text into the current, next, title and
 * description views, and stores the current title on the channel. No API-level check guards
 * parsing. Any exception is printed and abandons the remaining updates.
 */
package app.livetv;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Channel2;
import app.model.EpgEntry2;
import com.android.volley.Response;

public class VlcEpgLoadCallback implements Response.Listener<String> {
    public final TvBoxVlcTvPlayerActivity activity;
    public final Channel2 channel;

    public VlcEpgLoadCallback(TvBoxVlcTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray epgListings = new JSONObject(response).getJSONArray("epg_listings");
            // Only the list is emptied; the cached fields keep earlier values when the new listing
            // is empty or short, and those old values are displayed below.
            activity.epgEntries.clear();

            for (int i = 0; i < epgListings.length(); i++) {
                EpgEntry2 entry = EpgEntry2.fromJson(
                        epgListings.getJSONObject(i),
                        activity.timeFormat);

                // Null entries are skipped before the index check, so i counts JSON positions; a
                // null first entry means only the next-programme fields change.
                if (entry == null) {
                    continue;
                }

                if (i > 1) break;
                activity.epgEntries.add(entry);

                if (i == 0) {
                    // For example, start "20:00", end "21:00" and title "Film" give "20:00 - 21:00
                    // Film".
                    activity.cachedEpgTitle = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                    activity.cachedEpgDesc = entry.description;
                    // cachedEpgStart receives the title and cachedEpgEnd the "start - end" range;
                    // cachedEpgTime and cachedEpgExtra get the same pair for the next programme.
                    activity.cachedEpgStart = entry.title;
                    activity.cachedEpgEnd = entry.startTime + " - " + entry.endTime;
                    TvBoxVlcTvPlayerActivity.updateProgress(activity, entry);
                }
                if (i == 1) {
                    activity.cachedEpgTime = entry.title;
                    activity.cachedEpgExtra = entry.startTime + " - " + entry.endTime;
                }
            }

            (HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi)
                    ? activity.tvEpgAdapter
                    : activity.phoneEpgAdapter).notifyDataSetChanged();
            // The TV check selects which adapter is told its data changed.
            activity.shortEpgList.invalidate();

            if (activity.channelFullProgram != null && activity.currentProgramTime != null
                    && activity.cachedEpgStart != null && activity.cachedEpgEnd != null) {
                activity.channelFullProgram.setText(activity.cachedEpgStart);
                activity.currentProgramTime.setText(activity.cachedEpgEnd);
                // epgBlankFlag is set to the current title in both branches, so it may be null,
                // and it is the value that ends up in channel.currentEpg.
                activity.epgBlankFlag = activity.cachedEpgStart;
            } else {
                activity.epgBlankFlag = activity.cachedEpgStart;
                activity.channelFullProgram.setText("");
                activity.currentProgramTime.setText("");

                // Without a current programme, both progress bars are reset to zero.
                if (activity.progressBar != null) activity.progressBar.setProgress(0);
                if (activity.infoProgressBar != null) activity.infoProgressBar.setProgress(0);
            }

            if (activity.nextProgramText != null && activity.nextProgramTime != null
                    && activity.cachedEpgTime != null && activity.cachedEpgExtra != null) {
                activity.nextProgramText.setText(activity.cachedEpgTime);
                activity.nextProgramTime.setText(activity.cachedEpgExtra);
            } else {
                activity.nextProgramText.setText("");
                activity.nextProgramTime.setText("");
            }

            if (activity.programTitleText != null && activity.cachedEpgTitle != null) {
                activity.programTitleText.setText(activity.cachedEpgTitle);
            } else {
                activity.programTitleText.setText("");
            }

            if (activity.programDescText != null && activity.cachedEpgDesc != null) {
                activity.programDescText.setText(activity.cachedEpgDesc);
            } else {
                activity.programDescText.setText("");
            }

            try {
                if (channel != null && activity.channelAdapter != null) {
                    // The channel receives the title only while channelAdapter exists.
                    channel.currentEpg = activity.epgBlankFlag;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
