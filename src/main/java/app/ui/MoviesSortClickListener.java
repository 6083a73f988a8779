/*
 * Resets the movies sort choice: a click unchecks all four sort checkboxes and stores
 * stb_sort_default as the sort name in the stb_sort_Pref preferences.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.MoviesMobileActivity;

public class MoviesSortClickListener implements View.OnClickListener {
    public final MoviesMobileActivity activity;
    public final CheckBox firstCheck;
    public final CheckBox secondCheck;
    public final CheckBox thirdCheck;
    public final CheckBox fourthCheck;

    public MoviesSortClickListener(MoviesMobileActivity activity, CheckBox firstCheck, CheckBox secondCheck, CheckBox thirdCheck, CheckBox fourthCheck) {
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
        // Mode 0 is Context.MODE_PRIVATE, so the preference file is readable only by this app.
        SharedPreferences.Editor edit = activity.getSharedPreferences("stb_sort_Pref", 0).edit();
        edit.putString("stb_sort_Pref_name", "stb_sort_default");
        // commit writes synchronously on the calling thread, so the value is saved before the
        // click handler returns.
        edit.commit();
    }
}
