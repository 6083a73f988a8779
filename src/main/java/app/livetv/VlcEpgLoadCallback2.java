/*
 * Volley listener that fills the VLC player's short EPG for one channel from a JSON response
 * holding an "epg_listings" array. It rebuilds activity.epgEntries from at most the first two
 * listings, parsed with the activity's time zones, calendar and formatters. The first listing sets
 * the header text, description and progress, and its title is stored on the channel as currentEpg.
 * Either way the TV or phone EPG adapter is refreshed. An empty array clears the header,
 * description, progress and currentEpg instead.
 */
package app.livetv;

import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import app.model.Channel2;
import app.model.EpgEntry2;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VlcEpgLoadCallback2 implements Response.Listener<String> {
    public final TvBoxVlcTvPlayerActivity activity;
    public final Channel2 channel;

    @Override
    public void onResponse(String response) {
        try {
            // Below API level 26 the response is ignored and nothing in the activity changes.
            if (Build.VERSION.SDK_INT >= 26) {
                JSONObject epgRoot = new JSONObject(response);
                JSONArray epgListings = epgRoot.getJSONArray("epg_listings");

                // The list is cleared before both branches, so old listings never survive a new
                // response.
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
                    // isTvDevice decides which of the two EPG adapters is refreshed, and both
                    // branches make this choice the same way.
                    boolean isTv = HomeActivity.isTvDevice(a.uiModeManager, a.displayMetrics.densityDpi);
                    (isTv ? activity.tvEpgAdapter : activity.phoneEpgAdapter).notifyDataSetChanged();
                    activity.shortEpgList.invalidate();
                    // An empty listing blanks currentEpg without checking channelAdapter, whereas
                    // the filled branch requires it.
                    channel.currentEpg = "";
                } else {
                    // only the first two listings are used
                    for (int index = 0; index < epgListings.length() && index <= 1; index++) {
                        JSONObject obj = epgListings.getJSONObject(index);
                        EpgEntry2 entry = EpgEntry2.fromJson(obj, activity.serverZone, activity.deviceZone,
                                activity.calendar, activity.timeFormatterNio, activity.currentDate,
                                activity.dateFormatterNio);
                        // A listing that fromJson turns into null is skipped but still uses up one
                        // of the two slots.
                        if (entry != null) {
                            activity.epgEntries.add(entry);
                            if (index == 0) {
                                // The title line is built as "start - end", five spaces, then
                                // the title.
                                activity.epgStartTime = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                                // epgEndTime receives the description, which later fills
                                // programDescText.
                                activity.epgEndTime = entry.description;
                                activity.epgBlankFlag = entry.title;
                                // With start 20:00, end 21:00 and title News, epgStartTime becomes
                                // "20:00 - 21:00     News" and epgBlankFlag becomes "News".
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
                    // Without a built header line, the title is blanked, epgBlankFlag is reset and
                    // the progress is zeroed.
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
                        // currentEpg takes the first title only when both the channel and
                        // channelAdapter are non-null.
                        if (channel != null && activity.channelAdapter != null) {
                            channel.currentEpg = activity.epgBlankFlag;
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

    public VlcEpgLoadCallback2(TvBoxVlcTvPlayerActivity act, Channel2 ch) {
        activity = act;
        channel = ch;
    }
}
