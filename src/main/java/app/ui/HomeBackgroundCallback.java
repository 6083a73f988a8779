/*
 * Reads a JSON object reply and, when it has a "back" key, loads that image with Glide into a
 * HomeBackgroundTarget that paints the home screen background; a null reply, a missing key or bad
 * JSON leaves the background unchanged.
 */
package app.ui;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.calretec.link4k.HomeActivity;

import org.json.JSONObject;

public class HomeBackgroundCallback implements Response.Listener<String> {
    public final HomeActivity homeActivity;

    @Override
    public void onResponse(String response) {
        if (response != null) {
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.has("back")) {
                    // Both Glide caches are skipped, so the image is fetched again on every reply.
                    Glide.with(homeActivity).load(jObj.getString("back")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new HomeBackgroundTarget(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HomeBackgroundCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }
}
