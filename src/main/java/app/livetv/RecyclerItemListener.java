package app.livetv;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.R;

import app.model.Channel2;
import app.widget.ListenerRegistry;

/**
 * Handles focus on the channel list of the Ijk player and long-press on its category list: focus
 * updates the counter and title and loads the row's short EPG, while a long press turns on
 * rearrange mode.
 */
public final class RecyclerItemListener
        implements ListenerRegistry.OnItemFocusListener,
        ListenerRegistry.OnItemLongClickListener
{
    public final TvBoxIjkTvPlayerActivity activity;

    public RecyclerItemListener(TvBoxIjkTvPlayerActivity activityref)
    {
        activity = activityref;
    }

    @Override
    public void onItemSelected(RecyclerView parent,
                               int position,
                               View view,
                               boolean hasFocus)
    {
        int pageSize = TvBoxIjkTvPlayerActivity.pageSize;

        // Only gaining focus counts. Losing focus fires for the item being left and must not
        // overwrite the title.
        if (!hasFocus) return;

        try {
            Channel2 ch = activity.channels.get(position);

            // ----- counter -----
            try {
                // The counter is 1-based for display, so position 0 shows as "(1 / total)".
                activity.channelNumber = position + 1;
                if (activity.channelsCountText != null) {
                    activity.channelsCountText.setText(
                            "(" + activity.channelNumber + " / " + activity.channelCount + ")"
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ----- title -----
            String name = ch.number + ". " + ch.name;
            activity.viewingChannelText.setText(name);

            // ----- short EPG of the focused row -----
            if (activity.epgSampleImg.getVisibility() == View.VISIBLE) {
                activity.lastEpgTouch = SystemClock.uptimeMillis();
            } else {
                activity.epgScheduled = false;
                // The EPG task is queued before the marker becomes visible. It compares
                // lastEpgTouch against the current time, so lastEpgTouch must be set before it
                // runs.
                new Handler().postDelayed(activity.shortEpgRunnable, 100L);
                activity.lastEpgTouch = SystemClock.uptimeMillis();
                activity.epgSampleImg.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent,
                                   int position,
                                   View view)
    {
        int pageSize = TvBoxIjkTvPlayerActivity.pageSize;

        Toast.makeText(activity,
                activity.getResources().getString(R.string.edit_mode_is_on),
                Toast.LENGTH_LONG).show();
        Toast.makeText(activity,
                activity.getResources().getString(R.string.rearrange_mode_ok),
                Toast.LENGTH_LONG).show();

        // Returning true consumes the long press, so no ordinary click follows it.
        activity.categoryList.setReArrangeMode(true);
        activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);

        return true;
    }
}
