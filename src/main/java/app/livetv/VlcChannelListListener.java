package app.livetv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.R;
import app.model.Channel2;
import app.widget.ListenerRegistry;

import java.util.Objects;

/**
 * Handles focus and long clicks on items of the VLC player's channel list.
 */
public final class VlcChannelListListener implements ListenerRegistry.OnItemFocusListener, ListenerRegistry.OnItemLongClickListener {
    public final TvBoxVlcNormalTvPlayerActivity tvActivity;

    public VlcChannelListListener(TvBoxVlcNormalTvPlayerActivity activity) {
        this.tvActivity = activity;
    }

    @Override
    public void onItemFocusChanged(RecyclerView recyclerView, int position, View view, boolean hasFocus) {
        TvBoxVlcNormalTvPlayerActivity tvActivity = this.tvActivity;
        int i = TvBoxVlcNormalTvPlayerActivity.selectedIndex;
        Objects.requireNonNull(tvActivity);

        if (hasFocus) {
            try {
                Channel2 channel2 = tvActivity.currentChannels.get(position);
                try {
                    TvBoxVlcNormalTvPlayerActivity activity = tvActivity;
                    // The position is zero-based and the counter one-based. Example: focus on
                    // position 4 shows "(5 / N)".
                    activity.channelPosition = position + 1;
                    activity = tvActivity;
                    if (activity.channelsCountText != null) {
                        activity.channelsCountText.setText("(" + tvActivity.channelPosition + " / " + tvActivity.channelCount + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvActivity.viewingChannelText.setText(channel2.number + ". " + channel2.name);
                // Visibility 0 is VISIBLE. While the EPG panel is already shown, only the touch
                // time is renewed to postpone hiding.
                if (tvActivity.epgSampleImg.getVisibility() == 0) {
                    tvActivity.lastPlayingTouch = SystemClock.uptimeMillis();
                } else {
                    tvActivity.playingHidden = false;
                    // Reveals the panel and schedules hideEpgTask after 100 ms. That task
                    // presumably compares against lastPlayingTouch.
                    new Handler().postDelayed(tvActivity.hideEpgTask, 100);
                    tvActivity.lastPlayingTouch = SystemClock.uptimeMillis();
                    tvActivity.epgSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Selection turns on marquee scrolling for long channel names. It runs even when the block
        // above fails.
        TextView txt = view.findViewById(R.id.chan_name);
        if (hasFocus) {
            txt.setSelected(true);
        } else {
            txt.setSelected(false);
        }
    }

    @Override
    public final boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {
        TvBoxVlcNormalTvPlayerActivity tvActivity = this.tvActivity;
        int i = TvBoxVlcNormalTvPlayerActivity.selectedIndex;

        Toast.makeText(tvActivity, tvActivity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(tvActivity, tvActivity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        tvActivity.catList.setReArrangeMode(true);
        tvActivity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
