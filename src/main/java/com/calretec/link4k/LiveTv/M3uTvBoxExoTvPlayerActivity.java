/*
 * Plays M3U playlist channels on ExoPlayer beside a category list and a channel list. showCategory
 * fills channelsList from the favourites store, the history store or a playlist group, and copies
 * it to allChannels for the search. playChannel records history, updates the favourite button and
 * starts a StreamLoader thread that follows one redirect and then calls startStream on the main
 * thread. Overlay objects hide helper views after a quiet time on one shared handler. onStop
 * releases the player and onRestart plays the current channel again, while isActive and destroyed
 * keep late callbacks from starting work.
 */
package com.calretec.link4k.LiveTv;

import com.google.android.exoplayer2.Player;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.adapter.CategoryItemAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;
import app.adapter.SimpleChannelAdapter;
import app.adapter.TextItemAdapter;
import app.base.BaseActivity;
import app.livetv.M3uExoBackClickListener;
import app.livetv.M3uExoFavouriteClickListener;
import app.livetv.M3uExoLeftKeyListener;
import app.livetv.M3uExoTvPlayerListener;
import app.livetv.M3uTrackListener;
import app.livetv.TrustAllHostnameVerifier;
import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.EpgEntry2;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.TrackOption;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import okhttp3.OkHttpClient;

/**
 * M3U live TV box screen on ExoPlayer: the twin of M3uTvBoxIjkTvPlayerActivity. Category 0 of the
 * category list is the favourites, 1 the history, and n + 2 the playlist's group n. The video
 * window goes full screen on a click; there up and down switch channels.
 */
public class M3uTvBoxExoTvPlayerActivity extends BaseActivity {
    private static final String TAG = "M3uTvBoxExoTvPlayerAct";

    /** Static, so every instance of this screen shares one store; created once, in onCreate. */
    public static FavouritesStore favouritesCache;
    /**
     * The keys have the form AppConstants.serverUrl + channel id, and playChannel adds each key at
     * most once.
     */
    public HistoryStore history;

    /** The rows the channel list shows; allChannels keeps the whole category for the search. */
    public Vector<Channel> channelsList = new Vector<>();
    public Vector<Channel> allChannels = new Vector<>();
    public SimpleChannelAdapter channelAdapter;
    public ListView categoryListView;
    public ListView channelListView;
    public RelativeLayout catListLayout;
    public Button searchButton;
    public Button favouriteButton;
    /**
     * showCategory sets this, and it is true only while row 0, the favourites, fills the list.
     */
    public boolean favouriteMode;
    /**
     * This is the channel chosen last. StreamLoader compares its url to drop stale results, and
     * retryRunnable and onRestart play it again.
     */
    public Channel currentChannel;
    /** Index in channelsList of the playing channel, for zapping in full screen. */
    public int selectedIndex = -1;
    /**
     * This is the size of the category as loaded. A search narrows channelsList but leaves this
     * count unchanged.
     */
    public int channelCount;
    public boolean catInitialized;

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public ArrayList<TrackOption> audioTracks = new ArrayList<>();
    public ArrayList<TrackOption> videoTracks = new ArrayList<>();
    public ArrayList<TrackOption> subtitleTracks = new ArrayList<>();
    public SurfaceView surfaceView;
    /** The cover over the video window until the first frame (video_view_rl). */
    public RelativeLayout loadingLayout;
    /**
     * The channel info panel (channel_info_layout). The player listener shows it for 2 s on a
     * playback error, hence the name; otherwise infoOverlay shows it for 5 s.
     */
    public View errorView;
    public TextView resolutionText;
    public String resolution;
    /**
     * playChannel and releasePlayer remove retryRunnable from this handler, so a pending retry
     * does not survive a channel switch or a release.
     */
    public Handler retryHandler = new Handler();
    /**
     * It plays whatever currentChannel is when it runs, not the channel that was current when it
     * was posted.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public TextView channelsCountText;
    public TextView viewingChannelText;
    public TextView categoryText;
    public TextView channelFullName;
    public ImageView channelFullLogo;
    public TextView timeText;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    /**
     * While this is true, showCategory does nothing and onKeyDown turns up and down into zapping.
     */
    public boolean fullscreen;
    /** False while paused: a stream resolved after onPause is not started. */
    public boolean isActive;
    /**
     * onDestroy sets this first. startStream checks it and so does the clock before it reposts
     * itself.
     */
    public boolean destroyed;

