/*
 * Reacts to focus and long-click events from the Exo player activity's channel RecyclerView by
 * writing directly into that activity's fields and views. Gaining focus updates the position
 * counter, the channel title and the preview image with its hide timer. Every focus change, gained
 * or lost, also sets the selected state of the row's chan_name text. A long click switches the
 * category list into rearrange mode.
 */
package app.livetv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.R;

import app.model.Channel2;
import app.widget.ListenerRegistry;

public final class ExoListAdapterListener implements ListenerRegistry.OnItemFocusListener, ListenerRegistry.OnItemLongClickListener {

    public final TvBoxExoNormalTvPlayerActivity activity;

    public ExoListAdapterListener(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(RecyclerView parent, int position, View view, boolean hasFocus) {
        TvBoxExoNormalTvPlayerActivity activity = this.activity;
        if (hasFocus) {
            try {
                Channel2 channelAtPosition = activity.channels.get(position);
                // The list index becomes 1-based for the counter, so index 0 with a channelCount
                // of 20 shows "(1 / 20)".
                position = position + 1;
                // This has its own try, so a failure updating the counter still lets the title and
                // preview update.
                try {
                  activity.channelPosition = position;
                  TextView channelCountView = activity.channelCountView;
                  if (channelCountView != null) {
                    channelCountView.setText("(" + activity.channelPosition + " / " + activity.channelCount + ")");
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                String channelDisplayNumber = "" + channelAtPosition.number;
                String channelName = channelAtPosition.name;
                // The title reads number, dot, space, name, so channel 7 named News gives "7.
                // News".
                activity.channelTitleView.setText("" + channelDisplayNumber + ". " + channelName);
                // If the preview is already shown, only the timestamp is refreshed so the hide
                // timer restarts from now.
                if (activity.epgSampleImage.getVisibility() == View.VISIBLE) {
                    activity.epgTouchTime = SystemClock.uptimeMillis();
                } else {
                    // When the preview is hidden, epgHidden is cleared and hideEpgSampleTask is
                    // posted to run 100 ms later on this thread's looper. The touch time is then
                    // recorded and the image shown.
                    activity.epgHidden = false;
                    new Handler().postDelayed(activity.hideEpgSampleTask, 100L);
                    activity.epgTouchTime = SystemClock.uptimeMillis();
                    activity.epgSampleImage.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This runs on both focus gain and loss, outside the try, so row selection follows focus
        // even when the channel lookup throws.
        TextView textView = (TextView) view.findViewById(R.id.chan_name);

        if (hasFocus) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, View view) {
        TvBoxExoNormalTvPlayerActivity activity = this.activity;
        Toast.makeText(activity, "" + activity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(activity, "" + activity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        // Both toasts are queued before rearrange mode and its info layout are switched on.
        activity.categoryList.setReArrangeMode(true);
        activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
