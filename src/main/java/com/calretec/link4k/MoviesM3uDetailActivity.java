/*
 * Shows one movie's details, taken from the launching Intent's extras, and starts playback in the
 * player the user chose. onCreate copies the extras into fields, fills the text views, loads the
 * poster and a background image with Glide, and wires the finish and play buttons. Pressing play
 * records the stream through addToFavorites, builds the stream URL from serverUrl, the
 * AppConstants credentials, streamId and streamExtension, and launches one of six player
 * activities picked by the appplayer preference and by whether the device counts as a TV or
 * tablet.
 */
package com.calretec.link4k;

import android.view.WindowManager;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.storage.HistoryStore;

import app.ui.AppConstants;
import app.ui.LocaleContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class MoviesM3uDetailActivity extends AppCompatActivity{
    public Button playButton;
    /**
     * The empty defaults are replaced in onCreate by Bundle.getString, which returns null for a
     * missing key, so the code below checks movieImage for null.
     */
    public String movieImage = "";
    /**
     * Copied from AppConstants in onCreate and used only to build the stream URL.
     */
    public String username;
    public ImageView posterView;
    public String movieGenre = "";
    public String moviePlot = "";
    public String movieCast = "";
    public String movieRating = "";
    public String movieDirector = "";
    public String releaseDate = "";
    public String duration = "";
    public String streamId;
    public String movieName;
    public String streamExtension;
    public TextView movieNameView;
    public TextView ratingView;
    public TextView genreView;
    public TextView yearView;
    public TextView lengthView;
    public TextView directorView;
    public TextView castView;
    public TextView descriptionView;
    public String password;
    public RelativeLayout topLayout;
    /**
     * Created in onCreate; addToFavorites does nothing while it is null.
     */
    public HistoryStore favoritesStore;
    /**
     * Set from the mIndex and catIndex extras (0 when missing) and handed to the player unchanged
     * so it can find the movie's position.
     */
    public int movieIndex;
    public int categoryIndex;
    // Written by the VOD players when they close, so the list screens can refocus the last movie.
    public static String lastStreamId;
    public static int lastIndex;

    /**
     * Stores the key AppConstants.baseUrl + streamId in favoritesStore; with streamId "123" the
     * key is baseUrl followed by "123". Any exception from the store is printed and ignored, so
     * playback still starts.
     */
    public static void addToFavorites(MoviesM3uDetailActivity context) {
        Objects.requireNonNull(context);
        try {
            if (context.favoritesStore != null) {
                // Adding only when getAll does not yet contain the key keeps one entry per stream
                // however often play is pressed.
                if (!context.favoritesStore.getAll().contains(AppConstants.baseUrl + context.streamId)) {
                    context.favoritesStore.add(AppConstants.baseUrl + context.streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");
        this.username = AppConstants.username;
        this.password = AppConstants.password;
        this.favoritesStore = new HistoryStore(this);
        // getExtras() must be non-null: an Intent started without extras throws a
        // NullPointerException here and onCreate fails.
        this.movieImage = getIntent().getExtras().getString("movieImage");
        this.movieGenre = getIntent().getExtras().getString("movieGenre");
        this.moviePlot = getIntent().getExtras().getString("moviePlot");
        this.movieCast = getIntent().getExtras().getString("movieCast");
        this.movieRating = getIntent().getExtras().getString("movieRating");
        this.movieDirector = getIntent().getExtras().getString("movieDirector");
        this.releaseDate = getIntent().getExtras().getString("releaseDate");
        this.duration = getIntent().getExtras().getString("duration");
        this.streamId = getIntent().getExtras().getString("streamId");
        this.movieName = getIntent().getExtras().getString("name");
        this.streamExtension = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        this.movieIndex = getIntent().getExtras().getInt("mIndex");
        this.categoryIndex = getIntent().getExtras().getInt("catIndex");

        // The views are looked up before the try block below, which fills them.
        this.movieNameView = (TextView) findViewById(R.id.movie_name_is);
        this.posterView = (ImageView) findViewById(R.id.poster);
        this.playButton = (Button) findViewById(R.id.play_movie_button);
        this.ratingView = (TextView) findViewById(R.id.rating);
        this.genreView = (TextView) findViewById(R.id.genre);
        this.yearView = (TextView) findViewById(R.id.year);
        this.lengthView = (TextView) findViewById(R.id.length);
        this.directorView = (TextView) findViewById(R.id.director);
        this.castView = (TextView) findViewById(R.id.actors);
        this.descriptionView = (TextView) findViewById(R.id.description);

        // Finishing returns to the caller without a result.
        Button finishBtn = (Button) findViewById(R.id.finish_movie_button);

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoviesM3uDetailActivity.this.finish();
            }
        });
        // The first exception in this block skips the remaining setText calls, so views after the
        // failing one keep their layout text.
        try {
            movieNameView.setText(movieName);
            RequestBuilder<Drawable> imgRequest = null;
            // A usable URL is loaded with the placeholder shown meanwhile; null, "", or "n/a" (any
            // case) loads only the placeholder drawable.
            if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                imgRequest = (RequestBuilder<Drawable>) Glide.with(this).load(movieImage).placeholder(R.drawable.placeholderblue1);
            } else {
                imgRequest = Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1));
            }
            imgRequest.into(this.posterView);
            // Wrapped on its own so a failure in the rating does not stop genre, year and the
            // other fields from being set.
            try {
                this.ratingView.setText(movieRating);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.genreView.setText(movieGenre);
            this.yearView.setText(releaseDate);
            this.lengthView.setText(duration);
            this.directorView.setText(movieDirector);
            this.castView.setText(movieCast);
            this.descriptionView.setText(moviePlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null movieImage goes straight to the plain colour; an empty or "n/a" value still
            // goes to Glide and ends in onLoadFailed.
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");

            if (movieImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                // Decoding the image at only 3×5 pixels, centre-cropped, means the stretched
                // background shows just its rough colours, not the picture.
                RequestBuilder reqBuilder = (RequestBuilder) ((RequestBuilder) Glide.with(this).load(movieImage).override(3, 5)).centerCrop();
                CustomTarget simpleTarget = new CustomTarget() {
                    @Override
                    public void onResourceReady(Object bitmap, Transition glideAnimation) {
                        Drawable drawable = (Drawable) bitmap;

                        // The target is raw, so the result arrives as Object and is cast to the
                        // Drawable that Glide loads.
                        topLayout.setBackground(drawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        // Clearing or failing falls back to the setting colour so the background
                        // is never left empty.
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                    }
                };
                reqBuilder.into(simpleTarget);
            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Read after the content view is set; the tablet branch also hides the action bar and
        // applies HomeActivity.hideSystemUi.
        boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Each press records the stream, builds the URL and starts a new player activity.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    addToFavorites(MoviesM3uDetailActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mode 0 is Context.MODE_PRIVATE; with no saved choice the ExoPlayer branch runs.
                SharedPreferences sharedPreferences = getSharedPreferences("playerPreferences", 0);
                String activePlayer = sharedPreferences.getString("appplayer", "vodexoplayer");
                // Stream URL format: serverUrl/movie/<user>/<pass>/<streamId>.<ext>, e.g.
                // .../movie/u/p/123.mkv. A null extension produces ".null".
                String movieURL = AppConstants.serverUrl +
                        "/movie/" + MoviesM3uDetailActivity.this.username
                        + "/" + MoviesM3uDetailActivity.this.password
                        + "/" + MoviesM3uDetailActivity.this.streamId
                        + "." + MoviesM3uDetailActivity.this.streamExtension;
                // Assigned in every branch below, so it is never null when used.
                Intent intent;
                // TV and tablet, where Home opens MoviesOneActivity, play in the box players,
                // which step through that screen's list as portal "m3uplay".
                boolean box = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE),
                        getResources().getDisplayMetrics().densityDpi) || getResources().getBoolean(R.bool.isTablet);

                // "vodijkplayer" picks the Ijk players, "vodexoplayer" the Exo players, and any
                // other value the VLC players; box picks the box or mobile class within each.
                if (activePlayer.equals("vodijkplayer")) {
                    intent = new Intent(MoviesM3uDetailActivity.this, box ? IjkBoxPlayerActivity.class : IjkMoviesMobilePlayerActivity.class);
                    intent.putExtra("url", movieURL);
                    intent.putExtra("name", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("description", MoviesM3uDetailActivity.this.moviePlot);
                    intent.putExtra("orgName", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("logo", MoviesM3uDetailActivity.this.movieImage);
                    // All three branches send the same extras, so a new extra has to be added in
                    // each one to reach every player.
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", MoviesM3uDetailActivity.this.movieIndex);
                    intent.putExtra("catIndex", MoviesM3uDetailActivity.this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", MoviesM3uDetailActivity.this.streamId);
                    intent.putExtra("mGenre", MoviesM3uDetailActivity.this.movieGenre);
                    intent.putExtra("mYear", MoviesM3uDetailActivity.this.releaseDate);
                } else if (activePlayer.equals("vodexoplayer")) {
                    intent = new Intent(MoviesM3uDetailActivity.this, box ? ExoNewMoviesPlayerActivity.class : ExoMoviesMobilePlayerActivity.class);
                    intent.putExtra("url", movieURL);
                    intent.putExtra("name", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("description", MoviesM3uDetailActivity.this.moviePlot);
                    intent.putExtra("orgName", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("logo", MoviesM3uDetailActivity.this.movieImage);
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", MoviesM3uDetailActivity.this.movieIndex);
                    intent.putExtra("catIndex", MoviesM3uDetailActivity.this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", MoviesM3uDetailActivity.this.streamId);
                    intent.putExtra("mGenre", MoviesM3uDetailActivity.this.movieGenre);
                    intent.putExtra("mYear", MoviesM3uDetailActivity.this.releaseDate);
                } else {
                    intent = new Intent(MoviesM3uDetailActivity.this, box ? VlcM3uMoviesActivity.class : VlcMoviesMobileActivity.class);
                    intent.putExtra("url", movieURL);
                    intent.putExtra("name", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("description", MoviesM3uDetailActivity.this.moviePlot);
                    intent.putExtra("orgName", MoviesM3uDetailActivity.this.movieName);
                    intent.putExtra("logo", MoviesM3uDetailActivity.this.movieImage);
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", MoviesM3uDetailActivity.this.movieIndex);
                    intent.putExtra("catIndex", MoviesM3uDetailActivity.this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", MoviesM3uDetailActivity.this.streamId);
                    intent.putExtra("mGenre", MoviesM3uDetailActivity.this.movieGenre);
                    intent.putExtra("mYear", MoviesM3uDetailActivity.this.releaseDate);
                }
                // Only the box players get portal "m3uplay"; the mobile players receive no portal
                // extra.
                if (box) {
                    intent.putExtra("portal", "m3uplay");
                }
                // The player runs with request code 99.
                startActivityForResult(intent, 99);
            }
        });
    }
}
