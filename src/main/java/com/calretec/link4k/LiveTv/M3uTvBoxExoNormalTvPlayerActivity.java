/*
 * Runs a live TV screen with a category list and a channel list beside a video surface that can
 * switch to fullscreen. Choosing a category fills the shared channels and allChannels vectors from
 * favourites, watch history or a DataStore channel group. Choosing a channel goes through
 * playChannel, which starts a StreamLoader thread to resolve one HTTP redirect; back on the UI
 * thread it builds or reuses an ExoPlayer and prepares an HLS, DASH or progressive source. The
 * streamRequest counter ties each load to the latest playChannel call, and the lifecycle methods
 * use it with isActive to release playback and start it again once. Handler-posted runnables
 * debounce key input, hide overlays after idle time, and refresh the clock and programme progress
 * until onDestroy.
 */
package com.calretec.link4k.LiveTv;

import android.view.Window;

import com.google.android.exoplayer2.Player;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import okhttp3.OkHttpClient;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.TrackOption;

import app.adapter.CategoryItemAdapter;
import app.adapter.TextItemAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.livetv.M3uExoNormalFavouriteClickListener;
import app.livetv.ExoPlayerEventListener;
import app.livetv.StreamHostnameVerifier;
import app.livetv.PlayerOptionsClickListener;
import app.livetv.ExoTrackListener;

import app.adapter.SimpleChannelAdapter;

import app.model.ChannelGroup;
import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.EpgEntry2;

