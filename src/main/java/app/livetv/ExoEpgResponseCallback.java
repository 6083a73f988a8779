/*
 * Parses a channel's EPG JSON reply for the Exo player activity and fills two panels: the current
 * programme (title, time range, full line, description) and the next programme (title, time
 * range). The reply's first two non-skipped listings are stored into the short EPG list. The
 * activity's current and next fields are not cleared first, so a reply with fewer listings leaves
 * earlier values in place. The views are then set from those fields. Each view is cleared when a
 * field is missing, and the current title is finally copied onto the channel. The work runs only
 * on API 26 and above, and exceptions are printed.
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
 * The Exo counterpart of the EPG reply handler. The parsed current and next programme details go
 * into the activity's currentProgram* and nextProgram* fields, whose names do not match their
 * contents. The mapping is given at each assignment below.
 */
public class ExoEpgResponseCallback implements Response.Listener<String> {
    public final TvBoxExoTvPlayerActivity activity;
    public final Channel2 channel;

    public ExoEpgResponseCallback(TvBoxExoTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(String response) {
        try {
            // On devices below Android O the reply is ignored and every view keeps its previous
            // text.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                JSONObject json = new JSONObject(response);

                JSONArray epgArray = json.getJSONArray("epg_listings");
                // Emptied first so the list reflects only this reply.
                activity.epgEntries.clear();
                for (int i = 0; i < epgArray.length(); i++) {
                    JSONObject epgJson = epgArray.getJSONObject(i);
                    EpgEntry2 entry = EpgEntry2.fromJson(epgJson, activity.serverZone, activity.localZone,activity.requestStartCalendar,
                            activity.timeFormatter, activity.requestedDate, activity.dateFormatter);
                    if (entry != null) {
                        // نكتفي بالبرنامج الحالي والجاي
                        if (i > 1) {
                            // The break is reached only for a non-null listing, so parsing
                            // continues past index 1 until a parsable listing turns up at index 2
                            // or later.
                            break;
                        }
                        activity.epgEntries.add(entry);

                        // هنا بنحفظ الوصف واللحظة الحالية
                        if (i == 0) { // البرنامج الحالي
                            // currentProgramTitle holds the full line, for example "20:00 - 21:00
                            // News".
                            activity.currentProgramTitle = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                            // currentProgramDesc holds the description.
                            activity.currentProgramDesc = entry.description;
                            // currentProgramStart holds the current title, and currentProgramEnd holds
                            // the current time range.
                            activity.currentProgramStart = entry.title;
                            activity.currentProgramEnd = entry.startTime + " - " + entry.endTime;

                            // Drives the progress bars from the current listing's times.
                            TvBoxExoTvPlayerActivity.updateProgress(activity, entry);
                        }

                        if (i == 1) { // البرنامج الجاي
                            // nextProgramTitle holds the next programme's title, and nextProgramDesc
                            // holds its time range.
                            activity.nextProgramTitle = entry.title;
                            activity.nextProgramDesc = entry.startTime + " - " + entry.endTime;
                        }
                    }
                }
                // تحديث الواجهة
                (HomeActivity.isTvDevice(activity.uiModeManager,
                        activity.displayMetrics.densityDpi)
                        ? activity.shortEpgAdapterTv : activity.shortEpgAdapter).notifyDataSetChanged();
                activity.shortEpgList.invalidate();

                // A current title and range from this or an earlier reply fill the current panel.
                // Otherwise the panel is blanked and both progress bars drop to 0.
                if (activity.channelFullProgramText != null && activity.currentProgramDateTime != null && activity.currentProgramStart != null
                        && activity.currentProgramEnd != null) {
                    activity.channelFullProgramText.setText(activity.currentProgramStart);
                    activity.currentProgramDateTime.setText(activity.currentProgramEnd);
                    // The current title is kept in epgText and later copied onto the channel.
                    activity.epgText = activity.currentProgramStart;
                } else {
                    // epgText takes the current title even on this path, so it may be null and
                    // that null reaches the channel below.
                    activity.epgText = activity.currentProgramStart;
                    activity.channelFullProgramText.setText("");
                    activity.currentProgramDateTime.setText("");
                    if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                    }
                    if (activity.progressBar2 != null) {
                        activity.progressBar2.setProgress(0);
                    }
                }

                // The next panel stays filled from an earlier reply when this one has fewer than
                // two listings, because nextProgramTitle and nextProgramDesc are never reset.
                if (activity.channelNextFullProgram != null && activity.nextProgramDateTime  != null && activity.nextProgramTitle != null
                        && activity.nextProgramDesc != null) {
                    activity.channelNextFullProgram.setText(activity.nextProgramTitle);
                    activity.nextProgramDateTime.setText(activity.nextProgramDesc);

                } else {
                    activity.channelNextFullProgram.setText("");
                    activity.nextProgramDateTime.setText("");
                }

                // This view gets the full line with times and title, not just the title shown in
                // the current panel.
                if (activity.viewingChannelProgram != null && activity.currentProgramTitle != null) {
                    activity.viewingChannelProgram.setText(activity.currentProgramTitle);
                } else {
                    activity.viewingChannelProgram.setText("");
                }
                // برضو انسخ للـ Desc
                if (activity.viewingChannelDesc != null && activity.currentProgramDesc != null) {
                    activity.viewingChannelDesc.setText(activity.currentProgramDesc);
                } else {
                    activity.viewingChannelDesc.setText("");
                }
                try {
                    // Runs only once a channel adapter exists. It is guarded by its own catch so
                    // the view updates above survive a failure here.
                    if (channel != null && activity.channelsAdapter != null) {
                        channel.currentEpg = activity.epgText; // نخزن الـ EPG الحالي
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
