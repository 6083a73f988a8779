/*
 * Adds or removes the current channel in the Exo player's favourites, using the activity's channel
 * store with serverDate as the key for each load, insert and delete call. Each click then sets the
 * favourite button's label and shows a long toast (duration 1 is Toast.LENGTH_LONG). In favourites
 * mode a click only removes the channel and redraws the list with showFavouriteChannels. In any
 * other mode the click first checks the stored names and then toggles. Any exception is caught and
 * printed, so a failed store call never reaches the caller.
 */
package app.livetv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.R;

public class ExoFavouriteToggleListener
implements View.OnClickListener
{
    public final TvBoxExoTvPlayerActivity activity;
    /**
     * Passed unchanged with each channel store call, so every lookup, insert and delete for this
     * button uses the same key.
     */
    public final String serverDate;

    public ExoFavouriteToggleListener(TvBoxExoTvPlayerActivity outerActivity, String serverDate) {
        this.activity = outerActivity;
        this.serverDate = serverDate;
    }

    @Override
    public void onClick(View view) {
        try {
            TvBoxExoTvPlayerActivity activity = this.activity;
            // With no current channel the click does nothing.
            if (activity.currentChannel != null) {
                if (activity.isFavouriteMode) {
                    // In favourites mode the label keeps the remove text and the channel is
                    // deleted straight away, with no membership check.
                    activity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                    this.activity.channelStore.deleteChannel(this.activity.currentChannel, this.serverDate);
                    this.activity.showFavouriteChannels();
                    Toast.makeText(this.activity.getBaseContext(), (CharSequence)(this.activity.currentChannel.name + this.activity.getResources().getString(R.string.removed_from_favourites)), (int)1).show();
                } else {
                    Context baseContext;
                    String message;
                    // Membership is tested by channel name, so a different channel with the same
                    // name counts as already a favourite.
                    if (this.activity.channelStore.loadChannelNames(this.serverDate).contains(this.activity.currentChannel.name)) {
                        this.activity.channelStore.deleteChannel(this.activity.currentChannel, this.serverDate);
                        this.activity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.add_to_favourite));
                        baseContext = this.activity.getBaseContext();
                        message = this.activity.currentChannel.name + this.activity.getResources().getString(R.string.removed_from_favourites);
                    } else {
                        this.activity.channelStore.insertChannel(this.activity.currentChannel, this.serverDate);
                        this.activity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                        baseContext = this.activity.getBaseContext();
                        message = this.activity.currentChannel.name + this.activity.getResources().getString(R.string.added_to_favourites);
                    }
                    Toast.makeText(baseContext, (CharSequence)message, (int)1).show();
                    // Only the toggle branch calls loadFavouriteFlagCheck("yes"), after the store
                    // has changed and the toast has been queued.
                    this.activity.loadFavouriteFlagCheck("yes");
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
