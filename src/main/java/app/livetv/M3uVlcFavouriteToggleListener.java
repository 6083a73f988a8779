/*
 * Adds or removes the current channel in the M3U VLC player's favourites. They live in the
 * activity's static favouritesStore as keys made of AppConstants.serverUrl followed by the channel
 * id. In favourites view a click only removes the channel. It then rebuilds filteredChannels and
 * DataStore.favouriteIds from the store and refreshes the channel list. Otherwise the click adds
 * or removes, depending on whether the key exists, and then calls
 * updateFavouriteChNameList("yes"). Each change sets the button label and shows a long toast;
 * exceptions are caught and printed.
 */
package app.livetv;

import android.view.View;
import android.widget.Toast;

import app.model.Channel;
import app.ui.AppConstants;
import app.ui.DataStore;
import com.calretec.link4k.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.R;

import java.util.Map;
import java.util.Vector;

public class M3uVlcFavouriteToggleListener
implements View.OnClickListener {
    public final M3uTvBoxVlcNormalTvPlayerActivity activity;

    public M3uVlcFavouriteToggleListener(M3uTvBoxVlcNormalTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            M3uTvBoxVlcNormalTvPlayerActivity m3uTvBoxVlcNormalTvPlayerActivity = this.activity;
            if (m3uTvBoxVlcNormalTvPlayerActivity.currentChannel != null) {
                if (m3uTvBoxVlcNormalTvPlayerActivity.favouritesSelected) {
                    m3uTvBoxVlcNormalTvPlayerActivity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                    // Example key: a serverUrl of "s/" and an id of "42" give "s/42".
                    M3uTvBoxVlcNormalTvPlayerActivity.favouritesStore.remove(AppConstants.serverUrl + m3uTvBoxVlcNormalTvPlayerActivity.currentChannel.id);
                    // Both lists are emptied and refilled from the whole store, so afterwards they
                    // hold only this server's favourites that are still in Channel.channelMap.
                    this.activity.filteredChannels.clear();
                    DataStore.favouriteIds.clear();
                    for (String key : M3uTvBoxVlcNormalTvPlayerActivity.favouritesStore.getAll()) {
                        // Keys with another server's prefix are skipped, and so are keys whose
                        // suffix, the stored channel id, has no entry in channelMap.
                        if (!key.startsWith(AppConstants.serverUrl) || Channel.channelMap.get((Object)key.substring(AppConstants.serverUrl.length())) == null) continue;
                        Vector<Channel> filteredChannels = this.activity.filteredChannels;
                        Map<String, Channel> channelMap = Channel.channelMap;
                        String channelName = key.substring(AppConstants.serverUrl.length());
                        filteredChannels.add((Channel)channelMap.get((Object)channelName));
                        Vector<String> favouriteLabels = DataStore.favouriteIds;
                        Channel channel = (Channel)Channel.channelMap.get((Object)key.substring(AppConstants.serverUrl.length()));
                        favouriteLabels.add(channel.id);
                    }
                    // The adapter is notified only after the rebuild so the list reflects the new
                    // set; the category list then gives up focus.
                    this.activity.channelAdapter.notifyDataSetChanged();
                    this.activity.channelList.invalidate();
                    this.activity.categoryList.clearFocus();
                    Toast.makeText(this.activity.getBaseContext(), (CharSequence)("" + this.activity.getResources().getString(R.string.removed_from_favourites)), (int)1).show();
                } else {
                    // Membership is checked on the full prefixed key, so the same id stored under
                    // a different serverUrl does not count.
                    if (M3uTvBoxVlcNormalTvPlayerActivity.favouritesStore.getAll().contains(AppConstants.serverUrl + m3uTvBoxVlcNormalTvPlayerActivity.currentChannel.id)) {
                        M3uTvBoxVlcNormalTvPlayerActivity.favouritesStore.remove(AppConstants.serverUrl + m3uTvBoxVlcNormalTvPlayerActivity.currentChannel.id);
                        this.activity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(this.activity.getBaseContext(), (CharSequence)("" + this.activity.getResources().getString(R.string.removed_from_favourites)), (int)1).show();
                    } else {
                        M3uTvBoxVlcNormalTvPlayerActivity.favouritesStore.add(AppConstants.serverUrl + m3uTvBoxVlcNormalTvPlayerActivity.currentChannel.id);
                        this.activity.favouriteButton.setText((CharSequence)this.activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(this.activity.getBaseContext(), (CharSequence)("" + this.activity.getResources().getString(R.string.added_to_favourites)), (int)1).show();
                    }
                    // Only this branch refreshes the favourite name list, after the store has been
                    // changed.
                    this.activity.updateFavouriteChNameList("yes");
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
