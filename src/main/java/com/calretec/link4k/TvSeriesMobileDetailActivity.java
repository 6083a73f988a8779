/*
 * Shows one TV series: poster, title, year and a star rating come from the launching Intent, and
 * the seasons and episodes come from a form POST. onCreate binds the views, clears the shared
 * DataStore.channelsById, fills requestParams and calls loadSeriesInfo. The reply handler stores
 * each season's episodes in DataStore.channelsById, builds seasonItems from that map, and copies
 * the first season's episodes into the episodes vector shown by EpisodeAdapter. The season and
 * episode click listeners are attached only inside that handler's success branch, and they receive
 * the Listener, whose activity field leads back to this screen. The Volley queue is a static field
 * reused by every instance.
 */
package com.calretec.link4k;

import com.android.volley.Request;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.LocaleContextWrapper;
import app.ui.AppConstants;
import app.ui.DataStore;

import app.adapter.EpisodeAdapter;
import app.adapter.SeasonAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesMobileDetailActivity extends AppCompatActivity {
    public RelativeLayout topLayout;
    public String seriesImage = "";
    public String seriesRating = "";
    public String releaseDate = "";

    /**
     * Backs the episodes list; the reply handler clears and refills this same vector, which is
     * then handed to EpisodeAdapter.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();

    public String username;
    public String password;

    public String seriesName;
    public String streamBase;
    public String seriesId = "";

    public ImageView posterImage;
    public ListView seasonsList, episodesList;
    /**
     * Form fields for the series info POST, filled in onCreate before loadSeriesInfo runs;
     * getParams reads them each time Volley builds the body.
     */
    public HashMap<String, String> requestParams;
    public boolean isTablet;
    /**
     * One entry per key in DataStore.channelsById, in that map's key iteration order, with each
     * season's episode count.
     */
    public Vector<SeasonItem> seasonItems = new Vector<>();
    public int selectedSeason;
    /**
     * Static, so it is created by the first onCreate that finds it null and is then reused by
     * every later instance.
     */
    public static FavouritesStore dataManager;
    /**
     * Set true before the walk over season keys so that the first key seen becomes selectedSeason.
     */
    public boolean firstSeason;
    public HistoryStore watchHistory;

    public TextView titleText, yearText;
    public RatingBar ratingBar;
    public EpisodeAdapter episodesAdapter;

    /** The series info reply handler; the season and episode list listeners reach the screen through it. */
    public abstract class Listener implements Response.Listener<String> {
        /**
         * Bound to the enclosing instance when the listener object is created, so code holding
         * only the Listener can reach this activity's fields.
         */
        public final TvSeriesMobileDetailActivity activity = TvSeriesMobileDetailActivity.this;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity, including the strings and colours below, goes
        // through the Context returned by LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Records the series once in the watch history, keyed by AppConstants.baseUrl followed by the
     * series id. Duplicates are skipped and any storage error is only logged.
     */
    public static void addSeriesHistory(TvSeriesMobileDetailActivity activity) {
        try {
            if (activity.watchHistory != null) {
                if (!activity.watchHistory.getAll().contains(AppConstants.baseUrl + activity.seriesId)) {
                    activity.watchHistory.add(AppConstants.baseUrl + activity.seriesId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by the first load and kept for the life of the process, so later screens add
     * to the same queue.
     */
    private static RequestQueue sharedRequestQueue;

    public final void loadSeriesInfo() {
        if (sharedRequestQueue == null) {
            // Built from the application Context rather than the activity, because the static
            // queue outlives this screen.
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue iptvRequestQueue = sharedRequestQueue;
        // POSTs to AppConstants.baseUrl plus AppConstants.apiPath; the body comes from getParams
        // and the header from getHeaders below.
        StringRequest iptvRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Listener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject channels = new JSONObject(response);
                    // The reply must be a JSON object whose "episodes" object maps each season key
                    // to an array of episode objects; without that key a toast is shown and the
                    // lists are not filled.
                    if (channels.has("episodes")) {
                        JSONObject info = channels.getJSONObject("episodes");
                        Iterator<?> it = info.keys();
                        while (it.hasNext()) {
                            String k = (String) it.next();
                            // getJSONArray throws if a season's value is not an array, which ends
                            // the whole parse in the outer catch.
                            JSONArray channelsArray = info.getJSONArray(k);
                            SeasonData data = new SeasonData();
                            for (int i = 0; i < channelsArray.length(); i++) {
                                EpisodeItem item = EpisodeItem.fromJson(channelsArray.getJSONObject(i));
                                data.episodes.add(item);
                            }
                            // Both branches store the array length, so three episodes give a count
                            // of 3 and an empty array gives 0.
                            if (channelsArray.length() > 0) {
                                data.count = channelsArray.length();
                            } else {
                                data.count = 0;
                            }
                            try {
                                // A key that is not an integer fails parseInt and only that season
                                // is dropped; the remaining keys are still stored.
                                DataStore.channelsById.put(Integer.parseInt(k), data);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Rebuilt from the whole map, which onCreate cleared before sending the
                        // request, so the list holds the seasons stored by this reply.
                        seasonItems.clear();
                        firstSeason = true;
                        for (int num : DataStore.channelsById.keySet()) {
                            if (firstSeason) {
                                selectedSeason = num;
                                firstSeason = false;
                            }
                            SeasonItem item = new SeasonItem(num, DataStore.channelsById.get(num).count);
                            seasonItems.add(item);
                        }
                        SeasonAdapter seasonAdapter = new SeasonAdapter(seasonItems, TvSeriesMobileDetailActivity.this);
                        seasonsList.setAdapter(seasonAdapter);
                        seasonsList.requestFocus();
                        seasonsList.setSelection(0);

                        try {
                            if (seasonItems != null && !seasonItems.isEmpty()){
                                // Reselects the first list entry, the same key the loop above
                                // picked, and copies that season's episodes; with no seasons,
                                // episodes keeps whatever it held.
                                selectedSeason = seasonItems.get(0).seasonNumber;

                                episodes.clear();
                                SeasonData seasonData = DataStore.channelsById.get(selectedSeason);
                                for (int i = 0; i < seasonData.episodes.size(); i++) {
                                    episodes.add(seasonData.episodes.get(i));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The adapter receives the series poster URL along with the episodes
                        // vector it renders.
                        episodesAdapter = new EpisodeAdapter(seriesImage,episodes, TvSeriesMobileDetailActivity.this);
                        episodesList.setAdapter(episodesAdapter);

                        // Both listeners get this Listener rather than the activity and reach the
                        // screen through its activity field.
                        seasonsList.setOnItemClickListener(new TvSeriesMobileSeasonSelectListener(this));
                        episodesList.setOnItemClickListener(new TvSeriesMobileEpisodeClickListener(this));
                    } else {
                        Toast.makeText(TvSeriesMobileDetailActivity.this, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures after the retry policy runs out are only logged; no message is shown to
                // the user.
                error.printStackTrace();
                Log.e("MoviesVivaDramaDetailAc", "Volley error : " + error.getMessage());
            }
        }) {
            // request headers
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding that matches the key/value pairs returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // form parameters
            @Override
            public Map<String, String> getParams() {
                // With no parameters set, the request carries no form fields.
                if (requestParams == null) return null;

                // A fresh copy is returned, so later edits to requestParams do not change a map
                // already handed to Volley.
                Map<String, String> params = new HashMap<>();
                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }

                return params;
            }
        };

        // First attempt waits 10000 ms; the one retry waits 20000 ms, because Volley grows the
        // timeout by itself times the 1.0 multiplier.
        iptvRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // Caching is off, so every opening of the screen fetches the series info again.
        iptvRequest.setShouldCache(false);
        iptvRequestQueue.add(iptvRequest);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The result is only logged; nothing on this screen reacts to it.
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req="+req+", res="+res);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isTablet boolean resource picks the window setup below and whether system bars are
        // re-hidden later.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_tv_series_mobile_detail);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");

        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            // On tablets the system bars are also hidden through HomeActivity; the visibility
            // listener at the end hides them again when they reappear.
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);


        watchHistory = new HistoryStore(this);
        username = AppConstants.username;
        password = AppConstants.password;
        // The launching Intent must carry extras, or getExtras returns null and this line throws;
        // series_stream_id becomes seriesId, used in the request and in the history key.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesId = getIntent().getExtras().getString("series_stream_id");

        seasonsList = findViewById(R.id.seasons_lv);
        episodesList = findViewById(R.id.episodes_lv);
        posterImage = (ImageView) findViewById(R.id.poster);
        titleText = (TextView) findViewById(R.id.movie_name_is);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        yearText = (TextView) findViewById(R.id.year);

        try {
            // A null or empty URL shows the placeholder drawable instead of a network load.
            if (seriesImage != null && !seriesImage.isEmpty()) {
                Glide.with(this).load(seriesImage).placeholder(R.drawable.placeholderblue1).into(posterImage);
            } else {
                Glide.with(this).load(R.drawable.placeholderblue1).into(posterImage);
            }
            titleText.setText(seriesName);
            yearText.setText(releaseDate);
            try {
                // The literal text "null" is treated like a missing rating, as is an empty string,
                // and the bar shows zero.
                if (seriesRating == null || "null".equals(seriesRating) || seriesRating.isEmpty()) {
                    ratingBar.setRating(0f);
                } else {
                    if (!seriesRating.equalsIgnoreCase("N/A")) {
                        Float rating = Float.parseFloat(seriesRating);
                        // Halves the value for the bar, so "7.4" shows 3.7; text that is neither
                        // "N/A" nor a number throws in parseFloat and the bar is left unchanged.
                        float val = rating / 2;
                        Log.d("MoviesVivaDramaDetailAc", "onCreateView: " + val);
                        ratingBar.setRating(val);
                    } else {
                        ratingBar.setRating(0f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataManager == null) dataManager = new FavouritesStore(this);


        try {
            // Cleared first so that the seasons built by the reply handler come only from this
            // request's reply.
            DataStore.channelsById.clear();

            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesId);
            // The load is asynchronous and its handler uses seasonsList and episodesList, so those
            // views must be found before this call.
            loadSeriesInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Set background image
            topLayout = findViewById(R.id.top_relative_layout);

            // Only null falls back to the plain colour; an empty string is still passed to Glide
            // and ends in onLoadFailed.
            if (seriesImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                Glide.with(this)
                        .load(seriesImage)
                        .override(3, 5)
                        .centerCrop()
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                topLayout.setBackground((Drawable) resource);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadCleared(Drawable errorDrawable) {
                                // When Glide clears the target, the solid colour replaces the
                                // drawable so the layout no longer shows the released image.
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this, R.color.colorSettingBackground));
                            }
                        });
            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // Runs when either the navigation bar or the status bar becomes
                                // visible; after 2000 ms tablets hide them again, while phones do
                                // nothing.
                                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (isTablet) HomeActivity.hideSystemUi(TvSeriesMobileDetailActivity.this);
                                                        }
                                                    },
                                                    2000);
                                }
                            }
                        });
    }

    /**
     * The lifecycle overrides below only defer to the superclass; the series load happens once, in
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
