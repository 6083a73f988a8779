/*
 * Shows a two-pane series browser in which a category list chooses what the grid of series items
 * shows, and tapping an item records it in history and opens one of three player activities picked
 * by a saved preference. Row clicks refill displayedItems and allItems from the favourites store,
 * the history store or a genre page loaded through CategoryLoadTask; favourite and history keys
 * are resolved through Channel.channelMap. Long-pressing an item opens a dialog that removes it
 * from history or adds or removes it as a favourite, and suppressClick blocks the item click that
 * can follow the long press. Sorting, search and the "position / total" counter all act on
 * displayedItems, while search filters from allItems. A header clock refreshes itself every 20000
 * ms until onDestroy sets destroyed.
 */
package com.calretec.link4k.M3uVod;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;
import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.IjkSeriesMobilePlayerActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import app.adapter.CategoryListAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.adapter.VodGridAdapter;

import app.sort.SortOptionListener;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.Genre;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import static app.ui.AppConstants.serverUrl;

/**
 * Series browser screen with a category list on the left and an item grid on the right.
 * displayedItems is what the grid shows, and allItems keeps the same set unfiltered so that a
 * search can be run again from scratch. Category rows map as follows: row 0 is favourites, row 1
 * is history, and row n (n >= 2) is DataStore.genreList.get(n - 2).
 */
