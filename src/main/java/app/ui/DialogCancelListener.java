/*
 * Click listener that cancels the dialog it belongs to; the activity passed to the constructor is
 * not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.calretec.link4k.MoviesActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(MoviesActivity moviesActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
