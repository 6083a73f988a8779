/*
 * Handles the EPG response for one channel on the Ijk player screen. It parses the "epg_listings"
 * array, keeps up to two entries for the short EPG list, and writes the first entry's time range,
 * title and description to the now-playing views and to the channel's currentEpg. State passes
 * through the activity's pendingKeyA, pendingKeyB and pendingKey8 fields, which are filled from
 * entry 0 and then copied into the views. An empty array clears those views instead.
 */
package app.livetv;

import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same as the EPG response listener, except it has no API-level check and parses times with
 * shortTimeFormat alone.
 */
public class IjkEpgLoadCallback2 implements Response.Listener {
    public final Channel2 epgTarget;
    public final TvBoxIjkTvPlayerActivity activity;

    public IjkEpgLoadCallback2(TvBoxIjkTvPlayerActivity ijkTvPlayer, Channel2 selectedChannel) {
        this.activity = ijkTvPlayer;
        this.epgTarget = selectedChannel;
    }

    /**
     * The response is expected to be the raw JSON string. A missing "epg_listings" key or
     * malformed JSON throws, and the outer catch only prints it.
     */
    @Override
    public void onResponse(Object response) {
        String str = (String) response;
        try {
            JSONObject jSONObject = new JSONObject(str);
            JSONArray jSONArray = jSONObject.getJSONArray("epg_listings");
            // The list is emptied before parsing, so entries from a previously selected channel
            // never remain.
            this.activity.epgEntries.clear();
            if (jSONArray.length() == 0) {
                this.activity.pendingKey8 = "";
                this.activity.programTitle.setText("");
                SeekBar seekBar = this.activity.progressBar;
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                this.activity.channelDescText.setText("");
                (HomeActivity.isTvDevice(this.activity.uiModeManager, this.activity.displayMetrics.densityDpi) ? this.activity.shortEpgTvAdapter : this.activity.shortEpgAdapter).notifyDataSetChanged();
                this.activity.shortEpgList.invalidate();
                // epgTarget has no null check here, unlike the currentEpg update below.
                epgTarget.currentEpg = "";
            } else {
                // The i <= 1 bound keeps at most two listings: with five listings, only indices 0
                // and 1 are read.
                for (int i = 0; i < jSONArray.length() && i <= 1; i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    // Entries that fromJson returns as null are skipped without stopping the loop.
                    EpgEntry2 a = EpgEntry2.fromJson(jSONObject2, activity.shortTimeFormat);
                    if (a != null) {
                        this.activity.epgEntries.add(a);
                        if (i == 0) {
                            // Builds the now line as start, " - ", end, five spaces, then title,
                            // for example "20:00 - 21:00     News". The pending fields are not
                            // reset per response, so if entry 0 cannot be parsed, the earlier text
                            // stays.
                            this.activity.pendingKeyA = a.startTime + " - " + a.endTime + "     " + a.title;
                            TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity = this.activity;
                            tvBoxIjkTvPlayerActivity.pendingKeyB = a.description;
                            tvBoxIjkTvPlayerActivity.pendingKey8 = a.title;

                            TvBoxIjkTvPlayerActivity.updateEpgChannelProgress(this.activity, a, this.epgTarget);
                        }
                    }
                }
                (HomeActivity.isTvDevice(this.activity.uiModeManager, this.activity.displayMetrics.densityDpi) ? this.activity.shortEpgTvAdapter : this.activity.shortEpgAdapter).notifyDataSetChanged();
                // Invalidating after notifyDataSetChanged redraws the list with the entries added
                // above. HomeActivity.isTvDevice picks the TV or non-TV adapter.
                this.activity.shortEpgList.invalidate();
                TextView nowText = this.activity.programTitle;
                String nowLine;
                if (nowText != null && (nowLine = this.activity.pendingKeyA) != null) {
                    nowText.setText(nowLine);
                } else {
                    this.activity.pendingKey8 = "";
                    nowText.setText("");
                    SeekBar seekBar2 = this.activity.progressBar;
                    if (seekBar2 != null) {
                        seekBar2.setProgress(0);
                    }
                }
                TextView descriptionText = this.activity.channelDescText;
                String str2;
                if (descriptionText != null && (str2 = this.activity.pendingKeyB) != null) {
                    descriptionText.setText(str2);
                } else {
                    descriptionText.setText("");
                }
                try {
                    // currentEpg is updated only while a channel adapter exists.
                    if (!(this.epgTarget == null || this.activity.channelAdapter == null)) {
                        this.epgTarget.currentEpg = this.activity.pendingKey8;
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
