/*
 * Each favourite is keyed as AppConstants.serverUrl followed by the channel id, so prefix P and id
 * 42 give "P42". Favourites of other servers stay in the cache untouched. After a toggle the
 * button label changes, a toast is shown and refreshFavourites("yes") runs, except in favourite
 * mode.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.calretec.link4k.R;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.model.Channel;

/**
 * Toggles the current channel's favourite (the prefix and the channel's id) in the shared static
 * favouritesCache.
 */
public class M3uExoFavouriteClickListener implements View.OnClickListener {
    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoFavouriteClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity.currentChannel == null) {
                return;
            }
            // In favourite mode the click only removes, then rebuilds the visible list from the
            // cache and returns early.
            if (activity.favouriteMode) {
                activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                M3uTvBoxExoTvPlayerActivity.favouritesCache.remove(AppConstants.serverUrl + activity.currentChannel.id);
                // حدّث القائمة من الكاش
                activity.channelsList.clear();
                DataStore.favouriteIds.clear();
                for (String rawFav : M3uTvBoxExoTvPlayerActivity.favouritesCache.getAll()) {
                    if (rawFav.startsWith(AppConstants.serverUrl)) {
                        // A key is kept only if it has this server's prefix and its id, the
                        // remainder after the prefix, still maps to a channel in
                        // Channel.channelMap. Other keys are not shown.
                        if (Channel.channelMap.get(
                                rawFav.substring(AppConstants.serverUrl.length())) != null) {
                            activity.channelsList.add(Channel.channelMap.get(
                                    rawFav.substring(AppConstants.serverUrl.length())));
                            DataStore.favouriteIds.add(Channel.channelMap.get(
                                    rawFav.substring(AppConstants.serverUrl.length())).id);
                        }
                    }
                }
                activity.channelAdapter.notifyDataSetChanged();
                activity.channelListView.invalidate();
                // Clears focus from the category list after the rebuild.
                activity.categoryListView.clearFocus();
                Toast.makeText(activity.getBaseContext(),
                        "" + activity.getResources().getString(R.string.removed_from_favourites),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Outside favourite mode the click toggles on the same prefixed key and leaves the
            // shown list as it is.
            if (M3uTvBoxExoTvPlayerActivity.favouritesCache.getAll().contains(
                    AppConstants.serverUrl + activity.currentChannel.id)) {
                M3uTvBoxExoTvPlayerActivity.favouritesCache.remove(AppConstants.serverUrl + activity.currentChannel.id);
                activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                Toast.makeText(activity.getBaseContext(),
                        "" + activity.getResources().getString(R.string.removed_from_favourites),
                        Toast.LENGTH_LONG).show();
            } else {
                M3uTvBoxExoTvPlayerActivity.favouritesCache.add(AppConstants.serverUrl + activity.currentChannel.id);
                activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                Toast.makeText(activity.getBaseContext(),
                        "" + activity.getResources().getString(R.string.added_to_favourites),
                        Toast.LENGTH_LONG).show();
            }
            activity.refreshFavourites("yes");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
