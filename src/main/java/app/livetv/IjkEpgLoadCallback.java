/*
 * Volley success handler for a channel's short EPG in the Ijk player. It parses the "epg_listings"
 * array and keeps the current and next programme in the activity's EPG list and pending text
 * fields. It then refreshes the short EPG list, copies those fields into the info views and stores
 * the current title on the channel. Parsing runs only on Android 8.0 (API 26) and later; below
 * that the response is ignored. Any exception is printed and stops the remaining updates.
 */
package app.livetv;

import android.os.Build;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Channel2;
import app.model.EpgEntry2;
import com.android.volley.Response;

public class IjkEpgLoadCallback implements Response.Listener {
    public final TvBoxIjkTvPlayerActivity activity;
    public final Channel2 channel;

    public IjkEpgLoadCallback(TvBoxIjkTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener type delivers an Object, so the body is cast to String before parsing.
        String bodyy = (String) response;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONArray epgListings = new JSONObject(bodyy).getJSONArray("epg_listings");
                // Only the list is emptied; the pending fields are not reset. An empty or short
                // listing therefore leaves the previous values, and they are shown again below.
                activity.epgEntries.clear();

                for (int i = 0; i < epgListings.length(); i++) {
                    JSONObject obj = epgListings.getJSONObject(i);
                    EpgEntry2 entry = EpgEntry2.fromJson(
                            obj,
                            activity.zoneId,
                            activity.deviceZoneId,
                            activity.startCalendar,
                            activity.timeFormatter,
                            activity.todayDate,
                            activity.dateFormatter);

                    // Null entries are skipped before the index check, so i is the position in the
                    // JSON array. If entry 0 is null, entry 1 is still added but fills only the
                    // next-programme fields.
                    if (entry == null) {
                        continue;
                    }

                    // At most positions 0 and 1 are kept; the first later entry ends the loop.
                    if (i > 1) break;

                    activity.epgEntries.add(entry);
                    if (i == 0) {
                        // For example, start "10:00", end "11:00" and title "News" give "10:00 -
                        // 11:00     News", with five spaces before the title.
                        activity.pendingKey1 = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                        activity.pendingKey2 = entry.description;
                        // pendingKey3 holds the programme title and pendingKey4 holds "start - end".
                        // pendingKey5 and pendingKey6 follow the same pattern.
                        activity.pendingKey3 = entry.title;
                        activity.pendingKey4 = entry.startTime + " - " + entry.endTime;
                        TvBoxIjkTvPlayerActivity.updateEpgProgress(activity, entry);
                    }
                    if (i == 1) {
                        activity.pendingKey5 = entry.title;
                        activity.pendingKey6 = entry.startTime + " - " + entry.endTime;
                    }
                }

                (HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi)
                        ? activity.shortEpgTvAdapter
                        : activity.shortEpgAdapter).notifyDataSetChanged();
                // The TV check picks which of the two adapters is notified; invalidate then asks
                // the list to redraw.
                activity.shortEpgList.invalidate();

                if (activity.channelFullProgram != null && activity.currentDateTimeText != null
                        && activity.pendingKey3 != null && activity.pendingKey4 != null) {
                    activity.channelFullProgram.setText(activity.pendingKey3);
                    activity.currentDateTimeText.setText(activity.pendingKey4);
                    // pendingKey8 is assigned in both branches, so it always mirrors pendingKey3,
                    // which may be null.
                    activity.pendingKey8 = activity.pendingKey3;
                } else {
                    activity.pendingKey8 = activity.pendingKey3;
                    activity.channelFullProgram.setText("");
                    activity.currentDateTimeText.setText("");

                    // With no current programme, both progress bars are reset to zero.
                    if (activity.progressBar != null) activity.progressBar.setProgress(0);
                    if (activity.secondProgressBar != null) activity.secondProgressBar.setProgress(0);
                }

                // The next-programme views are filled only when both pending next values exist;
                // otherwise they are cleared.
                if (activity.nextProgramText != null && activity.nextDateTimeText != null
                        && activity.pendingKey5 != null && activity.pendingKey6 != null) {
                    activity.nextProgramText.setText(activity.pendingKey5);
                    activity.nextDateTimeText.setText(activity.pendingKey6);
                } else {
                    activity.nextProgramText.setText("");
                    activity.nextDateTimeText.setText("");
                }

                if (activity.programTitle != null && activity.pendingKey1 != null) {
                    activity.programTitle.setText(activity.pendingKey1);
                } else {
                    activity.programTitle.setText("");
                }

                if (activity.channelDescText != null && activity.pendingKey2 != null) {
                    activity.channelDescText.setText(activity.pendingKey2);
                } else {
                    activity.channelDescText.setText("");
                }

                try {
                    if (channel != null && activity.channelAdapter != null) {
                        // The result is stored on the channel only while channelAdapter exists.
                        channel.currentEpg = activity.pendingKey8;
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
