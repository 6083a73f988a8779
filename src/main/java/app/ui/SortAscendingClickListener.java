/*
 * Applies the ascending sort on the series screen. It unchecks all four checkboxes, stores
 * "stb_series_sort_ascending" under stb_series_sort_Pref_name in the stb_series_sort_Pref
 * preferences and then asks the activity to re-sort. The value is stored before sortSeries runs,
 * so a sort that reads it sees the new choice.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesOneActivity;

import app.storage.FavouritesStore;

public class SortAscendingClickListener implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;

    public SortAscendingClickListener(TvSeriesOneActivity activity, CheckBox firstBox,
                                      CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
    }

    @Override
    public void onClick(View v) {
        // All four boxes are cleared, and this listener checks none of them itself.
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);
        // Mode 0 is private mode; commit writes synchronously and finishes before the sort starts.
        SharedPreferences prefs = activity.getSharedPreferences("stb_series_sort_Pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
        editor.commit();
        FavouritesStore store = TvSeriesOneActivity.favouritesStore;
        activity.sortSeries(true);
    }
}
