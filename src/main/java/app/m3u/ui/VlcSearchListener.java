/*
 * Click handler for the search dialog. It refills displayedChannels with the entries of
 * originalChannels whose names contain the typed text, then refreshes the adapter.
 */
package app.m3u.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calretec.link4k.M3uTv.M3uClassicVlcMobileActivity;
import com.calretec.link4k.R;

import app.model.Channel;

public class VlcSearchListener implements View.OnClickListener{

    public final EditText searchField;
    public final Dialog dialog;
    public final M3uClassicVlcMobileActivity activity;

    public VlcSearchListener(M3uClassicVlcMobileActivity activity, EditText searchField, Dialog dialog) {

        this.activity = activity;
        this.searchField = searchField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // the field holds no text to search for
        if (searchField != null && searchField.getText().toString().trim().isEmpty()) {
            // Whitespace-only or empty input shows a toast and stops before the dialog is
            // dismissed, so the user can type again.
            Toast.makeText(activity, activity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The query is not trimmed, so surrounding spaces take part in the match.
        String query = searchField.getText().toString();
        try {
            if (query.length() != 0) {
                // Names and query are both lowercased, so "hbo" keeps "HBO Family". The list is
                // cleared before the loop, so an exception in it leaves only the matches found so
                // far.
                activity.displayedChannels.clear();
                for (Channel channel : activity.originalChannels) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        activity.displayedChannels.add(channel);
                    }
                }
                activity.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
