/*
 * Shows channel categories and channels side by side, plays the chosen channel with ExoPlayer in a
 * small SurfaceView, and can grow that view to fill the screen. onCreate loads the playlist, wires
 * the list, button and touch listeners, and starts the first channel of the first group. Every
 * selection, next or previous step, replay and activity result goes through playChannel, which
 * builds a media source and records the channel in recents. The handlers share visibleChannels,
 * currentIndex, currentChannel and fullscreenMode. Favourites and recents are stored as
 * serverUrl-prefixed names and resolved through Channel.channelMap. Self-reposting Runnables hide
 * overlays after idle time and refresh the programme progress bar every 8 seconds until the
 * activity is destroyed.
 */
package com.calretec.link4k.M3uTv;

import com.google.android.exoplayer2.Player;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import app.adapter.CategoryAdapter;
import app.adapter.ShortEpgMobileAdapter;
import app.adapter.SimpleChannelAdapter;
import app.m3u.ui.ExoDismissListener;
import app.m3u.ui.ExoPlayerListener;
import app.m3u.ui.ExoSearchListener;
import app.m3u.ui.TrackLoader;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.TrackOption;

import com.calretec.link4k.R;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import app.util.ProgressCalculator;


/**
 * The list and fullscreen layouts share one SurfaceView. Only its layout params, focus and the
 * visibility of the overlay views change between the two modes, so the player keeps rendering to
 * the same surface across the switch.
 */
public class M3uClassicExoMobileActivity extends Activity {

    public String pendingName;
    /**
     * Gates player.prepare in playChannel. It is set true in onCreate, onResume and
     * onActivityResult, and false in onPause. While it is false, playChannel still builds a source
     * and updates the title and recents but starts no playback.
     */
    public boolean shouldPlay;

    /**
     * Snapped in onCreate to common sizes. A height of 1001 to 1399 becomes 1080 and 651 to 799
     * becomes 720. A width of 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280. Example: a
     * 1200 px tall display is stored as 1080, and 800 stays 800.
     */
    public static int screenHeight, screenWidth;

    /**
     * Static, so one store is shared by every instance of this activity. onCreate creates it only
     * when it is still null. Its keys are AppConstants.serverUrl followed by a channel name.
     */
    public static FavouritesStore favouritesDb;
    /**
     * Built lazily by the first playChannel call. onPause and onDestroy release it and set it to
     * null, so the next playChannel builds a fresh player, track selector and listeners.
     */
    public SimpleExoPlayer player;
    /**
     * Recreated together with the player. Its adaptive factory lets the player switch between
     * variant bitrates.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Checked by epgUpdateTask before it reposts itself. Setting it in onDestroy ends the 8-second
     * refresh loop.
     */
    public boolean activityDestroyed;

    public ArrayList<TrackOption> pendingItems;
    public ArrayList<TrackOption> loadedItems;
    public ArrayList<TrackOption> filteredItems;

    /**
     * The date pattern is used only for formatters that onCreate builds on API 26 and above.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    /**
     * A 24-hour pattern. timeFormat uses it to format the current time and to parse programme
     * start and end strings, so EPG times must use the same form for the progress maths to work.
     */
    public static String timeFormatPattern = "HH:mm";
    /**
     * Assigned only on API 26 and above. sourceZone comes from AppConstants.timeZoneId and
     * deviceZone from the device default. onCreate only logs them.
     */
    public ZoneId sourceZone, deviceZone;

    static {
        // list is created but never kept
        new LinkedList<>();
    }

    public RelativeLayout topLayout; //for the time format background

    /**
     * Used at two sizes. enterFullscreen sets it to MATCH_PARENT, and exitFullscreen or the
     * density tweaks in onCreate set it to a fixed dp box.
     */
    public SurfaceView videoSurface;
    /**
     * Converts a programme's elapsed and total time into the percentage that epgUpdateTask writes
     * to progressBar.
     */
    public ProgressCalculator progressCalculator;

    /**
     * Holds a value from 0 to 100, since onCreate sets the max to 100. playChannel resets it to 0
     * so the previous channel's progress does not carry over.
     */
    public SeekBar progressBar;

    /**
     * Looked up in onCreate. The code in this class does not write to it.
     */
    public TextView resolutionText;

    /**
     * Backing data of channelAdapter. Positions in the ListView equal indexes here, so
     * currentIndex and every click position index into this vector. It must be cleared and
     * refilled in place, followed by notifyDataSetChanged, because the adapter holds this same
     * instance.
     */
    public Vector<Channel> visibleChannels = new Vector<Channel>();
    /**
     * Cleared and refilled with the same channels at every place visibleChannels is rebuilt, so
     * both vectors hold matching contents.
     */
    public Vector<Channel> channelSnapshot = new Vector<Channel>();

    /**
     * currentChannel is set by playChannel even when playback is not prepared. hoveredChannel
     * follows D-pad selection in the list without playing it.
     */
    public Channel currentChannel;
    public Channel hoveredChannel;

    public TextView viewingChannelText;
    /**
     * Shown when fullscreen starts or the channel changes in fullscreen. hideInfoTask hides it
     * again after 5 seconds without new activity.
     */
    public View channelInfoLayout;

