package app.livetv;

import android.os.Build;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Channel2;
import app.model.EpgEntry2;
import app.net.CallbackHolder;

/**
 * Parses an EPG response for the Ijk player. It runs only on Android O or later, and does nothing
 * on older versions.
 */
public class IjkEpgLoadCallback implements CallbackHolder.ResponseListener {
    public final TvBoxIjkTvPlayerActivity activity;
    public final Channel2 channel;

    public IjkEpgLoadCallback(TvBoxIjkTvPlayerActivity activity, Channel2 channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onResponse(Object response) {
        String bodyy = (String) response;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONArray epgListings = new JSONObject(bodyy).getJSONArray("epg_listings");
                activity.epgEntries.clear();

                for (int i = 0; i < epgListings.length(); i++) {
                    JSONObject obj = epgListings.getJSONObject(i);
                    // Times are parsed with the activity's time zone and formats, so those must be
                    // set before the response arrives.
                    EpgEntry2 entry = EpgEntry2.fromJsonWithZone(
                            obj,
                            activity.channelName,
                            activity.channelUrl,
                            activity.timeZone,
                            activity.startFormat,
                            activity.timeFormat,
                            activity.dateFormat);

                    // A null entry is skipped but still uses up its index, so only indexes 0 and 1
                    // can ever be shown.
                    if (entry == null) {
                        continue;
                    }

                    if (i > 1) break;

                    activity.epgEntries.add(entry);
                    if (i == 0) {
                        activity.nowTitle = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                        activity.nowDescription = entry.description;
                        // nowTime holds the programme title and nowRange holds "start - end".
                        // nextTime and nextRange follow the same pattern.
                        activity.nowTime = entry.title;
                        activity.nowRange = entry.startTime + " - " + entry.endTime;
                        TvBoxIjkTvPlayerActivity.updateChannelInfo(activity, entry);
                    }
                    if (i == 1) {
                        activity.nextTime = entry.title;
                        activity.nextRange = entry.startTime + " - " + entry.endTime;
                    }
                }

                (HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi)
                        ? activity.tvEpgAdapter
                        : activity.phoneEpgAdapter).notifyDataSetChanged();
                activity.epgListView.invalidate();

                if (activity.nowTimeView != null && activity.nowRangeView != null
                        && activity.nowTime != null && activity.nowRange != null) {
                    activity.nowTimeView.setText(activity.nowTime);
                    activity.nowRangeView.setText(activity.nowRange);
                    // selectedEpgTime is assigned in both branches, so it always mirrors nowTime,
                    // which may be null.
                    activity.selectedEpgTime = activity.nowTime;
                } else {
                    // The view fields may be null in this branch, and a setText on one of them
                    // aborts the remaining updates through the outer catch.
                    activity.selectedEpgTime = activity.nowTime;
                    activity.nowTimeView.setText("");
                    activity.nowRangeView.setText("");

                    if (activity.progressBar != null) activity.progressBar.setProgress(0);
                    if (activity.epgProgressBar != null) activity.epgProgressBar.setProgress(0);
                }

                if (activity.nextTimeView != null && activity.nextRangeView != null
                        && activity.nextTime != null && activity.nextRange != null) {
                    activity.nextTimeView.setText(activity.nextTime);
                    activity.nextRangeView.setText(activity.nextRange);
                } else {
                    activity.nextTimeView.setText("");
                    activity.nextRangeView.setText("");
                }

                if (activity.nowTitleView != null && activity.nowTitle != null) {
                    activity.nowTitleView.setText(activity.nowTitle);
                } else {
                    activity.nowTitleView.setText("");
                }

                if (activity.nowDescView != null && activity.nowDescription != null) {
                    activity.nowDescView.setText(activity.nowDescription);
                } else {
                    activity.nowDescView.setText("");
                }

                try {
                    if (channel != null && activity.channelEpgView != null) {
                        // The result is stored on the channel only while channelEpgView exists.
                        channel.epgTitle = activity.selectedEpgTime;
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
