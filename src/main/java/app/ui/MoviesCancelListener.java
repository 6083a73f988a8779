/*
 * Closes a movies dialog by cancelling it when the user presses its button; the activity passed to
 * the constructor is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.calretec.link4k.MoviesActivity;

/**
 * Class used for movies activity cancel
 */
public class MoviesCancelListener implements DialogInterface.OnClickListener {

    /**
     * Constructor
     * @param ma
     */
    public MoviesCancelListener(MoviesActivity ma){

    }
    // ---------------------------------------------------------------------------------------
    // onClick
    // ---------------------------------------------------------------------------------------
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel() also dismisses the dialog, so any dismiss listener on it still runs.
        dialog.cancel();
    }
}
