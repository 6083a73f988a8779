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

/**
 * Volley listener that fills the player's EPG panel for one channel from a JSON body holding an
 * "epg_listings" array.
 */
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
            // Below API 26 the response is dropped with no UI change, so old panel text stays on
            // screen.
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            JSONArray jSONArray = jSONObject.getJSONArray("epg_listings");
            // Cleared before the empty check so an empty listing also empties the adapter's list.
            this.activity.epgEntries.clear();
            if (jSONArray.length() == 0) {
                this.activity.currentProgramTitle = "";
                this.activity.epgNowText.setText("");
                SeekBar seekBar = this.activity.epgProgress;
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                this.activity.epgDescriptionText.setText("");
                (HomeActivity.isTvDevice(this.activity.appContext, this.activity.displayMetrics.densityDpi) ? this.activity.tvEpgAdapter : this.activity.epgAdapter).notifyDataSetChanged();
                this.activity.epgListView.invalidate();
                // epgTarget is dereferenced here without a null check; the later branch does check
                // it.
                epgTarget.nowPlaying = "";
            } else {
                // Only the first two listings are parsed (i = 0 and 1), the current and next
                // programme.
                for (int i = 0; i < jSONArray.length() && i <= 1; i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    EpgEntry2 a = EpgEntry2.parse(jSONObject2, activity.epgSourceFormat, activity.epgSourceZone, activity.epgDisplayFormat, activity.epgDisplayZone, activity.epgDayFormat, activity.epgTimeShift);
                    if (a != null) {
                        this.activity.epgEntries.add(a);
                        // Only index 0 sets the now line; if entry 0 fails to parse, epgNowLine
                        // keeps its previous value.
                        if (i == 0) {
                            this.activity.epgNowLine = a.startTime + " - " + a.endTime + "     " + a.title;
                            TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity = this.activity;
                            tvBoxIjkTvPlayerActivity.currentProgramDescription = a.description;
                            tvBoxIjkTvPlayerActivity.currentProgramTitle = a.title;

                            TvBoxIjkTvPlayerActivity.showCurrentProgram(this.activity, a, this.epgTarget);
                        }
                    }
                }
                (HomeActivity.isTvDevice(this.activity.appContext, this.activity.displayMetrics.densityDpi) ? this.activity.tvEpgAdapter : this.activity.epgAdapter).notifyDataSetChanged();
                this.activity.epgListView.invalidate();
                TextView nowText = this.activity.epgNowText;
                String nowLine;
                // The else branch calls setText on nowText even when it is null, which throws and
                // is caught by the outer handler.
                if (nowText != null && (nowLine = this.activity.epgNowLine) != null) {
                    nowText.setText(nowLine);
                } else {
                    this.activity.currentProgramTitle = "";
                    nowText.setText("");
                    SeekBar seekBar2 = this.activity.epgProgress;
                    if (seekBar2 != null) {
                        seekBar2.setProgress(0);
                    }
                }
                TextView descriptionText = this.activity.epgDescriptionText;
                String str2;
                // A null description clears the text rather than leaving the previous programme's.
                if (descriptionText != null && (str2 = this.activity.currentProgramDescription) != null) {
                    descriptionText.setText(str2);
                } else {
                    descriptionText.setText("");
                }
                try {
                    // nowPlaying is copied only while a player exists; a thrown exception here
                    // does not undo the UI updates above.
                    if (!(this.epgTarget == null || this.activity.player == null)) {
                        this.epgTarget.nowPlaying = this.activity.currentProgramTitle;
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
