package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calretec.link4k.HideMobileCatActivity;

/**
 * Class used when error is encountered for hidden mobile categories
 */
public class HideMobileCatErrorListener implements Response.ErrorListener {

    /**
     * Constructor
     *
     * @param hma
     */
    public HideMobileCatErrorListener(HideMobileCatActivity hma) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This only logs the error; the activity is not notified.
        Log.e("mylog","Volley error : " + error);
    }
}
