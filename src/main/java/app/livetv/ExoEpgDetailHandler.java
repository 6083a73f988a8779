/*
 * Handles a Volley string response holding EPG JSON for one channel in the Exo player activity. It
 * parses the "epg_listings" array and refills the activity's epgEntries with the first two
 * listings. The current program's text goes into the activity's currentProgram fields and the next
 * program's into its nextProgram fields. It then notifies the short EPG adapter and copies those
 * fields into the info views. The activity owns all this state; the handler only writes it, and
 * the Channel2 passed in gets the current title through currentEpg.
 */
package app.livetv;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoEpgDetailHandler implements Response.Listener {
    public final TvBoxExoTvPlayerActivity tvActivity;
    /**
     * Channel whose currentEpg is set at the end of onResponse; it may be null, in which case that
     * step is skipped.
     */
    public final Channel2 presenter;

    public ExoEpgDetailHandler(TvBoxExoTvPlayerActivity tvActivity, Channel2 presenter) {
        this.tvActivity = tvActivity;
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Object response) {
        // The cast expects the request to deliver a String; any other type, like malformed JSON,
        // lands in the outer catch and only prints a stack trace.
        String epgJson = (String) response;
        try {
            JSONArray epgList = new JSONObject(epgJson).getJSONArray("epg_listings");
            // Cleared before parsing, so listings from the previous channel never remain. The
            // currentProgram and nextProgram fields are not reset here, so a missing entry, or one
            // for which fromJson returns null, leaves their earlier values.
            tvActivity.epgEntries.clear();

            for (int i = 0; i < epgList.length(); ++i) {
                EpgEntry2 entry = EpgEntry2.fromJson(epgList.getJSONObject(i), tvActivity.epgTimeParser);

                if (entry != null) {
                    // Only the current and the next listing are used
                    if(i > 1)
                        break;
                    tvActivity.epgEntries.add(entry);
                    if(i == 0) {
                        // Index 0 is the current program. currentProgramStart holds its title and
                        // currentProgramEnd its time span, despite the names.
                        tvActivity.currentProgramTitle = (entry.startTime + " - " + entry.endTime + "     " + entry.title);
                        tvActivity.currentProgramDesc = entry.description;
                        tvActivity.currentProgramStart = entry.title;
                        tvActivity.currentProgramEnd = entry.startTime + " - " + entry.endTime;
                        TvBoxExoTvPlayerActivity.updateProgress(tvActivity, entry);
                    }
                    if(i == 1){
                        // Index 1 is the next program. nextProgramTitle holds its title and
                        // nextProgramDesc its span.
                        tvActivity.nextProgramTitle = entry.title;
                        tvActivity.nextProgramDesc = (entry.startTime + " - " + entry.endTime);
                    }
                }
            }

            // Only the adapter that matches the device kind, TV or not, is told the list changed.
            if(HomeActivity.isTvDevice(tvActivity.uiModeManager, tvActivity.displayMetrics.densityDpi))
                tvActivity.shortEpgAdapterTv.notifyDataSetChanged();
            else
                tvActivity.shortEpgAdapter.notifyDataSetChanged();

            tvActivity.shortEpgList.invalidate();

            try {
                // The current program is shown only when both views and both strings exist;
                // otherwise the labels are blanked and both progress bars drop to 0.
                if(tvActivity.channelFullProgramText != null && tvActivity.currentProgramDateTime != null && tvActivity.currentProgramStart != null && tvActivity.currentProgramEnd != null) {
                    tvActivity.channelFullProgramText.setText(tvActivity.currentProgramStart);
                    tvActivity.currentProgramDateTime.setText(tvActivity.currentProgramEnd);
                    tvActivity.epgText = tvActivity.currentProgramStart;
                }
                else {
                    // epgText takes the current title here too, and it may be null.
                    tvActivity.epgText = tvActivity.currentProgramStart;
                    this.tvActivity.channelFullProgramText.setText("");
                    this.tvActivity.currentProgramDateTime.setText("");
                    if(tvActivity.progressBar != null)
                        tvActivity.progressBar.setProgress(0);
                    if(tvActivity.progressBar2 != null)
                        tvActivity.progressBar2.setProgress(0);
                }

                // The next program follows the same all-or-nothing rule for its title and span.
                if(tvActivity.channelNextFullProgram != null && tvActivity.nextProgramDateTime != null && tvActivity.nextProgramTitle != null && tvActivity.nextProgramDesc != null) {
                    tvActivity.channelNextFullProgram.setText(tvActivity.nextProgramTitle);
                    tvActivity.nextProgramDateTime.setText(tvActivity.nextProgramDesc);
                }
                else {
                    tvActivity.channelNextFullProgram.setText("");
                    tvActivity.nextProgramDateTime.setText("");
                }

                if(tvActivity.viewingChannelProgram != null && tvActivity.currentProgramTitle != null)
                    tvActivity.viewingChannelProgram.setText(tvActivity.currentProgramTitle);
                else
                    tvActivity.viewingChannelProgram.setText("");

                if(tvActivity.viewingChannelDesc != null && tvActivity.currentProgramDesc != null)
                    tvActivity.viewingChannelDesc.setText(tvActivity.currentProgramDesc);
                else
                    tvActivity.viewingChannelDesc.setText("");

                // currentEpg is written only while the channels adapter exists, and gets epgText,
                // the current title as set above.
                if (this.presenter != null && tvActivity.channelsAdapter != null) {
                    this.presenter.currentEpg = tvActivity.epgText;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