    public ImageView channelLogo; //for channel logo
    public TextView channelNameText; //for channel name

    /**
     * Created on the thread that builds the activity. playChannel uses it only to cancel a queued
     * replayChannelTask.
     */
    public Handler uiHandler = new Handler();
    public ListView channelList, categoryList;

    public SimpleChannelAdapter channelAdapter;
    public HistoryStore recentsDb;
    /**
     * Index of the playing channel in visibleChannels. It is -1 before anything plays, or after a
     * category change when the playing channel is not in the new list. playNextChannel and
     * playPreviousChannel step from it.
     */
    public int currentIndex = -1;

    /**
     * True while the surface fills the screen. Category clicks are ignored in this mode, a channel
     * click only leaves fullscreen, and D-pad up and down switch channels.
     */
    public boolean fullscreenMode;
    /**
     * Time of the last fullscreen interaction, in uptime ms. hideInfoTask hides the info layout
     * once 5000 ms have passed since this time.
     */
    public long lastControlsTapTime;
    /**
     * Time of the last playChannel call on API 26 and above. hideSampleTask hides the sample image
     * once more than 500 ms have passed since this time.
     */
    public long lastSampleTapTime;
    /**
     * Flashed over the video briefly after each channel start on API 26 and above.
     */
    public ImageView playingSampleImage;

    //deal with long press
    public boolean longPressActive = false;

    /**
     * These two flags pick which long-press dialog appears. With recents on it removes from
     * recents, with favourites on it removes from favourites, and with neither it adds to
     * favourites.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    /**
     * Written by the long-press handler. The dialog's button listeners read it when they are
     * clicked, not when they are created.
     */
    public String selectedChannelName = "";

    /**
     * Switches playback to the channel and updates the screen. A null channel is ignored. The
     * player is created on first use. A new OkHttp-backed data source is built on every call, and
     * the source type is chosen from the URL's last path segment. The source is prepared only when
     * shouldPlay is true. After that the method stores currentChannel, flashes the sample image,
     * adds the channel to recents, and sets the title and logo. Calling it with the channel
     * already playing restarts that stream.
     */
    public void playChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        // Computed from currentIndex before the call changes anything, so callers must update
        // currentIndex first. Example: currentIndex 0 gives the title "1. News".
        final int categoryNumber = currentIndex + 1;
        // Drops any replay still queued on uiHandler, so an old retry cannot restart
        // currentChannel after the user picked another channel.
        uiHandler.removeCallbacks(replayChannelTask);

        // These steps run only when no player exists, at first use or after onPause or onDestroy
        // released it. Listeners are therefore attached once per player and do not pile up over
        // repeated calls.
        if (player == null) {
            AdaptiveTrackSelection.Factory allocatorBuilder = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(allocatorBuilder);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.setVideoScalingMode(1);
            // Binds output to the SurfaceView found in onCreate. playChannel must not run before
            // videoSurface is assigned.
            player.setVideoSurfaceView(videoSurface);

            SimpleExoPlayer listenerPlayer = player;
            // Both listeners receive this activity. They are added right after the player is
            // built, so they see all of its events from the first prepare.
            ExoPlayerListener playerListener = new ExoPlayerListener(this);
            listenerPlayer.addListener(playerListener);
            player.addVideoListener(new TrackLoader(this));
        }

        // Stop current playback
        player.stop(false);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // A new client is built on each call. All streams go through OkHttp via the factory below.
        OkHttpClient client = new OkHttpClient.Builder().build();

