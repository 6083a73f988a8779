/*
 * Handles focus and long-press events for the Ijk player's channel list. When a row gains focus,
 * the handler sets the one-based position counter and the "number. name" title, and shows the EPG
 * sample image. Each focus change, gained or lost, also sets the row's chan_name view selected or
 * not. A long press turns on rearrange mode in the category list and shows the rearrange help
 * layout.
 */
package app.livetv;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.R;

import java.util.Objects;

import app.model.Channel2;
import app.widget.ListenerRegistry;

public final class IjkChannelListListener
implements ListenerRegistry.OnItemFocusListener,
ListenerRegistry.OnItemLongClickListener {
    public final TvBoxIjkNormalTvPlayerActivity activity;

    public IjkChannelListListener(TvBoxIjkNormalTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View view, boolean selected) {
        Objects.requireNonNull(this.activity);
        if (selected) {
            try {
                // The position indexes currentChannels directly; an index out of range throws, is
                // caught below, and skips the title and EPG updates.
                Channel2 activityChannel = this.activity.currentChannels.get(position);
                try {
                    // The counter is one-based: focusing index 0 out of 25 channels shows "(1 /
                    // 25)".
                    this.activity.currentPosition = position + 1;
                    if (this.activity.channelsCountText != null) {
                        this.activity.channelsCountText.setText((CharSequence)("(" + this.activity.currentPosition + " / " + this.activity.channelsCount + ")"));
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.activity.viewingChannelTitle.setText((CharSequence)(activityChannel.number + ". " + activityChannel.name));
                // If the sample image is already visible, only the touch time is refreshed.
                // Otherwise hideEpgSampleRunnable is posted 100 ms ahead, the time is stamped and
                // the image is made visible.
                if (this.activity.epgSampleImage.getVisibility() == View.VISIBLE) {
                    this.activity.lastEpgTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.activity.epgSampleHidden = false;
                    new Handler().postDelayed(this.activity.hideEpgSampleRunnable, 100);
                    this.activity.lastEpgTouchTime = SystemClock.uptimeMillis();
                    this.activity.epgSampleImage.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Runs for both focus gain and loss, so only the focused row's name stays marked as
        // selected.
        TextView chanNameTv = view.findViewById(R.id.chan_name);
        if (selected) {
            chanNameTv.setSelected(true);
        } else {
            chanNameTv.setSelected(false);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {
        // Two long toasts are queued one after the other; returning true consumes the long press
        // so no click follows.
        Toast.makeText((Context)this.activity, (CharSequence)this.activity.getResources().getString(R.string.edit_mode_is_on), (int)1).show();
        Toast.makeText((Context)this.activity, (CharSequence)this.activity.getResources().getString(R.string.rearrange_mode_ok), (int)1).show();
        this.activity.categoryList.setReArrangeMode(true);
        this.activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
