package app.livetv;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import app.network.CallbackHolder;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses an EPG JSON reply for the given channel and fills the activity's current and next
 * programme fields and views. Any parse or view error is caught and only printed, so the screen
 * keeps its old text.
 */
public class IjkEpgResponseCallback2 implements CallbackHolder.ResponseListener {
    public final TvBoxIjkTvPlayerActivity activity;
    public final Channel2 channel;

    public IjkEpgResponseCallback2(TvBoxIjkTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(Object response) {
        // The response must be a String; any other type throws ClassCastException outside the try
        // block.
        String epgContent = (String) response;
        try {
            JSONObject json = new JSONObject(epgContent);

            // A reply without "epg_listings" throws here before the old entries are cleared, so
            // the previous programme stays on screen.
            JSONArray epgArray = json.getJSONArray("epg_listings");

            activity.epgEntries.clear();
            for (int i = 0; i < epgArray.length(); i++) {
                JSONObject epgJson = epgArray.getJSONObject(i);
                EpgEntry2 entry = EpgEntry2.fromJsonSimple(epgJson, activity.requestTime);
                if (entry != null) {
                    // نكتفي بالبرنامج الحالي والجاي
                    if (i > 1) {
                        break;
                    }
                    activity.epgEntries.add(entry);

                    // هنا بنحفظ الوصف واللحظة الحالية
                    if (i == 0) { // البرنامج الحالي
                        // With a start of "20:00", an end of "21:00" and a title of "News", this
                        // gives "20:00 - 21:00     News".
                        activity.currentProgramText = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                        activity.currentDesc = entry.description;
                        activity.currentTitle = entry.title;
                        activity.currentTimeRange = entry.startTime + " - " + entry.endTime;
                        TvBoxIjkTvPlayerActivity.updateSeekProgress(activity, entry);
                    }
                    if (i == 1) { // البرنامج الجاي
                        activity.nextTitle = entry.title;
                        activity.nextTimeRange = entry.startTime + " - " + entry.endTime;
                    }
                }
            }
            // تحديث الواجهة
            (HomeActivity.isTvDevice(activity.uiModeManager,
                    activity.displayMetrics.densityDpi)
                    ? activity.shortEpgAdapterTv : activity.shortEpgAdapter).notifyDataSetChanged();
            activity.shortEpgList.invalidate();

            // تحديث العنوان والوقت الحالي
            if (activity.titleText != null && activity.timeText   != null && activity.currentTitle != null && activity.currentTimeRange != null) {
                activity.titleText.setText(activity.currentTitle);
                activity.timeText.setText(activity.currentTimeRange);
                // The title recorded here is what gets stored on the channel below.
                activity.lastEpgTitle = activity.currentTitle;
            } else {
                activity.lastEpgTitle = activity.currentTitle;
                activity.titleText.setText("");
                activity.timeText.setText("");
                if (activity.progressBar != null) {
                    activity.progressBar.setProgress(0);
                }
                if (activity.progressBar2 != null) {
                    activity.progressBar2.setProgress(0);
                }
            }
            if (activity.nextTitleText != null && activity.nextTimeText  != null && activity.nextTitle != null  && activity.nextTimeRange != null) {
                activity.nextTitleText.setText(activity.nextTitle);
                activity.nextTimeText.setText(activity.nextTimeRange);

            } else {
                activity.nextTitleText.setText("");
                activity.nextTimeText.setText("");
            }

            if (activity.programText != null && activity.currentProgramText  != null ) {
                activity.programText.setText(activity.currentProgramText );
            } else {
                activity.programText.setText("");
            }
            // برضو انسخ للـ Desc
            if (activity.descText != null && activity.currentDesc != null) {
                activity.descText.setText(activity.currentDesc);
            } else {
                activity.descText.setText("");
            }
            try {
                if (channel != null && activity.channelsAdapter != null) {
                    // The field is named lastEpgUrl, but it stores the current programme title.
                    channel.lastEpgUrl = activity.lastEpgTitle; // نخزن الـ EPG الحالي
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
