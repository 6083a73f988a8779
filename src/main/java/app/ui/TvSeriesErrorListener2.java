/*
 * Volley error listener that only prints the error's stack trace; the TvSeriesOneActivity passed
 * in is not kept.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.TvSeriesOneActivity;

public class TvSeriesErrorListener2 implements Response.ErrorListener {
    public TvSeriesErrorListener2(TvSeriesOneActivity tvSeriesOneActivity) {
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
