package app.ui;

import android.util.Log;

import com.calretec.link4k.TvSeriesOneActivity;

/**
 * Class used when an error is encountered for tv series
 */
public class TvSeriesErrorListener implements h1.q_2.a_2 {

    /**
     * Constructor
     * @param tvm
     */
    public TvSeriesErrorListener(TvSeriesOneActivity tvm) {

    }

    @Override
    public void a(h1.t_2 error) {
        // This only logs the error; nothing on the activity is updated.
        Log.e("TvSeriesOneActivity","Volley error : " + error);
    }
}