@SuppressLint("SetTextI18n")
public class M3uTvSeriesMobileActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView channelGrid;

    public VodGridAdapter itemAdapter;

    public TextView countText, dateTimeText;
    public RelativeLayout topLayout;

    /**
     * Set in onDestroy; clockTicker checks it and stops posting further ticks once it is true.
     */
    public boolean destroyed;
    /**
     * Size of displayedItems at the last refresh, shown as the right half of the counter. Grid
     * selection changes only position, so total is recomputed only by a row click, a search, a
     * removal dialog or a favourites refresh in onActivityResult.
     */
    public int total;
    /**
     * isHistory and isFavourites record which special row the grid shows. Row 0 sets only
     * isFavourites, row 1 sets only isHistory and CategoryLoadTask clears both, so at most one is
     * true. The long-press handler picks its dialog from them.
     */
    public boolean isHistory = false;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public Vector<Channel> displayedItems = new Vector<>();
    public Vector<Channel> allItems = new Vector<>();

    /**
     * Set true on every long press so that an item click the framework may deliver after it is
     * ignored. The dialog buttons and any category selection set it back to false.
     */
    public boolean suppressClick = false;
    /**
     * Static, so it is created once with the first instance's context and later instances of this
     * screen reuse it.
     */
    public static FavouritesStore favouritesStore;
    public boolean isFavourites = false;
    /**
     * Id of the item last long-pressed outside the history view. The favourites dialog's OK
     * handlers read this field when clicked and build the store key serverUrl + selectedKey from
     * it.
     */
    public String selectedKey = "";
    /**
     * 1-based index of the selected grid item shown on the left of the counter. It is 0 until an
     * item is selected or a refresh sets it to 1.
     */
    public int position = 0;
    public HistoryStore historyStore;

    public EditText searchInput;
    public ImageButton searchButton;
    /**
     * Passed unchanged to every player as the mYear extra.
     */
    public String year = "";

    @Override
    public void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so wrapping here makes the wrapped context the
        // one all later resource lookups of this activity use.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before DataStore.genreList and Channel.channelMap are read further down in
        // onCreate.
        PlaylistLoader.load();

        // isTablet comes from a resource flag and so depends on the device configuration; the
        // display metrics are only logged.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uTvSeriesMobileA", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        setContentView(R.layout.activity_m3u_tv_series_mobile);

        // Both branches keep the screen on and go fullscreen; the tablet branch also hides the
        // action bar and the system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The header background is loaded asynchronously. onLoadFailed and onLoadCleared fall
            // back to a solid colour so the header still gets a background when the drawable is
            // not available.
            Glide.with(this).load(R.drawable.time_format_background).into(
                    new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                      @Nullable Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable errorDrawable) {
                            topLayout.setBackgroundColor(
                                    ContextCompat.getColor(
                                            M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground
                                    ));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            topLayout.setBackgroundColor(
                                    ContextCompat.getColor(
                                            M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground
                                    ));
                        }
                    });
        } catch (Exception e) {
            // Same colour fallback if setting up the load itself throws.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView movieNameIS = findViewById(R.id.movie_name_is);
        TextView genreTV = findViewById(R.id.genre);
        TextView ageTV = findViewById(R.id.age);
        TextView yearTV = findViewById(R.id.year);
        TextView lengthTV = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView directorTV = findViewById(R.id.director);
        TextView actorsTV = findViewById(R.id.actors);
        TextView descriptionTV = findViewById(R.id.description);
        ImageView poster = findViewById(R.id.poster);

        displayedItems.clear();
        allItems.clear();
        historyStore = new HistoryStore(this);
        if (favouritesStore == null) favouritesStore = new FavouritesStore(this);
        refreshFavourites("no");

        // Keeps the soft keyboard hidden on entry even though the screen holds the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            // Header text has the form "HH:mm | EEEE, dd. MMMM yyyy" in the default locale. The
            // first refresh is posted 20000 ms later, and clockTicker then reposts itself.
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(sdf1.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
            Handler handler = new Handler();
            Runnable runnable = clockTicker;
            handler.postDelayed(runnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        countText = findViewById(R.id.channels_count);

        // Returns false for every key, so no key is consumed here and the grid's default handling
        // still runs.
        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    int action = event.getAction();
                }
                return false;
            }
        });

        // Lets D-pad focus move right from the categories into the grid and left back again.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);

        CategoryListAdapter categoryAdapter
                = new CategoryListAdapter(this, DataStore.getPlaceholderItemsB(), 1);
        categoryList.setAdapter(categoryAdapter);
        categoryList.requestFocus();
        // Row 2 is the first real page, which matches DataStore.genreList.get(0) loaded into the grid
        // just below.
        categoryList.setSelection(2);

        displayedItems.clear();
        allItems.clear();
        // Assumes DataStore.genreList has at least one entry and that entry 0 is a Genre. If
        // either is false, onCreate throws here.
        Genre channelGroup = (Genre) DataStore.genreList.get(0);
        // addAll adds the genre's items to both vectors, so later sorting or filtering of these
        // vectors leaves the genre's own list in its order.
        displayedItems.addAll(channelGroup.items);
        allItems.addAll(channelGroup.items);

        // update is false because itemAdapter is created only on the next lines; the first page
        // already follows the saved sort option.
        sortItems(false);

        // From here on the code changes displayedItems in place and calls notifyDataSetChanged
        // instead of setting a new adapter.
        itemAdapter = new VodGridAdapter(
                this, R.layout.category_text_item96, displayedItems);

        itemAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(itemAdapter);

        // A row click rebuilds both lists from scratch. Rows 0 and 1 are filled at once from the
        // stores; rows 2 and up are handed to CategoryLoadTask, which fills the lists later on the
        // UI thread.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    displayedItems.clear();
                    allItems.clear();
                    if (position == 0) {
                        // favouriteIds gets one placeholder entry per favourite that still
                        // resolves in Channel.channelMap, so its size tracks the number of shown
                        // favourites.
                        DataStore.favouriteIds.clear();
                        isHistory = false;
                        isFavourites = true;
                        // Favourites appear in the order getAll returns the keys.
                        Vector<String> keys = favouritesStore.getAll();

                        for (String key : keys) {
                            try {
                                // Store keys carry serverUrl. The remainder after the prefix is
                                // the Channel.channelMap key. Keys without the prefix, and keys
                                // whose channel is not in the registry, are skipped.
                                if (key.startsWith(serverUrl + "")) {
                                    if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                        displayedItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                        allItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                        DataStore.favouriteIds.add(key.substring(serverUrl.length()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // invalidate and setSelection(0) redraw the grid and move it back to its
                        // first item after the lists are swapped.
                        itemAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (position == 1) {
                        isHistory = true;
                        isFavourites = false;
                        Vector<String> keys = historyStore.getAll();
                        // Walks the history keys from last to first, so the grid shows them in
                        // reverse of getAll order: keys [a, b, c] show as c, b, a.
                        for (int i = keys.size() - 1; i >= 0; i--) {
                            String key = keys.get(i);
                            try {
                                if (key.startsWith(serverUrl + "")) {
                                    if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                        displayedItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                        allItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        itemAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        new CategoryLoadTask(position).execute();
                    }
                    try {
                        // The field has to be qualified because the click parameter named position
                        // shadows it; the counter keeps the last selected position and shows it
                        // with the new total.
                        total = displayedItems.size();
                        if (countText != null) {
                            countText.setText(M3uTvSeriesMobileActivity.this.position + " / " + total);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Selecting any category row clears suppressClick, so grid clicks work again
                    // even if a long press left them blocked.
                    suppressClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                try {
                    // Drops the click that can follow a long press, because the long-press handler
                    // returns false and does not consume the event.
                    if (suppressClick) return;

                    // The grid index i is also passed on as the episode position epPos.
                    Channel channel = displayedItems.get(i);
                    if (channel != null) {
                        openPlayer(M3uTvSeriesMobileActivity.this, channel, i);
                    } else {
                        Toast.makeText(M3uTvSeriesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Every path returns false, so the long press is not consumed and suppressClick is what
        // keeps the follow-up click from opening the player. paidContent equals isHistory, so the
        // history dialog appears only while row 1 is shown and the favourites dialog in every
        // other view.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                suppressClick = true;
                boolean paidContent = isHistory;
                Channel channel = displayedItems.get(pos);
                if (paidContent) {
                    if (channel != null) {
                        final Dialog dialog = new Dialog(M3uTvSeriesMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialoglayout = inflater.inflate(R.layout.app_history_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialoglayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView textBox = (TextView) dialoglayout.findViewById(R.id.history_text);
                        Button okBtn = (Button) dialoglayout.findViewById(R.id.dialog_yes);
                        Button cancelBtn = (Button) dialoglayout.findViewById(R.id.dialog_no);

                        // Not cancelable, so only the two buttons close it, and both of them clear
                        // suppressClick.
                        dialog.setCancelable(false);

                        textBox.setText("Do you want to delete " + channel.name + " from history?");
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes by serverUrl + id, the same key form addToHistory
                                    // stores, then rebuilds the history view in the same reversed
                                    // order as the row 1 click.
                                    historyStore.remove(serverUrl + channel.id);
                                    displayedItems.clear();
                                    allItems.clear();
                                    Vector<String> keys = historyStore.getAll();
                                    for (int i = keys.size() - 1; i >= 0; i--) {
                                        String key = keys.get(i);
                                        try {
                                            if (key.startsWith(serverUrl + "")) {
                                                if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                                    displayedItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                                    allItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    itemAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        // The counter restarts at 1 over the new size; with five
                                        // resolvable history items, deleting one shows 1 / 4.
                                        position = 1;

                                        total = displayedItems.size();
                                        if (countText != null) {
                                            countText.setText(position + " / " + total);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    suppressClick = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressClick = false;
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
                    if (channel != null) {
                        final Dialog dialog = new Dialog(M3uTvSeriesMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialoglayout = inflater.inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialoglayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView textBox = (TextView) dialoglayout.findViewById(R.id.fav_text);
                        Button okBtn = (Button) dialoglayout.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) dialoglayout.findViewById(R.id.dialog_cancel);
                        // The add/remove decision and the store key below are built from the
                        // item's id.
                        selectedKey = channel.id;

                        // In the favourites view every shown item comes from the store, so the OK
                        // button only removes.
                        if (isFavourites) {
                            textBox.setText("Do you want to remove " + channel.name + " from Favorite?");
                            okBtn.setText("Remove");


                            dialog.setCancelable(false);


                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After the removal, the favourites list and favouriteIds
                                        // are rebuilt the same way as in the row 0 click, so the
                                        // removed item leaves the grid.
                                        favouritesStore.remove(serverUrl + selectedKey);
                                        displayedItems.clear();
                                        allItems.clear();
                                        DataStore.favouriteIds.clear();
                                        Vector<String> keys = favouritesStore.getAll();

                                        for (String key : keys) {
                                            try {
                                                if (key.startsWith(serverUrl + "")) {
                                                    if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                                        displayedItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                                        allItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                                        DataStore.favouriteIds.add(key.substring(serverUrl.length()));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                                        itemAdapter.notifyDataSetChanged();
                                        channelGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast toast = Toast
                                                .makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG);
                                        toast.show();
                                        try {
                                            position = 1;
                                            total = displayedItems.size();
                                            if (countText != null) {
                                                countText.setText(position + " / " + total);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    suppressClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        suppressClick = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Outside the favourites view the dialog adds or removes, and its
                            // label shows which one by checking whether serverUrl + id is already
                            // stored.
                            Vector<String> keys1 = favouritesStore.getAll();
                            if (!keys1.contains(serverUrl + "" + selectedKey)) {
                                textBox.setText("Do you want to add " + channel.name + " to Favourite?");
                                okBtn.setText("Add");
                            } else {
                                textBox.setText("Do you want to remove " + channel.name + " from Favourite?");
                                okBtn.setText("Remove");
                            }

                            dialog.setCancelable(false);


                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The store is checked again when OK is clicked: the key is
                                    // added when absent and removed when present.
                                    Vector<String> keys = favouritesStore.getAll();
                                    if (!keys.contains(serverUrl + "" + selectedKey)) {
                                        favouritesStore.add(serverUrl + selectedKey);
                                        Toast toast = Toast
                                                .makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG);
                                        toast.show();
                                    } else {
                                        favouritesStore.remove(serverUrl + selectedKey);
                                        Toast toast = Toast
                                                .makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                    // Rebuilds favouriteIds and redraws the grid; the shown list
                                    // is unchanged because this is not the favourites view.
                                    refreshFavourites("yes");

                                    suppressClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        suppressClick = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog.show();
                        return false;
                    }
                }
                return false;
            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Channel ch = ((Channel) displayedItems.get(position));

                    try {
                        // The counter is 1-based: selecting index 2 of 40 items shows "3 / 40".
                        M3uTvSeriesMobileActivity.this.position = position + 1;
                        if (countText != null) {
                            countText.setText(M3uTvSeriesMobileActivity.this.position + " / " + total);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The sort dialog and sortItems read the same stb_series_sort_Pref key, whose default is
        // stb_series_sort_default.
        Button sort_btn = findViewById(R.id.sort_btn);
        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_MyDate_Popup(M3uTvSeriesMobileActivity.this, favouritesStore);
            }
        });


        searchInput = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout searchPanel = findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces passes this check, is trimmed to an empty string, and
                // searchMvgList then returns without changing the grid.
                if (searchInput != null && TextUtils.isEmpty(searchInput.getText())) {
                    Toast.makeText(M3uTvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    String searchText = searchInput.getText().toString().trim();
                    searchMvgList(searchText);
                }
            }
        });
    }

    /**
     * Sorts displayedItems in place by the saved sort option. Only ascending and descending change
     * the order; default, latest, rating or any other stored value keep the load order. allItems
     * is not sorted, so a later search lists its matches in load order. With update true the grid
     * is redrawn and scrolled to the top, which needs itemAdapter to exist.
     */
    public final void sortItems(boolean update) {
        try {
            SharedPreferences sharedPrefs_sort = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort_type = sharedPrefs_sort.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (sort_type.equals("stb_series_sort_default")) {
            } else if (sort_type.equals("stb_series_sort_latest")) {
            } else if (sort_type.equals("stb_series_sort_rating")) {
            } else if (sort_type.equals("stb_series_sort_ascending")) {
                Collections.sort(displayedItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        Channel movie0 = (Channel) arg0;
                        Channel movie1 = (Channel) arg1;
                        // Compares names ignoring case, so "alpha" comes before "Beta"; the
                        // descending comparator swaps the arguments to reverse this.
                        return movie0.name.compareToIgnoreCase(movie1.name);
                    }
                });
            } else if (sort_type.equals("stb_series_sort_descending")) {
                Collections.sort(displayedItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        Channel movie0 = (Channel) arg0;
                        Channel movie1 = (Channel) arg1;
                        return movie1.name.compareToIgnoreCase(movie0.name);
                    }
                });
            }
            if (update) {
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the history key serverUrl + the item's id. The contains check keeps that key from
     * being added twice.
     */
    public final void addToHistory(Channel channel) {
        try {
            // Skipped while historyStore has not been created. Exceptions are only logged, and
            // openPlayer calls this in its own try, so a history failure does not stop playback.
            if (historyStore != null) {
                Vector<String> keys = historyStore.getAll();
                if (!keys.contains(serverUrl + channel.id)) {
                    historyStore.add(serverUrl + channel.id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("M3uTvSeriesMobileA", "onActivityResult req=" + req + ", res=" + res);

        // Only request code 7274 leads to a refresh; any other result is just logged.
        if (req == 7274) {
            try {
                // In the favourites view the list is rebuilt from the store so the grid matches it
                // again. In any other view only favouriteIds is rebuilt and the grid redrawn.
                if (isFavourites) {
                    try {
                        displayedItems.clear();
                        allItems.clear();
                        DataStore.favouriteIds.clear();
                        Vector<String> keys = favouritesStore.getAll();

                        for (String key : keys) {
                            try {
                                if (key.startsWith(serverUrl + "")) {
                                    if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                        displayedItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                        allItems.add((Channel) Channel.channelMap.get(key.substring(serverUrl.length())));
                                        DataStore.favouriteIds.add(key.substring(serverUrl.length()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                        itemAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();

                        try {
                            // Same counter reset as after a removal: 1 over the number of
                            // favourites that still resolve.
                            position = 1;
                            total = displayedItems.size();
                            if (countText != null) {
                                countText.setText(position + " / " + total);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    }

    /**
     * Rebuilds favouriteIds with one entry per stored favourite key that still resolves in
     * Channel.channelMap. update is compared case-insensitively with "yes". Any other value skips
     * the redraw, which is needed before itemAdapter exists.
     */
    public final void refreshFavourites(String update) {
        try {
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                Vector<String> keys = favouritesStore.getAll();

                for (String key : keys) {
                    try {
                        if (key.startsWith(serverUrl + "")) {
                            if (((Channel) Channel.channelMap.get(key.substring(serverUrl.length()))) != null) {
                                DataStore.favouriteIds.add(key.substring(serverUrl.length()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The match ignores case, so "YES" also redraws. A null update throws here and the
            // catch below only logs it.
            if (update.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesMobileA", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops clockTicker from posting another tick; a tick that is already posted still runs
        // once.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK finishes the screen, and the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each run updates the header and posts itself again after 20000 ms through a new Handler
     * until destroyed is set. The repost is inside the try, so an exception ends the chain after
     * logging.
     */
    public Runnable clockTicker = new Runnable() {
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(sdf1.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
                }
                if (!destroyed) {
                    Handler handler = new Handler();
                    Runnable runnable = clockTicker;
                    handler.postDelayed(runnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    /**
     * Loads the page for category row index into the lists. The index is shifted by 2 because rows
     * 0 and 1 are favourites and history. The page is looked up in doInBackground, and the lists are
     * filled and the grid redrawn only in onPostExecute on the UI thread.
     */
    public class CategoryLoadTask extends AsyncTask<Object, Integer, Object> {
        /**
         * index is the raw category row, 2 or more. loadedGroup stays null when the lookup fails.
         */
        public int index;
        private Genre loadedGroup;

        public CategoryLoadTask(int index) {
            this.index = index;
        }

        /**
         * Only the genre lookup happens here, on the background thread that also clears both view
         * flags. An index past the end of the genre list throws, is caught, and leaves loadedGroup
         * null.
         */
        public Object doInBackground(Object... params) {
            try {
                isHistory = false;
                isFavourites = false;

                loadedGroup = (Genre) DataStore.genreList.get(index - 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onPreExecute() {
        }

        /**
         * Runs on the UI thread. The lists are cleared again because another row click could have
         * filled them after this task started. With a null loadedGroup both lists stay empty, and
         * the grid still redraws and scrolls to the top.
         */
        public void onPostExecute(Object result) {
            try {
                displayedItems.clear();
                allItems.clear();
                if (loadedGroup != null) {
                    // The page is added to both lists, so sorting and searching never reorder the
                    // genre's own list.
                    displayedItems.addAll(loadedGroup.items);
                    allItems.addAll(loadedGroup.items);
                }
                sortItems(false);
                itemAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry point used by the grid click. A "vodijkplayer" preference picks the Ijk player,
     * "vodexoplayer" or no stored value picks the Exo player, and any other value picks the VLC
     * player. All three branches add the same extras.
     */
    public static void openPlayer(M3uTvSeriesMobileActivity activity, Channel clickedChannel, int clickChannelNo) {
        try {
            activity.addToHistory(clickedChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // calling stream player intent
            Intent is;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("playerPreferences", MODE_PRIVATE);
            String appPlayer = sharedPreferences.getString("appplayer", "vodexoplayer");

            if (appPlayer.equals("vodijkplayer")) {
                is = new Intent(activity, IjkSeriesMobilePlayerActivity.class);
                is.putExtra("url", clickedChannel.url);
                is.putExtra("description", "");
                is.putExtra("logo", "");
                is.putExtra("name", clickedChannel.name);
                is.putExtra("orgName", clickedChannel.name);
                is.putExtra("vodOrSeries", "series");
                is.putExtra("isM3uSeries", true);
                is.putExtra("seasonNo", 0);
                is.putExtra("seasonNameNumberIs", 0);
                // epPos is the 0-based grid index of the clicked item; seasonNo and
                // seasonNameNumberIs are always 0 here.
                is.putExtra("epPos", clickChannelNo);
                is.putExtra("sFocus", "natural");
                is.putExtra("mYear", activity.year);

            } else if (appPlayer.equals("vodexoplayer")) {
                is = new Intent(activity, ExoMoviesMobilePlayerActivity.class);
                is.putExtra("url", clickedChannel.url);
                is.putExtra("description", "");
                is.putExtra("logo", "");
                is.putExtra("name", clickedChannel.name);
                is.putExtra("orgName", clickedChannel.name);
                is.putExtra("vodOrSeries", "series");
                is.putExtra("isM3uSeries", true);
                is.putExtra("seasonNo", 0);
                is.putExtra("seasonNameNumberIs", 0);
                is.putExtra("epPos", clickChannelNo);
                is.putExtra("sFocus", "natural");
                is.putExtra("mYear", activity.year);

            } else {
                is = new Intent(
                        activity,
                        VlcMobileTvSeriesPlayerActivity.class);
                is.putExtra("url", clickedChannel.url);
                is.putExtra("description", "");
                is.putExtra("logo", "");
                is.putExtra("name", clickedChannel.name);
                is.putExtra("orgName", clickedChannel.name);
                is.putExtra("vodOrSeries", "series");
                is.putExtra("isM3uSeries", true);
                is.putExtra("seasonNo", 0);
                is.putExtra("seasonNameNumberIs", 0);
                is.putExtra("epPos", clickChannelNo);
                is.putExtra("sFocus", "natural");
                is.putExtra("mYear", activity.year);
            }
            // Added after the branch, so every player gets them; series_stream_id is the item's
            // id.
            is.putExtra("mGenre", "");
            is.putExtra("series_stream_id", clickedChannel.id);
            activity.startActivityForResult(is, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sort dialog with three checkboxes: p1 for default, p4 for ascending and p5 for descending.
     * The box that matches the saved option is checked; latest, rating or an unknown value leave
     * all three unchecked. Each box gets a SortOptionListener together with the other two boxes
     * and its option name. Unlike the item dialogs, this one is cancelable.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void show_MyDate_Popup(M3uTvSeriesMobileActivity my_vodSt_activity, FavouritesStore favouritesStore) {
        try {
            final Dialog dialog = new Dialog(my_vodSt_activity, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CheckBox p1_checkbox = dialog.findViewById(R.id.p1_checkbox);

            CheckBox p4_checkbox = dialog.findViewById(R.id.p4_checkbox);
            CheckBox p5_checkbox = dialog.findViewById(R.id.p5_checkbox);


            SharedPreferences sharedPrefs_sort = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort_type = sharedPrefs_sort.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesMobileA", "=>: " + sort_type);
            if (sort_type.equals("stb_series_sort_default")) {
                p1_checkbox.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_latest")) {
            } else if (sort_type.equals("stb_series_sort_rating")) {
            } else if (sort_type.equals("stb_series_sort_ascending")) {
                p4_checkbox.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_descending")) {
                p5_checkbox.setChecked(true);
            }

            p1_checkbox.setOnClickListener(new SortOptionListener(my_vodSt_activity, p4_checkbox, p5_checkbox, "default"));

            p4_checkbox.setOnClickListener(new SortOptionListener(my_vodSt_activity, p1_checkbox, p5_checkbox, "ascending"));
            p5_checkbox.setOnClickListener(new SortOptionListener(my_vodSt_activity, p1_checkbox, p4_checkbox, "descending"));

            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the items of allItems whose name contains the text, ignoring case, in allItems order;
     * "sea" matches both "Seaside" and "Deep Sea". The counter resets to 1 over the number of
     * matches, while the grid selection itself is not moved.
     */
    private void searchMvgList(String searchText) {
        if (searchText.length() == 0) {
            return;
        }


        displayedItems.clear();

        for (Iterator<Channel> iterator = allItems.iterator(); iterator.hasNext(); ) {
            Channel cat = iterator.next();
            String title = cat.name;
            if (title.toLowerCase().contains(searchText.toLowerCase())) {
                displayedItems.add(cat);
            }
        }
        itemAdapter.notifyDataSetChanged();

        try {
            position = 1;
            total = displayedItems.size();
            if (countText != null) {
                countText.setText(position + " / " + total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
