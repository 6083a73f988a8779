/*
 * Toggles the current channel's favourite state in the Ijk M3U player when its favourite button is
 * clicked. Favourites are keyed by the server URL followed by the channel id, so each server keeps
 * its own set. In favourites mode a click removes the channel and rebuilds the shown list.
 * Otherwise the store decides whether to add or remove, and updateFavouriteNames runs afterwards.
 * Without a current channel the click does nothing, and exceptions are printed.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import app.model.Channel;
import app.ui.AppConstants;
import app.ui.DataStore;
import com.calretec.link4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.calretec.link4k.R;

public class M3uIjkFavouriteClickListener implements View.OnClickListener {
    public final M3uTvBoxIjkTvPlayerActivity activity;

    public M3uIjkFavouriteClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        try {
            M3uTvBoxIjkTvPlayerActivity player = this.activity;
            if (player.currentChannel != null) {
                if (player.favouriteMode) {
                    // Showing the favourites list: remove the entry and rebuild the list
                    player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                    M3uTvBoxIjkTvPlayerActivity.favouritesStore.remove(AppConstants.serverUrl + player.currentChannel.id);
                    player.visibleChannels.clear();
                    DataStore.favouriteIds.clear();
                    // visibleChannels and favouriteIds are refilled from the store. Only keys with
                    // this server's prefix count and the prefix is cut off, e.g. key S42 with
                    // serverUrl S gives id 42; ids absent from channelMap are left out.
                    for (String lf : M3uTvBoxIjkTvPlayerActivity.favouritesStore.getAll()) {
                        if (lf.startsWith(AppConstants.serverUrl)) {
                            Channel lc = Channel.channelMap.get(lf.substring(AppConstants.serverUrl.length()));
                            if (lc != null) {
                                player.visibleChannels.add(Channel.channelMap.get(lf.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add(lc.id);
                            }
                        }
                    }
                    // Notified only after refilling, so the list redraws with the remaining
                    // favourites.
                    player.channelAdapter.notifyDataSetChanged();
                    player.chanList.invalidate();
                    player.catList.clearFocus();
                    Toast.makeText(player.getBaseContext(),
                            "" + player.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // The button label then names what the next click would do.
                    if (M3uTvBoxIjkTvPlayerActivity.favouritesStore.getAll().contains(AppConstants.serverUrl + player.currentChannel.id)) {
                        M3uTvBoxIjkTvPlayerActivity.favouritesStore.remove(AppConstants.serverUrl + player.currentChannel.id);
                        player.favouriteButton.setText(player.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxIjkTvPlayerActivity.favouritesStore.add(AppConstants.serverUrl + player.currentChannel.id);
                        player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch outside favourites mode, but not after a removal in
                    // favourites mode.
                    player.updateFavouriteNames("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
