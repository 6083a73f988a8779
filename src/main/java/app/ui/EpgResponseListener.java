/*
 * Handles a Volley EPG response for the channel playing in XExoPlayerM3UActivity by writing
 * straight into that activity's shared fields. It parses the "epg_listings" array, rebuilds the
 * activity's entry list from at most the first two programmes, and sets the now-playing title,
 * description, label and progress from the first one. It then refreshes the TV or non-TV EPG
 * adapter and the channel list so the channel row shows the current programme label. The whole
 * body runs only on API level 26 or above; on older levels the response is ignored.
 */
package app.ui;

import android.os.Build;
import android.util.Log;

import app.model.ChannelItem;
import app.model.EpgEntry2;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.XExoPlayerM3UActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used for epg response listener
 */
public class EpgResponseListener implements Response.Listener<String> {
    public final XExoPlayerM3UActivity activity;
    public final ChannelItem channel;

    /**
     * Constructor
     * @param xePlayer
     * @param currentChannel
     */
    public EpgResponseListener(XExoPlayerM3UActivity xePlayer, ChannelItem currentChannel) {
        activity = xePlayer;
        channel = currentChannel;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONObject json = new JSONObject(response);
                JSONArray epgData = json.getJSONArray("epg_listings");
                // The list is cleared before the entries are parsed, so a parse failure further on
                // leaves it empty rather than holding the previous channel's programmes.
                activity.epgEntries.clear();
                // No listings: every programme display is blanked, progress is reset to 0 and the
                // channel's label is cleared, so the row shows no programme.
                if (epgData.length() == 0) {
                    activity.epgLabel = "";
                    activity.viewingProgramText.setText("");
                    if (null != activity.progressBar)
                        activity.progressBar.setProgress(0);
                    activity.viewingDescText.setText("");
                    if (HomeActivity
                            .isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi))
                        activity.epgTvAdapter.notifyDataSetChanged();
                    else
                        activity.epgAdapter.notifyDataSetChanged();
                    activity.shortEpgList.invalidate();
                    channel.epgLabel = "";
                    activity.channelAdapter.notifyDataSetChanged();
                }
                else {
                    for (int i = 0; i < epgData.length(); i++) {
                        // Only indices 0 and 1 are read, the current and the next programme; later
                        // listings are skipped.
                        if (i > 1)
                            break;
                        JSONObject jb = epgData.getJSONObject(i);
                        EpgEntry2 epg = EpgEntry2.fromJson(jb, activity.zoneId, activity.zoneIdDefault,
                                activity.lastCalendar, activity.timeFormatter, activity.currentDateText,
                                activity.dateFormatter);
                        // An entry for which fromJson returns null is skipped without stopping the
                        // loop.
                        if (null != epg) {
                            activity.epgEntries.add(epg);
                            // Only index 0 sets the now-playing text, formatted as "start - end",
                            // five spaces, then the title, and updates the channel's progress.
                            if (i == 0) {
                                activity.cachedEpgTitle = epg.startTime
                                        + " - " + epg.endTime +
                                        "     " + epg.title;
                                activity.cachedEpgDesc = epg.description;
                                activity.epgLabel = epg.title;
                                XExoPlayerM3UActivity.updateChannelProgress(activity, epg, channel);
                            }
                        }
                    }
                    if (HomeActivity
                            .isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi))
                        activity.epgTvAdapter.notifyDataSetChanged();
                    else
                        activity.epgAdapter.notifyDataSetChanged();
                    activity.shortEpgList.invalidate();
                    // cachedEpgTitle and cachedEpgDesc are not reset in this method, so if entry 0
                    // returns null they still hold whatever an earlier response stored.
                    if (null != activity.viewingProgramText && null != activity.cachedEpgTitle)
                        activity.viewingProgramText.setText(activity.cachedEpgTitle);
                    else {
                        activity.epgLabel = "";
                        activity.viewingProgramText.setText(activity.epgLabel);
                        if (null != activity.progressBar)
                            activity.progressBar.setProgress(0);
                    }
                    if (null != activity.viewingDescText && null != activity.cachedEpgDesc)
                        activity.viewingDescText.setText(activity.cachedEpgDesc);
                    else
                        activity.viewingDescText.setText("");

                    try {
                        // The channel label is copied only when both the channel and the channel
                        // adapter exist; a failure here is printed without undoing the EPG update
                        // above.
                        if (null != channel) {
                            if (null != activity.channelAdapter) {
                                channel.epgLabel = activity.epgLabel;
                                activity.channelAdapter.notifyDataSetChanged();
                                Log.d("XExoPlayerM3UActivity", "onResponse: "
                                        + channel.name + " " + activity.epgLabel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
