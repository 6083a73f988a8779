/*
 * Shows one series. onCreate reads the name, poster, date, rating and series id from the intent
 * extras, paints the header and rating, clears DataStore.channelsById and calls loadSeriesInfo.
 * That method posts the get_series_info form through a Volley queue kept in a static field. Its
 * reply handler parses each season's episode array into a SeasonData, stores it in channelsById
 * under the integer season number, and then SeasonListBuilder rebuilds seasonItems from that map.
 * The selected season's episodes are copied into the episodes Vector, and either EpisodeTvAdapter
 * or EpisodeAdapter is built over that Vector for the grid. On tablets the window runs full screen
 * and hides the system bars again whenever they appear.
 */
package com.calretec.link4k;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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

import app.storage.HistoryStore;
import app.storage.SeriesDatabase;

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

/**
 * TV and tablet series detail screen, opened from TvSeriesOneActivity: the seasons of one series
 * in a list and the episodes of the selected season in a grid. TvSeriesMobileDetailActivity is
 * its phone twin; both ask get_series_info and hand episodes to the same players.
 */
public class TvSeriesM3uDetailActivity extends AppCompatActivity {
    /**
     * Header whose background is the blurred poster, or a plain colour when there is none.
     */
    public RelativeLayout topLayout;
    /**
     * Replaced in onCreate by the seriesImage extra, which may be null.
     */
    public String seriesImage = "";
    public String seriesRating = "";
    public String releaseDate = "";

    /**
     * Episodes of the selected season only; both grid adapters are given this Vector itself.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();

    /**
     * Copied from AppConstants in onCreate and sent as form fields of the series info request.
     */
    public String username;
    public String password;

    public String seriesName;
    public String streamBase;
    /**
     * Sent as series_id and, after AppConstants.baseUrl, used as the watch-history key.
     */
    public String seriesId = "";

    public ImageView posterImage;
    public ListView seasonsList;
    public GridView gridView;
    /**
     * Form fields of the series info request; getParams sends a copy, and null sends no fields.
     */
    public HashMap<String, String> requestParams;
    /**
     * From the isTablet boolean resource; it decides the window setup and whether the system bars
     * are hidden again.
     */
    public boolean isTablet;
    /**
     * One row per key of DataStore.channelsById, in the map's key iteration order.
     */
    public Vector<SeasonItem> seasonItems = new Vector<>();
    /**
     * A season number, not a list position; the seasons list is scrolled to the row whose number
     * matches it.
     */
    public int selectedSeason;
    // The title of the episode last played, from SeriesDatabase, when the series is opened again.
    public String lastEpisode;
    /**
     * Used only inside build to catch the first key; build sets it to true again each time.
     */
    public boolean firstSeason;
    public HistoryStore watchHistory;

    public TextView titleText, yearText;
    public RatingBar ratingBar;
    // Which of the two is in use follows HomeActivity.isTvDevice, as in SeasonItemClickListener.
    public EpisodeTvAdapter tvAdapter;
    public EpisodeAdapter mobileAdapter;
    /**
     * Filled in onCreate; its densityDpi and uiModeManager are passed to HomeActivity.isTvDevice
     * to choose the episode adapter.
     */
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;

    /** The series info reply handler; the episode grid listener reaches the screen through it. */
    public abstract class Listener implements Response.Listener<String> {
        /**
         * Inside the anonymous subclass below, this is the handler itself, so this field is how
         * the screen is reached from it.
         */
        public final TvSeriesM3uDetailActivity activity = TvSeriesM3uDetailActivity.this;
    }

    /** Fills the season list from DataStore.channelsById; the season list listener reaches the screen through it. */
    public class SeasonListBuilder {
        public final TvSeriesM3uDetailActivity activity = TvSeriesM3uDetailActivity.this;

        public void build() {
            // Starts from scratch each time. With an empty map, seasonItems stays empty and
            // selectedSeason keeps its earlier value.
            seasonItems.clear();
            firstSeason = true;
            for (int num : DataStore.channelsById.keySet()) {
                if (firstSeason) {
                    selectedSeason = num;
                    firstSeason = false;
                }
                // count is the value the reply handler set, the length of that season's episode
                // array.
                SeasonItem item = new SeasonItem(num, DataStore.channelsById.get(num).count);
                seasonItems.add(item);
            }
            // A new adapter at each build; focus and selection then go to the first row, so a
            // remote starts in the season list.
            SeasonAdapter seasonAdapter = new SeasonAdapter(seasonItems, TvSeriesM3uDetailActivity.this);
            seasonsList.setAdapter(seasonAdapter);
            seasonsList.requestFocus();
            seasonsList.setSelection(0);
        }
    }

