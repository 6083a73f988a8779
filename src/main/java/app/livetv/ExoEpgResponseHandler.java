/*
 * Handles the Volley response for a channel's short EPG in the Exo player activity. It parses
 * "epg_listings" and refills the activity's epgEntries with at most the first two listings. From
 * the first listing it sets the text shown for the program being watched and the channel's
 * progress through updateChannelProgress. An empty list takes a separate path that blanks the
 * labels and the channel's currentEpg. The activity owns every field written here, and the
 * adapters read epgEntries after notifyDataSetChanged.
 */
package app.livetv;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoEpgResponseHandler implements Response.Listener {
    public final TvBoxExoTvPlayerActivity tvActivity;
    public final Channel2 presenter;

    public ExoEpgResponseHandler(TvBoxExoTvPlayerActivity activity, Channel2 presenterArg) {
        tvActivity = activity;
        this.presenter = presenterArg;
    }

    @Override
    public void onResponse(Object response) {
        // A non-String response or bad JSON fails before epgEntries is cleared, so the old list
        // stays as it was.
        String epgJson = (String) response;
        try {
            JSONArray epgList = new JSONObject(epgJson).getJSONArray("epg_listings");
            TvBoxExoTvPlayerActivity activity = tvActivity;
            activity.epgEntries.clear();
            // No listings: labels are blanked, the first progress bar is reset and the channel's
            // currentEpg becomes empty, all inside a catch so a failure here only prints a trace.
            if(epgList.length() == 0) {
                tvActivity.epgText = "";

                try {
                    tvActivity.viewingChannelProgram.setText("");
                    if(tvActivity.progressBar != null)
                        tvActivity.progressBar.setProgress(0);

                    tvActivity.viewingChannelDesc.setText("");

                    if(HomeActivity.isTvDevice(tvActivity.uiModeManager, activity.displayMetrics.densityDpi))
                        tvActivity.shortEpgAdapterTv.notifyDataSetChanged();
                    else
                        tvActivity.shortEpgAdapter.notifyDataSetChanged();

                    tvActivity.shortEpgList.invalidate();

                    presenter.currentEpg = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Only the current and the next listing are used
                for (int i = 0; i < epgList.length() && i <= 1; ++i) {
                    EpgEntry2 entry = EpgEntry2.fromJson((JSONObject) epgList.get(i), tvActivity.epgTimeParser);
                    if (entry != null) {
                        activity = tvActivity;
                        activity.epgEntries.add(entry);
                        if (i == 0) {
                            // lastShortEpgUrl holds the display line, not a URL: start 20:00, end
                            // 21:00 and title News give "20:00 - 21:00     News". lastShortEpgKey
                            // holds the description.
                            activity.lastShortEpgUrl = (entry.startTime + " - " + entry.endTime + "     " + entry.title);
                            activity = tvActivity;
                            activity.lastShortEpgKey = entry.description;
                            activity.epgText = entry.title;
                            TvBoxExoTvPlayerActivity.updateChannelProgress(activity, entry, this.presenter);
                        }
                    }
                }

                if(HomeActivity.isTvDevice(tvActivity.uiModeManager, activity.displayMetrics.densityDpi))
                    tvActivity.shortEpgAdapterTv.notifyDataSetChanged();
                else
                    tvActivity.shortEpgAdapter.notifyDataSetChanged();

                tvActivity.shortEpgList.invalidate();

                // lastShortEpgUrl is not cleared by this handler, so a null first listing leaves
                // whatever value it held before.
                if(tvActivity.viewingChannelProgram != null && tvActivity.lastShortEpgUrl != null)
                    tvActivity.viewingChannelProgram.setText(tvActivity.lastShortEpgUrl);
                else {
                    tvActivity.epgText = "";

                    tvActivity.viewingChannelProgram.setText("");
                    if(tvActivity.progressBar != null)
                        tvActivity.progressBar.setProgress(0);
                }

                if(tvActivity.viewingChannelDesc != null && tvActivity.lastShortEpgKey != null)
                    tvActivity.viewingChannelDesc.setText(tvActivity.lastShortEpgKey);
                else
                    tvActivity.viewingChannelDesc.setText("");

                try {
                    // Unlike the empty path, currentEpg is written here only when both presenter
                    // and channelsAdapter exist.
                    if (this.presenter != null && tvActivity.channelsAdapter != null)
                        this.presenter.currentEpg = tvActivity.epgText;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
