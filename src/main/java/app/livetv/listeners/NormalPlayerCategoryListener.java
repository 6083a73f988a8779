/*
 * Routes row events from a player screen's RecyclerView to the activity passed in as target. A
 * click leaves rearrange or fullscreen mode first; otherwise it either enlarges the channel
 * already playing or starts the chosen one. A focus gain shows the category label and may post a
 * delayed task while showing a sample image; both gain and loss update the label's selected state.
 * A long click turns on rearrange mode and shows its hint layout. Each handler casts target to a
 * fixed activity class, chosen by activityType for focus and long-click events, so a mismatched
 * target throws ClassCastException before any work is done.
 */
package app.livetv.listeners;

import com.google.android.exoplayer2.Player;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Channel2;
import app.widget.ListenerRegistry;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

public final class NormalPlayerCategoryListener implements ListenerRegistry.OnItemClickListener, ListenerRegistry.OnItemLongClickListener, ListenerRegistry.OnItemFocusListener {
    /**
     * Chooses the cast for focus and long-click events: 2 selects the normal ExoPlayer screen for
     * focus, 4 the Ijk screen for long click, and any other value falls to the VLC branch; clicks
     * ignore it.
     */
    public final int activityType;
    /**
     * Kept as Object and cast inside each handler, so one instance only works for the handlers
     * whose cast matches the activity it holds.
     */
    public final Object target;

    public NormalPlayerCategoryListener(Object obj, int i) {
        this.activityType = i;
        this.target = obj;
    }

