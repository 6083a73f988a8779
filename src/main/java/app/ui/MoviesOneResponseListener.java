package app.ui;

import com.calretec.link4k.MoviesOneActivity;

import org.json.JSONObject;

/**
 * Class used to load the background image from the movies response
 */
public class MoviesOneResponseListener implements h1.q_2.b_2 {
    public final MoviesOneActivity activity;

    /**
     * Constructor
     * @param moa
     */
    public MoviesOneResponseListener (MoviesOneActivity moa){
        activity = moa;
    }
    @Override
    public void a(Object o) {
        // A response that is not a String would throw ClassCastException here, outside the try.
        String response = (String) o;

        if (null != response) {
            try {
                JSONObject json = new JSONObject(response);

                // Only a "back" field is used; a response without it does nothing, and bad JSON is
                // only logged.
                if (json.has("back")) {
                    ((j1.h_2) ((j1.h_2) j1.c_2.f(activity)
                            .n(json.getString("back"))
                            .p(true))
                            .f(p1.k_2.a))
                            .w(
                                    new BackgroundImageTarget(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
