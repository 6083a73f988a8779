/*
 * Adds or removes the now-playing channel in the VLC normal player's favourites, using
 * channel_table with serverUrl as the key for each call. In playSwitched mode a click only deletes
 * the channel and reloads the favourites. Otherwise it toggles based on the stored names and then
 * calls refreshFavourites("yes"). Each change sets favourite_button's label and shows a long
 * toast. Exceptions are caught and printed.
 */
package app.livetv;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.R;

public class VlcNormalFavouriteToggleListener
implements View.OnClickListener
{
    public final TvBoxVlcNormalTvPlayerActivity activity;
    /**
     * Handed unchanged to every channel_table load, insert and delete made by this button.
     */
    public final String serverUrl;

    public VlcNormalFavouriteToggleListener(TvBoxVlcNormalTvPlayerActivity outerActivity, String serverUrl) {
        this.activity = outerActivity;
        this.serverUrl = serverUrl;
    }

    @Override
    public void onClick(View view) {
        try {
            TvBoxVlcNormalTvPlayerActivity activity = this.activity;
            // With nothing playing the click does nothing.
            if (activity.nowPlayingChannel != null) {
                if (activity.playSwitched) {
                    // In this mode the label keeps the remove text and the delete happens with no
                    // membership check.
                    activity.favourite_button.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                    this.activity.channel_table.deleteChannel(this.activity.nowPlayingChannel, this.serverUrl);
                    this.activity.reloadFavourites();
                    Toast.makeText(this.activity.getBaseContext(), (CharSequence)(this.activity.nowPlayingChannel.name + this.activity.getResources().getString(R.string.removed_from_favourites)), (int)1).show();
                } else {
                    Context baseContext;
                    String message;
                    // The check is by channel name, so another channel sharing the name is treated
                    // as already stored.
                    if (this.activity.channel_table.loadChannelNames(this.serverUrl).contains(this.activity.nowPlayingChannel.name)) {
                        this.activity.channel_table.deleteChannel(this.activity.nowPlayingChannel, this.serverUrl);
                        this.activity.favourite_button.setText((CharSequence)this.activity.getResources().getString(R.string.add_to_favourite));
                        baseContext = this.activity.getBaseContext();
                        message = this.activity.nowPlayingChannel.name + this.activity.getResources().getString(R.string.removed_from_favourites);
                    } else {
                        this.activity.channel_table.insertChannel(this.activity.nowPlayingChannel, this.serverUrl);
                        this.activity.favourite_button.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                        baseContext = this.activity.getBaseContext();
                        message = this.activity.nowPlayingChannel.name + this.activity.getResources().getString(R.string.added_to_favourites);
                    }
                    Toast.makeText(baseContext, (CharSequence)message, (int)1).show();
                    // Only the toggle branch calls refreshFavourites("yes"), after the store
                    // change and the toast.
                    this.activity.refreshFavourites("yes");
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
