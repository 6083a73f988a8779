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
 * Handles focus and long-press on the channel list of the Ijk player: focus updates the counter,
 * title and info overlay, while a long press turns on rearrange mode.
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
                activity.currentIndex = position + 1;
                if (activity.indexView != null) {
                    activity.indexView.setText(
                            "(" + activity.currentIndex + " / " + activity.totalCount + ")"
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ----- title -----
            String name = ch.number + ". " + ch.name;
            activity.channelTitleView.setText(name);

            // ----- info overlay -----
            if (activity.infoLayout.getVisibility() == View.VISIBLE) {
                activity.infoShownTime = SystemClock.uptimeMillis();
            } else {
                activity.infoHidden = false;
                // The hide task is queued before the overlay becomes visible. It presumably
                // compares infoShownTime against the current time, so infoShownTime must be set
                // before it runs.
                new Handler().postDelayed(activity.hideInfoTask, 100L);
                activity.infoShownTime = SystemClock.uptimeMillis();
                activity.infoLayout.setVisibility(View.VISIBLE);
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
        activity.channelListView.setReArrangeMode(true);
        activity.rearrangeLayout.setVisibility(View.VISIBLE);

        return true;
    }
}
