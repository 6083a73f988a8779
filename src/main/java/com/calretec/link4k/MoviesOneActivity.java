/*
 * Runs a two-pane movie browser. On the left is a category list whose first three rows are all
 * movies, favourites and history, followed by one row per DataStore.movies group. On the right is
 * a grid of movies. Every view of the grid is the static displayedChannels vector, which is
 * cleared and refilled in place and then announced to channelAdapter. Favourites and history are
 * stores of keys made of serverUrl plus a movie id, resolved back to movies through
 * Movie.moviesById. Moving through categories is debounced by loadChannelsRunnable, and
 * sortChannels applies a stored sort preference. Each grid selection or click posts a VOD info
 * request through a shared Volley queue.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import app.adapter.CategoryTextAdapter;
import app.adapter.ChannelAdapter3;
import app.adapter.TextItemAdapter;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.FormPostRequest2;
import app.ui.LocaleContextWrapper;
import app.ui.MovieInfoCallback;
import app.ui.MovieSortLatestListener;
import app.ui.MovieSortRatingListener;
import app.ui.MoviesOneErrorListener2;
import app.ui.MoviesOneErrorListener3;
import app.ui.MoviesOneInfoListener;
import app.ui.MoviesOneLoader;
import app.ui.MoviesOnePostRequest;
import app.ui.MoviesOneSortResetListener;
import app.ui.MoviesSortAscListener;
import app.ui.MoviesSortDescListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import app.model.ChannelGroup2;
import app.model.Movie;

import static app.ui.AppConstants.keyFavourite;
import static app.ui.AppConstants.serverUrl;
import static app.ui.AppConstants.password;
import static app.ui.AppConstants.parentalPin;
import static app.ui.AppConstants.username;

/**
 * historyMode and favouritesMode record which special list the grid holds. The long-press dialog,
 * the favourite key and onActivityResult branch on them. Every category branch sets both flags, so
 * at most one of them is true at a time.
 */
public class MoviesOneActivity extends AppCompatActivity
{
    //---------------------------------------------------------
    // View Elements, Fields and Widgets:
    //---------------------------------------------------------
    public HistoryStore historyStore;
    /**
     * Doubles as the pending-load marker for category selection. While it is VISIBLE, a debounced
     * load is already scheduled, so further selections only push lastSelectionTime forward.
     * loadChannelsRunnable hides it when the load finally runs.
     */
    public ImageView sampleImage;
    /**
     * Static, so the first instance's onCreate creates it and later instances of this activity
     * reuse it. historyStore, by contrast, is rebuilt in every onCreate.
     */
    public static FavouritesStore favouriteStore = null;

    public ImageView searchButton;
    public android.widget.Button sortButton;
    public ListView categoryList;
    /**
     * The single backing list for the grid, static and shared across instances. Code never
     * reassigns it. It clears and refills the vector, then calls notifyDataSetChanged on
     * channelAdapter, which was constructed with this vector. onCreate clears it first, so each
     * new instance starts empty.
     */
    public static Vector<Movie> displayedChannels = new Vector<>();
    public ChannelAdapter3 channelAdapter;
    /**
     * One-based position of the grid selection, shown in channelCountView as position / total.
     * Grid selection sets it to pos + 1, and the favourites, history and search rebuilds reset it
     * to 1.
     */
    public int channelPosition = 0;
    /**
     * Size of displayedChannels as last counted. It is refreshed after each rebuild and read by
     * the grid selection listener when it redraws the count.
     */
    public int channelTotal;
    public TextView channelCountView;

    public TextView groupTitleView;
    /**
     * True while the grid shows history. A long press then offers deletion from history instead of
     * the favourites dialog.
     */
    public boolean historyMode = false;
    /**
     * Set by a long press and cleared by any dialog button or by a category selection.
     * onItemLongClick returns false, so the grid still delivers a click after the long press.
     * onItemClick returns early while this flag is set.
     */
    public boolean longPressActive = false;
    public HorizontalScrollView horizontalScroll;
    public LinearLayout groupInfoLayout;

    /**
     * True while the grid shows favourites. In this mode the long-press dialog, the favourite key
     * and onActivityResult remove the item and rebuild the favourites list, instead of toggling
     * membership.
     */
    public boolean favouritesMode = false;
    /**
     * Id of the movie last targeted by a long press or by the favourite key. The favourite dialog
     * callbacks read it when a button is pressed, not when the dialog was built.
     */
    public String selectedVodId = "";

    public GridView channelGrid;

    public RequestQueue requestQueue;
    /**
     * Rebuilt before each VOD info request with the username, password, action get_vod_info and
     * the movie's vod_id.
     */
    public HashMap<String, String> requestParams;
    /**
     * Category row index: 0 is all movies, 1 is favourites, 2 is history, and any n of 3 or more
     * is the group DataStore.movies.get(n - 3).
     */
    public int selectedGroup;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    /**
     * False until the category list reports its first selection. That first event only sets this
     * flag, so it does not reload the list onCreate has already filled.
     */
    public boolean selectionReady;
    /**
     * Set in onDestroy. clockRunnable checks it and stops rescheduling itself once it is true.
     */
    public boolean destroyed;



