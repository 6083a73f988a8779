/*
 * Routes row clicks and focus changes from the live TV lists to one of several player activities,
 * chosen by the kind value and the untyped target given at construction. A click can end rearrange
 * mode, leave fullscreen, switch to the clicked channel, or, for the channel already loaded, go
 * fullscreen or resume it. For kind 3 a click loads a category's channels instead, and adult names
 * go through a PIN prompt. Focus callbacks update the category label and the name view's selected
 * state. Click branches print and swallow exceptions, so a failure midway ends the handler without
 * propagating.
 */
package app.livetv.listeners;

import com.google.android.exoplayer2.Player;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.R;

import app.widget.ListenerRegistry;

/**
 * Handles item clicks and category focus changes on the TV player screens, and forwards
 * player events to a listener.
 */
public final class CategorySelectionListener implements
        ListenerRegistry.OnItemClickListener,
        ListenerRegistry.OnItemFocusListener {

    /**
     * kind picks the target type per callback. onItemClick handles 2, 3 and a default.
     * onItemSelected always casts to TvBoxIjkNormalTvPlayerActivity, so a
     * mismatched target throws ClassCastException.
     */
    public final int kind;
    /**
     * The activity the callbacks act on. It is cast on each call according to kind, and the casts
     * sit outside the try blocks, so a class mismatch reaches the caller.
     */
    public final Object target;

    public CategorySelectionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View itemView) {
        // Kind is read on every click, and any value other than 2 or 3 is handled as the VLC
        // normal screen.
        switch (kind) {
            case 2:
            {
                TvBoxExoNormalTvPlayerActivity activity = (TvBoxExoNormalTvPlayerActivity) target;
                // While the channel list is in rearrange mode, a click only ends that mode and
                // leaves the channel alone.
                if (activity.channelList.reArrangeMode) {
                    activity.exitChannelRearrange();
                } else {
                    try {
                        // In fullscreen, a click returns to the list instead of acting on the
                        // position.
                        if (activity.fullscreen) {
                            activity.exitFullscreen();
                        } else {
                            app.model.Channel2 selectedChannel = activity.channels.get(position);
                            // The index is stored before the comparison, so it follows the clicked
                            // row even when the same channel is already loaded.
                            activity.currentChannelIndex = position;
                            String url;
                            // The clicked channel counts as the current one in two cases: the
                            // stream ids match ignoring case and the current name contains the
                            // clicked name, or the names are equal ignoring case. For example,
                            // current "News HD" with id "12" and clicked "news" with id "12"
                            // match. A null name throws and is caught below.
                            if (selectedChannel != null && activity.currentChannel != null && (((url = activity.currentChannel.streamId) != null && url.equalsIgnoreCase(selectedChannel.streamId) &&
                                    activity.currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase())) || (activity.currentChannel.name.equalsIgnoreCase(selectedChannel.name)))) {
                                // Fullscreen is entered only once ExoPlayer reports STATE_READY,
                                // so clicking a channel that is still buffering does nothing.
                                if (activity.player.getPlaybackState() == Player.STATE_READY) {
                                    activity.enterFullscreen();
                                }
                            } else {
                                // A different channel is started. get(position) throws for a row
                                // past the end of the list, and the catch absorbs it.
                                activity.playChannel(activity.channels.get(position));
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            break;
            case 3:
            {
                TvBoxExoTvPlayerActivity activity = (TvBoxExoTvPlayerActivity) target;
                // Kind 3 is the Exo screen's category list, and in rearrange mode a click only
                // ends category rearranging.
                if (activity.catListView.reArrangeMode) {
                    activity.exitCategoryRearrange();
                } else {
                    try {
                        // Category clicks are ignored while fullscreen.
                        if (!activity.isFullscreen) {
                            TextView categoryName = itemView.findViewById(R.id.cat_name);
                            if (categoryName != null && activity.channelsCategoryText != null) {
                                // The label and key come from the clicked row's text. If the row
                                // or label view is missing, the lookup below uses the previous
                                // key.
                                activity.channelsCategoryText.setText(categoryName.getText().toString() + "");
                                activity.currentCategoryKey = categoryName.getText().toString();
                            }

                            // The list is cleared before the lookup. If findChannelByName returns
                            // null, the dereference throws, the catch swallows it and the list
                            // stays empty.
                            activity.channels.clear();
                            app.model.Category2 category = app.ui.DataStore.findChannelByName(activity.currentCategoryKey);
                            activity.currentCategoryId = category.id;
                            activity.currentCategoryName = category.name;
                            if (activity.currentCategoryName != null) {
                                // Favourite and History are matched exactly and case-sensitively,
                                // and they show local lists instead of loading from the server.
                                if (activity.currentCategoryName.equals("Favourite")) {
                                    activity.isFavouriteMode = true;
                                    activity.showFavouriteChannels();
                                } else if (category.name.equals("History")) {
                                    activity.isFavouriteMode = false;
                                    activity.showHistoryChannels();
                                } else {
                                    activity.isFavouriteMode = false;
                                    Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                    // For adult categories the adapter is refreshed so the cleared
                                    // list shows empty, and loading waits on the PIN dialog.
                                    if (CategoryKeyListener.isAdult(category.name)) {
                                        activity.channelsAdapter.notifyDataSetChanged();
                                        activity.showPinDialog(category);
                                    } else {
                                        // The load key is the server URL, an underscore and the
                                        // category id with spaces removed. For example, id "4 2"
                                        // gives serverUrl + "_42".
                                        activity.loadChannelsForCategory(app.ui.AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(), true);
                                    }
                                }
                            }

                            try {
                                if (!activity.channels.isEmpty()) {
                                    app.model.Channel2 firstChannel = activity.channels.get(0);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            try {
                                // The count is read right after the load call, so it is 0 unless
                                // the list was filled synchronously.
                                activity.channelCount = activity.channels.size();
                                if (activity.channelsCountText != null) {
                                    // The text always shows position 1, for example "(1 / 25)" for
                                    // 25 channels.
                                    activity.channelsCountText.setText("(1 / " + activity.channelCount + ")");
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            break;
            default:
            {
                // The default branch follows the same flow as kind 2, but for the loaded channel
                // it resumes a stopped player instead of checking a ready state.
                TvBoxVlcNormalTvPlayerActivity activity = (TvBoxVlcNormalTvPlayerActivity) target;
                if (activity.rearrange_live_tv_channels_list_view.reArrangeMode) {
                    activity.disableChannelRearrange();
                } else {
                    try {
                        if (activity.fullscreen) {
                            activity.exitFullscreen();
                        } else {
                            app.model.Channel2 selectedChannel = activity.arrChannels.get(position);
                            activity.categoryIndex = position;
                            String url;
                            if (selectedChannel != null && activity.nowPlayingChannel != null && (((url = activity.nowPlayingChannel.streamId) != null && url.equalsIgnoreCase(selectedChannel.streamId) &&
                                    activity.nowPlayingChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase())) || (activity.nowPlayingChannel.name.equalsIgnoreCase(selectedChannel.name)))) {
                                // For the loaded channel, a stopped player is resumed and a
                                // playing one goes fullscreen, so reaching fullscreen from a
                                // stopped state takes two clicks.
                                if (!activity.libmpvlc.isPlaying()) {
                                    activity.libmpvlc.play();
                                } else {
                                    activity.enterFullscreen();
                                }
                            } else {
                                activity.playChannel(activity.arrChannels.get(position));
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View itemView, boolean hasFocus) {
        // The cast runs before the focus check, so a target of another class throws even on focus
        // loss.
        TvBoxIjkNormalTvPlayerActivity activity = (TvBoxIjkNormalTvPlayerActivity) target;
        if (hasFocus) {
            try {
                Log.d("NormalExoTvAPlayerct", "categoryItemSelected: " + position);
                TextView categoryName = itemView.findViewById(R.id.cat_name);
                if (categoryName != null && activity.categoryLabel != null) {
                    activity.categoryLabel.setText(categoryName.getText().toString() + "");
                    activity.currentPlaylistKey = categoryName.getText().toString();
                }

                // Only after the first focus: show the category info view and schedule its update.
                if (activity.loadingFlag) {
                    // If the sample view is already visible, only the touch time is refreshed.
                    // Otherwise sampleHidden is cleared, hideSampleRunnable is posted 100 ms later
                    // on the current thread's looper and the view is shown.
                    if (activity.sampleImage.getVisibility() == View.VISIBLE) {
                        activity.lastSampleTouchTime = SystemClock.uptimeMillis();
                    } else {
                        activity.sampleHidden = false;
                        new Handler().postDelayed(activity.hideSampleRunnable, 100L);
                        activity.lastSampleTouchTime = SystemClock.uptimeMillis();
                        activity.sampleImage.setVisibility(View.VISIBLE);
                    }
                }

                // The flag is set after the check, so the very first focus event only updates the
                // label and skips the sample view.
                activity.loadingFlag = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // This runs on both focus gain and loss, outside the try, so a row without a cat_name view
        // throws here. The name view's selected state mirrors focus.
        TextView categoryName = itemView.findViewById(R.id.cat_name);
        if (hasFocus) {
            categoryName.setSelected(true);
        } else {
            categoryName.setSelected(false);
        }
    }
}
