/*
 * Runs a live TV screen with a category list, a channel list, an IjkVideoView that switches
 * between a windowed box and full screen, and an info overlay with the short EPG and programme
 * progress bars. onCreate inflates the layout, wires the player listeners and starts the clock and
 * progress loops. It then builds the lists through initLiveTvLists and either restores the last
 * watched channel or plays the first channel of the third category. Every playback goes through
 * playChannel, which records history, hands the stream URL to a background StreamRedirectTask and
 * schedules a debounced short-EPG request; the task plays the resolved URL on the UI thread only
 * if it is still the latest one. Most timing uses self-reposting Runnables that compare
 * SystemClock.uptimeMillis with a last-touch field, and all mutable state lives in public fields
 * shared with the listener and callback classes built with this activity.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.calretec.link4k.Rearrange.RearrangeLiveTvChannels;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;

import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.RecentChannelStore;

import app.livetv.RecyclerItemListener;
import app.livetv.IjkBackClickListener;
import app.livetv.IjkEpgLoadCallback;
import app.livetv.IjkEpgErrorLogger;
import app.livetv.IjkEpgResponseCallback;
import app.livetv.IjkErrorLogger;
import app.livetv.ChannelOrderComparator;
import app.livetv.IjkEpgLoadCallback2;
import app.livetv.IjkPlayerErrorLogger;
import app.livetv.IjkEpgResponseCallback2;
import app.livetv.IjkErrorCallback;
import app.livetv.IjkShowControlsRunnable;
import app.livetv.IjkFavouriteClickListener;
import app.livetv.MultiChannelComparator;

import app.model.EpgEntry2;
import app.model.Category2;
import app.model.Channel2;

import app.widget.ListenerRegistry;

import com.bumptech.glide.request.transition.Transition;

import app.util.ProgressCalculator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class TvBoxIjkTvPlayerActivity extends AppCompatActivity {

    /**
     * Display size in pixels of the default display, snapped in onCreate to 1080 or 720 rows and
     * to 1920 or 1280 columns when the raw value falls near those; both are static, so each
     * onCreate overwrites the values of any earlier instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Patterns used by every date and time formatter of the screen; the static initializer sets
     * them before any instance exists, which the shortTimeFormat and timeParser field initializers
     * rely on when they read timePattern.
     */
    public static String datePattern;
    public static String timePattern;
    // Read by the channel list listener of this screen; no code sets it.
    public static int pageSize;

    static {
        new LinkedList<>();
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Debounce windows in milliseconds: the selected row's short EPG loads once 700 ms have passed
     * since the last selection touch, and the playing channel's EPG once 500 ms have passed since
     * the last zap; the other constants give the info overlay's visible time and the progress
     * refresh period.
     */
    private static final long ACCEPTED_DELAY_TO_CATCH_UP = 700;
    private static final long PLAYING_INFO_TOUCH_INTERVAL = 500;
    private static final long SEEK_READY_DELAY            = 1000;
    private static final long INFO_VISIBLE_DURATION       = 5000;
    private static final long PROGRESS_POST_INTERVAL      = 8000;

    /**
     * Locked category names for the current server with the server prefix removed; filled by
     * initLiveTvLists and used there only to split the loaded categories into lockedCategories and
     * the visible list in DataStore.channels.
     */
    public Vector<String> categoryNames = new Vector<String>();
    public Vector<Category2> lockedCategories = new Vector<Category2>();
    /**
     * Rows shown by the channel list and indexed by selectedIndex: a sorted copy of
     * categoryChannels or a search result. It is cleared and refilled in place, so the adapter
     * built on this same Vector shows the change after notifyDataSetChanged.
     */
    public Vector<Channel2> channels = new Vector<Channel2>();
    /**
     * Shared main-thread handler used for every playChannelRunnable post; Handler.removeCallbacks
     * only removes posts made through the same Handler, so retries must go through this field to
     * stay cancellable by playChannel, onPause and onDestroy.
     */
    public Handler handler = new Handler();
    public IjkVideoView videoView;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topRelativeLayout;
    public ImageView sampleImg;
    public ImageView playingSampleImg;
    public ImageView epgSampleImg;
    public TextView programTitle;
    public UiModeManager uiModeManager;
    public String selectedCategory;
    public Channel2 currentChannel;
    /**
     * Index into channels of the playing row, -1 until a channel is chosen; fullscreen D-pad up
     * and down move it by one, and exitFullscreen reselects it in the channel list.
     */
    public int selectedIndex = -1;
    public boolean favouriteMode = false;
    public int channelNumber = 0;
    public int channelCount;
    public String categoryGroup;
    public String categoryName;
    /**
     * True while the video fills the screen; it changes what D-pad up, down and BACK do in
     * onKeyDown, makes loadCategoryRunnable skip category loads, and stops D-pad left from
     * toggling the category panel.
     */
    public boolean fullscreenMode;
    public RecentChannelStore recentStore;
    public CategoryDatabase categoryDb;
    public ChannelDatabase channelDb;
    public LinearLayout rearrangeInfoLayout;
    public TextView channelDescText;
    public RelativeLayout catListLayout;
    public RearrangeLiveTvCat categoryList;
    public RearrangeLiveTvChannels channelList;
    public ShortEpgAdapter shortEpgAdapter;
    public ShortEpgTvAdapter shortEpgTvAdapter;
    public ChannelRecyclerAdapter channelAdapter;
    public ListView shortEpgList;
    /**
     * Unsorted result of the last database load for a category, the favourites or the history; the
     * search dialog filters this list rather than channels, so matches come back in load order.
     */
    public Vector<Channel2> categoryChannels;
    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView channelFullProgram;
    public TextView nextProgramText;
    public TextView nextDateTimeText;
    public TextView categoryNameText;
    public TextView currentDateTimeText;
    public TextView viewingChannelText;
    public TextView channelsCountText;
    public TextView vodDateTimeText;
    public TextView resolutionView;
    public Button searchButton;
    public Button favouriteButton;
    public SeekBar progressBar;
    public SeekBar secondProgressBar;
    public ProgressCalculator progressCalculator;
    public TextView secForwardText;
    public LinearLayout forwardBackwardLayout;
    public com.android.volley.RequestQueue requestQueue;
    public String todayDate;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Both calendars are reset to the current time by each of the four EPG request methods just
     * before their request is queued.
     */
    public Calendar startCalendar;
    public Calendar requestCalendar;
    /**
     * Cleared before each short-EPG request: the playing-channel requests null pendingKey1 through
     * pendingKey6, the selected-row requests null pendingKeyA and pendingKeyB, and all four set
     * pendingKey8 to an empty string.
     */
    public String pendingKey1;
    public String pendingKey2;
    public String pendingKey3;
    public String pendingKey4;
    public String pendingKey5;
    public String pendingKey6;
    public String pendingKey8;
    public String epgStart;
    public String nowTime;
    public String epgEnd;
    /**
     * Reset to zero in onCreate and whenever seekRunnable hides the seek overlay.
     */
    public int seekCount;
    public int seekOffset;
    public boolean seekReady;
    public String resolutionText;
    /**
     * Short EPG entries given to the EPG list adapter in onCreate; progressRunnable treats element
     * 0 as the programme now on air.
     */
    public Vector<EpgEntry2> epgEntries =
            new Vector<EpgEntry2>();
    public String pendingKeyA = null;
    public String pendingKeyB = null;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Set by the error listener and cleared at the start of each playChannel; the completion
     * listener schedules a replay only while it is false, because the error listener has already
     * scheduled one.
     */
    public boolean playbackError;
    public String loginUser;
    public String loginPass;
    public boolean isLoadingChannel;
    /**
     * Ends hideInfoRunnable's one-second re-posting once the overlay is hidden; every path that
     * shows the overlay sets it back to false before posting that runnable.
     */
    public boolean infoHidden = false;
    /**
     * timeParser formats the clock as HH:mm and parses EPG start and end texts with the same
     * pattern, so each parsed Date falls on the same epoch day and only the time of day differs
     * between them.
     */
    public SimpleDateFormat shortTimeFormat =
            new SimpleDateFormat(TvBoxIjkTvPlayerActivity.timePattern);
    public SimpleDateFormat timeParser =
            new SimpleDateFormat(TvBoxIjkTvPlayerActivity.timePattern);
    /**
     * Set only on API 26 and above, where java.time exists: the server zone from AppConstants, the
     * device zone, and formatters for the two patterns.
     */
    public ZoneId zoneId;
    public ZoneId deviceZoneId;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;

    /**
     * Set in onDestroy; clockRunnable and progressRunnable check it before re-posting themselves,
     * which ends both loops.
     */
    public boolean destroyed;
    /**
     * Each flag records that a debounced runnable has done its work; while it is false, a run
     * whose quiet window has not yet passed re-posts itself every 100 ms. The matching
     * lastEpgTouch, lastPlayingTouch, lastSampleTouch and lastInfoTouch hold the uptime each
     * window is measured from.
     */
    public boolean epgScheduled;
    public boolean playingScheduled;
    public boolean sampleScheduled;
    public long lastEpgTouch;
    public long lastPlayingTouch;
    public long lastSampleTouch;
    public long lastInfoTouch;

    // Loads the short EPG of the selected channel once the selection has settled
    public Runnable shortEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                    // Example: with lastEpgTouch at 10000 and runs every 100 ms, the checks at
                    // 10100 through 10700 fail because the gap must exceed 700 ms, and the run at
                    // 10800 loads the EPG.
                    long currentTouchTime = SystemClock.uptimeMillis();
                    if ((currentTouchTime - lastEpgTouch) > ACCEPTED_DELAY_TO_CATCH_UP) {
                        // Setting the flag first means any other queued copy that still finds the
                        // window open will not re-post itself again.
                        epgScheduled = true;
                        epgSampleImg.setVisibility(View.GONE);

                        try {
                            if (channelList == null) return;
                            if (channels == null || channels.isEmpty()) return;

                            // The row is read from the list's selection when the window closes,
                            // not when the runnable was posted, so only the row finally settled on
                            // is fetched; an index outside channels throws and is caught below.
                            Channel2 currentChannel = channels.get(channelList.getSelectedPosition());
                            if (currentChannel == null) return;

                            // Both branches build the same get_short_epg URL for the channel's
                            // stream id with a limit of 50; API 26 and above goes through
                            // requestEpgList, older versions through requestEpgListFallback, which
                            // attach different response and error callbacks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                        "?username=" + AppConstants.username +
                                        "&password=" + AppConstants.password +
                                        "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";

                                requestEpgList(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);

                            } else {

                                final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                        "?username=" + AppConstants.username +
                                        "&password=" + AppConstants.password +
                                        "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";

                                requestEpgListFallback(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);

                            }

                        } catch (Exception ex ) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    // Window still open: try again in 100 ms unless a run has already done the
                    // work.
                    if (!epgScheduled) {
                        Handler handler = new Handler();
                        handler.postDelayed(shortEpgRunnable, 100);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Loads the short EPG of the playing channel once zapping has settled
    public Runnable playingInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                    long currentTouchTime = SystemClock.uptimeMillis();
                    // Measured from lastPlayingTouch, which playChannel refreshes on every zap, so
                    // a burst of zaps less than 500 ms apart ends in one request, for whichever
                    // channel currentChannel holds when the window finally passes.
                    if ((currentTouchTime - lastPlayingTouch) > PLAYING_INFO_TOUCH_INTERVAL) {
                        playingScheduled = true;
                        // Hiding playingSampleImg lets the next playChannel post this runnable
                        // again, since playChannel posts it only when the image is not visible.
                        playingSampleImg.setVisibility(View.GONE);
                        try {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                        "?username=" + AppConstants.username +
                                        "&password=" + AppConstants.password +
                                        "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";

                                requestShortEpg(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);

                            } else {
                                final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                        "?username=" + AppConstants.username +
                                        "&password=" + AppConstants.password +
                                        "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                                requestShortEpgFallback(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);

                            }
                        } catch (Exception ex ) {
                            ex.printStackTrace();
                        }
                        return;
                    }
                    if (!playingScheduled) {
                        Handler handler = new Handler();
                        handler.postDelayed(playingInfoRunnable, 100);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Queues a Volley GET for the selected row's short EPG, with IjkEpgResponseCallback receiving
     * the body and IjkErrorLogger the failure. It locks on the activity so two request methods
     * cannot reset the calendar, date and pending-key fields at once, and creates the request
     * queue on first use so every later request shares it.
     */
    public static void requestEpgList(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, String epgApiUrl, Channel2 currentChannel) {
        synchronized (tvBoxIjkTvPlayerActivity) {
            try {
                tvBoxIjkTvPlayerActivity.startCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.requestCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.todayDate = tvBoxIjkTvPlayerActivity.dateFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                tvBoxIjkTvPlayerActivity.timeFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                if (tvBoxIjkTvPlayerActivity.requestQueue == null) {
                    tvBoxIjkTvPlayerActivity.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(tvBoxIjkTvPlayerActivity);
                }
                tvBoxIjkTvPlayerActivity.pendingKeyA = null;
                tvBoxIjkTvPlayerActivity.pendingKeyB = null;
                tvBoxIjkTvPlayerActivity.pendingKey8 = "";
                com.android.volley.toolbox.StringRequest epgRequest =
                        new com.android.volley.toolbox.StringRequest(Request.Method.GET, epgApiUrl,
                                new IjkEpgResponseCallback(
                                        tvBoxIjkTvPlayerActivity, currentChannel),
                                new IjkErrorLogger(tvBoxIjkTvPlayerActivity));
                tvBoxIjkTvPlayerActivity.requestQueue.add(epgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same steps as requestEpgList, used below API 26; the body goes to IjkEpgLoadCallback2 and
     * failures to IjkPlayerErrorLogger.
     */
    public static void requestEpgListFallback(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, String epgApiUrl, Channel2 currentChannel) {
        synchronized (tvBoxIjkTvPlayerActivity) {
            try {
                tvBoxIjkTvPlayerActivity.startCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.requestCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.todayDate = tvBoxIjkTvPlayerActivity.dateFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                tvBoxIjkTvPlayerActivity.timeFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                if (tvBoxIjkTvPlayerActivity.requestQueue == null) {
                    tvBoxIjkTvPlayerActivity.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(tvBoxIjkTvPlayerActivity);
                }
                tvBoxIjkTvPlayerActivity.pendingKeyA = null;
                tvBoxIjkTvPlayerActivity.pendingKeyB = null;
                tvBoxIjkTvPlayerActivity.pendingKey8 = "";
                com.android.volley.toolbox.StringRequest epgRequest =
                        new com.android.volley.toolbox.StringRequest(Request.Method.GET, epgApiUrl,
                                new IjkEpgLoadCallback2(
                                        tvBoxIjkTvPlayerActivity, currentChannel),
                                new IjkPlayerErrorLogger(tvBoxIjkTvPlayerActivity));
                tvBoxIjkTvPlayerActivity.requestQueue.add(epgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requests the playing channel's short EPG for playingInfoRunnable and progressRunnable on API
     * 26 and above. Besides the shared setup it clears pendingKey1 through pendingKey6 instead of
     * the A and B keys, then hands the body to IjkEpgLoadCallback and failures to
     * IjkEpgErrorLogger.
     */
    public static void requestShortEpg(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, String epgApiUrl, Channel2 currentChannel) {
        synchronized (tvBoxIjkTvPlayerActivity) {
            try {
                tvBoxIjkTvPlayerActivity.startCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.requestCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.todayDate = tvBoxIjkTvPlayerActivity.dateFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                tvBoxIjkTvPlayerActivity.timeFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                if (tvBoxIjkTvPlayerActivity.requestQueue == null) {
                    tvBoxIjkTvPlayerActivity.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(tvBoxIjkTvPlayerActivity);
                }
                tvBoxIjkTvPlayerActivity.pendingKey1 = null;
                tvBoxIjkTvPlayerActivity.pendingKey2 = null;
                tvBoxIjkTvPlayerActivity.pendingKey3 = null;
                tvBoxIjkTvPlayerActivity.pendingKey4 = null;
                tvBoxIjkTvPlayerActivity.pendingKey5 = null;
                tvBoxIjkTvPlayerActivity.pendingKey6 = null;
                tvBoxIjkTvPlayerActivity.pendingKey8 = "";
                com.android.volley.toolbox.StringRequest epgRequest =
                        new com.android.volley.toolbox.StringRequest(Request.Method.GET, epgApiUrl,
                                new IjkEpgLoadCallback(
                                        tvBoxIjkTvPlayerActivity, currentChannel),
                                new IjkEpgErrorLogger(tvBoxIjkTvPlayerActivity));
                tvBoxIjkTvPlayerActivity.requestQueue.add(epgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Below-API-26 counterpart of requestShortEpg, differing only in using IjkEpgResponseCallback2
     * and IjkErrorCallback.
     */
    public static void requestShortEpgFallback(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, String epgApiUrl, Channel2 currentChannel) {
        synchronized (tvBoxIjkTvPlayerActivity) {
            try {
                tvBoxIjkTvPlayerActivity.startCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.requestCalendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.todayDate = tvBoxIjkTvPlayerActivity.dateFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                tvBoxIjkTvPlayerActivity.timeFormat.format(tvBoxIjkTvPlayerActivity.requestCalendar.getTime());
                if (tvBoxIjkTvPlayerActivity.requestQueue == null) {
                    tvBoxIjkTvPlayerActivity.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(tvBoxIjkTvPlayerActivity);
                }
                tvBoxIjkTvPlayerActivity.pendingKey1 = null;
                tvBoxIjkTvPlayerActivity.pendingKey2 = null;
                tvBoxIjkTvPlayerActivity.pendingKey3 = null;
                tvBoxIjkTvPlayerActivity.pendingKey4 = null;
                tvBoxIjkTvPlayerActivity.pendingKey5 = null;
                tvBoxIjkTvPlayerActivity.pendingKey6 = null;
                tvBoxIjkTvPlayerActivity.pendingKey8 = "";
                com.android.volley.toolbox.StringRequest epgRequest =
                        new com.android.volley.toolbox.StringRequest(Request.Method.GET, epgApiUrl,
                                new IjkEpgResponseCallback2(
                                        tvBoxIjkTvPlayerActivity, currentChannel),
                                new IjkErrorCallback(tvBoxIjkTvPlayerActivity));
                tvBoxIjkTvPlayerActivity.requestQueue.add(epgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the channel info overlay and arms its auto-hide. If the overlay is already visible
     * only lastInfoTouch is refreshed, which pushes the hide back; otherwise infoHidden is cleared
     * and hideInfoRunnable is posted after one second, so it starts polling well before the
     * five-second window ends. enterFullscreen and onKeyDown repeat the same sequence inline.
     */
    public static void showChannelInfo(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity) {
        try {
            if (tvBoxIjkTvPlayerActivity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                tvBoxIjkTvPlayerActivity.lastInfoTouch = SystemClock.uptimeMillis();
                return;
            }

            tvBoxIjkTvPlayerActivity.infoHidden = false;
            Handler handler = new Handler();
            handler.postDelayed(tvBoxIjkTvPlayerActivity.hideInfoRunnable, 1000);
            tvBoxIjkTvPlayerActivity.lastInfoTouch = SystemClock.uptimeMillis();
            tvBoxIjkTvPlayerActivity.channelInfoLayout.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Hides the channel info layout once it has not been touched for a while
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                // Example: shown at uptime 0, the checks at 1000 through 5000 fail because the gap
                // must exceed 5000 ms, and the check at 6000 hides the overlay; a touch at 3000
                // moves the hide to the check at 9000.
                if ((currentTouchTime - lastInfoTouch) > INFO_VISIBLE_DURATION) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else if (!infoHidden) {
                    Handler handler = new Handler();
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Hides the seek overlay once seeking has settled
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                if ((currentTouchTime - 0L) > SEEK_READY_DELAY) {
                    seekReady = true;
                    if (secForwardText != null) {
                        // Resets the seek counters, hides the seek overlay and shows the channel
                        // info in its place, whose own timer then hides it.
                        seekCount = 0;
                        seekOffset = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo(TvBoxIjkTvPlayerActivity.this);
                    }
                } else if (!seekReady) {
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sets both progress bars to how far the programme in currentProgramInfo has run. Start, now
     * and end are HH:mm texts parsed by timeParser, so they compare as times of one day; the
     * elapsed and total spans in milliseconds go to progressCalculator.progressPercent, whose
     * result is written to bars whose maximum onCreate set to 100. The epgStart, nowTime and
     * epgEnd fields are overwritten as a side effect, and a parse failure is caught so the bars
     * keep their old value.
     */
    public static void updateEpgProgress(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, EpgEntry2 currentProgramInfo) {
        try {
            Calendar calendar = Calendar.getInstance();
            tvBoxIjkTvPlayerActivity.epgStart = String.valueOf(currentProgramInfo.startTime);
            tvBoxIjkTvPlayerActivity.nowTime = tvBoxIjkTvPlayerActivity.timeParser.format(calendar.getTime());
            tvBoxIjkTvPlayerActivity.epgEnd = String.valueOf(currentProgramInfo.endTime);
            Date start = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.epgStart);
            Date now = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.nowTime);
            Date end = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.epgEnd);
            int percentage;
            // for next day condition only
            if ((tvBoxIjkTvPlayerActivity.epgStart.contains("PM") || tvBoxIjkTvPlayerActivity.epgStart.contains("pm"))
                    && (tvBoxIjkTvPlayerActivity.nowTime.contains("AM") || tvBoxIjkTvPlayerActivity.nowTime.contains("am"))) {
                // Branch taken when the start text carries a PM marker and the current text an AM
                // marker: the span is start minus now, and 24 hours are added to both the elapsed
                // and the total seconds.
                long millis2 = start.getTime() - now.getTime();

                // Splitting a span into hours, minutes and seconds and summing them back only
                // drops the sub-second remainder: 5400500 ms gives 1 h, 30 min and 0 s, which is
                // 5400 s.
                int hours = (int) (millis2 / (1000 * 60 * 60));
                int minutes = (int) (millis2 / (1000 * 60)) % 60;
                int seconds = (int) (millis2 / 1000) % 60;
                long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                millis2 = end.getTime() - start.getTime();
                hours = (int) (millis2 / (1000 * 60 * 60));
                minutes = (int) (millis2 / (1000 * 60)) % 60;
                seconds = (int) (millis2 / 1000) % 60;
                long totalInSeconds = TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                percentage = tvBoxIjkTvPlayerActivity.progressCalculator.progressPercent(
                        (currentInSeconds * 1000), (totalInSeconds * 1000));
            } else {
                // Same-day case: elapsed is now minus start and total is end minus start. Example:
                // start 20:00, end 21:00 and now 20:15 give 900 s elapsed and a total of 3600000
                // ms.
                long millis2 = now.getTime() - start.getTime();
                int hours = (int) (millis2 / (1000 * 60 * 60));
                int minutes = (int) (millis2 / (1000 * 60)) % 60;
                int seconds = (int) (millis2 / 1000) % 60;
                long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                millis2 = end.getTime() - start.getTime();
                hours = (int) (millis2 / (1000 * 60 * 60));
                minutes = (int) (millis2 / (1000 * 60)) % 60;
                seconds = (int) (millis2 / 1000) % 60;
                long totalMillis = (TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000;
                // A negative total means the end is earlier in the day than the start.
                // SimpleDateFormat is lenient by default, so "24:00" parses as midnight of the
                // next day, and the total becomes start-to-midnight plus midnight-to-end. Example:
                // start 23:00 and end 01:00 give 1 h + 1 h = 7200000 ms; at 23:30 the elapsed 1800
                // s is passed against it.
                if (totalMillis < 0) {
                    // the programme runs past midnight
                    Date midnight = tvBoxIjkTvPlayerActivity.timeParser.parse("24:00");
                    Date dayStart = tvBoxIjkTvPlayerActivity.timeParser.parse("00:00");
                    long beforeMidnight = midnight.getTime() - start.getTime();
                    totalMillis = end.getTime() - dayStart.getTime() + beforeMidnight;
                }
                // convert to milli seconds to calculate progress
                percentage = tvBoxIjkTvPlayerActivity.progressCalculator.progressPercent(
                        (currentInSeconds * 1000), totalMillis);
            }
            // Both bars get the same value here, whereas updateEpgChannelProgress sets only the
            // first one.
            tvBoxIjkTvPlayerActivity.progressBar.setProgress(percentage);
            tvBoxIjkTvPlayerActivity.secondProgressBar.setProgress(percentage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same progress arithmetic as updateEpgProgress, applied to a programme of programChannel:
     * nothing happens when programChannel is null, only progressBar is set, and in the same-day
     * and past-midnight cases the percentage is also stored in programChannel.progress, while the
     * PM-to-AM branch sets only the bar.
     */
    public static void updateEpgChannelProgress(TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity, EpgEntry2 currentProgramInfo, Channel2 programChannel) {
        if (programChannel != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                tvBoxIjkTvPlayerActivity.epgStart = String.valueOf(currentProgramInfo.startTime);
                tvBoxIjkTvPlayerActivity.nowTime = tvBoxIjkTvPlayerActivity.timeParser.format(calendar.getTime());
                tvBoxIjkTvPlayerActivity.epgEnd = String.valueOf(currentProgramInfo.endTime);
                Date start = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.epgStart);
                Date now = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.nowTime);
                Date end = tvBoxIjkTvPlayerActivity.timeParser.parse(tvBoxIjkTvPlayerActivity.epgEnd);
                // for next day condition only
                if ((tvBoxIjkTvPlayerActivity.epgStart.contains("PM") || tvBoxIjkTvPlayerActivity.epgStart.contains("pm"))
                        && (tvBoxIjkTvPlayerActivity.nowTime.contains("AM") || tvBoxIjkTvPlayerActivity.nowTime.contains("am"))) {
                    long millis2 = start.getTime() - now.getTime();

                    int hours = (int) (millis2 / (1000 * 60 * 60));
                    int minutes = (int) (millis2 / (1000 * 60)) % 60;
                    int seconds = (int) (millis2 / 1000) % 60;
                    long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                    millis2 = end.getTime() - start.getTime();
                    hours = (int) (millis2 / (1000 * 60 * 60));
                    minutes = (int) (millis2 / (1000 * 60)) % 60;
                    seconds = (int) (millis2 / 1000) % 60;
                    long totalInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                    int percentage = tvBoxIjkTvPlayerActivity.progressCalculator.progressPercent(
                            (currentInSeconds * 1000), (totalInSeconds * 1000));

                    tvBoxIjkTvPlayerActivity.progressBar.setProgress(percentage);
                } else {
                    long millis2 = now.getTime() - start.getTime();
                    int hours = (int) (millis2 / (1000 * 60 * 60));
                    int minutes = (int) (millis2 / (1000 * 60)) % 60;
                    int seconds = (int) (millis2 / 1000) % 60;
                    long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    millis2 = end.getTime() - start.getTime();
                    hours = (int) (millis2 / (1000 * 60 * 60));
                    minutes = (int) (millis2 / (1000 * 60)) % 60;
                    seconds = (int) (millis2 / 1000) % 60;
                    long totalMillis = (TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000;
                    int percentage;
                    if (totalMillis < 0) {
                        // the programme runs past midnight
                        Date midnight = tvBoxIjkTvPlayerActivity.timeParser.parse("24:00");
                        Date dayStart = tvBoxIjkTvPlayerActivity.timeParser.parse("00:00");
                        long beforeMidnight = midnight.getTime() - start.getTime();
                        long totalWithMidnight = end.getTime() - dayStart.getTime() + beforeMidnight;
                        percentage = tvBoxIjkTvPlayerActivity.progressCalculator.progressPercent(
                                (currentInSeconds * 1000), totalWithMidnight);
                    } else {
                        // convert to milli seconds to calculate progress
                        percentage = tvBoxIjkTvPlayerActivity.progressCalculator.progressPercent(
                                (currentInSeconds * 1000), totalMillis);
                    }

                    tvBoxIjkTvPlayerActivity.progressBar.setProgress(percentage);
                    programChannel.progress = percentage;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Stretches the video view and the layout around it to MATCH_PARENT with zero margins, gives
     * the video focus, and makes both lists unfocusable so the D-pad cannot move focus back into
     * them while fullscreenMode turns up and down into channel changes.
     */
    public void enterFullscreen() {

        // To make full screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams categoryListParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();

        categoryListParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        categoryListParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        categoryListParams.alignWithParent = true;
        categoryListParams.leftMargin = 0;
        categoryListParams.topMargin = 0;
        categoryListParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(categoryListParams);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreenMode = true;
        // Shows the info overlay with the same refresh-or-arm logic as showChannelInfo, so
        // entering full screen always displays the channel details for five seconds or more.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouch = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler handler = new Handler();
            handler.postDelayed(hideInfoRunnable, 1000);
            lastInfoTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(TvBoxIjkTvPlayerActivity.this);
    }
    /**
     * Returns to the windowed layout: reselects the playing row, shrinks the video to a fixed box
     * in dp, hides the info overlay, makes both lists focusable again and hands focus to the
     * channel list.
     */
    public void exitFullscreen() {
        // To make windowed
        try {
            // Only an index below channels.size() is reselected, so a selectedIndex left over from
            // a longer list is not applied to the current one.
            if (selectedIndex < channels.size()) {
                channelList.setSelectedPosition(selectedIndex);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The box depends on device type: 515 x 290 dp on TV-class devices and 622 x 350 dp
        // otherwise; at density 1.5 the TV box becomes 772 x 435 px after the int cast drops the
        // fraction.
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            layoutParams.width = (int) (displayMetrics.density * 515f);
            layoutParams.height = (int) (displayMetrics.density * 290f);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(layoutParams);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams categoryListParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();

            // The surrounding layout is sized from the metrics captured in onCreate while the
            // video view uses freshly read ones; both give the same size unless the display
            // density has changed since.
            categoryListParams.width = (int) (515f * this.displayMetrics.density);
            categoryListParams.height = (int) (this.displayMetrics.density * 290f);
            videoViewLayout.setLayoutParams(categoryListParams);
            categoryList.setFocusable(true);
            channelList.setFocusable(true);


        } else {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            layoutParams.width = (int) (displayMetrics.density * 622f);
            layoutParams.height = (int) (displayMetrics.density * 350f);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(layoutParams);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams categoryListParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();

            categoryListParams.width = (int) (622f * this.displayMetrics.density);
            categoryListParams.height = (int) (this.displayMetrics.density * 350f);
            videoViewLayout.setLayoutParams(categoryListParams);
            categoryList.setFocusable(true);
            channelList.setFocusable(true);


        }
        fullscreenMode = false;
        channelList.requestFocus();

        HomeActivity.hideSystemUi(TvBoxIjkTvPlayerActivity.this);
    }

    /**
     * Creates the stores, clears all list state, loads this server's categories, moves locked ones
     * into lockedCategories and sorts the rest into DataStore.channels, which here holds
     * categories and backs the category adapter. It also registers click, long-click and focus
     * listeners on both lists and installs the D-pad handlers that open and close the category
     * panel. onCreate calls it before any restore, so channelDb and recentStore exist from then
     * on.
     */
    public final void initLiveTvLists() {
        try {
            recentStore = new RecentChannelStore(this);
            categoryDb = new CategoryDatabase(this);
            channelDb= new ChannelDatabase(this);
            categoryNames.clear();
            lockedCategories.clear();
            DataStore.channels.clear();
            channels.clear();
            selectedCategory = "";

            CategoryBlockStore categoryBlockStore = new CategoryBlockStore(this);
            // Locked names are stored with the server URL as prefix; only entries for the current
            // server are kept, with the prefix stripped, so serverUrl followed by Sports becomes
            // Sports and entries of other servers are skipped.
            Vector<String> selCatNames = categoryBlockStore.getEntries("catptable");
            if (!selCatNames.isEmpty()) {
                for (String oriCatName : selCatNames) {
                    if (oriCatName.startsWith(AppConstants.serverUrl)) {
                        String changedName = oriCatName.substring(AppConstants.serverUrl.length());
                        categoryNames.add(changedName);
                    }
                }
            }

            categoryList = findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // Listeners are registered through ListenerRegistry for each list, and each listener
            // is built with this activity so it can read and change the public fields above.
            ListenerRegistry.of(categoryList).longClickListener = new RecyclerItemListener(this);
            ListenerRegistry.of(categoryList).clickListener = new app.livetv.listeners.TvPlayerCategoryListener(this, 5);
            ListenerRegistry.of(categoryList).focusListener = new app.livetv.listeners.CategoryKeyListener(this, 7);
            ListenerRegistry.of(channelList).longClickListener = new app.livetv.listeners.NormalPlayerCategoryListener(this, 4);
            ListenerRegistry.of(channelList).clickListener = new app.livetv.listeners.ChannelSelectListener(this, 6);
            ListenerRegistry.of(channelList).focusListener = new RecyclerItemListener(this);


            Vector<Category2> categories2 = categoryDb.loadCategories(AppConstants.serverUrl);

            for (Category2 category2 : categories2) {
                // Membership is by exact name; anything not matched, a null entry included, goes
                // to the visible list.
                if (category2 != null && categoryNames.contains(category2.name))
                    lockedCategories.add(category2);
                else DataStore.channels.add(category2);

            }


            // Sorted before the adapter is built, so every position used afterwards, such as the
            // default index 2, refers to the sorted order.
            Collections.sort(DataStore.channels, ChannelOrderComparator.ijkOrder);

            CategoryRecyclerAdapter categoryAdapter = new CategoryRecyclerAdapter(TvBoxIjkTvPlayerActivity.this, DataStore.channels, uiModeManager, displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);
            categoryList.requestFocus();
            // Position 2, the third category, is preselected; initFirstChannelView loads that same
            // index when more than two categories exist.
            categoryList.setSelectedPosition(2);

            channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {

                    // In windowed mode D-pad left on the channel list toggles the category panel,
                    // sliding it down out of view or up into view with focus on the category list.
                    // Returning false leaves the key to the grid's own handling as well.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        try {
                            if (!fullscreenMode) {
                                if (catListLayout.getVisibility() == View.VISIBLE) {
                                    catListLayout.setVisibility(View.GONE);
                                    Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                                    catListLayout.startAnimation(animation);
                                } else {
                                    catListLayout.setVisibility(View.VISIBLE);
                                    Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up);
                                    catListLayout.startAnimation(animation);
                                    categoryList.requestFocus();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    return false;
                }
            });
            categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(KeyEvent keyEvent) {

                    // D-pad right leaves the category list for the first channel row and closes
                    // the panel. The search and favourite buttons take no focus for 500 ms while
                    // focus moves to the channel list, then become focusable again.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);
                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();
                                catListLayout.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(animation);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                    }else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        // D-pad left on the category list makes the same hand-over to the first
                        // channel row and closes the panel, without touching the buttons.
                        try {
                            channelList.setSelectedPosition(0);
                            channelList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(animation);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    return false;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Default start when there is nothing to restore: opens the category panel, loads the third
     * category when more than two exist, builds the channel adapter over channels, sets the
     * counter and title and plays the first row. The channel list stays INVISIBLE until a runnable
     * posted for 1.5 s later shows it.
     */
    public final void initFirstChannelView() {
        try {

            catListLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(animation);

            if (DataStore.channels.size() > 2) {
                // playFirstItem is false because channelAdapter is only built further down, and
                // the true path calls notifyDataSetChanged on it. The key is serverUrl, an
                // underscore and the category id with spaces removed, so id "12 4" gives
                // serverUrl_124.
                loadChannelsByKey(AppConstants.serverUrl + "_" + DataStore.channels.get(2).id.replace(" ", "").trim(), false);
                categoryName = DataStore.channels.get(2).id;
                categoryGroup = DataStore.channels.get(2).name;

            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);

            try {

                if (channels != null && !channels.isEmpty()) {
                    channelCount = channels.size();
                    // Init playlist counter
                    if (channelsCountText != null) {
                        // Counter text is (position / total), for example (1 / 25) for a category
                        // of 25 channels.
                        String playlistCounter = "(1 / " +channelCount + ")";
                        channelsCountText.setText(playlistCounter);
                    }
                    viewingChannelText.setText(channels.get(0).number + ". " + channels.get(0).name);
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // categoryChannels is the unsorted load result; the first row shown in the sorted
            // channels list is played.
            if (categoryChannels == null || categoryChannels.isEmpty()) return;
            // selectedIndex 0 matches the row being played, so later fullscreen D-pad changes step
            // from the first channel.
            selectedIndex = 0;
            playChannel(channels.get(0));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Central entry for every playback: resets the second bar and the error flag, cancels a
     * pending retry, records the channel as most recent, builds the stream URL and starts a
     * StreamRedirectTask, then updates the overlay by scheduling the playing-channel EPG, adding
     * the channel to history, setting the favourite label and loading the logo. Retries, zapping,
     * restores and onRestart all come through here; a null channel is ignored.
     */
    public void playChannel (Channel2 channelInfo) {
        if (channelInfo == null) return;
        if(secondProgressBar != null)secondProgressBar.setProgress(0);
        playbackError = false;
        // A retry posted by the buffering or error listener for an earlier attempt is dropped, so
        // it cannot replay after the user has moved on.
        handler.removeCallbacks(playChannelRunnable);
        String cName = channelInfo.name;
        try {
            if (recentStore != null && categoryName != null && categoryGroup != null && cName != null) {
                // The recent channel is saved only when the category group contains none of the
                // listed words; otherwise the last saved entry stays, and onCreate restores that
                // one on the next start.
                if (!categoryGroup.toLowerCase().contains("adults") && !categoryGroup.toLowerCase().contains("adult") && !categoryGroup.contains("ADULT") && !categoryGroup.contains("ADULTS") && !categoryGroup.toLowerCase().contains("xxx") && !categoryGroup.contains("XXX") && !categoryGroup.toLowerCase().contains("porn") && !categoryGroup.contains("PORN") && !categoryGroup.contains("18+") && !categoryGroup.equalsIgnoreCase("FOR ADULTS") && !categoryGroup.equalsIgnoreCase("ADULTS")) {
                    Log.d("TvBoxExoTvPlayerAct", "savePlayerChannelAndCatInfoToDB: "+ categoryName+ " "+ categoryGroup+ " "+ cName);
                    recentStore.save(categoryName, categoryGroup, cName);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        final String streamId = channelInfo.streamId;
        // The stream URL is serverUrl, login user, login password and stream id joined by slashes;
        // the credentials were copied from AppConstants in onCreate.
        final String playUrl = AppConstants.serverUrl + "/" + loginUser + "/" + loginPass + "/" + streamId;

        // resolve redirects off the UI thread, then start playback
        latestStreamUrl = playUrl;
        // latestStreamUrl was set just before the thread starts, so when two zaps overlap, the
        // first task finds a newer URL on its UI-thread step and does not play.
        new Thread(new StreamRedirectTask(this, playUrl)).start();

        Log.d("Rowan", "ijkVideoView Actually Starts ");
        // From here currentChannel names this channel; playingInfoRunnable, playChannelRunnable
        // and the favourite label check below all read it.
        currentChannel = channelInfo;
        try {
            // playingSampleImg acts as the pending flag of the playing-channel EPG load: if it is
            // visible a load is already waiting and only its window is extended; otherwise the
            // flag is reset, the runnable posted and the image shown.
            if (playingSampleImg.getVisibility() == View.VISIBLE) {
                lastPlayingTouch = SystemClock.uptimeMillis();
            } else {
                playingScheduled = false;
                new Handler().postDelayed(playingInfoRunnable, 100);
                lastPlayingTouch = SystemClock.uptimeMillis();
                playingSampleImg.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }

        try {
            String historyCategoryName = AppConstants.serverUrl + "_History";
            // History holds each channel name once; a name already present is not inserted again,
            // so replaying a channel adds no duplicate.
            if (currentChannel != null && channelDb != null && !channelDb.loadChannelNames(historyCategoryName).contains(currentChannel.name)) {
                channelDb.insertChannel(currentChannel, historyCategoryName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String favouriteCategoryName = AppConstants.serverUrl + "_Favourite";
            if (currentChannel != null && channelDb != null) {
                // The button offers removal when the channel's name is among this server's
                // favourites, and adding otherwise.
                if (channelDb.loadChannelNames(favouriteCategoryName).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        channelFullName.setText(channelInfo.number + ". " + channelInfo.name);

        try {
            com.bumptech.glide.RequestBuilder<Drawable> requestLogo;
            // An empty icon URL loads the placeholder drawable directly; otherwise the placeholder
            // shows while the logo loads and again if it fails.
            if (channelInfo.streamIcon.isEmpty()) requestLogo = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
            else requestLogo = Glide.with(this).load(channelInfo.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2);
            requestLogo.into(channelFullLogo);
        } catch (Exception ex ) {
            ex.printStackTrace();
        }

        Log.d("Rowan", "at the end of play NewLiveChannels ");
    }

    /**
     * Restores a last-watched favourite: switches to favourite mode, loads and sorts the
     * favourites, and if one named channelName exists, selects it, goes full screen, plays it and
     * sets the counter. If the database is missing, the list is empty or the name is not found, it
     * falls back to initFirstChannelView.
     */
    public final void restoreFavourite(String channelName) {
        try {
            favouriteMode = true;
            // These are the values playChannel passes to recentStore.save for any favourite played
            // next.
            categoryName = "0";
            categoryGroup = "Favourite";
            categoryNameText.setText("Favourite");

            if (channelDb != null) {
                channels.clear();
                DataStore.favouriteIds.clear();
                final String favouriteCatName = AppConstants.serverUrl + "_Favourite";
                channels.addAll(channelDb.loadChannels(favouriteCatName));
                DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favouriteCatName));
                Collections.sort(channels, MultiChannelComparator.ijkChannelOrder);
                if (channels != null && !channels.isEmpty()) {
                    channelAdapter = new ChannelRecyclerAdapter(TvBoxIjkTvPlayerActivity.this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    // Lookup is by exact name and stops at the first match; pos stays -1 when
                    // nothing matches.
                    int pos = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(channelName)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        selectedIndex = pos;
                        categoryList.setSelectedPosition(0);
                        Channel2 item = channels.get(pos);
                        if (item != null) {
                            channelList.setSelectedPosition(pos);
                            enterFullscreen();
                            playChannel(item);

                            try {
                                // Init playlist counter
                                channelNumber = pos + 1;
                                channelCount = channels.size();
                                if (channelsCountText != null) {
                                    String playlistCounter = "(" + channelNumber + " / " + channelCount + ")";
                                    channelsCountText.setText(playlistCounter);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        }
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                    } else Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                } else Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
            }else Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
            initFirstChannelView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Replaces channels with the stored channels for key, sorted by
     * MultiChannelComparator.ijkChannelOrder, and keeps the unsorted result in categoryChannels,
     * which takes the result even when it is null while channels is then left as it was. With
     * playFirstItem true it refreshes the adapter and selects row 0; it never starts playback.
     */
    public final void loadChannelsByKey(String key, boolean playFirstItem) {
        try {
            if (channelDb != null) {
                categoryChannels = channelDb.loadChannels(key);
                if (categoryChannels != null) {
                    channels.clear();
                    channels.addAll(categoryChannels);

                    Collections.sort(channels, MultiChannelComparator.ijkChannelOrder);
                    if (playFirstItem) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Reloads DataStore.favouriteIds, the favourite names shared with the channel adapter, and
     * redraws the list only when the argument equals yes in any letter case; any other string,
     * such as no, just reloads the names.
     */
    public final void refreshFavourites(String playFirstItem) {
        try {
            if (channelDb != null) {
                final String favouriteCatName = AppConstants.serverUrl + "_Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favouriteCatName));
            }
            if (playFirstItem.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the favourites: channels gets them sorted, favouriteIds gets their names, and the
     * first row is selected without playing anything.
     */
    public final void loadFavourites() {
        try {
            channels.clear();
            DataStore.favouriteIds.clear();
            final String favouriteCatName = AppConstants.serverUrl + "_Favourite";
            categoryChannels = channelDb.loadChannels(favouriteCatName);
            channels.addAll(categoryChannels);
            DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favouriteCatName));
            Collections.sort(channels, MultiChannelComparator.ijkChannelOrder);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the history in stored order, unlike categories and favourites which are sorted, and
     * leaves favouriteIds unchanged.
     */
    public final void loadHistory() {
        try {
            channels.clear();
            final String historyCatName = AppConstants.serverUrl + "_History";
            categoryChannels = channelDb.loadChannels(historyCatName);
            channels.addAll(categoryChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the screen in a fixed order: layout for the device type, window flags, background,
     * screen size, EPG adapter, overlay views and buttons, player listeners, clock and progress
     * loops, then initLiveTvLists and finally the restore or the default channel. initLiveTvLists
     * must come before the restore because it creates recentStore and channelDb and fills
     * DataStore.channels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("TvBoxExoTvPlayerAct", "onCreate 11: "+ isTablet+ " "+displayMetrics.densityDpi+" "+ displayMetrics.density + " "+
                displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV-class devices get the _tv layout; the same check later picks the EPG adapter, the
        // search dialog layout and the windowed video size.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_ijk_tv_player_tv);
        }
        else {
            setContentView(R.layout.activity_tv_box_ijk_tv_player);
        }
        // Tablets also hide the action bar and the system UI; other devices only keep the screen
        // on and set the fullscreen flag.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(TvBoxIjkTvPlayerActivity.this);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            // The background drawable is loaded through Glide into a custom target that sets it on
            // the top layout; a cleared or failed load, or an exception here, falls back to the
            // settings background colour.
            Glide.with(this).load(R.drawable.live_tv_back).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable d = (Drawable) resource;
                    topRelativeLayout.setBackground(d);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable d) {
                }
            });

        } catch (Exception ex) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkTvPlayerActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: "+ metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("TvBoxExoTvPlayerAct", "Height: "+ screenHeight);
        // Near-standard sizes are snapped to exact values: a height of 1200 becomes 1080 and 700
        // becomes 720, a width of 1900 becomes 1920 and 1300 becomes 1280; values outside these
        // open ranges are kept.
        if(screenHeight>1000 && screenHeight<1400) // for 1080
            screenHeight = 1080;
        else if(screenHeight>650 && screenHeight<800)  //for 720
            screenHeight = 720;
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("TvBoxExoTvPlayerAct", "Width: "+ screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) // Full HD
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350) //For HD
            screenWidth = 1280;

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            // Both adapters are given epgEntries, the same Vector that progressRunnable reads; the
            // list is made unfocusable so the D-pad does not move into it.
            shortEpgTvAdapter = new ShortEpgTvAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgTvAdapter);
        }
        else {
            shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);
        catListLayout = findViewById(R.id.cat_list_layout);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            // The search and favourite buttons start invisible, with IjkShowControlsRunnable
            // posted to run 1300 ms later; the favourite click listener gets the favourite
            // category key, serverUrl followed by _Favourite.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new IjkShowControlsRunnable(this), 1300);
            searchButton.setOnClickListener(new IjkBackClickListener(this));
            final String favouriteCatName = AppConstants.serverUrl + "_Favourite";
            if (currentChannel != null && channelDb != null) {
                if (channelDb.loadChannelNames(favouriteCatName).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new IjkFavouriteClickListener(this,favouriteCatName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        programTitle= (TextView) findViewById(R.id.viewing_channel_program);
        channelDescText = findViewById(R.id.viewing_channel_desc);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountText = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        categoryNameText = findViewById(R.id.channels_category);

        currentDateTimeText = findViewById(R.id.current_program_date_time);
        nextProgramText = findViewById(R.id.channel_next_full_program);
        nextDateTimeText = findViewById(R.id.next_program_date_time);

        // Both bars run from 0 to 100, the range the progress updates write into.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        secondProgressBar = findViewById(R.id.progressBar2);
        secondProgressBar.setProgress(0);
        secondProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();

        seekCount = 0;
        seekOffset = 0;
        secForwardText = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            loginUser = AppConstants.username;
            loginPass = AppConstants.password;

            favouriteMode = false;
            isLoadingChannel = false;

            refreshFavourites("no");

            // The video starts unfocusable; enterFullscreen makes it focusable and exitFullscreen
            // clears that again.
            videoView =
                    (IjkVideoView) findViewById(R.id.video_window);
            videoView.clearFocus();
            videoView.setFocusable(false);

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        // onPrepared shows the decoded size as width x height, for example 1920 x
                        // 1080, then installs the info listener on the prepared player.
                        if (resolutionView != null) {
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }

                        try {
                            StreamApi.qualityLabel(mp.getVideoWidth());
                            currentChannel.name.contains("HEVC");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                            switch (what) {
                                // Rendering start or buffering end means playback is running: the
                                // covering videoViewLayout is hidden and any pending retry on the
                                // shared handler is cancelled.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null) {
                                                videoViewLayout.setVisibility(View.GONE);
                                            }
                                            handler.removeCallbacks(playChannelRunnable);

                                        }
                                    });
                                    break;
                                // Buffering start schedules playChannelRunnable on the shared
                                // handler for 20 s later; if buffering ends first, the case above
                                // removes it.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // if stuck buffering for 20 seconds, then try to reload
                                            handler.postDelayed(playChannelRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });


// Error listener
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // On a player error a replay of currentChannel is scheduled after 4 s, the
                    // info overlay is shown for 2 s if it was hidden, and the system UI is hidden
                    // again after 3 s.
                    playbackError=true;
                    handler.postDelayed(playChannelRunnable, 4000);
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(TvBoxIjkTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });

// Completion listener
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    // A stream that ends without an error is replayed after 200 ms; after an error
                    // the error listener has already posted a replay, so none is added here.
                    if (!playbackError)
                        handler.postDelayed(playChannelRunnable, 200);
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the video toggles between full screen and the windowed box.
                    if (!fullscreenMode)
                        enterFullscreen();
                    else exitFullscreen();
                }
            });

            sampleImg = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            // initialize the channel order rearrange mode
            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            // Hidden at start; saveCategoryOrder and saveChannelOrder hide it again when
            // rearranging ends.
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                vodDateTimeText = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // The clock shows the current HH:mm now, and clockRunnable refreshes it every 20
                // s.
                vodDateTimeText.setText(sdf.format(cal.getTime()));
                Handler handler = new Handler();
                handler.postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // java.time types exist only from API 26, so on older devices the zone and formatter
            // fields stay null and the fallback request methods are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                zoneId = ZoneId.of(AppConstants.timeZoneId);
                deviceZoneId = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConstants.timeZoneId + " " + zoneId + " " + deviceZoneId);
            }
            // The progress loop starts 3 s after creation and then re-posts itself every 8 s until
            // destroyed.
            new Handler().postDelayed(progressRunnable, 3000);

            initLiveTvLists();
            String catId = recentStore.getCatId();
            String freshLoadMessage;
            if (catId != null && !catId.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String recentCatId = recentStore.getCatId();
                String catName = recentStore.getCatName();
                String chName = recentStore.getChName();
                // Any empty category id, group or channel name ends onCreate here, without the
                // default channel view.
                if (recentCatId == null || recentCatId.isEmpty()) return;
                if (catName == null || catName.isEmpty()) return;
                if (chName == null || chName.isEmpty()) return;

                Log.d("TvBoxExoTvPlayerAct", "onCreate1: "+ recentCatId);
                Log.d("TvBoxExoTvPlayerAct", "onCreate2: "+ catName);
                Log.d("TvBoxExoTvPlayerAct", "onCreate4: "+ chName);

                // A favourite is restored through restoreFavourite, which has its own fallback to
                // the default view.
                if (catName.equalsIgnoreCase("Favourite")) {
                    restoreFavourite(chName);
                    return;
                }
                // The saved category is loaded only when more than two categories exist, the same
                // condition initFirstChannelView uses; the adapter is built after the load over
                // the same channels Vector.
                if (DataStore.channels.size() > 2) {
                    loadChannelsByKey(AppConstants.serverUrl + "_" + recentCatId.replace(" ", "").trim(), false);
                    categoryName = recentCatId;
                    categoryGroup = catName;
                }
                channelAdapter = new ChannelRecyclerAdapter(TvBoxIjkTvPlayerActivity.this, channels, uiModeManager, metrics.densityDpi);
                channelList.setAdapter(channelAdapter);
                if (channels != null) {
                    int found = -1;
                    // The saved channel is found by exact name in the sorted list; a renamed or
                    // removed channel leaves found at -1 and leads to the default view.
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(chName)) {
                            found = i;
                            break;
                        }
                    }
                    if (found != -1) {
                        Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: "+found);

                        selectedIndex = found;
                        categoryNameText.setText("" + catName);
                        try {
                            // Init playlist counter
                            channelNumber = found + 1;
                            channelCount = channels.size();
                            if (channelsCountText != null) {
                                String playlistCounter = "(" + channelNumber + " / " + channelCount + ")";
                                channelsCountText.setText(playlistCounter);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The category row is found by group name; with no match the index stays
                        // at 2, the default category position.
                        int catIndex = 2;
                        for (int i = 0;i<DataStore.channels.size();i++) {
                            if (DataStore.channels.get(i).name.equals(categoryGroup)) {
                                catIndex = i;
                                break;
                            }
                        }
                        Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: "+catIndex);
                        if (catIndex != -1)
                            categoryList.setSelectedPosition(catIndex);

                        // The restored channel is selected and played in full screen straight
                        // away.
                        Channel2 item = channels.get(found);
                        if (item != null) {
                            channelList.setSelectedPosition(found);
                            enterFullscreen();
                            playChannel(item);
                            return;
                        }
                        freshLoadMessage = "Fresh Load: 1";
                    } else freshLoadMessage = "Fresh Load: 2";
                } else freshLoadMessage = "Fresh Load: 3";
            } else freshLoadMessage = "Fresh Load: 5";
            // The logged text tells which restore check failed before falling back to the first
            // channel of the default category.
            Log.d("TvBoxExoTvPlayerAct", freshLoadMessage);
            initFirstChannelView();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handles keys that reach the activity. In full screen D-pad up and down change channel within
     * channels and show the info overlay. BACK unwinds one level per press: hides the overlay,
     * leaves full screen, saves and ends a rearrange, closes the category panel, and finally
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreenMode) {
            try {
                Channel2 prevChannel = currentChannel;
                // Up moves to the next higher index; at the last row the index stays and
                // currentChannel is replayed, so with 10 channels and selectedIndex 9, up replays
                // the channel already playing.
                if (selectedIndex + 1 < channels.size()) {
                    selectedIndex++;
                    prevChannel = channels.get(selectedIndex);
                }
                playChannel(prevChannel);
                if (fullscreenMode) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouch = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                        lastInfoTouch = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreenMode) {
            try {
                Channel2 nextChannel = currentChannel;
                // Down moves to the next lower index and stops at 0, where currentChannel is
                // replayed.
                if ((selectedIndex - 1) >= 0) {
                    selectedIndex--;
                    nextChannel = channels.get(selectedIndex);
                }
                playChannel(nextChannel);


                if (fullscreenMode) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouch = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                        lastInfoTouch = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    exitFullscreen();
                    return true;
                }
            }

            // A list in rearrange mode is saved and left on BACK instead of the screen closing;
            // these checks come after the fullscreen ones, so they apply only in the windowed
            // layout.
            if (categoryList != null && categoryList.reArrangeMode) {
                this.saveCategoryOrder();
                return true;
            }
            if (channelList != null && channelList.reArrangeMode) {
                this.saveChannelOrder();
                return true;
            }

            if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    channelList.setSelectedPosition(0);
                    channelList.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(TvBoxIjkTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(animation);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Replays currentChannel; posted only on the shared handler by the buffering, error and
     * completion listeners, so playChannel and the lifecycle methods can cancel it.
     */
    public Runnable playChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };


    // Loads the channels of the selected category once the selection has settled
    public Runnable loadCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                // Same debounce as the EPG runnables, with a 500 ms window measured from
                // lastSampleTouch; sampleImg is hidden when the load runs.
                if ((currentTouchTime - lastSampleTouch) > 500) {
                    sampleScheduled = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // Category loads are skipped while the video is in full screen.
                        if (fullscreenMode) return;
                        channels.clear();
                        // If the lookup by selectedCategory yields null, the next line throws and
                        // the catch returns before the counter update.
                        Category2 category = DataStore.findChannelByName(selectedCategory);
                        categoryName = category.id;
                        categoryGroup = category.name;
                        if (categoryGroup != null) {
                            if (categoryGroup.equals("Favourite")) {
                                favouriteMode = true;
                                loadFavourites();
                            } else if (category.name.equals("History")) {
                                favouriteMode = false;
                                loadHistory();
                            } else {
                                favouriteMode = false;
                                Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                // A category that CategoryKeyListener.isAdult accepts loads only
                                // after the PIN dialog; until then channels stays empty and the
                                // counter below shows (1 / 0).
                                if (app.livetv.listeners.CategoryKeyListener.isAdult(category.name)) {
                                    showPinDialog(category);
                                    channelAdapter.notifyDataSetChanged();
                                } else {
                                    // Other categories load by key with playFirstItem true, which
                                    // refreshes the list and selects row 0 without playing.
                                    String categoryKey = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                                    loadChannelsByKey(categoryKey, true);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    try {
                        if (!channels.isEmpty()) {
                            Channel2 channel = channels.get(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Init playlist counter
                        channelCount = channels.size();
                        // The counter restarts at position 1 of the new list, for example (1 /
                        // 40).
                        if (channelsCountText != null) {
                            String playlistCounter = "(1 / " + channelCount + ")";
                            channelsCountText.setText(playlistCounter);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                if (!sampleScheduled) {
                    Handler handler = new Handler();
                    handler.postDelayed(loadCategoryRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Refreshes the HH:mm clock and re-posts itself every 20 s until onDestroy sets destroyed; an
     * exception skips the re-post and so stops the clock.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTimeText != null) vodDateTimeText.setText(sdf.format(cal.getTime()));
                if (!destroyed) {
                    Handler h = new Handler();
                    h.postDelayed(this, 20000);
                }
            } catch (Exception e) {
                Log.d("Rowan", "Exception in setTime");
            }
        }
    };

    /**
     * Asks for the parental PIN before showing a category's channels. OK with blank text or a PIN
     * different from AppConstants.parentalPin shows a toast and leaves the dialog open; a match
     * loads the category by key and closes the dialog. Cancel just closes it, leaving channels
     * empty.
     */
    public void showPinDialog(Category2 category) {
        try {
            final Dialog dialog = new Dialog(TvBoxIjkTvPlayerActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = view.findViewById(R.id.lock_et);
            Button okButton = view.findViewById(R.id.lock_ok_button);
            Button cancelButton = view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pinEditText.getText().toString().equals("") || pinEditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (!pinEditText.getText().toString().equals(AppConstants.parentalPin))
                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    else {
                        String categoryKey = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                        loadChannelsByKey(categoryKey, true);
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filters the current category by channel name. Blank input shows a toast and keeps the dialog
     * open; otherwise the dialog closes and channels is rebuilt with every channel whose name
     * contains the text, ignoring case, so bbc matches BBC One. The text is not trimmed for
     * matching, so a leading space must match too.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(TvBoxIjkTvPlayerActivity.this);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            final EditText searchEditText = view.findViewById(R.id.search_et);
            Button okButton = view.findViewById(R.id.search_ok_button);
            Button cancelButton = view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText != null && searchEditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        String search = searchEditText.getText().toString();
                        try {
                            if (search.length() != 0) {
                                channels.clear();
                                // Filtering starts from categoryChannels, the unsorted load
                                // result, so matches appear in load order and a second search does
                                // not narrow the first one's results.
                                for (Channel2 channel2 : categoryChannels)
                                    if (channel2.name.toLowerCase().contains(search.toLowerCase()))
                                        channels.add(channel2);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelectedPosition(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Updates the programme progress of the playing channel and reloads the EPG when the programme ends
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Early returns still run the finally block, so the loop keeps going while nothing
                // plays or no EPG is loaded.
                if (currentChannel == null) return;
                if (epgEntries == null || epgEntries.isEmpty()) return;
                Calendar calendar = Calendar.getInstance();
                // When the first entry's end time equals the current HH:mm, the playing channel's
                // short EPG is requested again; the comparison is by minute text, so it holds on
                // each run within that minute, seven or eight runs at the 8 s period.
                if (epgEntries.get(0).endTime.equalsIgnoreCase(timeParser.format(calendar.getTime()))) {

                    Log.d("TvBoxExoTvPlayerAct", "run: update please...");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                "?username=" + AppConstants.username +
                                "&password=" + AppConstants.password +
                                "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        requestShortEpg(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);
                    } else {
                        final String epgApiUrl = AppConstants.baseUrl + AppConstants.apiPath +
                                "?username=" + AppConstants.username +
                                "&password=" + AppConstants.password +
                                "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        requestShortEpgFallback(TvBoxIjkTvPlayerActivity.this, epgApiUrl, currentChannel);
                    }

                }
                // The request runs asynchronously, so the progress below still uses the entries
                // already held.
                if (epgEntries.isEmpty()) return;

                epgStart = String.valueOf(epgEntries.get(0).startTime);
                nowTime = timeParser.format(calendar.getTime());
                epgEnd = String.valueOf(epgEntries.get(0).endTime);
                // Empty start, now or end text ends the run before parsing.
                if (epgStart.isEmpty() || nowTime.isEmpty() || epgEnd.isEmpty()) return;
                Date start = timeParser.parse(epgStart);
                Date now = timeParser.parse(nowTime);
                Date end = timeParser.parse(epgEnd);

                int percentage;
                // for next day condition only
                if ((epgStart.contains("PM") || epgStart.contains("pm")) && (nowTime.contains("AM") || nowTime.contains("am"))) {
                    // Same arithmetic as updateEpgProgress, applied to the first entry and written
                    // only to secondProgressBar.
                    long millis2 = start.getTime() - now.getTime();

                    int hours = (int) (millis2 / (1000 * 60 * 60));
                    int minutes = (int) (millis2 / (1000 * 60)) % 60;
                    int seconds = (int) (millis2 / 1000) % 60;
                    long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                    millis2 = end.getTime() - start.getTime();
                    hours = (int) (millis2 / (1000 * 60 * 60));
                    minutes = (int) (millis2 / (1000 * 60)) % 60;
                    seconds = (int) (millis2 / 1000) % 60;
                    long totalInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds + (24 * 60 * 60);
                    percentage = progressCalculator.progressPercent(
                            (currentInSeconds * 1000), (totalInSeconds * 1000));

                } else {
                    long millis2 = now.getTime() - start.getTime();
                    int hours = (int) (millis2 / (1000 * 60 * 60));
                    int minutes = (int) (millis2 / (1000 * 60)) % 60;
                    int seconds = (int) (millis2 / 1000) % 60;
                    long currentInSeconds = TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    millis2 = end.getTime() - start.getTime();
                    hours = (int) (millis2 / (1000 * 60 * 60));
                    minutes = (int) (millis2 / (1000 * 60)) % 60;
                    seconds = (int) (millis2 / 1000) % 60;
                    long totalMillis = (TimeUnit.HOURS.toSeconds(hours)
                            + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000;
                    if (totalMillis < 0) {
                        // the programme runs past midnight
                        Date midnight = timeParser.parse("24:00");
                        Date dayStart = timeParser.parse("00:00");
                        long beforeMidnight = midnight.getTime() - start.getTime();
                        totalMillis = end.getTime() - dayStart.getTime() + beforeMidnight;
                    }
                    // convert to milli seconds to calculate progress
                    percentage = progressCalculator.progressPercent(
                            (currentInSeconds * 1000), totalMillis);
                }
                secondProgressBar.setProgress(percentage);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (!destroyed) {
                    Handler h = new Handler();
                    // Re-posted in finally so that exceptions do not end the loop; only destroyed
                    // does.
                    h.postDelayed(progressRunnable, PROGRESS_POST_INTERVAL);
                }
            }
        }
    };

    /**
     * Saves the category order in the background: this server's stored categories are cleared and
     * rewritten from the visible list in its current order, then the locked categories are added.
     * The clear happens only when the visible list is non-empty.
     */
    public class SaveCategoryOrderTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            try {
                if (categoryDb != null && DataStore.channels != null && !DataStore.channels.isEmpty()) {
                    categoryDb.clearCategories(AppConstants.serverUrl);
                    categoryDb.insertCategories(DataStore.channels, AppConstants.serverUrl);
                }
                if (categoryDb != null && lockedCategories != null && !lockedCategories.isEmpty()) {
                    categoryDb.insertCategories(lockedCategories, AppConstants.serverUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Saves the order of channels for the category named by selectedCategory in the background.
     * Favourite and History use their fixed keys and other categories serverUrl_id with spaces
     * removed; the order goes to channelDb.saveOrder and SortManagementPref records the category
     * id under its key. Nothing is saved when channels is empty or the category is not found.
     */
    public class SaveChannelOrderTask extends AsyncTask<String, Void, String> {
        public String categoryKey = "";
        @Override
        public String doInBackground(String... strings) {
            try {
                if (channelDb != null && channels != null && !channels.isEmpty() && selectedCategory != null) {
                    Category2 categoryItem = DataStore.findChannelByName(selectedCategory);
                    if (categoryItem != null && categoryItem.name != null) {
                        String key;
                        if (categoryItem.name.equals("Favourite")) {
                            key = AppConstants.serverUrl + "_Favourite";
                        }
                        else if(categoryItem.name.equals("History")) {
                            key = AppConstants.serverUrl + "_History";
                        }
                        else {
                            key = AppConstants.serverUrl + "_" + categoryItem.id.replace(" ", "").trim();
                        }
                        categoryKey = key;
                        channelDb.saveOrder(channels, categoryKey);

                        SharedPreferences sharedPreferences = getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                        // The preference key uses the category id even for Favourite and History;
                        // id "7 1" stores 71 under serverUrl_71.
                        prefEditor.putString(AppConstants.serverUrl + "_" + categoryItem.id.replace(" ", "").trim(), categoryItem.id.replace(" ", "").trim());
                        prefEditor.apply();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Ends category rearrange mode: shows a toast, switches the mode off, hides the rearrange hint
     * and saves in the background; the mode is off before the task reads DataStore.channels.
     */
    public void saveCategoryOrder() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new TvBoxIjkTvPlayerActivity.SaveCategoryOrderTask().execute();
    }

    /**
     * Channel counterpart of saveCategoryOrder, saving the order of channels through
     * SaveChannelOrderTask.
     */
    public void saveChannelOrder() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new TvBoxIjkTvPlayerActivity.SaveChannelOrderTask().execute();
    }

    // Resolves a redirect of the stream URL, then plays the result on the UI thread
    private String latestStreamUrl;

    /**
     * Runs on a plain background thread: makes one request to the stream URL without following
     * redirects, takes the Location of a 301, 302 or 303 reply, and then plays the result through
     * videoView on the UI thread. Any other code, 307 and 308 included, and any exception keep the
     * original URL. Only one hop is resolved; a Location that redirects again is handed to the
     * player as is.
     */
    public class StreamRedirectTask implements Runnable {
        public TvBoxIjkTvPlayerActivity activity;
        public String url;

        public StreamRedirectTask(TvBoxIjkTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            String streamUrl = url;
            try {
                URL thisUrl = new URL(streamUrl);
                HttpURLConnection connection = (HttpURLConnection) thisUrl.openConnection();
                String userAgent = AppConstants.userAgent;
                connection.setRequestProperty("User-Agent", userAgent);
                // With automatic redirects off, getResponseCode reports the 3xx code itself and
                // its Location header can be read, instead of the final response.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                connection.setReadTimeout(5000);
                int responseCode = connection.getResponseCode();
                Log.v("TvBoxExoTvPlayerAct"," - Status: " + responseCode);

                String newUrl;
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // A missing Location header leaves newUrl null; startsWith then throws,
                        // and the catch keeps the original URL.
                        newUrl = connection.getHeaderField("Location");
                        // A Location that starts with "/" is a path only, so it is resolved
                        // against the request URL, keeping its protocol, host and port.
                        if(newUrl.startsWith("/")) //if location doesn't specify a domain.
                            newUrl = new URL(thisUrl, newUrl).toString();
                        break;
                    default:
                        newUrl = streamUrl;
                        break;
                }
                connection.disconnect();
                streamUrl = newUrl;
            } catch(Exception exc) {
                exc.printStackTrace();
            }

            final String playUrl = streamUrl;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the resolution for the most recently requested stream is played.
                        if (!url.equals(latestStreamUrl))
                            return;
                        // Any stream still playing is stopped before the new URI is set with the
                        // User-Agent header, and start begins preparing it.
                        if (videoView.isPlaying())
                            videoView.stopPlayback();
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", AppConstants.userAgent);
                        videoView.setVideoURI(Uri.parse(playUrl),headers);

                        videoView.start();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Wraps the base context with LocaleContextWrapper before the activity uses it, so resources
     * resolve through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * Restarts playback of currentChannel when a result arrives for request code 12219; other
     * codes are only logged.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d("TvBoxExoTvPlayerAct","onActivityResult req=" + req + ", res=" + res);
        if (req==12219) {

            playChannel(currentChannel);


        }
    }

    /**
     * destroyed ends the clock and progress loops at their next run; pending replays are removed
     * from the shared handler before the player stops.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(playChannelRunnable);
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen stops playback and cancels pending replays; onRestart starts
     * currentChannel again through playChannel.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(playChannelRunnable);
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only a channel that was playing is restarted, with a fresh redirect lookup and EPG request
     * through playChannel.
     */
    @Override
    public void onRestart () {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
        Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
    }
}