    /**
     * Called when the activity is first created. This is where we
     * do all of our UI initialization.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a boolean resource. The display metrics, together with the UI mode
        // service, feed HomeActivity.isTvDevice, which picks the TV or the standard layouts.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("MoviesOneActivity", "onCreate: "+
                isTablet + " " + displayMetrics.densityDpi+ " " +
                displayMetrics.density + " " +
                displayMetrics.widthPixels + " " +
                displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same TV check is repeated for the sort dialog, the category adapter, the grid
        // adapter and the search dialog. A device that gets the TV page layout therefore also gets
        // the TV variant of each of those.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            setContentView(R.layout.activity_movies_one_tv);
        }else{
            setContentView(R.layout.activity_movies_one);
        }

        //set vod page background image
        try{
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the page background with both Glide caches turned off. If the image is cleared
            // or fails to load, or if the call itself throws, topLayout falls back to the settings
            // background colour.
            Glide.with(this)
                    .load(R.drawable.back1133)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new
                              CustomTarget<Drawable>() {

                                  @Override
                                  public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                      topLayout.setBackground((Drawable) resource);
                                  }

                                  @Override
                                  public void onLoadCleared(Drawable drawable) {
                                      topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                                  }

                                  @Override
                                  public void onLoadFailed(Drawable drawable) {
                                      topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                                  }

                                  @Override
                                  public void onLoadStarted(Drawable drawable) {
                                  }
                              }
                    );
        }catch(Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Info-panel views. Their fields are declared further down and bound here, after
        // setContentView, so whichever layout variant was inflated supplies them.
        movieNameView = findViewById(R.id.movie_name_is);
        genreView = findViewById(R.id.genre);
        ageView = findViewById(R.id.age);
        yearView = findViewById(R.id.year);
        lengthView = findViewById(R.id.length);
        ratingBar =findViewById(R.id.rating_bar);
        directorView = findViewById(R.id.director);
        actorsView = findViewById(R.id.actors);
        descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        Handler handler = new Handler();
        // Runs MoviesOneLoader once on this thread's looper, 21 seconds after creation.
        handler.postDelayed(new MoviesOneLoader(MoviesOneActivity.this) , 21000);




        // Clears the static list left by any earlier instance and disarms selectionReady before
        // the listeners that depend on them are attached.
        displayedChannels.clear();
        selectionReady = false;

        groupTitleView = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        // Tablets get keep-screen-on and fullscreen, the action bar hidden if one exists, and
        // HomeActivity.hideSystemUi. Other devices get only the two window flags.
        if (isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if(actionBar!=null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide top bar in android
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // Shows the time as HH:mm, a bar, then the full weekday and date. Refreshing is then
            // handed to clockRunnable, which runs after 20 seconds. A failure here only leaves the
            // clock unset.
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(simpleDateFormat.format(calendar.getTime()) + " | " +
                    simpleDateFormat2.format(calendar.getTime()));
            Handler handlerClock = new Handler();
            handlerClock.postDelayed(clockRunnable, 20000);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Keeps the soft keyboard hidden when the window first takes focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleImage = findViewById(R.id.sample_img);
        horizontalScroll = findViewById(R.id.hor_scroll_view);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);

        // Search and sort stay hidden while focus is in the category list. The DPAD_RIGHT handler
        // shows them 700 ms after focus moves to the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick (
                    View view) {
                //show search dialog
                showSearchDialog();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a fresh sort dialog on every press. It pre-checks the box that
                    // matches the stb_sort_Pref_name value, which is the same preference
                    // sortChannels reads, defaulting to stb_sort_default and the first box. An
                    // unrecognised stored value leaves all five boxes unchecked.
                    final Dialog dialog = new Dialog(MoviesOneActivity.this, android.R.style.Theme_Holo_Dialog);
                    /*Remove Title Bar*/
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    /*Check we are using TV version of app or not*/
                    if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                        dialog.setContentView(R.layout.sort_option_dialog_tv);
                    }else{
                        dialog.setContentView(R.layout.sort_option_dialog);
                    }
                    /*For Sliding Animation*/
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    /*Set Transparent Background in dialog*/
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //------------------------------------------------------------------
                    //Initialize Check Boxes:
                    //------------------------------------------------------------------
                    final CheckBox p1Checkbox = dialog.findViewById(R.id.p1_checkbox);
                    final CheckBox p2Checkbox = dialog.findViewById(R.id.p2_checkbox);
                    final CheckBox p3Checkbox = dialog.findViewById(R.id.p3_checkbox);
                    final CheckBox p4Checkbox = dialog.findViewById(R.id.p4_checkbox);
                    final CheckBox p5Checkbox = dialog.findViewById(R.id.p5_checkbox);
//-------------------------------------------------------------------------------------
                    //Get Stored Preference:
//-------------------------------------------------------------------------------------
                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref",
                            Context.MODE_PRIVATE);
                    String restoredText = prefs.getString("stb_sort_Pref_name",
                            "stb_sort_default");
                    android.util.Log.d("MoviesOneActivity", "=>: " + restoredText);

                    if (restoredText.equals("stb_sort_default")) {
                        p1Checkbox.setChecked(true);
                    }else if (restoredText.equals("stb_sort_latest")) {
                        p2Checkbox.setChecked(true);
                    }else if (restoredText.equals("stb_sort_rating")) {
                        p3Checkbox.setChecked(true);
                    }else if (restoredText.equals("stb_sort_ascending")) {
                        p4Checkbox.setChecked(true);
                    }else if (restoredText.equals("stb_sort_descending")) {
                        p5Checkbox.setChecked(true);
                    }
                    //-------------------------------------------------------------------------------------
                    //Click Handlers for checkBoxes
                    //-------------------------------------------------------------------------------------
                    p1Checkbox.setOnClickListener(new MoviesOneSortResetListener(MoviesOneActivity.this,p2Checkbox,p3Checkbox,p4Checkbox,p5Checkbox));
                    // Each box's listener is given the activity and the other four boxes.
                    p2Checkbox.setOnClickListener(new MovieSortLatestListener(MoviesOneActivity.this,p1Checkbox,p3Checkbox,p4Checkbox,p5Checkbox));
                    p3Checkbox.setOnClickListener(new MovieSortRatingListener(MoviesOneActivity.this,p1Checkbox,p2Checkbox,p4Checkbox,p5Checkbox));
                    p4Checkbox.setOnClickListener(new MoviesSortAscListener(MoviesOneActivity.this,p1Checkbox,p2Checkbox,p3Checkbox,p5Checkbox));
                    p5Checkbox.setOnClickListener(new MoviesSortDescListener(MoviesOneActivity.this,p1Checkbox,p2Checkbox,p3Checkbox,p4Checkbox));
