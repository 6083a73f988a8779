package app.ui;

import android.util.Log;

import com.calretec.link4k.HideMobileCatActivity;

/**
 * Class used when error is encountered for hidden mobile categories
 */
public class HideMobileCatErrorListener implements h1.q_2.a_2 {

    /**
     * Constructor
     *
     * @param hma
     */
    public HideMobileCatErrorListener(HideMobileCatActivity hma) {

    }

    @Override
    public void a(h1.t_2 error) {
        // This only logs the error; the activity is not notified.
        Log.e("mylog","Volley error : " + error);
    }
}
