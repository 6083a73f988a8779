package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for the Volley request API that only logs the error.
 */
public class VlcStackTraceErrorCallbackTwo implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }

      /**
       * The activity argument is not kept.
       */
      public VlcStackTraceErrorCallbackTwo(TvBoxVlcTvPlayerActivity activity) {
   }
}
