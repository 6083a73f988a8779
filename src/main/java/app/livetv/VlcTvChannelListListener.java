/*
 * Handles focus and long-press events for the VLC TV player's channel list. When a row gains
 * focus, the handler stores the one-based position, updates the "(n / total)" counter and the
 * "number. name" title, and shows the EPG sample image. Losing focus changes nothing. A long press
 * turns on rearrange mode in the category list and shows the rearrange help layout.
 */
package app.livetv;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

import java.util.Objects;

import app.model.Channel2;
import app.widget.ListenerRegistry;

public final class VlcTvChannelListListener
implements ListenerRegistry.OnItemFocusListener,
ListenerRegistry.OnItemLongClickListener {
    public final TvBoxVlcTvPlayerActivity activity;

    public VlcTvChannelListListener(TvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View view, boolean selected) {
        Objects.requireNonNull(this.activity);
        if (selected) {
            try {
                // An index outside currentChannels throws and is caught below, skipping every
                // update after the counter.
                Channel2 channel = this.activity.currentChannels.get(position);
                try {
                    // One-based: index 4 out of 30 channels shows "(5 / 30)".
                    this.activity.channelPosition = position + 1;
                    if (this.activity.channelsCountText != null) {
                        this.activity.channelsCountText.setText((CharSequence)("(" + this.activity.channelPosition + " / " + this.activity.totalChannels + ")"));
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                this.activity.channelNameText.setText((CharSequence)(channel.number + ". " + channel.name));
                // An already visible sample only gets a fresh timestamp. A hidden one has
                // selectedEpgFetcher posted 100 ms ahead and is then made visible.
                if (this.activity.epgSampleImage.getVisibility() == View.VISIBLE) {
                    this.activity.epgSampleTime = SystemClock.uptimeMillis();
                } else {
                    this.activity.epgSampleHidden = false;
                    new Handler().postDelayed(this.activity.selectedEpgFetcher, 100);
                    this.activity.epgSampleTime = SystemClock.uptimeMillis();
                    this.activity.epgSampleImage.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View view) {
        // Both long toasts are queued in turn; returning true consumes the long press.
        Toast.makeText((Context)this.activity, (CharSequence)this.activity.getResources().getString(R.string.edit_mode_is_on), (int)1).show();
        Toast.makeText((Context)this.activity, (CharSequence)this.activity.getResources().getString(R.string.rearrange_mode_ok), (int)1).show();
        this.activity.catList.setReArrangeMode(true);
        this.activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
