/*
 * Plays live channels from a loaded playlist through LibVLC on a mobile screen that holds a
 * category list, a channel list, a small video surface, a short EPG list and a programme progress
 * bar. onCreate loads the playlist, wires the lists, buttons and dialogs, and starts the first
 * channel of the first group. Every play request, whether from a tap, next/previous, a retry or
 * onActivityResult, goes through playChannel, which first calls releasePlayer and then builds a
 * new LibVLC and MediaPlayer pair. displayedChannels, selectedIndex and currentChannel are the
 * shared state that ties list taps, navigation and the favourites and recents dialogs together.
 * Three runnables reschedule themselves on timers: one hides the sample image, one hides the
 * channel info panel in fullscreen, and one refreshes EPG progress.
 */
package com.calretec.link4k.M3uTv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import app.adapter.CategoryAdapter;
import app.adapter.ShortEpgMobileAdapter;
import app.adapter.SimpleChannelAdapter;

import app.m3u.ui.VlcDismissListener;
import app.m3u.ui.VlcSearchListener;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import app.util.ProgressCalculator;

import androidx.core.content.ContextCompat;

/**
 * Implements both VLC output interfaces so that playChannel can register this activity with
 * addCallback (surface create and destroy) and attachViews (video layout changes);
 * onNewVideoLayout then writes the visible video size into resolutionText.
 */
