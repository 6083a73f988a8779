/*
 * Volley error callback for the hide-categories screen; it only logs the error and ignores the
 * activity argument.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HideMobileCatActivity;

public class HideCategoriesErrorListener implements Response.ErrorListener {
    public HideCategoriesErrorListener(HideMobileCatActivity activity){}
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("mylog", "Volley error : " + error);
    }
}
