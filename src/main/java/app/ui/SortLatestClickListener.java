/*
 * Applies the latest-first sort on the series screen. It clears all four checkboxes, saves
 * "stb_series_sort_latest" under stb_series_sort_Pref_name in the stb_series_sort_Pref preferences
 * and then re-sorts. The save happens before sortSeries, so a sort that reads the stored choice
 * gets this one.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesOneActivity;

import app.storage.FavouritesStore;

public class SortLatestClickListener implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;

    public SortLatestClickListener(TvSeriesOneActivity activity, CheckBox firstBox,
                                   CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
    }

    @Override
    public void onClick(View v) {
        // Every box is unchecked, including any box tied to this option; none is checked here.
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);
        // Mode 0 is private mode; commit blocks until the value is written, before the sort runs.
        SharedPreferences prefs = activity.getSharedPreferences("stb_series_sort_Pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
        editor.commit();
        FavouritesStore store = TvSeriesOneActivity.favouritesStore;
        activity.sortSeries(true);
    }
}