public class M3uClassicVlcMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    public RelativeLayout topLayout;
    public ProgressCalculator progressCalculator;
    private static final List<Channel> EPG_LIST_CHANNELS = new LinkedList<>();
    public SurfaceView surfaceView;
    public ImageView channelLogo, backArrowIv, nextButton, prevButton, sampleImage;
    public TextView channelNameText, resolutionText;
    public TextClock clockView;
    public ListView channelListView, shortEpgList, categoryList;
    /**
     * Backs the channel list through channelAdapter, and selectedIndex is a position in it. Every
     * category change clears it and refills it, and originalChannels receives exactly the same
     * entries in the same order.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    public Vector<Channel> originalChannels = new Vector<>();

    /**
     * Wraps displayedChannels directly, so the code changes that vector and then calls
     * notifyDataSetChanged to redraw the list.
     */
    public SimpleChannelAdapter channelAdapter;

    /**
     * A non-null libVlc means a player is live; releasePlayer nulls only libVlc, so mediaPlayer
     * still holds the released player afterwards, and callers such as the channel tap check libVlc
     * before they touch mediaPlayer.
     */
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer = null;
    public SurfaceHolder surfaceHolder;
    public LinearLayout backArrowLayout;

    /**
     * selectedChannel follows the list highlight from onItemSelected, while currentChannel is the
     * channel passed to the last playChannel; the favourites and recents lookups also go through
     * currentChannel.channelMap, so they need a channel to have been played.
     */
    public Channel selectedChannel, currentChannel;

    /**
     * Set in onDestroy; epgUpdateRunnable checks it at the end of each run and stops rescheduling
     * itself once it is true.
     */
    public boolean isDestroyed;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    /**
     * Static and overwritten in each onCreate with the display size, after being snapped to
     * 1080/720 high and 1920/1280 wide when the reported value falls inside the ranges checked
     * there.
     */
    public static int screenWidth, screenHeight;

    /**
     * Static, so a single FavouritesStore is created on the first onCreate and reused by later
     * instances, while historyStore is created anew for each activity.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore historyStore;
    public SeekBar progressBar;
    public TextView viewingChannelText;
    public View channelInfoLayout;

    /**
     * A null channel does nothing. Otherwise this method drops any pending retry, releases the old
     * player and builds a new LibVLC with fixed options and headers. It then attaches the video
     * output to surfaceView, starts the media from channel.url and records the channel as current.
     * After that it updates the sample image, the history, the header text and the logo, each step
     * in its own try so that one failure does not skip the rest.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if (progressBar != null) progressBar.setProgress(0);
            // Captured before any state changes as a 1-based display number: selectedIndex 0 shows
            // "1. name". When selectedIndex is -1 (the playing channel is not in the current list)
            // the header reads "0. name".
            int index = selectedIndex + 1;
            // Drops any retryPlayRunnable still queued on handler, so it cannot restart playback
            // on top of this request.
            handler.removeCallbacks(retryPlayRunnable);
            // Keeps only one LibVLC/MediaPlayer pair alive; on the first play libVlc is null and
            // releasePlayer returns at once.
            releasePlayer();

            // LibVLC command-line options: OpenSL ES audio output, audio time-stretching, verbose
            // logging (-vvv) and the android-display video output.
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");
            libVlc = new LibVLC(M3uClassicVlcMobileActivity.this, options);

            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // LibVLC sends a single User-Agent and no other header, so the browser agent is
            // set last and is the one sent.
            libVlc.setUserAgent("User-Agent",
                    "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);
            // Forces a 16:9 display aspect whatever the stream reports.
            mediaPlayer.setAspectRatio("16:9");
            // The output must be bound to surfaceView and the callbacks registered before
            // attachViews, which hands this activity to LibVLC as the layout listener;
            // releasePlayer undoes these in reverse with removeCallback and detachViews.
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.setWindowSize(0, 0);
            vout.addCallback(this);
            vout.attachViews(this);
            Media media = new Media(libVlc, Uri.parse(channel.url));
            mediaPlayer.setMedia(media);
            // Drops this method's own reference to the Media once it is handed to the player with
            // setMedia.
            media.release();
            mediaPlayer.play();

            Log.d("Bala", "ijkVideoView Actually Starts ");

            // Set after play() starts, so retryPlayRunnable, onActivityResult and the end-of-list
            // cases of next/previous all replay this channel.
            currentChannel = channel;
            try {
                // On API 26 and above the sample image covers the surface while a stream starts.
                // If it is already showing, only lastLayoutTime is refreshed so the pending hide
                // waits longer. Otherwise sampleHidden is reset before the 100 ms poll is posted,
                // so hideSampleRunnable keeps polling until 500 ms have passed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    if (sampleImage.getVisibility() == View.VISIBLE) {
                        lastLayoutTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleRunnable, 100);
                        lastLayoutTime = SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // In its own try so that a history failure cannot stop the header text and logo
                // from updating.
                addToHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelNameText.setText(index + ". " + channel.name);
            try {
                // The logo view always gets the same drawable resource, whatever channel is
                // playing.
                Glide.with(M3uClassicVlcMobileActivity.this).load(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the key serverUrl + channelName, so with a prefix "S" the channel "News" is stored as
     * "SNews". A key that is already present is not added again, so replaying a channel does not
     * change its place in the history. A null store, or any exception from the store, returns
     * quietly.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore == null) return;
            if (!historyStore.getAll().contains(AppConstants.serverUrl + channelName)) {
                historyStore.add(AppConstants.serverUrl + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the base context with LocaleContextWrapper before super gets it, so resources and
     * strings for this activity are resolved through the wrapped context.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before DataStore.channelGroups is read further down.
        PlaylistLoader.load();
        setContentView(R.layout.activity_m3u_classic_vlc_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the background image asynchronously into topLayout; a cleared or failed load
            // falls back to the settings background colour, and so does the catch below if the
            // request itself throws.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition t) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }


                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {

                }
            });

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // The isTablet resource flag picks the window setup here, and applySystemUi later acts
        // only when it is true.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applySystemUi();
        }
        progressCalculator = new ProgressCalculator();
        // The density is only logged; the size used below comes from the display's
        // getHeight/getWidth, which report pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        float density = metrics.density;
        Log.d("VlcMobileLivePlay", "metrics density: " + density);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);

        // Snap the reported size to the nearest standard resolution
        if (screenHeight > 1000 && screenHeight < 1400) {
            // Bounds are exclusive: a reported 1200 becomes 1080 and 700 becomes 720, while 1000,
            // 1400 or 1440 stay as reported.
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280, while 2400 is left
        // unchanged.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        // epgEntries is a field initialised at construction, so it is already non-null here even
        // though it is declared lower down. The adapter and epgUpdateRunnable read that same
        // vector.
        ShortEpgMobileAdapter epgAdapter = new ShortEpgMobileAdapter(epgEntries, this);
        shortEpgList.setAdapter(epgAdapter);
        sampleImage = findViewById(R.id.playing_sample_img);
        progressBar = findViewById(R.id.progressBar2);
        // The range is fixed at 0 to 100, so the values from progressCalculator.progressPercent
        // are shown on that scale.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView currentProgramDateTime, nextProgramDateTime;
        TextView channelFullProgram;
        TextView channelNextFullProgram;
        channelFullProgram = findViewById(R.id.channel_full_program);
        currentProgramDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);

        // Builds the server and device zones only on API 26 and above, where java.time is
        // available. ZoneId.of throws for an unknown AppConstants.timeZoneId, and this block sits
        // outside the try below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat stf = new SimpleDateFormat(timeFormatPattern);
            serverZone = ZoneId.of(AppConstants.timeZoneId);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);

            Log.d("VlcMobileLivePlay", "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + deviceZone);
        }

        try {
            String liveSearchResult = AppConstants.username;
            String searchChannel = AppConstants.password;

            // Starts in normal-category mode, so the first long press offers to add a channel to
            // favourites.
            isFavouritesCategory = false;

            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(M3uClassicVlcMobileActivity.this);
            }
            historyStore = new HistoryStore(M3uClassicVlcMobileActivity.this);

            surfaceView = findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // The surface starts unfocusable so that D-pad focus stays on the lists in the
            // windowed layout; enterFullscreen makes it focusable and exitFullscreen turns that
            // back off.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Touches are taken by the touch listener set further down, which returns true, so
            // this click handler is reached through key-driven clicks on the surface.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelListView = findViewById(R.id.chan_list);
            resolutionText = findViewById(R.id.channel_resolution);

            // Category positions 0 and 1 are favourites and recents, and position n from 2 up maps
            // to DataStore.channelGroups[n - 2]. Selecting 2 highlights the group that is loaded
            // just below.
            categoryList.setAdapter(new CategoryAdapter(this, DataStore.getPlaceholderItemsA(), 0));
            categoryList.setSelection(2);

            displayedChannels.clear();
            originalChannels.clear();
            // The default list is group 0; with no groups, get(0) throws and the outer catch skips
            // the rest of this setup, including every list listener.
            ChannelGroup defaultGroup = DataStore.channelGroups.get(0);
            displayedChannels.addAll(defaultGroup.channels);
            originalChannels.addAll(defaultGroup.channels);

            channelAdapter = new SimpleChannelAdapter(M3uClassicVlcMobileActivity.this, R.layout.text_item49, displayedChannels);
            channelAdapter.notifyDataSetChanged();
            channelListView.setAdapter(channelAdapter);
            channelListView.requestFocus();
            channelListView.setSelection(0);

            // Plays the first channel of the default group at once, with selectedIndex 0 so the
            // header reads "1. name".
            if (defaultGroup.channels != null && !defaultGroup.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(defaultGroup.channels.get(0));
            }

            // Ignored in fullscreen. Otherwise it refills the shared lists from favourites
            // (position 0), recents (position 1, newest first) or a playlist group, then sets the
            // two category flags that decide what a long press offers.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            return;
                        }

                        displayedChannels.clear();
                        originalChannels.clear();

                        if (position == 0) {
                            isFavouritesCategory = true;
                            isRecentsCategory = false;
                            for (String key : favouritesStore.getAll()) {
                                try {
                                    // Keys from another server prefix are skipped. For this server
                                    // the prefix is stripped to get the channel name, so with
                                    // prefix "S" the key "SNews" looks up "News" in
                                    // currentChannel.channelMap, and names that the map does not
                                    // know are dropped.
                                    if (key.startsWith(AppConstants.serverUrl)) {
                                        if (currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedChannels.add(currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                            originalChannels.add(currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            channelListView.setSelection(0);
                        } else if (position == 1) {
                            isFavouritesCategory = false;
                            isRecentsCategory = true;
                            Vector<String> histories = historyStore.getAll();
                            // Most recent entries first
                            for (int i = histories.size() - 1; i >= 0; i--) {
                                String key = histories.get(i);
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    if (currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedChannels.add(currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                        originalChannels.add(currentChannel.channelMap.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            channelListView.setSelection(0);
                        } else {
                            isFavouritesCategory = false;
                            isRecentsCategory = false;
                            // Category position 2 maps to channelGroups[0], position 3 to
                            // channelGroups[1], and so on.
                            ChannelGroup group = DataStore.channelGroups.get(position - 2);
                            displayedChannels.addAll(group.channels);
                            originalChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                            channelListView.setSelection(0);
                        }
                        // Re-derives the index of the playing channel in the new list, or -1 if it
                        // is absent. With -1, next plays index 0 and previous replays the current
                        // channel, because index -2 fails the bounds check.
                        selectedIndex = displayedChannels.indexOf(currentChannel);

                        try {
                            if (!displayedChannels.isEmpty()) {
                                Channel firstChannel = displayedChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The first tap in fullscreen only returns to the windowed layout. The long-click
            // listener returns false, so a click can still arrive after a long press;
            // longPressActive stays true until a dialog button is pressed, which stops that click
            // from starting playback.
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (longPressActive) {
                            return;
                        }

                        // selectedIndex follows the tap before the same-channel check, so
                        // next/previous continue from the tapped row even when the player is not
                        // rebuilt.
                        Channel channel = displayedChannels.get(position);
                        selectedIndex = position;

                        // Tapping the playing channel toggles fullscreen or resumes playback,
                        // rebuilding the player only when it has been released.
                        if (channel != null) {
                            // Names are compared ignoring case, so "News" and "NEWS" count as the
                            // playing channel. A tap on it rebuilds a released player, enters
                            // fullscreen when playing, or resumes a paused player.
                            if (currentChannel != null && channel.name.toLowerCase().equals(currentChannel.name.toLowerCase())) {
                                if (libVlc == null) {
                                    playChannel(channel);
                                } else if (mediaPlayer.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    mediaPlayer.play();
                                }
                                return;
                            }
                        }

                        Log.d("Bala", "ijkVideoView Starts ");
                        // This local shadows the currentChannel field; the field is updated by
                        // playChannel itself.
                        Channel currentChannel = displayedChannels.get(position);

                        playChannel(currentChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // D-pad highlight only updates selectedChannel and the "viewing" label; nothing is
            // played until a click.
            channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        selectedChannel = displayedChannels.get(position);
                        viewingChannelText.setText(selectedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Opens a two-button dialog whose meaning depends on the category flags: remove from
            // recents, remove from favourites, or add to favourites. The dialog is not cancelable,
            // so only its buttons dismiss it and clear longPressActive.
            channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("Bala", "long click pressed");
                    longPressActive = true;
                    Channel longPressedChannel = displayedChannels.get(position);
                    if (longPressedChannel != null) {
                        // Kept in a field because the button listeners read it when pressed, not
                        // when the dialog is built.
                        selectedChannelName = longPressedChannel.name;

                        Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View layout;
                        layout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(layout);

                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView textView = (TextView) layout.findViewById(R.id.fav_text);
                        Button okayBtn = (Button) layout.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_cancel);

                        if (isRecentsCategory) {
                            okayBtn.setText(getResources().getString(R.string.remove));
                            textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            okayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the serverUrl + name key and then rebuilds the
                                        // list newest-first, in the same way as opening the
                                        // recents category, with the selection reset to the top.
                                        historyStore.remove(AppConstants.serverUrl + selectedChannelName);

                                        displayedChannels.clear();
                                        originalChannels.clear();
                                        Vector<String> histories = historyStore.getAll();
                                        for (int i = histories.size() - 1; i >= 0; i--) {
                                            String id = histories.get(i);
                                            if (id.startsWith(AppConstants.serverUrl)) {
                                                if (currentChannel.channelMap.get(id.substring(AppConstants.serverUrl.length())) != null) {
                                                    displayedChannels.add(currentChannel.channelMap.get(id.substring(AppConstants.serverUrl.length())));
                                                    originalChannels.add(currentChannel.channelMap.get(id.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }

                                        channelAdapter.notifyDataSetChanged();
                                        channelListView.invalidate();
                                        channelListView.setSelection(0);

                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else if (isFavouritesCategory) {
                            okayBtn.setText(getResources().getString(R.string.remove));
                            textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes the key and rebuilds the list from the store's
                                        // remaining entries in store order; the list selection is
                                        // left where it was.
                                        favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);

                                        displayedChannels.clear();
                                        originalChannels.clear();
                                        for (String id : favouritesStore.getAll()) {
                                            displayedChannels.add(currentChannel.channelMap.get(id.substring(AppConstants.serverUrl.length())));
                                            originalChannels.add(currentChannel.channelMap.get(id.substring(AppConstants.serverUrl.length())));
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + id);
                                        }

                                        Log.d("VlcMobileLivePlay", "onClick: " + displayedChannels.size());

                                        channelAdapter.notifyDataSetChanged();
                                        channelListView.invalidate();
                                        categoryList.clearFocus();

                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            okayBtn.setText(getResources().getString(R.string.add));
                            textView.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A key that is already stored only shows the "already
                                        // added" toast, so favourites never hold the same
                                        // serverUrl + name key twice.
                                        if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                            favouritesStore.add(AppConstants.serverUrl + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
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
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        // Shown only after the buttons for the chosen mode are wired; a null entry
                        // at that position skips the dialog entirely.
                        dialog.show();
                    }
                    return false;
                }
            });

            // The first EPG refresh runs after 3 s; the runnable then posts itself every 8 s until
            // isDestroyed is set.
            new Handler().postDelayed(epgUpdateRunnable, 3000);

            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowIv = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            // The fade animations and uiHandler must exist before the next/previous clicks or a
            // fullscreen touch post hideButtonsRunnable.
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            uiHandler = new Handler();
            backArrowIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Removing before posting keeps a single pending hide, so the overlay buttons
            // disappear 5 s after the last press.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.removeCallbacks(hideButtonsRunnable);
                    uiHandler.postDelayed(hideButtonsRunnable, 5000);
                    playNextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.removeCallbacks(hideButtonsRunnable);
                    uiHandler.postDelayed(hideButtonsRunnable, 5000);
                    playPreviousChannel();
                }
            });

            long time = System.currentTimeMillis();
            // Runs for every touch event and consumes it. On a tap, the down event enters
            // fullscreen; the up event then finds fullscreen set and the buttons hidden, so it
            // fades in next, previous and back and schedules them to hide after 5 s. Further
            // touches while they show only restart that timer.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            uiHandler.removeCallbacks(hideButtonsRunnable);
                            uiHandler.postDelayed(hideButtonsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(hideButtonsRunnable, 5000);
                        }
                    }
                    return true;
                }
            });

            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            // Hand-tuned geometry for displays reporting 480 dpi, where density is 3.0: 200 dp
            // gives 600 px wide, 106 dp gives 318 px high, and a 395 dp margin gives 1185 px.
            // exitFullscreen repeats the list, surface and label values so the windowed layout
            // matches after fullscreen.
            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams params = channelListView.getLayoutParams();
                params.width = (int) (200f * metrics.density);
                channelListView.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                params1.width = (int) (200f * metrics.density);
                params1.leftMargin = (int) (395f * metrics.density);
                clockView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params2.width = (int) (200f * metrics.density);
                params2.height = (int) (106f * metrics.density);
                params2.leftMargin = (int) (395f * metrics.density);
                surfaceView.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params3.width = (int) (200f * metrics.density);
                params3.leftMargin = (int) (395f * metrics.density);
                viewingChannelText.setLayoutParams(params3);
            }

            // Same idea for 560 dpi, where density is 3.5: the category list becomes 665 px wide,
            // the channel list 962 px at a 752 px margin, and the surface 945×476 px at a 1750 px
            // left margin.
            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams catParams = categoryList.getLayoutParams();
                catParams.width = (int) (190f * metrics.density);
                categoryList.setLayoutParams(catParams);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                params1.width = (int) (270f * metrics.density);
                params1.leftMargin = (int) (500f * metrics.density);
                clockView.setLayoutParams(params1);

                RelativeLayout.LayoutParams chanParams = (RelativeLayout.LayoutParams) channelListView.getLayoutParams();
                chanParams.width = (int) (275f * metrics.density);
                chanParams.leftMargin = (int) (215f * metrics.density);
                channelListView.setLayoutParams(chanParams);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params2.width = (int) (270f * metrics.density);
                params2.height = (int) (136f * metrics.density);
                params2.leftMargin = (int) (500f * metrics.density);
                surfaceView.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params3.width = (int) (270f * metrics.density);
                params3.leftMargin = (int) (500f * metrics.density);
                params3.topMargin = (int) (190f * metrics.density);
                viewingChannelText.setLayoutParams(params3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set up outside the main try, so the search button works even if the channel setup above
        // failed. OK passes the edit text and dialog to VlcSearchListener, and cancel hands the
        // dialog to VlcDismissListener.
        ImageButton liveSearchButton = findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.live_mobile_search_dialog, null);
                            EditText liveSearchEt = (EditText) layout.findViewById(R.id.search_et);
                            Button liveSearchOk = (Button) layout.findViewById(R.id.search_ok_button);
                            Button liveSearchCancel = (Button) layout.findViewById(R.id.search_cancel_button);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(layout);

                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            liveSearchOk.setOnClickListener(new VlcSearchListener(M3uClassicVlcMobileActivity.this, liveSearchEt, dialog));
                            liveSearchCancel.setOnClickListener(new VlcDismissListener(M3uClassicVlcMobileActivity.this, dialog));

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * isFullscreen drives the surface click, touch, key and list behaviour; longPressActive blocks
     * playback by click while a favourites dialog is open; the two category flags choose the
     * dialog mode.
     */
    public boolean isTablet, isFullscreen = false;
    public boolean longPressActive = false;
    public boolean isFavouritesCategory = false, isRecentsCategory = false;
    public String selectedChannelName = "";

    /**
     * Moves one row down when a row exists, otherwise replays currentChannel. With 5 channels and
     * selectedIndex 4 the index stays 4 and the stream restarts, because playChannel always
     * rebuilds the player.
     */
    public void playNextChannel() {
        try {
            Channel nextChannel = currentChannel;
            if ((selectedIndex + 1) < displayedChannels.size()) {
                selectedIndex++;
                nextChannel = displayedChannels.get(selectedIndex);
            }
            playChannel(nextChannel);
            // In fullscreen the info panel is shown, or kept up when already visible, by
            // refreshing lastInteractionTime; hideControlsRunnable then hides it once 5 s pass
            // with no further refresh.
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one row up when selectedIndex is above 0, otherwise replays currentChannel; at index 0
     * the same channel restarts.
     */
    public void playPreviousChannel() {
        try {
            Channel previousChannel = currentChannel;
            if ((selectedIndex - 1) >= 0) {
                selectedIndex--;
                previousChannel = displayedChannels.get(selectedIndex);
            }
            playChannel(previousChannel);
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created at construction with this activity, before onCreate; playChannel attaches it to each
     * new MediaPlayer.
     */
    public MediaPlayer.EventListener eventListener = new VlcEventListener(this);

    /**
     * libVlc doubles as the "player exists" flag. Stopping comes first, then the output callback
     * and views are detached before the player and LibVLC are released. Nulling libVlc makes
     * repeated calls, such as onPause and then onDestroy or EndReached, return at once.
     */
    public final void releasePlayer() {
        if (libVlc == null) return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("VlcMobileLivePlay", "onActivityResult req=" + req + ", res=" + res);
        // Only request code 12219 triggers a replay; any other result is logged and ignored. A
        // null currentChannel makes the replay a no-op.
        if (req != 12219) {
            return;
        }

        playChannel(currentChannel);
    }


    @Override
    public void onDestroy() {
        // isDestroyed is set before the release so the next EPG run stops rescheduling itself.
        surfaceHolder = null;
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler handler = new Handler();
    /**
     * Replays whatever channel is current when it runs; playChannel removes it from handler before
     * rebuilding the player.
     */
    public Runnable retryPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };


    /**
     * sampleHidden and lastLayoutTime are shared between playChannel and hideSampleRunnable.
     * selectedIndex is a position in displayedChannels, -1 before any selection or when the
     * playing channel is not in the list.
     */
    public boolean sampleHidden;
    public long lastLayoutTime;
    public int selectedIndex = -1;


    /**
     * In fullscreen, D-pad up plays the next channel and down the previous one; these keys still
     * fall through to super. Back in fullscreen first hides the info panel and a second press
     * leaves fullscreen, both consumed; in windowed mode it finishes the activity and also passes
     * the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && isFullscreen) {
            playNextChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen) {
            playPreviousChannel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only on tablets, so phones keep the flags set in onCreate.
     */
    public void applySystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(M3uClassicVlcMobileActivity.this);
        }
    }

    /**
     * Required by IVLCVout.Callback; no work is needed when surfaces are created or destroyed.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    public int videoWidth = 0, videoHeight = 0;
    public Handler epgHandler = new Handler();

    /**
     * Uses the visible size reported by LibVLC. A zero width or height blanks the label instead of
     * showing "0 x 0", and 1920 by 1080 shows as "1920 x 1080". The Playing event also writes this
     * label, so the later of the two wins.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                } else {
                    resolutionText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms and hides the sample image once more than 500 ms have passed since
     * lastLayoutTime. Played at t = 0, the image goes at about 600 ms; another play within that
     * window moves lastLayoutTime and postpones the hide. Once sampleHidden is set, the poll
     * stops.
     */
    public Runnable hideSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastLayoutTime) > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                } else if (!sampleHidden) {
                    new Handler().postDelayed(hideSampleRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Stretches the surface to fill its parent with zero left, top and right margins. It moves
     * focus to the surface and makes both lists unfocusable so D-pad keys go to onKeyDown, then
     * shows the info panel and starts its 1 s hide poll.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);


        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryList.setFocusable(false);
        channelListView.setFocusable(false);
        isFullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInteractionTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applySystemUi();
    }

    /**
     * Brings the current row back into view and restores the windowed geometry for the current
     * density. Densities other than 480 and 560 dpi get a 230×116 dp surface at a 430 dp margin
     * (460×232 px at 860 px for density 2.0) and have the info panel hidden. Focus then returns to
     * the channel list and the overlay buttons are hidden.
     */
    public void exitFullscreen() {
        try {
            if (selectedIndex < displayedChannels.size()) {
                channelListView.setSelection(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params;
        // The 480 and 560 dpi values match those applied in onCreate, so entering and leaving
        // fullscreen returns to the same layout; the clock is not changed by fullscreen and is not
        // reset here.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams chanParams = channelListView.getLayoutParams();
            chanParams.width = (int) (200f * metrics.density);
            channelListView.setLayoutParams(chanParams);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (200f * metrics.density);
            params.height = (int) (106f * metrics.density);
            params.leftMargin = (int) (395f * metrics.density);
            params.topMargin = (int) (50f * metrics.density);
            surfaceView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            params.width = (int) (200f * metrics.density);
            params.leftMargin = (int) (395f * metrics.density);
            viewingChannelText.setLayoutParams(params);
        } else if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams catParams = categoryList.getLayoutParams();
            catParams.width = (int) (190f * metrics.density);
            categoryList.setLayoutParams(catParams);

            RelativeLayout.LayoutParams chanParams = (RelativeLayout.LayoutParams) channelListView.getLayoutParams();
            chanParams.width = (int) (275f * metrics.density);
            chanParams.leftMargin = (int) (215f * metrics.density);
            channelListView.setLayoutParams(chanParams);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (270f * metrics.density);
            params.height = (int) (136f * metrics.density);
            params.leftMargin = (int) (500f * metrics.density);
            params.topMargin = (int) (50f * metrics.density);
            surfaceView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            params.width = (int) (270f * metrics.density);
            params.leftMargin = (int) (500f * metrics.density);
            params.topMargin = (int) (190f * metrics.density);
            viewingChannelText.setLayoutParams(params);
        } else {
            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (230f * metrics.density);
            params.height = (int) (116f * metrics.density);
            params.leftMargin = (int) (430f * metrics.density);
            params.topMargin = (int) (50f * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(params);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelListView.setFocusable(true);
        isFullscreen = false;
        channelListView.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        applySystemUi();
    }

    Animation fadeOutAnim = null;
    Animation fadeInAnim = null;

    Handler uiHandler = null;

    /**
     * Fades out and hides the overlay buttons only while still fullscreen; a run that fires after
     * exitFullscreen does nothing, because that method already hid them.
     */
    Runnable hideButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("LEE", "here");
            if (isFullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Forwards MediaPlayer events through a weak reference to the activity: an error shows a
     * toast, the end of a stream releases the player, and Playing fills in the resolution label.
     */
    public class VlcEventListener implements MediaPlayer.EventListener {
        public WeakReference<M3uClassicVlcMobileActivity> activityRef;

        public VlcEventListener(M3uClassicVlcMobileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event vlcEvent) {
            MediaPlayer.Event event = (MediaPlayer.Event) vlcEvent;
            final M3uClassicVlcMobileActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.Event.EndReached:
                    int surfaceHeight = screenHeight;
                    // Releases the player at the end of a stream; nothing restarts it until the
                    // next playChannel call.
                    activity.releasePlayer();
                    break;

                case MediaPlayer.Event.Playing:
                    try {
                        // A null track, as with audio-only media or before tracks are known,
                        // blanks the resolution label.
                        Media.VideoTrack currentVideoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (currentVideoTrack != null) {
                            int width = currentVideoTrack.width;
                            int height = currentVideoTrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + currentVideoTrack.width);
                            resolutionText.setText(width + " x " + height);
                        } else {
                            resolutionText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * controlsHidden stops the hide poll once the panel is gone; every path that shows the panel
     * resets it to false before posting the poll.
     */
    public boolean controlsHidden = false;
    public long lastInteractionTime = 0;
    /**
     * Polls every 1 s and hides channelInfoLayout once more than 5000 ms have passed since
     * lastInteractionTime. Shown at t = 0, the checks at 1 to 5 s fail (5000 is not greater than
     * 5000) and the panel goes at about 6 s.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastInteractionTime) > 5000) {
                    controlsHidden = true;
                    View layh;
                    layh = channelInfoLayout;
                    if (layh != null) {
                        layh.setVisibility(View.GONE);
                    }
                } else if (!controlsHidden) {
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared with the short EPG adapter; only its first entry is read, as the current programme,
     * for the progress bar.
     */
    public Vector<EpgEntry2> epgEntries = new Vector<>();
    /**
     * With the "HH:mm" pattern, parsing gives a time on the same base date (1 January 1970 in the
     * default zone), so differences between parsed values are offsets within one day and can be
     * negative across midnight.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
    public String epgStartTime;
    public String currentTimeString;
    public String epgEndTime;
    /**
     * Needs API 26 or above, a current channel and at least one EPG entry. It derives elapsed and
     * total milliseconds for the first entry from its HH:mm strings and passes them to
     * progressCalculator.progressPercent. It reposts itself every 8 s until isDestroyed, even
     * after an exception.
     */
    public Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && currentChannel != null
                        && epgEntries != null && !epgEntries.isEmpty()) {
                    Log.d("VlcMobileLivePlay", "run: called...1");
                    Calendar calendar = Calendar.getInstance();

                    // Only logs when the first programme's end time equals the current minute;
                    // nothing is refreshed here.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                        Log.d("VlcMobileLivePlay", "run: update please...");
                    }
                    if (!epgEntries.isEmpty()) {
                        Log.d("VlcMobileLivePlay", "run: run 222...");
                        epgStartTime = String.valueOf(epgEntries.get(0).startTime);
                        currentTimeString = timeFormat.format(calendar.getTime());
                        epgEndTime = String.valueOf(epgEntries.get(0).endTime);
                        Date startDate = timeFormat.parse(epgStartTime);
                        Date date = timeFormat.parse(currentTimeString);
                        Date endDate = timeFormat.parse(epgEndTime);
                        // Programme started before midnight and the current time is after it
                        if ((epgStartTime.contains("PM") || epgStartTime.contains("pm")) && (currentTimeString.contains("AM") || currentTimeString.contains("am"))) {
                            long diff = startDate.getTime() - date.getTime();
                            long seconds = (int) (diff / 1000) % 60;
                            long minutes = (int) (diff / (1000 * 60)) % 60;
                            long hours = (int) (diff / (1000 * 60 * 60));
                            long startSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            // Offsets the start value by a full day: 24 * 3600 = 86400 s, so the
                            // result is (86400 + startSeconds) * 1000 ms; endPlayTime likewise
                            // adds 86400 s to the duration and is converted to milliseconds at the
                            // call below.
                            long startPlayTime = (24 * 3600 + startSeconds) * 1000;

                            long diff2 = endDate.getTime() - startDate.getTime();
                            long seconds2 = (int) (diff2 / 1000) % 60;
                            long minutes2 = (int) (diff2 / (1000 * 60)) % 60;
                            long hours2 = (int) (diff2 / (1000 * 60 * 60));
                            long endPlayTime = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2 + 24 * 3600;

                            progressBar.setProgress(progressCalculator.progressPercent(startPlayTime, (endPlayTime * 1000)));
                        } else {
                            // Elapsed time since the programme start: with start "20:00" and now
                            // "20:15", diff is 900,000 ms, split into 0 h, 15 min and 0 s and
                            // rebuilt as 900 s, so n = 900,000.
                            long diff = date.getTime() - startDate.getTime();
                            long seconds = (int) (diff / 1000) % 60;
                            long minutes = (int) (diff / (1000 * 60)) % 60;
                            long hours = (int) (diff / (1000 * 60 * 60));

                            long startSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            long n = startSeconds * 1000;

                            // Programme length computed the same way: "20:00" to "21:00" gives
                            // endSeconds 3600 and ndk 3,600,000, so the bar gets
                            // progressPercent(900000, 3600000).
                            long diff2 = endDate.getTime() - startDate.getTime();
                            long seconds2 = (int) (diff2 / 1000) % 60;
                            long minutes2 = (int) (diff2 / (1000 * 60)) % 60;
                            long hours2 = (int) (diff2 / (1000 * 60 * 60));
                            long endSeconds = TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2;
                            long ndk = endSeconds * 1000;
                            try {
                                // Programme ends after midnight: duration spans the day boundary
                                if (endSeconds < 0) {
                                    // SimpleDateFormat parses leniently by default, so "24:00"
                                    // rolls over to midnight at the end of the base day. For start
                                    // "23:30", end "00:30" and now "23:45": endSeconds is -82,800,
                                    // diffNew1 and diffNew2 are both 1,800,000, and the bar gets
                                    // progressPercent(900000, 3600000).
                                    Date start = timeFormat.parse("24:00");
                                    Date end = timeFormat.parse("00:00");

                                    long diffNew1 = start.getTime() - startDate.getTime();
                                    long diffNew2 = endDate.getTime() - end.getTime();

                                    progressBar.setProgress(progressCalculator.progressPercent(n, (diffNew1 + diffNew2)));
                                } else {
                                    progressBar.setProgress(progressCalculator.progressPercent(n, ndk));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts on a new main-thread Handler after every run, including one that threw, so
            // refreshes continue every 8 s until onDestroy sets isDestroyed.
            if (!isDestroyed) {
                new Handler().postDelayed(epgUpdateRunnable, 8000);
            }
        }

    };
}
