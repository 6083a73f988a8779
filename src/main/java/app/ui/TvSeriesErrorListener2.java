package app.ui;

import com.calretec.link4k.TvSeriesOneActivity;

public class TvSeriesErrorListener2 implements h1.q_2.a_2 {
    public TvSeriesErrorListener2(TvSeriesOneActivity tvSeriesOneActivity) {
    }

    public void a(h1.t_2 error) {
        error.printStackTrace();
    }
}
