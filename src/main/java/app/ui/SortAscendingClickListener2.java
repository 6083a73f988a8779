/*
 * Handles the ascending choice of the mobile movie sort dialog: clears the four boxes it was
 * given, saves "stb_sort_ascending" under stb_sort_Pref_name in the stb_sort_Pref file, then has
 * the activity sort its list again.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.calretec.link4k.MoviesMobileActivity;

public class SortAscendingClickListener2 implements View.OnClickListener {
    public final MoviesMobileActivity moviesActivity;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;

    @Override
    public void onClick(View v) {
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        SharedPreferences sharedPreferences = this.moviesActivity.getSharedPreferences("stb_sort_Pref", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
        // The write must finish before sortChannels runs; commit() returns only once the value is
        // stored, so the sort sees the new order and not the previous one.
        editor.commit();
        moviesActivity.sortChannels(true);
    }

    public SortAscendingClickListener2(MoviesMobileActivity moviesActivity, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        this.moviesActivity = moviesActivity;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
    }
}
