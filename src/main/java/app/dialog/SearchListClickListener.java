/*
 * Click handler for the live player's search dialog: blank input gets a toast, otherwise the
 * dialog closes and the activity's channel list is refilled with the DataStore.liveItems entries
 * whose names contain the query, then the adapter is refreshed.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.ChannelItem;
import app.ui.DataStore;
import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcMobileLivePlayerActivity;

public class SearchListClickListener implements View.OnClickListener {

    public final VlcMobileLivePlayerActivity activity;
    public final EditText searchField;
    public final Dialog dialog;
    public SearchListClickListener(VlcMobileLivePlayerActivity activity,
                                   EditText searchField, Dialog dialog) {
        this.activity = activity;
        this.searchField = searchField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
      // Text that trims to empty, such as three spaces, only shows a toast and leaves the dialog
      // and list unchanged.
      if (searchField != null && searchField.getText().toString().trim().isEmpty()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
        } else {
          if (dialog.isShowing()) {
              dialog.dismiss();
          }

            // The untrimmed text is matched, so " news" only matches names with a space before
            // "news".
            String query = searchField.getText().toString();
            try {
                if (query.length() != 0) {
                    // Refill the shown list with the channels whose name contains the query
                    activity.channels.clear();
                    for (ChannelItem channel : DataStore.liveItems) {
                        // Both sides are lowercased, so the query "Sport" matches a channel named
                        // "SPORTS HD".
                        if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                            activity.channels.add(channel);
                        }
                    }
                    activity.channelAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
