/*
 * Click handler that adds or removes the Ijk player's current channel in one named channelDb list,
 * then updates the button label and shows a toast. Nothing happens with no current channel.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.R;

/**
 * Toggles the current channel in channelDb under the list named channelName, which is fixed
 * when the listener is built.
 */
public class IjkFavouriteClickListener implements View.OnClickListener {

    public final TvBoxIjkTvPlayerActivity activity;
    public final String channelName;


    public IjkFavouriteClickListener(TvBoxIjkTvPlayerActivity activity, String channelName) {
        this.activity = activity;
        this.channelName = channelName;
    }


    @Override
    public void onClick(View view) {
        try {
            if (activity.currentChannel != null) {
                // In favourite mode the click always deletes, reloads the list through
                // loadFavourites and returns, skipping refreshFavourites.
                if (activity.favouriteMode) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    activity.channelDb.deleteChannel(activity.currentChannel, channelName);
                    activity.loadFavourites();
                    Toast.makeText(activity.getBaseContext(),
                                    activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                                    Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Membership is checked by channel name within channelName, while insert and
                // delete take the whole channel object.
                if (activity.channelDb.loadChannelNames(channelName).contains(activity.currentChannel.name)) {
                    activity.channelDb.deleteChannel(activity.currentChannel, channelName);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG).show();
                } else {
                    activity.channelDb.insertChannel(activity.currentChannel, channelName);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites),
                            Toast.LENGTH_LONG).show();
                }

                // Called after either toggle outside favourite mode.
                activity.refreshFavourites("yes");

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
