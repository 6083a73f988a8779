/*
 * Shows the movie entries of a loaded M3U playlist as a category list beside a poster grid, and
 * plays the tapped entry in one of three player screens. The left list has two fixed rows,
 * Favourites at 0 and History at 1, and playlist groups from row 2 onward. Favourites and history
 * are stored as keys made of AppConstants.serverUrl followed by a channel id, and each is resolved
 * back to a Channel through Channel.channelMap whenever a list is rebuilt. allChannels holds the
 * unfiltered entries of the current category, and displayedChannels holds what the grid shows
 * after sorting or searching. A long press opens a dialog instead of playing, and the ignoreClick
 * flag stops the click that follows it.
 */
package com.calretec.link4k.M3uVod;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.IjkMoviesMobilePlayerActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.VlcMoviesMobileActivity;

import app.base.BaseActivity;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import app.adapter.CategoryListAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.adapter.VodGridAdapter;

import app.sort.SortOptionListener;

import app.model.Category;
import app.model.Channel;
import app.m3u.PlaylistLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Every list change follows the same order: clear both vectors, refill them, optionally sort, then
 * call notifyDataSetChanged and update the "position / total" counter.
 */
public class M3uMoviesMobileActivity extends BaseActivity {
    public GridView channelGrid;
    public VodGridAdapter vodAdapter;

    /**
     * Static, so one store is shared by all instances of this screen; onCreate builds it only when
     * it is still null.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore historyStore;

    /**
     * Row of the category list that is currently shown: 0 is favourites, 1 is history, 2 and above
     * map to DataStore.categoryItems[catIndex - 2]. It is passed to the player as the "catIndex"
     * extra.
     */
    public int catIndex;
    public ListView categoryList;
    /**
     * The grid adapter is built over this vector, and every update clears and refills it in place
     * before notifyDataSetChanged. Grid positions index into it directly, so it must stay in step
     * with what is on screen.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    /**
     * Search source for filter(). It is filled before applySort runs and is never sorted, so it
     * keeps playlist order, and each new search starts from the whole category rather than from
     * the previous result.
     */
    public Vector<Channel> allChannels = new Vector<>();
    public TextView channelsCountView;
    /**
     * Shown as "currentPosition / totalCount". It starts at 0, is set to 1 after a delete or a
     * search, and is not reset when a category is clicked.
     */
    public int currentPosition = 0, totalCount;
    public boolean historyMode = false;
    /**
     * Set by a long press so the ordinary click the list reports afterwards does not open the
     * player. Cleared by every dialog button and by a selection change in the category list.
     */
    public boolean ignoreClick = false;
    public boolean favouritesMode = false;
    /**
     * Id of the last long-pressed channel. The favourite dialog buttons read this field when they
     * are clicked, not the channel captured when the dialog was built.
     */
    public String selectedKey = "";

    public EditText searchEdit;
    public boolean isTablet;
    public TextView dateTimeView;
    /**
     * Set in onDestroy; clockRunnable checks it and stops posting itself again.
     */
    public boolean destroyed;


    public ImageButton searchButton;
    public RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any read of DataStore.categoryItems or Channel.channelMap below.
        PlaylistLoader.load();

        // Tablets also hide the action bar and the system UI; both layouts keep the screen on and
        // run full screen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_m3u_movies_mobile);

        Context context = this;

