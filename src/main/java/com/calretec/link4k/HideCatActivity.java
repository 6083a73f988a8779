/*
 * Lets the user switch whole live, movie and series category sections on or off, storing each
 * section's state as entries in a CategoryBlockStore table. onCreate picks a layout by device type
 * and fills tvCategories from the cached CategoryDatabase list, or from a live-categories POST
 * when that list is empty, and then starts the movie-category request. The static
 * setupCategoryLists and loadSeriesCategories take the activity as a parameter; they attach the
 * three adapters and request the series categories. Tapping a section header either empties its
 * table at once or runs a persist task that writes one key per category on a background thread.
 * The three category Vectors and requestParams are the state shared by the activity, the listeners
 * it hands itself to, and those tasks.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.AppConstants;
import app.ui.CategoryListListener;
import app.ui.HideCatCategoriesListener;
import app.ui.HideCatErrorListener;
import app.ui.HideCatErrorListener2;
import app.ui.HideCatItemClickListener;
import app.ui.HideCatPostRequest;
import app.ui.HideCatRequest;
import app.ui.LocaleContextWrapper;
import app.ui.MovieCategoryClickListener;
import app.ui.SeriesCategoryClickListener;

import app.adapter.CategoryAdapter;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.RecentChannelStore;

import app.livetv.MultiChannelComparator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.model.Category2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A section's checkbox starts checked exactly when its table has no entries, and each tap keeps
 * that pairing by either emptying the table or refilling it with every category of the section.
 */
public class HideCatActivity extends AppCompatActivity {
    public ListView tvList,moviesList,seriesList;
    public RelativeLayout topLayout;
    /**
     * POST form fields for the next request. Each loader replaces the whole map. The getParams
     * override in loadLiveCategories reads this field when Volley builds the body, not when the
     * request is created, so it sends whatever map the field holds at that moment.
     */
    public HashMap<String, String> requestParams;
    /**
     * Category names for each section. They are filled on the main thread by onCreate and the
     * response listeners, and read on a background thread by the matching persist task. Each is
     * passed to its CategoryAdapter, and list changes show after notifyDataSetChanged.
     */
    public Vector<String> tvCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    public LinearLayout tvCatLayout,vodCatLayout,seriesCatLayout;
    public CheckBox tvCheckBox,vodCheckBox,seriesCheckBox;
    public CategoryAdapter tvAdapter,vodAdapter,seriesAdapter;
    public static final int DEFAULT_VALUE = 0;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Cached category list, read once in onCreate with AppConstants.serverUrl as the key.
     */
    public CategoryDatabase settingsStore;

