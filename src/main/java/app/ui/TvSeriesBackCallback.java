package app.ui;

import com.calretec.link4k.TvSeriesOneActivity;

import org.json.JSONObject;

public class TvSeriesBackCallback implements h1.q_2.b_2 {
    public final TvSeriesOneActivity seriesActivity;

    @Override
    public void a(Object response) {
        String res = (String) response;
        if (res != null) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(res);

                if (jObj.has("back")) {
                    ((j1.h_2) ((j1.h_2) j1.c_2.f(seriesActivity).n(jObj.getString("back")).p(true)).f(p1.k_2.a)).w(new TvSeriesBackgroundTarget(this));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public TvSeriesBackCallback(TvSeriesOneActivity seriesActivity) {
        this.seriesActivity = seriesActivity;
    }
}
