/*
 * Applies the rating sort on the series screen. It unchecks the four checkboxes, saves
 * "stb_series_sort_rating" under stb_series_sort_Pref_name in the stb_series_sort_Pref preferences
 * and then calls sortSeries. Because the save comes first, a sort that reads the stored choice
 * picks up the rating option.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesOneActivity;

import app.storage.FavouritesStore;

public class SortRatingClickListener implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;

    public SortRatingClickListener(TvSeriesOneActivity activity, CheckBox firstBox,
                                   CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
    }

    @Override
    public void onClick(View v) {
        // All four boxes are cleared, and the listener leaves every one of them unchecked.
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);
        // Mode 0 is private mode; the synchronous commit completes before the sort starts.
        SharedPreferences prefs = activity.getSharedPreferences("stb_series_sort_Pref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
        editor.commit();
        FavouritesStore store = TvSeriesOneActivity.favouritesStore;
        activity.sortSeries(true);
    }
}
