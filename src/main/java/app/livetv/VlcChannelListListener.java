/*
 * Reacts to focus and long clicks on the VLC player's channel list. On focus it records the
 * channel's position, updates the count label and the viewing title, and shows or keeps the EPG
 * preview panel. On a long click it switches the category list into rearrange mode. All the state
 * it changes lives in the activity.
 */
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

public final class VlcChannelListListener implements ListenerRegistry.OnItemFocusListener, ListenerRegistry.OnItemLongClickListener {
    public final TvBoxVlcNormalTvPlayerActivity tvActivity;

    public VlcChannelListListener(TvBoxVlcNormalTvPlayerActivity activity) {
        this.tvActivity = activity;
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View view, boolean hasFocus) {
        TvBoxVlcNormalTvPlayerActivity tvActivity = this.tvActivity;
        int i = TvBoxVlcNormalTvPlayerActivity.Height;
        Objects.requireNonNull(tvActivity);

        if (hasFocus) {
            try {
                // An out-of-range position throws here and skips the rest of the focus handling.
                Channel2 channel2 = tvActivity.arrChannels.get(position);
                // Failures while updating the count are caught here, so the title and panel
                // updates still run.
                try {
                    TvBoxVlcNormalTvPlayerActivity activity = tvActivity;
                    // Numbers are 1-based: position 4 with channel_count 120 shows "(5 / 120)".
                    activity.channel_number = position + 1;
                    activity = tvActivity;
                    if (activity.channels_category_count != null) {
                        activity.channels_category_count.setText("(" + tvActivity.channel_number + " / " + tvActivity.channel_count + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: number 7 and name News give "7. News".
                tvActivity.viewing_channel_text.setText(channel2.number + ". " + channel2.name);
                // While the EPG panel is already shown, only the touch time is renewed to
                // postpone hiding.
                if (tvActivity.epg_sample_img.getVisibility() == View.VISIBLE) {
                    tvActivity.lastEpgTimeMillis = SystemClock.uptimeMillis();
                } else {
                    tvActivity.showEpgImgFinished = false;
                    // Reveals the panel and schedules showEpgImgRunnable after 100 ms. That task
                    // compares against lastEpgTimeMillis.
                    new Handler().postDelayed(tvActivity.showEpgImgRunnable, 100);
                    tvActivity.lastEpgTimeMillis = SystemClock.uptimeMillis();
                    tvActivity.epg_sample_img.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on focus loss too, and even when the focus handling above failed. For a
        // marquee-ellipsized TextView, selection starts and stops the scroll.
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
        int i = TvBoxVlcNormalTvPlayerActivity.Height;

        Toast.makeText(tvActivity, tvActivity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(tvActivity, tvActivity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        // Rearrange mode is turned on for the whole list, whichever item was held; the two toasts
        // are queued and show one after the other.
        tvActivity.rearrange_live_tv_cat_list_view.setReArrangeMode(true);
        tvActivity.rearrange_info_layout.setVisibility(View.VISIBLE);
        // Always returns true, whatever the position.
        return true;
    }
}
