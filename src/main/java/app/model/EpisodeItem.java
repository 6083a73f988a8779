/*
 * Turns one episode object of a series info reply into an EpisodeItem: id, title and container
 * extension come from the top level, and the remaining details come from its nested info object.
 */
package app.model;

import org.json.JSONObject;

/**
 * An episode of a series, from the "episodes" of a get_series_info reply.
 */
public class EpisodeItem {
    public String id;
    public String title;
    public String extension;
    public String duration;
    public String plot;
    public String posterUrl;
    public String rating;
    public String airDate;

    public static EpisodeItem fromJson(JSONObject json) {
        EpisodeItem episode = new EpisodeItem();
        episode.id = json.optString("id");
        episode.title = json.optString("title");
        episode.extension = json.optString("container_extension");
        JSONObject info = json.optJSONObject("info");
        if (info != null) {
            // Unlike id and title, which become empty text when absent, these stay null when info
            // or the key is missing.
            episode.duration = info.optString("duration", null);
            episode.plot = info.optString("plot", null);
            episode.posterUrl = info.optString("movie_image", null);
            episode.rating = info.optString("rating", null);
            // releasedate is preferred; air_date is used only when releasedate is absent, and the
            // date stays null when both are.
            episode.airDate = info.optString("releasedate", info.optString("air_date", null));
        }
        return episode;
    }
}
