/*
 * Volley response handler that fills the VLC TV player's short EPG from the JSON "epg_listings"
 * array, but only on API level 26 and above. It rebuilds epgEntries from listing indexes 0 and 1.
 * It caches the current programme's texts from index 0 and the next programme's from index 1. It
 * then refreshes the EPG adapter and copies the cached texts into the info views, blanking them
 * when a view or text is missing. The current programme title is also stored on the channel given
 * at construction. Any exception is caught and printed.
 */
package app.livetv;

import android.os.Build;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import com.android.volley.Response;

import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

public class VlcTvEpgResponseListener
implements Response.Listener<String> {
    public final TvBoxVlcTvPlayerActivity activity;
    public final Channel2 channel;

    public VlcTvEpgResponseListener(TvBoxVlcTvPlayerActivity outerActivity, Channel2 channel) {
        this.activity = outerActivity;
        this.channel = channel;
    }

    @Override
    public void onResponse(String string) {
        try {
            // Below API 26 the response is ignored and every view keeps its old text.
            if (Build.VERSION.SDK_INT >= 26) {
                JSONObject response = new JSONObject(string);
                JSONArray listings = response.getJSONArray("epg_listings");
                // The list is cleared before parsing, but the cached fields are only overwritten,
                // never reset, so values from an earlier response stay when a slot is absent.
                this.activity.epgEntries.clear();
                for (int i = 0; i < listings.length(); ++i) {
                    JSONObject listing = listings.getJSONObject(i);
                    TvBoxVlcTvPlayerActivity outerActivity = this.activity;
                    EpgEntry2 entry = EpgEntry2.fromJson(listing, outerActivity.serverZone, outerActivity.deviceZone, outerActivity.calendar, outerActivity.timeFormatterNio, outerActivity.currentDate, outerActivity.dateFormatterNio);
                    // A listing that fromJson turns into null is skipped, but it still uses up its
                    // index.
                    if (entry == null) continue;
                    // Only indexes 0 and 1 are used. For example, listings [A, null, C] yield only
                    // A, because C sits at index 2 and ends the loop.
                    if (i > 1) break;
                    this.activity.epgEntries.add(entry);
                    if (i == 0) {
                        // The title cache joins the time range and the title with five spaces, for
                        // example "20:00 - 21:00     News". cachedEpgStart holds the title and
                        // cachedEpgEnd the time range.
                        outerActivity.cachedEpgTitle = entry.startTime + " - " + entry.endTime + "     " + entry.title;
                        outerActivity.cachedEpgDesc = entry.description;
                        outerActivity.cachedEpgStart = entry.title;
                        outerActivity.cachedEpgEnd = entry.startTime + " - " + entry.endTime;
                        // Progress is updated only from the current programme's entry at index 0.
                        TvBoxVlcTvPlayerActivity.updateProgress(this.activity, entry);
                    }
                    if (i != 1) continue;
                    // Index 1 fills the next-programme caches: cachedEpgTime holds its title and
                    // cachedEpgExtra its time range.
                    outerActivity.cachedEpgTime = entry.title;
                    outerActivity.cachedEpgExtra = entry.startTime + " - " + entry.endTime;
                }
                (HomeActivity.isTvDevice(this.activity.uiModeManager, this.activity.displayMetrics.densityDpi) ? this.activity.tvEpgAdapter : this.activity.phoneEpgAdapter).notifyDataSetChanged();
                // The adapter notified just before this is the TV or the phone one, chosen by
                // HomeActivity.isTvDevice from the UI mode and the screen density.
                this.activity.shortEpgList.invalidate();
                // The current-programme views are filled only when both views and both cached
                // texts exist. Otherwise they are blanked and both progress bars are reset to 0.
                if (this.activity.channelFullProgram != null && this.activity.currentProgramTime != null && this.activity.cachedEpgStart != null && this.activity.cachedEpgEnd != null) {
                    this.activity.channelFullProgram.setText((CharSequence)this.activity.cachedEpgStart);
                    this.activity.currentProgramTime.setText((CharSequence)this.activity.cachedEpgEnd);
                    // Both branches give epgBlankFlag the current title from cachedEpgStart, which
                    // may be null.
                    this.activity.epgBlankFlag = this.activity.cachedEpgStart;
                } else {
                    this.activity.epgBlankFlag = this.activity.cachedEpgStart;
                    this.activity.channelFullProgram.setText((CharSequence)"");
                    this.activity.currentProgramTime.setText((CharSequence)"");
                    if (this.activity.progressBar != null) {
                        this.activity.progressBar.setProgress(0);
                    }
                    if (this.activity.infoProgressBar != null) {
                        this.activity.infoProgressBar.setProgress(0);
                    }
                }
                // The next-programme views show index-1 data, or blanks when a view or cached text
                // is missing.
                if (this.activity.nextProgramText == null || this.activity.nextProgramTime == null || this.activity.cachedEpgTime == null || this.activity.cachedEpgExtra == null) {
                    this.activity.nextProgramText.setText((CharSequence)"");
                    this.activity.nextProgramTime.setText((CharSequence)"");
                } else {
                    this.activity.nextProgramText.setText((CharSequence)this.activity.cachedEpgTime);
                    this.activity.nextProgramTime.setText((CharSequence)this.activity.cachedEpgExtra);
                }
                // The full title line uses cachedEpgTitle, which combines the time range and the
                // title.
                if (this.activity.programTitleText == null || this.activity.cachedEpgTitle == null) {
                    this.activity.programTitleText.setText((CharSequence)"");
                } else {
                    this.activity.programTitleText.setText((CharSequence)this.activity.cachedEpgTitle);
                }
                if (this.activity.programDescText != null && this.activity.cachedEpgDesc != null) {
                    this.activity.programDescText.setText((CharSequence)this.activity.cachedEpgDesc);
                } else {
                    this.activity.programDescText.setText((CharSequence)"");
                }
                // The current title is written to the channel only when that channel and
                // channelAdapter are both set.
                if (this.channel != null && this.activity.channelAdapter != null) {
                    this.channel.currentEpg = this.activity.epgBlankFlag;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