        try {
            topLayout=findViewById(R.id.top_relative_layout);
            // The header background is loaded asynchronously. Both failure callbacks fall back
            // to the settings background colour, so the header never stays without a background.
            Glide.with(M3uMoviesMobileActivity.this).load(R.drawable.time_format_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {

                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this,R.color.colorSettingBackground));
                }
            });

        }catch (Exception ignored){
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this,R.color.colorSettingBackground));
            ignored.printStackTrace();
        }



        TextView vodMovieNameIs=findViewById(R.id.movie_name_is);
        TextView vodGenre=findViewById(R.id.genre);
        TextView vodAge=findViewById(R.id.age);
        TextView vodYear=findViewById(R.id.year);
        TextView vodLength=findViewById(R.id.length);
        RatingBar vodRatingBar=findViewById(R.id.rating_bar);
        TextView vodDirector=findViewById(R.id.director);
        TextView vodActors=findViewById(R.id.actors);
        TextView vodDescription=findViewById(R.id.description);
        ImageView vodPoster=findViewById(R.id.poster);


        displayedChannels.clear();
        allChannels.clear();
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiFlags = 8;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // The clock text is the time as HH:mm, a " | " separator, then the weekday, day, month
            // name and year. The first value is written here, and clockRunnable refreshes it every
            // 20 seconds.
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(sdf.format(calendar.getTime())+" | "+simpleDateFormat.format(calendar.getTime()));
            // The runnable posts itself again on each run, so this single post starts the whole
            // refresh loop.
            new Handler().postDelayed(clockRunnable, 20000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keeps the soft keyboard closed on entry even though the search field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (favouritesStore == null)
            favouritesStore = new FavouritesStore(this);
        historyStore = new HistoryStore(this);

        // "no" rebuilds DataStore.favouriteIds only. vodAdapter is still null here, so the redraw
        // branch that "yes" takes would throw inside refreshFavourites and be swallowed.
        refreshFavourites("no");

        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);


        channelsCountView = findViewById(R.id.channels_count);

        // Sets left and right focus links between the list and the grid for D-pad or remote
        // navigation.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        categoryList.setAdapter(new CategoryListAdapter(context, DataStore.getPlaceholderItemsC(), 1));

        categoryList.requestFocus();
        // Row 2 is the first group row, which matches the category 0 content loaded into the grid
        // below.
        categoryList.setSelection(2);

        displayedChannels.clear();
        allChannels.clear();
        // The grid first shows category 0. DataStore.categoryItems must be non-empty here,
        // otherwise get(0) throws during onCreate, outside any try block.
        Category category=DataStore.categoryItems.get(0);
        // Keeps catIndex consistent with the highlighted row, since a list position is group index
        // plus two.
        catIndex = 2;
        displayedChannels.addAll(category.channels);
        allChannels.addAll(category.channels);
        // false sorts only the vector; the redraw branch would dereference vodAdapter before it
        // exists.
        applySort(false);
        vodAdapter = new VodGridAdapter(M3uMoviesMobileActivity.this, R.layout.category_text_item96, displayedChannels);
        vodAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(vodAdapter);



        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int catIndex, long l) {
                try {
                    displayedChannels.clear();
                    allChannels.clear();
                    M3uMoviesMobileActivity.this.catIndex = catIndex;
                    if (catIndex == 0) {
                        // Favorites
                        DataStore.favouriteIds.clear();
                        historyMode = false;
                        favouritesMode = true;

                        for (String key : favouritesStore.getAll()) {
                            try {
                                // A key counts only if it carries the favourite prefix and the
                                // remainder maps to a channel in Channel.channelMap. Keys for
                                // channels that are not loaded are skipped silently.
                                if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    // The id is the key with the serverUrl prefix removed; for
                                    // example, a key of serverUrl + "123" looks up channelMap
                                    // entry "123".
                                    displayedChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    DataStore.favouriteIds.add(key.substring(AppConstants.serverUrl.length()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                        try {
                            totalCount = displayedChannels.size();
                            if (channelsCountView != null) {
                                // currentPosition is not reset here, so the left number is
                                // whatever the last delete or search left (0 on a fresh screen).
                                channelsCountView.setText(currentPosition + " / " + totalCount);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    } else if (catIndex == 1) {
                        // History
                        historyMode = true;
                        favouritesMode = false;
                        try {
                            Vector<String> keys = historyStore.getAll();
                            // Walks the stored keys from last to first, so the grid shows the
                            // reverse of the order getAll returns. Keys whose channel is not in
                            // channelMap are skipped.
                            for (int i = keys.size() - 1; i >= 0; i--) {
                                String key = keys.get(i);
                                if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vodAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);

                        try {
                            totalCount = displayedChannels.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText(currentPosition + " / " + totalCount);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    } else {
                        // Group-wise Movies
                        historyMode = false;
                        favouritesMode = false;
                        // Rows 0 and 1 of the category list are Favorites and History, so group
                        // rows are offset by two. For example, list position 2 maps to
                        // DataStore.categoryItems index 0.
                        Category groupCategory = DataStore.categoryItems.get(catIndex - 2);
                        displayedChannels.addAll(groupCategory.channels);
                        allChannels.addAll(groupCategory.channels);
                        applySort(false);
                        vodAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                        totalCount = displayedChannels.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Changing the highlighted category clears a leftover long-press flag, so the
                    // next grid click plays again.
                    ignoreClick = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Swallows the click reported right after a long press; see the long-click
                    // listener.
                    if (ignoreClick) return;
                    // position indexes displayedChannels, so after a search or sort it is the
                    // index in the filtered, sorted list.
                    Channel channel = displayedChannels.get(position);
                    if (channel != null) {
                        openPlayer(M3uMoviesMobileActivity.this, channel, position);
                    }else {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
        // Returning false leaves the long press unconsumed, so the list can still report a click
        // when the touch ends. ignoreClick is set first so that click does not start playback
        // while the dialog is open.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                ignoreClick = true;
                // In the history tab the long press offers removal from history; in any other tab
                // it offers a favourite change.
                if (historyMode) {
                    final Channel channel = displayedChannels.get(position);
                    if (channel != null) {
                        Dialog historyDialog=new Dialog(M3uMoviesMobileActivity.this);
                        final View v = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(v);
                        try {
                            //noinspection ConstantConditions
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        TextView historyText=v.findViewById(R.id.history_text);
                        Button yesButton=v.findViewById(R.id.dialog_yes);
                        Button noButton=v.findViewById(R.id.dialog_no);

                        // Not cancelable, so only Yes or No can close it; both clear ignoreClick,
                        // which a back press would otherwise leave set.
                        historyDialog.setCancelable(false);
                        historyText.setText("Do you want to delete "+ channel.name +" from history?");

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the key made from the channel captured at long-press
                                    // time, then rebuilds the grid from the store in the same
                                    // reversed order as the History tab.
                                    historyStore.remove(AppConstants.serverUrl + channel.id);
                                    displayedChannels.clear();
                                    allChannels.clear();
                                    Vector<String> keys = historyStore.getAll();
                                    for (int i = keys.size() - 1; i >= 0; i--) {
                                        String key = keys.get(i);
                                        if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                    vodAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        // After a removal the counter reads "1 / n", where n is
                                        // the number of remaining history entries that still
                                        // resolve.
                                        currentPosition = 1;
                                        totalCount = displayedChannels.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentPosition + " / " + totalCount+"");
                                        }
                                    } catch (Exception ignored) {
                                        ignored.printStackTrace();
                                    }
                                    ignoreClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ignoreClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        historyDialog.show();
                    }
                } else {
                    final Channel channel = displayedChannels.get(position);
                    if (channel != null) {
                        Dialog dialog=new Dialog(M3uMoviesMobileActivity.this);
                        final View v = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(v);
                        try {
                            //noinspection ConstantConditions
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        TextView favText=v.findViewById(R.id.fav_text);
                        Button okayButton=v.findViewById(R.id.dialog_okay);
                        Button cancelButton=v.findViewById(R.id.dialog_cancel);

                        // Saved so the button handlers below read the id through the field.
                        selectedKey = channel.id;
                        dialog.setCancelable(false);
                        // In the favourites tab the only action is removal; in a group tab the
                        // same button adds or removes.
                        if (favouritesMode) {
                            favText.setText("Do you want to remove "+ channel.name + " from Favorite?");
                            okayButton.setText("Remove");
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the favourite and then rebuilds the tab from the
                                    // store, so the removed entry disappears from the grid right
                                    // away.
                                    favouritesStore.remove(AppConstants.serverUrl + selectedKey);

                                    displayedChannels.clear();
                                    allChannels.clear();

                                    DataStore.favouriteIds.clear();
                                    for (String key : favouritesStore.getAll()) {
                                        try {
                                            if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                                displayedChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                                allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                                DataStore.favouriteIds.add(key.substring(AppConstants.serverUrl.length()));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uMoviesMobileActivity", "onClick: " + displayedChannels.size());
                                    vodAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();

                                    Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = displayedChannels.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentPosition + " / " + totalCount+"");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    ignoreClick = false;
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ignoreClick = false;
                                        if (dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog.show();

                        } else  {
                            Vector<String> keys = favouritesStore.getAll();


                            // The button label reflects the store when the dialog opens.
                            if (keys.contains(AppConstants.serverUrl + selectedKey)) {
                                favText.setText("Do you want to remove "+ channel.name + " from Favourite?");
                                okayButton.setText("Remove");
                            } else {
                                favText.setText("Do you want to add "+ channel.name + " to Favourite?");
                                okayButton.setText("Add");
                            }

                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The store is read again at click time, so the action toggles
                                    // whatever is stored then, even if the label was chosen from
                                    // an older state.
                                    Vector<String> keys = favouritesStore.getAll();
                                    if (keys.contains(AppConstants.serverUrl + selectedKey)) {
                                        favouritesStore.remove(AppConstants.serverUrl + selectedKey);
                                        Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesStore.add(AppConstants.serverUrl + selectedKey);
                                        Toast.makeText(getBaseContext(),"Added To Favorites.", Toast.LENGTH_LONG).show();

                                    }
                                    // "yes" rebuilds the favourite ids and redraws the grid; the
                                    // grid content itself is unchanged because this is a group
                                    // tab.
                                    refreshFavourites("yes");
                                    ignoreClick = false;
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ignoreClick = false;
                                        if (dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog.show();

                        }

                    }
                }

                return false;
            }
        });
        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button sortButton = findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity context and the shared favourites store to the sort dialog.
                showTransparentSortDialog(context, favouritesStore);
            }
        });

        searchEdit=findViewById(R.id.search_et);
        searchButton=findViewById(R.id.movie_drama_search_button);
        LinearLayout searchDialog=findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or spaces-only query shows a toast and leaves the grid as it is;
                // otherwise the trimmed text goes to filter().
                if (searchEdit != null && searchEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(M3uMoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    return;
                }
                String searchText = searchEdit.getText().toString().trim();
                filter(searchText);
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every resource this activity loads goes through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("M3uMoviesMobileActivity", "onActivityResult req=" + req + ", res=" + res);
        // Only request code 7274 causes a refresh; results for any other request code are logged
        // and ignored.
        if (req == 7274) {
            try {
                // In the favourites tab the grid is rebuilt from the store so it matches the
                // stored favourites; in other tabs only the favourite ids are rebuilt and the grid
                // is redrawn.
                if (favouritesMode) {
                    if (favouritesStore == null) return;
                    displayedChannels.clear();
                    allChannels.clear();

                    DataStore.favouriteIds.clear();
                    for (String key : favouritesStore.getAll()) {
                        try {
                            if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                displayedChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add(key.substring(AppConstants.serverUrl.length()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    vodAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        currentPosition = 1;
                        totalCount = displayedChannels.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount+"");
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the clock loop: a post that is already pending still runs once but does not post
        // again.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Static, and it works on the activity argument. History is recorded first, and a failure
     * there is ignored so playback still starts. The "appplayer" preference picks the player:
     * "vodijkplayer" opens the Ijk screen, "vodexoplayer" or a missing value opens the Exo screen,
     * and any other value opens the Vlc screen.
     */
    public static void openPlayer(M3uMoviesMobileActivity activity, Channel channel, int position){
        try {
            activity.recordHistory(channel);
        }catch (Exception e){
            e.printStackTrace();
        }

        String player = activity.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE).getString("appplayer", "vodexoplayer");
        Intent intent;
        if (player.equals("vodijkplayer")) {
            intent = new Intent(activity, IjkMoviesMobilePlayerActivity.class);
        } else if (player.equals("vodexoplayer")) {
            intent = new Intent(activity, ExoMoviesMobilePlayerActivity.class);
        } else {
            intent = new Intent(activity, VlcMoviesMobileActivity.class);
        }
        String path=channel.url;

        intent.putExtra("url", path);
        intent.putExtra("name", channel.name);
        intent.putExtra("description", "");
        intent.putExtra("orgName", channel.name);
        intent.putExtra("logo", "");
        intent.putExtra("vodOrSeries","vod");
        // Index into displayedChannels, so it reflects the current search and sort, with catIndex
        // identifying the category row.
        intent.putExtra("mIndex", position);
        intent.putExtra("catIndex", activity.catIndex);
        intent.putExtra("sFocus","natural");
        intent.putExtra("streamId",channel.id);
        intent.putExtra("mGenre","");
        intent.putExtra("mYear","");
        // Started with request code 99.
        activity.startActivityForResult(intent,99);
    }

    /**
     * Adds the key only when it is missing, so replaying a channel neither duplicates it nor moves
     * it within the store. Does nothing when the channel or the history store is null.
     */
    public final void recordHistory(Channel channel) {
        if (channel != null) {
            try {
                if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + channel.id)) {
                    historyStore.add(AppConstants.serverUrl + channel.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the clock text, then posts itself again 20000 ms later on a new Handler as long as
     * the activity is not destroyed. Because the display has minute resolution, it can lag the
     * real minute by up to 20 seconds.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(sdf.format(calendar.getTime())+" | "+simpleDateFormat.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception ex) {
                Log.d("Rowan", "Exception in setTime");
            }
        }
    };

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back finishes the activity and still passes the key to super; other keys get default
        // handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Rebuilds DataStore.favouriteIds from the store, keeping only keys with the serverUrl prefix
     * whose channel is loaded. The grid is redrawn only when update equals "yes", ignoring case. A
     * null store leaves the old ids untouched, and a null update throws inside the try and is
     * swallowed.
     */
    public final void refreshFavourites(String update) {
        try {
                if (favouritesStore != null) {
                    DataStore.favouriteIds.clear();
                    for (String key : favouritesStore.getAll()) {
                        try {
                            if (key.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(key.substring(AppConstants.serverUrl.length()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            if (update.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesMobileActivity", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                vodAdapter.notifyDataSetChanged();
                channelGrid.invalidate();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds the sort dialog from the saved "stb_sort_Pref_name" preference. Each checkbox gets a
     * SortOptionListener holding the other two boxes and its own option name.
     */
    private void showTransparentSortDialog(Context c, FavouritesStore favouritesStore) {
        try {
            Dialog mDialog = new Dialog(c, android.R.style.Theme_Holo_Dialog);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                //noinspection ConstantConditions
                mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }

            CheckBox p1CheckBox = (CheckBox) mDialog.findViewById(R.id.p1_checkbox);
            CheckBox p4CheckBox = (CheckBox) mDialog.findViewById(R.id.p4_checkbox);
            CheckBox p5CheckBox = (CheckBox) mDialog.findViewById(R.id.p5_checkbox);

            String sort = c.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesMobileActivity", "=>: "+sort);


            // Only "stb_sort_default", "stb_sort_ascending" and "stb_sort_descending" pre-check a
            // box. Any unrecognised value also leaves all three unchecked.
            if (sort.equals("stb_sort_default")) {
                p1CheckBox.setChecked(true);
            }
            else if (!sort.equals("stb_sort_latest") && !sort.equals("stb_sort_rating")) {
                // latest and rating leave every box unchecked
                if (sort.equals("stb_sort_ascending")) {
                    p4CheckBox.setChecked(true);
                }
                else if (sort.equals("stb_sort_descending")) {
                    p5CheckBox.setChecked(true);
                }
            }


            p1CheckBox.setOnClickListener(new SortOptionListener(this, p4CheckBox, p5CheckBox, "default"));

            p4CheckBox.setOnClickListener(new SortOptionListener(this, p1CheckBox, p5CheckBox, "ascending"));

            p5CheckBox.setOnClickListener(new SortOptionListener(this, p1CheckBox, p4CheckBox, "descending"));


            // Cancelable, so touching outside or pressing back closes the dialog without changing
            // the sort.
            mDialog.setCancelable(true);
            mDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the entries of allChannels whose name contains the text, ignoring case; for example,
     * "star" matches "Star Trek" and "Lone Star". Results keep allChannels order, which is
     * playlist order, not the saved sort. The grid is not scrolled back to the top.
     */
    private void filter(String text) {
        // The search button never passes empty text, but this guard keeps an empty call from
        // clearing the grid.
        if (text.length() == 0) return;

        displayedChannels.clear();
        for (Channel channel : allChannels) {
            if (channel.name.toLowerCase().contains(text.toLowerCase())) {
                displayedChannels.add(channel);
            }

        }
        vodAdapter.notifyDataSetChanged();

        try {
            // The counter becomes "1 / n", where n is the number of matches, including "1 / 0"
            // when nothing matches.
            currentPosition = 1;
            totalCount = displayedChannels.size();
            if (channelsCountView != null) {
                channelsCountView.setText(currentPosition + " / " + totalCount+"");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


    }
    /**
     * Sorts displayedChannels in place by name, ignoring case, only for "stb_sort_ascending" or
     * "stb_sort_descending". Default, latest, rating and unknown values leave the order unchanged.
     * When recall is true it also redraws the grid and jumps to the first item, so callers must
     * pass true only once vodAdapter exists.
     */
    public final void applySort(boolean recall) {
        try {

            String sort = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).getString("stb_sort_Pref_name", "stb_sort_default");
            if (!sort.equals("stb_sort_default") && !sort.equals("stb_sort_latest") && !sort.equals("stb_sort_rating")) {
                if (sort.equals("stb_sort_ascending")) {
                    Collections.sort(displayedChannels, new Comparator<Channel>() {
                        @Override
                        public int compare(Channel lhs, Channel rhs) {
                            // Case-insensitive, so "alien" sorts before "Batman". Collections.sort
                            // is stable, so entries with equal names keep their previous relative
                            // order.
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    });
                }
                else if (sort.equals("stb_sort_descending")) {
                    Collections.sort(displayedChannels, new Comparator<Channel>() {
                        @Override
                        public int compare(Channel lhs, Channel rhs) {
                            // The arguments are swapped, which reverses the ascending order
                            // instead of using a second comparator.
                            return rhs.name.compareToIgnoreCase(lhs.name);
                        }
                    });
                }
            }

            if (recall) {
                vodAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
