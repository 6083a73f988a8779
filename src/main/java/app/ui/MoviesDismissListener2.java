/*
 * Finishes the movies activity whenever the attached dialog is dismissed, so closing the dialog
 * also leaves the screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.calretec.link4k.MoviesActivity;

public class MoviesDismissListener2 implements DialogInterface.OnDismissListener{
    public final MoviesActivity activity;

    public MoviesDismissListener2(MoviesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