//-------------------------------------------------------------------------------------
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(favouriteStore==null){
            favouriteStore = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);
        // Passes "no" because channelAdapter and channelGrid are not assigned yet. At this point
        // the call only rebuilds DataStore.favouriteIds from the store.
        refreshFavourites("no");
        //------------------------------------------------------------------------------
        // Channels group category List
        //------------------------------------------------------------------------------
        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        channelCountView = findViewById(R.id.channels_count);

        // BACK on the grid sets backToCategories, scrolls back to the category pane and hides the
        // group info. The listener returns false, so the key still reaches onKeyDown, which sees
        // the flag, clears it and consumes the key instead of finishing.
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        backToCategories = true;
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                        if(groupInfoLayout!=null) {
                            groupInfoLayout.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });
        // DPAD_RIGHT on the category list moves focus to the first grid item and scrolls the pane
        // right. It returns false, so the default key handling still runs afterwards.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try{
                            android.util.Log.d("MoviesOneActivity", "onKey: calls");

                            channelGrid.setSelection(0);
                            channelGrid.requestFocus();
                            horizontalScroll.setSmoothScrollingEnabled(true);
                            horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                            Handler handler = new Handler();
                            // Delayed 700 ms so that search and sort appear after the scroll has
                            // moved.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(searchButton!=null && sortButton!=null ) {
                                        searchButton.setVisibility(View.VISIBLE);
                                        sortButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);
                            if(groupInfoLayout!=null) {
                                groupInfoLayout.setVisibility(View.VISIBLE);
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                return false;
            }
        });

        // Gaining focus in the category list hides the group info layout and the search and sort
        // buttons, undoing what DPAD_RIGHT showed.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if(isFocused)
                {
                    if(groupInfoLayout!=null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Explicit focus links, so D-pad left and right jump between the two panes by view id.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            // Category rows come from DataStore.getHistoryLabels(). The TV and standard adapters
            // receive the same labels.
            categoryList.setAdapter(new CategoryTextAdapter(this, DataStore.getHistoryLabels(), 1));
        }else{
            categoryList.setAdapter(new TextItemAdapter(this, DataStore.getHistoryLabels(), 1));
        }

        categoryList.requestFocus();
        // Row 3 is the first group row, because group rows start after the three fixed rows. It
        // matches the DataStore.movies.get(0) list that is loaded into the grid just below.
        categoryList.setSelection(3);
        //------------------------------------------------------------------------------
        // List of Channel for one category click Listener
        //------------------------------------------------------------------------------
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            channelAdapter = new ChannelAdapter3(MoviesOneActivity.this, R.layout.category_text_item_androidtv, displayedChannels);
        }else{
            channelAdapter = new ChannelAdapter3(MoviesOneActivity.this, R.layout.category_text_item95, displayedChannels);
        }

        // Fills the grid with the first group and applies the stored sort without a refresh, since
        // the adapter is notified and attached right after. If DataStore.movies is empty, get(0)
        // throws, the grid is left without an adapter, and the count below reads 1 / 0.
        try {
            displayedChannels.clear();
            ChannelGroup2 channelGroup = DataStore.movies.get(0);
            displayedChannels.addAll(channelGroup.movies);
            sortChannels(false);
            channelAdapter.notifyDataSetChanged();
            channelGrid.setAdapter(channelAdapter);
            channelGrid.setSelection(0);
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            channelTotal = displayedChannels.size();
            if(channelCountView!=null) {
                channelCountView.setText("1" +" / "+ channelTotal);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        //-------------------------------------------------
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, final int i, long l) {
                try {
                    longPressActive = false;
                    TextView view = v.findViewById(R.id.label);
                    // Row 1 is always titled Favourite, whatever its label text says. Any other
                    // row shows the label of the selected row.
                    if(view!=null && groupTitleView!=null) {
                        String catName = view.getText().toString();
                        if(i==1){
                            groupTitleView.setText("Group  |  Favourite");
                        }else {
                            groupTitleView.setText("Group  |  "+catName);
                        }
                    }
                    // Debounces selection. If sampleImage is already visible, a load is pending
                    // and only the time is refreshed. Otherwise channelsLoaded is reset,
                    // loadChannelsRunnable is posted for 100 ms later, and sampleImage is shown as
                    // the pending marker. The time is stamped well before the runnable's first
                    // check.
                    if(selectionReady) {
                        selectedGroup = i;
                        if(sampleImage.getVisibility()==View.VISIBLE) {
                            lastSelectionTime = SystemClock.uptimeMillis();
                        }else{
                            channelsLoaded = false;
                            Handler handlerClock = new Handler();
                            handlerClock.postDelayed(loadChannelsRunnable, 100);
                            lastSelectionTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    selectionReady = true;
                    // Every selection hides search and sort, including the first one that only
                    // arms selectionReady.
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> adapterView) {
            }
        });

        //-------------------------------------------------
        // Channel Select/Click event
        //-------------------------------------------------
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public
            void onItemClick (
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                try {
                    // The long-press dialogs cannot be cancelled, so clicks stay ignored until one
                    // of their buttons, or a category selection, clears this flag.
                    if(longPressActive){
                        return;
                    }
                    // A click requests VOD info by grid position through fetchVodInfoAt. A plain
                    // selection, below, uses fetchVodInfoByName with the movie's name. An index
                    // outside the list throws and is only logged.
                    Movie channel = displayedChannels.get(pos);
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    requestParams.put("username", username);
                    requestParams.put("password", password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", channel.id);
                    fetchVodInfoAt(MoviesOneActivity.this, pos);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        });
        // Returns false, so the event is not consumed and longPressActive must absorb the click
        // that follows. In history mode it offers removal from history. Otherwise it offers to
        // remove or add a favourite.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long id) {
                longPressActive = true;
                if(historyMode){
                    final Movie channel = displayedChannels.get(pos);
                    if(channel==null){
                        return false;
                    }
                    LayoutInflater inflater = getLayoutInflater();
                    View alertLayout = inflater.inflate(R.layout.app_history_dialog, null);
                    final Dialog historyDialog = new Dialog(MoviesOneActivity.this);
                    historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    historyDialog.setContentView(alertLayout);

                    try {
                        historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView historyText = alertLayout.findViewById(R.id.history_text);
                    Button yesButton = alertLayout.findViewById(R.id.dialog_yes);
                    Button noButton = alertLayout.findViewById(R.id.dialog_no);
                    historyDialog.setCancelable(false);

                    historyText.setText(
                            getResources().getString(R.string.do_you_want_to_delete) +
                                    channel.name +
                                    getResources().getString(R.string.from_history)
                    );

                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the history key, in the same serverUrl + id form favourites
                            // use. It then rebuilds the grid from the remaining keys by walking
                            // getAll() from the end, the same order the history row uses.
                            try {
                                historyStore.remove(serverUrl + channel.id);
                                displayedChannels.clear();
                                Vector<String> favKeys = historyStore.getAll();
                                for (int j = favKeys.size() - 1; j >= 0; j--) {
                                    String key = favKeys.get(j);
                                    // Keys without serverUrl, and ids no longer present in
                                    // Movie.moviesById, are skipped. The list can therefore be shorter
                                    // than the store.
                                    if (key.startsWith(serverUrl)) {
                                        Movie chan =
                                                (Movie) Movie.moviesById.get(
                                                        key.substring(serverUrl.length()));
                                        if (chan != null) {
                                            displayedChannels.add(
                                                    chan
                                            );
                                        }
                                    }
                                }


                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();

                                try {
                                    // After a rebuild the counter resets to 1 / size. With nothing
                                    // left it reads 1 / 0.
                                    channelPosition = 1;
                                    channelTotal = displayedChannels.size();
                                    if(channelCountView!=null) {
                                        channelCountView.setText(channelPosition + " / " + channelTotal);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                longPressActive = false;
                                if(historyDialog!=null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    noButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            try {
                                longPressActive = false;
                                if(historyDialog!=null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    historyDialog.show();

                }else {
                    final Movie channel = displayedChannels.get(pos);
                    if(channel==null){
                        return false;
                    }
                    LayoutInflater inflater = getLayoutInflater();
                    View alertLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                    final Dialog favDialog = new Dialog(MoviesOneActivity.this);
                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(alertLayout);

                    try {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView favText = alertLayout.findViewById(R.id.fav_text);
                    Button yesButton = alertLayout.findViewById(R.id.dialog_okay);
                    Button noButton = alertLayout.findViewById(R.id.dialog_cancel);

                    selectedVodId = channel.id;

                    // In favourites mode the dialog can only remove. Outside it, the text and
                    // button flip between add and remove depending on whether serverUrl + id is
                    // already in the store.
                    boolean deleteFromFavorites = favouritesMode;
                    // The dialog cannot be cancelled, so back or an outside tap does not close it.
                    // Each button clears longPressActive as it dismisses the dialog.
                    favDialog.setCancelable(false);
                    if (deleteFromFavorites) {
                        favText.setText(
                                getResources().getString(R.string.do_you_want_to_remove) +
                                channel.name +
                                getResources().getString(R.string.from_favourites)
                        );
                        yesButton.setText(
                                getResources().getString(R.string.remove)
                        );

                        yesButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Removes the entry by selectedVodId, then rebuilds both
                                // displayedChannels and DataStore.favouriteIds from what remains
                                // in the store, in store order, so the list and the id set agree.
                                favouriteStore.remove(serverUrl + selectedVodId);
                                displayedChannels.clear();
                                DataStore.favouriteIds.clear();
                                Vector<String> favKeys = favouriteStore.getAll();
                                for (int j = 0; j < favKeys.size(); j++) {
                                    String key = favKeys.get(j);
                                    try {
                                        if (key.startsWith(serverUrl)) {
                                            Movie chan =
                                                    (Movie) Movie.moviesById.get(
                                                            key.substring(serverUrl.length()));
                                            if (chan != null) {
                                                displayedChannels.add(
                                                        chan
                                                );
                                                // Both lists are filled together here. The ids come
                                                // from the same Movie.moviesById lookup, so favouriteIds
                                                // holds only ids that resolve to a movie.
                                                DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                                                        ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                                                );
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                               Log.d("MoviesOneActivity", "onClick: "+displayedChannels.size());

                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(),
                                        getResources().getString(R.string.removed_from_favourites),
                                        Toast.LENGTH_LONG
                                ).show();
                                try {
                                    channelPosition = 1;
                                    channelTotal = displayedChannels.size();
                                    if(channelCountView!=null) {
                                        channelCountView.setText(channelPosition + " / " + channelTotal);
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                longPressActive = false;
                                if (favDialog.isShowing()) {
                                    favDialog.dismiss();
                                }
                            }
                        });

                        noButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                try {
                                    longPressActive = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {

                        Vector<String> favKeys = favouriteStore.getAll();
                        // The label is chosen when the dialog opens. The yes handler checks the
                        // store again when pressed, so it acts on the store's state at that
                        // moment.
                        if (favKeys.contains(serverUrl + selectedVodId)) {

                            // remove from favorites
                            favText.setText(
                                    getResources().getString(R.string.do_you_want_to_remove) +
                                            channel.name +
                                    getResources().getString(R.string.from_favourites)
                            );
                            yesButton.setText(
                                    getResources().getString(R.string.remove)
                            );
                        } else {
                            // add to favorites
                            favText.setText(
                                    getResources().getString(R.string.do_you_want_to_add) +
                                            channel.name +
                                    getResources().getString(R.string.to_favourite)
                            );
                            yesButton.setText(
                                    getResources().getString(R.string.add)
                            );
                        }

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles membership of serverUrl + selectedVodId.
                                // refreshFavourites("yes") then rebuilds favouriteIds and redraws
                                // the grid without changing its contents.
                                Vector<String> favKeys = favouriteStore.getAll();
                                if (favKeys.contains(serverUrl + selectedVodId)) {
                                    favouriteStore.remove(serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(),
                                            getResources().getString(R.string.removed_from_favourites),
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    favouriteStore.add(serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(),
                                            getResources().getString(R.string.added_to_favourites),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                                refreshFavourites("yes");
                                longPressActive = false;
                                if (favDialog.isShowing()) {
                                    favDialog.dismiss();
                                }
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                try {
                                    longPressActive = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    favDialog.show();

                }
                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public
            void onItemSelected (
                    AdapterView<?> parent,
                    View view,
                    final int pos,
                    long id) {
                try {

                    // Each change of selection sends an info request by name and moves the counter
                    // to pos + 1. For example, selecting index 4 of 20 shows 5 / 20.
                    Movie channel = displayedChannels.get(pos);
                    if(channel!=null) {
                        try {
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", username);
                            requestParams.put("password", password);
                            requestParams.put("action", "get_vod_info");
                            requestParams.put("vod_id", channel.id);
                            fetchVodInfoByName(MoviesOneActivity.this, channel.name);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    try {
                        channelPosition = pos+1;
                        if(channelCountView!=null) {
                            channelCountView.setText(channelPosition + " / " + channelTotal);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public
            void onNothingSelected (
                    AdapterView<?> parent) {


            }
        });
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public
            void onItemClick (
                    AdapterView<?> parent,
                    View view,
                    int pos,
                    long id) {
                try {
                        // A click loads its row at once, bypassing the debounce used for
                        // selection. Row 0 and the group rows load through AsyncTasks whose
                        // onPostExecute appends to the list cleared here. Rows 1 and 2 are rebuilt
                        // inline.
                        selectedGroup = pos;
                        displayedChannels.clear();
                        if (pos == 0) {

                            AllChannelsLoadTask task = new AllChannelsLoadTask();
                            task.execute();
                        } else if (pos == 1) {
                            //-------------------------------------
                            // reset favorites
                            //-------------------------------------
                            DataStore.favouriteIds.clear();
                            // Favourites keep the store's order. DataStore.favouriteIds is rebuilt
                            // alongside, so it lists the displayed favourite ids. Keys that lack
                            // the serverUrl prefix or do not resolve are skipped.
                            historyMode = false;
                            favouritesMode = true;
                            Vector<String> favKeys = favouriteStore.getAll();
                            for (int j = 0; j < favKeys.size(); j++) {
                                String key = favKeys.get(j);
                                try {
                                    if (key.startsWith(serverUrl)) {
                                        Movie chan =
                                                (Movie) Movie.moviesById.get(
                                                        key.substring(serverUrl.length()));
                                        if (chan != null) {
                                            displayedChannels.add(
                                                    chan
                                            );
                                            DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                                                    ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                                            );
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        }else if(pos ==2){
                            historyMode = true;
                            favouritesMode = false;
                            try {
                                Vector<String> favKeys = historyStore.getAll();
                                // newest history entries first
                                for (int j = favKeys.size() - 1; j >= 0; j--) {
                                    String key = favKeys.get(j);
                                    if (key.startsWith(serverUrl)) {
                                        Movie chan =
                                                (Movie) Movie.moviesById.get(
                                                        key.substring(serverUrl.length()));
                                        if (chan != null) {
                                            displayedChannels.add(
                                                    chan
                                            );
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            historyMode = false;
                            favouritesMode = false;
                            // Group rows map to DataStore.movies by subtracting the three fixed
                            // rows. For example, row 5 opens DataStore.movies.get(2).
                            ChannelGroup2 group = DataStore.movies.get(pos - 3);
                            // Any group whose lower-cased name contains "adult" goes through the
                            // PIN dialog. The list stays cleared until a correct PIN appends the
                            // group's movies.
                            if(group.name.toLowerCase().contains("adults") || group.name.toLowerCase().contains("adult")){
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(group);
                            }else{
                                CategoryLoadTask task = new CategoryLoadTask(group);
                                task.execute();
                            }
                        }
                    //--------------------------------------------
                    try {
                        // For rows loaded by a task, this counts the still-empty list, using
                        // whatever channelPosition the grid last set. onPostExecute later rewrites
                        // the count as 1 / size.
                        channelTotal = displayedChannels.size();
                        if(channelCountView!=null) {
                            channelCountView.setText(channelPosition + " / " + channelTotal);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                //---------------------------------------------------
            }
        });
    }//end onCreate

    /**
     * uptimeMillis of the latest category selection. loadChannelsRunnable waits until more than
     * 500 ms have passed since it.
     */
    public long lastSelectionTime;
    /**
     * Reset whenever a debounced load is scheduled and set once the load starts. It also keeps the
     * runnable from reposting after that.
     */
    public boolean channelsLoaded;
    // Loads the selected category once the selection has been stable for 500 ms
    public Runnable loadChannelsRunnable = new Runnable()
    {
        public void run()
        {
            // Polls every 100 ms. With selections at 0 ms and 300 ms, the check at 800 ms sees
            // exactly 500 ms elapsed and reposts. The check at about 900 ms sees 600 ms and loads.
            try{
                long now = SystemClock.uptimeMillis();
                if(now-lastSelectionTime>500){
                    channelsLoaded = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        displayedChannels.clear();
                        // Builds the adapter only if none exists. This fallback uses the standard
                        // item layout on every device.
                        if(channelAdapter==null){
                          channelAdapter = new ChannelAdapter3(MoviesOneActivity.this,
                                  R.layout.category_text_item95, displayedChannels);
                        }

                        // Same row dispatch as the category click handler, driven by selectedGroup
                        // instead of a clicked position.
                        if (selectedGroup == 0) {
                            AllChannelsLoadTask task = new AllChannelsLoadTask();
                            task.execute();
                        } else if (selectedGroup == 1) {
                            //-------------------------------------
                            // reset favorites
                            //-------------------------------------
                            DataStore.favouriteIds.clear();
                            historyMode = false;
                            favouritesMode = true;
                            Vector<String> favKeys = favouriteStore.getAll();
                            for (int j = 0; j < favKeys.size(); j++) {
                                String key = favKeys.get(j);
                                try {
                                    if (key.startsWith(serverUrl)) {
                                        Movie chan =
                                                (Movie) Movie.moviesById.get(
                                                        key.substring(serverUrl.length()));
                                        if (chan != null) {
                                            displayedChannels.add(
                                                    chan
                                            );
                                            DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                                                    ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                                            );
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else if (selectedGroup == 2) {
                            historyMode = true;
                            favouritesMode = false;
                            try {
                                Vector<String> favKeys = historyStore.getAll();
                                // newest history entries first
                                for (int j = favKeys.size() - 1; j >= 0; j--) {
                                    String key = favKeys.get(j);
                                    if (key.startsWith(serverUrl)) {
                                        Movie chan =
                                                (Movie) Movie.moviesById.get(
                                                        key.substring(serverUrl.length()));
                                        if (chan != null) {
                                            displayedChannels.add(
                                                    chan
                                            );
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            historyMode = false;
                            favouritesMode = false;
                            ChannelGroup2 group = DataStore.movies.get(selectedGroup - 3);
                            if(group.name.toLowerCase().contains("adults") || group.name.toLowerCase().contains("adult")){
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(group);
                            }else{
                                CategoryLoadTask task = new CategoryLoadTask(group);
                                task.execute();
                            }
                        }
                        //--------------------------------------------
                    }catch(Exception e){
                        e.printStackTrace();
                        // Returning here skips the count update when a branch throws, for example
                        // when DataStore.movies has no entry at selectedGroup - 3.
                        return;
                    }

                    try {
                        channelTotal = displayedChannels.size();
                        if(channelCountView!=null) {
                            channelCountView.setText(channelPosition + " / " + channelTotal);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    //---------------------------------------------------
                }else{
                    // Not stable yet, so check again in 100 ms. Meanwhile sampleImage stays
                    // visible, and further selections only move lastSelectionTime.
                    if(!channelsLoaded) {
                        Handler handler = new Handler();
                        handler.postDelayed(loadChannelsRunnable, 100);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    public String extraText1 = "", extraText2 = "", extraText3 = "",
            extraText4 = "", extraText5 = "", extraText6 = "", extraText7 = "", extraText8 = "", extraText9 = "";

    public ImageView posterView;
    public TextView movieNameView,genreView,ageView,yearView, lengthView, directorView, actorsView, descriptionView;
    public RatingBar ratingBar;
    public TextView dateTimeView;
    public RelativeLayout topLayout;

    /**
     * Static, taking the activity explicitly. Queues a MoviesOnePostRequest to serverUrl +
     * AppConstants.apiPath with method 1, which is Volley's Request.Method.POST value. Its success
     * listener, MoviesOneInfoListener, is bound to the clicked adapter position. The caller fills
     * requestParams on the activity before calling.
     */
    public
    static void fetchVodInfoAt(
            MoviesOneActivity moviesActivity,
            final int adapterPosition)
    {
        // Shares requestQueue with fetchVodInfoByName, creating it on first use.
        if (moviesActivity.requestQueue==null)
            moviesActivity.requestQueue =
                    Volley.newRequestQueue(moviesActivity);
        moviesActivity.requestQueue.add(new MoviesOnePostRequest(
                moviesActivity,
                1,
                serverUrl + AppConstants.apiPath,
                new MoviesOneInfoListener(moviesActivity, adapterPosition),
                new MoviesOneErrorListener3(moviesActivity)
        ));
    }

    /**
     * Uses the same queue, endpoint and method as fetchVodInfoAt, but sends a FormPostRequest2.
     * Its MovieInfoCallback receives the movie name instead of a position. The grid selection
     * listener calls this on every change of selection.
     */
    public
    static void fetchVodInfoByName(
            MoviesOneActivity moviesActivity, final String movieName)
    {
        if (moviesActivity.requestQueue==null)
            moviesActivity.requestQueue =
                    Volley.newRequestQueue(moviesActivity);
        FormPostRequest2 request =
                new FormPostRequest2(
                        moviesActivity,
                        1,
                        serverUrl + AppConstants.apiPath,
                        new MovieInfoCallback(moviesActivity, movieName),
                        new MoviesOneErrorListener2(moviesActivity)
        );
        moviesActivity.requestQueue.add(request);
    }


    /**
     * Redraws the clock in the same format onCreate uses and reschedules itself every 20 seconds
     * until destroyed is set. Each run creates a new Handler on its own looper. An exception skips
     * the reschedule, so the clock then stops updating.
     */
    public Runnable clockRunnable = new Runnable()
    {
        public void run()
        {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeView!=null) {
                    dateTimeView.setText(simpleDateFormat.format(calendar.getTime()) + " | " +
                            simpleDateFormat2.format(calendar.getTime()));

                }
                if (!destroyed){
                    Handler handlerClock = new Handler();
                    handlerClock.postDelayed(clockRunnable, 20000);

                }
            }catch(Exception e){
                android.util.Log.d("Mira", "Exception in setTime");
            }
        }
    };

    /**
     * Set by the grid's BACK handler and cleared by onKeyDown. One BACK press from the grid
     * returns to the categories, and the next one finishes the activity.
     */
    public boolean backToCategories = false;

    /**
     * For request code 7274, brings the grid up to date with the favourites store. In favourites
     * mode it rebuilds the list and the count. Otherwise it only refreshes favouriteIds and
     * redraws. The system UI is hidden again for every result.
     */
    @Override
    public
    void onActivityResult (
            int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(
                requestCode, resultCode, imageReturnedIntent);

        android.util.Log.d("MoviesOneActivity", "onActivityResult req=" + requestCode +
                ", res=" + resultCode);
        if (requestCode==7274){

            try {
                if (favouritesMode) {
                    if (favouriteStore != null) {
                        // Rebuilt the same way as the favourites row, with the counter reset to 1
                        // / size.
                        displayedChannels.clear();

                        DataStore.favouriteIds.clear();
                        Vector<String> favKeys = favouriteStore.getAll();
                        for (int j = 0; j < favKeys.size(); j++) {
                            String key = favKeys.get(j);
                            try {
                                if (key.startsWith(serverUrl)) {
                                    Movie chan =
                                            (Movie) Movie.moviesById.get(
                                                    key.substring(serverUrl.length()));
                                    if (chan != null) {
                                        displayedChannels.add(
                                                chan
                                        );
                                        DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                                                ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                                        );
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        channelAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();

                        try {
                            channelPosition = 1;
                            channelTotal = displayedChannels.size();
                            if (channelCountView != null) {
                                channelCountView.setText(channelPosition + " / " + channelTotal);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Rebuilds DataStore.favouriteIds from the favourites store without touching
     * displayedChannels. Keys that lack the serverUrl prefix or do not resolve in Movie.moviesById
     * are dropped. Only the value "yes", compared case-insensitively, also notifies channelAdapter
     * and invalidates channelGrid. Both must be assigned by then, or the outer catch swallows the
     * failure.
     */
    public
    final void refreshFavourites (
            String updateChannelAdapt
    )
    {
        try
        {
          if (favouriteStore!=null)
          {
            DataStore.favouriteIds.clear();
            Vector<String> favKeys = favouriteStore.getAll();
            // A key that throws, such as a null entry, is logged and skipped, so one bad entry
            // does not stop the rebuild.
            for (int j = 0; j<favKeys.size(); j++)
            {
              String key = favKeys.get(j);
              try
              {
                if (key.startsWith(serverUrl))
                {
                  Movie chan =
                    (Movie) Movie.moviesById.get(
                      key.substring(serverUrl.length()));
                  if (chan!=null)
                  {
                    DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                      ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                    );
                  }
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
          if (updateChannelAdapt.equalsIgnoreCase("yes"))
          {
              android.util.Log.d("MoviesOneActivity",
              "updateFavouriteChIdsList: called... "+DataStore.favouriteIds.size());
            channelAdapter.notifyDataSetChanged();
            channelGrid.invalidate();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }

    /**
     * BACK returns to the categories when the grid has set backToCategories, and otherwise
     * finishes. MENU opens search, and the keyFavourite code toggles the selected movie's
     * favourite. Only the consumed BACK returns true. Every other path, including the one after
     * finish(), falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (backToCategories) {
                backToCategories = false;
                return true;
            }else{
                finish();
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            showSearchDialog();
        }else if (keyCode == keyFavourite) {
            try {
                if (displayedChannels != null && channelGrid != null) {
                    // getSelectedItemPosition is -1 when nothing is selected. get(-1) then throws,
                    // and the outer catch ignores the key.
                    Movie channel = displayedChannels.get(channelGrid.getSelectedItemPosition());

                    if (channel != null) {
                        try {
                            selectedVodId = channel.id;

                            // Acts like the long-press dialog without asking. In favourites mode
                            // the item is removed and the list rebuilt. Otherwise membership is
                            // toggled and favouriteIds refreshed.
                            if (favouritesMode) {
                                favouriteStore.remove(serverUrl + selectedVodId);
                                displayedChannels.clear();
                                DataStore.favouriteIds.clear();
                                Vector<String> favKeys = favouriteStore.getAll();
                                for (int j = 0; j < favKeys.size(); j++) {
                                    String key = favKeys.get(j);
                                    try {
                                        if (key.startsWith(serverUrl)) {
                                            Movie chan =
                                                    (Movie) Movie.moviesById.get(
                                                            key.substring(serverUrl.length()));
                                            if (chan != null) {
                                                displayedChannels.add(
                                                        chan
                                                );
                                                DataStore.favouriteIds.add(  // Store this id separately for channel adapter class
                                                        ((Movie) Movie.moviesById.get(key.substring(serverUrl.length()))).id
                                                );
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                android.util.Log.d("MoviesOneActivity", "onClick: " + displayedChannels.size());
                                channelAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(),
                                        getResources().getString(R.string.removed_from_favourites),
                                        Toast.LENGTH_LONG
                                ).show();
                                try {
                                    channelPosition = 1;
                                    channelTotal = displayedChannels.size();
                                    if (channelCountView != null) {
                                        channelCountView.setText(channelPosition + " / " + channelTotal);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Vector<String> favKeys = favouriteStore.getAll();
                                if(favKeys.contains(serverUrl + selectedVodId)) {
                                    favouriteStore.remove(serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(),
                                            getResources().getString(R.string.removed_from_favourites),
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    favouriteStore.add(serverUrl + selectedVodId);
                                    Toast.makeText(getBaseContext(),
                                            getResources().getString(R.string.added_to_favourites),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                                refreshFavourites("yes");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OK with blank or whitespace-only text shows a toast and keeps the dialog open. Otherwise the
     * dialog closes and the grid contents are replaced by the matches. A search leaves historyMode
     * and favouritesMode as they were.
     */
    public
    void showSearchDialog ()
    {
        try
        {
            final Dialog searchDialog = new Dialog(
                this
            );
            View dialogView = null;

            boolean isTV = HomeActivity.isTvDevice(
                (UiModeManager) getSystemService(UI_MODE_SERVICE),
                displayMetrics.densityDpi);
            if (isTV)
            {
                dialogView = getLayoutInflater().inflate(
                    R.layout.vod_search_dialog_tv, null
                );
            }
            else
            {
                dialogView = getLayoutInflater().inflate(
                    R.layout.vod_search_dialog, null
                );
            }

            final EditText searchField = dialogView
                .findViewById(R.id.search_et);
            Button okBtn = dialogView.findViewById(R.id.search_ok_button);
            Button cancelBtn = dialogView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try
            {
                searchDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (searchField!=null &&
                        searchField.getText().toString().trim().isEmpty())
                    {
                        Toast.makeText(MoviesOneActivity.this, getResources()
                            .getString(R.string.no_text_found_to_search),
                            Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (searchDialog.isShowing())
                        {
                            searchDialog.dismiss();
                        }

                        // filter all movies by name
                        String query = searchField.getText().toString();
                        // Matching is a case-insensitive substring over DataStore.movieItems,
                        // ignoring the current category. For example, "man" matches "Batman".
                        if (query.length() != 0)
                        {
                            displayedChannels.clear();
                            for (Movie movie : DataStore.movieItems)
                            {
                                if (movie.name.toLowerCase().contains(query.toLowerCase()))
                                {
                                    displayedChannels.add(movie);
                                }
                            }
                            // Matches are not sorted, so they keep DataStore.movieItems order. The
                            // count resets to 1 / matches, and zero matches show 1 / 0.
                            channelAdapter.notifyDataSetChanged();
                            try {
                                channelPosition = 1;
                                channelTotal = displayedChannels.size();
                                if (channelCountView != null) {
                                    channelCountView.setText(channelPosition + " / " + channelTotal);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public
                void onClick (
                    View view)
                {
                    if (searchDialog.isShowing())
                    {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Loads one category's movies into the shared displayedChannels list on the main thread when
     * the task completes, then refreshes the grid. The caller must clear the list first, because
     * onPostExecute only appends to it.
     */
    public class CategoryLoadTask extends AsyncTask
    {

        /**
         * Group whose movies onPostExecute appends. It is fixed at construction, and an AsyncTask
         * runs only once, so each load needs a new task.
         */
        public ChannelGroup2 category;
        public CategoryLoadTask (
                ChannelGroup2 cat)
        {
            this.category = cat;
        }

        @Override
        public void onPreExecute()
        {
            try {
                findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
                channelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public
        Object doInBackground (
                Object[] p1)
        {

            try
            {
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public
        void onPostExecute (
                Object result)
        {
            try
            {
                // onPostExecute runs on the main thread, so the list and the views are changed
                // here. The group is appended and then sorted in place by the stored preference.
                hideConnectingIndicator();
                displayedChannels.addAll(category.movies);

                // false: the adapter is notified just below.
                sortChannels(false);
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    channelTotal = displayedChannels.size();
                    if(channelCountView!=null) {
                        channelCountView.setText("1" +" / "+ channelTotal);
                    }
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }
            catch (Exception e)
            {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every movie in DataStore.movieItems into displayedChannels and leaves favourites and
     * history mode. As with CategoryLoadTask, the caller clears the list beforehand.
     */
    public class AllChannelsLoadTask extends AsyncTask
    {

        @Override
        public
        void onPreExecute ()
        {
            try {
                findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
                channelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public
        Object doInBackground (
                Object[] p1)
        {
            try
            {
                // These flags are cleared on the background thread, after onPreExecute and before
                // onPostExecute fills the list.
                historyMode = false;
                favouritesMode = false;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            return null;
        }

        @Override
        public
        void onPostExecute (
            Object result)
        {
            try
            {
                hideConnectingIndicator();
                // Appends every movie regardless of group, then applies the stored sort. With the
                // default preference, DataStore.movieItems order is kept.
                displayedChannels.addAll(DataStore.movieItems);

                sortChannels(false);
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    channelTotal = displayedChannels.size();
                    if(channelCountView!=null) {
                        channelCountView.setText("1" +" / "+ channelTotal);
                    }
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }
            catch (Exception e)
            {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs before onCreate, so every resource lookup in this activity goes through the context
     * returned by LocaleContextWrapper.wrap.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public
    void onDestroy ()
    {
        // Marks the activity destroyed so that clockRunnable stops rescheduling itself.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Sorts displayedChannels in place by the stb_sort_Pref_name preference: latest added first,
     * highest rating first, or name A to Z or Z to A. The default or any unknown value leaves the
     * order unchanged. Collections.sort is stable, so items a comparator ties keep their relative
     * order, including items with null fields. refreshAdapter true also notifies the adapter and
     * selects the first item.
     */
    public final void sortChannels(boolean refreshAdapter){
        try {
            SharedPreferences prefs = getSharedPreferences("stb_sort_Pref",
                    Context.MODE_PRIVATE);
            String restoredText = prefs.getString("stb_sort_Pref_name",
                    "stb_sort_default");

            if (!restoredText.equals("stb_sort_default")) {
                //Sort for Latest: newest "added" date first
                if (restoredText.equals("stb_sort_latest")) {
                    Collections.sort(displayedChannels, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie p1, Movie p2) {
                            int flag = 0;
                            try {
                                // Parses both added strings with the pattern MM-dd-yyyy hh:mm:ss
                                // and compares the second to the first, which gives newest first.
                                // A null or unparseable value makes the pair compare equal.
                                if(p1.added != null && p2.added != null) {
                                    String oldTime = p1.added;
                                    String newTime = p2.added;
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                    Date oldDate = sdf.parse(oldTime);
                                    Date newDate = sdf.parse(newTime);
                                    flag = newDate.compareTo(oldDate);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return flag;
                        }
                    });
                    //Sort by rating movies:
                } else if (restoredText.equals("stb_sort_rating")) {
                    Collections.sort(displayedChannels, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie p1, Movie p2) {
                            int flag = 0;
                            try {
                                // Ratings compare as text, case-insensitively and reversed, so
                                // "7.5" sorts ahead of "6.8". A null rating ties with anything.
                                if(p1.rating != null && p2.rating != null) {
                                    flag = p2.rating.compareToIgnoreCase(p1.rating);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return flag;
                        }
                    });

                    //Sort Channels A-Z OR Ascending Order
                } else if (restoredText.equals("stb_sort_ascending")) {

                    Collections.sort(displayedChannels, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie p1, Movie p2) {
                            int flag = 0;
                            try {
                                // Case-insensitive A to Z, so "alien" comes before "Batman". A
                                // null name ties with anything.
                                if(p1.name != null && p2.name != null) {
                                    flag = p1.name.compareToIgnoreCase(p2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return flag;
                        }
                    });

                    //Sort Channels Z-A OR Descending Order
                } else if (restoredText.equals("stb_sort_descending")) {

                    Collections.sort(displayedChannels, new Comparator<Movie>() {
                        @Override
                        public int compare(Movie p1, Movie p2) {
                            int flag = 0;
                            try {
                                // The same comparison with the arguments swapped, which gives Z to
                                // A.
                                if(p1.name != null && p2.name != null) {
                                    flag = p2.name.compareToIgnoreCase(p1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return flag;
                        }
                    });
                }
            }
            // Callers that notify the adapter themselves pass false, which avoids a second
            // refresh.
            if(refreshAdapter) {
                channelAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Hides the indicator that the load tasks' onPreExecute shows. A missing view only logs the
     * exception.
     */
    public void hideConnectingIndicator(){
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlocks a category with an exact match against parentalPin. A wrong PIN shows a toast and keeps the
     * dialog open, so the user can try again. Cancel leaves the list empty.
     */
    public void showLockDialog(final ChannelGroup2 category){
        try {
            final Dialog lockDialog = new Dialog(MoviesOneActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.lock_dialog, null);

            final EditText lockPin = alertLayout.findViewById(R.id.lock_et);
            Button okButton = alertLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = alertLayout.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(alertLayout);
            try {
                //noinspection ConstantConditions
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty or whitespace-only input is rejected with a toast before any
                    // comparison. The comparison itself uses the text as typed, without trimming.
                    if (TextUtils.isEmpty(lockPin.getText().toString())||
                                    lockPin.getText().toString().trim().isEmpty()) {
                            Toast.makeText(MoviesOneActivity.this,
                                    getResources().getString(R.string.field_cannot_empty),
                                    Toast.LENGTH_SHORT).show();
                    } else {
                        if(lockPin.getText().toString().equals(parentalPin)){
                            // A correct PIN appends the group's movies in their stored order,
                            // without sortChannels, to the list the caller cleared.
                            displayedChannels.addAll(category.movies);
                            channelAdapter.notifyDataSetChanged();
                            channelGrid.setSelection(0);
                            if (lockDialog.isShowing()) {
                                lockDialog.dismiss();
                            }
                        }else{
                            Toast.makeText(MoviesOneActivity.this,
                                    getResources().getString(R.string.incorrect_pin),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
