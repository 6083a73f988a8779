/*
 * Click handler that clears four sort checkboxes, saves ascending as the movie sort choice and
 * asks the activity to sort again.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;


import com.calretec.link4k.MoviesOneActivity;


public class MoviesSortAscListener implements View.OnClickListener {
    public final CheckBox checkFirst;
    public final CheckBox checkSecond;
    public final CheckBox checkThird;
    public final CheckBox checkFourth;
    public final MoviesOneActivity activity;

    public MoviesSortAscListener(MoviesOneActivity moviesOneActivity, CheckBox checkFirst, CheckBox checkSecond, CheckBox checkThird, CheckBox checkFourth) {
        this.activity = moviesOneActivity;
        this.checkFirst = checkFirst;
        this.checkSecond = checkSecond;
        this.checkThird = checkThird;
        this.checkFourth = checkFourth;
    }

    @Override
    public void onClick(View view) {
        // All four boxes are unchecked on every click, whichever view was clicked.
        this.checkFirst.setChecked(false);
        this.checkSecond.setChecked(false);
        this.checkThird.setChecked(false);
        this.checkFourth.setChecked(false);
        // Writes "stb_sort_ascending" under "stb_sort_Pref_name" in private mode. commit()
        // finishes the write synchronously, so the value is stored before sortChannels(true) runs.
        // MoviesSortDescListener writes the same key, so the last click wins.
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("stb_sort_Pref", 0).edit();
        edit.putString("stb_sort_Pref_name", "stb_sort_ascending");
        edit.commit();
        MoviesOneActivity moviesOneActivity2 = this.activity;
        moviesOneActivity2.sortChannels(true);
    }
}
