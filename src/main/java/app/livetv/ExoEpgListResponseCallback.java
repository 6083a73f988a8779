/*
 * Handles a Volley reply carrying a channel's EPG as JSON, and fills the Exo player activity's
 * short EPG list, its current-programme line, its description text and the channel's stored EPG
 * title. Only the first two listings are used. Only the first one sets the current-programme
 * fields and the progress update, while the second only joins the list. An empty listing array
 * blanks the texts, zeroes the progress bar and clears the channel's currentEpg. Nothing runs
 * below API 26, and every exception is printed rather than rethrown.
 */
package app.livetv;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import com.android.volley.Response;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built once per request with the channel the reply belongs to, so the title can be written back
 * onto that channel.
 */
public class ExoEpgListResponseCallback implements Response.Listener<String>{
    public final TvBoxExoTvPlayerActivity activity;
    public final Channel2 channel;

    public ExoEpgListResponseCallback(TvBoxExoTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Below Android O the reply is dropped whole, and the list and texts keep what they
            // showed before.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                JSONObject json = new JSONObject(response);

                // A missing or non-array "epg_listings" throws here, and the outer catch prints it
                // before anything on screen changes.
                JSONArray epgArray = json.getJSONArray("epg_listings");
                // Cleared before filling, so the list holds only this reply's listings and never
                // grows across calls.
                activity.epgEntries.clear();
                if (epgArray.length() == 0) {
                    activity.epgText = "";
                    activity.viewingChannelProgram.setText("");
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                    }
                    activity.viewingChannelDesc.setText("");
                    (HomeActivity.isTvDevice(activity.uiModeManager,
                            activity.displayMetrics.densityDpi)
                            ? activity.shortEpgAdapterTv : activity.shortEpgAdapter).notifyDataSetChanged();
                    activity.shortEpgList.invalidate();
                    channel.currentEpg = "";
                } else {
                    // نكتفي بالبرنامج الحالي والجاي
                    for (int i = 0; i < epgArray.length() && i <= 1; i++) {
                        // The loop bound i <= 1 caps parsing at two listings, so an array of five
                        // reads indices 0 and 1 only.
                        JSONObject epgJson = epgArray.getJSONObject(i);
                        EpgEntry2 entry = EpgEntry2.fromJson(epgJson, activity.serverZone, activity.localZone, activity.requestStartCalendar,
                                activity.timeFormatter, activity.requestedDate, activity.dateFormatter);
                        // A null from fromJson skips that listing. If index 0 is skipped,
                        // lastShortEpgUrl, lastShortEpgKey and epgText keep the values of an
                        // earlier reply.
                        if (entry != null) {
                            activity.epgEntries.add(entry);

                            // هنا بنحفظ الوصف واللحظة الحالية
                            if (i == 0) { // البرنامج الحالي
                                // The program line joins the time range and title with five
                                // spaces, for example "20:00 - 21:00     News". The description
                                // goes into lastShortEpgKey on the next line.
                                activity.lastShortEpgUrl = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                                activity.lastShortEpgKey = entry.description;
                                activity.epgText = entry.title;
                                // Hands the current listing to the activity's static progress
                                // update for this channel.
                                TvBoxExoTvPlayerActivity.updateChannelProgress(activity, entry, channel);
                            }
                        }
                    }
                    // تحديث الواجهة
                    (HomeActivity.isTvDevice(activity.uiModeManager,
                            activity.displayMetrics.densityDpi)
                            ? activity.shortEpgAdapterTv : activity.shortEpgAdapter).notifyDataSetChanged();
                    activity.shortEpgList.invalidate();


                    // The program line falls back to empty only when no current listing has been
                    // parsed by this or an earlier reply.
                    if (activity.viewingChannelProgram != null && activity.lastShortEpgUrl != null) {
                        activity.viewingChannelProgram.setText(activity.lastShortEpgUrl);
                    } else {
                        activity.epgText = "";
                        activity.viewingChannelProgram.setText("");
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(0);
                        }
                    }
                    // برضو انسخ للـ Desc
                    if (activity.viewingChannelDesc != null && activity.lastShortEpgKey != null) {
                        activity.viewingChannelDesc.setText(activity.lastShortEpgKey);
                    } else {
                        activity.viewingChannelDesc.setText("");
                    }
                    try {
                        // The title is copied onto the channel only once the activity has a
                        // channel adapter. A failure here is caught on its own, so the texts set
                        // above stay.
                        if (channel != null && activity.channelsAdapter != null) {
                            channel.currentEpg = activity.epgText; // نخزن الـ EPG الحالي
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
