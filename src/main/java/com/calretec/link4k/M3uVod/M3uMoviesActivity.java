/*
 * Shows a two-pane movie browser and starts a player when a movie is tapped. The left pane is a
 * category list: row 0 is favourites, row 1 is history, and playlist groups start at row 2. The
 * right pane is a grid of movies. Every load fills allItems and the static displayedItems from the
 * same source and sorts only displayedItems by the saved sort preference. It then notifies
 * vodAdapter, which was built over displayedItems. Favourites and history are stored as
 * AppConstants.serverUrl plus a channel id and resolved through Channel.channelMap. Moving through
 * categories is debounced by loadListRunnable, while a click loads at once.
 */
package com.calretec.link4k.M3uVod;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.ExoNewMoviesPlayerActivity;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.IjkBoxPlayerActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.VlcM3uMoviesActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.LocaleContextWrapper;
import app.ui.DataStore;
import app.ui.AppConstants;

import app.adapter.CategoryTextAdapter;
import app.adapter.TextItemAdapter;
import app.adapter.VodGridAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.sort.SortOptionListener;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.Category;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class M3uMoviesActivity extends AppCompatActivity {

    /**
     * Unfiltered and never sorted copy of the loaded movies. Search filters from here, so each
     * search starts from the whole loaded list rather than narrowing the previous result.
     */
    public Vector<Channel> allItems = new Vector<>();
    /**
     * What the grid shows. vodAdapter is built over this same Vector, so every change here must be
     * followed by notifyDataSetChanged. Being static, it is one list per process, and onCreate
     * clears it for any earlier instance too.
     */
    public static Vector<Channel> displayedItems = new Vector<>();

    /**
     * Static and created in onCreate only while still null, so one store object serves every
     * instance of this activity for the life of the process.
     */
    public static FavouritesStore favouritesManager = null;
    public HistoryStore historyStore;
    public VodGridAdapter vodAdapter;
    public ImageView searchButton;
    public ListView categoryList;
    public GridView vodGrid;
    /**
     * One-based position shown on the left of the counter. The grid's selection listener sets it
     * to position + 1. A history delete, a favourite removal or a search sets it to 1.
     */
    public int currentIndex = 0;
    /**
     * Size of displayedItems after the last load, delete or search. It is the right-hand number of
     * the counter.
     */
    public int itemCount;
    public TextView channelsCategoryView, channelsCountView, dateTimeView, movieNameView;
    public ImageView posterView;
    public LinearLayout groupInfoLayout;
    public HorizontalScrollView horizontalScroll;
    /**
     * Set by the grid's BACK handler so that onKeyDown swallows that one BACK press. The next
     * BACK, from the category list, finishes the activity.
     */
    public boolean returnToCategories;
    /**
     * Chooses the long-press dialog: delete-from-history when true, favourites otherwise.
     */
    public boolean isHistoryMode = false;
    /**
     * True from a long press until one of its dialog's buttons is pressed or a category row is
     * selected. While true, taps on grid items do not start playback.
     */
    public boolean itemActionPending = false;
    public UiModeManager uiModeManager;
    /**
     * Its visibility doubles as the flag for a pending debounced load. It is VISIBLE while
     * loadListRunnable waits and GONE once the load has run.
     */
    public ImageView sampleImage;
    /**
     * Set true when loadListRunnable performs its load and false when a new wait begins. A
     * runnable that finds it already true stops re-posting itself.
     */
    public boolean loadStarted;
    /**
     * SystemClock.uptimeMillis() of the latest category selection; the 500 ms debounce is measured
     * from here.
     */
    public long lastSelectTime;
    /**
     * Set in onDestroy so clockRunnable stops scheduling itself.
     */
    public boolean destroyed;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    /**
     * Records the movie in history, then starts one of three player activities for a result. index
     * is the movie's position in displayedItems, and the current selectedCategory is passed as
     * "catIndex". A history failure has its own catch, so playback still starts. A failure while
     * building the intent is logged and nothing starts.
     */
    public static void launchPlayer(M3uMoviesActivity activity, Channel selectedMovie,
                                    int index) {
        try {
            activity.saveToHistory(selectedMovie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String playerPreference = activity.getSharedPreferences("playerPreferences", MODE_PRIVATE).
                    getString("appplayer", "vodexoplayer");
            // All three branches put identical extras; only the target class differs. An unset
            // preference reads as "vodexoplayer", so the Exo player is the default. Any stored
            // value other than the two checked names opens VlcM3uMoviesActivity.
            Intent intent;
            if (playerPreference.equals("vodijkplayer")) {
                intent = new Intent(activity, IjkBoxPlayerActivity.class);
                intent.putExtra("url", selectedMovie.url);
                intent.putExtra("name", selectedMovie.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", selectedMovie.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", selectedMovie.id);
                intent.putExtra("mYear", "");
                intent.putExtra("mGenre", "");
            } else if (playerPreference.equals("vodexoplayer")) {
                intent = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", selectedMovie.url);
                intent.putExtra("name", selectedMovie.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", selectedMovie.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", selectedMovie.id);
                intent.putExtra("mYear", "");
                intent.putExtra("mGenre", "");
            } else {
                intent = new Intent(activity, VlcM3uMoviesActivity.class);
                intent.putExtra("url", selectedMovie.url);
                intent.putExtra("name", selectedMovie.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", selectedMovie.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", index);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", selectedMovie.id);
                intent.putExtra("mYear", "");
                intent.putExtra("mGenre", "");
            }
            intent.putExtra("portal", "abnormal");
            activity.startActivityForResult(intent, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything below reads DataStore.categoryItems or Channel.channelMap, which
        // every list load depends on.
        PlaylistLoader.load();

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uMoviesActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV detection uses both the UI mode service and the screen density. The same check later
        // picks the category adapter, the grid item layout and the dialog layouts, so they all
        // match the layout chosen here.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_movies_tv);
        } else {
            setContentView(R.layout.activity_m3u_movies);
        }

        try {
            // Looked up before the Glide call so both the failure callbacks and the catch below
            // can fall back to a plain background colour.
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            // Loads the background drawable with memory and disk caching turned off, so it is
            // decoded again on every creation. A cleared or failed load falls back to
            // colorSettingBackground.
            Glide.with(M3uMoviesActivity.this)
                    .load(R.drawable.back1133)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topRelativeLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {

                        }
                    });
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        movieNameView = findViewById(R.id.movie_name_is);
        TextView movieGenreView = findViewById(R.id.genre);
        TextView movieAgeView = findViewById(R.id.age);
        TextView movieYearView = findViewById(R.id.year);
        TextView movieLengthView = findViewById(R.id.length);
        RatingBar rb = findViewById(R.id.rating_bar);
        TextView movieDirectorView = findViewById(R.id.director);
        TextView movieActorsView = findViewById(R.id.actors);
        TextView movieDescriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        // displayedItems is static, so this also empties the list that any earlier instance's
        // adapter still holds.
        displayedItems.clear();
        allItems.clear();
        // Makes the list's first onItemSelected, fired by the setSelection(2) below, skip the
        // debounced load. The grid is filled directly further down instead.
        categorySelected = false;
        channelsCategoryView = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);

        // Tablets keep the screen on, go full screen, hide the action bar when one exists and call
        // HomeActivity.hideSystemUi. Other devices only get the full-screen and keep-screen-on
        // flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(M3uMoviesActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Show the current date and time
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            // Shows hours and minutes, then weekday, day, month name and year. clockRunnable
            // rewrites the same text every 20 seconds after this first paint.
            dateTimeView.setText(sdf1.format(calendar.getTime()) + " | " + sdf2.format(calendar.getTime()));
            new android.os.Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleImage = findViewById(R.id.sample_img);

        horizontalScroll = findViewById(R.id.hor_scroll_view);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);

        // Search and sort stay hidden while the category list has focus. The DPAD_RIGHT handler
        // shows them, and the list's focus and selection listeners hide them again.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        // Add a click listener to the search button
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Receives the static displayedItems, the same Vector the grid shows.
                showSortByDialog(displayedItems);
            }
        });

        if (favouritesManager == null) {
            favouritesManager = new FavouritesStore(M3uMoviesActivity.this);
        }

        historyStore = new HistoryStore(this);

        reloadFavourites("no");
        categoryList = findViewById(R.id.cat_list);
        vodGrid = findViewById(R.id.vod_chan_list);
        channelsCountView = findViewById(R.id.channels_count);

        // On BACK key-down, scrolls the pane back to the category list, hides the group info and
        // sets returnToCategories. That makes onKeyDown consume this press instead of finishing.
        // Returning false lets the key continue to the activity.
        vodGrid.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    returnToCategories = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only DPAD_RIGHT key-down is handled, so the matching key-up does not repeat the
                // work. Focus moves to the first grid item and the pane scrolls right. Search and
                // sort become visible 700 ms later if both views exist.
                if (i == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("M3uMoviesActivity", "onKey: calls");
                        vodGrid.setSelection(0);
                        vodGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Focus returning to the categories hides the group info and both buttons, the same state
        // as before DPAD_RIGHT showed them.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Explicit focus links make D-pad left and right jump between the two panes whatever their
        // positions in the layout.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        vodGrid.setNextFocusLeftId(R.id.cat_list);

        // Set the adapter for the category list view
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            categoryList.setAdapter(new CategoryTextAdapter(M3uMoviesActivity.this,
                    DataStore.getPlaceholderItemsC(), 1));
        } else {
            categoryList.setAdapter(new TextItemAdapter(M3uMoviesActivity.this,
                    DataStore.getPlaceholderItemsC(), 1));
        }
        categoryList.requestFocus();
        // Row 2 is the first playlist group because rows 0 and 1 are favourites and history. This
        // matches selectedCategory = 2 and categoryItems.get(0) in the initial load below.
        categoryList.setSelection(2);

        // Set the adapter for the VOD grid view
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The adapter keeps the static displayedItems Vector, so later clear and addAll calls
            // on it reach the grid once notifyDataSetChanged runs.
            vodAdapter = new VodGridAdapter(M3uMoviesActivity.this,
                    R.layout.category_text_item_androidtv, displayedItems);
        } else {
            vodAdapter = new VodGridAdapter(M3uMoviesActivity.this,
                    R.layout.category_text_item95, displayedItems);
        }
        try {
            displayedItems.clear();
            allItems.clear();
            // Fills the grid with the first playlist group without waiting for the debounce. If
            // DataStore.categoryItems is empty, get(0) throws and the catch skips everything after
            // it in this block, including setAdapter.
            Category category = DataStore.categoryItems.get(0);
            selectedCategory = 2;
            displayedItems.addAll(category.channels);
            allItems.addAll(category.channels);
            // Passes false because the list is sorted in place and the notify and setAdapter just
            // after it refresh the grid.
            applySort(false);
            vodAdapter.notifyDataSetChanged();
            vodGrid.setAdapter(vodAdapter);
            vodGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            itemCount = displayedItems.size();
            if (channelsCountView != null) {
                // The counter starts at one of n. With 12 movies it reads "1 / 12", and it still
                // reads "1 / 0" when the list is empty.
                channelsCountView.setText(1 + " / " + itemCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reload the grid shortly after the selected category changes
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any category selection clears the long-press block, so taps on the grid
                    // start playback again.
                    itemActionPending = false;
                    TextView categoryNameView;
                    categoryNameView = (TextView) view.findViewById(R.id.label);
                    if (categoryNameView != null) {
                        if (channelsCategoryView != null) {
                            // The header becomes "Group  |  " followed by the selected row's
                            // label. This only happens when the row view has a label view.
                            channelsCategoryView.setText("Group" + "  |  " + categoryNameView.getText().toString());
                        }
                    }
                    // Skipped for the first selection after onCreate. After that, the first move
                    // of a burst shows sampleImage and posts loadListRunnable for 100 ms later.
                    // Further moves while sampleImage is visible only push lastSelectTime forward.
                    // Example: moves at 0 ms and 300 ms produce a single load, at the first check
                    // after 800 ms.
                    if (categorySelected) {
                        selectedCategory = position;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            loadStarted = false;

                            android.os.Handler handler = new android.os.Handler();
                            // Each post creates a new Handler, which binds to the main looper
                            // because this listener runs on the main thread.
                            handler.postDelayed(loadListRunnable, 100);

                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categorySelected = true;

                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Add a click listener to the VOD grid view to play the movie
        vodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Ignores taps while a long-press action is pending, so playback does not
                    // start behind a favourites or history dialog.
                    if (itemActionPending) return;
                    // position indexes displayedItems directly. The adapter reads the same Vector,
                    // so after a search or sort it still names the tapped row.
                    Channel selectedMovie = displayedItems.get(position);
                    if (selectedMovie != null) {
                        launchPlayer(M3uMoviesActivity.this, selectedMovie, position);
                    } else {
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        vodGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks taps until a dialog button clears the flag. Both dialogs are
                // non-cancelable, so only their buttons close them and reset it. The method
                // returns false, so the long press is reported as not consumed.
                itemActionPending = true;
                if (isHistoryMode) {
                    Channel channel = displayedItems.get(position);
                    if (channel != null) {
                        Dialog dialog;
                        dialog = new Dialog(M3uMoviesActivity.this);
                        @SuppressLint("InflateParams") View dialoglayout;
                        dialoglayout = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialoglayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView historyText = (TextView) dialoglayout.findViewById(R.id.history_text);
                        Button dialog_yes = (Button) dialoglayout.findViewById(R.id.dialog_yes);
                        Button dialog_no = (Button) dialoglayout.findViewById(R.id.dialog_no);
                        dialog.setCancelable(false);
                        historyText.setText("Do you want to delete " + channel.name + " from history?");
                        dialog_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the prefixed key, then rebuilds both lists from the
                                    // store in reverse stored order. It uses the same channelMap
                                    // check as the history load and resets the counter to one of
                                    // the new size.
                                    historyStore.remove(AppConstants.serverUrl + channel.id);
                                    displayedItems.clear();
                                    allItems.clear();
                                    Vector<String> fItems = historyStore.getAll();
                                    for (int i = fItems.size() - 1; i >= 0; i--) {
                                        String str = fItems.get(i);
                                        if (str.startsWith(AppConstants.serverUrl)) {
                                            if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                                displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                                allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    }

                                    vodAdapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();

                                    try {
                                        currentIndex = 1;
                                        itemCount = displayedItems.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentIndex + " / " + itemCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    itemActionPending = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialog_no.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    itemActionPending = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    Channel selectedMovie = displayedItems.get(position);
                    if (selectedMovie != null) {
                        Dialog d;
                        d = new Dialog(M3uMoviesActivity.this);
                        @SuppressLint("InflateParams") View dialoglayout;
                        dialoglayout = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(dialoglayout);
                        try {
                            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = (TextView) dialoglayout.findViewById(R.id.fav_text);
                        Button dialog_okay = (Button) dialoglayout.findViewById(R.id.dialog_okay);
                        Button dialog_cancel = (Button) dialoglayout.findViewById(R.id.dialog_cancel);

                        // Kept in a field so the button listeners below act on the id of the movie
                        // this dialog was opened for.
                        selectedVodId = selectedMovie.id;
                        d.setCancelable(false);
                        // Inside the favourites row, the dialog only offers removal, and the grid
                        // is rebuilt from the store afterwards. Elsewhere it toggles membership
                        // and leaves the grid's contents unchanged.
                        if (isFavouriteMode) {
                            favText.setText("Do you want to remove " + selectedMovie.name + " from Favorite?");
                            dialog_okay.setText("Remove");
                            dialog_okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    favouritesManager.remove(AppConstants.serverUrl + selectedVodId);
                                    displayedItems.clear();
                                    allItems.clear();
                                    // favouriteIds is rebuilt alongside the grid so it again holds
                                    // exactly the ids now listed.
                                    DataStore.favouriteIds.clear();
                                    Vector<String> fItems;
                                    fItems = favouritesManager.getAll();
                                    for (String str : fItems) {
                                        try {
                                            if (str.startsWith(AppConstants.serverUrl)) {
                                                if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                                    displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                                    allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                                    DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uMoviesActivity", "onClick: " + displayedItems.size());
                                    vodAdapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                    try {
                                        currentIndex = 1;
                                        itemCount = displayedItems.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentIndex + " / " + itemCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    itemActionPending = false;
                                    if (d.isShowing()) {
                                        d.dismiss();
                                    }
                                }
                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        itemActionPending = false;
                                        if (d.isShowing()) {
                                            d.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Vector<String> fItems;
                            fItems = favouritesManager.getAll();
                            // The label is chosen from the store when the dialog opens. The click
                            // handler reads the store again, so it acts on the state at click
                            // time.
                            if (fItems.contains(AppConstants.serverUrl + selectedVodId)) {
                                favText.setText("Do you want to remove " + selectedMovie.name + " from Favourite?");
                                dialog_okay.setText("Remove");
                            } else {
                                favText.setText("Do you want to add " + selectedMovie.name + " to Favourite?");
                                dialog_okay.setText("Add");
                            }
                            dialog_okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Vector<String> fItems = favouritesManager.getAll();
                                    if (fItems.contains(AppConstants.serverUrl + selectedVodId)) {
                                        favouritesManager.remove(AppConstants.serverUrl + selectedVodId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesManager.add(AppConstants.serverUrl + selectedVodId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Rebuilds DataStore.favouriteIds and redraws the grid, so any
                                    // favourite marking the adapter draws from those ids updates
                                    // without reloading the row.
                                    reloadFavourites("yes");

                                    itemActionPending = false;
                                    if (d.isShowing()) {
                                        d.dismiss();
                                    }
                                }
                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        itemActionPending = false;
                                        if (d.isShowing()) {
                                            d.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        d.show();
                    }
                }
                return false;
            }
        });

        // Update the details and the counter for the selected grid item
        vodGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Shows the selected movie's name and always loads the same placeholder into
                    // the poster. The counter becomes position + 1 over itemCount; position 4 in a
                    // list of 12 reads "5 / 12".
                    Channel selectedMovie = displayedItems.get(position);
                    if (selectedMovie != null) {
                        movieNameView.setText(selectedMovie.name);
                        try {
                            Glide.with(M3uMoviesActivity.this)
                                    .load(R.drawable.placeholderblue1)
                                    .into(posterView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    currentIndex = position + 1;
                    if (channelsCountView != null) {
                        channelsCountView.setText(currentIndex + " / " + itemCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click loads the row at once, bypassing the debounce in onItemSelected. Row 0 is
        // favourites, row 1 is history, and row n of 2 or more is categoryItems.get(n - 2), the
        // same mapping as loadListRunnable.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedCategory = position;

                    displayedItems.clear();
                    allItems.clear();

                    if (position == 0) {
                        DataStore.favouriteIds.clear();
                        isHistoryMode = false;
                        isFavouriteMode = true;
                        Vector<String> fItems;
                        fItems = favouritesManager.getAll();
                        // Favourite keys keep their stored order. A key is used only when it
                        // starts with the current AppConstants.serverUrl, and the id is the rest
                        // of it. With a prefix "srv", the key "srv42" gives id "42", which is then
                        // looked up in channelMap.
                        for (String str : fItems) {
                            try {
                                if (str.startsWith(AppConstants.serverUrl)) {
                                    if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                    } else if (position == 1) {
                        isHistoryMode = true;
                        isFavouriteMode = false;
                        try {
                            Vector<String> fItems = historyStore.getAll();
                            // Walks history from its last stored entry to its first, so the grid
                            // lists it in reverse stored order.
                            for (int i = fItems.size() - 1; i >= 0; i--) {
                                String str = fItems.get(i);
                                if (str.startsWith(AppConstants.serverUrl)) {
                                    // Entries whose id is no longer in Channel.channelMap are
                                    // skipped, so stale history or favourites never add null rows.
                                    if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                    } else {
                        isHistoryMode = false;
                        isFavouriteMode = false;
                        // Rows from 2 on map to categoryItems from index 0, so row 5 loads
                        // categoryItems.get(3).
                        Category category = DataStore.categoryItems.get(position - 2);
                        displayedItems.addAll(category.channels);
                        allItems.addAll(category.channels);
                        // Only playlist groups are sorted; favourites and history keep the order
                        // taken from their stores.
                        applySort(false);
                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                    }
                    vodGrid.setSelection(0);

                    try {
                        // itemCount takes the new size, while the left number still comes from
                        // currentIndex, which the grid's selection listener sets.
                        itemCount = displayedItems.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentIndex + " / " + itemCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Loads the selected category once the selection has stayed unchanged for a moment
    public Runnable loadListRunnable = new Runnable() {
        // Checks roughly every 100 ms and loads only once more than 500 ms have passed since
        // lastSelectTime. It then hides sampleImage, so the next selection starts a new wait. A
        // selection at 0 ms loads at about the 600 ms check, because 500 is not more than 500.
        // selectedCategory is read at load time, so only the last row of a burst is loaded.
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSelectTime > 500) {
                    loadStarted = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        displayedItems.clear();
                        allItems.clear();
                        // Uses the same row mapping and loading steps as the category click
                        // listener in onCreate; both must keep the same mapping.
                        if (selectedCategory == 0) {
                            DataStore.favouriteIds.clear();
                            isHistoryMode = false;
                            isFavouriteMode = true;
                            Vector<String> fItems;
                            fItems = favouritesManager.getAll();
                            for (String str : fItems) {
                                try {
                                    if (str.startsWith(AppConstants.serverUrl)) {
                                        if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                            allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            vodAdapter.notifyDataSetChanged();
                            vodGrid.invalidate();
                        } else if (selectedCategory == 1) {
                            isHistoryMode = true;
                            isFavouriteMode = false;
                            try {
                                Vector<String> fItems = historyStore.getAll();
                                for (int i = fItems.size() - 1; i >= 0; i--) {
                                    String str = fItems.get(i);
                                    if (str.startsWith(AppConstants.serverUrl)) {
                                        if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                            allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            vodAdapter.notifyDataSetChanged();
                            vodGrid.invalidate();
                        } else {
                            isHistoryMode = false;
                            isFavouriteMode = false;
                            Category category = DataStore.categoryItems.get(selectedCategory - 2);
                            displayedItems.addAll(category.channels);
                            allItems.addAll(category.channels);
                            applySort(false);
                            vodAdapter.notifyDataSetChanged();
                            vodGrid.invalidate();
                        }
                        vodGrid.setSelection(0);

                        try {
                            itemCount = displayedItems.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText(currentIndex + " / " + itemCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Re-posts only while this wait has not loaded yet. Once loadStarted is true,
                    // an extra queued runnable simply ends.
                    if (!loadStarted) {
                        new Handler().postDelayed(loadListRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public RelativeLayout topRelativeLayout;

    public Runnable clockRunnable = new Runnable() {
        // Rewrites the clock text and re-posts itself every 20 seconds until onDestroy sets
        // destroyed. Both formatters are rebuilt on each run.
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(sdf1.format(calendar.getTime()) + " | " + sdf2.format(calendar.getTime()));
                }

                if (!destroyed) {
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("DevUser", "Exception in setTime");
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        // Every resource and string lookup in this activity goes through the context that
        // LocaleContextWrapper.wrap returns.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uMoviesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 7274 refreshes lists. In the favourites row, the grid is rebuilt from
        // the store and the counter is reset to 1. Otherwise only favouriteIds is rebuilt and the
        // grid redrawn.
        if (requestCode == 7274) {
            try {
                if (isFavouriteMode) {
                    if (favouritesManager != null) {
                        displayedItems.clear();
                        allItems.clear();
                        DataStore.favouriteIds.clear();
                        Vector<String> fItems;
                        fItems = favouritesManager.getAll();
                        for (String str : fItems) {
                            try {
                                if (str.startsWith(AppConstants.serverUrl)) {
                                    if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        allItems.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        categoryList.clearFocus();

                        try {
                            currentIndex = 1;
                            itemCount = displayedItems.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText(currentIndex + " / " + itemCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        reloadFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, whatever the request code, to hide the system bars again after
        // the other activity.
        HomeActivity.hideSystemUi(M3uMoviesActivity.this);
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so the next clockRunnable run stops scheduling itself. A
        // pending loadListRunnable does not read this flag.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU opens search. BACK first consumes the one press flagged by the grid's key listener,
        // returning true so nothing else handles it. Otherwise BACK finishes the activity and
        // still passes the key to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showSearchDialog();
                break;
            case KeyEvent.KEYCODE_BACK: {
                if (returnToCategories) {
                    returnToCategories = false;
                    return true;
                } else {
                    finish();
                }
                break;
            }
            default:
                int keyMode = AppConstants.keyMode;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the movie under AppConstants.serverUrl plus its id. A null movie does nothing, and so
     * does a call made before onCreate has created historyStore. A movie already present is not
     * added a second time.
     */
    public final void saveToHistory(Channel channel) {
        if (channel != null) {
            try {
                // Only add the item if it is not in the history yet.
                if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + channel.id)) {
                    historyStore.add(AppConstants.serverUrl + channel.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Button sortButton;

    /**
     * Reorders only displayedItems in place, by name ignoring case, and only for
     * "stb_sort_ascending" or "stb_sort_descending". Default, latest, rating and unknown values
     * keep load order. allItems is never sorted, so search results come in load order. flag true
     * also notifies the grid and selects its first item; loaders pass false and refresh the grid
     * themselves.
     */
    public final void applySort(boolean flag) {
        try {
            SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String name = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            if (name.equals("stb_sort_default")) {
            } else if (name.equals("stb_sort_latest")) {
            } else if (name.equals("stb_sort_rating")) {
            } else if (name.equals("stb_sort_ascending")) {
                Collections.sort(displayedItems, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel o1, Channel o2) {
                        // Ignoring case places "alien" and "Alien" together. Vector.sort is
                        // stable, so names that compare equal keep their load order.
                        return o1.name.compareToIgnoreCase(o2.name);
                    }
                });
            } else if (name.equals("stb_sort_descending")) {
                Collections.sort(displayedItems, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel o1, Channel o2) {
                        return o2.name.compareToIgnoreCase(o1.name);
                    }
                });
            }
            if (flag) {
                vodAdapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-checks the box for the saved sort name. "stb_sort_latest" and "stb_sort_rating" have no
     * box here, so with either saved no box is checked. Each SortOptionListener is given the other
     * two boxes and its own mode name. The parameter is not read; sorting works on displayedItems
     * through applySort.
     */
    private void showSortByDialog(Vector<Channel> sortItems) {
        try {
            Dialog d = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                d.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                d.setContentView(R.layout.sort_option_m3u_dialog);
            }

            d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CheckBox default_checkbox = d.findViewById(R.id.p1_checkbox);
            CheckBox ascending_checkbox = d.findViewById(R.id.p4_checkbox);
            CheckBox descending_checkbox = d.findViewById(R.id.p5_checkbox);

            SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String name = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesActivity", "=>: " + name);
            if (name.equals("stb_sort_default")) {
                default_checkbox.setChecked(true);
            } else if (name.equals("stb_sort_latest")) {
            } else if (name.equals("stb_sort_rating")) {
            } else if (name.equals("stb_sort_ascending")) {
                ascending_checkbox.setChecked(true);
            } else if (name.equals("stb_sort_descending")) {
                descending_checkbox.setChecked(true);
            }
            // Create an instance of SortDefaultClickListener
            SortOptionListener sortDefaultClickListener =
                    new SortOptionListener(M3uMoviesActivity.this, ascending_checkbox, descending_checkbox, "default");

            // Create an instance of SortAscClickListener
            SortOptionListener sortAscClickListener =
                    new SortOptionListener(M3uMoviesActivity.this, default_checkbox, descending_checkbox, "ascending");

            // Create an instance of SortDescClickListener
            SortOptionListener sortDescClickListener =
                    new SortOptionListener(M3uMoviesActivity.this, default_checkbox, ascending_checkbox, "descending");

            // Set listeners on checkboxes
            default_checkbox.setOnClickListener(sortDefaultClickListener);
            ascending_checkbox.setOnClickListener(sortAscClickListener);
            descending_checkbox.setOnClickListener(sortDescClickListener);

            // Unlike the favourites and history dialogs, this one can be dismissed with BACK or an
            // outside touch.
            d.setCancelable(true);
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or whitespace-only input shows a toast and keeps the dialog open. Otherwise the dialog
     * closes and the untrimmed text goes to filterByNamePrefix.
     */
    public void showSearchDialog() {
        try {
            Dialog dialog;
            dialog = new Dialog(this);
            @SuppressLint("InflateParams") View dialoglayout;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                dialoglayout = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialoglayout = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }
            EditText searchText = (EditText) dialoglayout.findViewById(R.id.search_et);
            Button ok = (Button) dialoglayout.findViewById(R.id.search_ok_button);
            Button cancel = (Button) dialoglayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialoglayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (searchText != null && searchText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        filterByNamePrefix(searchText.getText().toString(), displayedItems);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Helper method to filter the shown items by the search text
    private void filterByNamePrefix(String namePrefix, Vector<Channel> list) {
        // An item matches when its name contains the text anywhere, ignoring case, so "man"
        // matches both "Superman" and "Man of Steel". The list parameter is not read; the source
        // is always allItems. The counter is then reset to "1 / matches".
        if (namePrefix.length() == 0) {
            return;
        }
        displayedItems.clear();
        for (Channel item : allItems) {
            String name = item.name;
            if (name.toLowerCase().contains(namePrefix.toLowerCase())) {
                displayedItems.add(item);
            }
        }
        vodAdapter.notifyDataSetChanged();
        try {
            currentIndex = 1;
            itemCount = displayedItems.size();
            if (channelsCountView != null) {
                channelsCountView.setText(currentIndex + " / " + itemCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the movie the open favourites dialog acts on; set when that dialog opens.
     */
    public String selectedVodId = "";
    /**
     * Category row: 0 is favourites, 1 is history, and 2 and up are playlist groups at
     * categoryItems index row - 2. It is also sent to the player as "catIndex".
     */
    public int selectedCategory;
    /**
     * True only while the favourites row is loaded. It switches the long-press dialog to removal
     * only and lets onActivityResult rebuild the grid from the store.
     */
    public boolean isFavouriteMode = false;
    /**
     * False until the category list's first selection has passed, so that first selection loads
     * nothing.
     */
    public boolean categorySelected;
    /**
     * Rebuilds DataStore.favouriteIds so it holds one entry per stored favourite that still
     * resolves in Channel.channelMap. Only "yes" (in any case) also refreshes the grid, and
     * onCreate calls this with "no" before the adapter exists.
     */
    public final void reloadFavourites(String flag) {
        try {
            if (favouritesManager != null) {
                // Cleared first so ids of removed favourites do not remain. Keys that do not start
                // with the current AppConstants.serverUrl are skipped.
                DataStore.favouriteIds.clear();
                Vector<String > fItems = favouritesManager.getAll();
                for (String str : fItems) {
                    try {
                        if (str.startsWith(AppConstants.serverUrl)) {
                            if (Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sits outside the store null check, so "yes" redraws the grid even when
            // favouritesManager is null.
            if (flag.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                vodAdapter.notifyDataSetChanged();
                vodGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
