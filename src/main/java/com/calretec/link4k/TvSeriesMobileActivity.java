/*
 * Shows a two-pane browser of TV series: choosing an entry in the category list on the left fills
 * a grid of series, moving the grid selection requests that series' details from the server, and
 * tapping a series opens a detail screen. The grid always shows the one shared seriesList vector.
 * Category clicks, searches and removals made from the Favourites or History views clear it and
 * refill it in place, then notify the single MovieAdapter. Favourites and history are stored as
 * keys made of AppConstants.serverUrl plus a series id, and refreshFavouriteIds copies the
 * favourites that still resolve through SeriesItem.itemsById into DataStore.favouriteIds.
 * sortSeries orders seriesList by a shared preference, and a clock runnable reposts itself every
 * twenty seconds until onDestroy sets destroyed.
 */
package com.calretec.link4k;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.adapter.CategoryListAdapter;
import app.adapter.MovieAdapter;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.SeriesSortAscListener;
import app.ui.SeriesSortDescListener;
import app.ui.SeriesSortLatestListener;
import app.ui.SeriesSortRatingListener;
import app.ui.TvSeriesErrorListener3;
import app.ui.TvSeriesInfoListener;
import app.ui.TvSeriesMobileRequest;
import app.ui.TvSeriesMobileSortResetListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import app.model.SeriesCategory;
import app.model.SeriesItem;

public class TvSeriesMobileActivity extends AppCompatActivity
{
    // category list
    public ListView categoryList;

    // series grid
    public GridView channelGrid;

    // series shown in the grid
    public Vector<SeriesItem> seriesList = new Vector<>();

    /**
     * Detail widgets found in onCreate from the movie_name_is, genre, age, year, length, director,
     * actors and description ids. They are public, as are ratingBar and imageView1.
     */
    public TextView tv1, tv2, tv3, tv4, tv5, tv7, tv8, tv9;
    public RatingBar ratingBar;
    public ImageView imageView1;
    /**
     * Created once in onCreate around seriesList itself. Because the vector is changed in place
     * and never replaced, notifyDataSetChanged is how every refill reaches the grid.
     */
    public MovieAdapter seriesAdapter;

    /**
     * Set to true at the start of every long press so the grid's click handler returns early. The
     * long-press dialog buttons and any category-list selection set it back to false.
     */
    public boolean suppressSelection = false;

    // DateTime
    public TextView dateTimeText;

    // channel count
    public TextView channelsCountText;
    /**
     * Size of seriesList when it was last counted. It is the second number in the "position /
     * count" text, for example 12 in "1 / 12".
     */
    public int channelCount;

    // status
    public boolean inFavourites = false;
    /**
     * Decide which long-press dialog appears and what onActivityResult rebuilds. The Favourites
     * click sets inFavourites and clears inHistory, the History click does the reverse, and the
     * two tasks clear both. A search changes neither flag, so after a search a long press still
     * behaves as in the category shown before it.
     */
    public boolean inHistory = false;

    /**
     * Id of the series most recently long-pressed outside History. The favourites dialog buttons
     * read it when clicked, not when the dialog is built, and prefix it with
     * AppConstants.serverUrl to form the store key.
     */
    public String selectedSeriesId = "";

    // favourites database
    public static FavouritesStore favDb;
    /**
     * Rebuilt on each grid selection just before loadSeriesInfo runs. That request is given this
     * activity rather than the map.
     */
    public HashMap<String, String> seriesParams;

    // top relative layout
    public RelativeLayout topLayout;
    public EditText searchEdit;
    public ImageButton searchButton;

