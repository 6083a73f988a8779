/*
 * Switches series sorting to latest in TvSeriesMobileActivity. The four given check boxes are
 * cleared, the choice is saved under stb_series_sort_Pref_name, and sortSeries(true) is called
 * last.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesMobileActivity;

public class SeriesSortLatestListener implements View.OnClickListener {
    public final TvSeriesMobileActivity activity;
    public final CheckBox boxOne, boxTwo, boxThree, boxFour;

    public SeriesSortLatestListener(TvSeriesMobileActivity activity, CheckBox boxOne, CheckBox boxTwo, CheckBox boxThree, CheckBox boxFour) {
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
        SharedPreferences.Editor edit = activity.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
        edit.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
        // commit() writes synchronously, so the new choice is already stored when sortSeries is
        // called below.
        edit.commit();

        activity.sortSeries(true);

    }
}
