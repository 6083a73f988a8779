/*
 * Shows a browsable TV-series screen with a category list beside a grid of series, and fills the
 * grid from one of four sources: all series, the favourites store, the history store, or one
 * server category from DataStore. Moving through the category list is debounced by
 * deferredLoadRunnable, while a click loads at once; both clear the shared displayedSeries vector,
 * refill it (directly or through AllSeriesLoader or SeriesCategoryLoader) and notify
 * seriesAdapter. Selecting a grid item posts a series-info request through fetchSeriesInfo, and
 * clicking opens the detail screen. Long-presses and the favourite key edit favourites or history.
 * The historyMode and favouritesMode flags decide which edit dialog appears and how a returning
 * detail screen refreshes the grid.
 */
package com.calretec.link4k;

import com.android.volley.Request;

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
import app.adapter.MovieAdapter;
import app.adapter.TextItemAdapter;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.SeriesSortClickListener;
import app.ui.SortAscendingClickListener;
import app.ui.SortLatestClickListener;
import app.ui.SortRatingClickListener;
import app.ui.SortResetClickListener;
import app.ui.TvSeriesErrorListener;
import app.ui.TvSeriesFormRequest;
import app.ui.TvSeriesInfoCallback;
import app.ui.TvSeriesLoadTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.toolbox.Volley;

import app.model.SeriesCategory;
import app.model.SeriesItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

public class TvSeriesOneActivity extends AppCompatActivity {

    public ListView categoryList;
    public GridView seriesGrid;

    /**
     * Backing list for seriesAdapter. Every loading path clears it, refills it and then calls
     * notifyDataSetChanged, so the grid must only be refreshed after the vector holds its final
     * contents.
     */
    public Vector<SeriesItem> displayedSeries = new Vector<>();
    /**
     * True only while the History category is shown. It makes a long-press open the
     * delete-from-history dialog instead of the favourites dialog. Loading any other category, the
     * loaders and a search reset it to false.
     */
    public boolean historyMode = false;

    public String spareText1 = "";
    public String spareText2 = "";
    public String spareText3 = "";
    public String spareText4 = "";
    public String spareText5 = "";
    public String spareText6 = "";
    public String spareText7 = "";
    public String spareText8 = "";

    /**
     * Set to true when a debounced load actually starts, which stops deferredLoadRunnable from
     * posting itself again; onItemSelected sets it back to false before starting a new polling
     * cycle.
     */
    public boolean sampleHiding;
    /**
     * False until the first onItemSelected callback, so the selection made during onCreate only
     * updates the label and does not reload the grid that onCreate already filled.
     */
    public boolean categoryInitialized;

    public RequestQueue requestQueue;
    public HashMap<String, String> requestParams;

    /**
     * Set in onDestroy and read by clockRunnable so the 20-second clock refresh stops rescheduling
     * itself once the activity is gone.
     */
    public boolean destroyed;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    /**
     * Set when Back is pressed in the grid and cleared by onKeyDown, so that press moves focus to
     * the categories without finishing the activity.
     */
    public boolean scrolledToCategories;
    public boolean isTablet;

    public HorizontalScrollView horizontalScroll;
    public ImageView sampleImageView;
    public ImageView searchButton;
    public Button sortButton;
    public LinearLayout groupInfoLayout;
    public TextView categoryLabelView;
    public TextView channelCountView;

    public RelativeLayout topLayout;
    public TextView titleView, genreView, ageView, yearView, lengthView, directorView, actorsView, descriptionView, dateTimeView;
    public RatingBar ratingBar;
    public ImageView posterView;

