/*
 * Shows a two-pane browser for M3U series, with a category list on the left and a grid of Channel
 * rows on the right. List position 0 is favourites, position 1 is history, and positions from 2 on
 * are playlist genres. Moving the list selection arms a debounced reload through loadRunnable,
 * while a click reloads at once; genre rows are filled by LoadSeriesTask. Every path clears and
 * refills the static seriesList that the grid adapter reads, plus allSeries, which search filters.
 * Favourites and history are stored as AppConstants.serverUrl plus a channel id and mapped back
 * through Channel.channelMap. Clicking a grid item records it in history and starts one of three
 * player activities chosen from shared preferences.
 */
package com.calretec.link4k.M3uVod;

import android.view.WindowManager;

import android.view.Window;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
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

import androidx.core.content.ContextCompat;

import app.adapter.CategoryTextAdapter;
import app.adapter.TextItemAdapter;
import app.base.BaseActivity;
import app.adapter.VodGridAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.Genre;
import app.sort.SortOptionListener;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import com.calretec.link4k.ExoNewMoviesPlayerActivity;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.IjkBoxPlayerActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.VlcM3uMoviesActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class M3uTvSeriesActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity and is shared with the grid adapter, which is built
     * over this same Vector. Every reload clears it, adds rows and then calls notifyDataSetChanged
     * on the main thread. Search narrows it in place, so it can hold fewer rows than allSeries.
     */
    public static Vector<Channel> seriesList = new Vector<>();
    /**
     * Created once, by the first onCreate that finds it null, and reused by later instances. The
     * click, key and result handlers all read and write favourites through it.
     */
    public static FavouritesStore favouritesStore = null;
    public VodGridAdapter seriesAdapter;        //series item grid adapter.....................
    /**
     * Unfiltered copy of the rows loaded for the current genre, favourites or history.
     * showSeriesSearch reads from here and writes matches into seriesList, so a second search
     * covers the whole category again rather than the last result. sortSeries reorders only
     * seriesList, so this copy keeps load order.
     */
    public Vector<Channel> allSeries = new Vector<>();
    public RelativeLayout topLayout;
    
    public HistoryStore historyStore;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;

    public GridView seriesGrid;
    public ListView categoryList;// category tv list...........................
    public TextView movieNameText;
    public TextView dateTimeText;
    public ImageView posterImage;

    /**
     * Shown while a debounced category reload is pending and hidden by loadRunnable when the
     * reload runs. Its visibility is the flag the list selection listener checks to decide whether
     * a reload is already queued.
     */
    public ImageView sampleImage;
    public ImageView searchButton;
    public Button sortButton;
    public TextView groupText;
    public LinearLayout groupInfoLayout;
    public TextView countText;

    /**
     * Holds both panes; the key listeners scroll it left to reveal the category list and right to
     * bring the grid into view.
     */
    public HorizontalScrollView horizontalScroll;

    /**
     * One-based index shown on the left of the count text. The grid selection handler sets it to
     * position + 1, and favourite rebuilds, history rebuilds and searches reset it to 1.
     */
    public int currentPosition = 0;
    /**
     * Number of rows in seriesList at the last count update, shown as the right side of "current /
     * total".
     */
    public int totalCount;
    public boolean isTablet;

    /**
     * Set by a grid long press while its dialog is open; onItemClick ignores clicks while it is
     * true. The dialog buttons and a category selection clear it.
     */
    public boolean itemActionBusy = false;
    /**
     * Set when back is pressed on the grid and cleared by the next onKeyDown for back, which then
     * consumes that press instead of finishing.
     */
    public boolean categoryPanelOpen;
    /**
     * False until the first category selection callback after onCreate. That first callback only
     * sets it, so the initial selection does not start a reload.
     */
    public boolean categoryReady;
    /**
     * Tells loadRunnable whether the pending reload has already happened. A selection clears it,
     * and loadRunnable sets it just before reloading.
     */
    public boolean categoryLoaded;
    
    /**
     * This is a list position, not a DataStore.genreList index; category rows use index position
     * - 2.
     */
    public int selectedCategory = 2;

    /**
     * Id of the item that a favourite dialog or the favourite key acts on. It is stored bare and
     * prefixed with AppConstants.serverUrl only when the store is touched.
     */
    public String selectedItemKey = "";

    /**
     * At most one of these two flags is true. A favourites load sets favouriteMode, a history load
     * sets historyMode, and LoadSeriesTask clears both. They decide which long-press dialog
     * appears and whether removing a favourite rebuilds the grid.
     */
    public boolean favouriteMode = false;
    public boolean historyMode = false;
    public boolean isDestroyed;
    /**
     * SystemClock.uptimeMillis of the latest category selection; loadRunnable waits until more
     * than 500 ms have passed since it.
     */
    public long lastSelectTime;


    /**
     * Refreshes the clock text and posts itself again on a new main-thread Handler every 20
     * seconds until onDestroy sets isDestroyed. A run already posted when the activity is
     * destroyed still fires once, writes the text and then stops. The text shows hours and
     * minutes, a bar, then the full weekday and date in the default locale.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                TextView textView = M3uTvSeriesActivity.this.dateTimeText;
                if (textView != null) {
                    textView.setText(hourFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                }
                if (!isDestroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Mira", "Exception in setTime");
            }
        }
    };


    /**
     * Looks up the category off the main thread, then fills the shared series lists and refreshes
     * the grid in onPostExecute.
     * It only appends, so callers must clear seriesList and allSeries before executing it or the
     * old rows remain.
     */
    public class LoadSeriesTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when the lookup throws,
         * for example when selectedCategory - 2 is past the end of genreList, and then no rows are
         * added.
         */
        private Genre categoryItem;

        @Override
        public String doInBackground(String... strings) {
            try {
                // The mode flags are cleared here, off the main thread, before the lookup. A genre
                // row is neither favourites nor history, so a long press afterwards offers the add
                // or remove favourite dialog.
                M3uTvSeriesActivity.this.historyMode = false;
                M3uTvSeriesActivity.this.favouriteMode = false;
                // Favourites and history take list positions 0 and 1, so a category row at
                // position p reads DataStore.genreList index p - 2. For example, position 5 loads
                // category index 3. This is also why onCreate loads index 0 while the list selects
                // position 2.
                this.categoryItem = (Genre) DataStore.genreList.get(M3uTvSeriesActivity.this.selectedCategory - 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            try {
                // Shows the small loading indicator while the lookup runs. onPostExecute hides it
                // on both its normal path and its failing path.
                M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String str) {
            try {
                try {
                    M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appends to both lists and sorts seriesList with the saved sort mode without
                // redrawing, because the calls below redraw once. When categoryItem is null the
                // grid is still refreshed, and the count reads "1 / 0" since callers clear the
                // lists first.
                if (this.categoryItem != null) {
                    M3uTvSeriesActivity.seriesList.addAll(this.categoryItem.items);
                    M3uTvSeriesActivity.this.allSeries.addAll(this.categoryItem.items);
                    sortSeries(false);
                }
                // Runs on the main thread, where seriesList is filled, so this is the point where
                // the adapter sees the new rows.
                M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                M3uTvSeriesActivity.this.seriesGrid.invalidate();
                // Jumps to the first row. totalCount is only updated after this, so the count text
                // is written again below with the new size.
                M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                try {
                    M3uTvSeriesActivity.this.totalCount = M3uTvSeriesActivity.seriesList.size();
                    if (M3uTvSeriesActivity.this.countText != null) {
                        M3uTvSeriesActivity.this.countText.setText("1 / " + M3uTvSeriesActivity.this.totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                try {
                    M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                e2.printStackTrace();
            }
        }
    }



    /**
     * Records the item in history, then starts a player chosen by the "appplayer" value in the
     * "playerPreferences" file. "vodijkplayer" picks IjkBoxPlayerActivity, "vodexoplayer" or a
     * missing value picks ExoNewMoviesPlayerActivity, and any other value picks
     * VlcM3uMoviesActivity. All three get the same extras, with mIndex as the grid position and
     * catIndex as the list position, so catIndex 2 means the first genre. The method is static and
     * takes the activity as its first argument. A failed history save is only logged, and playback
     * still starts.
     */
    public static void playSeries(M3uTvSeriesActivity m3uTvSeriesActivity, Channel series,int mIndex) {
        Intent intent;
        try {
            m3uTvSeriesActivity.saveToHistory(series);
        }catch (Exception e) {
            try {
                e.printStackTrace();
            }catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            SharedPreferences myPrefs = m3uTvSeriesActivity.getSharedPreferences("playerPreferences",MODE_PRIVATE);
            String spApPlyr = myPrefs.getString("appplayer","vodexoplayer");

            if (spApPlyr.equals("vodijkplayer")){
                intent = new Intent(m3uTvSeriesActivity, IjkBoxPlayerActivity.class);
                intent.putExtra("url", series.url);
                intent.putExtra("name", series.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", series.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", mIndex);
                intent.putExtra("catIndex",  m3uTvSeriesActivity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", series.id);
                intent.putExtra("mGenre", "");
            }
            else if(spApPlyr.equals("vodexoplayer")){
                intent = new Intent(m3uTvSeriesActivity, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", series.url);
                intent.putExtra("name", series.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", series.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", mIndex);
                intent.putExtra("catIndex",  m3uTvSeriesActivity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", series.id);
                intent.putExtra("mGenre", "");
            }
            else {
                intent = new Intent(m3uTvSeriesActivity, VlcM3uMoviesActivity.class);
                intent.putExtra("url", series.url);
                intent.putExtra("name", series.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", series.name);
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", mIndex);
                intent.putExtra("catIndex",  m3uTvSeriesActivity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", series.id);
                intent.putExtra("mGenre", "");
            }

            // These extras are set on whichever intent was built above, so every player receives
            // them.
            intent.putExtra("mYear", "");

            intent.putExtra("portal", "abnormal_series");
            // With request code 99 the result reaches onActivityResult, which for that code only
            // logs and hides the system UI again.
            m3uTvSeriesActivity.startActivityForResult(intent, 99);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }







    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first in onCreate, ahead of the first read of DataStore.genreList below.
        PlaylistLoader.load();

        // The tablet flag comes from a boolean resource and the density from the default display.
        // Together with the UI mode service they feed HomeActivity.isTvDevice, which picks the TV
        // or standard layout here and again for the adapters and dialogs.
        isTablet =getResources().getBoolean(R.bool.isTablet);
        displayMetrics =new DisplayMetrics();
        Display display =getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("M3uTvSeriesActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+ displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager=(UiModeManager)getSystemService(UI_MODE_SERVICE);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_series_tv);
        }else {
            setContentView(R.layout.activity_m3u_tv_series);
        }

        if (isTablet) {
            // Both branches set the same two flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// for fullscreen all activity
            getWindow().getDecorView().setSystemUiVisibility(8);
            // Only the tablet branch also hides the action bar and calls
            // HomeActivity.hideSystemUi. onActivityResult calls hideSystemUi again after any
            // result, on every device.
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// for fullscreen all activity
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously with Glide. The setting-background
            // colour is shown while it loads and is kept if the load fails; clearing the target
            // leaves the last background in place.
            Glide.with(this).load(R.drawable.back1133).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Drawable drawable = (Drawable) resource;
                    M3uTvSeriesActivity.this.topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    M3uTvSeriesActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    M3uTvSeriesActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });

        }catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        //top  rel layout movies details.....................
        this.movieNameText = (TextView) findViewById(R.id.movie_name_is);
        TextView genreText = (TextView) findViewById(R.id.genre);
        TextView ageText = (TextView) findViewById(R.id.age);
        TextView yearText = (TextView) findViewById(R.id.year);
        TextView lengthText = (TextView) findViewById(R.id.length);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        TextView directorText = (TextView) findViewById(R.id.director);
        TextView actorsText = (TextView) findViewById(R.id.actors);
        TextView descriptionText = (TextView) findViewById(R.id.description);
        this.posterImage = (ImageView) findViewById(R.id.poster);
        
        // seriesList is static, so without this clear, rows from an earlier instance would still
        // be in the Vector the grid is about to show. allSeries is cleared with it to keep the two
        // in step.
        seriesList.clear();
        this.allSeries.clear();

        this.groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        this.groupText = (TextView) findViewById(R.id.channels_category);
        this.categoryReady = false;
        this.historyStore = new HistoryStore(this);

        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        
        // Passes "no" because seriesAdapter is not created until further down. This call therefore
        // only rebuilds DataStore.favouriteIds from the store.
        refreshFavourites("no");
        // Soft input mode 2 is WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN, so the keyboard
        // is not opened when the screen appears.
        getWindow().setSoftInputMode(2);
        try {
            // Writes the clock once right away, then hands over to clockRunnable after 20 seconds.
            this.dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            this.dateTimeText.setText(hourFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
            new Handler().postDelayed(this.clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //bottom linear layout.. list items................
        this.horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        this.sampleImage = (ImageView) findViewById(R.id.sample_img);
        this.searchButton = (ImageView) findViewById(R.id.search_btn);
        this.sortButton = (Button) findViewById(R.id.sort_btn);
        // Search and sort stay hidden while the category list has focus. They appear 700 ms after
        // focus moves right into the grid.
        this.searchButton.setVisibility(View.INVISIBLE);
        this.sortButton.setVisibility(View.INVISIBLE);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                M3uTvSeriesActivity.this.showSearchDialog();
            }
        });
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortSeriesOptionsDialog(seriesList);
            }
        });
        
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.seriesGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.countText = (TextView) findViewById(R.id.channels_count);
        // Key code 4 with action 0 is a back key down. The listener scrolls the container left (17
        // is View.FOCUS_LEFT) to reveal the category list and returns false, so the same press
        // still reaches onKeyDown, which sees categoryPanelOpen and consumes it.
        this.seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != 4 || event.getAction() != 0) {
                    return false;
                }
                M3uTvSeriesActivity.this.categoryPanelOpen = true;
                M3uTvSeriesActivity.this.horizontalScroll.setSmoothScrollingEnabled(true);
                M3uTvSeriesActivity.this.horizontalScroll.arrowScroll(17);
                if (M3uTvSeriesActivity.this.groupInfoLayout != null) {
                    M3uTvSeriesActivity.this.groupInfoLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Key code 22 with action 0 is a D-pad right key down. Focus jumps to the first grid row
        // and the container scrolls right (66 is View.FOCUS_RIGHT). Returning false leaves the
        // event unconsumed for later handlers.
        this.categoryList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == 22 && event.getAction() == 0) {
                    try {
                        Log.d("M3uTvSeriesActivity", "onKey: calls");
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                        M3uTvSeriesActivity.this.seriesGrid.requestFocus();
                        M3uTvSeriesActivity.this.horizontalScroll.setSmoothScrollingEnabled(true);
                        M3uTvSeriesActivity.this.horizontalScroll.arrowScroll(66);
                        if (M3uTvSeriesActivity.this.groupInfoLayout != null) {
                            M3uTvSeriesActivity.this.groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                        // The buttons are shown after a 700 ms delay, and only when both views
                        // exist.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!(M3uTvSeriesActivity.this.searchButton == null || M3uTvSeriesActivity.this.sortButton == null)) {
                                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.VISIBLE);
                                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Whenever the category list regains focus, the group info and both buttons are hidden, so
        // the buttons stay off while categories are browsed.
        this.categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (M3uTvSeriesActivity.this.groupInfoLayout != null) {
                        M3uTvSeriesActivity.this.groupInfoLayout.setVisibility(View.GONE);
                    }
                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.INVISIBLE);
                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        // Pairs the list and the grid so that left and right focus moves go straight between them.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.seriesGrid.setNextFocusLeftId(R.id.cat_list);

        // TV devices get CategoryTextAdapter and other devices get TextItemAdapter, both over
        // DataStore.getPlaceholderItemsB(). The rows' data is not read from here; loads read
        // DataStore.genreList, the favourites store or the history store.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            this.categoryList.setAdapter(new CategoryTextAdapter(this, DataStore.getPlaceholderItemsB(),1));

        }else {
            this.categoryList.setAdapter(new TextItemAdapter(this, DataStore.getPlaceholderItemsB(),1));

        }


        this.categoryList.requestFocus();
        // Position 2 is the first genre row and matches the default selectedCategory. The data for
        // it is loaded directly below from genreList index 0, not through the selection listener.
        this.categoryList.setSelection(2);

        // The adapter wraps the static seriesList itself. Later code therefore changes the Vector
        // and calls notifyDataSetChanged instead of replacing the adapter.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            this.seriesAdapter = new VodGridAdapter(this, R.layout.category_text_item_androidtv, seriesList);
        }else {
            this.seriesAdapter = new VodGridAdapter(this, R.layout.category_text_item95, seriesList);
        }
        
        try {
            // Initial load of genre index 0 into both lists, sorted with the saved mode.
            // setAdapter is inside this try, so if genreList is empty, get(0) throws first and the
            // exception is only logged.
            Genre categoryItem = (Genre) DataStore.genreList.get(0);
            seriesList.addAll(categoryItem.items);
            this.allSeries.addAll(categoryItem.items);

            sortSeries(false);

            this.seriesAdapter.notifyDataSetChanged();
            this.seriesGrid.setAdapter(this.seriesAdapter);
            this.seriesGrid.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The count starts as "1 / n" for the loaded rows; with no rows it reads "1 / 0".
            this.totalCount = seriesList.size();
            if (this.countText != null) {
                TextView textView = this.countText;
                textView.setText("1 / " + this.totalCount);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Fires as the list selection moves, for example on D-pad up or down. It updates the group
        // label from the row's label view and, once categoryReady is set, debounces a reload. The
        // first selection of a burst posts loadRunnable and shows sampleImage. Later selections
        // while sampleImage is visible only move lastSelectTime forward, so one reload runs once
        // 500 ms have passed since the last move. For example, selections at 0 ms and 300 ms give
        // a single reload at about 900 ms, for the second row only.
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    M3uTvSeriesActivity.this.itemActionBusy = false;
                    TextView textView = (TextView) view.findViewById(R.id.label);
                    if (!(textView == null || M3uTvSeriesActivity.this.groupText == null)) {
                        M3uTvSeriesActivity.this.groupText.setText("Group  |" + "  " + textView.getText().toString());
                    }
                    if (M3uTvSeriesActivity.this.categoryReady) {
                        M3uTvSeriesActivity.this.selectedCategory = position;
                        if (M3uTvSeriesActivity.this.sampleImage.getVisibility() == View.VISIBLE) {
                            M3uTvSeriesActivity.this.lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            M3uTvSeriesActivity.this.categoryLoaded = false;
                            new Handler().postDelayed(M3uTvSeriesActivity.this.loadRunnable, 100);
                            M3uTvSeriesActivity.this.lastSelectTime = SystemClock.uptimeMillis();
                            M3uTvSeriesActivity.this.sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check, so only the very first callback is skipped.
                    M3uTvSeriesActivity.this.categoryReady = true;
                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.INVISIBLE);
                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.INVISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Plays the row at the clicked position from seriesList, the same Vector the adapter
        // shows, so positions still match after searches and sorts. Clicks are ignored while a
        // long-press dialog has itemActionBusy set.
        this.seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (!M3uTvSeriesActivity.this.itemActionBusy) {
                        Channel series = (Channel) M3uTvSeriesActivity.seriesList.get(position);
                        if (series != null) {
                            playSeries(M3uTvSeriesActivity.this, series, position);
                        } else {
                            Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A long press sets itemActionBusy and opens one of two dialogs: a delete-from-history
        // prompt in history mode, otherwise a favourite prompt. It returns false, leaving the
        // event unconsumed; itemActionBusy is what keeps onItemClick from starting playback
        // meanwhile.
        this.seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                M3uTvSeriesActivity.this.itemActionBusy = true;
                if (M3uTvSeriesActivity.this.historyMode) {
                    final Channel channel = (Channel) M3uTvSeriesActivity.seriesList.get(position);
                    if (channel != null) {
                        final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
                        View inflate = M3uTvSeriesActivity.this.getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(inflate);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView textView = (TextView) inflate.findViewById(R.id.history_text);
                        final Button button = (Button) inflate.findViewById(R.id.dialog_yes);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Removes the history key, then rebuilds both lists from the
                                    // store exactly as selecting position 1 does, walking stored
                                    // keys from the end. The count is then reset to the first row.
                                    M3uTvSeriesActivity.this.historyStore.remove(AppConstants.serverUrl + channel.id);
                                    M3uTvSeriesActivity.seriesList.clear();
                                    M3uTvSeriesActivity.this.allSeries.clear();
                                    Vector<String> history = M3uTvSeriesActivity.this.historyStore.getAll();
                                    for (int i = history.size() - 1; i >= 0; i--) {
                                        String key = (String) history.get(i);
                                        try {
                                            // A key counts only if it starts with the current
                                            // serverUrl and the rest is an id still present in
                                            // Channel.channelMap. For example, with a prefix of
                                            // "srv/", the key "srv/42" yields id "42", which is
                                            // added if channelMap has it; a key stored under
                                            // another prefix is skipped.
                                            if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                                M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                                M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                                    M3uTvSeriesActivity.this.seriesGrid.invalidate();
                                    M3uTvSeriesActivity.this.categoryList.clearFocus();
                                    try {
                                        // The count resets to the first row over the new size, for
                                        // example "1 / 3" after deleting one of four history rows.
                                        M3uTvSeriesActivity.this.currentPosition = 1;
                                        M3uTvSeriesActivity.this.totalCount = M3uTvSeriesActivity.seriesList.size();
                                        if (M3uTvSeriesActivity.this.countText != null) {
                                            TextView textView = M3uTvSeriesActivity.this.countText;
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("");
                                            sb.append(M3uTvSeriesActivity.this.currentPosition);
                                            sb.append(" / ");
                                            sb.append(M3uTvSeriesActivity.this.totalCount);
                                            textView.setText(sb.toString());
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    M3uTvSeriesActivity.this.itemActionBusy = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        });
                        Button button2 = (Button) inflate.findViewById(R.id.dialog_no);
                        button2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    M3uTvSeriesActivity.this.itemActionBusy = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        // Not cancelable, so the dialog closes only through Yes or No, and each of
                        // those clears itemActionBusy.
                        dialog.setCancelable(false);
                        textView.setText("Do you want to delete " + channel.name + " from history?");
                        dialog.show();
                    }
                } else {
                    final Channel series = M3uTvSeriesActivity.seriesList.get(position);
                    if (series != null) {
                        final Dialog dialog2 = new Dialog(M3uTvSeriesActivity.this);
                        View inflate2 = M3uTvSeriesActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(inflate2);
                        try {
                            dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        TextView textView2 = (TextView) inflate2.findViewById(R.id.fav_text);
                        Button button3 = (Button) inflate2.findViewById(R.id.dialog_okay);
                        Button button4 = (Button) inflate2.findViewById(R.id.dialog_cancel);
                        // The button handlers below read this field, not series, when they touch
                        // the store.
                        M3uTvSeriesActivity.this.selectedItemKey = series.id;
                        // In favourites mode the dialog always offers removal. Removing rebuilds
                        // the grid from the store so the item disappears at once, and
                        // DataStore.favouriteIds is rebuilt in the same pass.
                        if (M3uTvSeriesActivity.this.favouriteMode) {
                            textView2.setText("Do you want to remove " + series.name + " from Favorite?");
                            button3.setText("Remove");
                            button3.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uTvSeriesActivity.favouritesStore.remove(AppConstants.serverUrl + M3uTvSeriesActivity.this.selectedItemKey);
                                        M3uTvSeriesActivity.seriesList.clear();
                                        M3uTvSeriesActivity.this.allSeries.clear();
                                        DataStore.favouriteIds.clear();
                                        Iterator it = M3uTvSeriesActivity.favouritesStore.getAll().iterator();
                                        while (it.hasNext()) {
                                            String str = (String) it.next();
                                            try {
                                                if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                                    M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                                    M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                                    DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d("M3uTvSeriesActivity", "onClick: " + M3uTvSeriesActivity.seriesList.size());
                                        M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                                        M3uTvSeriesActivity.this.seriesGrid.invalidate();
                                        M3uTvSeriesActivity.this.categoryList.clearFocus();
                                        Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        try {
                                            M3uTvSeriesActivity.this.currentPosition = 1;
                                            M3uTvSeriesActivity.this.totalCount = M3uTvSeriesActivity.seriesList.size();
                                            if (M3uTvSeriesActivity.this.countText != null) {
                                                TextView textView = M3uTvSeriesActivity.this.countText;
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("");
                                                sb.append(M3uTvSeriesActivity.this.currentPosition);
                                                sb.append(" / ");
                                                sb.append(M3uTvSeriesActivity.this.totalCount);
                                                textView.setText(sb.toString());
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    // These steps run after the try, so the busy flag is cleared
                                    // and the dialog closed even when the rebuild throws.
                                    M3uTvSeriesActivity.this.itemActionBusy = false;
                                    if (dialog2.isShowing()) {
                                        dialog2.dismiss();
                                    }
                                }

                            });
                            button4.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uTvSeriesActivity.this.itemActionBusy = false;
                                        if (dialog2.isShowing()) {
                                            dialog2.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        } else {
                            // Outside favourites mode, the prompt text is chosen from the store
                            // when the dialog opens. The button handler checks the store again
                            // when pressed, so the action taken follows the store's state at click
                            // time.
                            Vector<String> favourites = M3uTvSeriesActivity.favouritesStore.getAll();
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append(AppConstants.serverUrl);
                            sb2.append(M3uTvSeriesActivity.this.selectedItemKey);
                            if (favourites.contains(sb2.toString())) {
                                textView2.setText("Do you want to remove " + series.name + " from Favourite?");
                                button3.setText("Remove");
                            } else {
                                textView2.setText("Do you want to add " + series.name + " to Favourite?");
                                button3.setText("Add");
                            }
                            button3.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    Vector<String> favourites = M3uTvSeriesActivity.favouritesStore.getAll();


                                    StringBuilder sb = new StringBuilder();
                                    sb.append(AppConstants.serverUrl);
                                    sb.append(M3uTvSeriesActivity.this.selectedItemKey);
                                    if (favourites.contains(sb.toString())) {
                                        M3uTvSeriesActivity.favouritesStore.remove(AppConstants.serverUrl + M3uTvSeriesActivity.this.selectedItemKey);
                                        Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        M3uTvSeriesActivity.favouritesStore.add(AppConstants.serverUrl + M3uTvSeriesActivity.this.selectedItemKey);
                                        Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();

                                    }
                                    // Only the id set and the drawing are refreshed. seriesList is
                                    // left as it is, since the item stays listed in its category
                                    // whether or not it is a favourite.
                                    M3uTvSeriesActivity.this.refreshFavourites("yes");
                                    M3uTvSeriesActivity.this.itemActionBusy = false;
                                    if (dialog2.isShowing()) {
                                        dialog2.dismiss();
                                    }
                                }

                            });
                            button4.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uTvSeriesActivity.this.itemActionBusy = false;
                                        if (dialog2.isShowing()) {
                                            dialog2.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }
                        dialog2.setCancelable(false);
                        dialog2.show();
                    }
                }
                return false;
            }
        });

        // Runs as the grid selection moves. It shows the row's name, loads the same placeholder
        // drawable into the poster every time, and writes position + 1 as the current index;
        // position 4 of 30 reads "5 / 30". totalCount is not recomputed here, so it keeps the
        // value from the last load or search.
        this.seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Channel series = (Channel) M3uTvSeriesActivity.seriesList.get(position);
                    if (series != null) {
                        M3uTvSeriesActivity.this.movieNameText.setText(series.name);
                        try {
                            Glide.with(M3uTvSeriesActivity.this).load(R.drawable.placeholderblue1).into(M3uTvSeriesActivity.this.posterImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        M3uTvSeriesActivity.this.currentPosition = position + 1;
                        if (M3uTvSeriesActivity.this.countText != null) {
                            TextView textView = M3uTvSeriesActivity.this.countText;
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(M3uTvSeriesActivity.this.currentPosition);
                            sb.append(" / ");
                            sb.append(M3uTvSeriesActivity.this.totalCount);
                            textView.setText(sb.toString());
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Loads the clicked row at once, with no debounce. Position 0 rebuilds favourites,
        // position 1 rebuilds history, and any other position starts LoadSeriesTask, which reads
        // genreList at position - 2. Both lists are cleared first in all three cases.
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    M3uTvSeriesActivity.this.selectedCategory = position;
                    M3uTvSeriesActivity.seriesList.clear();
                    M3uTvSeriesActivity.this.allSeries.clear();
                    if (position == 0) {
                        // The favourite id set is rebuilt alongside the grid, from the same walk
                        // over the store.
                        DataStore.favouriteIds.clear();
                        M3uTvSeriesActivity.this.historyMode = false;
                        M3uTvSeriesActivity.this.favouriteMode = true;

                        Iterator it = M3uTvSeriesActivity.favouritesStore.getAll().iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            try {
                                if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                    M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                        M3uTvSeriesActivity.this.seriesGrid.invalidate();
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                    } else if (position == 1) {
                        M3uTvSeriesActivity.this.historyMode = true;
                        M3uTvSeriesActivity.this.favouriteMode = false;

                        // History is walked from its last stored key to its first, so the grid
                        // shows it in the reverse of getAll's order. Favourites keep getAll's
                        // order.
                        Vector<String> history = M3uTvSeriesActivity.this.historyStore.getAll();
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String key = (String) history.get(i);
                            try {
                                if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                        M3uTvSeriesActivity.this.seriesGrid.invalidate();
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                    } else {
                        new LoadSeriesTask().execute(new String[0]);
                    }
                    try {
                        // For a genre row, the task's onPostExecute has not run yet, since it is
                        // queued on this same main thread. seriesList is therefore empty here, and
                        // the count shows currentPosition over 0 until onPostExecute writes "1 /
                        // n". currentPosition is not reset on this path, so the left number keeps
                        // its old value.
                        M3uTvSeriesActivity.this.totalCount = M3uTvSeriesActivity.seriesList.size();
                        if (M3uTvSeriesActivity.this.countText != null) {
                            TextView textView = M3uTvSeriesActivity.this.countText;
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(M3uTvSeriesActivity.this.currentPosition);
                            sb.append(" / ");
                            sb.append(M3uTvSeriesActivity.this.totalCount);
                            textView.setText(sb.toString());
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }

        });
    }
    /**
     * Rebuilds DataStore.favouriteIds from the store, keeping only ids under the current serverUrl
     * that are in Channel.channelMap. When the argument equals "yes" (ignoring case), it also
     * redraws the grid; any other value, such as "no", skips the redraw. If favouritesStore is
     * null, the id set is left unchanged, but the redraw still happens when asked.
     */
    public final void refreshFavourites(String notifyListData) {
        try {
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                Iterator it = favouritesStore.getAll().iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    try {
                        if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                            DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (notifyListData.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesActivity", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                this.seriesAdapter.notifyDataSetChanged();
                this.seriesGrid.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    // Waits until the category selection has settled for 500 ms before reloading the grid
    public Runnable loadRunnable = new Runnable() {
        public void run() {
            try {
                // Each run checks the time since lastSelectTime. At 500 ms or less it returns,
                // first reposting itself for another 100 ms unless categoryLoaded is already true.
                // Past 500 ms it marks the load done and hides sampleImage, which lets the next
                // selection post a fresh runnable.
                if (SystemClock.uptimeMillis() - M3uTvSeriesActivity.this.lastSelectTime <= 500) {
                    if (!M3uTvSeriesActivity.this.categoryLoaded) {
                        new Handler().postDelayed(M3uTvSeriesActivity.this.loadRunnable, 100);
                    }
                    return;
                }
                M3uTvSeriesActivity.this.categoryLoaded = true;
                M3uTvSeriesActivity.this.sampleImage.setVisibility(View.GONE);
                try {
                    M3uTvSeriesActivity.seriesList.clear();
                    M3uTvSeriesActivity.this.allSeries.clear();
                    // Same three-way load as a category click, keyed on the selectedCategory set
                    // by the selection listener.
                    if (M3uTvSeriesActivity.this.selectedCategory == 0) {
                        DataStore.favouriteIds.clear();
                        M3uTvSeriesActivity.this.historyMode = false;
                        M3uTvSeriesActivity.this.favouriteMode = true;

                        Iterator it = M3uTvSeriesActivity.favouritesStore.getAll().iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            try {
                                if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                    M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                        M3uTvSeriesActivity.this.seriesGrid.invalidate();
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                    } else if (M3uTvSeriesActivity.this.selectedCategory == 1) {
                        M3uTvSeriesActivity.this.historyMode = true;
                        M3uTvSeriesActivity.this.favouriteMode = false;

                        Vector<String> history = M3uTvSeriesActivity.this.historyStore.getAll();
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String key = (String) history.get(i);
                            try {
                                if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    M3uTvSeriesActivity.seriesList.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    M3uTvSeriesActivity.this.allSeries.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                        M3uTvSeriesActivity.this.seriesGrid.invalidate();
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                    } else {
                        new LoadSeriesTask().execute(new String[0]);
                    }
                    try {
                        M3uTvSeriesActivity.this.totalCount = M3uTvSeriesActivity.seriesList.size();
                        if (M3uTvSeriesActivity.this.countText != null) {
                            TextView textView = M3uTvSeriesActivity.this.countText;
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(M3uTvSeriesActivity.this.currentPosition);
                            sb.append(" / ");
                            sb.append(M3uTvSeriesActivity.this.totalCount);
                            textView.setText(sb.toString());
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    };

    /**
     * Back first clears the category panel state set by the grid key listener and consumes the
     * press; otherwise it finishes the activity and still passes the key to super. Menu (82) and
     * AppConstants.KEY_SEARCH open search, and AppConstants.keyFavourite toggles the favourite
     * state of the selected grid row.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (this.categoryPanelOpen) {
                this.categoryPanelOpen = false;
                return true;
            }
            finish();
        } else if (keyCode == 82 || keyCode == AppConstants.KEY_SEARCH) {
            showSearchDialog();
        } else if (keyCode == AppConstants.keyFavourite) {
            try {
                // getSelectedItemPosition returns -1 when nothing is selected, so get throws, the
                // exception is only logged, and nothing changes.
                if (!(seriesList == null || this.seriesGrid == null || seriesList.get(this.seriesGrid.getSelectedItemPosition()) == null)) {
                    
                    this.selectedItemKey = seriesList.get(this.seriesGrid.getSelectedItemPosition()).id;

                    // Mirrors the long-press dialog. In favourites mode the item is removed and
                    // the grid rebuilt; otherwise it is added or removed according to its presence
                    // in the store, and only the id set and the drawing are refreshed.
                    if (this.favouriteMode) {
                        favouritesStore.remove(AppConstants.serverUrl + this.selectedItemKey);
                        seriesList.clear();
                        this.allSeries.clear();
                        DataStore.favouriteIds.clear();
                        Iterator it = favouritesStore.getAll().iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            try {
                                if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                    seriesList.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    this.allSeries.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        Log.d("M3uTvSeriesActivity", "onClick: " + seriesList.size());
                        this.seriesAdapter.notifyDataSetChanged();
                        this.seriesGrid.invalidate();
                        this.categoryList.clearFocus();
                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        try {
                            this.currentPosition = 1;
                            this.totalCount = seriesList.size();
                            if (this.countText != null) {
                                TextView textView = this.countText;
                                StringBuilder sb = new StringBuilder();
                                sb.append("");
                                sb.append(this.currentPosition);
                                sb.append(" / ");
                                sb.append(this.totalCount);
                                textView.setText(sb.toString());
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    } else {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(AppConstants.serverUrl);
                        sb2.append(this.selectedItemKey);
                        if (favouritesStore.getAll().contains(sb2.toString())) {
                            favouritesStore.remove(AppConstants.serverUrl + this.selectedItemKey);
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        } else {
                            favouritesStore.add(AppConstants.serverUrl + this.selectedItemKey);
                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                        refreshFavourites("yes");
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        // Reached for every key except a back press that clears categoryPanelOpen, so search and
        // favourite keys are passed on to the base class as well.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a sort dialog with three checkboxes and ticks the one for the saved mode: p1 for
     * default, p4 for ascending and p5 for descending. A saved latest or rating mode leaves all
     * three unticked. Each box gets a SortOptionListener built with the other two boxes and its
     * own mode name.
     */
    private void sortSeriesOptionsDialog(Vector<Channel> vector) {
        String TAG = "M3uTvSeriesActivity";
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            }else {
                dialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox checkBox4 = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox checkBox5 = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
            // Same preference file and key that sortSeries reads, so the ticked box matches the
            // mode sortSeries applies.
            SharedPreferences sharedPrefMode = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);

            String TAG_NAME = "stb_series_sort_Pref_name";

            String sortBy = sharedPrefMode.getString(TAG_NAME, "stb_series_sort_default");
            Log.d(TAG, "=>: "+sortBy);
            if (sortBy.equals("stb_series_sort_default")) {
                checkBox.setChecked(true);
            } else if (!sortBy.equals("stb_series_sort_latest")) {
                if (!sortBy.equals("stb_series_sort_rating")) {
                    if (sortBy.equals("stb_series_sort_ascending")) {
                        checkBox4.setChecked(true);
                    } else if (sortBy.equals("stb_series_sort_descending")) {
                        checkBox5.setChecked(true);
                    }
                }
            }
            checkBox.setOnClickListener(new SortOptionListener(this, checkBox4, checkBox5, "default"));
            checkBox4.setOnClickListener(new SortOptionListener(this, checkBox, checkBox5, "ascending"));
            checkBox5.setOnClickListener(new SortOptionListener(this, checkBox, checkBox4, "descending"));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reorders seriesList in place by the saved mode. Ascending and descending compare names
     * ignoring case, so "alpha", "Beta", "gamma" sorts in that order ascending and in reverse
     * descending. Default, latest, rating and any unknown value leave the order as loaded. With
     * update true it also redraws and selects the first row; the loaders pass false because they
     * redraw right after.
     */
    public final void sortSeries(boolean update) {
        try {
            SharedPreferences sharedPrefMode = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);

            String TAG_NAME = "stb_series_sort_Pref_name";
            String TAG_DEFAULT = "stb_series_sort_default";
            String TAG_LATEST = "stb_series_sort_latest";
            String TAG_RATING = "stb_series_sort_rating";
            String TAG_ASC = "stb_series_sort_ascending";
            String TAG_DES = "stb_series_sort_descending";

            String sortBy = sharedPrefMode.getString(TAG_NAME, TAG_DEFAULT);
            if (!sortBy.equals(TAG_DEFAULT)) {
                if (!sortBy.equals(TAG_LATEST)) {
                    if (!sortBy.equals(TAG_RATING)) {
                        if (sortBy.equals(TAG_ASC)) {
                            Collections.sort(seriesList, new Comparator<Channel>() {
                                @Override
                                public int compare(Channel o1, Channel o2) {
                                    return o1.name.compareToIgnoreCase(o2.name);
                                }
                            });
                        } else if (sortBy.equals(TAG_DES)) {
                            Collections.sort(seriesList, new Comparator<Channel>() {
                                @Override
                                public int compare(Channel o1, Channel o2) {
                                    return o2.name.compareToIgnoreCase(o1.name);
                                }
                            });
                        }
                    }
                }
            }
            if (update) {
                this.seriesAdapter.notifyDataSetChanged();
                this.seriesGrid.invalidate();
                this.seriesGrid.setSelection(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Adds the key serverUrl + id to the history store only when it is not already there, so
     * replaying an item neither duplicates it nor changes its place. With a null historyStore
     * nothing is recorded.
     */
    public final void saveToHistory(Channel channelItem) {
        try {
            if (this.historyStore != null) {
                Vector history = this.historyStore.getAll();
                StringBuilder sb = new StringBuilder();
                sb.append(AppConstants.serverUrl);
                sb.append(channelItem.id);
                if (!history.contains(sb.toString())) {
                    HistoryStore store = this.historyStore;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(AppConstants.serverUrl);
                    sb2.append(channelItem.id);
                    store.add(sb2.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the search dialog with the TV or standard layout. OK rejects blank or whitespace-only
     * text with a toast and keeps the dialog open; otherwise it closes the dialog and filters
     * through showSeriesSearch using the untrimmed text.
     */
    public void showSearchDialog() {
        try {

            final Dialog dialog = new Dialog(this);
            View inflate = null;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                inflate = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                inflate = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }
            final EditText editText = (EditText) inflate.findViewById(R.id.search_et);
            Button button = (Button) inflate.findViewById(R.id.search_ok_button);
            Button button2 = (Button) inflate.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (editText != null && editText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Passes the static seriesList and the grid adapter, so the filtered rows
                    // replace what the grid shows.
                    M3uTvSeriesActivity.this.showSeriesSearch(editText.getText().toString(), M3uTvSeriesActivity.seriesList, M3uTvSeriesActivity.this.seriesAdapter);
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Replaces the contents of the passed Vector with every row of allSeries whose name contains
     * the query, comparing both in lower case; "bad" matches "Breaking Bad". An empty query
     * changes nothing. The count is reset to "1 / n", with n read from seriesList, which is the
     * passed Vector when called from showSearchDialog; when nothing matches it reads "1 / 0".
     */
    public void showSeriesSearch(String seriesName, Vector<Channel> vector, VodGridAdapter sAdapter) {
        if (seriesName.length() != 0) {
            vector.clear();
            Iterator it = this.allSeries.iterator();
            while (it.hasNext()) {
                Channel series = (Channel) it.next();
                if (series.name.toLowerCase().contains(seriesName.toLowerCase())) {
                    vector.add(series);
                }
            }
            sAdapter.notifyDataSetChanged();
            try {
                this.currentPosition = 1;
                this.totalCount = seriesList.size();
                if (this.countText != null) {
                    TextView textView = this.countText;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("");
                    sb2.append(this.currentPosition);
                    sb2.append(" / ");
                    sb2.append(this.totalCount);
                    textView.setText(sb2.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Wraps the base context through LocaleContextWrapper before the activity attaches it, so
     * resources looked up through this activity use the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }
    /**
     * Only request code 7274 refreshes data. In favourites mode the grid and id set are rebuilt
     * from the store and the count reset; otherwise only the id set and the drawing are refreshed.
     * Every result, whatever its code, ends by hiding the system UI again.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        StringBuilder sb = new StringBuilder();
        sb.append("onActivityResult req=");
        sb.append(req);
        sb.append(", res=");
        sb.append(res);
        Log.d("M3uTvSeriesActivity", sb.toString());
        if (req == 7274) {
            try {
                if (this.favouriteMode) {
                    seriesList.clear();
                    this.allSeries.clear();
                    DataStore.favouriteIds.clear();
                    Iterator it = favouritesStore.getAll().iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        try {
                            if (str.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                seriesList.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                this.allSeries.add(Channel.channelMap.get(str.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add(str.substring(AppConstants.serverUrl.length()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesActivity", "onClick: " + seriesList.size());
                    this.seriesAdapter.notifyDataSetChanged();
                    this.seriesGrid.invalidate();
                    this.categoryList.clearFocus();
                    try {
                        this.currentPosition = 1;
                        this.totalCount = seriesList.size();
                        if (this.countText != null) {
                            TextView textView = this.countText;
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("");
                            sb2.append(this.currentPosition);
                            sb2.append(" / ");
                            sb2.append(this.totalCount);
                            textView.setText(sb2.toString());
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        HomeActivity.hideSystemUi(M3uTvSeriesActivity.this);
    }

    @Override
    public void onDestroy() {
        // Set before super so clockRunnable stops posting itself again.
        this.isDestroyed = true;
        super.onDestroy();
    }
}
