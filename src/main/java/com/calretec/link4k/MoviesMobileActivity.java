/*
 * Shows a movie browser: a category list drives which movies fill a grid, with extra entries for
 * all movies, favourites and watch history, plus a search box, a sort dialog and a PIN check on
 * adult categories. Every view path shares one vector, channels, which backs the grid adapter.
 * Each path clears or refills it and then notifies the adapter, and sortChannels reorders it in
 * place by the sort choice saved in shared preferences. Favourites and history are stored as
 * serverUrl-prefixed ids, resolved through Movie.moviesById, and DataStore.favouriteIds is rebuilt
 * from the favourites store each time. A grid click sends a Volley request for the movie's
 * details, while a long press opens a dialog that edits favourites or history, chosen by the
 * showingHistory and showingFavourites flags.
 */
package com.calretec.link4k;

import android.view.WindowManager;

import android.view.Window;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CategoryListAdapter;
import app.adapter.ChannelAdapter3;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.MovieInfoResponseListener;
import app.ui.MoviesErrorListener;
import app.ui.MoviesRequest;
import app.ui.MoviesSortClickListener;
import app.ui.SortAscendingClickListener2;
import app.ui.SortDescendingClickListener;
import app.ui.SortLatestClickListener2;
import app.ui.SortRatingClickListener2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.model.ChannelGroup2;
import app.model.Movie;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

public class MoviesMobileActivity extends AppCompatActivity {
    /**
     * Backs channelGrid and was built over the channels vector, so any change to channels only
     * appears after a notifyDataSetChanged call on this adapter.
     */
    public ChannelAdapter3 adapter;
    /**
     * The one list shown in the grid. Category changes, searches, favourites edits and history
     * edits all clear and refill this same instance rather than assigning a new vector, since the
     * adapter was handed this instance in onCreate.
     */
    public Vector<Movie> channels = new Vector<>();
    /**
     * Left half of the "position / total" counter text; the paths here either set it to 1 or leave
     * it, so it shows 0 until one of them runs.
     */
    public int currentPosition = 0;
    public ListView categoryList;
    public GridView channelGrid;
    /**
     * Parameters for the movie-details request, rebuilt on each grid click from the AppConstants
     * credentials, the action get_vod_info and the clicked movie's id. It stays on the activity,
     * which is the object fetchVodInfo passes to MoviesRequest.
     */
    public HashMap<String, String> requestParams;
    public TextView channelsCountView, dateTimeView;
    public int totalCount;
    public RelativeLayout topLayout;
    public int selectedCategory;
    public HistoryStore historyStore;
    public EditText searchField;
    public ImageButton searchButton;
    public boolean isTablet;
    /**
     * Static, so the first instance creates it and later instances reuse it; onActivityResult
     * returns early while it is still null.
     */
    public static FavouritesStore favouritesStore;
    /**
     * True only after the history entry (list position 2) is chosen; a long press then offers
     * deletion from history instead of the favourites dialog.
     */
    public boolean showingHistory = false;
    /**
     * Set by a long press so the item click that can follow the same press does not fetch details;
     * cleared by any long-press dialog button, or when the category list selection changes.
     */
    public boolean ignoreItemClick = false;
    /**
     * True only after the favourites entry (list position 1) is chosen; a long press then offers
     * removal only, and returning from request 7274 rebuilds the grid from the store.
     */
    public boolean showingFavourites = false;
    /**
     * Id of the movie under the last long press, read when a favourites dialog button is pressed.
     */
    public String selectedVodId = "";
    /**
     * Set in onDestroy; clockUpdater stops reposting itself once this is true.
     */
    public boolean destroyed;