    public HistoryStore historyStore;
    /**
     * Static, so one store is shared by every instance of this activity and is created only by the
     * first onCreate that finds it null.
     */
    public static FavouritesStore favouritesStore;
    // Loads the selected category once the selection has stayed unchanged for 500 ms
    public Runnable deferredLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms until 500 ms have passed since the last selection. For
                // example, with selections at t=0 and t=300, the checks at 100 to 800 all see a
                // gap of at most 500 and repost; the check at 900 sees 600 and loads the category
                // last selected.
                if (SystemClock.uptimeMillis() - lastSelectionTime <= 500L) {
                    if (!sampleHiding) {
                        // Reposts only while no load has started, so at most one polling chain
                        // keeps running after a load begins.
                        new Handler().postDelayed(deferredLoadRunnable, 100L);
                    }
                    return;
                }
                // Hiding the sample image also marks the debounce window as closed; onItemSelected
                // uses its visibility to decide whether a polling chain is already running.
                sampleHiding = true;
                sampleImageView.setVisibility(View.GONE);
                displayedSeries.clear();
                if (categoryIndex == 0) {
                    new AllSeriesLoader().execute();
                } else if (categoryIndex == 1) {
                    // Favourite entries are stored as the server URL followed by the series id.
                    // The prefix is stripped and the id looked up in SeriesItem.itemsById; entries
                    // under another server prefix or for unknown ids are skipped. For example, a
                    // stored "P42" under prefix "P" shows series "42".
                    DataStore.favouriteIds.clear();
                    historyMode = false;
                    favouritesMode = true;
                    Vector<String> ids = favouritesStore.getAll();
                    for (String id : ids) {
                        try {
                            if (id.startsWith(AppConstants.serverUrl)) {
                                if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    seriesGrid.setSelection(0);
                } else if (categoryIndex == 2) {
                    historyMode = true;
                    favouritesMode = false;
                    Vector<String> ids = historyStore.getAll();
                    // Walks the history ids from the last index to the first, so the grid shows
                    // them in the reverse of the order getAll returns them.
                    for (int j = ids.size() - 1; j >= 0; j--) {
                        String id = ids.get(j);
                        try {
                            if (id.startsWith(AppConstants.serverUrl)) {
                                if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    seriesGrid.setSelection(0);
                } else {
                    new SeriesCategoryLoader().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // For the two loader branches, displayedSeries is still empty at this point, so
                // the label briefly shows "position / 0" until the loader's onPostExecute writes
                // "1 / n". For Favourites and History, the count is final here, but the position
                // keeps its previous value.
                totalCount = displayedSeries.size();
                if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Time of the most recent category selection, taken from SystemClock.uptimeMillis so it is
     * unaffected by changes to the wall clock.
     */
    public long lastSelectionTime;
    /**
     * Category list position: 0 is every series, 1 is Favourites, 2 is History, and any value n of
     * 3 or more shows DataStore.series entry n minus 3.
     */
    public int categoryIndex;
    /**
     * Set by a long-press so that the item click which may follow it does not open the detail
     * screen; the edit dialog's buttons clear it again.
     */
    public boolean suppressClick;
    /**
     * True only while Favourites is shown. A long-press or the favourite key then only removes
     * entries, and onActivityResult rebuilds the whole favourites grid.
     */
    public boolean favouritesMode;
    /**
     * Id of the series last targeted by a long-press or the favourite key, read later by the
     * dialog button listeners.
     */
    public String selectedSeriesId = "";
    public MovieAdapter seriesAdapter;
    /**
     * One-based position shown on the left of the "position / total" label.
     */
    public int currentPosition;
    public int totalCount;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads a boolean resource, so the tablet decision follows the resource qualifiers of the
        // current device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("TvSeriesOneActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV check decides the layout here and again for the category adapter, the grid item
        // layout and the search and sort dialogs, so each screen part uses the same variant.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);
        } else {
            setContentView(R.layout.activity_tv_series_one);
        }

        // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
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
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the background with both memory and disk caching turned off. On failure or
            // when the load is cleared, the solid settings background colour is used instead.
            Glide.with(this).load(R.drawable.back1133).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                        }
                    });
        } catch (Exception e) {
            // Covers an exception thrown while the Glide request is being built, before any target
            // callback can run.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        titleView = findViewById(R.id.movie_name_is);
        genreView = findViewById(R.id.genre);
        ageView = findViewById(R.id.age);
        yearView = findViewById(R.id.year);
        lengthView = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorView = findViewById(R.id.director);
        actorsView = findViewById(R.id.actors);
        descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);


        // Runs a TvSeriesLoadTask once, 12 seconds after creation, on the main thread's handler.
        new Handler().postDelayed(new TvSeriesLoadTask(this),12000);

        displayedSeries.clear();

        groupInfoLayout = findViewById(R.id.group_info_layout);
        categoryLabelView = findViewById(R.id.channels_category);

        categoryInitialized = false;
        historyStore = new HistoryStore(this);
        if(favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        // Passes "no" because seriesAdapter is not created until later in onCreate, so only
        // DataStore.favouriteIds is rebuilt here.
        refreshFavourites("no");

        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeView = findViewById(R.id.vod_date_time);

            // Writes the time as hours and minutes, then a bar, then the weekday, day, month name
            // and year. clockRunnable repeats the same formatting every 20 seconds.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat changeTextViewSimpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(simpleDateFormat.format(calendar.getTime()) + " | " + changeTextViewSimpleDateFormat.format(calendar.getTime()));

            new Handler().postDelayed(clockRunnable, 20000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        horizontalScroll = findViewById(R.id.hor_scroll_view);
        sampleImageView = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // The search and sort buttons stay hidden while the category list has focus. They reappear
        // 700 ms after the user moves right into the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortAlert(TvSeriesOneActivity.this, favouritesStore);
            }
        });

        categoryList = findViewById(R.id.cat_list);
        seriesGrid = findViewById(R.id.vod_chan_list);
        channelCountView = findViewById(R.id.channels_count);

        seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back in the grid scrolls the layout left to the categories and hides the group
                // info. The listener returns false, so the same press still reaches onKeyDown with
                // scrolledToCategories already set, which consumes it instead of finishing.
                if(i==KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    scrolledToCategories = true;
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
                // Moving right from the categories selects the first series, focuses the grid and
                // scrolls the layout right. Returning false lets the list still handle the key
                // itself.
                if(i==KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    try {
                        Log.d("TvSeriesOneActivity", "onKey: calls");
                        seriesGrid.setSelection(0);
                        seriesGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                        // Delays showing the buttons by 700 ms, which lets the smooth scroll to
                        // the grid run first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        },700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Regaining focus on the category list hides the group info and both buttons,
                // undoing what the right-arrow handler showed.
                if(b) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Links the two views for D-pad focus, so left and right move focus between the list and
        // the grid.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesGrid.setNextFocusLeftId(R.id.cat_list);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // Both adapters show DataStore.getSeriesLabels(). Positions 0 to 2 must be the All,
            // Favourites and History entries for categoryIndex to map onto DataStore.series.
            categoryList.setAdapter(new CategoryTextAdapter(this, DataStore.getSeriesLabels(), 1));
        } else {
            categoryList.setAdapter(new TextItemAdapter(this, DataStore.getSeriesLabels(), 1));
        }

        categoryList.requestFocus();
        // Position 3 is the first server category, which maps to DataStore.series entry 0, the
        // same category used to fill the grid just below.
        categoryList.setSelection(3);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The adapter wraps displayedSeries itself, so later changes to that vector appear
            // after notifyDataSetChanged without replacing the adapter.
            seriesAdapter = new MovieAdapter(this, R.layout.category_text_item_androidtv, displayedSeries);
        } else {
            seriesAdapter = new MovieAdapter(this, R.layout.category_text_item95, displayedSeries);
        }
        try {
            // If DataStore.series is empty, get(0) throws before setAdapter runs. The grid is then
            // left without an adapter and the exception is only printed.
            SeriesCategory cat = DataStore.series.get(0);
            displayedSeries.addAll(cat.items);
            sortSeries(false);
            seriesAdapter.notifyDataSetChanged();
            seriesGrid.setAdapter(seriesAdapter);
            seriesGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            totalCount = displayedSeries.size();
            // The position part is a literal "1" because the grid has just been set to its first
            // item.
            if (channelCountView != null) channelCountView.setText("1" + " / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Updates the group label on every selection; position 1 always shows "Favourite",
        // whatever text its row holds.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    suppressClick = false;
                    TextView labelView = view.findViewById(R.id.label);
                    if (labelView != null && categoryLabelView != null) {
                        categoryLabelView.setText((i == 1) ? "Group  |  Favourite" : "Group  |  " + labelView.getText().toString());
                    }
                    // Skipped on the first callback, which comes from the initial setSelection in
                    // onCreate, because the grid is already filled for that category.
                    if (categoryInitialized) {
                        categoryIndex = i;
                        // A visible sample image means a polling chain is already running, so only
                        // the selection time is refreshed to push the load back. Otherwise a new
                        // chain is started 100 ms out and the image is shown.
                        if (sampleImageView.getVisibility() == View.VISIBLE) {
                            lastSelectionTime = SystemClock.uptimeMillis();
                        } else {
                            sampleHiding = false;
                            new Handler().postDelayed(deferredLoadRunnable, 100);
                            lastSelectionTime = SystemClock.uptimeMillis();
                            sampleImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    categoryInitialized = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Sends the selected series' fields to the detail screen; the request code 7274 is the one
        // onActivityResult checks for.
        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Ignores a click that directly follows a long-press, while that press's edit
                    // dialog is open.
                    if (suppressClick) return;
                    SeriesItem item = displayedSeries.get(position);
                    Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                    intent.putExtra("seriesName", item.name);
                    intent.putExtra("seriesImage", item.logo);
                    intent.putExtra("releaseDate", item.releaseDate);
                    intent.putExtra("seriesRating", item.rating);
                    intent.putExtra("youtube", item.youtubeUrl);
                    intent.putExtra("series_stream_id", item.id);
                    startActivityForResult(intent, 7274);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The one-element arrays let the anonymous button listeners read and change the
                // item and the dialog, which they could not do with plain local variables.
                final SeriesItem[] item = new SeriesItem[1];
                suppressClick = true;

                // In History mode, the long-press offers only removal from the history store.
                if (historyMode) {
                    item[0] = displayedSeries.get(i);
                    if (item[0] == null) {
                        return false;
                    }

                    Button btnNo, btnYes; final Dialog[] dialog = new Dialog[1];
                    dialog[0] = new Dialog(TvSeriesOneActivity.this);
                    LayoutInflater factory = getLayoutInflater();
                    final View deleteDialogView = factory.inflate(R.layout.app_history_dialog, null);
                    dialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog[0].setContentView(deleteDialogView);
                    try {
                        dialog[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView chNie = deleteDialogView.findViewById(R.id.history_text);
                    btnYes = deleteDialogView.findViewById(R.id.dialog_yes);
                    btnNo = deleteDialogView.findViewById(R.id.dialog_no);

                    // Not cancelable, so the dialog closes only through its buttons, and both
                    // buttons reset suppressClick.
                    dialog[0].setCancelable(false);

                    chNie.setText(getResources().getString(R.string.do_you_want_to_delete)+item[0].name+getResources().getString(R.string.from_history));

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // History entries use the same server URL plus id key as
                                // favourites, so this removes exactly the entry built for that
                                // series.
                                String seriesId = AppConstants.serverUrl + item[0].id;
                                historyStore.remove(seriesId);
                                displayedSeries.clear();
                                Vector<String> ids = historyStore.getAll();
                                // Rebuilds the list from the store after the removal, in the same
                                // reverse order the History category uses.
                                for (int i = ids.size() - 1; i >= 0; i--) {
                                    String id = ids.get(i);
                                    try {
                                        if (id.startsWith(AppConstants.serverUrl)) {
                                            if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                                displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                seriesGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // Resets the label to "1 / n" after the rebuild, whatever item
                                    // was selected before.
                                    currentPosition = 1;
                                    totalCount = displayedSeries.size();
                                    if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                suppressClick = false;
                                if (dialog[0] != null && dialog[0].isShowing()) dialog[0].dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                suppressClick = false;
                                if (dialog[0] != null && dialog[0].isShowing()) dialog[0].dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    dialog[0].show();
                } else {
                    // Outside History mode, the long-press opens the favourites dialog. What it
                    // offers depends on favouritesMode and on whether the series is already
                    // stored.
                    item[0] = displayedSeries.get(i);

                    if (item[0] == null) {
                        return false;
                    }

                    Button btnNo, btnYes; final Dialog[] dialog = new Dialog[1];
                    dialog[0] = new Dialog(TvSeriesOneActivity.this);
                    LayoutInflater factory = getLayoutInflater();
                    final View deleteDialogView = factory.inflate(R.layout.app_fav_dialog, null);
                    dialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog[0].setContentView(deleteDialogView);
                    try {
                        dialog[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView chNie = deleteDialogView.findViewById(R.id.fav_text);
                    btnYes = deleteDialogView.findViewById(R.id.dialog_okay);
                    btnNo = deleteDialogView.findViewById(R.id.dialog_cancel);

                    // Stored in a field because the button listeners run later, after the dialog
                    // is shown.
                    selectedSeriesId = item[0].id;
                    // While Favourites is shown, every item in the grid is a favourite, so the
                    // dialog only offers removal.
                    boolean showRemoveForSelectedChannel = favouritesMode;

                    dialog[0].setCancelable(false);

                    if (showRemoveForSelectedChannel) {
                        chNie.setText(getResources().getString(R.string.do_you_want_to_remove) + item[0].name + getResources().getString(R.string.from_favourites));
                        btnYes.setText(getResources().getString(R.string.remove));

                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the entry, then rebuilds both the grid and
                                    // DataStore.favouriteIds from the store, so the grid drops the
                                    // removed series.
                                    favouritesStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                    displayedSeries.clear();
                                    DataStore.favouriteIds.clear();
                                    Vector<String> ids = favouritesStore.getAll();
                                    for (String id : ids) {
                                        try {
                                            if (id.startsWith(AppConstants.serverUrl)) {
                                                if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                                    displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                                    DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(),getResources().getString(R.string.removed_from_favourites),Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = displayedSeries.size();
                                        if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                suppressClick = false;
                                if (dialog[0].isShowing()) {
                                    dialog[0].dismiss();
                                }
                            }
                        });

                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressClick = false;
                                    if (dialog[0].isShowing()) {
                                        dialog[0].dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Checks membership now only to choose the dialog text and button label.
                        // The Yes listener checks again when it is pressed.
                        Vector<String> fav = favouritesStore.getAll();
                        boolean isFavouriteForSelectedChannel = fav.contains(AppConstants.serverUrl + selectedSeriesId);
                        if (isFavouriteForSelectedChannel) {
                            chNie.setText(getResources().getString(R.string.do_you_want_to_remove) + item[0].name + getResources().getString(R.string.from_favourites));
                            btnYes.setText(getResources().getString(R.string.remove));
                        } else {
                            chNie.setText(getResources().getString(R.string.do_you_want_to_add) + item[0].name + getResources().getString(R.string.to_favourite));
                            btnYes.setText(getResources().getString(R.string.add));
                        }

                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-reads the store at click time, so the toggle acts on the
                                // current state rather than the state when the dialog opened.
                                Vector<String> fav = favouritesStore.getAll();
                                boolean isFavouriteForSelectedChannel = fav.contains(AppConstants.serverUrl + selectedSeriesId);
                                if (isFavouriteForSelectedChannel) {
                                    favouritesStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                    Toast.makeText(getBaseContext(),getResources().getString(R.string.removed_from_favourites),Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConstants.serverUrl + selectedSeriesId);
                                    Toast.makeText(getBaseContext(),getResources().getString(R.string.added_to_favourites),Toast.LENGTH_LONG).show();
                                }
                                // Rebuilds DataStore.favouriteIds and redraws the grid so
                                // favourite markers match the store. The grid contents do not
                                // change here.
                                refreshFavourites("yes");
                                suppressClick = false;
                                if (dialog[0].isShowing()) {
                                    dialog[0].dismiss();
                                }
                            }
                        });

                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressClick = false;
                                    if (dialog[0].isShowing()) {
                                        dialog[0].dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    dialog[0].show();
                }
                // Returns false, so the long-press is not consumed; suppressClick keeps the click
                // that may follow from opening the detail screen.
                return false;
            }
        });

        seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each grid selection sends a get_series_info request for that series. The
                    // result is handled by TvSeriesInfoCallback or TvSeriesErrorListener.
                    SeriesItem item = displayedSeries.get(position);
                    if (item != null) {
                        try {
                            // A fresh map is built for each selection, so fetchSeriesInfo always
                            // reads the parameters of the item just selected.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", item.id);
                            fetchSeriesInfo(TvSeriesOneActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The grid position is zero-based and the label is one-based, so item 0
                        // shows "1 / total".
                        currentPosition = position + 1;
                        if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unlike selection, a click loads the category at once with no 500 ms debounce, using the
        // same four branches as deferredLoadRunnable.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    categoryIndex = i;
                    displayedSeries.clear();
                    if (i == 0) {
                        new AllSeriesLoader().execute();
                    } else if (i == 1) {
                        DataStore.favouriteIds.clear();
                        historyMode = false;
                        favouritesMode = true;
                        Vector<String> ids = favouritesStore.getAll();
                        for (String id : ids) {
                            try {
                                if (id.startsWith(AppConstants.serverUrl)) {
                                    if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);
                    } else if (i == 2) {
                        historyMode = true;
                        favouritesMode = false;
                        Vector<String> ids = historyStore.getAll();
                        for (int j = ids.size() - 1; j >= 0; j--) {
                            String id = ids.get(j);
                            try {
                                if (id.startsWith(AppConstants.serverUrl)) {
                                    if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);
                    } else {
                        new SeriesCategoryLoader().execute();
                    }

                    try {
                        totalCount = displayedSeries.size();
                        // As in the debounced path, the loader branches still have an empty list
                        // here and write their own "1 / n" when they finish.
                        if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first Back after the grid's Back handler is consumed and clears the flag; a Back
            // with the flag clear finishes the activity.
            if(scrolledToCategories){
                scrolledToCategories = false;
                return true;
            } else {
                finish();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == AppConstants.KEY_SEARCH) {
            // The menu key and the app's search key code both open the search dialog, and then
            // fall through to the superclass.
            showSearchDialog();
        } else if (keyCode == AppConstants.keyFavourite) {

            try {
                if(displayedSeries != null && seriesGrid != null) {
                    // With nothing selected, getSelectedItemPosition returns -1 and get throws.
                    // The outer catch then ends the favourite-key handling with no change.
                    int i = seriesGrid.getSelectedItemPosition();
                    SeriesItem item = displayedSeries.get(i);
                    if (item != null) {
                        selectedSeriesId = item.id;
                        boolean showRemoveForSelectedChannel = favouritesMode;
                        // Mirrors the long-press dialog without asking: in Favourites mode the key
                        // removes the item and rebuilds the grid; otherwise it toggles the stored
                        // favourite.
                        if (showRemoveForSelectedChannel) {
                            favouritesStore.remove(AppConstants.serverUrl + selectedSeriesId);
                            displayedSeries.clear();
                            DataStore.favouriteIds.clear();
                            Vector<String> ids = favouritesStore.getAll();
                            for (String id : ids) {
                                try {
                                    if (id.startsWith(AppConstants.serverUrl)) {
                                        if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();
                            // Unlike the dialog path, these toasts use fixed English text rather
                            // than string resources.
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                currentPosition = 1;
                                totalCount = displayedSeries.size();
                                if (channelCountView != null)
                                    channelCountView.setText(currentPosition + " / " + totalCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            boolean isFavouriteForSelectedChannel = favouritesStore.getAll().contains(AppConstants.serverUrl + selectedSeriesId);
                            if (isFavouriteForSelectedChannel) {
                                favouritesStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouritesStore.add(AppConstants.serverUrl + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }
                            refreshFavourites("yes");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // All keys except a consumed Back reach the superclass, including keys handled above, so
        // the default Back handling also runs after finish().
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Creates the request queue lazily on first use and reuses it on later calls. The request is
     * posted to the server URL plus apiPath, and its parameters come from activity.requestParams,
     * which must be set before this call.
     */
    public static void fetchSeriesInfo(final TvSeriesOneActivity activity) {
        if (activity.requestQueue == null) {
            activity.requestQueue = Volley.newRequestQueue(activity);
        }
        TvSeriesFormRequest dataReq = new TvSeriesFormRequest(activity, Request.Method.POST, AppConstants.serverUrl+ AppConstants.apiPath,new TvSeriesInfoCallback(activity), new TvSeriesErrorListener(activity));
        activity.requestQueue.add(dataReq);
    }




    /**
     * Rebuilds DataStore.favouriteIds from the store, keeping only ids found in
     * SeriesItem.itemsById. Only a "yes" argument, in any letter case, also refreshes the grid,
     * which requires seriesAdapter to exist.
     */
    public final void refreshFavourites(String isTrue) {
        try {
            // With no store, the id list is left unchanged, but a "yes" refresh still runs.
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                Vector<String> ids = favouritesStore.getAll();
                for (String id : ids) {
                    try {
                        if (id.startsWith(AppConstants.serverUrl)) {
                            if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isTrue.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesOneActivity", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the time and date label, then schedules itself again 20 seconds later until
     * destroyed is set. The first run is scheduled from onCreate.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat changeTextViewSimpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null)
                    dateTimeView.setText(simpleDateFormat.format(calendar.getTime()) + " | " + changeTextViewSimpleDateFormat.format(calendar.getTime()));
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception ex) {
                // A failure also skips the reschedule, so the clock stops updating after any
                // exception here.
                Log.d("Avery", "Exception in setTime");
            }
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Fills the grid with every series. The list is filled and the grid refreshed in
     * onPostExecute, on the main thread that the grid reads it from.
     */
    public class AllSeriesLoader extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                // Shows the small loading indicator, which onPostExecute hides through
                // hideLoadingIndicator, including on failure.
                findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
                seriesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Clears both modes, so a long-press after this load shows the add-or-remove
                // favourites dialog.
                historyMode = false;
                favouritesMode = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                hideLoadingIndicator();
                // The caller has already cleared displayedSeries, so after this the grid holds
                // exactly DataStore.seriesItems in the stored sort order.
                displayedSeries.addAll(DataStore.seriesItems);
                sortSeries(false);
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                try {
                    totalCount = displayedSeries.size();
                    if (channelCountView != null) channelCountView.setText("1" + " / " + totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Hides the indicator on failure too, so it never stays visible after a failed
                // fill.
                hideLoadingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the grid with one server category, chosen from categoryIndex when doInBackground runs
     * rather than when the task was created.
     */
    public class SeriesCategoryLoader extends AsyncTask<String, Void, String> {
        private SeriesCategory category;

        @Override
        protected void onPreExecute() {
            try {
                findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
                seriesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                historyMode = false;
                favouritesMode = false;
                // The first three list entries are All, Favourites and History
                category = DataStore.series.get(categoryIndex - 3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                hideLoadingIndicator();
                // If the category lookup failed, category stays null and the grid is refreshed
                // with the empty list the caller left.
                if (category != null) {
                    displayedSeries.addAll(category.items);
                    sortSeries(false);
                }
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                try {
                    totalCount = displayedSeries.size();
                    if (channelCountView != null) channelCountView.setText("1" + " / " + totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoadingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts displayedSeries in place according to the sort type saved in shared preferences. An
     * unknown or default value leaves the current order unchanged.
     */
    public final void sortSeries(boolean refreshAfterSort) {
        try {
            SharedPreferences sortPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String sortType = sortPreferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!sortType.equals("stb_series_sort_default")) {
                if (sortType.equals("stb_series_sort_latest")) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SeriesItem p1 = (SeriesItem) o1;
                            SeriesItem p2 = (SeriesItem) o2;
                            int compareInt = 0;
                            try {
                                if (p1.lastModified != null && p2.lastModified != null) {
                                    DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                    // Newest first: p2's date is compared with p1's. A pair where
                                    // either value is null or cannot be parsed with this pattern
                                    // compares as equal.
                                    compareInt = sdf.parse(p2.lastModified).compareTo(sdf.parse(p1.lastModified));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return compareInt;
                        }
                    });
                } else if (sortType.equals("stb_series_sort_rating")) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SeriesItem p1 = (SeriesItem) o1;
                            SeriesItem p2 = (SeriesItem) o2;
                            int compareInt = 0;
                            try {
                                if (p1.rating != null && p2.rating != null) {
                                    // Ratings are compared as text in descending order, so "9"
                                    // sorts before "10" because the character '9' is greater than
                                    // '1'.
                                    compareInt = p2.rating.compareToIgnoreCase(p1.rating);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return compareInt;
                        }
                    });
                } else if (sortType.equals("stb_series_sort_ascending")) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SeriesItem p1 = (SeriesItem) o1;
                            SeriesItem p2 = (SeriesItem) o2;
                            int compareInt = 0;
                            try {
                                if (p1.name != null && p2.name != null) {
                                    // Case-insensitive A to Z by name; pairs with a null name
                                    // compare as equal.
                                    compareInt = p1.name.compareToIgnoreCase(p2.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return compareInt;
                        }
                    });
                } else if (sortType.equals("stb_series_sort_descending")) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SeriesItem p1 = (SeriesItem) o1;
                            SeriesItem p2 = (SeriesItem) o2;
                            int compareInt = 0;
                            try {
                                if (p1.name != null && p2.name != null) {
                                    // Case-insensitive Z to A by name, obtained by swapping the
                                    // operands of the ascending comparison.
                                    compareInt = p2.name.compareToIgnoreCase(p1.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return compareInt;
                        }
                    });
                }
            }
            // Callers inside this class pass false and refresh the grid themselves. True also
            // refreshes the grid and returns the selection to the first item.
            if (refreshAfterSort) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingIndicator() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("TvSeriesOneActivity", "onActivityResult req=" + req + ", res=" + res);
        // Reacts only to the detail screen opened from a grid click. Other results reach only the
        // system UI call at the end.
        if(req==7274) {
            try {
                // In Favourites mode, the grid contents are rebuilt from the store so they match
                // any change made on the detail screen; otherwise only the favourite markers are
                // refreshed.
                if (favouritesMode) {
                    displayedSeries.clear();
                    DataStore.favouriteIds.clear();
                    Vector<String> ids = favouritesStore.getAll();
                    for (String id : ids) {
                        try {
                            if (id.startsWith(AppConstants.serverUrl)) {
                                if (SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedSeries.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(SeriesItem.itemsById.get(id.substring(AppConstants.serverUrl.length())).id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = displayedSeries.size();
                        if (channelCountView != null)
                            channelCountView.setText(currentPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called for every result, so the system bars are hidden again each time another screen
        // returns here.
        HomeActivity.hideSystemUi(this);
    }

    @Override public void onDestroy() {
        // Set before the superclass call so a clockRunnable tick that runs afterwards stops
        // rescheduling itself.
        destroyed = true;
        super.onDestroy();
    }


    /**
     * Builds the search dialog from the TV or phone layout. A non-blank query closes it and passes
     * the text to searchList.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            final View addDialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater factory = getLayoutInflater();
                addDialogView = factory.inflate(R.layout.series_search_dialog_tv, null);
            } else {
                LayoutInflater factory = getLayoutInflater();
                addDialogView = factory.inflate(R.layout.series_search_dialog, null);
            }

            EditText value = addDialogView.findViewById(R.id.search_et);
            Button ok = addDialogView.findViewById(R.id.search_ok_button);
            Button cancel = addDialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(addDialogView);
            try{
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Only the blank check trims the text. searchList receives it untrimmed, so
                    // surrounding spaces must also match inside a series name.
                    if(value != null && value.getText().toString().trim().isEmpty()){
                        Toast.makeText(TvSeriesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if(searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        searchList(TvSeriesOneActivity.this, value.getText().toString(), favouritesStore);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if(searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches all series by name, ignoring case and matching any substring, and leaves Favourites
     * or History mode. An empty query leaves the grid and the mode unchanged.
     */
    private void searchList(TvSeriesOneActivity activity, String query, FavouritesStore favouritesStore) {
        if (query.length() != 0) {
            historyMode = false;
            favouritesMode = false;
            displayedSeries.clear();
            for (SeriesItem item: DataStore.seriesItems) {
                if (item.name.toLowerCase().contains(query.toLowerCase())) {
                    displayedSeries.add(item);
                }
            }
            seriesAdapter.notifyDataSetChanged();
            try {
                currentPosition = 1;
                totalCount = displayedSeries.size();
                if (channelCountView != null) channelCountView.setText(currentPosition + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the five-way sort dialog with the saved option ticked. The listener classes receive
     * the activity and the boxes; the selection is read back from the same preference keys that
     * sortSeries uses.
     */
    private void showSortAlert(TvSeriesOneActivity activity, FavouritesStore favouritesStore) {
        try {
            final Dialog sortOptionDialog = new Dialog(activity, android.R.style.Theme_Holo_Dialog);
            sortOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi)) {
                sortOptionDialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                sortOptionDialog.setContentView(R.layout.sort_option_dialog);
            }

            sortOptionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try{
                sortOptionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckBox p1_default = sortOptionDialog.findViewById(R.id.p1_checkbox);
            CheckBox p2_latest = sortOptionDialog.findViewById(R.id.p2_checkbox);
            CheckBox p3_rating = sortOptionDialog.findViewById(R.id.p3_checkbox);
            CheckBox p4_ascending = sortOptionDialog.findViewById(R.id.p4_checkbox);
            CheckBox p5_descending = sortOptionDialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sortPreferences = activity.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String sortType = sortPreferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesOneActivity", "=>: "+sortType);
            // A stored value matching none of these keys leaves every box unticked.
            if (sortType.equals("stb_series_sort_default"))
                p1_default.setChecked(true);
            else if(sortType.equals("stb_series_sort_latest"))
                p2_latest.setChecked(true);
            else if(sortType.equals("stb_series_sort_rating"))
                p3_rating.setChecked(true);
            else if(sortType.equals("stb_series_sort_ascending"))
                p4_ascending.setChecked(true);
            else if(sortType.equals("stb_series_sort_descending"))
                p5_descending.setChecked(true);

            // Each box's listener receives the activity and the four other boxes, in the order
            // default, latest, rating, ascending, descending, leaving out its own.
            p1_default.setOnClickListener(new SortResetClickListener(activity, p2_latest, p3_rating, p4_ascending, p5_descending));
            p2_latest.setOnClickListener(new SortLatestClickListener(activity, p1_default, p3_rating, p4_ascending, p5_descending));
            p3_rating.setOnClickListener(new SortRatingClickListener(activity, p1_default, p2_latest, p4_ascending, p5_descending));
            p4_ascending.setOnClickListener(new SortAscendingClickListener(activity, p1_default, p2_latest, p3_rating, p5_descending));
            p5_descending.setOnClickListener(new SeriesSortClickListener(activity, p1_default, p2_latest, p3_rating, p4_ascending));

            // Unlike the edit dialogs, this one can be dismissed with Back or a touch outside it.
            sortOptionDialog.setCancelable(true);
            sortOptionDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
