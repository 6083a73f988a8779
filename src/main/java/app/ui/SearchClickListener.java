/*
 * Search button in a dialog. Blank text shows a toast and keeps the dialog open. Otherwise the
 * dialog closes, the activity's channelItems are replaced with the live items whose names contain
 * the query, ignoring case, and the adapter is refreshed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.ChannelItem;
import com.calretec.link4k.XExoPlayerM3UActivity;

public class SearchClickListener implements View.OnClickListener {
    public final XExoPlayerM3UActivity activity;
    public final EditText text;
    public final Dialog dialog;

    public SearchClickListener(XExoPlayerM3UActivity activity, EditText text,
                            Dialog dialog){
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Text of only spaces counts as blank. The search itself uses the untrimmed text, so "news
        // " matches only names containing "news" followed by a space.
        if(text != null && text.getText().toString().trim().isEmpty())
            Toast.makeText(activity, "no text found to search", Toast.LENGTH_SHORT).show();
        else{
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            String query = text.getText().toString();
            try {
                if (query.length() != 0) {
                    activity.channelItems.clear();
                    for (ChannelItem item : DataStore.liveItems) {
                        if (item.name.toLowerCase().contains(query.toLowerCase())) {
                            activity.channelItems.add(item);
                        }
                    }
                    // When nothing matches, the list stays cleared and the refresh shows no
                    // channels.
                    activity.channelAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
