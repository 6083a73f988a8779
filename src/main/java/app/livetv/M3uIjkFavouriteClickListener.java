package app.livetv;

import android.view.View;
import android.widget.Toast;

import app.model.Channel;
import app.ui.AppConstants;
import app.ui.DataStore;
import com.calretec.link4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.calretec.link4k.R;

/**
 * Click handler for the favourite button of the M3U player. It behaves the same as the normal
 * player's handler and does nothing while no channel is current.
 */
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
                // In favourite mode the visible list is the favourites list, so the entry is
                // removed and the list is rebuilt.
                if (player.favouriteMode) {
                    // Showing the favourites list: remove the entry and rebuild the list
                    player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                    // The key is the bare prefix with no channel part, so the removal does not
                    // depend on the current channel.
                    M3uTvBoxIjkTvPlayerActivity.favouritesStore.remove("" + AppConstants.favouritePrefix);
                    player.channelList.clear();
                    DataStore.favouriteNames.clear();
                    // Only prefixed keys whose channel still exists are re-added, which keeps the
                    // list and favouriteNames aligned.
                    for (String lf : M3uTvBoxIjkTvPlayerActivity.favouritesStore.getAll()) {
                        if (lf.startsWith(AppConstants.favouritePrefix)) {
                            Channel lc = Channel.channelMap.get(lf.substring(AppConstants.favouritePrefix.length()));
                            if (lc != null) {
                                player.channelList.add(Channel.channelMap.get(lf.substring(AppConstants.favouritePrefix.length())));
                                DataStore.favouriteNames.add("");
                            }
                        }
                    }
                    player.channelAdapter.notifyDataSetChanged();
                    player.chanList.invalidate();
                    player.catList.clearFocus();
                    Toast.makeText(player.getBaseContext(),
                            "" + player.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // Outside favourite mode a click toggles presence of the key, and the button
                    // text and toast follow the new state.
                    if (M3uTvBoxIjkTvPlayerActivity.favouritesStore.getAll().contains("" + AppConstants.favouritePrefix)) {
                        M3uTvBoxIjkTvPlayerActivity.favouritesStore.remove("" + AppConstants.favouritePrefix);
                        player.favouriteButton.setText(player.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxIjkTvPlayerActivity.favouritesStore.add("" + AppConstants.favouritePrefix);
                        player.favouriteButton.setText(player.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(player.getBaseContext(),
                                "" + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }
                    // Refreshes the favourites view after either branch.
                    player.refreshFavourites("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
