/*
 * Toggles the current channel's favourite state in the M3u VLC player through the static
 * favourites store, whose entries are AppConstants.serverUrl followed by the channel id. Inside
 * the favourites category, a removal also rebuilds visibleChannels and DataStore.favouriteIds from
 * the store and refreshes the channel list. Elsewhere the entry is removed or added, and
 * updateFavouriteNames("yes") is called.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

import app.model.Channel;
import app.ui.AppConstants;
import app.ui.DataStore;

public class M3uFavouriteClickListener implements View.OnClickListener {

    public final M3uTvBoxVlcTvPlayerActivity activity;

    public M3uFavouriteClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        try {
            if (activity.currentChannel != null) {
                if (activity.favouritesCategory) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    // A key joins prefix and id, so prefix P and id 42 give "P42"; the same string
                    // is used to remove, test and add.
                    M3uTvBoxVlcTvPlayerActivity.favourites.remove(AppConstants.serverUrl + activity.currentChannel.id);
                    // Both lists are emptied and refilled from the store so that they match it
                    // after the removal.
                    activity.visibleChannels.clear();
                    DataStore.favouriteIds.clear();

                    for (String entry : M3uTvBoxVlcTvPlayerActivity.favourites.getAll()) {
                        // Only entries with the current server prefix are listed; entries with
                        // other prefixes stay in the store untouched.
                        if (entry.startsWith(AppConstants.serverUrl)) {
                            // The channel name is the stored entry with the prefix cut off;
                            // entries with no match in channelMap are skipped.
                            Channel tmp = (Channel) Channel.channelMap.get(entry.substring(AppConstants.serverUrl.length()));
                            if (tmp != null) {
                                // Cutting the prefix length off "P42" leaves "42", the key looked
                                // up in channelMap, and the matched channel's id goes into
                                // favouriteIds.
                                activity.visibleChannels.add((Channel) Channel.channelMap.get(entry.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add(tmp.id);
                            }
                        }
                    }
                    // The adapter is notified of the rebuilt list, the channel list is redrawn and
                    // the category list drops focus.
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.chanList.invalidate();
                    activity.catList.clearFocus();
                    Toast.makeText(activity.getBaseContext(),
                            ""
                                    + activity.getResources().getString(
                                    R.string.removed_from_favourites), Toast.LENGTH_LONG)
                            .show();
                } else if (M3uTvBoxVlcTvPlayerActivity.favourites
                        .getAll().contains(AppConstants.serverUrl + activity.currentChannel.id)) {
                    // Outside the favourites category, a channel already in the store is removed
                    // and the label is set to the add text.
                    M3uTvBoxVlcTvPlayerActivity.favourites.remove(AppConstants.serverUrl + activity.currentChannel.id);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                    Toast.makeText(activity.getBaseContext(),
                            ""
                                    + activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG).show();
                    activity.updateFavouriteNames("yes");
                } else {
                    M3uTvBoxVlcTvPlayerActivity.favourites.add(AppConstants.serverUrl + activity.currentChannel.id);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    Toast.makeText(activity.getBaseContext(),
                            ""
                                    + activity.getResources().getString(
                                    R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    activity.updateFavouriteNames("yes");
                }
            }
        } catch (Exception e) {
                e.printStackTrace();

        }
    }
}
