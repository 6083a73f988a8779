/*
 * Launches playback of a tapped series episode. It records series history, builds a stream URL
 * from the base URL, the account credentials and the episode's id and extension, then picks a
 * player activity from the stored "appplayer" preference and starts it for a result. Every value
 * comes from the detail listener's activity, so its username, password, episodes, selected season,
 * image, release date and series id must be set before a tap. The three branches send identical
 * extras and differ only in the target activity.
 */
package com.calretec.link4k;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.ui.AppConstants;

import com.calretec.link4k.VlcPlayer.VlcTvSeriesPlayerActivity;

public class TvSeriesM3uEpisodeClickListener implements AdapterView.OnItemClickListener {

    /**
     * Only the activity field of this listener is read; that activity supplies all the data and is
     * the context for the intents and preferences.
     */
    public final TvSeriesM3uDetailActivity.Listener detail;

    public TvSeriesM3uEpisodeClickListener(TvSeriesM3uDetailActivity.Listener detail) {
        this.detail = detail;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // A failure while recording history is printed and ignored, so the episode still
            // opens.
            TvSeriesM3uDetailActivity.addSeriesHistory(detail.activity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // i indexes episodes directly, so the list rows must be in the same order as episodes. For
        // an id of 481 with extension mkv, the URL ends in
        // "/series/<username>/<password>/481.mkv".
        String url = AppConstants.baseUrl + "/" + "series" + "/" + detail.activity.username + "/" + detail.activity.password + "/" + detail.activity.episodes.get(i).id + "." + detail.activity.episodes.get(i).extension;

        // streamBase is written back to the activity before name is built from it. For series
        // "Show", season 2 and id 481, name becomes "Show2481".
        detail.activity.streamBase = detail.activity.episodes.get(i).id;
        String name = detail.activity.seriesName + detail.activity.selectedSeason + detail.activity.streamBase;

        Log.d("MoviesVivaDramaDetailAc", "onItemClick: "+name);
        SharedPreferences sharedPref = detail.activity.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
        // When no player has been stored, the Exo branch runs; any stored value other than the two
        // checked here falls through to VLC.
        String vlcPlayer = sharedPref.getString("appplayer", "vodexoplayer");

        if (vlcPlayer.equals("vodijkplayer")) {

            Intent intent = new Intent(detail.activity, IjkTvSeriesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", "");
            intent.putExtra("logo", detail.activity.seriesImage);
            intent.putExtra("name", name);
            intent.putExtra("orgName", detail.activity.seriesName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("seasonNo", detail.activity.selectedSeason);
            intent.putExtra("seasonNameNumberIs", detail.activity.selectedSeason);
            intent.putExtra("epPos", i);
            intent.putExtra("sFocus", "natural");
            intent.putExtra("mYear", detail.activity.releaseDate);
            intent.putExtra("mGenre", "");
            intent.putExtra("series_stream_id", detail.activity.seriesId);
            // Android delivers the player's result back to this activity's onActivityResult under
            // request code 99.
            detail.activity.startActivityForResult(intent, 99);

        }else if (vlcPlayer.equals("vodexoplayer")) {

            Intent intent = new Intent(detail.activity, ExoTvSeriesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", "");
            intent.putExtra("logo", detail.activity.seriesImage);
            intent.putExtra("name", name);
            intent.putExtra("orgName", detail.activity.seriesName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("seasonNo", detail.activity.selectedSeason);
            intent.putExtra("seasonNameNumberIs", detail.activity.selectedSeason);
            intent.putExtra("epPos", i);
            intent.putExtra("sFocus", "natural");
            intent.putExtra("mYear", detail.activity.releaseDate);
            intent.putExtra("mGenre", "");
            intent.putExtra("series_stream_id", detail.activity.seriesId);
            detail.activity.startActivityForResult(intent, 99);

        }else{
            Intent intent = new Intent(detail.activity, VlcTvSeriesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", "");
            intent.putExtra("logo", detail.activity.seriesImage);
            intent.putExtra("name", name);
            intent.putExtra("orgName", detail.activity.seriesName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("seasonNo", detail.activity.selectedSeason);
            intent.putExtra("seasonNameNumberIs", detail.activity.selectedSeason);
            intent.putExtra("epPos", i);
            intent.putExtra("sFocus", "natural");
            intent.putExtra("mYear", detail.activity.releaseDate);
            intent.putExtra("mGenre", "");
            intent.putExtra("series_stream_id", detail.activity.seriesId);
            detail.activity.startActivityForResult(intent, 99);

        }
    }
}
