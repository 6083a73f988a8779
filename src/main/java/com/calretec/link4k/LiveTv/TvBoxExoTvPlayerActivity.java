/*
 * Live TV player screen. It lists categories and their channels from local stores, plays the
 * chosen channel with ExoPlayer in a small window or full screen, and shows a short EPG, program
 * progress bars and a channel info overlay. onCreate builds the views and calls loadCategories to
 * create the stores and fill the category list. It then either restores the last saved category
 * and channel or falls back to showCategoriesAndChannels. playChannel is the hub: it records the
 * channel, resolves the stream URL on a worker thread through StreamResolveTask, and starts a
 * delayed runnable that fetches the short EPG through Volley. Self-rescheduling Handler runnables
 * share timestamps and done flags with the code that posts them; the player is released in onPause
 * and onDestroy and rebuilt by initPlayer when the next stream resolves.
 */
package com.calretec.link4k.LiveTv;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseGridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.calretec.link4k.Rearrange.RearrangeLiveTvChannels;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;


import app.ui.LocaleContextWrapper;
import app.ui.DataStore;
import app.ui.StreamApi;
import app.ui.AppConstants;
import app.ui.TrackOption;

import app.adapter.ShortEpgTvAdapter;
import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.ShortEpgAdapter;

import app.storage.ChannelDatabase;
import app.storage.CategoryBlockStore;
import app.storage.RecentChannelStore;
import app.storage.CategoryDatabase;

import okhttp3.OkHttpClient;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import app.livetv.ChannelOrderComparator;
import app.livetv.ChannelOrderComparator2;
import app.livetv.MultiChannelComparator;
import app.livetv.listeners.CategoryKeyListener;
import app.livetv.listeners.CategorySelectionListener;
import app.livetv.listeners.NormalPlayerCategoryListener;
import app.livetv.listeners.TvPlayerCategoryListener;
import app.util.ProgressCalculator;
import app.widget.ListenerRegistry;
import app.livetv.ExoTvChannelListener;

import app.livetv.ExoEpgResponseCallback;
import app.livetv.ExoErrorCallback;
import app.livetv.ExoEpgListResponseCallback;
import app.livetv.ExoErrorLogCallback;
import app.livetv.ExoEpgResponseHandler;
import app.livetv.ExoRequestErrorLogger;
import app.livetv.ExoEpgDetailHandler;
import app.livetv.ExoRequestErrorReporter;
import app.livetv.ExoShowControlsRunnable;
import app.livetv.ExoTvPlayerClickListener;
import app.livetv.ExoFavouriteToggleListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import app.model.EpgEntry2;
import app.model.Category2;
import app.model.Channel2;

/**
 * The listener, comparator and callback classes from app.livetv are built with this instance, so
 * the public fields below are the state that the activity shares with them; most UI and playback
 * state lives in these fields rather than in locals.
 */
public class TvBoxExoTvPlayerActivity extends AppCompatActivity {

    /**
     * Display height and width in pixels, measured in onCreate and snapped to 1080 or 720 high and
     * 1920 or 1280 wide when close to those values. They are static, so the most recently created
     * instance sets them for every reader.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * The static initializer sets both patterns when the class loads, before any instance exists,
     * which is why the instance field initializers of epgTimeParser and epgTimeParserShort below
     * already see timePattern as "HH:mm".
     */
    public static String datePattern;
    public static String timePattern;
    // Read by the list comparators and listeners of this screen; no code sets it.
    public static int listMode;

    public boolean hasCatFocus;
    public String epgText;
    public UiModeManager uiModeManager;
    public TextView channelsCountText;
    public LinearLayout rearrangeInfoLayout;
    public Button searchButton;
    public RelativeLayout catListLayout;
    public int channelCount;
    public Button favouriteButton;
    public ImageView epgSampleImg;
    public String resolutionText;
    /**
     * Uptime in milliseconds when the EPG sample image was last shown; showEpgRunnable fires its
     * request only once 700 ms have passed since this value, so each update pushes the request
     * back.
     */
    public long epgSampleShownAt;
    public TextView channelResolutionText;
    /**
     * Set by showEpgRunnable when it finally fires; while it is false the runnable keeps
     * re-posting itself every 100 ms.
     */
    public boolean epgSampleDone;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView playingSampleImg;
    public ImageView sampleImg;
    /**
     * playingSampleShownAt and playingSampleDone drive showPlayingSampleRunnable with a 500 ms
     * wait, and sampleShownAt and sampleShown drive loadCategoryRunnable the same way.
     */
    public long playingSampleShownAt;
    public long sampleShownAt;
    public boolean playingSampleDone;
    public boolean sampleShown;
    public TextView viewingChannelProgram;
    public SeekBar progressBar;
    /**
     * Set at the start of onDestroy; clockRunnable and updateProgressRunnable stop re-posting
     * themselves once it is true.
     */
    public boolean isDestroyed;
    public TextView viewingChannelDesc;
    /**
     * Uptime when the channel info overlay was last shown or refreshed; hideChannelInfoRunnable
     * hides the overlay 5 s after the latest value.
     */
    public long channelInfoShownAt;
    public TextView currentProgramDateTime;
    public TextView channelNextFullProgram;
    public TextView nextProgramDateTime;
    public RearrangeLiveTvCat catListView;
    /**
     * Cleared in onPause and set again in onCreate, onResume, onRestart and onActivityResult;
     * StreamResolveTask prepares and starts the player only while it is true.
     */
    public boolean isResumed;
    /**
     * Key that loadCategoryRunnable and SaveChannelOrderTask pass to DataStore.findChannelByName;
     * loadCategories resets it to an empty string.
     */
    public String currentCategoryKey;
    public SimpleExoPlayer player;
    public RearrangeLiveTvChannels channelsListView;
    public SurfaceView surfaceView;
    public ChannelRecyclerAdapter channelsAdapter;
    public DefaultTrackSelector trackSelector;
    /**
     * Unfiltered channels of the last loaded category, Favourite or History list, as the store
     * returned them; the search dialog filters from here into channels, so a search stays within
     * the current list.
     */
    public Vector<Channel2> allChannels;
    /**
     * The three track lists are rebuilt in onRenderedFirstFrame each time a stream renders its
     * first frame, one entry per format of each renderer.
     */
    public ArrayList<TrackOption> audioTracks;
    public CategoryDatabase categoryDbHelper;
    public ArrayList<TrackOption> textTracks;
    public ChannelDatabase channelStore;
    public ArrayList<TrackOption> videoTracks;
    public ListView shortEpgList;
    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter shortEpgAdapterTv;
    public TextView channelsCategoryText;
    public ImageView channelLogoImg;
    public RequestQueue requestQueue;
    public TextView channelFullNameText;
    public ZoneId serverZone;
    public TextView channelFullProgramText;
    public ZoneId localZone;
    public View channelInfoLayout;
    public DateTimeFormatter timeFormatter;
    public SeekBar progressBar2;
    public DateTimeFormatter dateFormatter;
    public LinearLayout forwardBackwardLayout;
    public String requestedDate;
    public TextView secForwardText;
    public SimpleDateFormat dateFormat;
    /**
     * Seek counters shown in the forward/backward overlay; hideSeekOverlayRunnable resets both to
     * zero when it hides the overlay.
     */
    public int forwardSeconds;
    public SimpleDateFormat timeFormat;
    public int backwardSeconds;
    public Calendar requestCalendar;
    public boolean isSeekOverlayHidden;
    public Calendar requestStartCalendar;
    /**
     * Turns elapsed and total milliseconds into the value set on the progress bars, whose range
     * onCreate fixes at 0 to 100.
     */
    public ProgressCalculator progressCalculator;
    public TextView currentCategoryNameView;
    public TextView vodDateTimeText;
    /**
     * Program title, description and times of the playing channel; requestShortEpg and its legacy
     * twin null all of them before each request.
     */
    public String currentProgramTitle;
    public String currentProgramDesc;
    public String currentProgramStart;
    public RelativeLayout videoViewLayout;
    public String currentProgramEnd;
    public boolean isFullscreen;
    public String nextProgramTitle;
    public String nextProgramDesc;
    /**
     * Channel that playChannel last started; playChannelRunnable, the sample runnables and
     * onRestart replay or query it.
     */
    public Channel2 currentChannel;
    public String username;
    public String password;
    /**
     * currentStartText, currentNowText and currentEndText hold the HH:mm strings of program start,
     * current time and program end last used by a progress computation.
     */
    public String currentStartText;
    /**
     * Store of the last watched category id, category name and channel name; playChannel writes it
     * and onCreate reads it to restore playback. It is created in loadCategories.
     */
    public RecentChannelStore cacheDb;
    public String currentNowText;
    public String currentCategoryId;
    public String currentEndText;
    public String currentCategoryName;
    public RelativeLayout topRelativeLayout;
    /**
     * Delay in milliseconds before playChannelRunnable replays currentChannel after buffering
     * starts, the stream ends or the player fails; readiness or a first rendered frame cancels the
     * pending replay.
     */
    public int retryDelayMs = 5000;

