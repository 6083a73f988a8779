/*
 * Toggles the current channel's favourite state for the Ijk player when the favourite button is
 * clicked, using the activity's channelStore under the key given at construction. In favourites
 * mode the channel is always deleted and showFavourites is called. Otherwise membership is checked
 * by name and the channel is deleted or inserted. The button label and a toast change to match,
 * then refreshFavourites("yes") is called.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.R;

public class IjkFavouriteClickListener2 implements View.OnClickListener {

    public final TvBoxIjkNormalTvPlayerActivity activity;
    public final String channelKey;

    public IjkFavouriteClickListener2(TvBoxIjkNormalTvPlayerActivity activity, String key) {
        this.activity = activity;
        this.channelKey = key;
    }

    @Override
    public void onClick(View arg0) {
        try {
            // With no current channel the click does nothing, and any exception is printed and
            // swallowed.
            if (activity.currentChannel != null) {
                if (activity.favouritesMode) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    activity.channelStore.deleteChannel(activity.currentChannel, channelKey);
                    activity.showFavourites();
                    Toast.makeText(activity.getBaseContext(),
                            activity.currentChannel.name
                                    + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG)
                            .show();
                } else if (activity.channelStore.loadChannelNames(channelKey).contains(activity.currentChannel.name)) {
                    // Membership is tested by channel name within loadChannelNames(channelKey), so
                    // two channels sharing a name count as the same favourite.
                    activity.channelStore.deleteChannel(activity.currentChannel, channelKey);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                    Toast.makeText(activity.getBaseContext(),
                            activity.currentChannel.name
                                    + activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG).show();
                    activity.refreshFavourites("yes");
                } else {
                    // When the name is not found, the channel is inserted and the label flips to
                    // the remove text.
                    activity.channelStore.insertChannel(activity.currentChannel, channelKey);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    Toast.makeText(activity.getBaseContext(),
                            activity.currentChannel.name
                                    + activity.getResources().getString(
                                    R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    activity.refreshFavourites("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
