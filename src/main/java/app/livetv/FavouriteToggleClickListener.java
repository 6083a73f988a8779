/*
 * Toggles the current channel's favourite state in the normal Ijk M3U player when its favourite
 * button is clicked. Favourites are stored as the server URL followed by the channel name, so each
 * server has its own set. When the player shows the favourites list, a click removes the channel
 * and rebuilds that list. Otherwise the store decides whether to add or remove, and
 * updateFavouriteNames runs afterwards. Any exception is printed.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import app.model.Channel;
import app.ui.AppConstants;
import app.ui.DataStore;
import com.calretec.link4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.R;

public class FavouriteToggleClickListener implements View.OnClickListener {
    public final M3uTvBoxIjkNormalTvPlayerActivity activity;

    public FavouriteToggleClickListener(M3uTvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        try {
            M3uTvBoxIjkNormalTvPlayerActivity player = this.activity;
            // Without a current channel the click does nothing.
            if (player.currentChannel != null) {
                if (player.favouriteMode) {
                    // Showing the favourites list: remove the entry and rebuild the list
                    player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                    M3uTvBoxIjkNormalTvPlayerActivity.favouriteStore.remove(AppConstants.serverUrl + player.currentChannel.name);
                    player.channelList.clear();
                    DataStore.favouriteIds.clear();
                    // channelList and favouriteIds are rebuilt from the store. Keys for other
                    // servers are skipped and the prefix is stripped, e.g. key SNews with
                    // serverUrl S gives News; names missing from channelMap are dropped.
                    for (String lf : M3uTvBoxIjkNormalTvPlayerActivity.favouriteStore.getAll()) {
                        if (lf.startsWith(AppConstants.serverUrl)) {
                            Channel lc = Channel.channelMap.get(lf.substring(AppConstants.serverUrl.length()));
                            if (lc != null) {
                                player.channelList.add(Channel.channelMap.get(lf.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add(lc.name);
                            }
                        }
                    }
                    // The adapter is notified after the list is refilled, so it redraws the
                    // remaining favourites.
                    player.channelAdapter.notifyDataSetChanged();
                    player.chanList.invalidate();
                    player.catList.clearFocus();
                    Toast.makeText(player.getBaseContext(),
                            "" + player.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // Outside favourites mode the store decides the direction, and the button
                    // label is set to the action a second click would take.
                    if (M3uTvBoxIjkNormalTvPlayerActivity.favouriteStore.getAll().contains(AppConstants.serverUrl + player.currentChannel.name)) {
                        M3uTvBoxIjkNormalTvPlayerActivity.favouriteStore.remove(AppConstants.serverUrl + player.currentChannel.name);
                        player.favouriteButton.setText(player.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxIjkNormalTvPlayerActivity.favouriteStore.add(AppConstants.serverUrl + player.currentChannel.name);
                        player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }
                    player.updateFavouriteNames("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