    /**
     * Always treats target as the ExoPlayer screen, whatever activityType holds; the cast sits
     * outside the try, so a wrong target throws to the caller.
     */
    @Override
    public final void onItemClick(RecyclerView recyclerView, int i, View view) {
        TvBoxExoTvPlayerActivity tvBoxExoTvPlayerActivity = (TvBoxExoTvPlayerActivity) this.target;
        // While the channel list is being rearranged, a click only ends rearrange mode and never
        // changes the channel.
        if (tvBoxExoTvPlayerActivity.channelsListView.reArrangeMode) {
            tvBoxExoTvPlayerActivity.exitChannelRearrange();
            return;
        }
        try {
            // In fullscreen a click only leaves fullscreen, so the first click after enlarging
            // never switches channel.
            if (tvBoxExoTvPlayerActivity.isFullscreen) {
                tvBoxExoTvPlayerActivity.exitFullscreen();
                return;
            }
            // An index past the end throws here and lands in the catch below, so the click is
            // ignored; currentChannelIndex is set before the match test, so reselecting the
            // playing channel still updates it.
            Channel2 channel = tvBoxExoTvPlayerActivity.channels.get(i);
            tvBoxExoTvPlayerActivity.currentChannelIndex = i;
            if (channel != null) {
                Channel2 current = tvBoxExoTvPlayerActivity.currentChannel;
                if (current != null) {
                    // Since && binds tighter than ||, the test matches when names agree ignoring
                    // case and the current streamId contains the new one, or when streamIds are
                    // equal ignoring case; e.g. same name, current "ABC123", picked "abc" counts
                    // as the same channel.
                    String currentName = current.name;
                    // The channel already playing was picked again
                    if (currentName != null && currentName.equalsIgnoreCase(channel.name)
                            && tvBoxExoTvPlayerActivity.currentChannel.streamId.toLowerCase().contains(channel.streamId.toLowerCase())
                            || tvBoxExoTvPlayerActivity.currentChannel.streamId.equalsIgnoreCase(channel.streamId)) {
                        // Ready is taken as "playing"; reselecting the current channel while it
                        // plays goes fullscreen, otherwise the click does nothing.
                        if (tvBoxExoTvPlayerActivity.player.getPlaybackState() == Player.STATE_READY) {
                            // Playback that is buffering, idle or ended fails this check, so the
                            // reselect is swallowed without going fullscreen.
                            tvBoxExoTvPlayerActivity.enterFullscreen();
                        }
                        return;
                    }
                }
            }
            // Reached for a different channel, or when the picked or current channel is null; a
            // null entry is still handed to playChannel.
            tvBoxExoTvPlayerActivity.playChannel(tvBoxExoTvPlayerActivity.channels.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemSelected(RecyclerView recyclerView, int i, View view, boolean z) {
        // Value 2 drives the normal ExoPlayer screen; every other value is treated as the normal
        // VLC screen.
        switch (this.activityType) {
            case 2:
                TvBoxExoNormalTvPlayerActivity tvBoxExoNormalTvPlayerActivity = (TvBoxExoNormalTvPlayerActivity) this.target;
                // Label and reload work run only on focus gain; loss only clears the selected
                // state further down.
                if (z) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "categoryItemSelected: " + i);
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (!(textView == null || tvBoxExoNormalTvPlayerActivity.channelTitleView == null)) {
                            tvBoxExoNormalTvPlayerActivity.channelTitleView.setText("" + textView.getText().toString());
                            // In this branch the category label text is stored in currentUrl, not
                            // currentCategory.
                            tvBoxExoNormalTvPlayerActivity.currentUrl = textView.getText().toString();
                        }
                        // pendingReload is false only until the first focus gain sets it, so that
                        // first focus just arms the flag and later focuses go on to the reload
                        // logic.
                        if (tvBoxExoNormalTvPlayerActivity.pendingReload) {
                            // While the sample image is visible only the timestamp is refreshed,
                            // so repeated focus moves post no further task until it is hidden
                            // again.
                            if (tvBoxExoNormalTvPlayerActivity.sampleImage.getVisibility() == View.VISIBLE) {
                                tvBoxExoNormalTvPlayerActivity.sampleTouchTime = SystemClock.uptimeMillis();
                            } else {
                                tvBoxExoNormalTvPlayerActivity.sampleHidden = false;
                                // Posts loadChannelsTask 100 ms later on the calling thread's
                                // Looper; sampleHidden is reset first and the image is then made
                                // visible, which makes the next focus take the timestamp-only
                                // path.
                                new Handler().postDelayed(tvBoxExoNormalTvPlayerActivity.loadChannelsTask, 100);
                                tvBoxExoNormalTvPlayerActivity.sampleTouchTime = SystemClock.uptimeMillis();
                                tvBoxExoNormalTvPlayerActivity.sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        tvBoxExoNormalTvPlayerActivity.pendingReload = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both focus gain and loss, mirroring the focus state into the label's
                // selected state.
                TextView exoSelectedView = (TextView) view.findViewById(R.id.cat_name);
                if (z) {
                    exoSelectedView.setSelected(true);
                } else {
                    exoSelectedView.setSelected(false);
                }
                return;
            default:
                TvBoxVlcNormalTvPlayerActivity tvBoxVlcNormalTvPlayerActivity = (TvBoxVlcNormalTvPlayerActivity) this.target;
                if (z) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "categoryItemSelected: " + i);
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (!(textView == null || tvBoxVlcNormalTvPlayerActivity.viewing_channel_text == null)) {
                            tvBoxVlcNormalTvPlayerActivity.viewing_channel_text.setText("" + textView.getText().toString());
                            // Unlike the ExoPlayer branch, the label text is stored as
                            // currentCategory here.
                            tvBoxVlcNormalTvPlayerActivity.currentCategory = textView.getText().toString();
                        }
                        // isAdultContentUnLocked is used as the same one-shot arming flag: false
                        // only before the first focus gain, then forced true below each time.
                        if (tvBoxVlcNormalTvPlayerActivity.isAdultContentUnLocked) {
                            if (tvBoxVlcNormalTvPlayerActivity.sample_img.getVisibility() == View.VISIBLE) {
                                tvBoxVlcNormalTvPlayerActivity.lastSampleTimeMillis = SystemClock.uptimeMillis();
                            } else {
                                tvBoxVlcNormalTvPlayerActivity.showSampleImgFinished = false;
                                // Same 100 ms delayed post as the ExoPlayer branch, here with
                                // showSampleImgRunnable and lastSampleTimeMillis.
                                new Handler().postDelayed(tvBoxVlcNormalTvPlayerActivity.showSampleImgRunnable, 100);
                                tvBoxVlcNormalTvPlayerActivity.lastSampleTimeMillis = SystemClock.uptimeMillis();
                                tvBoxVlcNormalTvPlayerActivity.sample_img.setVisibility(View.VISIBLE);
                            }
                        }
                        tvBoxVlcNormalTvPlayerActivity.isAdultContentUnLocked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TextView vlcSelectedView = (TextView) view.findViewById(R.id.cat_name);
                if (z) {
                    vlcSelectedView.setSelected(true);
                } else {
                    vlcSelectedView.setSelected(false);
                }
                return;
        }
    }

    @Override
    public final boolean onItemLongClick(RecyclerView recyclerView, int i, View view) {
        // Value 4 targets the Ijk screen; any other value the VLC screen; both branches act the
        // same way.
        switch (this.activityType) {
            case 4:
                TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity = (TvBoxIjkTvPlayerActivity) this.target;
                // The two long toasts are queued one after the other, so the second appears once
                // the first has finished.
                Toast.makeText(tvBoxIjkTvPlayerActivity, tvBoxIjkTvPlayerActivity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                Toast.makeText(tvBoxIjkTvPlayerActivity, tvBoxIjkTvPlayerActivity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
                tvBoxIjkTvPlayerActivity.channelList.setReArrangeMode(true);
                tvBoxIjkTvPlayerActivity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
                // Returning true consumes the long press so it is not also delivered as a click.
                return true;
            default:
                TvBoxVlcTvPlayerActivity tvBoxVlcTvPlayerActivity = (TvBoxVlcTvPlayerActivity) this.target;
                Toast.makeText(tvBoxVlcTvPlayerActivity, tvBoxVlcTvPlayerActivity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                Toast.makeText(tvBoxVlcTvPlayerActivity, tvBoxVlcTvPlayerActivity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
                tvBoxVlcTvPlayerActivity.channelList.setReArrangeMode(true);
                tvBoxVlcTvPlayerActivity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
                return true;
        }
    }
}