import app.util.ProgressCalculator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class M3uTvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    /**
     * Height and width of the default display, snapped in onCreate to 1080/720 and 1920/1280 when
     * close to them. Because they are static, every instance of this activity shares them and
     * overwrites them on create.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so it outlives one activity instance: onCreate builds it only when it is still null.
     * Entries are AppConstants.serverUrl followed by a channel id, and that prefix is how every
     * reader filters them.
     */
    public static FavouritesStore favouriteStore;
    public static String dateFormatPattern;
    public static String timeFormatPattern;
    /**
     * Uptime of the last up or down key on the channel list; epgSampleRunnable waits until it is
     * more than 500 ms old.
     */
    public long lastEpgKeyTime;
    /**
     * Set only in onDestroy; clockRunnable and epgProgressRunnable check it before reposting, so
     * both chains end on their next run.
     */
    public boolean destroyed;
    public boolean epgSampleHidden;
    public long lastInfoShowTime;
    /**
     * False from onPause until onResume, onRestart or the request-code result sets it again. A
     * StreamLoader that completes while it is false does not prepare a source.
     */
    public boolean isActive;
    public ImageView playingSampleImage;
    /**
     * Null before the first stream resolves and after onPause or onDestroy release it; the next
     * StreamLoader UI step builds a new one.
     */
    public SimpleExoPlayer player;
    public long lastSampleTouchTime;
    public SurfaceView surfaceView;
    public boolean sampleHidden;
    public DefaultTrackSelector trackSelector;
    public ArrayList<TrackOption> videoTrackOptions;
    public SeekBar seekBar;
    public ArrayList<TrackOption> audioTrackOptions;
    public ListView categoryListView;
    public ArrayList<TrackOption> subtitleTrackOptions;
    public ListView channelListView;
    public ListView shortEpgListView;
    public SimpleChannelAdapter channelAdapter;
    public ZoneId serverZoneId;
    public ZoneId localZoneId;
    public TextView viewingChannelText;
    public ImageView channelLogo;
    public String programStart;
    public TextView channelFullName;
    public String currentTime;
    public View channelInfoLayout;
    public String programEnd;
    public SeekBar programProgress;
    public LinearLayout forwardBackwardLayout;
    public Button searchButton;
    public TextView secForwardText;
    public Button favouriteButton;
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean seekHidden;
    public ProgressCalculator progressUtils;
    public TextView categoryText;
    public TextView clock;
    public RelativeLayout videoLayout;
    public boolean fullscreen;
    /**
     * The channel last passed to playChannel, set before its stream resolves. The click handler,
     * the favourite label and the lifecycle replays all read it.
     */
    public Channel currentChannel;
    /**
     * The row that has list focus or that heads a freshly loaded category; it is only a preview
     * and never starts playback by itself.
     */
    public Channel selectedChannel;
    public RelativeLayout topLayout;
    public boolean categoryReady;
    public TextView channelCountText;
    public int channelCount;
    public String channelName;
    public TextView resolutionText;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView categorySampleImage;
    public long lastCategoryKeyTime;
    public boolean categorySampleHidden;
    public HistoryStore historyStore;
    /**
     * Set from the category list's selection or click, and read by categoryRunnable once the
     * debounce has elapsed.
     */
    public int selectedCategory;
    public UiModeManager uiModeManager;
    public ImageView epgSampleImage;
    /**
     * lastKeyPress holds one of these two strings and is compared with equals, so only their
     * contents matter.
     */
    public String keyUpPress = "keyUpPress";
    public String keyDownPress = "keyDownPress";
    public String lastKeyPress = "";
    /**
     * Hides the EPG sample image once 500 ms pass without an up or down key on the channel list,
     * polling every 100 ms until then. Keys that arrive while the image is visible only move
     * lastEpgKeyTime, so one chain of posts runs at a time. Example: keys at 0 and 300 ms keep it
     * shown until the first poll after 800 ms, about 900 ms.
     */
    public Runnable epgSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis - lastEpgKeyTime > 500L) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (lastKeyPress.equals(keyDownPress)) {
                            ListView listView = channelListView;
                            if (listView != null) {
                                listView.getSelectedItemPosition();
                                Vector<Channel> list;
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (channels == null || channels.isEmpty()) {
                                        return;
                                    }
                                    list = channels;
                                } else {
                                    if (channels == null || channels.isEmpty()) {
                                        return;
                                    }
                                    list = channels;
                                }
                                list.size();
                            }
                        } else {
                            ListView listView = channelListView;
                            if (listView != null) {
                                listView.getSelectedItemPosition();
                                Vector<Channel> list;
                                if (Build.VERSION.SDK_INT >= 26) {
                                    list = channels;
                                    if (list == null) {
                                        return;
                                    }
                                } else {
                                    list = channels;
                                    if (list == null) {
                                        return;
                                    }
                                }
                                list.isEmpty();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgSampleHidden) {
                    new Handler().postDelayed(epgSampleRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same idle pattern as epgSampleRunnable, for the image that playChannel shows on each channel
     * change; it keys on lastSampleTouchTime. Zapping faster than every 500 ms keeps the image
     * visible until the zapping stops.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis - lastSampleTouchTime > 500L) {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else if (!sampleHidden) {
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The list the channel ListView shows and all index-based code uses: click positions,
     * currentPosition and the fullscreen up/down keys. A search replaces its contents with the
     * matches.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * Holds the whole current category, separate from channels, so that each search filters the
     * full category rather than the previous result.
     */
    public Vector<Channel> allChannels = new Vector<>();
    /**
     * playChannel and onPause call removeCallbacks on it, which cancels any replayRunnable still
     * waiting in its queue.
     */
    public Handler playHandler = new Handler();
    // Counts stream loads; only the newest load may start playback.
    private int streamRequest;
    // Value of streamRequest when the activity was last paused.
    private int pausedRequest = -1;
    /**
     * Replays currentChannel through playChannel, which starts a fresh load under a new
     * streamRequest number.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Index into channels of the playing channel. It stays -1 until loadChannels plays the first
     * channel, and fullscreen up/down, exitFullScreen and the info title all read it.
     */
    public int currentPosition = -1;
    /**
     * True only while the favourites category, position 0, is loaded.
     */
    public boolean favouriteSelected = false;
    /**
     * One-based number of the selected row, shown in the "(position / count)" text.
     */
    public int selectedPosition = 0;
    // Loads the channels of the selected category once the category list stops moving
    public Runnable categoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                // Example: category selections at 0 and 200 ms start polls at 100, 200, 300 ms and
                // so on. The first poll that finds a gap above 500 ms comes at about 800 ms, and
                // only the category chosen at 200 ms is loaded.
                if (uptimeMillis - lastCategoryKeyTime > 500L) {
                    categorySampleHidden = true;
                    categorySampleImage.setVisibility(View.GONE);
                    try {
                        // In fullscreen, channels is left untouched, so currentPosition still
                        // indexes the list that the fullscreen up and down keys step through. The
                        // image is already hidden, so the chain ends here.
                        if (fullscreen) {
                            return;
                        }
                        // Both vectors are cleared before they are refilled, which also drops any
                        // search filter left by showSearchDialog.
                        channels.clear();
                        allChannels.clear();
                        ListView listView;
                        // Position 0 is the favourites list, position 1 is the watch history, and
                        // positions from 2 map to DataStore.channelGroups at index position - 2.
                        if (selectedCategory == 0) {
                            // The favourites branch rebuilds DataStore.favouriteIds in the same
                            // pass, so the ids match exactly the channels listed.
                            DataStore.favouriteIds.clear();
                            favouriteSelected = true;
                            for (String key : favouriteStore.getAll()) {
                                try {
                                    // Keys stored under another server prefix and ids missing from
                                    // Channel.channelMap are skipped, so the list can be shorter
                                    // than the store.
                                    if (key.startsWith(AppConstants.serverUrl)) {
                                        String id = key.substring(AppConstants.serverUrl.length());
                                        if (Channel.channelMap.get(id) != null) {
                                            channels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())).id);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            listView = channelListView;
                        } else {
                            if (selectedCategory != 1) {
                                favouriteSelected = false;
                                Log.d("NormalExoTvAPlayerct", "run: else called...");
                                // Example: selectedCategory 5 reads channelGroups index 3; the
                                // group's channels fill both vectors unchanged.
                                ChannelGroup group = DataStore.channelGroups.get(selectedCategory - 2);
                                channels.addAll(group.channels);
                                allChannels.addAll(group.channels);
                            } else {
                            favouriteSelected = false;
                            Vector<String> history = historyStore.getAll();
                            // History is read from its last entry back to the first, so the
                            // channel most recently added to history appears first. addToHistory
                            // never stores a key twice, so a channel that is watched again keeps
                            // its original place.
                            for (int i = history.size() - 1; i >= 0; i--) {
                                String key = history.get(i);
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    String id = key.substring(AppConstants.serverUrl.length());
                                    if (Channel.channelMap.get(id) != null) {
                                        channels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            listView = channelListView;
                        }
                        // The selection goes back to the first row, and selectedChannel follows it
                        // when the list is not empty. For an empty category, selectedChannel keeps
                        // its previous value.
                        listView.setSelection(0);
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // channelCount becomes the new size and is shown beside the current
                            // selectedPosition.
                            channelCount = channels.size();
                            TextView countText = channelCountText;
                            if (countText != null) {
                                countText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!categorySampleHidden) {
                    new Handler().postDelayed(categoryRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the time as HH:mm and posts itself again every 20 s until destroyed, so a change of
     * minute can appear up to 20 s late. onCreate sets the first value and starts the chain.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                TextView clockText = clock;
                if (clockText != null) {
                    clockText.setText(format.format(instance.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("Kestin", "Exception in setTime");
            }
        }
    };
    public boolean infoHidden = false;
    /**
     * Hides the channel info panel once 5 s pass without a refresh of lastInfoShowTime, checking
     * once a second. The panel therefore disappears between 5 and about 6 s after the last zap or
     * show.
     */
    public Runnable infoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis - lastInfoShowTime > 5000L) {
                    infoHidden = true;
                    View view = channelInfoLayout;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else if (!infoHidden) {
                    new Handler().postDelayed(infoRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis > 1000L) {
                    seekHidden = true;
                    if (secForwardText != null) {
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        M3uTvBoxExoNormalTvPlayerActivity.showChannelInfo(M3uTvBoxExoNormalTvPlayerActivity.this);
                    }
                } else if (!seekHidden) {
                    new Handler().postDelayed(seekRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Backs the short EPG adapter built in onCreate. epgProgressRunnable treats element 0 as the
     * programme now on air.
     */
    public Vector<EpgEntry2> epgPrograms = new Vector<>();
    /**
     * HH:mm format that epgProgressRunnable uses both to format the current time and to parse the
     * start and end strings.
     */
    public SimpleDateFormat timeFormat;
    public Runnable epgProgressRunnable;

    static {
        new LinkedList<>();
        favouriteStore = null;
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    /**
     * Shows the info panel and starts infoRunnable's countdown. When the panel is already visible,
     * only the timestamp moves, so no second chain is posted. The same steps appear inline in
     * onKeyDown and enterFullScreen.
     */
    public static void showChannelInfo(M3uTvBoxExoNormalTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.lastInfoShowTime = SystemClock.uptimeMillis();
            } else {
                activity.infoHidden = false;
                new Handler().postDelayed(activity.infoRunnable, 1000L);
                activity.lastInfoShowTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PlaylistLoader.load();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        // The layout is chosen by HomeActivity.isTvDevice. The same test later picks the TV or
        // touch adapters, the channel row layout, the search dialog and exitFullScreen's window
        // sizes.
        setContentView(HomeActivity.isTvDevice(uiModeManager = (UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)
                ? R.layout.activity_m3u_tv_box_exo_normal_tv_player_tv
                : R.layout.activity_m3u_tv_box_exo_normal_tv_player);
        // Both branches keep the screen on and use a fullscreen window; tablets also hide the
        // action bar and call HomeActivity.hideSystemUi.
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
            (topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout))
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        // Example: a reported height of 1032 becomes 1080 and 700 becomes 720, while 900 or 1600
        // stay as reported. Width is snapped the same way: 1900 becomes 1920 and 1260 becomes
        // 1280.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);
        int height = screenHeight;
        if (height > 1000 && height < 1400) {
            screenHeight = 1080;
        } else if (height > 650 && height < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);
        int width = screenWidth;
        if (width > 1850 && width < 2000) {
            screenWidth = 1920;
        } else if (width > 1200 && width < 1350) {
            screenWidth = 1280;
        }
        shortEpgListView = (ListView) findViewById(R.id.short_epg);
        // The adapter shares epgPrograms with epgProgressRunnable. Making the list unfocusable
        // keeps d-pad focus moving between the category and channel lists only.
        ArrayAdapter epgAdapter = HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)
                ? new ShortEpgTvAdapter(epgPrograms, this)
                : new ShortEpgAdapter(epgPrograms, this);
        shortEpgListView.setAdapter(epgAdapter);
        shortEpgListView.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new PlayerOptionsClickListener(this));
            // On a fresh instance currentChannel is still null here, because only playChannel
            // assigns it; the favourite label is first set when loadChannels plays a channel.
            if (currentChannel != null) {
                FavouritesStore store = favouriteStore;
                if (store != null) {
                    Vector<String> favourites = store.getAll();
                    Button button;
                    String text;
                    // The key a channel is stored under is prefix + id, as in addToHistory.
                    if (favourites.contains(AppConstants.serverUrl + currentChannel.id)) {
                        button = favouriteButton;
                        text = getResources().getString(R.string.remove_from_favourites);
                    } else {
                        button = favouriteButton;
                        text = getResources().getString(R.string.add_to_favourite);
                    }
                    button.setText(text);
                }
            }
            favouriteButton.setOnClickListener(new M3uExoNormalFavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView programText = (TextView) findViewById(R.id.viewing_channel_program);
        TextView descText = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView fullProgramText = (TextView) findViewById(R.id.channel_full_program);
        categoryText = (TextView) findViewById(R.id.channels_category);
        TextView programDateTimeText = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTimeText = (TextView) findViewById(R.id.next_program_date_time);
        (seekBar = (SeekBar) findViewById(R.id.progressBar)).setProgress(0);
        // Both bars run from 0 to 100. programProgress takes epgProgressRunnable's result and is
        // reset to 0 by every playChannel.
        seekBar.setMax(100);
        (programProgress = (SeekBar) findViewById(R.id.progressBar2)).setProgress(0);
        programProgress.setMax(100);
        progressUtils = new ProgressCalculator();
        forwardSeconds = 0;
        backwardSeconds = 0;
        secForwardText = (TextView) findViewById(R.id.sec_forward);
        (forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout)).setVisibility(View.GONE);
        try {
            favouriteSelected = false;
            isActive = true;
            categoryReady = false;
            // The static store is reused when an earlier instance created it; the history store is
            // built anew for each instance.
            if (favouriteStore == null) {
                favouriteStore = new FavouritesStore(this);
            }
            historyStore = new HistoryStore(this);
            // "no" is passed because channelAdapter is only built in loadChannels further down, so
            // at this point only the ids can be rebuilt.
            updateFavouriteList("no");
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("NormalExoTvAPlayerct", "onCreate: " + screenWidth * 9 / 16);
            // The surface starts unfocusable so d-pad focus stays on the lists; enterFullScreen
            // makes it focusable, and exitFullScreen reverses that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // A tap on the video toggles between the windowed and fullscreen layouts.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });
            categoryListView = (ListView) findViewById(R.id.cat_list);
            channelListView = (ListView) findViewById(R.id.chan_list);
            categorySampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {
                clock = (TextView) findViewById(R.id.vod_date_time);
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                clock.setText(format.format(instance.getTime()));
                // Shows the time at once, then hands further updates to clockRunnable every 20 s.
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);
            // java.time's ZoneId exists on Android from API 26, so both zones are set only there
            // and stay null on older devices.
            if (Build.VERSION.SDK_INT >= 26) {
                serverZoneId = ZoneId.of(AppConstants.timeZoneId);
                localZoneId = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConstants.timeZoneId + " " + serverZoneId + " " + localZoneId);
            }
            categoryListView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // A right press on the category list makes the search and favourite buttons
                    // unfocusable for 500 ms while focus moves to the first channel row. Returning
                    // false still lets the ListView handle the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            Log.d("NormalExoTvAPlayerct", "onKey: calls");
                            channelListView.setSelection(0);
                            channelListView.requestFocus();
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Every branch returns false, so the ListView still moves its own focus and selection;
            // the listener only adds side effects.
            channelListView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    Exception error;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryListView.requestFocus();
                            return false;
                        } catch (Exception e) {
                            error = e;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The direction is stored in lastKeyPress. A visible EPG sample means
                            // a countdown is already running, so only its timestamp is moved and
                            // no second chain is posted.
                            lastKeyPress = keyDownPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }
                            epgSampleHidden = false;
                            new Handler().postDelayed(epgSampleRunnable, 100L);
                            lastEpgKeyTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            error = e;
                        }
                    } else {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_UP || event.getAction() != KeyEvent.ACTION_DOWN) {
                            return false;
                        }
                        try {
                            lastKeyPress = keyUpPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }
                            epgSampleHidden = false;
                            new Handler().postDelayed(epgSampleRunnable, 100L);
                            lastEpgKeyTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                            return false;
                        } catch (Exception e) {
                            error = e;
                        }
                    }
                    error.printStackTrace();
                    return false;
                }
            });
            // The vectors are emptied before any adapter exists, so loadChannels starts from empty
            // lists.
            channels.clear();
            allChannels.clear();
            ListView categoryView;
            ArrayAdapter categoryAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryView = categoryListView;
                categoryAdapter = new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);
            } else {
                categoryView = categoryListView;
                categoryAdapter = new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);
            }
            categoryView.setAdapter(categoryAdapter);
            Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            // loadChannels selects category row 2 and plays the first channel of group 0. The
            // category listener is attached after this call, and categoryReady starts false, so
            // the first selection callback does not reload the category.
            loadChannels();
            // The programme progress chain starts 3 s after create and then posts itself every 8
            // s.
            new Handler().postDelayed(epgProgressRunnable, 3000L);
            categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "onItemSelected: catlist...");
                        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
                        if (nameView != null) {
                            TextView categoryTextView = categoryText;
                            if (categoryTextView != null) {
                                // Row 0 shows "Favourite"; other rows copy the text of the row's
                                // cat_name view.
                                categoryTextView.setText(position == 0 ? "Favourite" : "" + nameView.getText().toString());
                            }
                        }
                        // The first selection comes from the initial layout, not from the user
                        if (categoryReady) {
                            selectedCategory = position;
                            // As with the EPG sample, a visible category image means a countdown
                            // is running, so only lastCategoryKeyTime moves; otherwise a new 100
                            // ms polling chain starts.
                            if (categorySampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryKeyTime = SystemClock.uptimeMillis();
                            } else {
                                categorySampleHidden = false;
                                new Handler().postDelayed(categoryRunnable, 100L);
                                lastCategoryKeyTime = SystemClock.uptimeMillis();
                                categorySampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            exitFullScreen();
                            return;
                        }
                        // Channels are compared by name, ignoring case, so two different entries
                        // with equal names count as the same channel here.
                        if (channels.get(position) != null) {
                            Channel playing = currentChannel;
                            if (playing != null && channels.get(position).name.equalsIgnoreCase(playing.name)) {
                                // When a channel is already playing, the click does not switch
                                // channels. Only once the player is ready does the click go full
                                // screen.
                                if (player.getPlaybackState() == Player.STATE_READY) {
                                    enterFullScreen();
                                }
                                return;
                            }
                        }
                        Log.d("Kestin", "ijkVideoView Starts ");
                        // currentPosition must be set before playChannel, which numbers the info
                        // title as currentPosition + 1.
                        currentPosition = position;
                        Channel channel = channels.get(position);
                        playChannel(channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Selection only previews: it updates selectedChannel, the one-based
                        // counter and the name text, while playback changes only on click.
                        // Example: row index 2 in a list of 40 shows "(3 / 40)".
                        Channel channel = channels.get(position);
                        selectedChannel = channel;
                        int number = position + 1;
                        try {
                            selectedPosition = number;
                            TextView countText = channelCountText;
                            if (countText != null) {
                                countText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView channelText = viewingChannelText;
                        channelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike a selection, a click loads the category at once without the 500 ms
                    // wait, following the same steps as categoryRunnable.
                    try {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategory = position;
                        channels.clear();
                        allChannels.clear();
                        ListView listView;
                        if (position == 0) {
                            DataStore.favouriteIds.clear();
                            favouriteSelected = true;
                            for (String key : favouriteStore.getAll()) {
                                try {
                                    if (key.startsWith(AppConstants.serverUrl)) {
                                        String channelId = key.substring(AppConstants.serverUrl.length());
                                        if (Channel.channelMap.get(channelId) != null) {
                                            channels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())).id);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            listView = channelListView;
                        } else {
                            if (position != 1) {
                                favouriteSelected = false;
                                Log.d("NormalExoTvAPlayerct", "run: else called...");
                                ChannelGroup group = DataStore.channelGroups.get(position - 2);
                                channels.addAll(group.channels);
                                allChannels.addAll(group.channels);
                            } else {
                            favouriteSelected = false;
                            Vector<String> history = historyStore.getAll();
                            for (int i = history.size() - 1; i >= 0; i--) {
                                String key = history.get(i);
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    String channelId = key.substring(AppConstants.serverUrl.length());
                                    if (Channel.channelMap.get(channelId) != null) {
                                        channels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            listView = channelListView;
                        }
                        listView.setSelection(0);
                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = channels.size();
                            TextView countText = channelCountText;
                            if (countText != null) {
                                countText.setText("(" + selectedPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // destroyed is set first, so the clock and progress chains stop on their next run.
        // Releasing and nulling the player matches onPause.
        destroyed = true;
        SimpleExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.stop(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down zap only in fullscreen, where the surface holds focus; outside it the lists
        // handle these keys. Up moves to currentPosition + 1 and down to currentPosition - 1, and
        // at either end the current channel is replayed. Example: with 5 channels at index 4, up
        // replays index 4; at index 0, down replays index 0.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            try {
                Channel channel;
                if (currentPosition + 1 < channels.size()) {
                    int next = ++currentPosition;
                    channel = channels.get(next);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);
                // playChannel does not change fullscreen, so the panel is always shown or its
                // countdown extended, as in showChannelInfo.
                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoShowTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoRunnable, 1000L);
                        lastInfoShowTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            try {
                int previous = currentPosition - 1;
                Channel channel;
                if (previous >= 0) {
                    currentPosition = previous;
                    channel = channels.get(previous);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);
                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoShowTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoRunnable, 1000L);
                        lastInfoShowTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }
            finish();
        }
        // Zap keys are not consumed above, so they also reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // With isActive false, a StreamLoader that completes during the pause skips prepare.
            // pausedRequest records the counter so onResume can tell whether a newer load has
            // started since.
            isActive = false;
            playHandler.removeCallbacks(replayRunnable);
            pausedRequest = streamRequest;
            SimpleExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                // Stopping and releasing frees the player, and the null makes the next
                // StreamLoader build a new one on the current surface.
                exoPlayer.stop(false);
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // -1 is MATCH_PARENT, so the surface and its container fill the parent with no margins.
        surfaceParams.width = -1;
        surfaceParams.height = -1;
        surfaceParams.alignWithParent = true;
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        surfaceParams.rightMargin = 0;
        surfaceView.setLayoutParams(surfaceParams);
        // The surface takes focus and both lists become unfocusable, so d-pad keys reach
        // onKeyDown, where fullscreen up and down zap.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        videoParams.width = -1;
        videoParams.height = -1;
        videoParams.alignWithParent = true;
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;
        videoLayout.setLayoutParams(videoParams);
        categoryListView.setFocusable(false);
        channelListView.setFocusable(false);
        fullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoShowTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(infoRunnable, 1000L);
            lastInfoShowTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(this);
    }

    public void exitFullScreen() {
        try {
            // Puts the list selection back on the playing channel; the size check skips this when
            // a search or category change has left fewer rows.
            if (currentPosition < channels.size()) {
                channelListView.setSelection(currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiModeManager modeManager = (UiModeManager) getSystemService("uimode");
        RelativeLayout.LayoutParams surfaceParams;
        float surfaceHeight;
        // TV layouts get a 515 by 290 dp window and others 622 by 350 dp, both close to 16:9.
        // Example: at density 2.0 the TV window is 1030 by 580 px.
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            float density = metrics.density;
            surfaceParams.width = (int) (density * 515.0F);
            surfaceHeight = density * 290.0F;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            float density = metrics.density;
            surfaceParams.width = (int) (density * 622.0F);
            surfaceHeight = density * 350.0F;
        }
        surfaceParams.height = (int) surfaceHeight;
        channelInfoLayout.setVisibility(View.GONE);
        surfaceView.setLayoutParams(surfaceParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        RelativeLayout.LayoutParams videoParams;
        float videoHeight;
        // The container is sized from displayMetrics captured in onCreate, while the surface above
        // uses metrics read again at this point.
        if (HomeActivity.isTvDevice(modeManager, displayMetrics.densityDpi)) {
            videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            float density = displayMetrics.density;
            videoParams.width = (int) (515.0F * density);
            videoHeight = density * 290.0F;
        } else {
            videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            float density = displayMetrics.density;
            videoParams.width = (int) (622.0F * density);
            videoHeight = density * 350.0F;
        }
        videoParams.height = (int) videoHeight;
        videoLayout.setLayoutParams(videoParams);
        categoryListView.setFocusable(true);
        channelListView.setFocusable(true);
        fullscreen = false;
        // Focus goes back to the channel list, so keys again move through rows instead of zapping.
        channelListView.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Called once from onCreate; it fills both vectors from the first channel group, builds the
     * channel adapter and starts that group's first channel.
     */
    public final void loadChannels() {
        try {
            channels.clear();
            allChannels.clear();
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListView.requestFocus();
            categoryListView.setSelection(2);
            // Index 0 of DataStore.channelGroups is shown at list row 2, matching the position - 2
            // mapping.
            ChannelGroup category = DataStore.channelGroups.get(0);
            channels.addAll(category.channels);
            allChannels.addAll(category.channels);
            channelCount = category.channels.size();
            channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService("uimode"), displayMetrics.densityDpi)
                    ? new SimpleChannelAdapter(this, R.layout.text_item_androidtv, channels)
                    : new SimpleChannelAdapter(this, R.layout.text_item7, channels);
            channelAdapter.notifyDataSetChanged();
            channelListView.setAdapter(channelAdapter);
            Vector<Channel> categoryChannels = category.channels;
            if (categoryChannels != null && !categoryChannels.isEmpty()) {
                // currentPosition 0 is set before playing, so the info title reads "1. " followed
                // by the channel name.
                currentPosition = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds timeFormat and epgProgressRunnable during construction, so both exist before onCreate
     * posts the runnable.
     */
    public M3uTvBoxExoNormalTvPlayerActivity() {
        new SimpleDateFormat(timeFormatPattern);
        timeFormat = new SimpleDateFormat(timeFormatPattern);
        // Updates the progress of the running programme from the short EPG
        epgProgressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is computed until a channel has played and the short EPG holds at
                    // least one programme, but the chain keeps reposting.
                    if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                        Calendar instance = Calendar.getInstance();
                        if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormat.format(instance.getTime()))) {
                            Log.d("NormalExoTvAPlayerct", "run: update please...");
                        }
                        if (!epgPrograms.isEmpty()) {
                            // Start, end and now are all parsed with the same HH:mm format, which
                            // puts them on one day, so only the time of day counts.
                            programStart = String.valueOf(epgPrograms.get(0).startTime);
                            currentTime = timeFormat.format(instance.getTime());
                            programEnd = String.valueOf(epgPrograms.get(0).endTime);
                            Date startDate = timeFormat.parse(programStart);
                            Date nowDate = timeFormat.parse(currentTime);
                            Date endDate = timeFormat.parse(programEnd);
                            int progress;
                            if ((programStart.contains("PM") || programStart.contains("pm"))
                                    && (currentTime.contains("AM") || currentTime.contains("am"))) {
                                // Programme started before midnight and it is now after midnight
                                long elapsed = startDate.getTime() - nowDate.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int minutes = (int) (elapsed / 60000L) % 60;
                                long seconds = (int) (elapsed / 1000L) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes)
                                        + seconds + 86400L;
                                long duration = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (duration / 3600000L);
                                int durationMinutes = (int) (duration / 60000L) % 60;
                                long durationSeconds = (int) (duration / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds + 86400L) * 1000L;
                                progress = progressUtils.progressPercent(elapsedSeconds * 1000L, durationMillis);
                            } else {
                                // Example: start 20:00, end 21:00 and now 20:15 give 900 s
                                // elapsed, 900000 ms, against a duration of 3600000 ms. Splitting
                                // into hours, minutes and seconds and adding them back keeps the
                                // whole seconds and drops the milliseconds.
                                long elapsed = nowDate.getTime() - startDate.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int minutes = (int) (elapsed / 60000L) % 60;
                                long seconds = (int) (elapsed / 1000L) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes)
                                        + seconds;
                                long duration = endDate.getTime() - startDate.getTime();
                                int durationHours = (int) (duration / 3600000L);
                                int durationMinutes = (int) (duration / 60000L) % 60;
                                long durationSeconds = (int) (duration / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(durationHours)
                                        + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                                long elapsedMillis = elapsedSeconds * 1000L;
                                if (durationMillis < 0L) {
                                    // Programme runs over midnight
                                    Date midnight = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    // Example: start 23:30 and end 00:30 give a duration near -23
                                    // h. SimpleDateFormat is lenient by default, so "24:00" parses
                                    // to the next day's midnight, 30 min after the start, and end
                                    // minus 00:00 adds another 30 min, a total of 3600000 ms.
                                    long untilMidnight = midnight.getTime() - startDate.getTime();
                                    long totalMillis = endDate.getTime() - dayStart.getTime() + untilMidnight;
                                    progress = progressUtils.progressPercent(elapsedMillis, totalMillis);
                                } else {
                                    progress = progressUtils.progressPercent(elapsedMillis, durationMillis);
                                }
                            }
                            // The bar's maximum is 100, set in onCreate, and the value comes from
                            // ProgressCalculator.progressPercent.
                            programProgress.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The repost sits outside the try, so a parse failure on one run does not stop the
                // later runs.
                if (!destroyed) {
                    new Handler().postDelayed(epgProgressRunnable, 8000L);
                }
            }
        };
    }

    /**
     * A null channel does nothing. Otherwise the progress bar is reset, a new load starts, and the
     * info title, history and favourite label are updated.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            SeekBar bar = programProgress;
            if (bar != null) {
                bar.setProgress(0);
            }
            // The title number is read from currentPosition before anything else, so callers set
            // currentPosition first.
            int number = currentPosition + 1;
            // Cancelling replayRunnable and incrementing streamRequest before the loader is built
            // means the new loader captures the new number, and any older loader still running is
            // dropped when it returns.
            playHandler.removeCallbacks(replayRunnable);
            streamRequest++;
            // The redirect lookup does network I/O, so it runs on its own thread, and the player
            // work is posted back to the UI thread.
            new Thread(new StreamLoader(this, channel.url)).start();
            Log.d("Kestin", "ijkVideoView Actually Starts ");
            // currentChannel changes at once, before the stream resolves, so a second click on the
            // same row is treated as the playing channel.
            this.currentChannel = channel;
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                } else {
                    sampleHidden = false;
                    new Handler().postDelayed(playingSampleRunnable, 100L);
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // History records each channel only once; see addToHistory.
                addToHistory(channel.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (this.currentChannel != null) {
                    FavouritesStore store = favouriteStore;
                    if (store != null) {
                        Vector<String> favourites = store.getAll();
                        Button button;
                        String text;
                        // The label shows remove when the store holds serverUrl plus the channel
                        // id, and add otherwise.
                        if (favourites.contains(AppConstants.serverUrl + currentChannel.id)) {
                            button = favouriteButton;
                            text = getResources().getString(R.string.remove_from_favourites);
                        } else {
                            button = favouriteButton;
                            text = getResources().getString(R.string.add_to_favourite);
                        }
                        button.setText(text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: currentPosition 2 and the name "News" give "3. News".
            channelFullName.setText(number + ". " + channel.name);
            try {
                // The logo view always shows the same placeholder drawable, whatever the channel.
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Kestin", "at the end of play LiveChannels ");
        }
    }

    /**
     * Builds a search dialog from the TV or touch layout. OK filters the current category by name,
     * and cancel only closes the dialog.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchText = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Empty text shows a toast and leaves the dialog open.
                    if (searchText != null && searchText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String query = searchText.getText().toString();
                        try {
                            // Matching is a case-insensitive substring test over allChannels, so
                            // "news" matches "World NEWS HD", and each search starts from the
                            // whole category. A search with no matches leaves the list empty.
                            if (query.length() != 0) {
                                channels.clear();
                                for (Channel channel : allChannels) {
                                    Objects.requireNonNull(channel);
                                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                                        channels.add(channel);
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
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
     * Rebuilds DataStore.favouriteIds from the favourites store. Only "yes", in any case,
     * also refreshes the channel list, which needs channelAdapter to exist.
     */
    public final void updateFavouriteList(String refresh) {
        try {
            // When the store is null the ids are left as they are, and only the optional refresh
            // below runs.
            if (favouriteStore != null) {
                DataStore.favouriteIds.clear();
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: clear...");
                for (String key : favouriteStore.getAll()) {
                    try {
                        // Only keys under the current server prefix whose id is still in
                        // Channel.channelMap add an id.
                        if (key.startsWith(AppConstants.serverUrl)) {
                            String channelId = key.substring(AppConstants.serverUrl.length());
                            if (Channel.channelMap.get(channelId) != null) {
                                DataStore.favouriteIds.add(Channel.channelMap.get(key.substring(AppConstants.serverUrl.length())).id);
                                Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelListView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped before the activity loads any resource, so strings and layouts
        // come from the wrapped locale context.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // For request code 12219 the activity is marked active and currentChannel is replayed.
        // onActivityResult runs before onResume, and playChannel's counter increment keeps
        // onResume from loading the same stream a second time.
        if (requestCode == 12219) {
            isActive = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onRestart() {
        // After a stop, onRestart runs before onResume. Its playChannel raises streamRequest above
        // pausedRequest, so the stream loads once, here and not again in onResume.
        super.onRestart();
        Channel channel = this.currentChannel;
        if (channel != null) {
            isActive = true;
            playChannel(channel);
        }
        Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }

    @Override
    public void onResume() {
        // Example: a pause at streamRequest 7 stores pausedRequest 7; if nothing plays before
        // resuming, 7 equals 7 and the channel replays. After onRestart's replay the counter is 8
        // and nothing happens here. On first start pausedRequest is still -1, so there is no
        // replay.
        super.onResume();
        isActive = true;
        // The player was released in onPause; replay unless a load has started since then.
        if (currentChannel != null && streamRequest == pausedRequest) {
            playChannel(currentChannel);
        }
    }

    /**
     * Stores serverUrl followed by the id only when absent, so a channel already in history is
     * neither moved nor stored twice.
     */
    public final void addToHistory(String channelId) {
        try {
            HistoryStore store = this.historyStore;
            if (store != null && !store.getAll().contains(AppConstants.serverUrl + channelId)) {
                this.historyStore.add(AppConstants.serverUrl + channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves a redirect of the stream address, then starts playback on the UI thread
    public class StreamLoader implements Runnable {
        /**
         * The activity whose runOnUiThread queue receives the playback step.
         */
        public M3uTvBoxExoNormalTvPlayerActivity activity;
        /**
         * Read when the loader is constructed, which playChannel does right after its increment,
         * so the field holds that call's number. Example: two quick calls create loaders 5 and 6;
         * if loader 5 returns last, streamRequest is 6 and its result is dropped.
         */
        private final int request = streamRequest;

        @Override
        public void run() {
            String resolvedUrl = "";
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "orrinvale");
                // Redirects are not followed automatically, so the code reads the status and the
                // Location header itself and hands the resolved address to the player.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                connection.setReadTimeout(5000);
                int responseCode = connection.getResponseCode();
                Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);
                String location;
                if (responseCode != 200) {
                    switch (responseCode) {
                        case 301:
                        case 302:
                        case 303:
                            location = connection.getHeaderField("Location");
                            // A missing Location header throws inside the try, so the address then
                            // stays empty as well.
                            if (location.startsWith("/")) {
                                location = url.getProtocol() + "://" + url.getAuthority() + location;
                            }
                            break;
                        default:
                            {
                                Log.d("NormalExoTvAPlayerct", "- default call...");
                                // Any status other than 200, 301, 302 or 303 leaves the address
                                // empty.
                                location = "";
                                break;
                            }
                    }
                } else {
                    location = this.url;
                }
                connection.disconnect();
                resolvedUrl = location;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String streamUrl = resolvedUrl;
            // Player and view work must run on the main thread, so the rest of the load is posted
            // there.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    M3uTvBoxExoNormalTvPlayerActivity playerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
                    // A newer playChannel has started since this loader was built, so its address
                    // is discarded.
                    if (request != playerActivity.streamRequest) {
                        return;
                    }
                    String source = streamUrl;
                    // The first load after create, onPause or onDestroy builds a new player,
                    // attaches it to the surface and registers the event and video listeners.
                    if (playerActivity.player == null) {
                        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                        playerActivity.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                        DefaultLoadControl loadControl = new DefaultLoadControl();
                        (playerActivity.player = new SimpleExoPlayer.Builder(playerActivity, new DefaultRenderersFactory(playerActivity, 2)).setTrackSelector(playerActivity.trackSelector).setLoadControl(loadControl).build()).setVideoScalingMode(1);
                        playerActivity.player.setVideoSurfaceView(playerActivity.surfaceView);
                        SimpleExoPlayer exoPlayer = playerActivity.player;
                        ExoPlayerEventListener eventListener = new ExoPlayerEventListener(playerActivity);
                        exoPlayer.addListener(eventListener);
                        SimpleExoPlayer videoPlayer = playerActivity.player;
                        ExoTrackListener videoListener = new ExoTrackListener(playerActivity);
                        videoPlayer.addVideoListener(videoListener);
                    }
                    // stop(false) halts the previous stream before the new source is prepared on
                    // the same player.
                    playerActivity.player.stop(false);
                    // A new OkHttp client and data source chain is built for each load.
                    // DefaultDataSourceFactory passes http and https addresses to the OkHttp
                    // factory and handles other schemes itself.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.hostnameVerifier(new StreamHostnameVerifier(playerActivity));
                    OkHttpClient client = clientBuilder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client, "orrinvale");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(playerActivity, bandwidthMeter, httpDataSourceFactory);
                    // The source type comes from the last path segment: ".../index.m3u8" gives
                    // HLS, ".../manifest.mpd" gives DASH, and ".../stream.ts" or an address with
                    // no path segment gives a progressive source.
                    String lastPathSegment = Uri.parse(source).getLastPathSegment();
                    if (lastPathSegment == null) {
                        lastPathSegment = "";
                    }
                    BaseMediaSource mediaSource;
                    if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u")
                            && !lastPathSegment.contains("M3U8") && !lastPathSegment.contains("M3U")) {
                        if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                            Uri uri = Uri.parse(source);
                            // Progressive sources use the default extractors and checks for
                            // continued loading every 1048576 bytes, which is 1 MiB.
                            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                        } else {
                            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(source));
                        }
                    } else {
                        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
                        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                        factory.setPlaylistParserFactory(playlistParserFactory);
                        mediaSource = factory.createMediaSource(Uri.parse(source));
                    }
                    // Nothing is prepared while the activity is inactive; the lifecycle methods
                    // call playChannel again once it is active.
                    if (playerActivity.isActive) {
                        playerActivity.player.prepare(mediaSource);
                        playerActivity.player.setPlayWhenReady(true);
                    }
                }
            });
        }

        /**
         * The channel's own address as passed by playChannel, before any redirect is resolved.
         */
        public String url;

        public StreamLoader(M3uTvBoxExoNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }
    }
}
