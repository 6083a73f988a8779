/*
 * Reacts to focus and long clicks in the channel list. Gaining focus updates the position counter,
 * the number-and-name title and the timed EPG sample image, and a long click switches the list
 * into rearrange mode. Both handlers work directly on public fields of the owning activity.
 */
package app.livetv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.R;

import app.model.Channel2;
import app.widget.ListenerRegistry;

/**
 * On focus shows the channel number and name; on long click turns on rearrange mode.
 */
public final class ExoTvChannelListener implements ListenerRegistry.OnItemFocusListener, ListenerRegistry.OnItemLongClickListener {

    public final TvBoxExoTvPlayerActivity activity;

    public ExoTvChannelListener(TvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int i, View view, boolean z) {
        // Only gaining focus acts; losing focus is ignored.
        if (z) {
            try {
                // An out-of-range index throws here and is caught by the outer handler, so the
                // texts stay unchanged.
                Channel2 channel2 = activity.channels.get(i);
                try {
                    // The counter is 1-based: focusing index 0 of 40 channels shows "(1 / 40)".
                    activity.displayedChannelIndex = i + 1;
                    if (activity.channelsCountText != null) {
                        activity.channelsCountText.setText("(" + activity.displayedChannelIndex + " / " + activity.channelCount + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.channelsCategoryText.setText(channel2.number + ". " + channel2.name);
                // If the sample image is already visible, only its timestamp is refreshed.
                // Otherwise the done flag is reset and showEpgRunnable is posted to run 100 ms
                // later on this thread's looper.
                if (activity.epgSampleImg.getVisibility() == View.VISIBLE) {
                    activity.epgSampleShownAt = SystemClock.uptimeMillis();
                } else {
                    activity.epgSampleDone = false;
                    new Handler().postDelayed(activity.showEpgRunnable, 100);
                    activity.epgSampleShownAt = SystemClock.uptimeMillis();
                    activity.epgSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int i, View view) {
        Toast.makeText(activity, activity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(activity, activity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        activity.catListView.setReArrangeMode(true);
        activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        // Returning true consumes the long click.
        return true;
    }
}
