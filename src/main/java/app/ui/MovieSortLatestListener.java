/*
 * Switches movie sorting to latest in MoviesOneActivity. The four given check boxes are cleared,
 * the choice is saved under stb_sort_Pref_name, and sortChannels(true) is called last.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.MoviesOneActivity;

public class MovieSortLatestListener implements View.OnClickListener {
    public final MoviesOneActivity activity;
    public final CheckBox boxOne, boxTwo, boxThree, boxFour;

    public MovieSortLatestListener(MoviesOneActivity activity, CheckBox boxOne, CheckBox boxTwo, CheckBox boxThree, CheckBox boxFour) {
        this.activity = activity;
        this.boxOne = boxOne;
        this.boxTwo = boxTwo;
        this.boxThree = boxThree;
        this.boxFour = boxFour;
    }

    @Override
    public void onClick(View view) {
        boxOne.setChecked(false);
        boxTwo.setChecked(false);
        boxThree.setChecked(false);
        boxFour.setChecked(false);
        SharedPreferences.Editor edit = activity.getSharedPreferences("stb_sort_Pref", 0).edit();
        edit.putString("stb_sort_Pref_name", "stb_sort_latest");
        // commit() writes synchronously, so the new choice is already stored when sortChannels
        // runs on the next line.
        edit.commit();
        MoviesOneActivity moviesOneActivity2 = activity;
        moviesOneActivity2.sortChannels(true);
    }
}
