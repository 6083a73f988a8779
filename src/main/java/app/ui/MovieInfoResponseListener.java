/*
 * Handles a movie details JSON response: reads the "info" and "movie_data" objects, fills defaults
 * for missing optional fields and opens the detail screen with all values as intent extras. The
 * list position and the activity's favourites flag and selected category go along too. The screen
 * is started for a result with request code 7274 so the calling activity can match the reply.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import com.calretec.link4k.MoviesM3uDetailActivity;
import com.calretec.link4k.MoviesMobileActivity;

import com.android.volley.Response;
import org.json.JSONArray;
import org.json.JSONObject;

public class MovieInfoResponseListener implements Response.Listener<String> {
    public final MoviesMobileActivity activity;
    /**
     * Index of the tapped movie in the list, passed on as "mIndex".
     */
    public final int position;

    public MovieInfoResponseListener(MoviesMobileActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(String response) {
        try {
            Log.d("MoviesMobileActivity", "onResponse: " + response);
            JSONObject json = new JSONObject(response);
            JSONObject infoObj = json.getJSONObject("info");
            // Each optional info field falls back to the text "n/a" when its key is absent;
            // getString converts a present non-string value to text.
            String youtubeId = infoObj.has("youtube_trailer") ? infoObj.getString("youtube_trailer") : "n/a";
            String movieImage = infoObj.has("movie_image") ? infoObj.getString("movie_image") : "n/a";
            String genre = infoObj.has("genre") ? infoObj.getString("genre") : "n/a";
            String plot = infoObj.has("plot") ? infoObj.getString("plot") : "n/a";
            String cast = infoObj.has("cast") ? infoObj.getString("cast") : "n/a";
            String rating = infoObj.has("rating") ? infoObj.getString("rating") : "n/a";
            String director = infoObj.has("director") ? infoObj.getString("director") : "n/a";
            String releaseDate = infoObj.has("releasedate") ? infoObj.getString("releasedate") : "n/a";
            String duration = infoObj.has("duration") ? infoObj.getString("duration") : "n/a";
            // The backdrop uses the text "null" as its fallback, not "n/a", and only the first
            // array element is taken.
            String coverBack;
            // An empty array or a non-string first element throws here and is caught locally, so
            // the backdrop becomes "null" and the rest of the response is still used.
            try {
                if (infoObj.has("backdrop_path")) {
                    JSONArray backdropPath = infoObj.getJSONArray("backdrop_path");
                    coverBack = (String) backdropPath.get(0);
                } else {
                    coverBack = "null";
                }
            } catch (Exception e) {
                e.printStackTrace();
                coverBack = "null";
            }
            // The movie_data fields are required: a missing one throws, the outer catch prints it
            // and no screen opens.
            JSONObject movieData = json.getJSONObject("movie_data");
            String streamId = movieData.getString("stream_id");
            String title = movieData.getString("name");
            String containerExt = movieData.getString("container_extension");
            Intent intent = new Intent(activity, MoviesM3uDetailActivity.class);
            intent.putExtra("movieImage", movieImage);
            intent.putExtra("movieGenre", genre);
            intent.putExtra("moviePlot", plot);
            intent.putExtra("movieCast", cast);
            intent.putExtra("movieRating", rating);
            intent.putExtra("movieDirector", director);
            intent.putExtra("releaseDate", releaseDate);
            intent.putExtra("duration", duration);
            intent.putExtra("coverback", coverBack);
            intent.putExtra("youtube", youtubeId);
            intent.putExtra("streamId", streamId);
            intent.putExtra("name", title);
            intent.putExtra("streamExt", containerExt);
            intent.putExtra("isFav", activity.showingFavourites);
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", activity.selectedCategory);
            activity.startActivityForResult(intent, 7274);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
