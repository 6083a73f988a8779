/*
 * Volley listener that turns an EPG JSON response for one channel into the Ijk player's short EPG
 * list and now-playing texts. It parses "epg_listings", converts up to two listings with the
 * activity's zone, calendar and formatter fields, and writes the first listing's time range, title
 * and description through pendingKeyA, pendingKeyB and pendingKey8 into the views. An empty array
 * clears the texts and progress bar instead. On Android versions below 26, the response is dropped
 * untouched.
 */
package app.livetv;

import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;

import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

public class IjkEpgResponseCallback implements Response.Listener {
    public final Channel2 epgTarget;
    public final TvBoxIjkTvPlayerActivity activity;

    public IjkEpgResponseCallback(TvBoxIjkTvPlayerActivity ijkTvPlayer, Channel2 selectedChannel) {
        this.activity = ijkTvPlayer;
        this.epgTarget = selectedChannel;
    }

    @Override
    public void onResponse(Object response) {
        String str = (String) response;

        try {
            // The version check runs before anything is parsed or cleared, so on older devices the
            // previous EPG stays on screen.
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            JSONArray jSONArray = jSONObject.getJSONArray("epg_listings");
            // Clearing first makes the list hold only this response's entries, including when the
            // array is empty.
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
                // With no listings, the channel's currentEpg is blanked along with the views.
                epgTarget.currentEpg = "";
            } else {
                // Reads at most indices 0 and 1, so a response with six listings still yields two
                // entries.
                for (int i = 0; i < jSONArray.length() && i <= 1; i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    // The conversion uses zoneId, deviceZoneId, the start calendar, today's date
                    // and the two formatters held by the activity. A null result leaves that
                    // listing out.
                    EpgEntry2 a = EpgEntry2.fromJson(jSONObject2, activity.zoneId, activity.deviceZoneId, activity.startCalendar, activity.timeFormatter, activity.todayDate, activity.dateFormatter);
                    if (a != null) {
                        this.activity.epgEntries.add(a);
                        // Only index 0 sets the now line; if entry 0 fails to parse, pendingKeyA
                        // keeps its previous value.
                        if (i == 0) {
                            // With start "18:00", end "19:30" and title "Film", the now line
                            // becomes "18:00 - 19:30     Film", with five spaces before the title.
                            this.activity.pendingKeyA = a.startTime + " - " + a.endTime + "     " + a.title;
                            TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity = this.activity;
                            tvBoxIjkTvPlayerActivity.pendingKeyB = a.description;
                            tvBoxIjkTvPlayerActivity.pendingKey8 = a.title;

                            // Progress is updated only from entry 0, using the activity and the
                            // target channel.
                            TvBoxIjkTvPlayerActivity.updateEpgChannelProgress(this.activity, a, this.epgTarget);
                        }
                    }
                }
                (HomeActivity.isTvDevice(this.activity.uiModeManager, this.activity.displayMetrics.densityDpi) ? this.activity.shortEpgTvAdapter : this.activity.shortEpgAdapter).notifyDataSetChanged();
                this.activity.shortEpgList.invalidate();
                TextView nowText = this.activity.programTitle;
                String nowLine;
                // When pendingKeyA is null, the else branch clears the title text, pendingKey8 and
                // the progress bar.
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
                    // currentEpg is copied only while a channel adapter exists; a thrown exception here
                    // does not undo the UI updates above.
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
