package app.ui;

import com.calretec.link4k.TvSeriesMobileActivity;

/**
 * Logs Volley errors under the TvSeriesMobileActivity tag; the activity argument is unused.
 */
public class TvSeriesErrorListener3 implements h1.q_2.a_2 {
    public TvSeriesErrorListener3(TvSeriesMobileActivity tvSeriesMobileActivity) {

    }

    @Override
    public void a(h1.t_2 error) {
        android.support.v4.media.b_2.k(error, android.support.v4.media.b_2.h("Volley error : "), "TvSeriesMobileActivity");
    }
}
