/*
 * Resets the series sort by unchecking all four boxes and storing "stb_series_sort_default" under
 * "stb_series_sort_Pref_name" in the "stb_series_sort_Pref" store. It does not re-sort the current
 * list itself.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.TvSeriesOneActivity;

public class SortResetClickListener implements View.OnClickListener{
    public final TvSeriesOneActivity activity;
    public final CheckBox firstBox, secondBox, thirdBox, fourthBox;

    public SortResetClickListener(TvSeriesOneActivity activity, CheckBox firstBox, CheckBox secondBox,
                            CheckBox thirdBox, CheckBox fourthBox){
        this.activity= activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
    }
    @Override
    public void onClick(View v) {
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor editor = activity.getSharedPreferences("stb_series_sort_Pref", 0).edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
        // commit writes synchronously, so a read right after this click sees the default value.
        editor.commit();
    }
}
