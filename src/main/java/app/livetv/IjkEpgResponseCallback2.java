/*
 * Parses a channel's EPG JSON reply for the Ijk player activity. It keeps the first two listings
 * in the short EPG list and sets the current and next programme views through the pendingKey
 * fields. The mapping is: 1 is the full line, 2 the description, 3 the current title, 4 the
 * current range, 5 the next title, 6 the next range and 8 the title copied to the channel. Unlike
 * the Exo handlers, it has no Android version gate and parses listings with the activity's short
 * time format. The pendingKey fields are never reset, so missing listings leave earlier values
 * showing.
 */
package app.livetv;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import com.android.volley.Response;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

public class IjkEpgResponseCallback2 implements Response.Listener {
    public final TvBoxIjkTvPlayerActivity activity;
    public final Channel2 channel;

    public IjkEpgResponseCallback2(TvBoxIjkTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(Object response) {
        // The request must deliver its body as a String. This cast sits before the try, so it is
        // not covered by the catch below.
        String epgContent = (String) response;
        try {
            JSONObject json = new JSONObject(epgContent);

            JSONArray epgArray = json.getJSONArray("epg_listings");

            activity.epgEntries.clear();
            for (int i = 0; i < epgArray.length(); i++) {
                JSONObject epgJson = epgArray.getJSONObject(i);
                EpgEntry2 entry = EpgEntry2.fromJson(epgJson, activity.shortTimeFormat);
                if (entry != null) {
                    // نكتفي بالبرنامج الحالي والجاي
                    if (i > 1) {
                        // Reached only for a non-null listing at index 2 or later, so up to two
                        // listings are kept.
                        break;
                    }
                    activity.epgEntries.add(entry);

                    // هنا بنحفظ الوصف واللحظة الحالية
                    if (i == 0) { // البرنامج الحالي
                        // Full line for the program title view, for example "20:00 - 21:00
                        // News", with five spaces before the title.
                        activity.pendingKey1 = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                        activity.pendingKey2 = entry.description;
                        activity.pendingKey3 = entry.title;
                        activity.pendingKey4 = entry.startTime + " - " + entry.endTime;
                        // Updates the progress bars from the current listing's start and end.
                        TvBoxIjkTvPlayerActivity.updateEpgProgress(activity, entry);
                    }
                    if (i == 1) { // البرنامج الجاي
                        // Next programme title and its time range feed the next panel below.
                        activity.pendingKey5 = entry.title;
                        activity.pendingKey6 = entry.startTime + " - " + entry.endTime;
                    }
                }
            }
            // تحديث الواجهة
            (HomeActivity.isTvDevice(activity.uiModeManager,
                    activity.displayMetrics.densityDpi)
                    ? activity.shortEpgTvAdapter : activity.shortEpgAdapter).notifyDataSetChanged();
            activity.shortEpgList.invalidate();

            // تحديث العنوان والوقت الحالي
            if (activity.channelFullProgram != null && activity.currentDateTimeText   != null && activity.pendingKey3 != null && activity.pendingKey4 != null) {
                activity.channelFullProgram.setText(activity.pendingKey3);
                activity.currentDateTimeText.setText(activity.pendingKey4);
                // pendingKey8 holds the current title on both branches and is later stored on the
                // channel.
                activity.pendingKey8 = activity.pendingKey3;
            } else {
                activity.pendingKey8 = activity.pendingKey3;
                activity.channelFullProgram.setText("");
                activity.currentDateTimeText.setText("");
                if (activity.progressBar != null) {
                    activity.progressBar.setProgress(0);
                }
                if (activity.secondProgressBar != null) {
                    activity.secondProgressBar.setProgress(0);
                }
            }
            // Blanked when this or an earlier reply never supplied a second listing.
            if (activity.nextProgramText != null && activity.nextDateTimeText  != null && activity.pendingKey5 != null  && activity.pendingKey6 != null) {
                activity.nextProgramText.setText(activity.pendingKey5);
                activity.nextDateTimeText.setText(activity.pendingKey6);

            } else {
                activity.nextProgramText.setText("");
                activity.nextDateTimeText.setText("");
            }

            // programTitle shows the full line with times, not the bare title.
            if (activity.programTitle != null && activity.pendingKey1  != null ) {
                activity.programTitle.setText(activity.pendingKey1 );
            } else {
                activity.programTitle.setText("");
            }
            // برضو انسخ للـ Desc
            if (activity.channelDescText != null && activity.pendingKey2 != null) {
                activity.channelDescText.setText(activity.pendingKey2);
            } else {
                activity.channelDescText.setText("");
            }
            try {
                // The title reaches the channel only once the activity has a channel adapter. A
                // failure is caught here so the views set above stay.
                if (channel != null && activity.channelAdapter != null) {
                    // The channel keeps the current programme title for its list row.
                    channel.currentEpg = activity.pendingKey8; // نخزن الـ EPG الحالي
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
