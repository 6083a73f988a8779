/*
 * Reads a JSON object reply and, when it has a "back" key, loads that image with Glide into a
 * TvSeriesBackgroundTarget built from this callback. A null reply, a missing key or bad JSON loads
 * nothing.
 */
package app.ui;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calretec.link4k.TvSeriesOneActivity;

import org.json.JSONObject;

public class TvSeriesBackCallback implements Response.Listener<String> {
    public final TvSeriesOneActivity seriesActivity;

    @Override
    public void onResponse(String response) {
        if (response != null) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(response);

                if (jObj.has("back")) {
                    // Both Glide caches are skipped, so the image is fetched again on every reply.
                    Glide.with(seriesActivity).load(jObj.getString("back")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new TvSeriesBackgroundTarget(this));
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
