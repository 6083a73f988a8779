package app.ui;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.calretec.link4k.MoviesOneActivity;
import com.calretec.link4k.R;

import org.json.JSONObject;

/**
 * Fills the movie screen's info panel for the highlighted movie from the "info" object of a
 * get_vod_info reply (the movies twin of TvSeriesInfoCallback); a missing key becomes "n/a".
 */
public class MovieInfoCallback implements Response.Listener<String> {
    public final MoviesOneActivity activity;
    public final String movieName;

    public MovieInfoCallback(MoviesOneActivity activity, String movieName) {
        this.activity = activity;
        this.movieName = movieName;
    }

    /**
     * getString turns a JSON null into the text "null", which is kept rather than replaced by
     * "n/a".
     */
    private static String field(JSONObject info, String key) throws Exception {
        return info.has(key) ? info.getString(key) : "n/a";
    }

    @Override
    public void onResponse(String response) {
        try {
            // A reply that is not JSON or has no "info" object throws here, before any field is
            // set, so the panel keeps the previous movie.
            JSONObject info = new JSONObject(response).getJSONObject("info");
            // The title is the name the grid shows, which the reply does not always carry.
            activity.extraText1 = movieName;
            activity.extraText2 = field(info, "movie_image");
            activity.extraText3 = field(info, "genre");
            activity.extraText4 = field(info, "plot");
            activity.extraText5 = field(info, "cast");
            activity.extraText6 = field(info, "director");
            activity.extraText7 = field(info, "releasedate");
            activity.extraText8 = field(info, "rating");
            activity.extraText9 = field(info, "duration");
            // A poster failure is caught on its own so the text views below are still filled.
            try {
                Glide.with(activity).load(activity.extraText2).placeholder(R.drawable.placeholderblue1).into(activity.posterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.movieNameView.setText(activity.extraText1);
            // The previous movie's age is cleared, since nothing here supplies one.
            activity.ageView.setText("");
            activity.genreView.setText(activity.extraText3);
            activity.yearView.setText(activity.extraText7);
            activity.lengthView.setText(activity.extraText9);
            activity.directorView.setText(activity.extraText6);
            activity.actorsView.setText(activity.extraText5);
            activity.descriptionView.setText(activity.extraText4);
            // For example "7.0" shows 3.5 stars. An empty rating also fails to parse and shows
            // none.
            try {
                // Ratings come on a 10-point scale and the bar has 5 stars; "n/a" and the JSON
                // null text show none.
                activity.ratingBar.setRating(Float.parseFloat(activity.extraText8) / 2.0f);
            } catch (NumberFormatException e) {
                activity.ratingBar.setRating(0.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
