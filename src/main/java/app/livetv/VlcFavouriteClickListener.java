/*
 * Handles the favourite button on the VLC player screen, storing favourites in channelDb under the
 * given channelUrl. In favourites mode, a click deletes the channel and reloads the list.
 * Otherwise it checks whether the channel's name is already stored, deletes or inserts
 * accordingly, and then calls refreshFavouriteState.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

/**
 * Toggles the favourite state of the current channel and updates the
 * favourite button label.
 */
public class VlcFavouriteClickListener implements View.OnClickListener {

    public final TvBoxVlcTvPlayerActivity activity;
    /**
     * Passed along with the channel to each channelDb call.
     */
    public final String channelUrl;

    public VlcFavouriteClickListener(TvBoxVlcTvPlayerActivity activity, String channelUrl) {
        this.activity = activity;
        this.channelUrl = channelUrl;
    }

    @Override
    public void onClick(View v) {
        try {
            // With no current channel there is nothing to toggle.
            if (activity.currentChannel == null) {
                return;
            }

            if (activity.favouriteMode) {
                // In favourites mode a click removes the channel and reloads the list.
                activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                activity.channelDb.deleteChannel(activity.currentChannel, channelUrl);
                activity.loadFavourites();
                // Each toast puts the channel name directly before the message, with no space
                // between them.
                Toast.makeText(
                        activity.getBaseContext(),
                        activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                        1).show();
                // The early return skips refreshFavouriteState for this branch.
                return;
            }

            // Membership is decided by channel name, so any stored channel with the same name
            // counts as a match.
            if (activity.channelDb.loadChannelNames(channelUrl).contains(activity.currentChannel.name)) {
                activity.channelDb.deleteChannel(activity.currentChannel, channelUrl);
                activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                Toast.makeText(
                        activity.getBaseContext(),
                        activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                        1).show();
            } else {
                activity.channelDb.insertChannel(activity.currentChannel, channelUrl);
                activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                Toast.makeText(
                        activity.getBaseContext(),
                        activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites),
                        1).show();
            }
            // Runs after either the insert or the delete in normal mode.
            activity.refreshFavouriteState("yes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