    /**
     * Only request code 7274 is handled. With favourites on screen the grid is rebuilt from the
     * store and the counter reset to 1 / n; in any other view only the favourite ids and the grid
     * drawing are refreshed, and the listed movies stay as they were.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.d("MoviesMobileActivity", "onActivityResult req=" + i + ", res=" + i2);
        if (i == 7274) {
            try {
                if (showingFavourites) {
                    if (favouritesStore == null) {
                        return;
                    }
                    // Clearing both the vector and favouriteIds before the loop keeps them in
                    // step: each id added to favouriteIds belongs to a movie added to the grid.
                    // For example, if serverUrl is S and an entry is S + "123", the id looked up
                    // is "123".
                    channels.clear();
                    DataStore.favouriteIds.clear();
                    for (String entry : favouritesStore.getAll()) {
                        try {
                            // Stored entries carry AppConstants.serverUrl ahead of the movie id.
                            // Entries without it, and ids not in Movie.moviesById, are skipped. A
                            // failure on one entry does not stop the loop.
                            if (entry.startsWith(AppConstants.serverUrl)) {
                                if (Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                    channels.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())).id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = channels.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                try {
                    refreshFavouriteList("yes");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Builds the whole screen: background, clock, stores, sort button, category list, grid and
     * search. Order matters: the adapter is created only after channels holds its first category,
     * and refreshFavouriteList runs before that with "no" while adapter is still null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from resources, so the value follows the device configuration; tablets also hide
        // the action bar and system UI below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_movies_mobile);
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously; until it arrives the layout keeps its XML
            // background, and when the load fails or is cleared the solid setting colour is used
            // instead.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // Fallback when starting the Glide load throws; the same colour the target uses on
            // failure.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        TextView movieTxt = findViewById(R.id.movie_name_is);
        TextView genresTxt = findViewById(R.id.genre);
        TextView ageTxt = findViewById(R.id.age);
        TextView releasedTxt = findViewById(R.id.year);
        TextView lengthTxt = findViewById(R.id.length);
        RatingBar ratingTxt = findViewById(R.id.rating_bar);
        TextView directorTxt = findViewById(R.id.director);
        TextView castTxt = findViewById(R.id.actors);
        TextView tagTxt = findViewById(R.id.description);
        ImageView posterImg = findViewById(R.id.poster);
        channels.clear();
        if (isTablet) {
            MoviesMobileActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MoviesMobileActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            MoviesMobileActivity.this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            MoviesMobileActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            MoviesMobileActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            // HH gives a 24-hour clock, and EEEE and MMMM give full day and month names in the
            // default locale. clockUpdater repeats the same formats every 20 seconds after this
            // first draw.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(format.format(c.getTime()) + " | " + dateFormat.format(c.getTime()));
            // This Handler is created on the main thread, so it is bound to the main looper and
            // clockUpdater runs on the UI thread.
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        getWindow().setSoftInputMode(2);
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);
        // adapter is still null here, so "no" only rebuilds DataStore.favouriteIds and skips the
        // grid refresh.
        refreshFavouriteList("no");
        ((Button) findViewById(R.id.sort_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // A new dialog is built on each press of the sort button. The stored choice
                    // picks which box starts checked; an unrecognised stored value leaves all five
                    // unchecked.
                    final Dialog dialog = new Dialog(MoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.sort_option_dialog_tv);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
                    final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
                    final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
                    final CheckBox cb4 = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
                    final CheckBox cb5 = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
                    String sortFlag = MoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", "stb_sort_default");
                    Log.d("MoviesMobileActivity", "=>: " + sortFlag);
                    if (sortFlag.equals("stb_sort_default")) {
                        cb1.setChecked(true);
                    } else if (sortFlag.equals("stb_sort_latest")) {
                        cb2.setChecked(true);
                    } else if (sortFlag.equals("stb_sort_rating")) {
                        cb3.setChecked(true);
                    } else if (sortFlag.equals("stb_sort_ascending")) {
                        cb4.setChecked(true);
                    } else if (sortFlag.equals("stb_sort_descending")) {
                        cb5.setChecked(true);
                    }
                    // Each box gets its own listener class, handed the activity and the other four
                    // boxes; what a click does lives in those classes.
                    cb1.setOnClickListener(new MoviesSortClickListener(MoviesMobileActivity.this, cb2, cb3, cb4, cb5));
                    cb2.setOnClickListener(new SortLatestClickListener2(MoviesMobileActivity.this, cb1, cb3, cb4, cb5));
                    cb3.setOnClickListener(new SortRatingClickListener2(MoviesMobileActivity.this, cb1, cb2, cb4, cb5));
                    cb4.setOnClickListener(new SortAscendingClickListener2(MoviesMobileActivity.this, cb1, cb2, cb3, cb5));
                    cb5.setOnClickListener(new SortDescendingClickListener(MoviesMobileActivity.this, cb1, cb2, cb3, cb4));
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountView = (TextView) findViewById(R.id.channels_count);
        // Links the two views for key navigation: right from the category list reaches the grid,
        // left from the grid returns.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        categoryList.setAdapter(new CategoryListAdapter(this, DataStore.getHistoryLabels(), 1));
        categoryList.requestFocus();
        // Positions 0 to 2 are the all, favourites and history entries, so position 3 is
        // DataStore.movies index 0, the group that fills the grid just below.
        categoryList.setSelection(3);
        channels.clear();
        // DataStore.movies must hold at least one group before this screen opens; this get(0) is
        // outside any try block.
        ChannelGroup2 category = DataStore.movies.get(0);
        channels.addAll(category.movies);
        // false because the adapter does not exist yet; it is built next from the already sorted
        // vector.
        sortChannels(false);
        adapter = new ChannelAdapter3(this, R.layout.category_text_item96, channels);
        adapter.notifyDataSetChanged();
        channelGrid.setAdapter(adapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    channels.clear();
                    selectedCategory = i;
                    // 0: all movies, 1: favourites, 2: history, the rest are categories offset by 3
                    if (i == 0) {
                        // The task fills and sorts the list on the main thread before it starts,
                        // so the count set below already sees it.
                        new AllChannelsLoadTask().execute(new String[0]);
                    } else if (i == 1) {
                        DataStore.favouriteIds.clear();
                        showingHistory = false;
                        showingFavourites = true;
                        // The store is reread on every selection; entries whose id is missing from
                        // Movie.moviesById are skipped, so the grid can list fewer movies than the
                        // store holds.
                        for (String entry : favouritesStore.getAll()) {
                            try {
                                if (entry.startsWith(AppConstants.serverUrl)) {
                                    if (Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                        channels.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())).id);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Favourites keep the store's order; sortChannels is not applied to this
                        // list.
                        adapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (i == 2) {
                        showingHistory = true;
                        showingFavourites = false;
                        try {
                            Vector<String> history = historyStore.getAll();
                            // Walking from the end shows the last stored entry first: stored A, B,
                            // C appears in the grid as C, B, A. No sort is applied to history
                            // either.
                            for (int i2 = history.size() - 1; i2 >= 0; i2--) {
                                String entry2 = (String) history.get(i2);
                                if (entry2.startsWith(AppConstants.serverUrl) && Movie.moviesById.get(entry2.substring(AppConstants.serverUrl.length())) != null) {
                                    channels.add(Movie.moviesById.get(entry2.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        showingHistory = false;
                        showingFavourites = false;
                        // List position i maps to DataStore.movies.get(i - 3); position 5 opens
                        // the third group.
                        ChannelGroup2 category = (ChannelGroup2) DataStore.movies.get(i - 3);
                        // Matching is on the lower-cased name, so any category whose name contains
                        // "adult" goes through the PIN dialog; all other categories load through
                        // CategoryLoadTask.
                        if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                            showPinDialog(category);
                        } else {
                            new CategoryLoadTask(category).execute(new String[0]);
                        }
                    }
                    // For the PIN branch this runs before the list is filled, so the total can
                    // show a stale 0.
                    try {
                        totalCount = channels.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        });
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Moving the selection in the category list clears a leftover ignoreItemClick,
                    // so grid clicks fetch details again even if the flag was left set.
                    ignoreItemClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    if (ignoreItemClick) {
                        return;
                    }
                    // pos indexes channels directly, so it is only meaningful while the vector
                    // matches what the grid displays.
                    Movie channel = channels.get(pos);
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", channel.id);
                    // The activity and the clicked position go along with the request; the
                    // credentials in requestParams come from AppConstants.
                    fetchVodInfo(MoviesMobileActivity.this, pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns false, so the press is not consumed and the grid's item click may still fire;
        // setting ignoreItemClick first makes that click return early. Which dialog appears
        // depends on the list on screen: history deletion, favourite removal, or an add/remove
        // toggle.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                ignoreItemClick = true;
                final Dialog shownDialog;
                final Movie item;
                if (showingHistory) {
                    item = channels.get(pos);
                    if (item == null) {
                        return false;
                    }
                    shownDialog = new Dialog(MoviesMobileActivity.this);
                    View view2 = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    shownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    shownDialog.setContentView(view2);
                    try {
                        shownDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView yesOrNoText = (TextView) view2.findViewById(R.id.history_text);
                    Button dialogYesButton = (Button) view2.findViewById(R.id.dialog_yes);
                    Button dialogNoButton = (Button) view2.findViewById(R.id.dialog_no);
                    // Not cancelable, so the dialog closes only through its buttons, and each of
                    // them clears ignoreItemClick.
                    shownDialog.setCancelable(false);
                    yesOrNoText.setText(getResources().getString(R.string.do_you_want_to_delete) + item.name + getResources().getString(R.string.from_history));
                    dialogYesButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // History entries are keyed as serverUrl + movie id, the same form
                                // that the rebuild below strips off before the Movie.moviesById
                                // lookup.
                                MoviesMobileActivity.this.historyStore.remove(AppConstants.serverUrl + item.id);
                                MoviesMobileActivity.this.channels.clear();
                                Vector<String> history = MoviesMobileActivity.this.historyStore.getAll();
                                for (int i = history.size() - 1; i >= 0; i--) {
                                    String entry = (String) history.get(i);
                                    if (entry.startsWith(AppConstants.serverUrl) && Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                        MoviesMobileActivity.this.channels.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                                MoviesMobileActivity.this.adapter.notifyDataSetChanged();
                                MoviesMobileActivity.this.channelGrid.invalidate();
                                MoviesMobileActivity.this.categoryList.clearFocus();
                                try {
                                    currentPosition = 1;
                                    totalCount = MoviesMobileActivity.this.channels.size();
                                    if (MoviesMobileActivity.this.channelsCountView != null) {
                                        MoviesMobileActivity.this.channelsCountView.setText(currentPosition + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Cleared before the dismiss so the next grid click fetches
                                // details again.
                                ignoreItemClick = false;
                                if (shownDialog != null && shownDialog.isShowing()) {
                                    shownDialog.dismiss();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                    dialogNoButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                ignoreItemClick = false;
                                if (shownDialog != null && shownDialog.isShowing()) {
                                    shownDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    item = channels.get(pos);
                    if (item == null) {
                        return false;
                    }
                    shownDialog = new Dialog(MoviesMobileActivity.this);
                    View view3 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    shownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    shownDialog.setContentView(view3);
                    try {
                        shownDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    TextView b = (TextView) view3.findViewById(R.id.fav_text);
                    Button dialogYesButton2 = (Button) view3.findViewById(R.id.dialog_okay);
                    Button dialogNoButton2 = (Button) view3.findViewById(R.id.dialog_cancel);
                    selectedVodId = item.id;
                    // Despite the local name, this is showingFavourites: in the favourites view
                    // Yes only removes the movie and then rebuilds the shown list from the store.
                    boolean inHistory = showingFavourites;
                    shownDialog.setCancelable(false);
                    if (inHistory) {
                        b.setText(getResources().getString(R.string.do_you_want_to_remove) + item.name + getResources().getString(R.string.from_favourites));
                        dialogYesButton2.setText(getResources().getString(R.string.remove));
                        dialogYesButton2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // After the removal, the vector and favouriteIds are rebuilt from
                                // the store, so the removed movie leaves the grid, and the counter
                                // resets to 1 / n.
                                favouritesStore.remove(AppConstants.serverUrl + selectedVodId);
                                channels.clear();
                                DataStore.favouriteIds.clear();
                                for (String entry : favouritesStore.getAll()) {
                                    try {
                                        if (entry.startsWith(AppConstants.serverUrl)) {
                                            if (Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                                channels.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())));
                                                DataStore.favouriteIds.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())).id);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("MoviesMobileActivity", "onClick: " + channels.size());
                                adapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    currentPosition = 1;
                                    totalCount = channels.size();
                                    if (channelsCountView != null) {
                                        channelsCountView.setText(currentPosition + " / " + totalCount);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                ignoreItemClick = false;
                                if (shownDialog.isShowing()) {
                                    shownDialog.dismiss();
                                }
                            }
                        });
                        dialogNoButton2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    ignoreItemClick = false;
                                    if (shownDialog.isShowing()) {
                                        shownDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside the favourites view the prompt depends on whether serverUrl + id
                        // is already stored: an absent entry gives an add prompt, a present one a
                        // remove prompt.
                        Vector<String> favValues = favouritesStore.getAll();
                        if (!favValues.contains(AppConstants.serverUrl + selectedVodId)) {
                            b.setText(getResources().getString(R.string.do_you_want_to_add) + item.name + getResources().getString(R.string.to_favourite));
                            dialogYesButton2.setText(getResources().getString(R.string.add));
                        } else {
                            b.setText(getResources().getString(R.string.do_you_want_to_remove) + item.name + getResources().getString(R.string.from_favourites));
                            dialogYesButton2.setText(getResources().getString(R.string.remove));
                        }
                        dialogYesButton2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Membership is checked again at click time rather than reusing
                                // favValues, then toggled: a present entry is removed, an absent
                                // one added.
                                Vector<String> favValues2 = favouritesStore.getAll();
                                if (favValues2.contains(AppConstants.serverUrl + selectedVodId)) {
                                    favouritesStore.remove(AppConstants.serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConstants.serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // The grid's movies are unchanged here; "yes" refreshes
                                // favouriteIds and redraws the grid so the new state shows.
                                refreshFavouriteList("yes");
                                ignoreItemClick = false;
                                if (shownDialog.isShowing()) {
                                    shownDialog.dismiss();
                                }
                            }
                        });
                        dialogNoButton2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    ignoreItemClick = false;
                                    if (shownDialog.isShowing()) {
                                        shownDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                shownDialog.show();
                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        searchField = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout searchDialog = (LinearLayout) findViewById(R.id.search_dialog);
        // Matches any movie in DataStore.movieItems whose name contains the trimmed text, ignoring
        // case, so "star" matches both "Star X" and "Lone Stars". Results keep the order of
        // DataStore.movieItems without sortChannels, and the showing flags keep their last values,
        // which still pick the long-press dialog for search results.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (searchField != null && searchField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MoviesMobileActivity.this, MoviesMobileActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }
                String search = MoviesMobileActivity.this.searchField.getText().toString().trim();
                if (search.length() != 0) {
                    channels.clear();
                    for (Movie c : DataStore.movieItems) {
                        if (c.name.toLowerCase().contains(search.toLowerCase())) {
                            channels.add(c);
                        }
                    }
                    MoviesMobileActivity.this.adapter.notifyDataSetChanged();
                    try {
                        MoviesMobileActivity.this.currentPosition = 1;
                        MoviesMobileActivity.this.totalCount = MoviesMobileActivity.this.channels.size();
                        if (MoviesMobileActivity.this.channelsCountView != null) {
                            MoviesMobileActivity.this.channelsCountView.setText(MoviesMobileActivity.this.currentPosition + " / " + MoviesMobileActivity.this.totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds DataStore.favouriteIds from the favourites store, keeping only ids found in
     * Movie.moviesById, without touching channels. Only "yes", in any letter case, also redraws
     * the grid; any other message skips that step, which onCreate relies on while adapter is null.
     * An exception from either part is caught and logged.
     */
    public final void refreshFavouriteList(String message) {
        try {
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                for (String entry : favouritesStore.getAll()) {
                    try {
                        if (entry.startsWith(AppConstants.serverUrl)) {
                            if (Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(Movie.moviesById.get(entry.substring(AppConstants.serverUrl.length())).id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (message.equalsIgnoreCase("yes")) {
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The activity's base context becomes the result of LocaleContextWrapper.wrap before onCreate,
     * so resources and strings are read through the wrapped context.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Back calls finish() and still passes the event on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reorders channels in place by the choice stored under stb_sort_Pref_name; "stb_sort_default"
     * and any unknown value leave the order untouched. Collections.sort is stable, so movies a
     * comparator ranks equal keep their current order. With true it also redraws the grid and
     * selects the first cell; callers that run before the adapter exists, or that refresh
     * afterwards, pass false.
     */
    public final void sortChannels(boolean callNotifyDataSetChnaged) {
        try {
            String sortFlag = getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", "stb_sort_default");
            if (sortFlag.equals("stb_sort_default")) {
            } else if (sortFlag.equals("stb_sort_latest")) {
                Collections.sort(channels, new Comparator<Movie>() {
                    public int compare(Movie s1, Movie s2) {
                        int res = 0;
                        try {
                            // A missing date on either side, or a parse failure, makes the pair
                            // compare equal. The arguments are swapped (s2 before s1) so later
                            // dates come first.
                            if (!(s1.added == null || s2.added == null)) {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                res = sdf.parse(s2.added).compareTo(sdf.parse(s1.added));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                });
            } else if (sortFlag.equals("stb_sort_rating")) {
                Collections.sort(channels, new Comparator<Movie>() {
                    public int compare(Movie s1, Movie s2) {
                        int res = 0;
                        try {
                            // Ratings are compared as text, highest first: "9.5" against "10"
                            // compares '9' with '1', so "9.5" is placed ahead of "10".
                            if (!(s1.rating == null || s2.rating == null)) {
                                res = String.valueOf(s2.rating).compareToIgnoreCase(String.valueOf(s1.rating));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                });
            } else if (sortFlag.equals("stb_sort_ascending")) {
                Collections.sort(channels, new Comparator<Movie>() {
                    public int compare(Movie s1, Movie s2) {
                        int res = 0;
                        try {
                            if (!(s1.name == null || s2.name == null)) {
                                // Ascending by name, ignoring case: "apple" comes before "Banana".
                                // A null name on either side compares equal.
                                res = String.valueOf(s1.name).compareToIgnoreCase(String.valueOf(s2.name));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                });
            } else if (sortFlag.equals("stb_sort_descending")) {
                Collections.sort(channels, new Comparator<Movie>() {
                    public int compare(Movie s1, Movie s2) {
                        int res = 0;
                        try {
                            if (!(s1.name == null || s2.name == null)) {
                                // The same comparison with the arguments swapped, so "Banana"
                                // comes before "apple".
                                res = String.valueOf(s2.name).compareToIgnoreCase(String.valueOf(s1.name));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return res;
                    }
                });
            }
            if (callNotifyDataSetChnaged) {
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Gates one category behind AppConstants.parentalPin. The category click has already cleared
     * channels, so the grid stays empty until the right PIN is entered, and Cancel dismisses the
     * dialog leaving it empty.
     */
    public void showPinDialog(final ChannelGroup2 category) {
        try {
            final Dialog dialog = new Dialog(MoviesMobileActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Input made only of spaces counts as empty; the match itself compares the
                    // untrimmed text exactly.
                    if (pinField.getText().toString().equals("") || pinField.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, MoviesMobileActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (pinField.getText().toString().equals(AppConstants.parentalPin)) {
                        // On a match the group's movies are appended in stored order, without
                        // sortChannels, and the dialog closes; a wrong PIN keeps it open with a
                        // message.
                        channels.addAll(category.movies);
                        MoviesMobileActivity.this.adapter.notifyDataSetChanged();
                        MoviesMobileActivity.this.channelGrid.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MoviesMobileActivity.this, MoviesMobileActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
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

    /**
     * One Volley queue shared by all instances, created on first use from the application context
     * so it is not tied to a single activity.
     */
    private static RequestQueue requestQueue;

    public static void fetchVodInfo(MoviesMobileActivity ctx, int pos) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        // Each call queues a POST to serverUrl + apiPath; MovieInfoResponseListener gets the
        // activity and grid position, and MoviesErrorListener gets the activity.
        requestQueue.add(new MoviesRequest(ctx, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new MovieInfoResponseListener(ctx, pos), new MoviesErrorListener(ctx)));
    }

    /**
     * Fills the list with every movie and sorts it on the main thread before the task starts. The
     * grid is refreshed on the main thread when the task finishes.
     */
    public class AllChannelsLoadTask extends AsyncTask {
        public void onPreExecute() {
            showingHistory = false;
            showingFavourites = false;
            channels.addAll(DataStore.movieItems);
            sortChannels(false);
        }

        /**
         * Runs on a worker thread and leaves the shared vector untouched.
         */
        public Object doInBackground(Object[] params) {
            try {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread after doInBackground returns; the list already holds the movies,
         * so only the redraw and the move to the first cell remain.
         */
        public void onPostExecute(Object o) {
            try {
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one category with the same split as AllChannelsLoadTask: append and sort in
     * onPreExecute, nothing in the background, grid refresh in onPostExecute. The showing flags
     * are set by the caller before execute.
     */
    public class CategoryLoadTask extends AsyncTask {
        public ChannelGroup2 category;

        public CategoryLoadTask(ChannelGroup2 category2) {
            this.category = category2;
        }

        public void onPreExecute() {
            channels.addAll(this.category.movies);
            sortChannels(false);
        }

        public Object doInBackground(Object[] params) {
            try {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The selection returns to the first cell after each category load.
         */
        public void onPostExecute(Object o) {
            try {
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the time and date, then reposts itself 20 seconds later until destroyed is set.
     * After onDestroy at most one pending run remains, and it does not repost.
     */
    public Runnable clockUpdater = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(format.format(c.getTime()) + " | " + dateFormat.format(c.getTime()));
                }
                if (!MoviesMobileActivity.this.destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Mira", "Exception in setTime");
            }
        }
    };
}
