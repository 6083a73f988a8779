/*
 * Toggles the current channel's favourite status in the activity's channel store, keyed by the
 * channel URL given at construction, then updates the favourite button's text and shows a toast.
 * Nothing happens when no channel is current, and any exception is printed and swallowed.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.R;

public class FavouriteClickListener implements View.OnClickListener {
    public final TvBoxExoNormalTvPlayerActivity activity;
    public final String channelUrl;

    public FavouriteClickListener(TvBoxExoNormalTvPlayerActivity activity, String channelUrl) {
        this.activity = activity;
        this.channelUrl = channelUrl;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.currentChannel != null) {
                // In favourite mode a click always removes the channel and then refreshes the
                // favourites view. The button gets the remove label, and refreshFavouriteState is
                // not called on this path.
                if (activity.favouriteMode) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    activity.channelStore.deleteChannel(activity.currentChannel, channelUrl);
                    activity.showFavourites();
                    // The toast text is the channel name joined directly to the resource string;
                    // no separator is added here.
                    Toast.makeText(
                            activity.getBaseContext(),
                            activity.currentChannel.name +
                                    activity.getResources().getString(R.string.removed_from_favourites),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    // Membership is decided by channel name among the names stored for this URL,
                    // so two channels sharing a name count as one favourite.
                    if (activity.channelStore.loadChannelNames(channelUrl).contains(activity.currentChannel.name)) {
                        activity.channelStore.deleteChannel(activity.currentChannel, channelUrl);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name +
                                        activity.getResources().getString(R.string.removed_from_favourites),
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        activity.channelStore.insertChannel(activity.currentChannel, channelUrl);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(
                                activity.getBaseContext(),
                                activity.currentChannel.name +
                                        activity.getResources().getString(R.string.added_to_favourites),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                    // Runs after either an add or a remove outside favourite mode.
                    activity.refreshFavouriteState("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
