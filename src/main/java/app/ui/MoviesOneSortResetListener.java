/*
 * Click handler that resets movie sorting. It unchecks all four sort checkboxes and stores
 * stb_sort_default under stb_sort_Pref_name in the private stb_sort_Pref preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.MoviesOneActivity;

public class MoviesOneSortResetListener implements View.OnClickListener {
    public final MoviesOneActivity activity;
    public final CheckBox nameSort;
    public final CheckBox dateSort;
    public final CheckBox ratingSort;
    public final CheckBox yearSort;

    public MoviesOneSortResetListener(MoviesOneActivity moviesOneActivity, CheckBox sortNameCheckBox, CheckBox sortDateCheckBox, CheckBox sortRatingCheckBox, CheckBox sortYearCheckBox) {
        activity = moviesOneActivity;
        nameSort = sortNameCheckBox;
        dateSort = sortDateCheckBox;
        ratingSort = sortRatingCheckBox;
        yearSort = sortYearCheckBox;
    }

    @Override
    public void onClick(View view) {
        nameSort.setChecked(false);
        dateSort.setChecked(false);
        ratingSort.setChecked(false);
        yearSort.setChecked(false);
        SharedPreferences.Editor editor = activity.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).edit();
        editor.putString("stb_sort_Pref_name", "stb_sort_default");
        // commit writes synchronously and returns only after the value is stored, so a read made
        // right after this click already sees the default.
        editor.commit();
    }

}