    /**
     * This is one main-thread handler shared by the clock, the four overlays and the focus-restore
     * delay, so onDestroy can clear them all with a single call.
     */
    public Handler handler = new Handler();
    public Overlay playingOverlay;
    public Overlay epgOverlay;
    public Overlay categoryOverlay;
    public Overlay infoOverlay;

    /**
     * The clock redraws every 20 s, so the shown minute can lag by up to 20 s.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            timeText.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
            if (!destroyed) {
                handler.postDelayed(clockRunnable, 20000);
            }
        }
    };

    /**
     * A view shown on demand and hidden once it has not been asked for during quietMs, checked
     * every pollMs. Asking again while it shows only extends the time, so one check chain runs.
     */
    public class Overlay implements Runnable {
        final View view;
        final long quietMs;
        final long pollMs;
        final Runnable onHide;
        /**
         * This is the uptime of the latest show call. run measures the quiet time from it, so a
         * show during the wait postpones hiding.
         */
        long lastShown;
        /**
         * This becomes true once the chain hides the view, and it stops any further reposting.
         */
        boolean hidden = true;

        Overlay(View view, long quietMs, long pollMs, Runnable onHide) {
            this.view = view;
            this.quietMs = quietMs;
            this.pollMs = pollMs;
            this.onHide = onHide;
        }

        public void show() {
            lastShown = SystemClock.uptimeMillis();
            // A view that is already visible, even if other code made it so, gets no new check;
            // only lastShown moves.
            if (view.getVisibility() != View.VISIBLE) {
                hidden = false;
                handler.postDelayed(this, pollMs);
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void run() {
            try {
                // For example, with quietMs 500 and pollMs 100, a show at t=0 is checked at 100
                // through 500 (500 - 0 is not > 500) and hidden at about 600.
                if (SystemClock.uptimeMillis() - lastShown > quietMs) {
                    hidden = true;
                    view.setVisibility(View.GONE);
                    if (onHide != null) {
                        onHide.run();
                    }
                } else if (!hidden) {
                    handler.postDelayed(this, pollMs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Resources resolve in the app's selected language.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is called before any list reads DataStore.channelGroups or Channel.channelMap.
        PlaylistLoader.load();
        displayMetrics = new DisplayMetrics();
        // The metrics feed the TV check and the windowed video size in exitFullscreen.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The check is made once to choose between the TV and phone row layouts.
        boolean tv = isTv();
        setContentView(R.layout.activity_m3u_tv_box_exo_tv_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getResources().getBoolean(R.bool.isTablet)) {
            HomeActivity.hideSystemUi(this);
        }

        searchButton = (Button) findViewById(R.id.search_button);
        favouriteButton = (Button) findViewById(R.id.favourite_button);
        categoryListView = (ListView) findViewById(R.id.cat_list);
        channelListView = (ListView) findViewById(R.id.chan_list);
        catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        loadingLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
        errorView = findViewById(R.id.channel_info_layout);
        resolutionText = (TextView) findViewById(R.id.channel_resolution);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        categoryText = (TextView) findViewById(R.id.channels_category);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        timeText = (TextView) findViewById(R.id.vod_date_time);
        // Each of these three short overlays hides about 600 ms after the last show.
        playingOverlay = new Overlay(findViewById(R.id.playing_sample_img), 500, 100, null);
        epgOverlay = new Overlay(findViewById(R.id.epg_sample_img), 500, 100, null);
        // Checks run every second after the panel has been quiet for 5 s, so it hides about 6 s
        // after the last show.
        infoOverlay = new Overlay(errorView, 5000, 1000, null);
        // Scrolling through categories rebuilds the channel list once, when the selection settles.
        categoryOverlay = new Overlay(findViewById(R.id.sample_img), 500, 100, new Runnable() {
            @Override
            public void run() {
                showCategory(categoryListView.getSelectedItemPosition());
            }
        });

        // An M3U playlist has no EPG, so the short EPG panel stays empty.
        ListView shortEpgList = (ListView) findViewById(R.id.short_epg);
        Vector<EpgEntry2> epgEntries = new Vector<>();
        shortEpgList.setAdapter(tv ? new ShortEpgTvAdapter(epgEntries, this) : new ShortEpgAdapter(epgEntries, this));
        // The list is not focusable, so the D-pad never stops on the empty EPG panel.
        shortEpgList.setFocusable(false);

        // The static store is made from the first instance's context, and later instances of the
        // screen reuse it.
        if (favouritesCache == null) {
            favouritesCache = new FavouritesStore(this);
        }
        history = new HistoryStore(this);
        // "no" is needed here because channelAdapter is not created until further down, and a
        // redraw would reach it while still null.
        refreshFavourites("no");

        searchButton.setOnClickListener(new M3uExoBackClickListener(this));
        searchButton.setOnKeyListener(new M3uExoLeftKeyListener(this));
        favouriteButton.setOnClickListener(new M3uExoFavouriteClickListener(this));

        // The video window takes no focus while windowed, so the D-pad stays on the lists.
        surfaceView.setFocusable(false);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }
            }
        });

        // One direct run draws the time now and starts the 20 s repeat.
        clockRunnable.run();

        channelAdapter = new SimpleChannelAdapter(this, tv ? R.layout.text_item_androidtv : R.layout.text_item7, channelsList);
        channelListView.setAdapter(channelAdapter);
        ArrayAdapter categoryAdapter = tv
                ? new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0)
                : new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);
        categoryListView.setAdapter(categoryAdapter);

        categoryListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events act; up events pass straight through.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // The buttons take no focus for a moment, so right lands on the channel list.
                    searchButton.setFocusable(false);
                    favouriteButton.setFocusable(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchButton.setFocusable(true);
                            favouriteButton.setFocusable(true);
                        }
                    }, 500);
                    hideCategories();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    hideCategories();
                }
                // Returning false lets the ListView still handle the same key, for example to move
                // focus.
                return false;
            }
        });
        channelListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Left toggles the category panel, and opening it moves focus into the category
                // list.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !fullscreen) {
                    if (catListLayout.getVisibility() == View.VISIBLE) {
                        hideCategories();
                    } else {
                        catListLayout.setVisibility(View.VISIBLE);
                        catListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up));
                        categoryListView.requestFocus();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The ListView still moves the selection because false is returned, and the
                    // EPG sample image flashes for about 600 ms.
                    epgOverlay.show();
                }
                return false;
            }
        });
        categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A row layout without cat_name leaves the label unchanged.
                TextView name = (TextView) view.findViewById(R.id.cat_name);
                if (name != null) {
                    // Row 0 is labelled Favourite whatever text the adapter put there.
                    categoryText.setText(position == 0 ? "Favourite" : name.getText().toString());
                }
                // The first selection is the initial one of showCategories, which has already
                // filled the channel list.
                if (catInitialized) {
                    categoryOverlay.show();
                }
                catInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click fills the list at once, without waiting for the overlay delay.
                showCategory(position);
            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In full screen a click only returns to the window and never switches the
                // channel.
                if (fullscreen) {
                    exitFullscreen();
                    return;
                }
                Channel clicked = channelsList.get(position);
                // A click on the playing channel goes full screen; on another one it switches.
                if (currentChannel != null && clicked.url != null && clicked.url.equalsIgnoreCase(currentChannel.url)) {
                    // Only a READY player goes full screen; when buffering, ended or idle, the
                    // channel is started again instead.
                    if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                        enterFullscreen();
                    } else {
                        playChannel(currentChannel);
                    }
                    return;
                }
                // selectedIndex indexes channelsList as it is now, which may be a search result.
                selectedIndex = position;
                playChannel(clicked);
            }
        });
        channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The count is 1-based and is set against channelCount, the category size.
                channelsCountText.setText("(" + (position + 1) + " / " + channelCount + ")");
                viewingChannelText.setText(channelsList.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consumed, so a long press never becomes a click.
                return true;
            }
        });

        // This runs last because it selects rows and may start playback, which need the adapters
        // and listeners above.
        showCategories();
    }

    private boolean isTv() {
        return HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
    }

    /**
     * Opens the category panel on the first playlist group (row 2, after favourites and history)
     * and plays its first channel. Without groups the lists stay empty.
     */
    public final void showCategories() {
        catListLayout.setVisibility(View.VISIBLE);
        catListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up));
        categoryListView.requestFocus();
        // setSelection raises onItemSelected later, and that first event only sets catInitialized.
        categoryListView.setSelection(2);
        // Without groups, the lists, channelCount and selectedIndex keep their earlier (initially
        // empty) values.
        if (DataStore.channelGroups.isEmpty()) {
            return;
        }
        showCategory(2);
        // An empty first group starts nothing and leaves selectedIndex at -1.
        if (!channelsList.isEmpty()) {
            selectedIndex = 0;
            playChannel(channelsList.get(0));
        }
    }

    /** Fills the channel list with category row position: 0 favourites, 1 history, else a group. */
    public final void showCategory(int position) {
        // The list is kept during full-screen zapping. A negative position is
        // AdapterView.INVALID_POSITION (-1), which getSelectedItemPosition returns when nothing is
        // selected.
        if (fullscreen || position < 0) {
            return;
        }
        channelsList.clear();
        allChannels.clear();
        favouriteMode = position == 0;
        if (position == 0) {
            // The marked names are rebuilt from the same keys, so they match the favourite rows
            // just added.
            DataStore.favouriteIds.clear();
            for (String key : favouritesCache.getAll()) {
                Channel channel = channelForKey(key);
                if (channel != null) {
                    channelsList.add(channel);
                    DataStore.favouriteIds.add(channel.name);
                }
            }
        } else if (position == 1) {
            // Newest first.
            Vector<String> keys = history.getAll();
            for (int i = keys.size() - 1; i >= 0; i--) {
                Channel channel = channelForKey(keys.get(i));
                if (channel != null) {
                    channelsList.add(channel);
                }
            }
        } else if (position - 2 < DataStore.channelGroups.size()) {
            channelsList.addAll(DataStore.channelGroups.get(position - 2).channels);
        }
        // The full category is copied before any search narrows channelsList.
        allChannels.addAll(channelsList);
        channelCount = channelsList.size();
        channelAdapter.notifyDataSetChanged();
        channelListView.setSelection(0);
        // min(1, count) shows "(0 / 0)" for an empty category and "(1 / n)" otherwise.
        channelsCountText.setText("(" + Math.min(1, channelCount) + " / " + channelCount + ")");
    }

    /** The stores keep AppConstants.serverUrl + the channel id; ids no longer loaded give null. */
    private static Channel channelForKey(String key) {
        if (!key.startsWith(AppConstants.serverUrl)) {
            return null;
        }
        return Channel.channelMap.get(key.substring(AppConstants.serverUrl.length()));
    }

    private void hideCategories() {
        // The channel selection goes back to row 0 each time the panel closes.
        channelListView.setSelection(0);
        channelListView.requestFocus();
        catListLayout.setVisibility(View.GONE);
        catListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
    }

    /**
     * Rebuilds DataStore.favouriteIds (the names the channel rows mark) from the store; "yes", in
     * any case, also redraws the channel list.
     */
    public final void refreshFavourites(String forceUpdate) {
        DataStore.favouriteIds.clear();
        for (String key : favouritesCache.getAll()) {
            Channel channel = channelForKey(key);
            if (channel != null) {
                DataStore.favouriteIds.add(channel.name);
            }
        }
        if (forceUpdate.equalsIgnoreCase("yes")) {
            channelAdapter.notifyDataSetChanged();
            channelListView.invalidate();
        }
    }

    public void showSearchDialog() {
        final Dialog dialog = new Dialog(this);
        // The TV or phone layout is chosen when the dialog opens.
        View dialogView = getLayoutInflater().inflate(isTv() ? R.layout.live_tv_search_dialog : R.layout.live_search_dialog, null);
        final EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogView.findViewById(R.id.search_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = searchText.getText().toString().trim();
                // An empty query keeps the dialog open and shows a toast.
                if (key.isEmpty()) {
                    Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // Always filters the whole category, so a new search replaces the last one.
                channelsList.clear();
                for (Channel channel : allChannels) {
                    // This is a case-insensitive substring match, and a channel with no name never
                    // matches.
                    if (channel.name != null && channel.name.toLowerCase().contains(key.toLowerCase())) {
                        channelsList.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        });
        dialogView.findViewById(R.id.search_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A pending retry is dropped first, so a retry left over from the last channel cannot restart
     * it. The stream address is resolved off the main thread, then played on it.
     */
    public void playChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        retryHandler.removeCallbacks(retryRunnable);
        currentChannel = channel;
        loadingLayout.setVisibility(View.VISIBLE);
        // The playing sample image flashes for about 600 ms.
        playingOverlay.show();
        // A channel already in history keeps its first place, so the order is first-play order and
        // showCategory reverses it.
        if (!history.getAll().contains(AppConstants.serverUrl + channel.id)) {
            history.add(AppConstants.serverUrl + channel.id);
        }
        // The button text shows whether this channel's key is already in the favourites store.
        favouriteButton.setText(getResources().getString(favouritesCache.getAll().contains(AppConstants.serverUrl + channel.id)
                ? R.string.remove_from_favourites : R.string.add_to_favourite));
        // The number is the 1-based row in the current list; after the autoplay in showCategories
        // it is "1.".
        channelFullName.setText((selectedIndex + 1) + ". " + channel.name);
        channelFullLogo.setImageResource(R.drawable.placefinal2);
        // Each play starts its own thread, so several may run at once and StreamLoader drops the
        // stale ones.
        new Thread(new StreamLoader(channel.url)).start();
    }

    /** Follows one redirect by hand, so the media source is chosen by the address that plays. */
    public class StreamLoader implements Runnable {
        private final String url;

        public StreamLoader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // This is a blocking network call, which is why it runs on this thread.
            final String resolved = resolveUrl(url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the channel chosen last is started.
                    if (currentChannel != null && url != null && url.equals(currentChannel.url)) {
                        startStream(resolved);
                    }
                }
            });
        }
    }

    private static String resolveUrl(String address) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
            con.setRequestProperty("User-Agent", AppConstants.userAgent);
            // Redirects are not followed automatically, so the Location header can be read here.
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // getResponseCode sends the GET and waits up to the 5 s timeouts.
            int status = con.getResponseCode();
            String location = con.getHeaderField("Location");
            con.disconnect();
            // Only 301, 302 and 303 count; 307, 308 and every other status keep the original
            // address.
            if ((status == 301 || status == 302 || status == 303) && location != null) {
                return new URL(new URL(address), location).toString();
            }
        } catch (Exception ex) {
            // Any failure, such as a timeout or a malformed address, falls through to playing the
            // original address.
            Log.d(TAG, "resolveUrl: " + ex);
        }
        return address;
    }

    private void startStream(String address) {
        // The start is skipped while paused, after destroy, or for a null address; onRestart plays
        // the channel again later.
        if (!isActive || destroyed || address == null) {
            return;
        }
        // One player is built on first use and again after releasePlayer, and its listeners are
        // attached once per player.
        if (player == null) {
            trackSelector = new DefaultTrackSelector(this);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            player.setVideoSurfaceView(surfaceView);
            player.addListener(new M3uExoTvPlayerListener(this));
            player.addVideoListener(new M3uTrackListener(this));
        }
        OkHttpClient client = new OkHttpClient.Builder().hostnameVerifier(new TrustAllHostnameVerifier(this)).build();
        // Network requests go through OkHttp with AppConstants.userAgent.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, new OkHttpDataSourceFactory(client, AppConstants.userAgent));
        Uri uri = Uri.parse(address);
        // The source type follows the lower-cased last path segment: ".../index.m3u8" gives HLS,
        // ".../manifest.mpd" gives DASH, and ".../1234.ts" or no path gives progressive.
        String segment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        MediaSource source;
        if (segment.contains("m3u")) {
            source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (segment.contains("mpd")) {
            source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            // 9: FLAG_ALLOW_NON_IDR_KEYFRAMES | FLAG_DETECT_ACCESS_UNITS, for live MPEG-TS.
            source = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory().setTsExtractorFlags(9)).createMediaSource(uri);
        }
        // A reused player switches to the new source here.
        player.prepare(source);
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        retryHandler.removeCallbacks(retryRunnable);
        if (player != null) {
            player.release();
            // The field is nulled so startStream builds a fresh player next time.
            player = null;
        }
    }

    private void setVideoSize(int width, int height) {
        // The cover is sized with the video so it hides exactly the video area.
        for (View view : new View[]{surfaceView, loadingLayout}) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** The lists give up focus, so the D-pad reaches onKeyDown for zapping. */
    public void enterFullscreen() {
        setVideoSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryListView.setFocusable(false);
        channelListView.setFocusable(false);
        fullscreen = true;
        infoOverlay.show();
        HomeActivity.hideSystemUi(this);
    }

    /** Back to the window: 515 x 290 dp on a TV, 622 x 350 dp elsewhere. */
    public void exitFullscreen() {
        // For example, at a density of 2.0 a TV window is 1030 x 580 px and a phone window is 1244
        // x 700 px.
        float density = displayMetrics.density;
        if (isTv()) {
            setVideoSize((int) (515 * density), (int) (290 * density));
        } else {
            setVideoSize((int) (622 * density), (int) (350 * density));
        }
        // The panel is hidden directly; infoOverlay's pending check still runs and ends by itself.
        errorView.setVisibility(View.GONE);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryListView.setFocusable(true);
        channelListView.setFocusable(true);
        fullscreen = false;
        // The bounds check is needed because the list may have changed since the channel was
        // chosen.
        if (selectedIndex >= 0 && selectedIndex < channelsList.size()) {
            channelListView.setSelection(selectedIndex);
        }
        channelListView.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen up plays the next channel and down the previous one; at either end of
        // the list the current channel restarts.
        if (fullscreen && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // From index 3, up plays 4 and down plays 2. From -1 (nothing chosen), up plays row 0.
            int next = selectedIndex + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
            if (next >= 0 && next < channelsList.size()) {
                selectedIndex = next;
                playChannel(channelsList.get(next));
            } else {
                playChannel(currentChannel);
            }
            infoOverlay.show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                // The first back hides a visible info panel, and the next back leaves full screen.
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            // When windowed, back closes the category panel before the activity's default back
            // handling runs.
            if (catListLayout.getVisibility() == View.VISIBLE) {
                hideCategories();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released on every stop; onRestart starts playback again.
        releasePlayer();
    }

    /** The player was released in onStop, so the current channel starts again. */
    @Override
    public void onRestart() {
        super.onRestart();
        // isActive is set here as well as in onResume, so a stream that resolves before onResume
        // still starts.
        isActive = true;
        // Nothing plays if no channel was ever chosen, because playChannel returns on null.
        playChannel(currentChannel);
    }

    @Override
    public void onDestroy() {
        // Stops the clock and the overlays' checks, which would otherwise post themselves again.
        destroyed = true;
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
