/*
 * Shows the live, VOD and series category names from the server in three side-by-side lists.
 * onCreate sets up the window, the background and the list views, fills requestParams with the
 * get_live_categories action and calls loadLiveCategories; that response fills liveCategories and
 * then calls loadVodCategories. Each loader replaces the shared requestParams map with its own
 * action before it queues a form POST to baseUrl + apiPath. populateLists binds the three vectors
 * to adapters and gives each list a click listener, all sharing one CategoryBlockStore.
 */
package com.calretec.link4k;

import android.view.WindowManager;

import com.android.volley.Request;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

import app.adapter.CategoryAdapter;
import app.storage.CategoryBlockStore;
import app.ui.AppConstants;
import app.ui.CategoryListCallback;
import app.ui.FormPostRequest;
import app.ui.HideCategoriesErrorListener;
import app.ui.HideCategoriesResponseListener;
import app.ui.HideCategoryClickListener;
import app.ui.HideMobileCatErrorListener;
import app.ui.HideMobileCatFormRequest;
import app.ui.LocaleContextWrapper;
import app.ui.MovieCategoryClickListener2;
import app.ui.SeriesCategoryClickListener2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity{
    /**
     * Category names in the order the server returns them; onCreate clears them, the responses
     * refill them, and populateLists passes these vectors to the adapters.
     */
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();

    /**
     * Found in onCreate; populateLists dereferences them, so calling it before onCreate throws a
     * NullPointerException that its catch swallows, leaving every list unbound.
     */
    public ListView liveListView;
    public ListView vodListView;
    public ListView seriesListView;

    /**
     * Shared request state: each loader replaces it with a fresh map holding the credentials and
     * its action, and the live request copies it in getParams.
     */
    public HashMap<String, String> requestParams;
    public RelativeLayout topLayout;
    /**
     * Read from a resource boolean, so its value depends on the device configuration; only the
     * tablet branch also hides the action bar.
     */
    public boolean isTablet;

    /**
     * Queues the series-category request with action get_series_categories; the listener objects
     * it passes get this activity to work on.
     */
    public static void loadSeriesCategories(HideMobileCatActivity activity) {
        Objects.requireNonNull(activity);
        activity.requestParams = new HashMap<>();
        activity.requestParams.clear();
        activity.requestParams.put("username", AppConstants.username);
        activity.requestParams.put("password", AppConstants.password);
        activity.requestParams.put("action", "get_series_categories");
        // Volley.newRequestQueue builds and starts a new queue on each call instead of reusing
        // one.
        RequestQueue queue = Volley.newRequestQueue(activity);
        // The response and the error go to the listener objects, which receive this activity.
        FormPostRequest stringRequest = new FormPostRequest(activity, Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new HideCategoriesResponseListener(activity), new HideCategoriesErrorListener(activity));
        // retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // response caching off
        stringRequest.setShouldCache(false);
        // Volley grows the timeout by timeout × multiplier per retry, so the one retry waits 20 s
        // after the first 10 s attempt.
        queue.add(stringRequest);
    }

    /**
     * Same steps as loadSeriesCategories but with action get_vod_categories and its own request
     * and callback classes; loadLiveCategories calls it once the live list has been parsed.
     */
    public static void loadVodCategories(HideMobileCatActivity activity) {
        Objects.requireNonNull(activity);
        activity.requestParams = new HashMap<>();
        activity.requestParams.clear();
        activity.requestParams.put("username", AppConstants.username);
        activity.requestParams.put("password", AppConstants.password);
        activity.requestParams.put("action", "get_vod_categories");
        RequestQueue queue = Volley.newRequestQueue(activity);
        HideMobileCatFormRequest stringRequest = new HideMobileCatFormRequest(activity, Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new CategoryListCallback(activity), new HideMobileCatErrorListener(activity));
        // retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // response caching off
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Sends the live-category POST; requestParams must already hold get_live_categories, because
     * getParams reads the field when Volley builds the body, not when this method runs.
     */
    public final void loadLiveCategories() {
        StringRequest r = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Clearing first keeps a repeated response from appending a second
                            // copy of every name.
                            liveCategories.clear();
                            // The body must be a JSON array of objects, each with a category_name
                            // string, e.g. [{"category_name":"News"}] adds "News".
                            JSONArray jSONArray = new JSONArray(response);
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i);
                                String categoryName = jSONObject.getString("category_name");
                                liveCategories.add(categoryName);
                            }
                            // Starts the VOD request only after the live names are stored, so the
                            // two requests never overwrite requestParams at the same time.
                            loadVodCategories(HideMobileCatActivity.this);

                        } catch (Exception e) {
                            // A malformed body or an entry without category_name stops here: the
                            // names added so far stay, and loadVodCategories is never called.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged, so liveCategories stays empty and the VOD request is
                // not sent.
                Log.e("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Returning null makes Volley send no form body.
                if (requestParams == null) {
                    return null;
                }
                // Copies the map so Volley gets its own snapshot of the current keys and values.
                HashMap<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Declares the body as a URL-encoded form, matching how Volley encodes the map
                // from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        // retry policy
        r.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // response caching off
        r.setShouldCache(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(r);
    }

    /**
     * Binds each category vector to a CategoryAdapter using the same row layout, tagged "live",
     * "vod" or "series", and sets a different click listener on each list; any exception is
     * printed and leaves the remaining lists unbound.
     */
    public static void populateLists(HideMobileCatActivity context) {
        Objects.requireNonNull(context);
        try {
            // One store instance is shared by all three click listeners.
            CategoryBlockStore categoryBlockStore = new CategoryBlockStore(context);
            CategoryAdapter adapter = new CategoryAdapter(context, R.layout.text_item24_mobile, context.liveCategories, "live");
            context.liveListView.setAdapter(adapter);
            context.liveListView.setOnItemClickListener(new HideCategoryClickListener(context, categoryBlockStore));

            CategoryAdapter adapter2 = new CategoryAdapter(context, R.layout.text_item24_mobile, context.vodCategories, "vod");
            context.vodListView.setAdapter(adapter2);
            context.vodListView.setOnItemClickListener(new MovieCategoryClickListener2(context, categoryBlockStore));

            CategoryAdapter adapter3 = new CategoryAdapter(context, R.layout.text_item24_mobile, context.seriesCategories, "series");
            context.seriesListView.setAdapter(adapter3);
            context.seriesListView.setOnItemClickListener(new SeriesCategoryClickListener2(context, categoryBlockStore));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided before setContentView so the window flags below can branch on it.
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);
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
        try {
            // The background is loaded asynchronously; until the target fires, the layout keeps
            // its XML background.
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
                CustomTarget<Drawable> simpleTarget = new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable bitmap, Transition<? super Drawable> glideAnimation) {
                        Drawable drawable = (Drawable) bitmap;

                        // The loaded drawable becomes the layout background directly.
                        topLayout.setBackground(drawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        // When Glide clears or fails the load, the plain setting colour replaces
                        // the image so the screen never has a stale drawable.
                        topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this, R.color.colorSettingBackground));
                    }
                };
            Glide.with(this).load(R.drawable.time_format_background).into(simpleTarget);
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // The three lists, left to right, are live, movies and series.
        this.liveListView = (ListView) findViewById(R.id.tv_list_is);
        this.vodListView = (ListView) findViewById(R.id.movies_list_is);
        this.seriesListView = (ListView) findViewById(R.id.tvseries_list_is);
        // Sets the D-pad order live ↔ movies ↔ series, so left and right move one list at a time.
        this.liveListView.setNextFocusRightId(R.id.movies_list_is);
        this.vodListView.setNextFocusRightId(R.id.tvseries_list_is);
        this.seriesListView.setNextFocusLeftId(R.id.movies_list_is);
        this.vodListView.setNextFocusLeftId(R.id.tv_list_is);
        // Clearing before the request starts avoids mixing in names from an earlier instance
        // state.
        this.liveCategories.clear();
        this.vodCategories.clear();
        this.seriesCategories.clear();
        Log.d("HideMobileCatActivity", "onCreate: load player categories");
        try {
            // The live request must find its action in requestParams, so the map is filled before
            // loadLiveCategories runs.
            this.requestParams = new HashMap<>();
            this.requestParams.clear();
            this.requestParams.put("username", AppConstants.username);
            this.requestParams.put("password", AppConstants.password);
            this.requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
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

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
