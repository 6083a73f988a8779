/*
 * Checks the PIN typed into a dialog before MoviesActivity shows a locked category's items. A
 * blank entry, or one that does not match StreamApi.correctPin, only shows a toast. A match binds
 * the category to the activity's item adapter, requests more items when fewer are loaded than the
 * category limit, refreshes the list and closes the dialog.
 */
package com.calretec.link4k;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.Category;
import app.ui.SharedState;
import app.ui.StreamApi;

public class PinConfirmListener implements View.OnClickListener {
    public final MoviesActivity moviesActivity;
    public final Category group;

    public final EditText pinField;

    public final Dialog pinDialog;

    public PinConfirmListener(MoviesActivity moviesActivity1, EditText editText, Category category, Dialog dialog) {
        moviesActivity = moviesActivity1;
        pinField = editText;
        group = category;
        pinDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText editText = pinField;
        if (editText.getText().toString().equalsIgnoreCase("") || editText.getText().toString().isEmpty()) {
            Toast.makeText(moviesActivity, "Field cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText editText2 = pinField;
        String pin = StreamApi.correctPin;
        if (editText2.getText().toString().equals(pin)) {
            // The adapter is created on the first correct PIN and reused after that.
            if (moviesActivity.itemAdapter == null) {
                moviesActivity.itemAdapter = (moviesActivity.new ItemAdapter(moviesActivity));
            }

            moviesActivity.itemAdapter.category = group;
            // A category whose iconUrl is "*" and that is not yet selected counts its loaded items
            // in SharedState.pending; for example, with a limit of 20 and 20 items pending, no
            // request is sent.
            if (group.iconUrl.equalsIgnoreCase("*") && !group.selected) {
                if (SharedState.pending.size() < group.limit) {
                    moviesActivity.enqueueRequest(group, 0, 1);
                }
            } else {
                if (group.total == 0 || group.items.size() < group.limit) {
                    moviesActivity.enqueueRequest(group, 0, 1);
                }
            }

            moviesActivity.itemAdapter.notifyDataSetChanged();
            moviesActivity.vodList.setAdapter(moviesActivity.itemAdapter);
            if (pinDialog.isShowing()) {
                pinDialog.dismiss();
            }
        } else {
            Toast.makeText(moviesActivity, "Incorrect Pin", Toast.LENGTH_SHORT).show();
        }
    }
}
