/*
 * Click handler that clears four sort checkboxes, saves ascending as the series sort choice and
 * asks the activity to sort the series again.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;


import com.calretec.link4k.TvSeriesMobileActivity;

public class SeriesSortAscListener implements View.OnClickListener {
    public final CheckBox checkFirst;
    public final CheckBox checkSecond;
    public final CheckBox checkThird;
    public final CheckBox checkFourth;
    public final TvSeriesMobileActivity activity;

    public SeriesSortAscListener(TvSeriesMobileActivity activity, CheckBox checkFirst, CheckBox checkSecond, CheckBox checkThird, CheckBox checkFourth) {
        this.activity = activity;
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
        // Writes "stb_series_sort_ascending" under "stb_series_sort_Pref_name" in private mode.
        // commit() finishes the write synchronously, so the value is stored before
        // sortSeries(true) runs. SeriesSortDescListener writes the same key, so the last click
        // wins.
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("stb_series_sort_Pref", 0).edit();
        edit.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
        edit.commit();
        TvSeriesMobileActivity tvSeriesMobileActivity = this.activity;
        tvSeriesMobileActivity.sortSeries(true);
    }
}
