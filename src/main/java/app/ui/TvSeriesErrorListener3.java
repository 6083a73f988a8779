/*
 * Logs a failed request at error level under the TvSeriesMobileActivity tag, with the error's
 * text. Nothing else happens, and the activity is not stored.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calretec.link4k.TvSeriesMobileActivity;

public class TvSeriesErrorListener3 implements Response.ErrorListener {
    public TvSeriesErrorListener3(TvSeriesMobileActivity tvSeriesMobileActivity) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("TvSeriesMobileActivity", "Volley error : " + error);
    }
}