        // Create DataSource factory
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(client, "drydenting"));

        BaseMediaSource mediaSource;


        // Uri.getLastPathSegment returns null for a URL with no path. In that case contains
        // throws, and the exception leaves playChannel before currentChannel or the title are
        // updated.
        String fileName = Uri.parse(channel.url).getLastPathSegment();
        // A substring test on the last segment, in all-lower or all-upper case only. Example:
        // ".../index.m3u8" and ".../LIST.M3U" go to HLS, while ".../Index.M3u8" matches neither
        // case and falls through to the progressive branch. The "m3u" test already covers "m3u8".
        if (fileName.contains("m3u8") || fileName.contains("m3u") || fileName.contains("M3U8") || fileName.contains("M3U")) {
            DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory(); // Support both .m3u and .m3u8
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            hlsFactory.setPlaylistParserFactory(playlistParserFactory);
            mediaSource = hlsFactory.createMediaSource(Uri.parse(channel.url));
        } else if (fileName.contains("mpd") || fileName.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(channel.url));
        } else {
            // Every other URL, such as ".../movie.mp4" or a plain transport stream, is loaded
            // progressively, and the default extractors detect the container.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory,
                    extractorsFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                    .setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(Uri.parse(channel.url));
        }

        // Play
        if (shouldPlay) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }

        Log.d("Tomas", "ijkVideoView Actually Starts ");

        // Recorded whether or not playback started, so replayChannelTask and onActivityResult can
        // restart this channel later.
        currentChannel = channel;
        try {
            // If the image is already visible, only the timestamp moves, so the hide poll already
            // running extends itself. Otherwise a new poll starts every 100 ms. Example: channel
            // changes 300 ms apart keep one poll, and the image hides on the first poll more than
            // 500 ms after the last change.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastSampleTapTime = SystemClock.uptimeMillis();
                } else {
                    // Cleared before the poll is posted. hideSampleTask stops reposting only after
                    // it sets this flag again.
                    sampleHidden = false;
                    (new Handler()).postDelayed(hideSampleTask, 100);
                    lastSampleTapTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Adding into the history the last channel played...
        try {
            // addToRecents skips a name already present, so replaying a channel does not add a
            // duplicate.
            addToRecents(channel.name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        channelNameText.setText(categoryNumber + ". " + channel.name);

        try {
            // Loads the same placeholder drawable for every channel. The logo does not depend on
            // the channel.
            Glide.with(this)
                    .load(R.drawable.placefinal2)
                    .into(channelLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The EPG entries of the short programme list. The same vector is handed to
     * ShortEpgMobileAdapter in onCreate, so it has to be changed in place to show up there.
     * epgUpdateTask treats element 0 as the programme now airing.
     */
    public Vector<EpgEntry2> channelItems = new Vector<>();
    public ListView shortEpgList;


    /**
     * The order of setup matters. The playlist loads before DataStore is read, and setContentView
     * comes before any findViewById. Every view used by playChannel (progressBar,
     * playingSampleImage, channelLogo, channelNameText, videoSurface) is found before the first
     * playChannel call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything below reads DataStore.channelGroups or Channel.channelMap.
        PlaylistLoader.load();

        setContentView(R.layout.activity_m3u_classic_exo_mobile);

        // Loads the header background through Glide into a custom target. When the load is cleared
        // or fails, a plain setting color is used instead.
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            Glide.with(M3uClassicExoMobileActivity.this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadStarted(Drawable resource) {
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // fallback color
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // fallback on error too
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // Also covers a synchronous failure when the load starts, so the header still gets the
            // fallback color.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Both branches make the window fullscreen and keep the screen on. Tablets also hide the
        // action bar and pass a visibility value to the decor view.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressCalculator = new ProgressCalculator();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height and width are snapped separately. Example: 1000 px stays 1000, because the range
        // starts just above it.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;

        // For Short EPG list
        shortEpgList = findViewById(R.id.short_epg);
        // Bound once to channelItems. Later EPG changes reach the list only through this same
        // vector.
        ShortEpgMobileAdapter shortEpgMobileAdapter = new ShortEpgMobileAdapter(channelItems, this);
        shortEpgList.setAdapter(shortEpgMobileAdapter);


        // Playing sample image view
        playingSampleImage = findViewById(R.id.playing_sample_img);

        // The bar shows a percentage, so its max is fixed at 100 to match what ProgressCalculator
        // returns.
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);


        TextView currProgram = findViewById(R.id.channel_full_program);
        TextView currDateTime = findViewById(R.id.current_program_date_time);

        TextView nextProgram = findViewById(R.id.channel_next_full_program);
        TextView nextDateTime = findViewById(R.id.next_program_date_time);

        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);


            // ZoneId.of throws for an unknown id. This block is outside any try, so a bad
            // AppConstants.timeZoneId would abort onCreate.
            sourceZone = ZoneId.of(AppConstants.timeZoneId);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());

            DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("ExoMobileChannelsAct", "onCreate: " + AppConstants.timeZoneId + " " + sourceZone + " " + deviceZone);
        }


        // An exception anywhere in this block skips the rest of it, including the list listeners,
        // the overlay button lookups and the density tweaks. The search button below is wired
        // either way.
        try {
            String corporateId = AppConstants.username;
            String publicId = AppConstants.password;

            showingFavourites = false;

            // Set before the first playChannel call below, so the startup channel actually
            // prepares and plays.
            shouldPlay = true;

            // Keeps an existing static store from an earlier instance and creates one only on
            // first use.
            if (favouritesDb == null)
                favouritesDb = new FavouritesStore(this);

            recentsDb = new HistoryStore(this);

            videoSurface = findViewById(R.id.surfaceView);

            Log.d("ExoMobileChannelsAct", "onCreate: " + screenWidth * 9 / 16);
            // In list mode the surface takes no D-pad focus, so focus stays on the two lists.
            // enterFullscreen makes it focusable again.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);

            // Toggles between list and fullscreen layout on click.
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreenMode)
                        enterFullscreen();
                    else
                        exitFullscreen();
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);

            resolutionText = findViewById(R.id.channel_resolution);

            // Rows 0 and 1 of the category list are favourites and recents. Row n ≥ 2 maps to
            // DataStore.channelGroups[n − 2]. Selecting row 2 highlights the group whose channels
            // are loaded just below.
            categoryList.setAdapter(new CategoryAdapter(this, DataStore.getPlaceholderItemsA(), 0));
            categoryList.setSelection(2);

            visibleChannels.clear();
            channelSnapshot.clear();

            // The initial channel list comes from the first group. If channelGroups is empty,
            // this throws and the rest of this try block is skipped.
            ChannelGroup cg = DataStore.channelGroups.get(0);

            // Both vectors start with the first group's channels, matching the highlighted row 2.
            visibleChannels.addAll(cg.channels);
            channelSnapshot.addAll(cg.channels);
            channelAdapter = new SimpleChannelAdapter(this,
                    R.layout.text_item49, visibleChannels);

            // The adapter is notified before it is attached. Attaching it makes the list read the
            // filled vector anyway.
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // At startup the first channel of the first group plays, and currentIndex 0 makes its
            // title "1. ...". An empty group leaves currentIndex at -1 and nothing playing.
            if (cg.channels != null && !cg.channels.isEmpty()) {
                currentIndex = 0;
                playChannel(cg.channels.get(0));
            }
            // Rebuilds the channel list for the tapped category. Favourites and recents come from
            // the stores, and other rows from a channel group. The playing channel keeps running,
            // and only its index is looked up again in the new list.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int categoryIndex, long l) {
                    try {
                        // Category taps do nothing in fullscreen, so the list under the video
                        // cannot change while it is hidden.
                        if (fullscreenMode) {
                            return;
                        }

                        visibleChannels.clear();
                        channelSnapshot.clear();

                        // Add Favourite category selection
                        if (categoryIndex == 0) {
                            // These flags decide which dialog the next long press opens.
                            showingFavourites = true;
                            showingRecents = false;
                            // Favourites appear in the order getAll returns them.
                            for (String s : favouritesDb.getAll()) {
                                try {
                                    // Stored keys are SOURCE_ID followed by the channel name. Keys
                                    // with another prefix, or names missing from channelMap,
                                    // are skipped.
                                    if (s.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())) != null) {
                                        // The lookup key is the stored string without its
                                        // serverUrl prefix. Example: a stored prefix + "News"
                                        // looks up "News".
                                        visibleChannels.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                        channelSnapshot.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                        }
                        // Add Recents category selection
                        else if (categoryIndex == 1) {
                            showingFavourites = false;
                            showingRecents = true;
                            Vector<String> resItems = recentsDb.getAll();
                            // Walks the stored recents from the last element back to the first.
                            // Example: getAll returning [A, B, C] shows C, B, A.
                            for (int i = resItems.size() - 1; i >= 0; i--) {
                                String s = resItems.get(i);
                                // Like favourites, only entries with the current serverUrl prefix
                                // whose channel is still in channelMap are shown.
                                if (s.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())) != null) {
                                    visibleChannels.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                    channelSnapshot.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                        } else {
                            showingFavourites = false;
                            showingRecents = false;
                            // Example: tapping row 4 loads DataStore.channelGroups[2]. A row past
                            // the last group throws, and the outer catch leaves both vectors
                            // empty.
                            ChannelGroup cg = DataStore.channelGroups.get(categoryIndex - 2);
                            visibleChannels.addAll(cg.channels);
                            channelSnapshot.addAll(cg.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                        }
                        // Becomes -1 when the playing channel is not in the new list. A later next
                        // step then plays position 0 (−1 + 1), and a previous step replays the
                        // current channel because −2 < 0.
                        currentIndex = visibleChannels.indexOf(currentChannel);
                        channelList.setSelection(0);
                        try {
                            if (!visibleChannels.isEmpty()) {
                                Channel firstChannelInList = visibleChannels.get(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Plays the tapped channel. In fullscreen a tap only leaves fullscreen, and during a
            // long press it does nothing.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int channelIndex, long l) {
                    try {
                        if (fullscreenMode) {
                            exitFullscreen();
                            return;
                        }

                        // Swallows the click that follows an unconsumed long press, because the
                        // dialog is then still open.
                        if (longPressActive)
                            return;

                        // set current channel/index
                        Channel next = visibleChannels.get(channelIndex);
                        // Updated before the same-channel check, so the index moves to the tapped
                        // row even when nothing restarts.
                        currentIndex = channelIndex;

                        // Tapping the row that is already playing does not restart it. It can only
                        // enter fullscreen. The index still moves to the tapped row.
                        if (next != null && player != null
                                && currentChannel != null && next.name.equalsIgnoreCase(currentChannel.name)) {

                            // check if playing
                            if (player.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        }

                        Log.d("Tomas", "ijkVideoView Starts ");

                        final Channel channelToPlay = visibleChannels.get(channelIndex);
                        // playChannel reads currentIndex for the title, which is why the index was
                        // set above before this call.
                        playChannel(channelToPlay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Follows D-pad selection and shows the highlighted channel's name without playing it.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int channelIndex, long l) {
                    try {

                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        hoveredChannel = visibleChannels.get(channelIndex);
                        viewingChannelText.setText(hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Opens a confirm dialog for the pressed channel. In recents it removes the channel
            // from recents, in favourites it removes it from favourites, and in a channel group it
            // adds it to favourites.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View
                        view, final int pos, long id) {
                    Log.d("Tomas", "long click pressed");
                    longPressActive = true;
                    // A position past the vector's end throws here. No handler catches it, and the
                    // flag stays set.
                    Channel selectedChannel = visibleChannels.get(pos);

                    if (selectedChannel != null) {
                        selectedChannelName = selectedChannel.name;

                        final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);

                        Button addBtn = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel);
                        View.OnClickListener clickListener;
                        // Recents mode checks showingRecents first, so it wins even if
                        // showingFavourites were also true.
                        if (showingRecents) {
                            addBtn.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                    + selectedChannelName
                                    + getResources().getString(R.string.from_recents));
                            // The dialog cannot be cancelled, so it closes only through its
                            // buttons. Each button clears longPressActive before dismissing,
                            // otherwise every later channel click would be ignored.
                            dialog.setCancelable(false);

                            addBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        // Removes the key built the same way playChannel stores
                                        // it, serverUrl + name.
                                        recentsDb.remove(AppConstants.serverUrl + selectedChannelName);
                                        visibleChannels.clear();
                                        channelSnapshot.clear();
                                        Vector<String> resItems = recentsDb.getAll();
                                        // Rebuilds the recents list newest first, using the same
                                        // rules as the category handler, so the view shows the
                                        // store after the removal.
                                        for (int i = resItems.size() - 1; i >= 0; i--) {
                                            String s = resItems.get(i);
                                            if (s.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())) != null) {
                                                visibleChannels.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                                channelSnapshot.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            clickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {


                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                        } else if (!showingFavourites) {
                            addBtn.setText(getResources().getString(R.string.add));
                            favText.setText(getResources().getString(R.string.do_you_want_to_add_channel)
                                    + selectedChannelName
                                    + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);

                            addBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    try {
                                        // Checks for a duplicate first. Adding the same channel
                                        // twice only shows the "already added" toast, and the
                                        // store keeps one entry.
                                        if (favouritesDb.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Tomas", "exists");
                                        } else {
                                            Log.d("Tomas", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                            favouritesDb.add(AppConstants.serverUrl + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();

                                        }
                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            clickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {


                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                        } else {

                            addBtn.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                    + selectedChannelName
                                    + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);

                            addBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        favouritesDb.remove(AppConstants.serverUrl + selectedChannelName);
                                        visibleChannels.clear();
                                        channelSnapshot.clear();
                                        for (String s : favouritesDb.getAll()) {
                                            // Every stored key has serverUrl.length() characters
                                            // cut from its front before lookup. A name no longer
                                            // in channelMap adds null to the vector.
                                            visibleChannels.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                            channelSnapshot.add(Channel.channelMap.get(s.substring(AppConstants.serverUrl.length())));
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + s);
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            clickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try {


                                        longPressActive = false;
                                        if (dialog.isShowing()) dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            };

                        }
                        // The same cancel handler is used in all three modes. It only clears the
                        // flag and dismisses the dialog.
                        cancelBtn.setOnClickListener(clickListener);



                        dialog.show();

                    }
                    // Returning false leaves the gesture unconsumed, so the list may still deliver
                    // a click on release. longPressActive makes onItemClick ignore that click.
                    return false;
                }
            });

            Handler handler = new Handler();
            // The first EPG progress update runs 3 s after start. epgUpdateTask then reposts
            // itself every 8 s.
            handler.postDelayed(epgUpdateTask, 3000);


            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clockView = (TextClock) findViewById(R.id.text_clock);

            // The same two animations are used for every overlay view. overlayHandler queues
            // hideOverlayTask, which fades the overlay out.
            fadeOutAnim = AnimationUtils.loadAnimation(M3uClassicExoMobileActivity.this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(M3uClassicExoMobileActivity.this, R.anim.fade_in);
            overlayHandler = new Handler();

            // Leaves fullscreen only when fullscreen is on. The arrow is visible only as part of
            // the fullscreen overlay.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fullscreenMode) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the 5-second hide timer forward so the overlay stays up while the user
                    // keeps switching.
                    overlayHandler.removeCallbacks(hideOverlayTask);
                    overlayHandler.postDelayed(hideOverlayTask, 5000);
                    playNextChannel();

                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    overlayHandler.removeCallbacks(hideOverlayTask);
                    overlayHandler.postDelayed(hideOverlayTask, 5000);
                    playPreviousChannel();

                }
            });


            long durationDiff = System.currentTimeMillis();
            // Returns true, so every touch event (down, move, up) reaches this code. Example: from
            // list mode, ACTION_DOWN enters fullscreen, and the following ACTION_UP finds the
            // overlay hidden and fades it in. One tap therefore gives fullscreen with controls
            // showing.
            videoSurface.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!fullscreenMode)
                        enterFullscreen();
                    else {
                        // While the overlay is showing, a touch only restarts its 5-second hide
                        // countdown.
                        if (nextButton.isShown()) {
                            Log.d("Ines", "it is visible");
                            overlayHandler.removeCallbacks(hideOverlayTask);
                            overlayHandler.postDelayed(hideOverlayTask, 5000);

                        } else {
                            // The fade-in runs first and the views are then made visible. Their
                            // hide is scheduled 5 s later.
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            overlayHandler.postDelayed(hideOverlayTask, 5000);
                        }
                    }
                    return true;
                }
            });

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Positions for 480 dpi screens are fixed in dp. Example: density 3.0 makes the
            // channel list 200 × 3 = 600 px wide and sets the surface margin to 395 × 3 = 1185 px.
            // exitFullscreen repeats these values.
            if (dm.densityDpi == 480) {

                ViewGroup.LayoutParams layoutParams = channelList.getLayoutParams();
                layoutParams.width = (int) (200 * dm.density);
                channelList.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (200 * dm.density);
                clockParams.leftMargin = (int) (395 * dm.density);
                clockView.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                linearLayoutParams.width = (int) (200 * dm.density);
                linearLayoutParams.height = (int) (106 * dm.density);
                linearLayoutParams.leftMargin = (int) (395 * dm.density);
                videoSurface.setLayoutParams(linearLayoutParams);

                RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                textViewParams.width = (int) (200 * dm.density);
                textViewParams.leftMargin = (int) (395 * dm.density);
                viewingChannelText.setLayoutParams(textViewParams);
            }
            // The 560 dpi layout, with density 3.5. Example: a 270 dp surface becomes 945 px wide
            // and its 500 dp left margin 1750 px. Other densities keep the XML layout here.
            if (dm.densityDpi == 560) {

                ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
                layoutParams.width = (int) (190 * dm.density);
                categoryList.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (270 * dm.density);
                clockParams.leftMargin = (int) (500 * dm.density);
                clockView.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                layoutParams2.width = (int) (275 * dm.density);
                layoutParams2.leftMargin = (int) (215 * dm.density);
                channelList.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                linearLayoutParams.width = (int) (270 * dm.density);
                linearLayoutParams.height = (int) (136 * dm.density);
                linearLayoutParams.leftMargin = (int) (500 * dm.density);
                videoSurface.setLayoutParams(linearLayoutParams);

                RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                textViewParams.width = (int) (270 * dm.density);
                textViewParams.leftMargin = (int) (500 * dm.density);
                textViewParams.topMargin = (int) (190 * dm.density);
                viewingChannelText.setLayoutParams(textViewParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired outside the large try above, so search works even if channel setup failed. The
        // search and dismiss listeners receive the dialog and this activity.
        ImageButton liveSearchButton = (ImageButton) findViewById(R.id.live_search_button);

        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
                    EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
                    Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    okButton.setOnClickListener(new ExoSearchListener(M3uClassicExoMobileActivity.this, searchText, dialog));
                    cancelButton.setOnClickListener(new ExoDismissListener(M3uClassicExoMobileActivity.this, dialog));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The flag is set before the player is released, so a queued epgUpdateTask run does not post
     * again.
     */
    @Override
    public void onDestroy() {
        activityDestroyed = true;
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Playback stops and the player is released when the activity goes to the background.
     * shouldPlay = false keeps a late playChannel from starting playback until onResume or
     * onActivityResult sets it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            shouldPlay = false;
            if (player != null) {
                player.stop(false);
                player.release();
                player = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores serverUrl + name once. Example: playing "News" twice leaves a single prefix + "News"
     * entry. The call does nothing when recentsDb is still null, and store errors are only logged.
     */
    public final void addToRecents(String channel) {
        try {
            if (recentsDb != null && !recentsDb.getAll().contains(AppConstants.serverUrl + channel))
                recentsDb.add(AppConstants.serverUrl + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Parsing with this format yields times on a single fixed day, so differences between parsed
     * values lie within one day, and a programme that ends after midnight gives a negative
     * duration.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
    public String startTimeText, nowTimeText, endTimeText;


    /**
     * Polls every 100 ms. It hides the sample image once more than 500 ms have passed since
     * lastSampleTapTime, or stops when sampleHidden is already set. playChannel moves the
     * timestamp to postpone the hide.
     */
    public Runnable hideSampleTask = new Runnable() {
        @Override
        public void run() {
            try {

                long durationDiff = SystemClock.uptimeMillis();
                if ((durationDiff - lastSampleTapTime) > 500) {
                    // it's time to hide!
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else if (sampleHidden) {
                    // it's already hidden
                } else {
                    (new Handler()).postDelayed(hideSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public boolean sampleHidden;

    /**
     * Replays currentChannel through playChannel, which first removes other queued copies of this
     * task from uiHandler.
     */
    public Runnable replayChannelTask = new Runnable() {
        @Override
        public void run() {

            playChannel(currentChannel);
        }
    };

    /**
     * Polls every second and hides the channel info once 5000 ms pass without new activity.
     * Example: fullscreen entered at t = 0 and next pressed at t = 3 s moves the timestamp, and
     * the first poll past t = 8 s, at about 9 s, hides the panel.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {

                long durationDiff = SystemClock.uptimeMillis();
                if ((durationDiff - lastControlsTapTime) > 5000) {
                    // it's time to hide!
                    infoHidden = true;

                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                } else if (infoHidden) {
                    // it's already hidden
                } else {
                    (new Handler()).postDelayed(hideInfoTask, 1000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stops hideInfoTask from reposting once the panel is hidden. Code that shows the panel clears
     * it before starting a new poll.
     */
    public boolean infoHidden = false;

    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    public Handler overlayHandler = null;
    public ImageView nextButton, prevButton, backArrowImage;
    public LinearLayout backArrowLayout;
    public TextClock clockView;

    /**
     * Fades out and hides the next, previous and back controls, but only while still in
     * fullscreen. exitFullscreen hides them directly, so a timer firing later changes nothing.
     */
    public Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Ines", "here");

            if (fullscreenMode) {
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
     * Stretches the surface over the whole parent and moves focus from the lists to the surface.
     * It then shows the channel info panel, and hideInfoTask hides it after 5 s of inactivity.
     */
    public void enterFullscreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                videoSurface.getLayoutParams();
        lParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lParams.alignWithParent = true;
        lParams.leftMargin = 0;
        lParams.topMargin = 0;
        lParams.rightMargin = 0;
        videoSurface.setLayoutParams(lParams);

        videoSurface.setFocusable(true);
        videoSurface.requestFocus();

        // The lists stop taking focus so D-pad keys reach onKeyDown and change channels rather
        // than moving list rows.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);


        fullscreenMode = true;
        // When the panel is already showing, only the timestamp moves, so the poll already running
        // extends and no second chain starts.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlsTapTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            (new Handler()).postDelayed(hideInfoTask, 1000);
            lastControlsTapTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the list layout. The list row of the playing channel is selected again, the surface
     * returns to its density-specific box, and focus goes back to the channel list. The overlay
     * controls are hidden.
     */
    public void exitFullscreen() {

        try {
            // Guards against an index past the end after the list was rebuilt while fullscreen.
            if (currentIndex < visibleChannels.size()) {
                channelList.setSelection(currentIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams linearParams;
        // The 480 and 560 dpi branches match the onCreate tweaks and add a 50 dp top margin, which
        // enterFullscreen had reset to 0.
        if (dm.densityDpi == 480) {

            ViewGroup.LayoutParams layoutParams = channelList.getLayoutParams();
            layoutParams.width = (int) (200 * dm.density);
            channelList.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            linearLayoutParams.width = (int) (200 * dm.density);
            linearLayoutParams.height = (int) (106 * dm.density);
            linearLayoutParams.leftMargin = (int) (395 * dm.density);
            linearLayoutParams.topMargin = (int) (50 * dm.density);
            videoSurface.setLayoutParams(linearLayoutParams);

            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            textViewParams.width = (int) (200 * dm.density);
            textViewParams.leftMargin = (int) (395 * dm.density);
            viewingChannelText.setLayoutParams(textViewParams);
        } else if (dm.densityDpi == 560) {

            ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
            layoutParams.width = (int) (190 * dm.density);
            categoryList.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            linearLayoutParams.width = (int) (275 * dm.density);
            linearLayoutParams.leftMargin = (int) (215 * dm.density);
            channelList.setLayoutParams(linearLayoutParams);

            RelativeLayout.LayoutParams linearLayoutParams1 = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            linearLayoutParams1.width = (int) (270 * dm.density);
            linearLayoutParams1.height = (int) (136 * dm.density);
            linearLayoutParams1.leftMargin = (int) (500 * dm.density);
            linearLayoutParams1.topMargin = (int) (50 * dm.density);
            videoSurface.setLayoutParams(linearLayoutParams1);

            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            textViewParams.width = (int) (270 * dm.density);
            textViewParams.leftMargin = (int) (500 * dm.density);
            textViewParams.topMargin = (int) (190 * dm.density);
            viewingChannelText.setLayoutParams(textViewParams);
        } else {
            linearParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            linearParams.width = (int) (230 * dm.density);
            linearParams.height = (int) (116 * dm.density);
            linearParams.leftMargin = (int) (430 * dm.density);
            linearParams.topMargin = (int) (50 * dm.density);
            channelInfoLayout.setVisibility(View.GONE); // hide channel info
            videoSurface.setLayoutParams(linearParams);

        }
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreenMode = false;
        channelList.requestFocus();

        // These views are assigned only when onCreate's try block reached them, hence the null
        // checks.
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Steps to the next row of visibleChannels. At the last row it replays the current channel
     * instead of wrapping around. Example: with 5 channels and currentIndex 4, the index stays 4
     * and the same stream restarts. In fullscreen it also shows the info panel again.
     */
    public void playNextChannel() {
        try {

            Channel nextChannel;

            // The index advances before playChannel runs, so the title number shows the new
            // position.
            if (currentIndex + 1 < visibleChannels.size()) {
                currentIndex++;
                nextChannel = visibleChannels.get(currentIndex);
            } else {
                nextChannel = currentChannel;
            }
            playChannel(nextChannel);
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsTapTime = SystemClock.uptimeMillis();

                } else {
                    infoHidden = false;
                    (new Handler()).postDelayed(hideInfoTask, 1000);
                    lastControlsTapTime = SystemClock.uptimeMillis();

                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Steps to the previous row. At row 0, or from -1, it replays the current channel and does not
     * wrap to the end.
     */
    public void playPreviousChannel() {
        try {

            Channel previousChannel;
            if (currentIndex - 1 >= 0) {
                currentIndex--;
                previousChannel = visibleChannels.get(currentIndex);
            } else {
                previousChannel = currentChannel;
            }
            playChannel(previousChannel);
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsTapTime = SystemClock.uptimeMillis();

                } else {
                    infoHidden = false;
                    (new Handler()).postDelayed(hideInfoTask, 1000);
                    lastControlsTapTime = SystemClock.uptimeMillis();

                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 12219 resumes playback. It sets shouldPlay again and restarts
     * currentChannel with a fresh player.
     */
    @Override
    public void onActivityResult(int req, int res, Intent i) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + req + ", res=" + res);
        if (req == 12219) {
            shouldPlay = true;
            playChannel(currentChannel);
        }
    }

    /**
     * In fullscreen, D-pad up plays the next channel and down the previous one. These keys still
     * pass on to the default handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On Pressing Up
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreenMode)
            playNextChannel();
        else
            // On Pressing Down
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreenMode)
                playPreviousChannel();

        // On Pressing Back in full screen mode
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In fullscreen, the first Back press hides the info panel and the second leaves
            // fullscreen. Both are consumed, so the activity stays open.
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }

                return true;
            } else {
                // Outside fullscreen, Back finishes the activity and then also goes to the default
                // handler.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates progressBar from channelItems[0], the current programme. Both the elapsed time since
     * its start and its duration are turned into seconds, then passed to progressCalculator in
     * milliseconds. It runs only on API 26 and above with a playing channel and EPG data, but it
     * reposts itself every 8 s in all cases until the activity is destroyed.
     */
    public Runnable epgUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null && channelItems != null && !channelItems.isEmpty()) {
                    Log.d("ExoMobileChannelsAct", "run: called...1");
                    //    ** CHECK IF THE DISPLAYED PROGRAM IS STILL ACTUAL **
                    Calendar calendarForDeviceConversion = Calendar.getInstance();
                    // Only logs when the first entry's end time equals the current minute. The
                    // list is not advanced here.
                    if (channelItems.get(0).endTime.equalsIgnoreCase(timeFormat.format(calendarForDeviceConversion.getTime()))) {
                        Log.d("ExoMobileChannelsAct", "run: update please...");
                    }

                    if (!channelItems.isEmpty()) {

                        int i = 0;
                        Log.d("ExoMobileChannelsAct", "run: run 222...");
                        startTimeText = String.valueOf(channelItems.get(i).startTime);
                        nowTimeText = timeFormat.format(calendarForDeviceConversion.getTime());
                        endTimeText = String.valueOf(channelItems.get(i).endTime);

                        Date startTime = timeFormat.parse(startTimeText);
                        Date nowTime = timeFormat.parse(nowTimeText);
                        Date endTime = timeFormat.parse(endTimeText);
                        long start = 0;
                        long end = 0;
                        // Program started in the PM and the current time is in the AM: add a full day.
                        if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {


                            long timeDifferenceInMilliseconds = startTime.getTime() - nowTime.getTime();
                            // find the number of elapsed seconds in the time difference
                            int hours = (int) (timeDifferenceInMilliseconds / (1000 * 60 * 60));
                            int minutes = (int) (timeDifferenceInMilliseconds / (1000 * 60)) % 60;
                            long seconds = (int) (timeDifferenceInMilliseconds / 1000) % 60;
                            start = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400;

                            end = (endTime.getTime() - startTime.getTime());
                            int hrs = (int) (end / (1000 * 60 * 60));
                            int mins = (int) (end / (1000 * 60)) % 60;
                            long sec = (int) (end / 1000) % 60;
                            end = TimeUnit.HOURS.toSeconds(hrs) + TimeUnit.MINUTES.toSeconds(mins) + sec + 86400;

                        } else {
                            // calculate the difference in milliseconds
                            long timeDifferenceInMilliseconds = nowTime.getTime() - startTime.getTime();
                            // find the number of elapsed seconds in the time difference
                            int hours = (int) (timeDifferenceInMilliseconds / (1000 * 60 * 60));
                            int minutes = (int) (timeDifferenceInMilliseconds / (1000 * 60)) % 60;
                            long seconds = (int) (timeDifferenceInMilliseconds / 1000) % 60;

                            start = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                            end = (endTime.getTime() - startTime.getTime());
                            int hrs = (int) (end / (1000 * 60 * 60));
                            int mins = (int) (end / (1000 * 60)) % 60;
                            long sec = (int) (end / 1000) % 60;
                            end = (TimeUnit.HOURS.toSeconds(hrs) + TimeUnit.MINUTES.toSeconds(mins) + sec);
                        }

                        // A programme that ends after midnight parses to an end before its start,
                        // so the duration comes out negative.
                        if (end < 0) {
                            // program runs past midnight
                            Date twentyfour = timeFormat.parse("24:00");
                            Date twelve = timeFormat.parse("00:00");
                            // Example: start 23:00, end 01:00, now 23:30. The lenient parse turns
                            // "24:00" into the next midnight, so firstPart is 1 h and secondPart
                            // is 1 h, and elapsed is 7,200,000 ms. It is already in ms and is
                            // passed without scaling, next to start 1800 s × 1000.
                            long firstPart = twentyfour.getTime() - startTime.getTime();
                            long secondPart = endTime.getTime() - twelve.getTime();
                            long elapsed = firstPart + secondPart;
                            progressBar.setProgress(progressCalculator.progressPercent(start * 1000,
                                    elapsed));

                        } else
                            progressBar.setProgress(progressCalculator.progressPercent(start * 1000, end * 1000));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts on a new Handler created on this thread until onDestroy sets
            // activityDestroyed. The loop keeps going even when nothing was drawn, so it picks up
            // EPG data that arrives later.
            if (!activityDestroyed) {
                (new Handler()).postDelayed(epgUpdateTask, 8000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only re-enables playback for the next playChannel call. It does not restart the channel
        // that onPause stopped.
        shouldPlay = true;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is replaced by what LocaleContextWrapper.wrap returns, so the
        // activity's string and resource lookups, including the dialog texts, go through that
        // wrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }


}
