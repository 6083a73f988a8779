/*
 * Loads a background image for MoviesOneActivity from a Volley JSON response. When the object has
 * a "back" key, Glide fetches that URL without memory or disk caching and delivers the result to a
 * DrawableTarget built with this listener.
 */
package app.ui;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calretec.link4k.MoviesOneActivity;

import org.json.JSONObject;

/**
 * Class used to load the background image from the movies response
 */
public class MoviesOneResponseListener implements Response.Listener<String> {
    public final MoviesOneActivity activity;

    /**
     * Constructor
     * @param moa
     */
    public MoviesOneResponseListener (MoviesOneActivity moa){
        activity = moa;
    }
    @Override
    public void onResponse(String response) {

        // A null response is ignored; malformed JSON or a missing string is caught and only
        // printed.
        if (null != response) {
            try {
                JSONObject json = new JSONObject(response);

                // Without a "back" key nothing is loaded and the current background is left alone.
                if (json.has("back")) {
                    Glide.with(activity)
                            .load(json.getString("back"))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(
                                    new DrawableTarget(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
