package app.ui;

import android.util.Log;

import com.calretec.link4k.HideMobileCatActivity;

import h1.q_2;
import h1.t_2;

/**
 * Logs request errors only; the activity argument is not kept.
 */
public class HideCategoriesErrorListener implements q_2.a_2 {
    public HideCategoriesErrorListener(HideMobileCatActivity activity){}
    @Override
    public void a(t_2 error) {
        Log.d("mylog", "Volley error : " + error);
    }
}
