package app.sort;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.M3uVod.M3uMoviesActivity;
import com.calretec.link4k.M3uVod.M3uMoviesMobileActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesMobileActivity;

/**
 * One of the default, ascending and descending boxes of the M3U movie and series sort dialogs:
 * unchecks the other two, saves the choice where the screen's sort reads it and sorts again.
 */
public class SortOptionListener implements View.OnClickListener {
    public final Activity activity;
    public final CheckBox other1;
    public final CheckBox other2;
    // "default", "ascending" or "descending", the last word of the saved value.
    public final String order;

    public SortOptionListener(Activity activity, CheckBox other1, CheckBox other2, String order) {
        this.activity = activity;
        this.other1 = other1;
        this.other2 = other2;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        // Only the other two boxes are unchecked; the clicked box stays as the click set it.
        other1.setChecked(false);
        other2.setChecked(false);
        // Movies and series keep their choice in separate files, so each screen remembers its own.
        boolean series = activity instanceof M3uTvSeriesActivity || activity instanceof M3uTvSeriesMobileActivity;
        String pref = series ? "stb_series_sort_Pref" : "stb_sort_Pref";
        SharedPreferences.Editor editor = activity.getSharedPreferences(pref, 0).edit();
        // On a series screen with order "ascending", this stores "stb_series_sort_ascending" under
        // "stb_series_sort_Pref_name" in the "stb_series_sort_Pref" file.
        editor.putString(pref + "_name", (series ? "stb_series_sort_" : "stb_sort_") + order);
        // commit() is synchronous, so the sort below reads the new value.
        editor.commit();
        // An activity of any other type saves the choice but is not sorted again.
        if (activity instanceof M3uMoviesActivity) {
            ((M3uMoviesActivity) activity).applySort(true);
        } else if (activity instanceof M3uMoviesMobileActivity) {
            ((M3uMoviesMobileActivity) activity).applySort(true);
        } else if (activity instanceof M3uTvSeriesActivity) {
            ((M3uTvSeriesActivity) activity).sortSeries(true);
        } else if (activity instanceof M3uTvSeriesMobileActivity) {
            ((M3uTvSeriesMobileActivity) activity).sortItems(true);
        }
    }
}
