/*
 * Dispatches row clicks and long clicks from the live TV lists to the player activity given as
 * target, with kind choosing the class the target is cast to. Kind 5 clicks load a category's
 * channels, or prompt for a PIN on adult names. Kind 6 and the default switch channel, resume
 * playback or enter fullscreen. A long click turns on rearrange mode with hint toasts and a panel,
 * and a later click while that mode is on ends it. Click handlers print and swallow exceptions,
 * while the casts sit outside the try blocks.
 */
package app.livetv.listeners;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

import java.util.Objects;

import app.widget.ListenerRegistry;

/**
 * Handles item clicks and long clicks on the TV player screens.
 */
public final class ChannelSelectListener implements
        ListenerRegistry.OnItemLongClickListener,
        ListenerRegistry.OnItemClickListener {

    /**
     * For onItemClick, 5 is the Ijk normal category list, 6 the Ijk channel list and the default
     * the VLC channel list. For onItemLongClick, 4 is Exo normal and the default VLC normal.
     */
    public final int kind;
    /**
     * The target is cast on every callback according to kind, and a mismatched class throws
     * ClassCastException to the caller.
     */
    public final Object target;

    public ChannelSelectListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View itemView) {
        // Any kind other than 5 or 6 is handled as the VLC channel screen, including the 0 that
        // PlaybackHandler passes.
        switch (kind) {
            case 5:
            {
                TvBoxIjkNormalTvPlayerActivity activity = (TvBoxIjkNormalTvPlayerActivity) target;
                // In rearrange mode a click finishes category rearranging and nothing is loaded.
                if (activity.categoryList.reArrangeMode) {
                    activity.finishCategoryRearrange();
                } else {
                    try {
                        // Category clicks do nothing while the player is fullscreen.
                        if (!activity.fullscreenMode) {
                            TextView categoryName = itemView.findViewById(R.id.cat_name);
                            if (categoryName != null && activity.categoryLabel != null) {
                                activity.categoryLabel.setText(categoryName.getText().toString() + "");
                                activity.currentPlaylistKey = categoryName.getText().toString();
                            }

                            // The list is cleared before the lookup. A null result from
                            // findChannelByName throws below and leaves the list empty.
                            activity.currentChannels.clear();
                            app.model.Category2 category = app.ui.DataStore.findChannelByName(activity.currentPlaylistKey);
                            activity.currentCategoryId = category.id;
                            activity.currentCategoryName = category.name;
                            if (activity.currentCategoryName != null) {
                                // Favourite and History are matched exactly and case-sensitively.
                                // Any other name goes to a server load or to the PIN prompt.
                                if (activity.currentCategoryName.equals("Favourite")) {
                                    activity.favouritesMode = true;
                                    activity.showFavourites();
                                } else if (category.name.equals("History")) {
                                    activity.favouritesMode = false;
                                    activity.showHistory();
                                } else {
                                    activity.favouritesMode = false;
                                    Log.d("NormalExoTvAPlayerct", "run: else called...");
                                    // Names with "adult", "xxx", "18+" or "porn" ask for the PIN,
                                    // as on the other live screens.
                                    if (!category.name.toLowerCase().contains("adults") && !category.name.toLowerCase().contains("adult") && !category.name.toLowerCase()
                                            .contains("xxx") && !category.name.toLowerCase().contains("18+") && !category.name.toLowerCase().contains("porn")) {
                                        // The key is serverUrl, an underscore and the id with
                                        // spaces stripped; for example, id "1 7" gives serverUrl +
                                        // "_17". The name check above lowercases first, so "XXX
                                        // Movies" also goes to promptPin.
                                        activity.loadChannels(app.ui.AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(), true);
                                    } else {
                                        activity.promptPin(category);
                                    }
                                }
                            }

                            try {
                                if (!activity.currentChannels.isEmpty()) {
                                    app.model.Channel2 firstChannel = activity.currentChannels.get(0);
                                }
                            } catch (Exception exception1) {
                                exception1.printStackTrace();
                            }

                            try {
                                // The count is sampled straight after the load call, so it is 0
                                // unless the list was filled synchronously.
                                activity.channelsCount = activity.currentChannels.size();
                                if (activity.channelsCountText != null) {
                                    // The text always shows the first position, for example "(1 /
                                    // 40)".
                                    activity.channelsCountText.setText("(1 / " + activity.channelsCount + ")");
                                }
                            } catch (Exception exception1) {
                                exception1.printStackTrace();
                            }
                        }
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                    }
                }
            }
            break;
            case 6:
            {
                TvBoxIjkTvPlayerActivity activity = (TvBoxIjkTvPlayerActivity) target;
                // For kind 6, a click in rearrange mode saves the channel order instead of
                // playing.
                if (activity.channelList.reArrangeMode) {
                    activity.saveChannelOrder();
                } else {
                    try {
                        if (activity.fullscreenMode) {
                            activity.exitFullscreen();
                        } else {
                            app.model.Channel2 selectedChannel = activity.channels.get(position);
                            // The index is stored before comparing, so selectedIndex follows the
                            // clicked row even when the channel is unchanged.
                            activity.selectedIndex = position;
                            String url;
                            // The same-channel test passes in two cases: equal stream ids ignoring
                            // case with the current name containing the clicked one, or names
                            // equal ignoring case. For example, "Sport 1 HD" and "sport 1" with
                            // equal ids match.
                            if (selectedChannel != null && activity.currentChannel != null && (((url = activity.currentChannel.streamId) != null && url.equalsIgnoreCase(selectedChannel.streamId) &&
                                    activity.currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase())) || (activity.currentChannel.name.equalsIgnoreCase(selectedChannel.name)))) {
                                // A click on the playing channel goes fullscreen, and a stopped
                                // video view is started instead.
                                if (activity.videoView.isPlaying()) {
                                    activity.enterFullscreen();
                                } else {
                                    activity.videoView.start();
                                }
                            } else {
                                activity.playChannel(activity.channels.get(position));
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
                TvBoxVlcTvPlayerActivity activity = (TvBoxVlcTvPlayerActivity) target;
                // On the default VLC channel screen, a click in rearrange mode ends that mode.
                if (activity.channelList.reArrangeMode) {
                    activity.exitChannelRearrange();
                } else {
                    try {
                        if (activity.isFullscreen) {
                            activity.exitFullscreen();
                        } else {
                            app.model.Channel2 selectedChannel = activity.currentChannels.get(position);
                            activity.channelIndex = position;
                            String url;
                            if (selectedChannel != null && activity.currentChannel != null && (((url = activity.currentChannel.streamId) != null && url.equalsIgnoreCase(selectedChannel.streamId) &&
                                    activity.currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase())) || (activity.currentChannel.name.equalsIgnoreCase(selectedChannel.name)))) {
                                // This mirrors kind 6 with the VLC media player: it resumes when
                                // stopped and goes fullscreen when playing.
                                if (!activity.mediaPlayer.isPlaying()) {
                                    activity.mediaPlayer.play();
                                } else {
                                    activity.enterFullscreen();
                                }
                            } else {
                                // Any other channel is played. An out-of-range position throws and
                                // is printed by the catch.
                                activity.playChannel(activity.currentChannels.get(position));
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
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View itemView) {
        // Every kind returns true, marking the long click as consumed.
        switch (kind) {
            case 4:
                TvBoxExoNormalTvPlayerActivity activity = (TvBoxExoNormalTvPlayerActivity) target;
                // Two long toasts queue one after the other, then the list enters rearrange mode
                // and the hint layout appears. A later click ends that mode.
                Toast.makeText(activity, activity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                Toast.makeText(activity, activity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
                activity.channelList.setReArrangeMode(true);
                activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
                return true;
            default:
                // Any kind other than 4 is cast to the VLC normal screen, which has its own list
                // and info layout fields.
                TvBoxVlcNormalTvPlayerActivity activity1 = (TvBoxVlcNormalTvPlayerActivity) target;
                Toast.makeText(activity1, activity1.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
                Toast.makeText(activity1, activity1.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
                activity1.rearrange_live_tv_channels_list_view.setReArrangeMode(true);
                activity1.rearrange_info_layout.setVisibility(View.VISIBLE);
                return true;
        }
    }
}
