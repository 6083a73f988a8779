package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.TvSeriesOneActivity;

/**
 * Class used when an error is encountered for tv series
 */
public class TvSeriesErrorListener implements Response.ErrorListener {

    /**
     * Constructor
     * @param tvm
     */
    public TvSeriesErrorListener(TvSeriesOneActivity tvm) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This only logs the error; nothing on the activity is updated.
        Log.e("TvSeriesOneActivity","Volley error : " + error);
    }
}
