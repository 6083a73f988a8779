/*
 * Volley listener that refreshes the VLC player's short EPG for one channel from a JSON
 * "epg_listings" array, with no API level check. At most the first two listings go into
 * epgEntries, parsed by EpgEntry2.fromJson with the activity's timeFormat. The first listing sets
 * the header, description, progress and the channel's currentEpg. An empty array clears the
 * header, description, progress and currentEpg instead. Both paths refresh the TV or phone EPG
 * adapter.
 */
package app.livetv;

import android.widget.SeekBar;
import android.widget.TextView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import app.model.Channel2;
import app.model.EpgEntry2;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VlcEpgUpdateCallback implements Response.Listener<String> {
    public final Channel2 channel;
    public final TvBoxVlcTvPlayerActivity activity;

    @Override
    public void onResponse(String response) {
        try {
            org.json.JSONObject epgRoot = new JSONObject(response);
            JSONArray epgListings = epgRoot.getJSONArray("epg_listings");

            // The list is cleared up front so that it holds only this response's listings.
            activity.epgEntries.clear();
            if (epgListings.length() == 0) {
                activity.epgBlankFlag = "";
                activity.programTitleText.setText("");
                SeekBar seekBar = activity.progressBar;
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                activity.programDescText.setText("");
                TvBoxVlcTvPlayerActivity a = activity;
                // isTvDevice, given the UI mode manager and screen density, picks which adapter is
                // refreshed.
                boolean isTv = HomeActivity.isTvDevice(a.uiModeManager, a.displayMetrics.densityDpi);
                (isTv ? activity.tvEpgAdapter : activity.phoneEpgAdapter).notifyDataSetChanged();
                activity.shortEpgList.invalidate();
                channel.currentEpg = "";
            } else {
                // only the first two listings are used
                for (int index = 0; index < epgListings.length() && index <= 1; index++) {
                    JSONObject obj = epgListings.getJSONObject(index);
                    EpgEntry2 entry = EpgEntry2.fromJson(obj, activity.timeFormat);
                    // Listings that fromJson returns as null are skipped, yet they still count
                    // toward the two-slot limit.
                    if (entry != null) {
                        activity.epgEntries.add(entry);
                        if (index == 0) {
                            // The title line is "start - end", five spaces, then the title.
                            activity.epgStartTime = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                            // The description goes into epgEndTime and is later shown in
                            // programDescText.
                            activity.epgEndTime = entry.description;
                            activity.epgBlankFlag = entry.title;
                            // For start 08:00, end 09:30 and title Sports, the header becomes
                            // "08:00 - 09:30     Sports", and updateChannelProgress receives this
                            // entry and the channel.
                            TvBoxVlcTvPlayerActivity.updateChannelProgress(activity, entry, channel);
                        }
                    }
                }

                TvBoxVlcTvPlayerActivity a = activity;
                boolean isTv = HomeActivity.isTvDevice(a.uiModeManager, a.displayMetrics.densityDpi);
                (isTv ? activity.tvEpgAdapter : activity.phoneEpgAdapter).notifyDataSetChanged();
                activity.shortEpgList.invalidate();

                SeekBar seekBar = activity.progressBar;
                TextView textView = activity.programTitleText;
                // When no header line was built, the title, epgBlankFlag and progress are reset.
                if (textView == null || activity.epgStartTime == null) {
                    activity.epgBlankFlag = "";
                    activity.programTitleText.setText("");
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                } else {
                    activity.programTitleText.setText(activity.epgStartTime);
                }

                TextView textView2 = activity.programDescText;
                if (textView2 == null || activity.epgEndTime == null) {
                    activity.programDescText.setText("");
                } else {
                    activity.programDescText.setText(activity.epgEndTime);
                }

                try {
                    // currentEpg copies epgBlankFlag, which is either the first title or an empty
                    // string, only when both the channel and channelAdapter are non-null.
                    if (channel != null && activity.channelAdapter != null) {
                        channel.currentEpg = activity.epgBlankFlag;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VlcEpgUpdateCallback(TvBoxVlcTvPlayerActivity act, Channel2 ch) {
        channel = ch;
        activity = act;
    }
}
