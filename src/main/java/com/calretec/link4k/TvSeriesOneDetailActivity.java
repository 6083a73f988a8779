/*
 * Shows one season of a series. Details and artwork come from Intent extras, and the episodes come
 * from DataStore.channelsById, keyed by the seasonNumber extra; they fill a grid through
 * EpisodeAdapter, which shares the activity's episodes Vector. Clicking an episode records the
 * series in HistoryStore and starts ExoMoviesPlayerActivity with request code 99 and a stream URL
 * built from AppConstants. An optional YouTube trailer plays in a player that observes the
 * lifecycle. isResumed, set by onResume and onPause, decides whether a trailer that becomes ready
 * starts paused, and a return from the player with code 99 resumes it.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.jvm.internal.Intrinsics;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import java.util.Vector;

public class TvSeriesOneDetailActivity extends AppCompatActivity {
    /**
     * Created in onCreate; addSeriesToHistory treats a null store as nothing to record.
     */
    public HistoryStore watchHistory;

    public RelativeLayout topLayout;
    public GridView episodesGrid;
    public TextView movieNameText, genreText, yearText, directorText, actorsText, descriptionText, lengthText;
    public ImageView posterView;

    /**
     * EpisodeAdapter is given this same Vector instance, so it has to be refilled in place
     * (cleared, then added to) for the grid to see changes; click and selection positions index
     * into it.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();
    /**
     * Key into DataStore.channelsById; it is also passed to the player as "seasonNo" and added to
     * the episode's display name.
     */
    public int seasonNumber;
    public String  seriesImage ="", seriesGenre ="", seriesPlot="", seriesCast="",  seriesRating="", seriesDirector="", seriesStreamId="";
    public String releaseDate ="";

    /**
     * Static, so the first instance's onCreate creates it and every later instance shares it; this
     * class only creates it.
     */
    public static FavouritesStore seriesHelper;

    public String username;
    public String password;
    public String currentEpisodeTitle;
    public TextView ratingText;
    public RatingBar ratingBar;

    public YouTubePlayerView trailerPlayer;
    public String seriesName;
    public String trailerId;
    /**
     * True after onCreate and onResume, false after onPause; read when the trailer player becomes
     * ready.
     */
    public boolean isResumed;
    /**
     * Null until the trailer player reports ready; onPause and onActivityResult skip it while it
     * is null.
     */
    public YouTubePlayer youTubePlayer;

    /**
     * Records the series once. The key is serverUrl followed directly by seriesStreamId, so
     * serverUrl S with id 42 gives the key S42, and it is added only if getAll() does not already
     * contain it. Any exception is printed, not thrown.
     */
    public static void addSeriesToHistory(final TvSeriesOneDetailActivity tvSeriesOneDetailActivity) {
        try {
            HistoryStore store = tvSeriesOneDetailActivity.watchHistory;
            if (store != null && !store.getAll().contains(AppConstants.serverUrl + tvSeriesOneDetailActivity.seriesStreamId)) {
                tvSeriesOneDetailActivity.watchHistory.add(AppConstants.serverUrl + tvSeriesOneDetailActivity.seriesStreamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_one_detail);

            Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");
        // Fullscreen flags, a hidden platform action bar and HomeActivity.hideSystemUi are all
        // applied before any views are looked up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        HomeActivity.hideSystemUi(this);

        watchHistory = new HistoryStore(this);
        username = AppConstants.username;
        password = AppConstants.password;

        // These extras reads are outside any try, so starting the activity with no extras ends
        // onCreate with an exception; a single missing key only yields null (or 0 for
        // seasonNumber).
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        seriesGenre = getIntent().getExtras().getString("seriesGenre");
        seriesPlot = getIntent().getExtras().getString("seriesPlot");
        seriesCast = getIntent().getExtras().getString("seriesCast");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesDirector = getIntent().getExtras().getString("seriesDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seasonNumber = getIntent().getExtras().getInt("seasonNumIs");
        getIntent().getExtras().getBoolean("isFav");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");

        episodesGrid = findViewById(R.id.episodes_gridview);
        movieNameText = findViewById(R.id.movie_name_is);
        posterView = findViewById(R.id.poster);
        ratingText = findViewById(R.id.img_rating);
        ratingBar = findViewById(R.id.rating_bar);
        lengthText = findViewById(R.id.length);
        genreText = findViewById(R.id.genre);
        yearText = findViewById(R.id.year);
        directorText = findViewById(R.id.director);
        actorsText = findViewById(R.id.actors);
        descriptionText = findViewById(R.id.description);

        // Text and poster binding is wrapped so that a failure here still lets the rest of
        // onCreate run.
        try {

            movieNameText.setText(seriesName);
            Glide.with(this)
                    .load(seriesImage)
                    .placeholder(R.drawable.placeholderblue1)
                    .into(posterView);
            ratingText.setText(seriesRating);
            genreText.setText(seriesGenre);
            yearText.setText(releaseDate);
            directorText.setText(seriesDirector);
            actorsText.setText(seriesCast);
            descriptionText.setText(seriesPlot);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(seriesHelper == null )
            seriesHelper = new FavouritesStore(this);


        try {

            // The rating string is halved for the bar, so "7.0" gives 3.5 stars. Null, empty or
            // "N/A" give 0. A non-numeric value throws, is printed, and leaves the bar unchanged.
            if (seriesRating != null && seriesRating != "null" && !seriesRating.isEmpty()) {
                if (!seriesRating.equalsIgnoreCase("N/A")) {
                    float rate = (Float.parseFloat(seriesRating) / 2);
                    Log.d("MoviesVivaDramaDetailAc", "onCreateView: " + rate);
                    ratingBar.setRating(rate);
                } else
                    ratingBar.setRating(0);
            } else
                ratingBar.setRating(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            topLayout = findViewById(R.id.top_relative_layout);

            // A coverback extra that is null or the text "null" makes the poster image the top
            // background instead, or a plain color when there is no poster.
            String coverBack = getIntent().getExtras().getString("coverback");

            if(coverBack != null && !coverBack.equals("null")) {

                ImageView mainImage = findViewById(R.id.mainImg);

                Glide.with(this)
                        .load(coverBack)
                        .into(mainImage);

            } else {
                // The CustomTarget callbacks set the background when the image is ready, and reset
                // it to colorSettingBackground when the load fails or is cleared.
                if(seriesImage == null )
                    topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                else
                    Glide.with(this)
                            .load(seriesImage)
                            .override(3,5)
                            .centerCrop().into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadCleared(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneDetailActivity.this, R.color.colorSettingBackground));

                                }

                                @Override
                                public void onLoadFailed(Drawable placeholder) {
                                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneDetailActivity.this, R.color.colorSettingBackground));

                                }

                            });

            }




        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        episodes.clear();

        // The season has to exist in channelsById: a missing key makes currSeason null, and this
        // loop throws outside any try, which ends onCreate.
        SeasonData currSeason = DataStore.channelsById.get (seasonNumber);
        for (int x = 0; x < currSeason.episodes.size(); x++){
            episodes.add(currSeason.episodes.get(x));}




        // The adapter gets the episodes Vector itself, not a copy, so later changes to it show up
        // after notifyDataSetChanged.
        EpisodeAdapter episodeAdapter = new EpisodeAdapter(this, R.layout.series_episode_listitems1,episodes);

        episodesGrid.setAdapter(episodeAdapter);
        // Focus goes to the grid, so remote or keyboard navigation starts on the episodes.
        episodesGrid.requestFocus();

        // set initial length for the first episode
        try {
            if (!episodes.isEmpty()) {
                String duration = episodes.get(0).duration;
                // A null duration leaves the length view with whatever text its layout set.
                if (duration != null) {
                    lengthText.setText(duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // History is recorded before the player starts, and a failure there does not stop
                // playback.
                try {
                    addSeriesToHistory(TvSeriesOneDetailActivity.this);
                } catch(Exception e){
                    e.printStackTrace();
                }

                // The URL is serverUrl + /series/ + username / password / id.extension, so episode
                // id 77 with extension mkv ends in /77.mkv.
                String movieUrl = AppConstants.serverUrl + "/series/" + username + "/" + password + "/" + episodes.get(position).id + "." + episodes.get(position).extension;

                Log.d("MoviesVivaDramaDetailAc", "Movie episode: " + episodes.get(position).id + "." + episodes.get(position).extension);

                currentEpisodeTitle = episodes.get(position).title;

                // The parts are joined with no separators, so series Show, season 2 and title
                // Pilot give Show2Pilot.
                String fullMovieName = seriesName + seasonNumber + currentEpisodeTitle;

                Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + fullMovieName);

                Intent intent1 = new Intent(TvSeriesOneDetailActivity.this, ExoMoviesPlayerActivity.class);
                intent1.putExtra("url", movieUrl);
                intent1.putExtra("description", seriesPlot);
                intent1.putExtra("logo", seriesImage);
                intent1.putExtra("name", fullMovieName);
                intent1.putExtra("orgName", seriesName);
                intent1.putExtra("vodOrSeries", "series");
                intent1.putExtra("isM3uSeries", true);
                intent1.putExtra("seasonNo", seasonNumber);
                intent1.putExtra("epPos", position);
                // Request code 99 is the one onActivityResult checks before it resumes the
                // trailer.
                startActivityForResult(intent1, 99);

            }
        });

        // Changes of selection, such as moving with a d-pad, keep the length text in step with the
        // highlighted episode; clicks are handled separately above.
        episodesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // display length of currently selected episode
                try {
                    String duration = episodes.get(position).duration;
                    if (duration != null) {
                        lengthText.setText(duration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {

            // Set before the trailer is prepared, so a player that becomes ready while the screen
            // is visible plays instead of pausing.
            isResumed = true;

            trailerPlayer = findViewById(R.id.youtube_player_view);

            // As a lifecycle observer, the player view receives the activity's lifecycle events.
            getLifecycle().addObserver(trailerPlayer);

            trailerId = getIntent().getExtras().getString("youtube");

            // A trailer id that is null, empty or "n/a" in any case leaves the player view as the
            // layout set it, and playTrailer is not called.
            if(trailerId != null && !trailerId.isEmpty() && !trailerId.equalsIgnoreCase("n/a")){

                playTrailer(trailerId);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }




        ImageView backBtnImg = (ImageView) findViewById(R.id.back_btn);
        backBtnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Shows the player view without letting it take focus. For a usable id, it adds a listener
     * that loads the video from second 0 once the player is ready. If the activity is paused at
     * that moment, the video loads and is paused at once; either way the player is stored for
     * onPause and onActivityResult. When the video ends it loads again from 0, so it loops.
     */
    public final void playTrailer(String videoId){

        try {

            Log.d("MoviesVivaDramaDetailAc", "playYoutubeTrailerPlease: called "+videoId);

            trailerPlayer.setVisibility(View.VISIBLE);
            trailerPlayer.setFocusable(false);

            if(videoId != null && !videoId.isEmpty() && !videoId.equalsIgnoreCase("n/a")) {
                trailerPlayer.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {

                        if (isResumed) {
                            Log.d("MoviesVivaDramaDetailAc", "onReady: in if");
                            youTubePlayer.loadVideo(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = youTubePlayer;
                        } else {
                            Log.d("MoviesVivaDramaDetailAc", "onReady: in else");
                            youTubePlayer.loadVideo(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = youTubePlayer;
                            youTubePlayer.pause();
                        }

                    }

                    @Override
                    public void onCurrentSecond(YouTubePlayer player, float seconds) {
                        // Intrinsics.checkNotNullParameter throws if the player is null.
                        Intrinsics.checkNotNullParameter(player, "youTubePlayer");

                    }

                    @Override
                    public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
                        Intrinsics.checkNotNullParameter(player, "youTubePlayer");
                        Intrinsics.checkNotNullParameter(state, "state");

                        // The state is compared by its enum name; only ENDED has an effect, while
                        // PLAYING and PAUSED do nothing.
                        String currentState = String.valueOf(state);

                        Log.d("MoviesVivaDramaDetailAc", "onStateChange: "+currentState);

                        if(currentState.equals("PLAYING")){


                        } else if(currentState.equals("PAUSED")){


                        } else if(currentState.equals("ENDED")){


                            Log.d("MoviesVivaDramaDetailAc", "onStateChange1: " + state);

                            player.loadVideo(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = player;

                        }


                    }



                    @Override
                    public void onVideoDuration(YouTubePlayer player, float seconds) {
                        Intrinsics.checkNotNullParameter(player, "youTubePlayer");

                    }



                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleContextWrapper before the activity uses it, so
        // resources resolve through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // Only a return from the episode player (code 99) resumes the trailer, and only when a
        // trailer was requested and the player is ready; the result code is not checked.
        if (requestCode == 99) {


            try {
                // The request code we used to start the Player activity

                Log.d("MoviesVivaDramaDetailAc", "onActivityResult: called... "+trailerId);


                if (trailerId!= null && !trailerId.isEmpty() && !trailerId.equalsIgnoreCase("n/a")) {

                    if (trailerPlayer != null && youTubePlayer != null) {

                        youTubePlayer.play();

                    }
                }
            } catch (Exception ed)
            {
                ed.printStackTrace();
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        // The null check covers an onCreate that stopped before the player view was looked up.
        if(trailerPlayer != null) {
            trailerPlayer.release();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        try {

            // Pauses a ready trailer and clears isResumed, so a player that becomes ready while
            // the activity is paused loads its video and then pauses it.
            if (trailerPlayer != null && youTubePlayer != null) {
                youTubePlayer.pause();
                Log.d("MoviesVivaDramaDetailAc", "onPause: the video");
            }

            isResumed = false;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
    }



    /**
     * Puts each episode's title into series_episode_listitems1 rows. Each row keeps an
     * EpisodeViewHolder in its tag, so findViewById runs only when a new row is inflated.
     */
    public class EpisodeAdapter extends ArrayAdapter<EpisodeItem> {

        public LayoutInflater inflater;
        public Vector<EpisodeItem> episodes;

        public EpisodeAdapter(Context context, int textViewResourceId, Vector<EpisodeItem> channels){
            super(context, textViewResourceId, channels);
            episodes = channels;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            EpisodeViewHolder holder = null;

            if(view == null){
                holder = new EpisodeViewHolder();
                view = inflater.inflate(R.layout.series_episode_listitems1, null);
                holder.episodeTitleView = (TextView) view.findViewById(R.id.episode_tv);
                view.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) view.getTag();
            }

            // Joining with "" turns a null title into the text null.
            holder.episodeTitleView.setText(""+episodes.get(i).title);

            return view;

        }

    }

    /**
     * Holds the view lookups for one episode row, kept in the row's tag.
     */
    public class EpisodeViewHolder{
        public TextView episodeTitleView;
    }



}
