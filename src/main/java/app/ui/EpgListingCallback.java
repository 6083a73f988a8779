/*
 * Handles the Volley response of a short-EPG request for one channel in the M3U player. It parses
 * the "epg_listings" array into the activity's epgEntries and stores the current and next
 * programme texts in the activity's cached fields. It then copies those texts into the player's
 * views and refreshes the EPG adapter. Finally, epgLabel is copied onto the given channel item and
 * the channel adapter is refreshed. The body runs only on API 26 or newer; on older devices the
 * response is dropped.
 */
package app.ui;

import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.XExoPlayerM3UActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgListingCallback implements Response.Listener<String> {
    public final app.model.ChannelItem channelItem;
    public final XExoPlayerM3UActivity activity;

    public EpgListingCallback(XExoPlayerM3UActivity activity, app.model.ChannelItem item) {
        this.channelItem = item;
        this.activity = activity;
    }

    @Override
    public void onResponse(String obj) {
        try {

            // Below API level 26 nothing is parsed or shown, and the list and views keep whatever
            // they held before.
            if (Build.VERSION.SDK_INT >= 26) {
                JSONArray jSONArray = new JSONObject(obj).getJSONArray("epg_listings");
                // The list is cleared only after getJSONArray succeeds. A response without
                // "epg_listings" throws first, so the previous list stays on screen.
                this.activity.epgEntries.clear();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    XExoPlayerM3UActivity player = this.activity;
                    // fromJson receives the activity's zone, calendar and formatter state. A null
                    // result skips the entry, but i still advances.
                    app.model.EpgEntry2 parse = app.model.EpgEntry2.fromJson(jSONObject, player.zoneId, player.zoneIdDefault, player.lastCalendar, player.timeFormatter, player.currentDateText, player.dateFormatter);
                    if (parse != null) {
                        // Only the current and the next programme are kept
                        if (i > 1) {
                            break;
                        }
                        this.activity.epgEntries.add(parse);
                        // These checks use the array index, not a count of kept entries. If entry
                        // 0 parses to null, entry 1 is still taken as the next programme and no
                        // current-programme fields are set. Those fields are not reset here, so
                        // values from an earlier response remain.
                        if (i == 0) {
                            // Example: start "20:00", end "21:00" and title "News" give "20:00 -
                            // 21:00     News", with five spaces before the title. cachedEndTime
                            // then holds the title and cachedTitle holds the time range, which is
                            // what the view code below reads.
                            this.activity.cachedStartTime = parse.startTime + " - " + parse.endTime + "     " + parse.title;
                            XExoPlayerM3UActivity playerActivity = this.activity;
                            playerActivity.cachedNowTime = parse.description;
                            playerActivity.cachedEndTime = parse.title;
                            playerActivity.cachedTitle = parse.startTime + " - " + parse.endTime;
                            XExoPlayerM3UActivity.updateEpgProgress(this.activity, parse);
                        }
                        if (i == 1) {
                            this.activity.cachedDescription = parse.title;
                            XExoPlayerM3UActivity playerActivity = this.activity;
                            playerActivity.cachedSubtitle = parse.startTime + " - " + parse.endTime;
                        }
                    }
                }

                // The TV layout and the phone layout use separate adapters, chosen by isTvDevice
                // from the UI mode and the screen density; only the chosen adapter is refreshed.
                ArrayAdapter arrayAdapter = HomeActivity.isTvDevice(this.activity.uiModeManager, this.activity.displayMetrics.densityDpi) ? this.activity.epgTvAdapter : this.activity.epgAdapter;
                arrayAdapter.notifyDataSetChanged();
                this.activity.shortEpgList.invalidate();

                // If any current-programme view or text is missing, both current-programme texts
                // are cleared and the progress bars reset to 0. epgLabel still takes
                // cachedEndTime, which may be null.
                if (this.activity.channelProgramText == null || this.activity.currentProgramTimeText == null || this.activity.cachedEndTime == null || this.activity.cachedTitle == null) {
                    this.activity.epgLabel = this.activity.cachedEndTime;
                    this.activity.channelProgramText.setText("");
                    this.activity.currentProgramTimeText.setText("");
                    if (this.activity.progressBar != null) {
                        this.activity.progressBar.setProgress(0);
                    }
                    if (this.activity.bottomProgressBar != null) {
                        this.activity.bottomProgressBar.setProgress(0);
                    }
                } else {
                    this.activity.channelProgramText.setText(this.activity.cachedEndTime);
                    this.activity.currentProgramTimeText.setText(this.activity.cachedTitle);
                    this.activity.epgLabel = this.activity.cachedEndTime;
                }
                // The next-programme views are filled only when both views and both cached texts
                // exist; otherwise both are blanked.
                if (this.activity.nextFullProgramText != null && this.activity.nextProgramTimeText != null && this.activity.cachedDescription != null && this.activity.cachedSubtitle != null) {
                    this.activity.nextFullProgramText.setText(this.activity.cachedDescription);
                    this.activity.nextProgramTimeText.setText(this.activity.cachedSubtitle);
                } else {
                    this.activity.nextFullProgramText.setText("");
                    this.activity.nextProgramTimeText.setText("");
                }
                XExoPlayerM3UActivity programActivity = this.activity;
                TextView textView = programActivity.viewingProgramText;
                // The info overlay shows the combined time-and-title line and the description, or
                // empty text when nothing was cached.
                if (programActivity.cachedStartTime != null) {
                    textView.setText(programActivity.cachedStartTime);
                } else {
                    textView.setText("");
                }
                XExoPlayerM3UActivity descActivity = this.activity;
                TextView textView2 = descActivity.viewingDescText;
                if (descActivity.cachedNowTime != null) {
                    textView2.setText(descActivity.cachedNowTime);
                } else {
                    textView2.setText("");
                }
                try {
                    // This step has its own try block, so a failure while updating the channel
                    // list is logged without reaching the outer handler.
                    if (this.channelItem != null && this.activity.channelAdapter != null) {
                        this.channelItem.epgLabel = this.activity.epgLabel;
                        this.activity.channelAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
