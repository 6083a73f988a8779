package app.livetv;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import app.network.CallbackHolder;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Exo counterpart of the EPG reply handler. The parsed current and next programme details go
 * into the activity's last* fields, whose names do not match their contents. The mapping is given
 * at each assignment below.
 */
public class ExoEpgResponseCallback implements CallbackHolder.ResponseListener {
    public final TvBoxExoTvPlayerActivity activity;
    public final Channel2 channel;

    public ExoEpgResponseCallback(TvBoxExoTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(Object response) {
        String epgContent = (String) response;
        try {
            // Below API 26 the whole reply is ignored and nothing is updated, not even the entry
            // list.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                JSONObject json = new JSONObject(epgContent);

                JSONArray epgArray = json.getJSONArray("epg_listings");
                activity.epgEntries.clear();
                for (int i = 0; i < epgArray.length(); i++) {
                    JSONObject epgJson = epgArray.getJSONObject(i);
                    EpgEntry2 entry = EpgEntry2.fromJson(epgJson, activity.serverZone, activity.localZone,activity.lastRequestCalendar,
                            activity.serverTimeFormatter, activity.lastRequestTime, activity.localTimeFormatter);
                    if (entry != null) {
                        // نكتفي بالبرنامج الحالي والجاي
                        if (i > 1) {
                            break;
                        }
                        activity.epgEntries.add(entry);

                        // هنا بنحفظ الوصف واللحظة الحالية
                        if (i == 0) { // البرنامج الحالي
                            // lastStartTime holds the full line, for example "20:00 - 21:00
                            // News".
                            activity.lastStartTime = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                            // lastEndTime holds the description.
                            activity.lastEndTime = entry.description;
                            // lastNextStartTime holds the current title, and lastNextEndTime holds
                            // the current time range.
                            activity.lastNextStartTime = entry.title;
                            activity.lastNextEndTime = entry.startTime + " - " + entry.endTime;

                            TvBoxExoTvPlayerActivity.updateSeekProgress(activity, entry);
                        }

                        if (i == 1) { // البرنامج الجاي
                            // lastCurrentTitle holds the next programme's title, and lastNextTitle
                            // holds its time range.
                            activity.lastCurrentTitle = entry.title;
                            activity.lastNextTitle = entry.startTime + " - " + entry.endTime;
                        }
                    }
                }
                // تحديث الواجهة
                (HomeActivity.isTvDevice(activity.uiModeManager,
                        activity.displayMetrics.densityDpi)
                        ? activity.shortEpgAdapterTv : activity.shortEpgAdapter).notifyDataSetChanged();
                activity.shortEpgList.invalidate();

                // If either view is null, the else branch throws on setText and the outer catch
                // skips all remaining updates.
                if (activity.channelFullProgramText != null && activity.currentProgramDateTime != null && activity.lastNextStartTime != null
                        && activity.lastNextEndTime != null) {
                    activity.channelFullProgramText.setText(activity.lastNextStartTime);
                    activity.currentProgramDateTime.setText(activity.lastNextEndTime);
                    // The current title is kept in lastEpgUrl and later copied onto the channel.
                    activity.lastEpgUrl = activity.lastNextStartTime;
                } else {
                    activity.lastEpgUrl = activity.lastNextStartTime;
                    activity.channelFullProgramText.setText("");
                    activity.currentProgramDateTime.setText("");
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                    }
                    if (activity.progressBar2 != null) {
                        activity.progressBar2.setProgress(0);
                    }
                }

                if (activity.channelNextFullProgram != null && activity.channelNextTimeText  != null && activity.lastCurrentTitle != null
                        && activity.lastNextTitle != null) {
                    activity.channelNextFullProgram.setText(activity.lastCurrentTitle);
                    activity.channelNextTimeText.setText(activity.lastNextTitle);

                } else {
                    activity.channelNextFullProgram.setText("");
                    activity.channelNextTimeText.setText("");
                }

                if (activity.viewingChannelProgram != null && activity.lastStartTime != null) {
                    activity.viewingChannelProgram.setText(activity.lastStartTime);
                } else {
                    activity.viewingChannelProgram.setText("");
                }
                // برضو انسخ للـ Desc
                if (activity.viewingChannelDesc != null && activity.lastEndTime != null) {
                    activity.viewingChannelDesc.setText(activity.lastEndTime);
                } else {
                    activity.viewingChannelDesc.setText("");
                }
                try {
                    if (channel != null && activity.channelsAdapter != null) {
                        channel.lastEpgUrl = activity.lastEpgUrl; // نخزن الـ EPG الحالي
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
