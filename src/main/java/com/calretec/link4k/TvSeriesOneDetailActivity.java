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

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import java.util.Vector;

public class TvSeriesOneDetailActivity extends e.h_2 {
    public HistoryStore watchHistory;

    public RelativeLayout topLayout;
    public GridView episodesGrid;
    public TextView movieNameText, genreText, yearText, directorText, actorsText, descriptionText, lengthText;
    public ImageView posterView;

    public Vector<EpisodeItem> episodes = new Vector<>();
    public int seasonNumber;
    public String  seriesImage ="", seriesGenre ="", seriesPlot="", seriesCast="",  seriesRating="", seriesDirector="", seriesStreamId="";
    public String releaseDate ="";

    public static FavouritesStore seriesHelper;

    public String username;
    public String password;
    public String currentEpisodeTitle;
    public TextView ratingText;
    public RatingBar ratingBar;

    public YouTubePlayerView trailerPlayer;
    public String seriesName;
    public String trailerId;
    public boolean isResumed;
    public t7.e_2 youTubePlayer;

    public static void addSeriesToHistory(final TvSeriesOneDetailActivity tvSeriesOneDetailActivity) {
        try {
            HistoryStore store = tvSeriesOneDetailActivity.watchHistory;
            if (store != null && !store.getAll().contains(AppConstants.historyPrefix + tvSeriesOneDetailActivity.seriesStreamId)) {
                tvSeriesOneDetailActivity.watchHistory.add(AppConstants.historyPrefix + tvSeriesOneDetailActivity.seriesStreamId);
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

        try {

            movieNameText.setText(seriesName);
            j1.c_2.f(this)
                    .n(seriesImage)
                    .k(R.drawable.placeholderblue1)
                    .y(posterView);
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

            String coverBack = getIntent().getExtras().getString("coverback");

            if(coverBack != null && !coverBack.equals("null")) {

                ImageView mainImage = findViewById(R.id.mainImg);

                j1.c_2.f(this)
                        .n(coverBack)
                        .y(mainImage);

            } else {
                if(seriesImage == null )
                    topLayout.setBackgroundColor(z.a_2.b(this, R.color.colorSettingBackground));
                else
                    j1.c_2.f(this)
                            .n(seriesImage)
                            .j(3,5)
                            .c().w(new g2.c_2<Drawable>() {
                                @Override
                                public void j(Drawable resource, h2.b_2<? super Drawable> transition) {
                                    topLayout.setBackground(resource);
                                }

                                @Override
                                public void i(Drawable placeholder) {

                                }

                                @Override
                                public void d(Drawable errorDrawable) {
                                    topLayout.setBackgroundColor(z.a_2.b(TvSeriesOneDetailActivity.this, R.color.colorSettingBackground));

                                }

                                @Override
                                public void e(Drawable placeholder) {
                                    topLayout.setBackgroundColor(z.a_2.b(TvSeriesOneDetailActivity.this, R.color.colorSettingBackground));

                                }

                            });

            }




        } catch (Exception e) {
            topLayout.setBackgroundColor(z.a_2.b(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        episodes.clear();

        SeasonData currSeason = DataStore.channelsById.get (seasonNumber);
        for (int x = 0; x < currSeason.episodes.size(); x++){
            episodes.add(currSeason.episodes.get(x));}




        EpisodeAdapter episodeAdapter = new EpisodeAdapter(this, R.layout.series_episode_listitems1,episodes);

        episodesGrid.setAdapter(episodeAdapter);
        episodesGrid.requestFocus();

        // set initial length for the first episode
        try {
            if (!episodes.isEmpty()) {
                String duration = episodes.get(0).duration;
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

                try {
                    addSeriesToHistory(TvSeriesOneDetailActivity.this);
                } catch(Exception e){
                    e.printStackTrace();
                }

                String movieUrl = AppConstants.serverUrl + "/series/" + username + "/" + password + "/" + episodes.get(position).episodeId + "." + episodes.get(position).containerExtension;

                Log.d("MoviesVivaDramaDetailAc", "Movie episode: " + episodes.get(position).episodeId + "." + episodes.get(position).containerExtension);

                currentEpisodeTitle = episodes.get(position).title;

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
                startActivityForResult(intent1, 99);

            }
        });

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

            isResumed = true;

            trailerPlayer = findViewById(R.id.youtube_player_view);

            YouTubeViewConfig.apply(trailerPlayer);

            trailerId = getIntent().getExtras().getString("youtube");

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

    public final void playTrailer(String videoId){

        try {

            Log.d("MoviesVivaDramaDetailAc", "playYoutubeTrailerPlease: called "+videoId);

            trailerPlayer.setVisibility(View.VISIBLE);
            trailerPlayer.setFocusable(false);

            if(videoId != null && !videoId.isEmpty() && !videoId.equalsIgnoreCase("n/a")) {
                trailerPlayer.e.getYouTubePlayer$core_release().d(new u7.a_2() {

                    @Override
                    public void h(t7.e_2 youTubePlayer) {

                        if (isResumed) {
                            Log.d("MoviesVivaDramaDetailAc", "onReady: in if");
                            youTubePlayer.e(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = youTubePlayer;
                        } else {
                            Log.d("MoviesVivaDramaDetailAc", "onReady: in else");
                            youTubePlayer.e(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = youTubePlayer;
                            youTubePlayer.pause();
                        }

                    }

                    @Override
                    public void c(t7.e_2 player, float seconds) {
                        o1.a_2.g(player, "youTubePlayer");

                    }

                    @Override
                    public void e(t7.e_2 player, t7.d state) {
                        o1.a_2.g(player, "youTubePlayer");
                        o1.a_2.g(state, "state");

                        String currentState = String.valueOf(state);

                        Log.d("MoviesVivaDramaDetailAc", "onStateChange: "+currentState);

                        if(currentState.equals("PLAYING")){


                        } else if(currentState.equals("PAUSED")){


                        } else if(currentState.equals("ENDED")){


                            Log.d("MoviesVivaDramaDetailAc", "onStateChange1: " + state);

                            player.e(videoId, 0);
                            TvSeriesOneDetailActivity.this.youTubePlayer = player;

                        }


                    }



                    @Override
                    public void m(t7.e_2 player, float seconds) {
                        o1.a_2.g(player, "youTubePlayer");

                    }



                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 99) {


            try {
                // The request code we used to start the Player activity

                Log.d("MoviesVivaDramaDetailAc", "onActivityResult: called... "+trailerId);


                if (trailerId!= null && !trailerId.isEmpty() && !trailerId.equalsIgnoreCase("n/a")) {

                    if (trailerPlayer != null && youTubePlayer != null) {

                        youTubePlayer.c();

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


        if(trailerPlayer != null) {
            trailerPlayer.release();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        try {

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

            holder.episodeTitleView.setText(""+episodes.get(i).title);

            return view;

        }

    }

    public class EpisodeViewHolder{
        public TextView episodeTitleView;
    }



}