    /** Episode cell of the TV grid: the title only, as in TvSeriesOneDetailActivity's grid. */
    public class EpisodeTvAdapter extends ArrayAdapter<EpisodeItem> {
        public LayoutInflater inflater;

        public EpisodeTvAdapter(Context context, Vector<EpisodeItem> items) {
            super(context, R.layout.series_episode_listitems1, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused, and only its title text is set again.
            if (view == null) {
                view = inflater.inflate(R.layout.series_episode_listitems1, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.episode_tv)).setText("" + getItem(i).title);
            return view;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Resources this activity resolves come from the context LocaleContextWrapper.wrap
        // returns, not from newBase directly.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Records the series once in the watch history, keyed by AppConstants.baseUrl followed by the
     * series id. Duplicates are skipped and any storage error is only logged.
     */
    public static void addSeriesHistory(TvSeriesM3uDetailActivity activity) {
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
     * Static and built once from the application context, so every instance of this screen shares
     * one queue.
     */
    private static RequestQueue sharedRequestQueue;

    public final void loadSeriesInfo() {
        // Sends one POST of the form fields in requestParams and fills the season list and the
        // episode grid from the "episodes" object of the reply, keyed by season number.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue iptvRequestQueue = sharedRequestQueue;
        // The address is AppConstants.baseUrl and AppConstants.apiPath joined as they are.
        StringRequest iptvRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Listener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON object throws here, is printed, and leaves the
                    // screen as it was.
                    JSONObject channels = new JSONObject(response);
                    if (channels.has("episodes")) {
                        JSONObject info = channels.getJSONObject("episodes");
                        // Each key is a season number as text, such as "1", whose value is that
                        // season's array of episode objects.
                        Iterator<?> it = info.keys();
                        while (it.hasNext()) {
                            String k = (String) it.next();
                            JSONArray channelsArray = info.getJSONArray(k);
                            SeasonData data = new SeasonData();
                            for (int i = 0; i < channelsArray.length(); i++) {
                                EpisodeItem item = EpisodeItem.fromJson(channelsArray.getJSONObject(i));
                                data.episodes.add(item);
                            }
                            // The count shown for a season is the array length: ten episode
                            // objects give 10.
                            data.count = channelsArray.length();
                            try {
                                // Season keys that do not parse as integers are skipped.
                                DataStore.channelsById.put(Integer.parseInt(k), data);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Built only after every season has been stored, so the list shows them
                        // all.
                        SeasonListBuilder seasonListBuilder = new SeasonListBuilder();
                        seasonListBuilder.build();

                        try {
                            // With no seasons parsed, episodes is not refilled and the grid gets
                            // whatever it already held.
                            if (!seasonItems.isEmpty()) {
                                // The first row is the one selected, so its episodes are shown,
                                // unless the players kept a season last played (SeriesDatabase).
                                selectedSeason = seasonItems.get(0).seasonNumber;
                                // last[0] is read as a season number and last[1] is compared with
                                // episode titles; null means nothing was saved for this series
                                // name.
                                String[] last = new SeriesDatabase(TvSeriesM3uDetailActivity.this).getSeasonEpisode(seriesName);
                                // The saved season is used only when it is among the loaded
                                // seasons; a non-numeric value throws to the catch below before
                                // episodes is refilled.
                                if (last != null && DataStore.channelsById.containsKey(Integer.parseInt(last[0]))) {
                                    selectedSeason = Integer.parseInt(last[0]);
                                    lastEpisode = last[1];
                                }

                                episodes.clear();
                                SeasonData seasonData = DataStore.channelsById.get(selectedSeason);
                                // Element by element into the same Vector, so episodes stays the
                                // object the adapters are built over.
                                for (int i = 0; i < seasonData.episodes.size(); i++) {
                                    episodes.add(seasonData.episodes.get(i));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // EpisodeAdapter also takes the poster URL, while the TV adapter shows
                        // titles only.
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            tvAdapter = new EpisodeTvAdapter(TvSeriesM3uDetailActivity.this, episodes);
                            gridView.setAdapter(tvAdapter);
                        } else {
                            mobileAdapter = new EpisodeAdapter(seriesImage, episodes, TvSeriesM3uDetailActivity.this);
                            gridView.setAdapter(mobileAdapter);
                        }

                        // Reopened, the lists point at the season and episode last played.
                        for (int i = 0; i < seasonItems.size(); i++) {
                            // Season numbers are map keys and unique, so at most one row matches.
                            if (seasonItems.get(i).seasonNumber == selectedSeason) seasonsList.setSelection(i);
                        }
                        for (int i = 0; i < episodes.size(); i++) {
                            // With lastEpisode null nothing matches; when two episodes share a
                            // title the later one ends up selected.
                            if (episodes.get(i).title.equals(lastEpisode)) gridView.setSelection(i);
                        }

                        // Listeners are attached only after the adapters exist, so a tap never
                        // reaches an empty grid.
                        seasonsList.setOnItemClickListener(new SeasonItemClickListener(seasonListBuilder, uiModeManager));
                        // this here is the Listener, which carries the screen in its activity
                        // field.
                        gridView.setOnItemClickListener(new TvSeriesM3uEpisodeClickListener(this));
                    } else {
                        Toast.makeText(TvSeriesM3uDetailActivity.this, getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the screen stays without seasons and no message is
                // shown.
                error.printStackTrace();
                Log.e("TvSeriesM3uDetailActivity", "Volley error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // null means the request carries no form fields.
                if (requestParams == null) return null;

                // A copy, so later changes to requestParams do not alter a queued request.
                return new HashMap<>(requestParams);
            }
        };

        // 10000 ms timeout with 1 retry, as the phone twin.
        iptvRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // Caching is off, so each opening asks the server again instead of reusing an earlier
        // reply.
        iptvRequest.setShouldCache(false);
        iptvRequestQueue.add(iptvRequest);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // Results from started activities are only logged; nothing on screen changes.
        super.onActivityResult(req, res, data);
        Log.d("TvSeriesM3uDetailActivity", "onActivityResult req=" + req + ", res=" + res);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // Kept for HomeActivity.isTvDevice when the reply arrives.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        setContentView(R.layout.activity_tv_series_m3u_detail);

        // Tablets also hide the action bar and system bars; both branches keep the screen on and
        // full screen.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        watchHistory = new HistoryStore(this);
        username = AppConstants.username;
        password = AppConstants.password;
        // The extras bundle must exist; a missing key gives null, which the header code allows
        // for.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesId = getIntent().getExtras().getString("series_stream_id");

        seasonsList = findViewById(R.id.seasons_lv);
        gridView = findViewById(R.id.episodes_gridview);
        posterImage = (ImageView) findViewById(R.id.poster);
        titleText = (TextView) findViewById(R.id.movie_name_is);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        yearText = (TextView) findViewById(R.id.year);

        try {
            // A null or empty URL loads the placeholder drawable itself instead of a remote image.
            if (seriesImage != null && !seriesImage.isEmpty()) {
                Glide.with(this).load(seriesImage).placeholder(R.drawable.placeholderblue1).into(posterImage);
            } else {
                Glide.with(this).load(R.drawable.placeholderblue1).into(posterImage);
            }
            titleText.setText(seriesName);
            yearText.setText(releaseDate);
            try {
                // Ratings are on a ten-point scale and the bar on five; a missing or "N/A"
                // rating shows zero stars.
                if (seriesRating == null || "null".equals(seriesRating) || seriesRating.isEmpty()
                        || seriesRating.equalsIgnoreCase("N/A")) {
                    ratingBar.setRating(0f);
                } else {
                    // For example "7.4" gives 3.7 stars; text that is not a number throws and
                    // leaves the bar unchanged.
                    ratingBar.setRating(Float.parseFloat(seriesRating) / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must run before loadSeriesInfo, because the reply handler lists every key in this
            // shared map.
            DataStore.channelsById.clear();

            // The four fields the get_series_info request sends; username and password come from
            // the copies taken above.
            requestParams = new HashMap<>();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesId);
            loadSeriesInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // Only null gets the plain colour here; an empty string still goes through Glide.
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
                                topLayout.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }
                        });
            }
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Tablets hide the system bars again 2 seconds after either shows.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Registered on every device, but the delayed action hides the bars only when
                    // isTablet; each change within the two seconds queues its own hide.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTablet) HomeActivity.hideSystemUi(TvSeriesM3uDetailActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }
}
