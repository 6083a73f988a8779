/*
 * Adds or removes the playing channel in the shared favourite store, keyed by serverUrl followed
 * by the channel id. In favourites mode, a click removes the channel and rebuilds the visible list
 * and DataStore.favouriteIds from the store. Otherwise it toggles membership and then calls
 * updateFavouriteList. A long toast reports each outcome.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.R;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.model.Channel;

/**
 * Toggles the favourite state of the currently playing channel.
 */
public class M3uExoNormalFavouriteClickListener implements View.OnClickListener {

    /**
     * Works on the activity's static favouriteStore, so every instance of the activity shares the
     * same entries.
     */
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public M3uExoNormalFavouriteClickListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no playing channel there is no key to build, so the click does nothing.
            if (activity.currentChannel == null) return;

            if (activity.favouriteSelected) {
                // In favourites mode a click removes the entry and rebuilds the favourites list.
                activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                // The key joins prefix and id: prefix "p/" and id "42" give "p/42".
                M3uTvBoxExoNormalTvPlayerActivity.favouriteStore.remove(AppConstants.serverUrl + activity.currentChannel.id);

                // Both collections are emptied first, so afterwards they hold only what the loop
                // re-adds from the store.
                activity.channels.clear();
                DataStore.favouriteIds.clear();
                // The list is rebuilt from the store: only keys that start with the prefix and
                // resolve in Channel.channelMap are kept.
                for (String a2 : M3uTvBoxExoNormalTvPlayerActivity.favouriteStore.getAll()) {
                    // Stripping the prefix recovers the id, so "p/42" becomes "42", which is then
                    // looked up in Channel.channelMap. Keys for unknown ids stay in the store but
                    // are not shown.
                    if (a2.startsWith(AppConstants.serverUrl)
                            && Channel.channelMap.get(a2.substring(AppConstants.serverUrl.length())) != null) {
                        activity.channels.add(Channel.channelMap.get(a2.substring(AppConstants.serverUrl.length())));
                        DataStore.favouriteIds.add(Channel.channelMap.get(a2.substring(AppConstants.serverUrl.length())).id);
                    }
                }
                activity.channelAdapter.notifyDataSetChanged();
                activity.channelListView.invalidate();
                activity.favouriteButton.clearFocus();

                // The duration argument 1 equals Toast.LENGTH_LONG.
                Toast.makeText(
                        activity.getBaseContext(),
                        "" + activity.getResources().getString(R.string.removed_from_favourites),
                        1).show();
            } else {
                // Membership is tested with the same prefixed key, so a channel saved under
                // another serverUrl counts as absent here.
                if (M3uTvBoxExoNormalTvPlayerActivity.favouriteStore.getAll().contains(AppConstants.serverUrl + activity.currentChannel.id)) {
                    M3uTvBoxExoNormalTvPlayerActivity.favouriteStore.remove(AppConstants.serverUrl + activity.currentChannel.id);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                    Toast.makeText(
                            activity.getBaseContext(),
                            "" + activity.getResources().getString(R.string.removed_from_favourites),
                            1).show();
                } else {
                    M3uTvBoxExoNormalTvPlayerActivity.favouriteStore.add(AppConstants.serverUrl + activity.currentChannel.id);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    Toast.makeText(
                            activity.getBaseContext(),
                            "" + activity.getResources().getString(R.string.added_to_favourites),
                            1).show();
                }
                // Called only in the non-favourites branch, after the store has changed.
                activity.updateFavouriteList("yes");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