    /**
     * Shows the player connecting indicator and posts get_series_categories with the stored
     * credentials. The reply goes to HideCatCategoriesListener and failures go to
     * HideCatErrorListener2, each given the activity. Because the method is static, callers pass
     * the activity in explicitly.
     */
    public static void loadSeriesCategories(HideCatActivity activity) {
        try {
            // A missing view only logs here, so the request below is still sent.
            activity.findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.requestParams = new HashMap<>();
        activity.requestParams.clear();
        activity.requestParams.put("username", AppConstants.username);
        activity.requestParams.put("password", AppConstants.password);
        activity.requestParams.put("action", "get_series_categories");
        // Each call creates and starts a new Volley queue rather than reusing one.
        RequestQueue queue = Volley.newRequestQueue(activity);
        Request jsonArrayRequest = new HideCatRequest(
                activity,
                Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath,
                new HideCatCategoriesListener(activity),
                new HideCatErrorListener2(activity));
        // Volley's DefaultRetryPolicy allows 10000 ms for the first try and one retry. With
        // multiplier 1 the retry timeout grows by 10000 × 1, giving 20000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        // Responses skip Volley's cache, so every call reaches the server.
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    // Builds the three category lists with a layout matching the device type and shows their sections.
    public static void setupCategoryLists(HideCatActivity activity) {
        try {
            // One block store instance is shared by all three click listeners.
            CategoryBlockStore blockStore = new CategoryBlockStore(activity);
            UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(UI_MODE_SERVICE);

            CategoryAdapter liveAdapter;
            // The layout is chosen in the order TV, then tablet, then phone, and the same check
            // repeats for each adapter. A device that isTvDevice reports as TV gets text_item24_tv
            // even when isTablet is true.
            if (HomeActivity.isTvDevice(uiModeManager, activity.displayMetrics.densityDpi)) {
                liveAdapter = new CategoryAdapter(activity, R.layout.text_item24_tv, activity.tvCategories, "live");
            } else if (activity.isTablet) {
                liveAdapter = new CategoryAdapter(activity, R.layout.text_item24, activity.tvCategories, "live");
            } else {
                liveAdapter = new CategoryAdapter(activity, R.layout.text_item24_mobile, activity.tvCategories, "live");
            }
            activity.tvAdapter = liveAdapter;
            activity.tvList.setAdapter(liveAdapter);
            // Item clicks in the live list go to HideCatItemClickListener, which works against the
            // same block store.
            activity.tvList.setOnItemClickListener(new HideCatItemClickListener(activity, blockStore));

            CategoryAdapter movieAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, activity.displayMetrics.densityDpi)) {
                movieAdapter = new CategoryAdapter(activity, R.layout.text_item24_tv, activity.vodCategories, "vod");
            } else if (activity.isTablet) {
                movieAdapter = new CategoryAdapter(activity, R.layout.text_item24, activity.vodCategories, "vod");
            } else {
                movieAdapter = new CategoryAdapter(activity, R.layout.text_item24_mobile, activity.vodCategories, "vod");
            }
            activity.vodAdapter = movieAdapter;
            activity.moviesList.setAdapter(movieAdapter);
            activity.moviesList.setOnItemClickListener(new MovieCategoryClickListener(activity, blockStore));

            CategoryAdapter tvSeriesAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, activity.displayMetrics.densityDpi)) {
                tvSeriesAdapter = new CategoryAdapter(activity, R.layout.text_item24_tv, activity.seriesCategories, "series");
            } else if (activity.isTablet) {
                tvSeriesAdapter = new CategoryAdapter(activity, R.layout.text_item24, activity.seriesCategories, "series");
            } else {
                tvSeriesAdapter = new CategoryAdapter(activity, R.layout.text_item24_mobile, activity.seriesCategories, "series");
            }
            activity.seriesAdapter = tvSeriesAdapter;
            activity.seriesList.setAdapter(tvSeriesAdapter);
            activity.seriesList.setOnItemClickListener(new SeriesCategoryClickListener(activity, blockStore));

