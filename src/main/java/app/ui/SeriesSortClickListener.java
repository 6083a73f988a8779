/*
 * Applies the stb_series_sort_descending choice. A click unchecks all four sort checkboxes and
 * stores that value in the stb_series_sort_Pref preferences. It then asks the series activity to
 * re-sort by calling sortSeries with true.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import app.storage.FavouritesStore;

import com.calretec.link4k.TvSeriesOneActivity;

public class SeriesSortClickListener implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final CheckBox firstCheck;
    public final CheckBox secondCheck;
    public final CheckBox thirdCheck;
    public final CheckBox fourthCheck;

    public SeriesSortClickListener(TvSeriesOneActivity activity, CheckBox firstCheck, CheckBox secondCheck, CheckBox thirdCheck, CheckBox fourthCheck) {
        this.activity = activity;
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
        this.thirdCheck = thirdCheck;
        this.fourthCheck = fourthCheck;
    }

    @Override
    public void onClick(View view) {
        firstCheck.setChecked(false);
        secondCheck.setChecked(false);
        thirdCheck.setChecked(false);
        fourthCheck.setChecked(false);
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences.Editor edit = activity.getSharedPreferences("stb_series_sort_Pref", 0).edit();
        edit.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
        // commit writes synchronously, so the choice is stored before sortSeries runs.
        edit.commit();
        TvSeriesOneActivity seriesActivity = activity;
        // the static field is only read; its value is not used
        FavouritesStore favourites = TvSeriesOneActivity.favouritesStore;
        seriesActivity.sortSeries(true);
    }
}
