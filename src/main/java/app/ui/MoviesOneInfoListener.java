/*
 * Turns a movie-info JSON reply into an intent for MoviesM3uDetailActivity. Nine optional fields
 * under info fall back to "n/a" when absent, and the first backdrop_path entry becomes the
 * cover-back image. The stream id, name and extension come from movie_data, which is required. The
 * intent also carries the activity's favouritesMode and selectedGroup plus this listener's index,
 * and it starts the detail screen for a result with request code 7274.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.calretec.link4k.MoviesM3uDetailActivity;
import com.calretec.link4k.MoviesOneActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesOneInfoListener implements Response.Listener<String> {
    /**
     * Position of the chosen movie, passed on as mIndex.
     */
    public final int index;
    public final MoviesOneActivity activity;

    public MoviesOneInfoListener(MoviesOneActivity activity,int index) {
        this.index = index;
        this.activity = activity;
    }
    @Override
    public void onResponse(String response) {
        try {
            Log.d("MoviesOneActivity", "onResponse: "+response);
            // A reply that is not JSON, or that lacks info, throws into the outer catch and no
            // screen opens.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject info = jsonObject.getJSONObject("info");
            String youtube,image,genre,plot,cast,rating,director,releaseDate,duration;
            // has checks presence only: a key that is present keeps whatever getString returns for
            // it, and only a missing key becomes n/a.
            if(info.has("youtube_trailer")){
                youtube = info.getString("youtube_trailer");
            }else{
                youtube = "n/a";
            }
            if(info.has("movie_image")){
                image = info.getString("movie_image");
            }else{
                image = "n/a";
            }
            if(info.has("genre")){
                genre = info.getString("genre");
            }else{
                genre = "n/a";
            }
            if(info.has("plot")){
                plot = info.getString("plot");
            }else{
                plot = "n/a";
            }
            if(info.has("cast")){
                cast = info.getString("cast");
            }else{
                cast = "n/a";
            }
            if(info.has("rating")){
                rating = info.getString("rating");
            }else{
                rating = "n/a";
            }
            if(info.has("director")){
                director = info.getString("director");
            }else{
                director = "n/a";
            }
            if(info.has("releasedate")){
                releaseDate = info.getString("releasedate");
            }else{
                releaseDate = "n/a";
            }
            if(info.has("duration")){
                duration = info.getString("duration");
            }else{
                duration = "n/a";
            }
            // Starts as the text "null", and that is what the detail screen receives when there is
            // no usable backdrop.
            String posterBack = "null";
            // This has its own try, so a missing, empty or non-string backdrop array only logs and
            // keeps the default instead of abandoning the whole reply.
            try{
                if(info.has("backdrop_path")) {
                    JSONArray jsonArray = (JSONArray) info.getJSONArray("backdrop_path");
                    posterBack = (String) jsonArray.get(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Unlike the info fields, these keys have no fallback: if movie_data or any of the
            // three keys is missing, the intent is never built.
            JSONObject movieData = jsonObject.getJSONObject("movie_data");
            String streamId = movieData.getString("stream_id");
            String name = movieData.getString("name");
            String streamExt = movieData.getString("container_extension");


            Intent intent = new Intent(activity,MoviesM3uDetailActivity.class);

            intent.putExtra("movieImage", image);
                intent.putExtra("movieGenre", genre);
                intent.putExtra("moviePlot", plot);
                intent.putExtra("movieCast", cast);
                intent.putExtra("movieRating", rating);
                intent.putExtra("movieDirector", director);
                intent.putExtra("releaseDate", releaseDate);
                intent.putExtra("duration", duration);
                intent.putExtra("coverback", posterBack);
                intent.putExtra("youtube", youtube);
                intent.putExtra("streamId", streamId);
                intent.putExtra("name", name);
                intent.putExtra("streamExt", streamExt);
                // These are read from the activity when the reply arrives, not when the request
                // was sent.
                intent.putExtra("isFav", activity.favouritesMode);
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", activity.selectedGroup);
            activity.startActivityForResult(intent,7274);
            }catch (Exception e){
            e.printStackTrace();
        }
    }
}
