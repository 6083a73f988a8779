package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;

import h1.q_2;
import h1.t_2;

/**
 * Error callback for the h1 request API that only logs the error.
 */
public class VlcStackTraceErrorCallbackTwo implements q_2.a_2 {
    @Override
    public void a(t_2 error) {
        error.printStackTrace();
    }

      /**
       * The activity argument is not kept.
       */
      public VlcStackTraceErrorCallbackTwo(TvBoxVlcTvPlayerActivity activity) {
   }
}
