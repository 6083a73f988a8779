package app.ui;

import android.content.DialogInterface;

import com.calretec.link4k.MoviesActivity;

/**
 * Class used when trying to dismiss the dialog box for movies
 */
public class MoviesDismissListener implements DialogInterface.OnDismissListener {
    public final MoviesActivity activity;

    /**
     * Constructor
     * @param ma
     */
    public MoviesDismissListener(MoviesActivity ma){
        activity = ma;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog in any way, including a cancel, closes the whole movies activity.
        activity.finish();
    }
}
