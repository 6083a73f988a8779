/*
 * Click handler that resets TV series sorting. It unchecks all four sort checkboxes and stores
 * stb_series_sort_default under stb_series_sort_Pref_name in the private stb_series_sort_Pref
 * preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesMobileActivity;

public class TvSeriesMobileSortResetListener implements View.OnClickListener {
    public final TvSeriesMobileActivity activity;
    public final CheckBox nameSort;
    public final CheckBox dateSort;
    public final CheckBox ratingSort;
    public final CheckBox yearSort;

    public TvSeriesMobileSortResetListener(TvSeriesMobileActivity tvActivity, CheckBox sortNameCheckBox, CheckBox sortDateCheckBox, CheckBox sortRatingCheckBox, CheckBox sortYearCheckBox) {
        activity = tvActivity;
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
        SharedPreferences.Editor editor = activity.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
        // commit writes synchronously and returns only after the value is stored, so a read made
        // right after this click already sees the default.
        editor.commit();
    }
}