    /**
     * Delayed EPG request for the channel row under focus in the list, debounced by
     * epgSampleShownAt and epgSampleDone.
     */
    public Runnable showEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: image shown at t=0 and shown again at t=400; the run at t=500 finds 100
                // ms elapsed and re-posts, and the request goes out at the first run after t=1100.
                if (SystemClock.uptimeMillis() - epgSampleShownAt <= 700L) {
                    if (!epgSampleDone) {
                        new Handler().postDelayed(showEpgRunnable, 100L);
                    }
                    return;
                }
                // Marking the runnable done stops any other queued copy from re-posting, so only
                // one request is sent per debounce window.
                epgSampleDone = true;
                epgSampleImg.setVisibility(View.GONE);
                try {
                    if (channelsListView == null) {
                        return;
                    }
                    // The focused row position indexes channels directly; a position outside the
                    // list throws and the exception is caught below.
                    if (channels == null || channels.isEmpty()) {
                        return;
                    }
                    Channel2 channel = channels.get(channelsListView.getSelectedPosition());
                    if (channel == null) {
                        return;
                    }
                    // The query asks the server's get_short_epg action for at most 50 entries of
                    // this stream, with the credentials held in AppConstants.
                    String requestUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                            + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channel.streamId + "&limit=50";
                    // onCreate creates serverZone, localZone and the DateTimeFormatters only on
                    // API 26 and above, and the request variant is chosen on the same version
                    // split.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestShortEpgNoProgress(TvBoxExoTvPlayerActivity.this, requestUrl, channel);
                    } else {
                        requestShortEpgNoProgressLegacy(TvBoxExoTvPlayerActivity.this, requestUrl, channel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Delayed short EPG request for the playing channel, posted by playChannel. It reads
     * currentChannel when it fires, so zapping through several channels within 500 ms sends one
     * request, for the last channel.
     */
    public Runnable showPlayingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - playingSampleShownAt <= 500L) {
                    if (!playingSampleDone) {
                        new Handler().postDelayed(showPlayingSampleRunnable, 100L);
                    }
                    return;
                }
                playingSampleDone = true;
                playingSampleImg.setVisibility(View.GONE);
                try {
                    // If currentChannel is null the URL build throws and the exception is caught
                    // and printed, so no request is sent.
                    String requestUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                            + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestShortEpg(TvBoxExoTvPlayerActivity.this, requestUrl, currentChannel);
                    } else {
                        requestShortEpgLegacy(TvBoxExoTvPlayerActivity.this, requestUrl, currentChannel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Names of blocked categories read in loadCategories, with the server prefix removed;
     * categories whose names appear here go to hiddenCategories instead of the visible list.
     */
    public Vector<String> categoryNames = new Vector<>();
    /**
     * Categories kept out of the visible list; RefreshCategoriesTask writes them back to the store
     * after the visible ones so they are not lost.
     */
    public Vector<Category2> hiddenCategories = new Vector<>();
    /**
     * Channel list shown by channelsAdapter. The adapter is built on this object and the field is
     * never reassigned, so every load clears and refills it in place and then notifies the
     * adapter.
     */
    public Vector<Channel2> channels = new Vector<>();

    /**
     * Shared main-thread handler for playChannelRunnable, so removeCallbacks on this handler
     * cancels every pending replay; other delays in this class use new Handler instances.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel; the player listeners post it as a retry after retryDelayMs.
     */
    public Runnable playChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Position in channels of the playing channel, used by DPAD up and down zapping and by
     * exitFullscreen to reselect the row; -1 until a channel is chosen.
     */
    public int currentChannelIndex = -1;
    public boolean isFavouriteMode = false;
    /**
     * One-based position shown in the channel counter, for example 3 for index 2, rendered as "(3
     * / N)".
     */
    public int displayedChannelIndex = 0;

    /**
     * Delayed load of the category named by currentCategoryKey, debounced by sampleShownAt and
     * sampleShown with a 500 ms wait.
     */
    public Runnable loadCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - sampleShownAt <= 500L) {
                    if (!sampleShown) {
                        new Handler().postDelayed(loadCategoryRunnable, 100L);
                    }
                    return;
                }
                sampleShown = true;
                sampleImg.setVisibility(View.GONE);

                try {

                    // Category loads are skipped while the video fills the screen, leaving the
                    // current channel list as it is.
                    if (isFullscreen)
                        return;

                    channels.clear();

                    // The category is looked up by key; if the lookup throws, the catch below
                    // prints it and returns before the counter is touched.
                    Category2 currentCategory = DataStore.findChannelByName(currentCategoryKey);

                    currentCategoryId = currentCategory.id;
                    currentCategoryName = currentCategory.name;

                    if (currentCategoryName != null) {
                        // Favourite and History come from their own stored lists and set
                        // isFavouriteMode accordingly; any other category is loaded by its id.
                        if (currentCategoryName.equals("Favourite")) {

                            isFavouriteMode = true;

                            showFavouriteChannels();
                        } else if (currentCategory.name.equals("History")) {

                            isFavouriteMode = false;

                            showHistoryChannels();

                        } else {

                            isFavouriteMode = false;

                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");

                            // Adult categories are not loaded directly: the list, already cleared
                            // above, is refreshed so it shows empty, and the PIN dialog loads the
                            // channels only after the right PIN.
                            if (CategoryKeyListener.isAdult(currentCategory.name)) {
                                channelsAdapter.notifyDataSetChanged();
                                showPinDialog(currentCategory);
                            } else {
                                // Store key is the server URL, an underscore and the id with
                                // spaces removed; an id of "12 3" gives serverUrl + "_123".
                                String loadCatId = AppConstants.serverUrl + "_" + currentCategory.id.replace(" ", "").trim();
                                loadChannelsForCategory(loadCatId, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    if (!channels.isEmpty()) {
                        Channel2 firstChannel = channels.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The counter restarts at 1 for a newly loaded category, for example "(1 /
                    // 40)" for 40 channels.
                    channelCount = channels.size();

                    if (channelsCountText != null) {
                        channelsCountText.setText("(" + (1) + " / " + channelCount + ")");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the clock text to the current HH:mm time and re-posts itself every 20 s until
     * isDestroyed is set; onCreate writes the first value and posts the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                if (vodDateTimeText != null) {
                    String dateStr = dateFormat.format(c.getTime());
                    vodDateTimeText.setText(dateStr);
                }

                if (!isDestroyed)
                    new Handler().postDelayed(clockRunnable, 20000);

            } catch (Exception e) {
                Log.d("DevLog", "Exception in setTime");
            }
        }
    };

    public boolean channelInfoHidden = false;

    /**
     * Polls once per second and hides the overlay when more than 5 s have passed since
     * channelInfoShownAt. Shown at t=0, the checks at 1000 through 5000 fail (5000 is not greater
     * than 5000) and the check at 6000 hides it.
     */
    public Runnable hideChannelInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - channelInfoShownAt) > 5000L) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else {
                    // The poll stops re-posting once channelInfoHidden is true, so a new showing
                    // must clear the flag and post a fresh run.
                    if (!channelInfoHidden) {
                        new Handler().postDelayed(hideChannelInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets both seek counters, hides the forward/backward overlay and brings up the channel info
     * overlay; the reset runs only when secForwardText was found in the layout.
     */
    public Runnable hideSeekOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - 0) > (1000)) {
                    isSeekOverlayHidden = true;
                    if (secForwardText != null) {
                        forwardSeconds = 0;

                        backwardSeconds = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);

                        // Show channel info overlay after seeking
                        showChannelInfo(TvBoxExoTvPlayerActivity.this);
                    }
                } else {
                    if (!isSeekOverlayHidden) {
                        new Handler().postDelayed(hideSeekOverlayRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Short EPG entries of the playing channel. The list adapter built in onCreate shares this
     * same vector, and updateProgressRunnable treats entry 0 as the program now on air.
     */
    public Vector<EpgEntry2> epgEntries = new Vector<>();

    /**
     * Cleared by the two requestShortEpgNoProgress variants before each request for the focused
     * row.
     */
    public String lastShortEpgUrl = null;
    public String lastShortEpgKey = null;

    /**
     * Both formatters use "HH:mm" because the static initializer has already run. Parsed values
     * fall on the same default day, so differences between them are minutes within one day.
     */
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeParserShort = new SimpleDateFormat(timePattern);

    /**
     * Progress loop for progressBar2: first posted 3 s after onCreate, then every 8 s until
     * isDestroyed is set, even when an iteration throws.
     */
    public Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {

                    Calendar c = Calendar.getInstance();

                    // When the first entry's end time equals the current HH:mm, the short EPG is
                    // requested again; each 8 s tick within that minute matches again and sends
                    // another request.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeParserShort.format(c.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            requestShortEpg(TvBoxExoTvPlayerActivity.this, AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password
                                    + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            requestShortEpgLegacy(TvBoxExoTvPlayerActivity.this, AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password
                                    + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    }

                    if (!epgEntries.isEmpty()) {
                        currentStartText = String.valueOf(epgEntries.get(0).startTime);
                        currentNowText = epgTimeParserShort.format(c.getTime());
                        currentEndText = String.valueOf(epgEntries.get(0).endTime);

                        // A progress value is computed only when all three strings are non-empty;
                        // an unparsable time throws and the catch below skips this tick.
                        if (!currentStartText.isEmpty() && !currentNowText.isEmpty() && !currentEndText.isEmpty()) {

                            Date startTime = epgTimeParserShort.parse(currentStartText);
                            Date nowTime = epgTimeParserShort.parse(currentNowText);
                            Date endTime = epgTimeParserShort.parse(currentEndText);

                            int progress;

                            // This branch is taken only when the start text carries a PM marker
                            // and the current time text carries an AM marker.
                            if ((currentStartText.contains("PM") || currentStartText.contains("pm"))
                                    && (currentNowText.contains("AM") || currentNowText.contains("am"))) {
                                // Program started before midnight and it is now after midnight
                                long mSec = startTime.getTime() - nowTime.getTime();
                                // Example: start parsed as 23:00, now as 01:00, end as 02:00. The
                                // gap is 22 h, so s = 86400 - 79200 = 7200 s; the span is -21 h,
                                // so u = (-75600 + 86400) * 1000 = 10,800,000 ms, and 7,200,000 ms
                                // of it is passed as elapsed.
                                int diffHours = (int) (mSec / 3600000L);
                                int diffMinutes = (int) (mSec / 60000L) % 60;
                                long diffSeconds = (int) (mSec / 1000L) % 60;
                                long s = 86400L - (TimeUnit.HOURS.toSeconds(diffHours) +
                                        TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);

                                long diff = endTime.getTime() - startTime.getTime();
                                int diffH = (int) (diff / 3600000L);
                                int diffM = (int) (diff / 60000L) % 60;
                                long diffS = (int) (diff / 1000L) % 60;
                                long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS +
                                        86400L) * 1000L;

                                progress = progressCalculator.progressPercent(s * 1000L, u);
                            } else {
                                // Example: start 20:00, now 20:30, end 21:00. The elapsed gap is
                                // 30 minutes, so s = 1800 s; the span is one hour, so u =
                                // 3,600,000 ms, and progressPercent receives 1,800,000 and
                                // 3,600,000.
                                long mSec = nowTime.getTime() - startTime.getTime();
                                int diff1 = (int) (mSec / 3600000L);
                                int diff2 = (int) (mSec / 60000L) % 60;
                                long diff3 = (int) (mSec / 1000L) % 60;
                                long s = TimeUnit.HOURS.toSeconds(diff1) + TimeUnit.MINUTES.toSeconds(diff2) + diff3;

                                long diff = endTime.getTime() - startTime.getTime();
                                int diffH = (int) (diff / 3600000L);
                                int diffM = (int) (diff / 60000L) % 60;
                                long diffS = (int) (diff / 1000L) % 60;
                                long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS) * 1000L;

                                // Example: start 23:00, end 01:00 gives u = -79,200,000. The
                                // default lenient parser turns "24:00" into the next day's 00:00,
                                // so beforeMidnight is 3,600,000 ms and total is 3,600,000 +
                                // 3,600,000 = 7,200,000 ms; at 23:30 the elapsed value passed is
                                // 1,800,000.
                                if (u < 0L) {
                                    // Program ends after midnight
                                    Date dayEnd = epgTimeParserShort.parse("24:00");
                                    Date dayStart = epgTimeParserShort.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                                    long total = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                                    progress = progressCalculator.progressPercent(s * 1000L, total);
                                } else {
                                    progress = progressCalculator.progressPercent(s * 1000L, u);
                                }
                            }
                            progressBar2.setProgress(progress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop re-posts itself outside the try block, so a failing tick does not stop it;
            // only isDestroyed does.
            if (!isDestroyed)
                new Handler().postDelayed(updateProgressRunnable, 8000);
        }
    };

    static {
        new LinkedList<>();
        // The static initializer runs once when the class loads, before any instance field
        // initializer, which is what lets epgTimeParser be built from timePattern.
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Sends the short EPG request for the playing channel on API 26 and above: it stamps the
     * request times, creates the Volley queue on first use, clears the current and next program
     * fields and epgText, and enqueues a GET whose results go to the two callback objects.
     */
    public static void requestShortEpg(TvBoxExoTvPlayerActivity activity, String requestUrl, Channel2 eChannel) {
        // All four request methods lock on the activity, so their field resets and the lazy queue
        // creation do not interleave with one another.
        synchronized (activity) {
            try {

                activity.requestStartCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                // requestedDate holds today's date in yyyy-MM-dd form at the moment of the
                // request.
                activity.requestedDate = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                // One queue per activity, created on the first request and reused afterwards.
                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.currentProgramTitle = null;
                activity.currentProgramDesc = null;
                activity.currentProgramStart = null;
                activity.currentProgramEnd = null;
                activity.nextProgramTitle = null;
                activity.nextProgramDesc = null;

                activity.epgText = "";

                // The response and error handlers differ between the API 26+ and legacy variants.
                StringRequest jsonRequest = new StringRequest(Request.Method.GET,
                        requestUrl,
                        new ExoEpgResponseCallback(activity, eChannel),
                        new ExoErrorCallback(activity));

                activity.requestQueue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as requestShortEpg for versions below API 26, with a different pair of response
     * and error handlers.
     */
    public static void requestShortEpgLegacy(TvBoxExoTvPlayerActivity activity, String requestUrl, Channel2 eChannel) {
        synchronized (activity) {
            try {

                activity.requestStartCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.requestedDate = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.currentProgramTitle = null;
                activity.currentProgramDesc = null;
                activity.currentProgramStart = null;
                activity.currentProgramEnd = null;
                activity.nextProgramTitle = null;
                activity.nextProgramDesc = null;

                activity.epgText = "";

                StringRequest jsonRequest = new StringRequest(Request.Method.GET,
                        requestUrl,
                        new ExoEpgDetailHandler(activity, eChannel),
                        new ExoRequestErrorReporter(activity));

                activity.requestQueue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request for the focused list row, used by showEpgRunnable. It resets lastShortEpgUrl and
     * lastShortEpgKey rather than the current and next program fields, so it does not clear the
     * playing channel's program text.
     */
    public static void requestShortEpgNoProgress(TvBoxExoTvPlayerActivity activity, String requestUrl, Channel2 eChannel) {
        synchronized (activity) {
            try {

                activity.requestStartCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.requestedDate = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.lastShortEpgUrl = null;
                activity.lastShortEpgKey = null;

                activity.epgText = "";

                StringRequest jsonRequest = new StringRequest(Request.Method.GET,
                        requestUrl,
                        new ExoEpgListResponseCallback(activity, eChannel),
                        new ExoErrorLogCallback(activity));

                activity.requestQueue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as requestShortEpgNoProgress for versions below API 26, with its own response and
     * error handlers.
     */
    public static void requestShortEpgNoProgressLegacy(TvBoxExoTvPlayerActivity activity, String requestUrl, Channel2 eChannel) {
        synchronized (activity) {
            try {

                activity.requestStartCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.requestedDate = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.lastShortEpgUrl = null;
                activity.lastShortEpgKey = null;

                activity.epgText = "";

                StringRequest jsonRequest = new StringRequest(Request.Method.GET,
                        requestUrl,
                        new ExoEpgResponseHandler(activity, eChannel),
                        new ExoRequestErrorLogger(activity));

                activity.requestQueue.add(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the channel info overlay for about 5 s. If it is already visible only the timestamp
     * moves, extending the running hide poll; otherwise the flag is cleared and a new poll is
     * posted before the overlay appears.
     */
    public static void showChannelInfo(TvBoxExoTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.channelInfoShownAt = SystemClock.uptimeMillis();
            } else {
                activity.channelInfoHidden = false;
                new Handler().postDelayed(activity.hideChannelInfoRunnable, 1000L);
                activity.channelInfoShownAt = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the progress of the given entry with the same rules as updateProgressRunnable and
     * sets it on both progress bars; a parse failure returns before either bar changes.
     */
    public static void updateProgress(TvBoxExoTvPlayerActivity activity, EpgEntry2 entry) {
        int progress;
        try {
            Calendar c = Calendar.getInstance();
            activity.currentStartText = String.valueOf(entry.startTime);
            activity.currentNowText = activity.epgTimeParserShort.format(c.getTime());
            activity.currentEndText = String.valueOf(entry.endTime);

            Date startTime = activity.epgTimeParserShort.parse(activity.currentStartText);
            Date nowTime = activity.epgTimeParserShort.parse(activity.currentNowText);
            Date endTime = activity.epgTimeParserShort.parse(activity.currentEndText);

            if ((activity.currentStartText.contains("PM") || activity.currentStartText.contains("pm"))
                    && (activity.currentNowText.contains("AM") || activity.currentNowText.contains("am"))) {
                // Program started before midnight and it is now after midnight
                long mSec = startTime.getTime() - nowTime.getTime();
                int diffHours = (int) (mSec / 3600000L);
                int diffMinutes = (int) (mSec / 60000L) % 60;
                long diffSeconds = (int) (mSec / 1000L) % 60;
                long s = 86400L - (TimeUnit.HOURS.toSeconds(diffHours) +
                        TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);

                long diff = endTime.getTime() - startTime.getTime();
                int diffH = (int) (diff / 3600000L);
                int diffM = (int) (diff / 60000L) % 60;
                long diffS = (int) (diff / 1000L) % 60;
                long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS + 86400L) * 1000L;

                progress = activity.progressCalculator.progressPercent(s * 1000L, u);
            } else {
                long mSec = nowTime.getTime() - startTime.getTime();
                int diff1 = (int) (mSec / 3600000L);
                int diff2 = (int) (mSec / 60000L) % 60;
                long diff3 = (int) (mSec / 1000L) % 60;
                long s = TimeUnit.HOURS.toSeconds(diff1) + TimeUnit.MINUTES.toSeconds(diff2) + diff3;

                long diff = endTime.getTime() - startTime.getTime();
                int diffH = (int) (diff / 3600000L);
                int diffM = (int) (diff / 60000L) % 60;
                long diffS = (int) (diff / 1000L) % 60;
                long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS) * 1000L;

                if (u < 0L) {
                    // Program ends after midnight
                    Date dayEnd = activity.epgTimeParserShort.parse("24:00");
                    Date dayStart = activity.epgTimeParserShort.parse("00:00");
                    long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                    long total = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                    progress = activity.progressCalculator.progressPercent(s * 1000L, total);
                } else {
                    progress = activity.progressCalculator.progressPercent(s * 1000L, u);
                }
            }
        } catch (Exception e) {
            // Returning here keeps the bars at their previous values rather than showing a partial
            // result.
            e.printStackTrace();
            return;
        }
        try {
            activity.progressBar.setProgress(progress);
            activity.progressBar2.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant for one channel: it sets only progressBar. In the normal branch it also stores the
     * value on channel.progress; the AM/PM branch returns after setting the bar without storing
     * it. A null channel does nothing.
     */
    public static void updateChannelProgress(TvBoxExoTvPlayerActivity activity, EpgEntry2 entry, Channel2 channel) {
        if (channel != null) {
            try {
                Calendar c = Calendar.getInstance();
                activity.currentStartText = String.valueOf(entry.startTime);
                activity.currentNowText = activity.epgTimeParserShort.format(c.getTime());
                activity.currentEndText = String.valueOf(entry.endTime);

                Date startTime = activity.epgTimeParserShort.parse(activity.currentStartText);
                Date nowTime = activity.epgTimeParserShort.parse(activity.currentNowText);
                Date endTime = activity.epgTimeParserShort.parse(activity.currentEndText);

                // Same AM/PM rule as updateProgressRunnable: the start text must contain a PM
                // marker and the current time an AM marker.
                if ((activity.currentStartText.contains("PM") || activity.currentStartText.contains("pm"))
                        && (activity.currentNowText.contains("AM") || activity.currentNowText.contains("am"))) {
                    // Program started before midnight and it is now after midnight
                    long mSec = startTime.getTime() - nowTime.getTime();
                    int diffHours = (int) (mSec / 3600000L);
                    int diffMinutes = (int) (mSec / 60000L) % 60;
                    long diffSeconds = (int) (mSec / 1000L) % 60;
                    long s = 86400L - (TimeUnit.HOURS.toSeconds(diffHours) +
                            TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);

                    long diff = endTime.getTime() - startTime.getTime();
                    int diffH = (int) (diff / 3600000L);
                    int diffM = (int) (diff / 60000L) % 60;
                    long diffS = (int) (diff / 1000L) % 60;
                    long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS + 86400L) * 1000L;

                    int progress = activity.progressCalculator.progressPercent(s * 1000L, u);
                    activity.progressBar.setProgress(progress);
                    return;
                }

                long mSec = nowTime.getTime() - startTime.getTime();
                int diff1 = (int) (mSec / 3600000L);
                int diff2 = (int) (mSec / 60000L) % 60;
                long diff3 = (int) (mSec / 1000L) % 60;
                long s = TimeUnit.HOURS.toSeconds(diff1) + TimeUnit.MINUTES.toSeconds(diff2) + diff3;

                long diff = endTime.getTime() - startTime.getTime();
                int diffH = (int) (diff / 3600000L);
                int diffM = (int) (diff / 60000L) % 60;
                long diffS = (int) (diff / 1000L) % 60;
                long u = (TimeUnit.HOURS.toSeconds(diffH) + TimeUnit.MINUTES.toSeconds(diffM) + diffS) * 1000L;

                int progress;
                if (u < 0L) {
                    // Program ends after midnight
                    Date dayEnd = activity.epgTimeParserShort.parse("24:00");
                    Date dayStart = activity.epgTimeParserShort.parse("00:00");
                    long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                    long total = endTime.getTime() - dayStart.getTime() + beforeMidnight;
                    progress = activity.progressCalculator.progressPercent(s * 1000L, total);
                } else {
                    progress = activity.progressCalculator.progressPercent(s * 1000L, u);
                }
                activity.progressBar.setProgress(progress);
                // The value stored on the channel lets a list row read it later without
                // recomputing.
                channel.progress = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters in the rest of onCreate: views are bound first, loadCategories creates the
        // stores, and only then is the saved category read from cacheDb.
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(com.calretec.link4k.R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("TvBoxExoTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // A TV device gets its own layout; the same isTvDevice test also picks the EPG adapter,
        // the dialog layouts and the window sizes in exitFullscreen.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            setContentView(com.calretec.link4k.R.layout.activity_tv_box_exo_tv_player_tv);
        else
            setContentView(com.calretec.link4k.R.layout.activity_tv_box_exo_tv_player);

        // Tablets also hide the action bar and the system UI; every device keeps the screen on and
        // uses a fullscreen window.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topRelativeLayout = findViewById(com.calretec.link4k.R.id.top_relative_layout);

            // The background image loads asynchronously; when the load fails or the drawable is
            // cleared, the layout falls back to a plain color.
            Glide.with(this)
                    .load(com.calretec.link4k.R.drawable.live_tv_back)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            topRelativeLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoTvPlayerActivity.this, com.calretec.link4k.R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoTvPlayerActivity.this, com.calretec.link4k.R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }
                    });

        } catch (Exception e) {
            // If setting up the load throws, the same plain color is used at once.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoTvPlayerActivity.this, com.calretec.link4k.R.color.colorSettingBackground));

            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height snapping: 1200 becomes 1080 and 700 becomes 720; 900 or 1500 stay as measured.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.v("TvBoxExoTvPlayerAct", "Height: " + screenHeight);

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.v("TvBoxExoTvPlayerAct", "Width: " + screenWidth);

        // Width snapping: 1900 becomes 1920 and 1300 becomes 1280; other widths stay as measured.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        {
            shortEpgList = findViewById(com.calretec.link4k.R.id.short_epg);

            ArrayAdapter adapter;

            // Both EPG adapters are built on epgEntries itself, so the list shows whatever the EPG
            // callbacks put into that vector once the adapter is notified.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                adapter = shortEpgAdapterTv = new ShortEpgTvAdapter(epgEntries, this);
            } else {
                adapter = shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            }

            shortEpgList.setAdapter(adapter);
            // The EPG list takes no focus, so DPAD navigation moves between the category and
            // channel lists only.
            shortEpgList.setFocusable(false);
        }

        playingSampleImg = findViewById(com.calretec.link4k.R.id.playing_sample_img);
        epgSampleImg = findViewById(com.calretec.link4k.R.id.epg_sample_img);

        catListLayout = findViewById(com.calretec.link4k.R.id.cat_list_layout);

        try {
            searchButton = findViewById(com.calretec.link4k.R.id.search_button);
            favouriteButton = findViewById(com.calretec.link4k.R.id.favourite_button);
            // Both buttons start invisible; an ExoShowControlsRunnable built with this activity is
            // posted to run 1300 ms later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new ExoShowControlsRunnable(this), 1300);

            searchButton.setOnClickListener(new ExoTvPlayerClickListener(this));

            //Favourite Start

            final String favouriteCatKey = AppConstants.serverUrl + "_" + "Favourite";

            // currentChannel is normally still null at this point, so the label is left unset
            // here; playChannel sets the same label each time a channel starts.
            if (currentChannel != null && channelStore != null) {
                if (channelStore.loadChannelNames(favouriteCatKey).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(com.calretec.link4k.R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(com.calretec.link4k.R.string.add_to_favourite));
                }
            }

            // The toggle listener gets the favourite store key, serverUrl + "_Favourite", the same
            // key loadFavourites and showFavouriteChannels read.
            favouriteButton.setOnClickListener(new ExoFavouriteToggleListener(this, favouriteCatKey));
            //Favourite End
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewingChannelProgram = findViewById(com.calretec.link4k.R.id.viewing_channel_program);
        viewingChannelDesc = findViewById(com.calretec.link4k.R.id.viewing_channel_desc);

        channelsCategoryText = findViewById(com.calretec.link4k.R.id.viewing_channel_text);
        channelsCountText = findViewById(com.calretec.link4k.R.id.channels_count);

        // Initialize channel info overlay
        channelInfoLayout = findViewById(com.calretec.link4k.R.id.channel_info_layout);
        channelLogoImg = findViewById(com.calretec.link4k.R.id.channel_full_logo);
        channelFullNameText = findViewById(com.calretec.link4k.R.id.channel_full_name);
        channelFullProgramText = findViewById(com.calretec.link4k.R.id.channel_full_program);
        currentCategoryNameView = findViewById(com.calretec.link4k.R.id.channels_category);
        currentProgramDateTime = findViewById(com.calretec.link4k.R.id.current_program_date_time);
        channelNextFullProgram = findViewById(com.calretec.link4k.R.id.channel_next_full_program);
        nextProgramDateTime = findViewById(com.calretec.link4k.R.id.next_program_date_time);
        progressBar = findViewById(com.calretec.link4k.R.id.progressBar);
        // Both bars use a 0 to 100 range, the scale that the progress methods produce.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = findViewById(com.calretec.link4k.R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        progressCalculator = new ProgressCalculator();

        forwardSeconds = 0;
        backwardSeconds = 0;
        secForwardText = (TextView) findViewById(com.calretec.link4k.R.id.sec_forward);

        forwardBackwardLayout = findViewById(com.calretec.link4k.R.id.forward_backward_layout);

        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            username = AppConstants.username;
            password = AppConstants.password;

            isFavouriteMode = false;

            isResumed = true;

            hasCatFocus = false;

            // This runs before loadCategories creates channelStore; with no store,
            // loadFavouriteFlagCheck leaves the favourite set as it is, and "no" skips the adapter
            // refresh.
            loadFavouriteFlagCheck("no");

            surfaceView = findViewById(com.calretec.link4k.R.id.surfaceView);

            Log.d("TvBoxExoTvPlayerAct", "onCreate: " + (screenWidth * 9 / 16));

            // The surface starts unfocusable so the lists own DPAD focus; enterFullscreen makes it
            // focusable and exitFullscreen reverses that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between the small window and full screen.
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

            sampleImg = findViewById(com.calretec.link4k.R.id.sample_img);
            channelResolutionText = findViewById(com.calretec.link4k.R.id.channel_resolution);

            videoViewLayout = findViewById(com.calretec.link4k.R.id.video_view_rl);

            rearrangeInfoLayout = findViewById(com.calretec.link4k.R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                vodDateTimeText = findViewById(com.calretec.link4k.R.id.vod_date_time);

                // The first clock text is written here, then clockRunnable takes over every 20 s.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String dateStr = dateFormat.format(c.getTime());
                vodDateTimeText.setText(dateStr);

                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // dateFormat and timeFormat are used by the request methods to stamp requestedDate.
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // Java time zones and formatters exist only on API 26 and above, so they are created
            // only there and stay null on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.timeZoneId);
                localZone = ZoneId.of(TimeZone.getDefault().getID());

                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);

                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + localZone);
            }

            // Starts the progress loop; its first pass runs 3 s from now and then every 8 s.
            new Handler().postDelayed(updateProgressRunnable, 3000);

            // loadCategories must come before the next line: it creates cacheDb, channelStore and
            // categoryDbHelper and fills DataStore.channels.
            loadCategories();

            // A non-empty saved category id means there is a previous session to restore;
            // otherwise the screen opens on the default category.
            String passCatKey = cacheDb.getCatId();
            String freshLoadReason;
            if (passCatKey != null && !passCatKey.isEmpty()) {
                // Restore the previously watched category and channel
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String savedCategoryId = cacheDb.getCatId();
                String savedCategoryName = cacheDb.getCatName();
                String savedChannelName = cacheDb.getChName();

                // If any saved value is missing or empty, onCreate returns here without calling
                // showCategoriesAndChannels.
                if (savedCategoryId == null || savedCategoryId.isEmpty()
                        || savedCategoryName == null || savedCategoryName.isEmpty()
                        || savedChannelName == null || savedChannelName.isEmpty()) {
                    return;
                }

                Log.d("TvBoxExoTvPlayerAct", "onCreate1: " + savedCategoryId);
                Log.d("TvBoxExoTvPlayerAct", "onCreate2: " + savedCategoryName);
                Log.d("TvBoxExoTvPlayerAct", "onCreate4: " + savedChannelName);

                // A saved Favourite category is restored from the favourite list, which handles
                // playback or its own fallback.
                if (savedCategoryName.equalsIgnoreCase("Favourite")) {
                    loadFavourites(savedChannelName);
                    return;
                }

                // catIndex starts at 2, the row loadCategories selects by default, so an unknown
                // category name keeps that selection.
                int catIndex = 2;
                // The saved category loads only when more than two categories exist; the load
                // skips the adapter refresh because a new adapter is built on the next lines.
                if (DataStore.channels.size() > 2) {
                    loadChannelsForCategory(AppConstants.serverUrl + "_" + savedCategoryId.replace(" ", "").trim(),
                            false);
                    currentCategoryId = savedCategoryId;
                    currentCategoryName = savedCategoryName;
                }

                channelsAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, metrics.densityDpi);
                channelsListView.setAdapter(channelsAdapter);

                if (channels != null) {
                    int ndIndex = -1;
                    // The saved channel is found by exact name, first match; channel numbers are
                    // not used.
                    for (int j = 0; j < channels.size(); j++) {
                        if (channels.get(j).name.equals(savedChannelName)) {
                            ndIndex = j;
                            break;
                        }
                    }

                    if (ndIndex != -1) {
                        Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: " + ndIndex);
                        currentChannelIndex = ndIndex;
                        currentCategoryNameView.setText("" + savedCategoryName);

                        try {

                            // Example: a channel found at index 4 in a list of 30 shows "(5 /
                            // 30)".
                            displayedChannelIndex = ndIndex + 1;
                            channelCount = channels.size();

                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + (displayedChannelIndex) + " / " + channelCount + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The category row is found by name in DataStore.channels, which here
                        // holds Category2 entries.
                        for (int j = 0; j < DataStore.channels.size(); j++) {
                            if (DataStore.channels.get(j).name.equals(currentCategoryName)) {
                                catIndex = j;
                                break;
                            }
                        }
                        Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: " + catIndex);
                        if (catIndex != -1) {
                            catListView.setSelectedPosition(catIndex);
                        }

                        Channel2 channel = channels.get(ndIndex);
                        if (channel != null) {
                            channelsListView.setSelectedPosition(ndIndex);

                            // Entering full screen before playChannel means the restored channel
                            // starts in full screen with the info overlay shown.
                            enterFullscreen();

                            playChannel(channel);
                            return;
                        }
                        freshLoadReason = "Fresh Load: 1";
                    } else {
                        freshLoadReason = "Fresh Load: 2";
                    }
                } else {
                    freshLoadReason = "Fresh Load: 3";
                }
            } else {
                freshLoadReason = "Fresh Load: 5";
            }

            // The reason string records which fallback was hit, only for the log.
            Log.d("TvBoxExoTvPlayerAct", freshLoadReason);
            showCategoriesAndChannels();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a saved Favourite session: loads the favourite list into channels and allChannels,
     * refreshes DataStore.favouriteIds, and plays the channel named cName in full screen; if the
     * store is missing, the list is empty or the name is absent, it falls back to
     * showCategoriesAndChannels.
     */
    public final void loadFavourites(String cName) {
        try {

            isFavouriteMode = true;

            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            currentCategoryNameView.setText("Favourite");

            if (channelStore != null) {
                channels.clear();
                DataStore.favouriteIds.clear();
                String fKey = AppConstants.serverUrl + "_" + "Favourite";
                allChannels = channelStore.loadChannels(fKey);
                channels.addAll(allChannels);
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(fKey));

                // Favourites restored here are sorted with ijkChannelOrder, while
                // showFavouriteChannels sorts the same list with exoTvOrder.
                Collections.sort(channels, MultiChannelComparator.ijkChannelOrder);

                if (channels != null && !channels.isEmpty()) {
                    channelsAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelsListView.setAdapter(channelsAdapter);

                    int ndIndex = -1;
                    for (int j = 0; j < channels.size(); j++) {
                        if (channels.get(j).name.equals(cName)) {
                            ndIndex = j;
                            break;
                        }
                    }

                    if (ndIndex != -1) {

                        currentChannelIndex = ndIndex;

                        // Row 0 of the category list is selected for the Favourite category.
                        catListView.setSelectedPosition(0);

                        Channel2 channel = channels.get(ndIndex);
                        if (channel != null) {
                            channelsListView.setSelectedPosition(ndIndex);

                            enterFullscreen();

                            playChannel(channel);

                            try {

                                displayedChannelIndex = ndIndex + 1;
                                channelCount = channels.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + (displayedChannelIndex) + " / " + channelCount + ")");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        } else {
                            Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                        }
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
            }

            // Reached only when no favourite could be played.
            showCategoriesAndChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the three stores, rebuilds the visible and hidden category lists from the store,
     * wires the list listeners, and installs the DPAD handlers that show and hide the category
     * panel. Callers depend on it to create cacheDb, channelStore and categoryDbHelper.
     */
    public final void loadCategories() {
        try {
            cacheDb = new RecentChannelStore(this);
            categoryDbHelper = new CategoryDatabase(this);
            channelStore = new ChannelDatabase(this);

            categoryNames.clear();
            hiddenCategories.clear();

            // DataStore.channels holds the visible Category2 list that the category adapter shows;
            // clearing it together with channels starts both lists empty.
            DataStore.channels.clear();
            channels.clear();
            currentCategoryKey = "";

            // Names of the categories that are kept out of the main list
            Vector<String> result = new CategoryBlockStore(this).getEntries("catptable");
            // Only entries prefixed with the current server URL count, and the prefix is removed:
            // serverUrl + "Sports" becomes "Sports", while entries for other servers are ignored.
            if (!result.isEmpty()) {
                for (String result1 : result) {
                    if (result1.startsWith(AppConstants.serverUrl)) {
                        categoryNames.add(result1.substring(AppConstants.serverUrl.length()));
                    }
                }
            }

            catListView = findViewById(com.calretec.link4k.R.id.live_tv_cat_list_view);
            catListView.setNumColumns(1);

            channelsListView = findViewById(com.calretec.link4k.R.id.live_tv_channels_list_view);
            channelsListView.setNumColumns(1);

            // Listeners are attached through ListenerRegistry rather than set on the views; the
            // numeric arguments are passed as they are.
            ListenerRegistry.of(catListView).longClickListener = new ExoTvChannelListener(this);
            ListenerRegistry.of(catListView).clickListener = new CategorySelectionListener(this, 3);
            ListenerRegistry.of(catListView).focusListener = new TvPlayerCategoryListener(this, 3);

            ListenerRegistry.of(channelsListView).longClickListener = new CategoryKeyListener(this, 5);

            ListenerRegistry.of(channelsListView).clickListener = new NormalPlayerCategoryListener(this, 3);
            ListenerRegistry.of(channelsListView).focusListener = new ExoTvChannelListener(this);

            // Each stored category whose name is in categoryNames goes to hiddenCategories, and
            // every other one is appended to the visible list.
            Vector<Category2> categories = categoryDbHelper.loadCategories(AppConstants.serverUrl);
            for (Category2 cat : categories) {
                if (cat != null && categoryNames.contains(cat.name))
                    hiddenCategories.add(cat);
                else
                    DataStore.channels.add(cat);
            }

            // The visible categories are sorted with groupIndexOrder before the adapter is built,
            // so row positions follow that order.
            Collections.sort(DataStore.channels, ChannelOrderComparator2.groupIndexOrder);

            CategoryRecyclerAdapter adapter = new CategoryRecyclerAdapter(this, DataStore.channels, uiModeManager, displayMetrics.densityDpi);
            catListView.setAdapter(adapter);
            catListView.requestFocus();
            // Row 2 is the default category; showCategoriesAndChannels and the restore path in
            // onCreate also use index 2.
            catListView.setSelectedPosition(2);

            // In the small-window layout, DPAD left from the channel list toggles the category
            // panel with a slide animation and gives focus to the categories when the panel opens.
            channelsListView.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                if (!isFullscreen) {

                                    if (catListLayout.getVisibility() == View.VISIBLE) {
                                        catListLayout.setVisibility(View.GONE);
                                        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                                com.calretec.link4k.R.anim.bottom_down);

                                        catListLayout.startAnimation(bottomDown);
                                    } else {

                                        catListLayout.setVisibility(View.VISIBLE);

                                        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                                com.calretec.link4k.R.anim.bottom_up);
                                        catListLayout.startAnimation(bottomUp);

                                        catListView.requestFocus();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    // Returning false leaves the key unconsumed, so the grid's other handling of
                    // it still applies.
                    return false;
                }
            });

            // DPAD right or left from the category list jumps to the first channel and hides the
            // category panel.
            catListView.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // The search and favourite buttons are made unfocusable for 500 ms
                                // so the move to the channel list cannot land on them.
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);

                                channelsListView.setSelectedPosition(0);
                                channelsListView.requestFocus();

                                catListLayout.setVisibility(View.GONE);
                                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                        com.calretec.link4k.R.anim.bottom_down);
                                catListLayout.startAnimation(bottomDown);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                channelsListView.setSelectedPosition(0);
                                channelsListView.requestFocus();

                                catListLayout.setVisibility(View.GONE);
                                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                        com.calretec.link4k.R.anim.bottom_down);
                                catListLayout.startAnimation(bottomDown);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enter fullscreen mode
    public void enterFullscreen() {
        // Stretches both the surface and the video container to fill the parent with zero margins,
        // moves focus to the surface, and shows the channel info overlay; exitFullscreen reverses
        // the sizes.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
                surfaceView.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.alignWithParent = true;
        param.leftMargin = 0;
        param.topMargin = 0;
        param.rightMargin = 0;
        surfaceView.setLayoutParams(param);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        param = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        param.alignWithParent = true;
        param.leftMargin = 0;
        param.topMargin = 0;
        param.rightMargin = 0;
        videoViewLayout.setLayoutParams(param);

        // The lists become unfocusable so DPAD keys while the video fills the screen reach
        // onKeyDown, which zaps channels only when isFullscreen is true.
        catListView.setFocusable(false);
        channelsListView.setFocusable(false);

        isFullscreen = true;

        // Show channel info when entering fullscreen
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            // Same show-or-extend rule as showChannelInfo: a visible overlay only gets a new
            // timestamp, a hidden one is shown and a new hide poll is posted.
            channelInfoShownAt = SystemClock.uptimeMillis();
        } else {
            channelInfoHidden = false;
            new Handler().postDelayed(hideChannelInfoRunnable, 1000);

            channelInfoShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Builds the player with an adaptive track selector and default load control, binds it to the
     * surface, and adds the listeners that retry playback and collect track lists.
     * StreamResolveTask calls it whenever player is null.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Renderer mode 2 is ExoPlayer's EXTENSION_RENDERER_MODE_PREFER, so extension decoders are
        // chosen ahead of the platform ones when present.
        player = new SimpleExoPlayer.Builder(TvBoxExoTvPlayerActivity.this, new DefaultRenderersFactory(TvBoxExoTvPlayerActivity.this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // Video scaling mode 1 is VIDEO_SCALING_MODE_SCALE_TO_FIT.
        player.setVideoScalingMode(1);
        player.setVideoSurfaceView(surfaceView);

        SimpleExoPlayer eventPlayer = player;

        Player.EventListener playerListener = new Player.EventListener() {

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Buffering and end of stream schedule a replay of currentChannel after
                // retryDelayMs; READY cancels all pending replays, so a stream stuck buffering for
                // more than 5 s is restarted.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        //BUFFERING
                        if (player != null && currentChannel != null) {
                            Log.d("TvBoxExoTvPlayerAct", "state buffer...: ");
                            handler.postDelayed(playChannelRunnable, retryDelayMs);
                        }
                        break;
                    // On READY the pending replays are removed, videoViewLayout is hidden, and the
                    // video size is shown as width x height, for example "1920 x 1080"; a missing
                    // video format throws and is caught.
                    case Player.STATE_READY:
                        //READY
                        handler.removeCallbacks(playChannelRunnable);
                        if (videoViewLayout != null) {
                            videoViewLayout.setVisibility(View.GONE);
                        }

                        if (player != null && channelResolutionText != null) {
                            try {
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                channelResolutionText.setText(resolutionText);

                                try {
                                    if (currentChannel != null) {
                                        StreamApi.qualityLabel(player.getVideoFormat().width);

                                        currentChannel.name.contains("HEVC");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    // A live stream that ends is treated like a stall and replayed after the same
                    // delay.
                    case Player.STATE_ENDED:
                        //ENDED
                        if (player != null && currentChannel != null) {
                            Log.d("TvBoxExoTvPlayerAct", "state end...: ");
                            handler.postDelayed(playChannelRunnable, retryDelayMs);
                        }
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int playbackState) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onLoadingChanged(boolean isPlaying) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }

            // On an error the overlay is shown for 2 s if it was hidden, and a replay is posted;
            // repeated errors keep retrying every retryDelayMs.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("TvBoxExoTvPlayerAct", "onPlayerError: called ");

                if (player != null && currentChannel != null) {

                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    handler.postDelayed(playChannelRunnable, retryDelayMs);
                }
            }
        };
        eventPlayer.addListener(playerListener);

        VideoListener playbackListener = new VideoListener() {

            @Override
            public void onRenderedFirstFrame() {
                Log.e("TvBoxExoTvPlayerAct", "play");
                // The first rendered frame also cancels pending replays and hides videoViewLayout,
                // in case READY was not reached first.
                handler.removeCallbacks(playChannelRunnable);
                if (videoViewLayout != null) {
                    videoViewLayout.setVisibility(View.GONE);
                }

                // Track lists are rebuilt from scratch each time; if no mapped info exists yet,
                // all three lists stay empty.
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

                textTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();

                if (trackInfo != null) {
                    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);

                        for (int j = 0; j < trackGroups.length; ++j) {
                            TrackGroup trackGroup = trackGroups.get(j);

                            for (int k = 0; k < trackGroup.length; ++k) {
                                Format format = trackGroup.getFormat(k);
                                // Renderer types follow ExoPlayer's track type constants: 1 audio
                                // labelled by language, 2 video labelled by bitrate, 3 text
                                // labelled by language.
                                switch (player.getRendererType(i)) {
                                    case 1:
                                        audioTracks.add(new TrackOption(j, trackGroups, i, format.language));
                                        break;
                                    case 2:
                                        videoTracks.add(new TrackOption(j, trackGroups, i, String.valueOf(format.bitrate)));
                                        break;
                                    case 3:
                                        // CEA-608 caption formats are skipped; continue moves to
                                        // the next format of the same group.
                                        if (format.sampleMimeType.equals("application/cea-608"))
                                            continue;
                                        textTracks.add(new TrackOption(j, trackGroups, i, format.language));
                                        break;
                                }
                            }

                        }

                    }

                    // When any text track was found, an entry with group index and renderer index
                    // -1 and no track groups is inserted first.
                    if (textTracks.size() > 0) {
                        textTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
                    }

                }
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }
        };
        player.addVideoListener(playbackListener);
    }

    /**
     * Default view: shows the category panel, loads the third category without refreshing the old
     * adapter, builds a new adapter over channels, and plays the first channel if the load found
     * any.
     */
    public final void showCategoriesAndChannels() {
        try {

            catListLayout.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    com.calretec.link4k.R.anim.bottom_up);
            catListLayout.startAnimation(bottomUp);

            // The default category is index 2 of the visible list, and it is loaded only when more
            // than two categories exist.
            if (DataStore.channels.size() > 2) {
                loadChannelsForCategory(AppConstants.serverUrl + "_" + DataStore.channels.get(2).id.replace(" ", "").trim(), false);

                currentCategoryId = DataStore.channels.get(2).id;
                currentCategoryName = DataStore.channels.get(2).name;
            }

            // The channel list is hidden now and shown after 1.5 s; the posted runnable runs after
            // the INVISIBLE call below, so the list ends up visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelsListView.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelsAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelsListView.setAdapter(channelsAdapter);

            channelsListView.setVisibility(View.INVISIBLE);

            try {
                if (channels != null && !channels.isEmpty()) {
                    channelCount = channels.size();

                    if (channelsCountText != null) {
                        channelsCountText.setText("(" + 1 + " / " + channelCount + ")");
                    }

                    // The label shows the first channel as "number. name", for example "1. News".
                    channelsCategoryText.setText(channels.get(0).number + ". " + channels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // allChannels is the unfiltered list of the last loaded category; if nothing was
            // loaded, nothing plays. The first row shown, of the sorted channels, is played.
            if (allChannels != null && !allChannels.isEmpty()) {
                // The played channel is channels.get(0), the first row after sorting, not
                // necessarily the first entry of allChannels.
                currentChannelIndex = 0;
                playChannel(channels.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel: saves it as the last watched unless the category looks adult, resolves and
     * plays its stream on a worker thread, schedules the short EPG request, adds it to History,
     * updates the favourite label, the name and the logo. A null channel returns at once.
     */
    public void playChannel(Channel2 channel) {

        if (channel == null) return;

        if (progressBar2 != null)
            progressBar2.setProgress(0);

        // Any pending retry for the previous channel is cancelled so it cannot restart the old
        // stream over this one.
        handler.removeCallbacks(playChannelRunnable);

        String chNameStr = channel.name;

        try {
            // Saving needs the store and both category fields; in onCreate the fields are set only
            // on paths that load a category.
            if (cacheDb != null && currentCategoryId != null && currentCategoryName != null) {
                // The last category and channel are stored only when the category name does not
                // contain any of these adult markers; the match ignores case, so mixed-case names
                // are not saved either.
                if ((!currentCategoryName.toLowerCase().contains("adults") && !currentCategoryName.toLowerCase().contains("adult")
                        && !currentCategoryName.toLowerCase().contains("xxx") && !currentCategoryName.toLowerCase().contains("porn")
                        && !currentCategoryName.contains("18+") && !currentCategoryName.equalsIgnoreCase("FOR ADULTS") && !currentCategoryName.equalsIgnoreCase("ADULTS")) &&
                        (chNameStr != null)) {

                    Log.d("TvBoxExoTvPlayerAct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryId + " " + currentCategoryName + " " + chNameStr);

                    // The store holds one saved entry that onCreate reads back; each eligible play
                    // updates it.
                    cacheDb.save(currentCategoryId, currentCategoryName, chNameStr);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stream URL has the form serverUrl/username/password/streamId, for example serverUrl +
        // "/user/pass/1234".
        String videoUrl = AppConstants.serverUrl + "/" + username + "/" + password + "/" + channel.streamId;
        // Use a background thread to call resolveStreamUrl, then update UI on main thread
        latestStreamUrl = videoUrl;
        // latestStreamUrl is set before the thread starts, so a later playChannel call overwrites
        // it and an earlier task that finishes afterwards drops its result.
        new Thread(new StreamResolveTask(this, videoUrl)).start();

        Log.d("DevLog", "ijkVideoView Actually Starts ");

        // currentChannel changes only after the worker starts; the worker uses only the URL it was
        // given.
        currentChannel = channel;

        // Show the playing sample image; its runnable then loads the short EPG
        try {
            // If the sample image is already up, only the timestamp moves, extending the wait of
            // the runnable already queued; otherwise a new wait starts with the image shown.
            if (playingSampleImg.getVisibility() == View.VISIBLE) {
                playingSampleShownAt = SystemClock.uptimeMillis();
            } else {
                playingSampleDone = false;
                new Handler().postDelayed(showPlayingSampleRunnable, 100);

                playingSampleShownAt = SystemClock.uptimeMillis();
                playingSampleImg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // History gets each channel name once, checked by exact name against the stored list.
            final String historyCatKey = AppConstants.serverUrl + "_" + "History";

            if (currentChannel != null && channelStore != null) {
                if (!channelStore.loadChannelNames(historyCatKey).contains(currentChannel.name)) {
                    channelStore.insertChannel(currentChannel, historyCatKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The favourite button label follows whether this channel's name is in the stored
            // favourite list.
            final String favouriteCatKey = AppConstants.serverUrl + "_" + "Favourite";

            if (currentChannel != null && channelStore != null) {
                if (channelStore.loadChannelNames(favouriteCatKey).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(com.calretec.link4k.R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(com.calretec.link4k.R.string.add_to_favourite));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        channelFullNameText.setText(channel.number + ". " + channel.name);

        try {
            // An empty icon URL loads the local placeholder directly; a failed remote load falls
            // back to the same placeholder.
            if (channel.streamIcon.isEmpty()) {
                Glide.with(this)
                        .load(com.calretec.link4k.R.drawable.placefinal2)
                        .into(channelLogoImg);
            } else {
                Glide.with(this)
                        .load(channel.streamIcon)
                        .placeholder(com.calretec.link4k.R.drawable.placefinal2)
                        .error(com.calretec.link4k.R.drawable.placefinal2) // Fallback if the URL fails
                        .into(channelLogoImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("DevLog", "at the end of play NewLiveChannels ");
    }

    /**
     * URL of the most recent playChannel request; written by playChannel and compared by
     * StreamResolveTask on the main thread.
     */
    private String latestStreamUrl;

    /**
     * Runs on a plain Thread: resolves the redirect off the main thread, then on the UI thread
     * builds a media source for the resolved URL and prepares the player, dropping results for
     * URLs that are no longer the latest.
     */
    public class StreamResolveTask implements Runnable {
        public TvBoxExoTvPlayerActivity activity;
        public String streamUrl;

        public StreamResolveTask(TvBoxExoTvPlayerActivity activity, String streamUrl) {
            this.activity = activity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            final String resolvedUrl = resolveStreamUrl(streamUrl);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the resolution for the most recently requested stream is played.
                        if (!streamUrl.equals(latestStreamUrl))
                            return;

                        // The player is released in onPause and onDestroy, so it is rebuilt here
                        // on demand.
                        if (player == null)
                            initPlayer();

                        // Stopping without reset clears the previous media before the new source
                        // is prepared.
                        player.stop(false);

                        // A new OkHttp client and data source factory are built for every stream;
                        // the User-Agent matches the one used in resolveStreamUrl.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();

                        OkHttpClient okHttpClient = builder.build();

                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, "drydenting");

                        DefaultDataSourceFactory mediaSourceFactory = new DefaultDataSourceFactory(TvBoxExoTvPlayerActivity.this, bandwidthMeter, httpDataSourceFactory);


                        // The last path segment picks the source type: "index.m3u8" or ".m3u"
                        // selects HLS, "manifest.mpd" selects DASH, and anything else, such as
                        // "1234.ts", is played as progressive media. A URL with no path segment
                        // throws here and nothing is prepared.
                        String extension = Uri.parse(resolvedUrl).getLastPathSegment();

                        BaseMediaSource mediaSource;

                        if (extension.contains("m3u8") || extension.contains("m3u") || extension.contains("M3U8") || extension.contains("M3U")) {

                            DefaultHlsPlaylistParserFactory extractorsFactory1 = new DefaultHlsPlaylistParserFactory();

                            HlsMediaSource.Factory factory1 = new HlsMediaSource.Factory(mediaSourceFactory);
                            factory1.setPlaylistParserFactory(extractorsFactory1);

                            mediaSource = factory1.createMediaSource(Uri.parse(resolvedUrl));

                        } else if (extension.contains("mpd") || extension.contains("MPD")) {
                            mediaSource = new DashMediaSource.Factory(mediaSourceFactory).createMediaSource(Uri.parse(resolvedUrl));
                        } else {
                            DefaultExtractorsFactory extractorsFactory1 = new DefaultExtractorsFactory();
                            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                            Uri uri = Uri.parse(resolvedUrl);

                            // Progressive sources check whether to keep loading every 1,048,576
                            // bytes, that is 1 MiB.
                            mediaSource = new ProgressiveMediaSource.Factory(mediaSourceFactory, extractorsFactory1).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                        }

                        // After onPause, isResumed is false and the source is not prepared;
                        // onRestart or onActivityResult plays the channel again.
                        if (isResumed) {
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Resolves a stream URL without following redirects automatically. A 301/302/303 response is
     * resolved once from its Location header; otherwise the original URL is returned.
     */
    private String resolveStreamUrl(String urlStr) {
        // Starts from the given URL, so any failure below returns it unchanged.
        String currentUrl = urlStr;
        try {
            URL url = new URL(currentUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "drydenting");
            // Redirects are not followed automatically, so the Location header can be read here;
            // only one hop is resolved.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + status);
            String newUrl;
            switch (status) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // A missing Location header throws on the next line and the catch returns the
                    // original URL.
                    newUrl = connection.getHeaderField("Location");
                    // A Location that starts with "/" is rebuilt on the original protocol, host
                    // and port; other relative forms are used as they are.
                    if (newUrl.startsWith("/"))
                        newUrl = url.getProtocol() + "://" + url.getAuthority() + newUrl;
                    break;
                default:
                    newUrl = urlStr;
                    break;
            }
            // Any status other than the three redirects returns the original URL after the
            // connection is closed.
            connection.disconnect();
            currentUrl = newUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentUrl;
    }

    //Handle Key Events for TV Media Devices , To change Shows and Toggle Full Screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, DPAD up moves to the next index in channels; at the last index the
        // current channel is replayed. With 10 channels, index 9 stays 9.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            try {
                Channel2 newChannel;

                if (currentChannelIndex + 1 < channels.size()) {
                    currentChannelIndex++;
                    newChannel = channels.get(currentChannelIndex);
                } else {
                    newChannel = currentChannel;
                }

                playChannel(newChannel);

                // Show channel info overlay when channel changes
                if (isFullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        channelInfoShownAt = SystemClock.uptimeMillis();
                    } else {
                        channelInfoHidden = false;
                        new Handler().postDelayed(hideChannelInfoRunnable, 1000);

                        channelInfoShownAt = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            // DPAD down moves to the previous index; at index 0, or at -1 before any selection,
            // the current channel is replayed.
            try {
                Channel2 newChannel;
                int newIndex = currentChannelIndex - 1;

                if (newIndex >= 0) {
                    currentChannelIndex = newIndex;
                    newChannel = channels.get(newIndex);
                } else {
                    newChannel = currentChannel;
                }

                playChannel(newChannel);

                // Show channel info overlay when channel changes
                if (isFullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        channelInfoShownAt = SystemClock.uptimeMillis();
                    } else {
                        channelInfoHidden = false;
                        new Handler().postDelayed(hideChannelInfoRunnable, 1000);

                        channelInfoShownAt = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If in fullscreen mode, exit fullscreen, not device fullscreen
            if (isFullscreen) {
                // If channel info is visible, hide it first before exiting fullscreen
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    // In full screen, the first BACK hides a visible overlay and a second BACK
                    // returns to the small window; the event is consumed either way.
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true; // Event handled
            }

            // Outside full screen, BACK first leaves category rearrange mode, then channel
            // rearrange mode, then closes the category panel, and only when none of these apply
            // does it finish the activity.
            if (catListView != null && catListView.reArrangeMode) {
                exitCategoryRearrange();
                return true;
            }
            if (channelsListView != null && channelsListView.reArrangeMode) {
                exitChannelRearrange();
                return true;
            }
            if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    channelsListView.setSelectedPosition(0);
                    channelsListView.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                            com.calretec.link4k.R.anim.bottom_down);
                    catListLayout.startAnimation(bottomDown);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Otherwise, exit the activity
            finish();
        }

        // Keys not returned above, including the DPAD zaps and the finishing BACK, still go to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    // Exit fullscreen mode
    public void exitFullscreen() {
        // Returns to the small window: reselects the playing row, sizes the surface and container
        // for the device type, hides the overlay, restores list focus and clears isFullscreen.
        try {
            // The row is reselected only for an index within the list; an index of -1 throws,
            // which the catch absorbs.
            if (currentChannelIndex < channels.size())
                channelsListView.setSelectedPosition(currentChannelIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams param;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            param = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Sizes are in dp scaled by density: a TV gets 515 x 290, so at density 2.0 the
            // surface is 1030 x 580 pixels; other devices get 622 x 350.
            param.width = (int) (515 * metrics.density);
            param.height = (int) (290 * metrics.density);
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            param = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            param.width = (int) (622 * metrics.density);
            param.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);

        surfaceView.setLayoutParams(param);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            param = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            // The container uses the metrics stored in onCreate while the surface above uses
            // freshly read metrics; on an unchanged display both give the same size.
            param.width = (int) (515 * displayMetrics.density);
            param.height = (int) (290 * displayMetrics.density);
        } else {
            param = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            param.width = (int) (622 * displayMetrics.density);
            param.height = (int) (350 * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(param);

        // Lists become focusable again and the channel list takes focus, so DPAD navigates the
        // lists rather than zapping.
        catListView.setFocusable(true);
        channelsListView.setFocusable(true);
        isFullscreen = false;

        channelsListView.requestFocus();

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Background task started by exitChannelRearrange: it saves the current order of channels
     * under the category's store key and records the category in the SortManagementPref
     * preferences.
     */
    public class SaveChannelOrderTask extends AsyncTask {

        public String categoryKey = "";

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // Nothing is saved without the store, a non-empty list and a category key.
                if (channelStore != null && channels != null && !channels.isEmpty() && currentCategoryKey != null) {

                    Category2 channel = DataStore.findChannelByName(currentCategoryKey);
                    if (channel != null) {
                        if (channel.name != null) {

                            // Favourite and History use their fixed keys; any other category uses
                            // serverUrl + "_" + the id without spaces, for example "_123" for id
                            // "12 3".
                            if (channel.name.equals("Favourite")) {
                                categoryKey = AppConstants.serverUrl + "_" + "Favourite";
                            } else if (channel.name.equals("History")) {
                                categoryKey = AppConstants.serverUrl + "_" + "History";
                            } else {
                                categoryKey = AppConstants.serverUrl + "_" + channel.id.replace(" ", "").trim();
                            }

                            channelStore.saveOrder(channels, categoryKey);

                            // Save custom order preference
                            SharedPreferences preferences = getSharedPreferences("SortManagementPref", MODE_PRIVATE);
                            // The preference key and value both use the id without spaces, for the
                            // special lists too, and apply writes asynchronously.
                            SharedPreferences.Editor editor = preferences.edit();
                            String loadCatId = AppConstants.serverUrl + "_" + channel.id.replace(" ", "").trim();
                            editor.putString(loadCatId, channel.id.replace(" ", "").trim());
                            editor.apply();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {

        }
    }

    /**
     * Background task started by exitCategoryRearrange: it rewrites the stored categories of this
     * server in the current visible order and then appends the hidden ones.
     */
    public class RefreshCategoriesTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                if (categoryDbHelper != null && DataStore.channels != null && !DataStore.channels.isEmpty()) {
                    // Stored categories are cleared only when a visible list exists to replace
                    // them, so an empty list does not wipe the store.
                    categoryDbHelper.clearCategories(AppConstants.serverUrl);
                    categoryDbHelper.insertCategories(DataStore.channels, AppConstants.serverUrl);
                }

                // Hidden categories are inserted after the visible ones, so they stay stored even
                // though they are not shown.
                if (categoryDbHelper != null && hiddenCategories != null && !hiddenCategories.isEmpty()) {
                    categoryDbHelper.insertCategories(hiddenCategories, AppConstants.serverUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {

        }
    }

    /**
     * Playback stops and the player is released whenever the screen is paused; isResumed set to
     * false keeps a stream that resolves late from being prepared.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            isResumed = false;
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
     * isDestroyed is set first so the clock and progress loops stop re-posting, then the player is
     * released.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Coming back from the stopped state replays the last channel, which rebuilds the player
     * through StreamResolveTask.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (currentChannel != null) {
            isResumed = true;
            playChannel(currentChannel);
        }

        Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
    }

    /**
     * Only the flag is restored here; actual playback restarts through onRestart or
     * onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
    }

    /**
     * The base context is wrapped by LocaleContextWrapper before the activity uses it for
     * resources.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * A result for request code 12219 replays the current channel; other results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvBoxExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            isResumed = true;
            playChannel(currentChannel);
        }
    }

    /**
     * PIN dialog for adult categories: an empty entry shows a message, a match with
     * AppConstants.parentalPin loads the category into the list and closes the dialog, and
     * anything else shows an error while keeping the dialog open.
     */
    public void showPinDialog(final Category2 currentCategory) {
        try {
            final Dialog alertDialog = new Dialog(TvBoxExoTvPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(com.calretec.link4k.R.layout.lock_dialog, null);
            final EditText edt = dialogLayout.findViewById(com.calretec.link4k.R.id.lock_et);
            Button button1 = dialogLayout.findViewById(com.calretec.link4k.R.id.lock_ok_button);
            Button button2 = dialogLayout.findViewById(com.calretec.link4k.R.id.lock_cancel_button);

            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(dialogLayout);

            try {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Whitespace-only input counts as empty and does not reach the PIN comparison.
                    if (edt.getText().toString().equals("") || edt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(com.calretec.link4k.R.string.field_cannot_empty),
                                Toast.LENGTH_SHORT).show();
                    } else if (edt.getText().toString().equals(AppConstants.parentalPin)) {

                        final String loadCatId = AppConstants.serverUrl
                                + "_" + currentCategory.id.replace(" ", "").trim();

                        // The load refreshes the adapter and selects the first row because its
                        // flag is true.
                        loadChannelsForCategory(loadCatId, true);

                        if (alertDialog.isShowing())
                            alertDialog.dismiss();

                    } else {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(com.calretec.link4k.R.string.incorrect_pin),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog.isShowing())
                        alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search dialog: a non-blank query closes the dialog and replaces channels with the entries of
     * allChannels whose names contain it, ignoring case; a blank query shows a message and keeps
     * the dialog open.
     */
    public void showSearchDialog() {
        try {
            final Dialog alertDialog = new Dialog(this);
            View dialogLayout;
            LayoutInflater inflater = getLayoutInflater();

            // The TV layout is chosen by the same device test as in onCreate.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                dialogLayout = inflater.inflate(com.calretec.link4k.R.layout.live_tv_search_dialog, null);
            else
                dialogLayout = inflater.inflate(com.calretec.link4k.R.layout.live_search_dialog, null);

            final EditText edt = dialogLayout.findViewById(com.calretec.link4k.R.id.search_et);
            Button button1 = dialogLayout.findViewById(com.calretec.link4k.R.id.search_ok_button);
            Button button2 = dialogLayout.findViewById(com.calretec.link4k.R.id.search_cancel_button);

            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(dialogLayout);

            try {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A blank or whitespace-only query stops here, so the filter below runs only
                    // with text.
                    if (edt != null && edt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoTvPlayerActivity.this,
                                getResources().getString(com.calretec.link4k.R.string.no_text_found_to_search),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }

                        String searchText = edt.getText().toString();

                        try {
                            // An empty query leaves the list unchanged; matching is a
                            // case-insensitive substring test over allChannels, so a search runs
                            // within the category shown.
                            if (searchText.length() != 0) {
                                channels.clear();

                                // keep only the channels whose name contains the search text
                                for (Channel2 item : allChannels) {
                                    if (item.name.toLowerCase().contains(searchText.toLowerCase())) {
                                        channels.add(item);
                                    }
                                }

                                // After filtering, the adapter is refreshed and the first match is
                                // selected; channels stays the same object, so the adapter sees
                                // the new contents.
                                channelsAdapter.notifyDataSetChanged();
                                channelsListView.invalidate();
                                channelsListView.setSelectedPosition(0);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves category rearrange mode, hides the info bar and persists the new category order in
     * the background through RefreshCategoriesTask.
     */
    public void exitCategoryRearrange() {
        Toast.makeText(this, getResources().getString(com.calretec.link4k.R.string.rearrange_mode_is_disabled),
                Toast.LENGTH_LONG).show();
        catListView.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new RefreshCategoriesTask().execute(new String[0]);
    }

    /**
     * Leaves channel rearrange mode, hides the info bar and persists the channel order of the
     * current category in the background through SaveChannelOrderTask.
     */
    public void exitChannelRearrange() {
        Toast.makeText(this, getResources().getString(com.calretec.link4k.R.string.rearrange_mode_is_disabled),
                Toast.LENGTH_LONG).show();
        channelsListView.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveChannelOrderTask().execute(new String[0]);
    }

    /**
     * Loads the channels stored under key into allChannels and, sorted by channel number, into
     * channels. With the flag set it also refreshes the adapter and selects the first row; callers
     * that build a new adapter afterwards pass false. Nothing changes when the store is missing or
     * returns null.
     */
    public final void loadChannelsForCategory(String key, boolean arrangeDpadForFirstCat) {
        try {

            if (channelStore != null) {
                allChannels = channelStore.loadChannels(key);

                if (allChannels != null) {

                    channels.clear();
                    channels.addAll(allChannels);

                    Collections.sort(channels, MultiChannelComparator.channelNumberOrder);

                    if (arrangeDpadForFirstCat) {
                        channelsAdapter.notifyDataSetChanged();
                        channelsListView.invalidate();
                        channelsListView.setSelectedPosition(0);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads DataStore.favouriteIds from the favourite list when channelStore exists, and
     * refreshes the channel list only when refresh is "yes" in any letter case.
     */
    public final void loadFavouriteFlagCheck(String refresh) {
        try {
            if (channelStore != null) {
                String fKey = AppConstants.serverUrl + "_" + "Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(fKey));
            }
            if (refresh.equalsIgnoreCase("yes")) {
                channelsAdapter.notifyDataSetChanged();
                channelsListView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the favourite list: reloads channels, allChannels and DataStore.favouriteIds from the
     * Favourite key, sorts with exoTvOrder, and selects the first row. A missing store throws and
     * the catch leaves the list cleared.
     */
    public final void showFavouriteChannels() {
        try {
            channels.clear();
            DataStore.favouriteIds.clear();
            String fKey = AppConstants.serverUrl + "_" + "Favourite";
            allChannels = channelStore.loadChannels(fKey);
            channels.addAll(allChannels);
            DataStore.favouriteIds.addAll(channelStore.loadChannelNames(fKey));
            Collections.sort(channels, ChannelOrderComparator.exoTvOrder);
            channelsAdapter.notifyDataSetChanged();
            channelsListView.invalidate();
            channelsListView.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the History list in the order the store returns it, with no sort, and selects the
     * first row.
     */
    public final void showHistoryChannels() {
        try {
            channels.clear();
            String hKey = AppConstants.serverUrl + "_" + "History";
            allChannels = channelStore.loadChannels(hKey);
            channels.addAll(allChannels);
            channelsAdapter.notifyDataSetChanged();
            channelsListView.invalidate();
            channelsListView.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