    /**
     * Filled from the default display in onCreate and used there only in a log line; isTablet
     * comes from the R.bool.isTablet resource and chooses the window flags.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    // history database
    public HistoryStore historyDb;
    /**
     * Every resource lookup in this activity, including the dialog and toast strings, goes through
     * the context returned by LocaleContextWrapper.wrap.
     */
    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
    /**
     * Builds the screen in a fixed order. favDb must exist before refreshFavouriteIds runs,
     * seriesList must be filled and sorted before the adapter is attached, and the listeners are
     * installed last because they all read seriesList and seriesAdapter.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("TvSeriesMobileActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi + " "+displayMetrics.density +" "+displayMetrics.widthPixels +" "+displayMetrics.heightPixels);
        setContentView(R.layout.activity_tv_series_mobile);

        // Tablets also hide the action bar and system UI. Phones only get the fullscreen and
        // keep-screen-on flags.
        if(isTablet)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar returns the framework action bar, which can be null under an AppCompat
            // theme, so hide is guarded.
            ActionBar bar = getActionBar();
            if (bar != null)
            {
                bar.hide();
            }

            HomeActivity.hideSystemUi(this);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try
        {
            topLayout = findViewById(R.id.top_relative_layout);

            // The header background image is loaded asynchronously into topLayout. If the load
            // fails or the drawable is cleared, the layout falls back to the
            // colorSettingBackground color. The surrounding catch only covers exceptions thrown
            // while the load is being set up.
            Glide.with(TvSeriesMobileActivity.this).load(R.drawable.time_format_background).into(new CustomTarget<Drawable>()
            {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadCleared(Drawable errorDrawable)
                {
                    // Glide may reuse a drawable after clearing it, so the layout switches to a
                    // plain color and no longer shows the cleared resource.
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder)
                {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {

                }
            });
        }
        catch (Exception e)
        {
            topLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tv1 = (TextView) findViewById(R.id.movie_name_is);
        tv2 = (TextView) findViewById(R.id.genre);
        tv3 = (TextView) findViewById(R.id.age);
        tv4 = (TextView) findViewById(R.id.year);
        tv5 = (TextView) findViewById(R.id.length);
        ratingBar=findViewById(R.id.rating_bar);
        tv7 = (TextView) findViewById(R.id.director);
        tv8 = (TextView) findViewById(R.id.actors);
        tv9 = (TextView) findViewById(R.id.description);
        imageView1=findViewById(R.id.poster);
        seriesList.clear();

        historyDb = new HistoryStore(this);
        // favDb is static, so it is created only by the first instance that reaches here. Later
        // instances of this activity reuse that store.
        if(favDb==null)
        {
            favDb = new FavouritesStore(this);
        }
        // The argument is "no" because seriesAdapter and channelGrid do not exist yet. At this
        // point refreshFavouriteIds only rebuilds DataStore.favouriteIds.
        refreshFavouriteIds("no");
        // Keeps the soft keyboard closed on entry even though the screen contains the search
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try
        {
            // Writes the header text once right away as "HH:mm | weekday, dd. month yyyy".
            // clockTask then rewrites it every 20000 ms, so the first refresh comes twenty seconds
            // after creation.
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(sdf.format(cal.getTime())+" | "+sdf1.format(cal.getTime()));
            Handler handler = new Handler();
            handler.postDelayed(clockTask, 20000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountText = (TextView) findViewById(R.id.channels_count);

        // The listener never consumes a key, because it returns false for every key and action.
        // Back therefore still reaches onKeyDown.
        channelGrid.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if(keyCode==KeyEvent.KEYCODE_BACK)
                {
                    if(event.getAction()==KeyEvent.ACTION_DOWN)
                    {

                    }
                }
                return false;
            }
        });

        // Lets D-pad right move from the category list into the grid and left move back.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);

        // List positions 0, 1 and 2 are handled as All, Favourites and History, and each position
        // from 3 upward is shown from DataStore.series at index position minus 3.
        categoryList.setAdapter(new CategoryListAdapter(this, DataStore.getSeriesLabels(),1));
        categoryList.requestFocus();
        // Position 3 maps to DataStore.series.get(0), the same category the grid is filled from
        // below, so the highlight matches the initial content.
        categoryList.setSelection(3);

        Button sortButton = findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Builds a new sort dialog on every click. Its checkboxes reflect the stored
                    // sort choice at the moment it opens.
                    Dialog settingsDialog = new Dialog(TvSeriesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                    settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    settingsDialog.setContentView(R.layout.sort_option_dialog_tv);

                    settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CheckBox p1 = (CheckBox) settingsDialog.findViewById(R.id.p1_checkbox);
                    CheckBox p2 = (CheckBox) settingsDialog.findViewById(R.id.p2_checkbox);
                    CheckBox p3 = (CheckBox) settingsDialog.findViewById(R.id.p3_checkbox);
                    CheckBox p4 = (CheckBox) settingsDialog.findViewById(R.id.p4_checkbox);
                    CheckBox p5 = (CheckBox) settingsDialog.findViewById(R.id.p5_checkbox);

                    SharedPreferences app_preferences;
                    // This is the same preference file and key that sortSeries reads. When nothing
                    // is stored the default value checks p1, and an unrecognised value leaves all
                    // five boxes unchecked.
                    app_preferences = getSharedPreferences("stb_series_sort_Pref", 0);
                    String selected = app_preferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    Log.d("TvSeriesMobileActivity", "=>: "+selected);
                    if(selected.equals("stb_series_sort_default"))
                        p1.setChecked(true);
                    else if(selected.equals("stb_series_sort_latest"))
                        p2.setChecked(true);
                    else if(selected.equals("stb_series_sort_rating"))
                        p3.setChecked(true);
                    else if(selected.equals("stb_series_sort_ascending"))
                        p4.setChecked(true);
                    else if(selected.equals("stb_series_sort_descending"))
                        p5.setChecked(true);

                    // Each checkbox listener receives this activity and the four checkboxes other
                    // than its own.
                    p1.setOnClickListener(new TvSeriesMobileSortResetListener(TvSeriesMobileActivity.this,p2,p3,p4,p5));
                    p2.setOnClickListener(new SeriesSortLatestListener(TvSeriesMobileActivity.this,p1,p3,p4,p5));
                    p3.setOnClickListener(new SeriesSortRatingListener(TvSeriesMobileActivity.this,p1,p2,p4,p5));
                    p4.setOnClickListener(new SeriesSortAscListener(TvSeriesMobileActivity.this,p1,p2,p3,p5));
                    p5.setOnClickListener(new SeriesSortDescListener(TvSeriesMobileActivity.this,p1,p2,p3,p4));

                    settingsDialog.setCancelable(true);
                    settingsDialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // initial content: the first series category
        seriesList.clear();
        // DataStore.series must hold at least one category, because this get(0) is outside any try
        // block in onCreate.
        SeriesCategory firstCategory = DataStore.series.get(0);
        seriesList.addAll(firstCategory.items);
        // Passes false because the grid has no adapter yet. A true argument would reach
        // seriesAdapter.notifyDataSetChanged while seriesAdapter is still null.
        sortSeries(false);
        seriesAdapter = new MovieAdapter(this, R.layout.category_text_item96, seriesList);
        seriesAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(seriesAdapter);

        // category click handling
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // clearing the display channels
                    seriesList.clear();
                    // Each branch below starts from the seriesList that was just cleared above.
                    if (position == 0)
                    {
                        // All and real categories are filled in the task's onPreExecute, which
                        // runs before execute returns, so the count below sees the filled list.
                        AllSeriesTask allSeriesTask = new AllSeriesTask();
                        allSeriesTask.execute(new String[0]);
                    }
                    else if (position == 1)
                    {
                        // The Favourites view rebuilds DataStore.favouriteIds in the same pass
                        // that fills the grid, so both hold the same resolved entries. They appear
                        // in the order favDb.getAll returns them, and this list is not sorted.
                        DataStore.favouriteIds.clear();
                        inHistory = false;
                        inFavourites = true;
                        Vector<String> ch_ids = favDb.getAll();
                        // getting category channels using id
                        for (String item : ch_ids)
                        {
                            try
                            {
                                // Stored ids carry AppConstants.serverUrl. Only ids with that prefix
                                // are used, and only when the stripped id is still found in
                                // SeriesItem.itemsById. Any other id is skipped without being
                                // removed from the store.
                                if(item.startsWith(AppConstants.serverUrl))
                                {
                                    // For example, with a serverUrl prefix P, the stored key P +
                                    // "42" is looked up as "42".
                                    if(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length()))!=null)
                                    {
                                        seriesList.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())).id);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        // invalidating the view
                        channelGrid.invalidate();
                        // setting the focus 0th item of channel grid
                        channelGrid.setSelection(0);
                    }
                    else if (position == 2)
                    {
                        // The History view leaves DataStore.favouriteIds unchanged and is not
                        // sorted either.
                        inHistory = true;
                        inFavourites = false;

                        Vector<String> ch_ids = historyDb.getAll();
                        // The loop walks the history ids from last to first, so the grid shows
                        // them in the reverse of the order getAll returns.
                        for (int i = ch_ids.size() - 1; i >= 0; i--)
                        {
                            String mChId = ch_ids.get(i);
                            try
                            {
                                if(mChId.startsWith(AppConstants.serverUrl))
                                {
                                    if(SeriesItem.itemsById.get(mChId.substring(AppConstants.serverUrl.length()))!=null)
                                    {
                                        seriesList.add(SeriesItem.itemsById.get(mChId.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        seriesAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    }
                    else
                    {
                        CategorySeriesTask categorySeriesTask = new CategorySeriesTask(position);
                        categorySeriesTask.execute(new String[0]);
                    }
                    try
                    {
                        // currentPosition is not reset here, so the text keeps the last grid
                        // position until the grid reports a new selection. For example, an old
                        // position of 5 with 12 new items reads "5 / 12".
                        channelCount=seriesList.size();
                        if(channelsCountText!=null) {
                            channelsCountText.setText(currentPosition + " / " + channelCount);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // setting the catog list item selection
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try
                {
                    // Any category-list selection re-enables grid clicks, including after a
                    // long-press dialog that closed without a button.
                    suppressSelection = false;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // setting the channel click listener
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // onItemLongClick returns false, so the grid may still deliver a click for the
                    // same press. This guard stops that click from opening the detail screen.
                    if(suppressSelection)
                    {
                        return;
                    }
                    SeriesItem series= seriesList.get(position);

                    // The detail screen receives the series fields as extras. Request code 7274 is
                    // matched in onActivityResult to refresh favourites on return.
                    Intent intent =  new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);
                    intent.putExtra("seriesName", series.name);
                    intent.putExtra("seriesImage", series.logo);
                    intent.putExtra("releaseDate", series.releaseDate);
                    intent.putExtra("seriesRating", series.rating);
                    intent.putExtra("youtube", series.youtubeUrl);
                    intent.putExtra("series_stream_id",series.id);
                    startActivityForResult(intent,7274);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // A long press opens one of two dialogs. In the History view it offers to delete the entry
        // from history. Anywhere else it offers to add the series to favourites or remove it, and
        // the Favourites view always offers removal.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                suppressSelection = true;
                if(inHistory)
                {
                    // showing the dialog for deleting the stream from history
                    final SeriesItem series = seriesList.get(position);

                    if(series==null)
                    {
                        return false;
                    }

                    final Dialog topdialog = new Dialog(TvSeriesMobileActivity.this);
                    final LayoutInflater inflater = getLayoutInflater();
                    View changeDialog = inflater.inflate(R.layout.app_history_dialog, null);
                    topdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    topdialog.setContentView(changeDialog);

                    try {
                        topdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView changetext = (TextView) changeDialog.findViewById(R.id.history_text);
                    Button okbutton = (Button) changeDialog.findViewById(R.id.dialog_yes);
                    Button cancelbutton = (Button) changeDialog.findViewById(R.id.dialog_no);

                    // The dialog cannot be cancelled, so only its two buttons close it, and both
                    // of them clear suppressSelection.
                    topdialog.setCancelable(false);
                    // The message is the two string resources joined around the series name, so
                    // any spacing must come from those resources.
                    changetext.setText(getResources().getString(R.string.do_you_want_to_delete) + series.name +getResources().getString(R.string.from_history));
                    okbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                // Removes the key in the same serverUrl + id form the history
                                // store holds. The view is then rebuilt newest-last-first, just as
                                // the History category click builds it.
                                historyDb.remove(AppConstants.serverUrl+series.id);
                                seriesList.clear();
                                Vector<String> ch_ids = historyDb.getAll();
                                for(int i=ch_ids.size()-1; i>=0; i--)
                                {
                                    String mChId = ch_ids.get(i);
                                    try
                                    {
                                        if(mChId.startsWith(AppConstants.serverUrl))
                                        {
                                            if(SeriesItem.itemsById.get(mChId.substring(AppConstants.serverUrl.length()))!=null)
                                            {
                                                seriesList.add(SeriesItem.itemsById.get(mChId.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                try
                                {
                                    // The counter restarts at 1 even when the list is now empty;
                                    // removing the only entry shows "1 / 0".
                                    currentPosition = 1;
                                    channelCount=seriesList.size();
                                    if(channelsCountText!=null) {
                                        channelsCountText.setText(currentPosition + " / " + channelCount);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                suppressSelection = false;

                                if (topdialog != null) {
                                    if (topdialog.isShowing()) {
                                        topdialog.dismiss();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancelbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                suppressSelection = false;

                                if (topdialog != null) {
                                    if (topdialog.isShowing()) {
                                        topdialog.dismiss();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    topdialog.show();
                }
                else
                {
                    final SeriesItem series = seriesList.get(position);

                    if(series==null)
                    {
                        return false;
                    }

                    final Dialog topdialog = new Dialog(TvSeriesMobileActivity.this);
                    final LayoutInflater inflater = getLayoutInflater();
                    View changeDialog = inflater.inflate(R.layout.app_fav_dialog, null);
                    topdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    topdialog.setContentView(changeDialog);

                    try {
                        topdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tv = (TextView) changeDialog.findViewById(R.id.fav_text);
                    Button yes = (Button) changeDialog.findViewById(R.id.dialog_okay);
                    Button no = (Button) changeDialog.findViewById(R.id.dialog_cancel);
                    // Stored in the field so the yes handler can read it. That handler uses
                    // whichever series was long-pressed most recently.
                    selectedSeriesId = series.id;

                    topdialog.setCancelable(false);

                    if(inFavourites)
                    {
                        tv.setText(getResources().getString(R.string.do_you_want_to_remove) + series.name + getResources().getString(R.string.from_favourites));
                        yes.setText(getResources().getString(R.string.remove));
                        yes.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // After removal, the Favourites view and
                                    // DataStore.favouriteIds are rebuilt from the store exactly as
                                    // the Favourites category click builds them.
                                    favDb.remove(AppConstants.serverUrl + selectedSeriesId);
                                    seriesList.clear();
                                    DataStore.favouriteIds.clear();
                                    Vector<String> ch_ids = favDb.getAll();
                                    for (String item : ch_ids)
                                    {
                                        try
                                        {
                                            if(item.startsWith(AppConstants.serverUrl))
                                            {
                                                if(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length()))!=null)
                                                {
                                                    seriesList.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())));
                                                    DataStore.favouriteIds.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())).id);
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesMobileActivity", "onClick: "+seriesList.size());

                                    seriesAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try
                                    {
                                        currentPosition = 1;
                                        channelCount=seriesList.size();
                                        if(channelsCountText!=null) {
                                            channelsCountText.setText(currentPosition + " / " + channelCount);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                suppressSelection = false;
                                if (topdialog.isShowing())
                                {
                                    topdialog.dismiss();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    suppressSelection = false;

                                    if (topdialog.isShowing())
                                    {
                                        topdialog.dismiss();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    else
                    {
                        // found only decides the dialog text and button label shown when the
                        // dialog opens.
                        boolean found;
                        Vector<String> ch_ids = favDb.getAll();

                        if (ch_ids.contains(AppConstants.serverUrl+selectedSeriesId))
                        {
                            found = true;
                        } else {
                            found = false;
                        }

                        if(found)
                        {
                            tv.setText(getResources().getString(R.string.do_you_want_to_remove) + series.name + getResources().getString(R.string.from_favourites));
                            yes.setText(getResources().getString(R.string.remove));
                        }
                        else
                        {
                            tv.setText(getResources().getString(R.string.do_you_want_to_add) + series.name + getResources().getString(R.string.to_favourite));
                            yes.setText(getResources().getString(R.string.add));
                        }

                        yes.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The store is checked again at click time, so the button toggles
                                // whatever the store holds then. An entry added in between is
                                // therefore removed rather than added twice.
                                boolean found2;
                                Vector<String> ch_ids = favDb.getAll();

                                if (ch_ids.contains(AppConstants.serverUrl+selectedSeriesId))
                                {
                                    found2 = true;
                                }
                                else
                                {
                                    found2 = false;
                                }

                                if(found2)
                                {
                                    favDb.remove(AppConstants.serverUrl+selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    favDb.add(AppConstants.serverUrl+selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }

                                // Outside the Favourites view the grid contents stay the same.
                                // Only DataStore.favouriteIds is rebuilt and the adapter redrawn.
                                refreshFavouriteIds("yes");
                                suppressSelection = false;
                                if (topdialog.isShowing())
                                {
                                    topdialog.dismiss();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    suppressSelection = false;

                                    if (topdialog.isShowing())
                                    {
                                        topdialog.dismiss();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    topdialog.show();
                }
                return false;
            }
        });

        // adding the listener tracking the change of focus inside channel grid
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Each change of grid selection sends a new get_series_info request for the selected
            // series and updates the counter.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    SeriesItem stream = seriesList.get(position);
                    if(stream!=null){
                        try
                        {
                            // A new map object replaces the previous one on every selection; the
                            // clear right after has nothing to remove.
                            seriesParams = new HashMap<>();
                            seriesParams.clear();
                            seriesParams.put("username", AppConstants.username);
                            seriesParams.put("password", AppConstants.password);
                            seriesParams.put("action", "get_series_info");
                            seriesParams.put("series_id", stream.id);

                            loadSeriesInfo(TvSeriesMobileActivity.this);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try
                    {
                        // The counter is 1-based, so grid position 0 shows as "1 / n".
                        currentPosition = position+1;
                        if(channelsCountText!=null) {
                            channelsCountText.setText(currentPosition + " / " + channelCount);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);

        LinearLayout searchDialogLayout = (LinearLayout) findViewById(R.id.search_dialog);

        // onclick on search button
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blank or all-space query only shows a toast, and the grid keeps its current
                // contents.
                if((searchEdit != null) && (searchEdit.getText().toString().trim().isEmpty()))
                {
                    Toast.makeText(TvSeriesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String searchText = searchEdit.getText().toString().trim();

                    if (searchText.length() == 0)
                    {
                        // ignore the search process
                    }
                    else
                    {
                        seriesList.clear();

                        // Search is a case-insensitive substring match over DataStore.seriesItems,
                        // whatever category is showing. For example, "man" matches "Batman". The
                        // results are not sorted.
                        for(SeriesItem item : DataStore.seriesItems)
                        {
                            // For example, the query "MAN" matches "Batman", because both sides
                            // are lowercased before the substring check.
                            if (item.name.toLowerCase().contains(searchText.toLowerCase()))
                            {
                                seriesList.add(item);
                            }
                        }
                        // updating the list adapter
                        seriesAdapter.notifyDataSetChanged();

                        try
                        {
                            currentPosition = 1;
                            channelCount=seriesList.size();
                            if(channelsCountText!=null) {
                                channelsCountText.setText(currentPosition + " / " + channelCount);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // all series task showed after selected all category text
    public class AllSeriesTask extends AsyncTask
    {
        @Override
        public void onPreExecute()
        {
            try
            {
                // seriesList is appended and sorted here, on the UI thread. The adapter is
                // notified afterwards, in onPostExecute.
                inHistory = false;
                inFavourites = false;

                seriesList.addAll(DataStore.seriesItems);

                sortSeries(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] objects)
        {
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            try
            {
                seriesAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // category task showed after click on category list
    public class CategorySeriesTask extends AsyncTask
    {
        /**
         * Holds the list position that was clicked, not an index into DataStore.series.
         */
        public int categoryId;
        public CategorySeriesTask( int categoryId)
        {
            this.categoryId = categoryId;
        }
        @Override
        public void onPreExecute()
        {
            try
            {
                // For example, list position 5 reads DataStore.series.get(2). A position past the
                // end of that list makes get throw; the catch logs it and the grid is left empty.
                inHistory = false;
                inFavourites = false;

                // the first three list entries are All, Favourites and History
                SeriesCategory category=DataStore.series.get(categoryId-3);
                seriesList.addAll(category.items);

                sortSeries(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] objects)
        {
            return null;
        }

        @Override
        public void onPostExecute(Object obj) {
            try
            {
                seriesAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops clockTask from posting itself again. A run that is already queued still executes
        // once and updates the text.
        destroyed = true;
        super.onDestroy();
    }

    public boolean destroyed;
    /**
     * The 1-based grid position shown before the slash in the counter text. It starts at 0 until
     * the grid first reports a selection.
     */
    public int currentPosition;
    public String unusedText0="";
    public String unusedText1="";
    public String unusedText2="";
    public String unusedText3="";
    public String unusedText4="";
    public String unusedText5="";
    public String unusedText6="";
    public String unusedText7="";
    /**
     * Each run formats the current time into the header, then posts itself again after 20000 ms
     * with a new Handler on the current thread's looper, unless destroyed is set.
     */
    public Runnable clockTask = new Runnable()
    {
        public void run()
        {
            try
            {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeText!=null)
                    dateTimeText.setText(sdf.format(cal.getTime())+" | "+sdf1.format(cal.getTime()));
                if(!destroyed)
                {
                    Handler clockupdate = new Handler();
                    clockupdate.postDelayed(clockTask, 20000);
                }
            }
            catch (Exception e)
            {
                // The repost sits inside the try, so an exception here logs and ends the clock
                // chain for this activity.
                Log.d("Marlo","Exception in setTime");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back calls finish directly, and the event is still passed on to super.onKeyDown
        // afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    // loading info about series from server
    private static RequestQueue seriesInfoQueue;

    /**
     * The request queue is static and created lazily from the application context, so one queue
     * serves every instance. Each call adds a POST to serverUrl + apiPath, with success and error
     * listeners built around the given activity.
     */
    public static void loadSeriesInfo(TvSeriesMobileActivity c)
    {
        if (seriesInfoQueue == null)
        {
            seriesInfoQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        seriesInfoQueue.add(new TvSeriesMobileRequest(
                c, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new TvSeriesInfoListener(c), new TvSeriesErrorListener3(c)
        ));
    }

    /**
     * Rebuilds DataStore.favouriteIds from favDb, keeping only keys that start with serverUrl and
     * whose remaining id resolves in SeriesItem.itemsById. For example, keys P + "7" and P + "9"
     * with only "7" known give one entry. The added value is the resolved item's id. If favDb is
     * null the ids are left untouched. Only "yes", in any letter case, also redraws the grid.
     */
    public final void refreshFavouriteIds(String updateAdapter)
    {
        try
        {
            if(favDb!=null)
            {
                DataStore.favouriteIds.clear();
                Vector<String> ch_ids = favDb.getAll();
                for (String item : ch_ids)
                {
                    try {
                        if(item.startsWith(AppConstants.serverUrl))
                        {
                            if(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length()))!=null)
                            {
                                DataStore.favouriteIds.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())).id);
                             }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if(updateAdapter.equalsIgnoreCase("yes"))
            {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... "+DataStore.favouriteIds.size());

                seriesAdapter.notifyDataSetChanged();

                channelGrid.invalidate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reorders seriesList in place by the stored sort choice, and the default value leaves the
     * current order unchanged. Every comparator returns 0 when either value is null or cannot be
     * parsed. Collections.sort is stable, so such items keep their relative order.
     */
    public final void sortSeries(boolean refreshSeries)
    {
        try
        {
            SharedPreferences app_preferences;
            app_preferences = getSharedPreferences("stb_series_sort_Pref", 0);
            String selected = app_preferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");

            if (selected.equals("stb_series_sort_default"))
            {
                ;
            }
            else if (selected.equals("stb_series_sort_latest"))
            {
                Collections.sort(seriesList, new Comparator()
                {
                    public int compare(Object o1, Object o2) {
                        SeriesItem s1 = (SeriesItem) o1;
                        SeriesItem s2 = (SeriesItem) o2;
                        int result = 0;
                        try {
                            if (s1.lastModified != null && s2.lastModified != null) {
                                // Newest first, because s2's date is compared to s1's. hh is the
                                // 12-hour field, and a value that does not match the pattern makes
                                // the pair compare as equal.
                                DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                                result = sdf.parse(s2.lastModified).compareTo(sdf.parse(s1.lastModified));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            else if (selected.equals("stb_series_sort_rating"))
            {
                Collections.sort(seriesList, new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        SeriesItem s1 = (SeriesItem) o1;
                        SeriesItem s2 = (SeriesItem) o2;
                        int result = 0;
                        try {
                            if (s1.rating != null && s2.rating != null) {
                                // Ratings are compared as text in descending order, so "9.5" comes
                                // before "10" because '9' sorts after '1'.
                                result = s2.rating.compareToIgnoreCase(s1.rating);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            else if (selected.equals("stb_series_sort_ascending"))
            {
                Collections.sort(seriesList, new Comparator()
                {
                    public int compare(Object o1, Object o2) {
                        SeriesItem s1 = (SeriesItem) o1;
                        SeriesItem s2 = (SeriesItem) o2;
                        int result = 0;
                        try {
                            if (s1.name != null && s2.name != null) {
                                // Names ascending, ignoring case. The descending branch below
                                // swaps the two operands.
                                result = s1.name.compareToIgnoreCase(s2.name);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }
            else if (selected.equals("stb_series_sort_descending"))
            {
                Collections.sort(seriesList, new Comparator()
                {
                    public int compare(Object o1, Object o2) {
                        SeriesItem s1 = (SeriesItem) o1;
                        SeriesItem s2 = (SeriesItem) o2;
                        int result = 0;
                        try {
                            if (s1.name != null && s2.name != null) {
                                result = s2.name.compareToIgnoreCase(s1.name);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
            }

            // A true argument also redraws the grid and moves its selection back to the first
            // item.
            if (refreshSeries)
            {
                seriesAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On return from the detail screen, the Favourites view is rebuilt from the store so it shows
     * the store's current contents. Every other view only has DataStore.favouriteIds refreshed and
     * the grid redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        android.util.Log.d("TvSeriesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if(requestCode==7274)
        {
            try
            {
                if(inFavourites)
                {
                    seriesList.clear();
                    DataStore.favouriteIds.clear();
                    Vector<String> ch_ids = favDb.getAll();
                    for (String item : ch_ids)
                    {
                        try
                        {
                            if(item.startsWith(AppConstants.serverUrl))
                            {
                                if(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length()))!=null)
                                {
                                    seriesList.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(SeriesItem.itemsById.get(item.substring(AppConstants.serverUrl.length())).id);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: "+seriesList.size());

                    seriesAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();
                    try
                    {
                        currentPosition = 1;
                        channelCount=seriesList.size();
                        if(channelsCountText!=null) {
                            channelsCountText.setText(currentPosition + " / " + channelCount);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    refreshFavouriteIds("yes");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