            // The sections hidden in onCreate become visible only here, once all three adapters
            // are attached.
            activity.tvCatLayout.setVisibility(View.VISIBLE);
            activity.vodCatLayout.setVisibility(View.VISIBLE);
            activity.seriesCatLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag comes from a boolean resource, so it follows resource qualifiers rather
        // than measured size.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        // densityDpi from these metrics feeds the isTvDevice checks here and in
        // setupCategoryLists.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HideCatActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Uses the same TV, then tablet, then phone order as setupCategoryLists, so the layout and
        // the row layouts match.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_hide_cat_tv);
        }else{
            if(isTablet) {
                setContentView(R.layout.activity_hide_cat);
            } else {
                setContentView(R.layout.activity_hide_cat_mobile);
            }
        }

        // Both branches keep the screen on and go fullscreen. Tablets also hide the action bar and
        // call HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
            // The header background loads asynchronously into a custom target, and the drawable is
            // applied only in onResourceReady.
            Glide.with(HideCatActivity.this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition loadedFrom) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // When the image is cleared or fails, the header falls back to a plain
                            // colour so it never keeps a stale drawable.
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // If setting up the Glide load itself throws, the same fallback colour is used.
            topLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }
        settingsStore = new CategoryDatabase(this);
        tvCatLayout = (LinearLayout) findViewById(R.id.man_tv_cat_layout);
        vodCatLayout = (LinearLayout) findViewById(R.id.man_vod_cat_layout);
        seriesCatLayout = (LinearLayout) findViewById(R.id.man_series_cat_layout);
        // The sections stay invisible until setupCategoryLists has attached their adapters.
        tvCatLayout.setVisibility(View.INVISIBLE);
        vodCatLayout.setVisibility(View.INVISIBLE);
        seriesCatLayout.setVisibility(View.INVISIBLE);

        tvCheckBox = (CheckBox) findViewById(R.id.cat_tv_checkbox);
        vodCheckBox = (CheckBox) findViewById(R.id.cat_vod_checkbox);
        seriesCheckBox = (CheckBox) findViewById(R.id.cat_series_checkbox);


        // Tapping the row flips the checkbox in code. Going from checked to unchecked starts
        // LivePersistTask, which writes every live category into catptable. Going to checked
        // empties catptable at once on the main thread.
        tvCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCheckBox.isChecked()) {
                    tvCheckBox.setChecked(false);
                    new HideCatActivity.LivePersistTask().execute();
                } else {
                    tvCheckBox.setChecked(true);
                    // The table is cleared only after setupCategoryLists has set tvAdapter. Before
                    // that the checkbox still flips, but catptable keeps its entries.
                    if (tvList != null && tvAdapter != null) {
                        CategoryBlockStore ngDB = new CategoryBlockStore(HideCatActivity.this);
                        ngDB.clearTable("catptable");
                        tvAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Same toggle as the live section, using vodCheckBox, VodPersistTask and movieptable.
        vodCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vodCheckBox.isChecked()){
                    vodCheckBox.setChecked(false);
                    new HideCatActivity.VodPersistTask().execute();
                }else{
                    vodCheckBox.setChecked(true);
                    if (moviesList != null && vodAdapter != null) {
                        CategoryBlockStore ngDB = new CategoryBlockStore(HideCatActivity.this);
                        ngDB.clearTable("movieptable");
                        vodAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Same toggle as the live section, using seriesCheckBox, SeriesPersistTask and
        // seriesptable.
        seriesCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seriesCheckBox.isChecked()){
                    seriesCheckBox.setChecked(false);
                    new HideCatActivity.SeriesPersistTask().execute();
                }else{
                    seriesCheckBox.setChecked(true);
                    if (seriesList != null && seriesAdapter != null) {
                        CategoryBlockStore ngDB = new CategoryBlockStore(HideCatActivity.this);
                        ngDB.clearTable("seriesptable");
                        seriesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // These lists are assigned after the click listeners are set. That works because the
        // listeners read the fields only when tapped.
        tvList = (ListView)findViewById(R.id.tv_list_is);
        moviesList = (ListView)findViewById(R.id.movies_list_is);
        seriesList = (ListView)findViewById(R.id.tvseries_list_is);
        // D-pad focus moves right from live to movies to series and left back the same way. Live
        // has no left neighbour and series has no right neighbour.
        tvList.setNextFocusRightId(R.id.movies_list_is);
        moviesList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        moviesList.setNextFocusLeftId(R.id.tv_list_is);
        tvCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        Log.d("HideCatActivity", "onCreate: load player categories");
        try{
            // Cached categories are sorted before use, so the live list order follows
            // MultiChannelComparator.groupIndexOrder and not the storage order.
            Vector<Category2> cat = settingsStore.loadCategories(AppConstants.serverUrl);
            Collections.sort(cat, MultiChannelComparator.groupIndexOrder);
            // An empty cache sends a live-category request to the network. The vod request then
            // follows only from that request's response.
            if(cat.isEmpty()){
                // The fields are set before loadLiveCategories, because its getParams copies this
                // map when the request is sent.
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_live_categories");
                loadLiveCategories();

            }else{
                for(Category2 c : cat){
                    // Only this cached path leaves out the Favourite and History entries. The
                    // network path in loadLiveCategories adds every name it receives.
                    if(!c.name.equals("Favourite") && !c.name.equals("History")){
                        tvCategories.add(c.name);
                    }
                }
                // With cached live names in place, the movie categories are requested straight
                // away.
                loadVodCategories();
            }
        }catch(Exception e){
            // A failure while loading or sorting the cache leaves tvCategories empty and sends no
            // request.
            e.printStackTrace();
        }

        // The initial checkbox state comes from the stored tables. For example, a non-empty
        // movieptable leaves vodCheckBox unchecked.
        CategoryBlockStore ngDB =new CategoryBlockStore(this);
        Vector<String> blockedLiveChannels = ngDB.getEntries("catptable");
        Vector<String> blockedMovies = ngDB.getEntries("movieptable");
        Vector<String> blockedSeries = ngDB.getEntries("seriesptable");

        if(blockedLiveChannels.isEmpty()){
            tvCheckBox.setChecked(true);
        }
        if(blockedMovies.isEmpty()){
            vodCheckBox.setChecked(true);
        }
        if(blockedSeries.isEmpty()){
            seriesCheckBox.setChecked(true);
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Rewrites seriesptable with one entry per series category while connecting_indicator is
     * shown. Only doInBackground runs off the main thread; the pre and post steps run on it.
     */
    public class SeriesPersistTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {

            try {
                // Skips the rewrite until setupCategoryLists has attached the series adapter.
                if (seriesList != null && seriesAdapter != null) {
                    CategoryBlockStore blockStore = new CategoryBlockStore(HideCatActivity.this);
                    // Clearing first makes the table hold exactly the current list, so repeated
                    // runs do not pile up duplicate keys.
                    blockStore.clearTable("seriesptable");

                    if (seriesCategories != null && !seriesCategories.isEmpty()) {

                        for (String type : seriesCategories) {
                            // The key is the server URL followed by the category name. A serverUrl
                            // of S and a category of Drama give SDrama, so entries from different
                            // servers stay apart.
                            String key = AppConstants.serverUrl + type;
                            blockStore.addEntry(key, "seriesptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used by onPostExecute.
            return "";
        }
        @Override
        public void onPostExecute(Object o) {
            try {
                // Refreshes the rows so the adapter can reflect the rewritten table, then hides
                // the indicator shown in onPreExecute.
                seriesAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background write begins.
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Movie counterpart of SeriesPersistTask. It rebuilds movieptable from vodCategories and
     * refreshes vodAdapter.
     */
    public class VodPersistTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {

            try {
                if (moviesList != null && vodAdapter != null) {
                    CategoryBlockStore blockStore = new CategoryBlockStore(HideCatActivity.this);
                    // Emptied first so only the current vodCategories end up stored.
                    blockStore.clearTable("movieptable");

                    if (vodCategories != null && !vodCategories.isEmpty()) {

                        for (String type : vodCategories) {
                            String key = AppConstants.serverUrl + type;
                            blockStore.addEntry(key, "movieptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        public void onPostExecute(Object o) {
            try {
                vodAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Live counterpart of SeriesPersistTask. It rebuilds catptable from tvCategories and refreshes
     * tvAdapter.
     */
    public class LivePersistTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {

            try {
                if (tvList != null && tvAdapter != null) {
                    CategoryBlockStore blockStore = new CategoryBlockStore(HideCatActivity.this);
                    blockStore.clearTable("catptable");

                    if (tvCategories != null && !tvCategories.isEmpty()) {

                        for (String type : tvCategories) {
                            // Uses the same server-URL prefix as the other tasks, for example
                            // serverUrl S and category News give SNews.
                            String key = AppConstants.serverUrl + type;
                            blockStore.addEntry(key, "catptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        public void onPostExecute(Object o) {
            try {
                tvAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            RecentChannelStore recentChannelDB = new RecentChannelStore(this);
            if (recentChannelDB.ensureOpen()) {
                if (recentChannelDB.getCatId() != null) {
                    recentChannelDB.db.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the player indicator and posts get_vod_categories. The reply goes to
     * CategoryListListener and failures go to HideCatErrorListener, with HideCatPostRequest
     * carrying the request.
     */
    public final void loadVodCategories() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the shared map, so a later getParams call in a live request still pending would
        // now send these vod fields.
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConstants.username);
        requestParams.put("password", AppConstants.password);
        requestParams.put("action", "get_vod_categories");
        RequestQueue queue = Volley.newRequestQueue(HideCatActivity.this);
        Request jsonArrayRequest = new HideCatPostRequest(
                HideCatActivity.this,
                Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath,
                new CategoryListListener(HideCatActivity.this),
                new HideCatErrorListener(HideCatActivity.this));
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    /**
     * Posts the fields in requestParams and expects a JSON array of objects. Each element's
     * category_name is appended to tvCategories, and only a fully parsed reply goes on to
     * loadVodCategories.
     */
    public final void loadLiveCategories() {

        RequestQueue queue = Volley.newRequestQueue(HideCatActivity.this);
        Request jsonArrayRequest = new StringRequest(
                Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared before parsing, so a retry or second reply does not
                            // duplicate names.
                            tvCategories.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject j = jsonArray.getJSONObject(i);
                                // getString throws when category_name is missing. That ends the
                                // loop, leaves the names read so far, and skips the vod request.
                                tvCategories.add(j.getString("category_name"));
                            }
                            loadVodCategories();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, so no vod request follows and the live list
                        // stays empty.
                        Log.d("mylog", "Volley error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Sets the form-encoded content type that the getParams body is sent as.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // A null map makes Volley send no form body.
                if (requestParams == null) {
                    return null;
                }

                Map<String, String> params = new HashMap<String, String>();
                // Copies the shared map entry by entry, so a later change to the field does not
                // alter the body once it is built.
                for (String k : requestParams.keySet()) {
                    params.put(k, requestParams.get(k));
                }
                return params;
            }

        };
        // Same policy as the other loaders: a 10000 ms first try and one retry at 20000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wrapping the base context here means every resource and string lookup in this activity
        // goes through LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows a restart notice but is still passed to super, so normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(HideCatActivity.this, "Please Restart Application To Update Changes...", Toast.LENGTH_LONG).show();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides connecting_indicator_player, the view shown by loadVodCategories and
     * loadSeriesCategories. The persist tasks use the separate connecting_indicator view.
     */
    public void hideConnectingIndicator(){
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
