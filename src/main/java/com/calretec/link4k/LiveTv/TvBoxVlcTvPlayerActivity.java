/*
 * Runs a live TV screen that lists categories and channels from local databases, plays the chosen
 * stream with LibVLC on a SurfaceView, and shows short EPG data with a progress bar for the
 * programme on air. onCreate binds the views and runs setupLists to fill the category grid. It
 * then either restores the last played channel in fullscreen or lets showDefaultCategory load the
 * category at index 2 and play its first row. playChannel is the only code that creates a
 * StreamOpener: it records history, starts an EPG wait, and hands the stream URL to a worker
 * thread whose UI-thread half rebuilds the player. Several Runnables, posted on fresh Handlers,
 * act as debounce and polling loops that share timestamps and flags with the code that posts them.
 * currentChannels is the sorted list on screen, and every index (channelIndex, list selection)
 * refers to it, while categoryChannels keeps the table as it was loaded.
 */
package com.calretec.link4k.LiveTv;

import android.view.Window;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.leanback.widget.BaseGridView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.calretec.link4k.Rearrange.RearrangeLiveTvChannels;

import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import app.livetv.ChannelOrderComparator;
import app.livetv.MultiChannelComparator;
import app.livetv.VlcControlsShower;
import app.livetv.VlcEpgErrorLogger;
import app.livetv.VlcEpgLoadCallback;
import app.livetv.VlcEpgLoadCallback2;
import app.livetv.VlcEpgUpdateCallback;
import app.livetv.VlcFavouriteClickListener;
import app.livetv.VlcPlayerClickListener;
import app.livetv.VlcStackTraceErrorCallback;
import app.livetv.VlcStackTraceErrorCallbackThree;
import app.livetv.VlcStackTraceErrorCallbackTwo;
import app.livetv.VlcTvChannelListListener;
import app.livetv.VlcTvEpgResponseListener;

import app.livetv.listeners.ChannelSelectListener;
import app.livetv.listeners.NormalPlayerCategoryListener;
import app.livetv.listeners.TvPlayerCategoryListener;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.RecentChannelStore;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import app.base.BaseActivity;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import androidx.core.content.ContextCompat;

import app.livetv.listeners.CategoryKeyListener;

import app.widget.ListenerRegistry;

import app.util.ProgressCalculator;

import java.lang.ref.WeakReference;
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

import app.model.Category2;
import app.model.Channel2;
import app.model.EpgEntry2;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class TvBoxVlcTvPlayerActivity extends BaseActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener
{
    private static final String TAG = "TvBoxExoTvPlayerAct";
    /**
     * Set in onCreate from the default display and snapped to 1080 or 720 when close;
     * enterFullscreen copies them into windowWidth and windowHeight for the VLC output.
     */
    public static int screenHeight;
    public static int listMode;
    public static int screenWidth;
    /**
     * Both patterns are assigned in the static block below, before any instance exists.
     */
    public static String datePattern;
    public static String timePattern;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public RelativeLayout topRelativeLayout;
    public LibVLC libVlc;
    public boolean channelFreshLoad;
    public TextView channelsCountText;
    /**
     * Row count of currentChannels as shown in the "(position / total)" counter.
     */
    public int totalChannels;
    /**
     * Pixel size handed to the VLC output with setWindowSize; updateVideoSize sets the embedded
     * size, enterFullscreen the snapped screen size.
     */
    public int windowWidth;
    public TextView resolutionText;
    public int windowHeight;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet;
    public LinearLayout rearrangeInfoLayout;
    public ImageView sampleImage;
    public RelativeLayout catListLayout;
    /**
     * Debounce state for categoryLoader: the time of the last category change, whether the wait
     * has ended, and sampleImage as the visible pending mark.
     */
    public long lastSampleTime;
    public ImageView epgSampleImage;
    /**
     * Ends the 100 ms polling of categoryLoader once set; it is set just before the load runs.
     */
    public boolean sampleScheduled;
    /**
     * Debounce state for selectedEpgFetcher, with epgSampleImage hidden once the request is sent.
     */
    public long epgSampleTime;
    public boolean epgSampleHidden;
    /**
     * Time of the last overlay refresh; controlsHider hides the overlay 5 s after it.
     */
    public long controlsTouchTime;
    public ImageView playingSampleImage;
    /**
     * Debounce state for playingEpgFetcher; playChannel moves the timestamp on each switch and
     * uses the image's visibility to tell whether a wait is already running.
     */
    public long playingSampleTime;
    public boolean playingEpgScheduled;
    public ListView shortEpgList;
    public ShortEpgAdapter phoneEpgAdapter;
    public TextView programTitleText;
    public ShortEpgTvAdapter tvEpgAdapter;
    public SeekBar progressBar;
    public TextView programDescText;
    public RequestQueue requestQueue;
    public TextView currentProgramTime;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public TextView nextProgramText;
    public TextView nextProgramTime;
    public DateTimeFormatter timeFormatterNio;
    public RearrangeLiveTvCat catList;
    public DateTimeFormatter dateFormatterNio;
    /**
     * Key that categoryLoader and SaveSortTask look up in DataStore; setupLists resets it to an
     * empty string.
     */
    public String selectedCatKey;
    public String currentDate;
    public RearrangeLiveTvChannels channelList;
    public SimpleDateFormat dateFormat;
    public ChannelRecyclerAdapter channelAdapter;
    public SimpleDateFormat timeFormat;
    /**
     * Channels as loadChannels returned them, before sorting; the search dialog filters from this
     * list.
     */
    public Vector<Channel2> categoryChannels;
    public Calendar currentCalendar;
    public CategoryDatabase categoryDb;
    public Calendar calendar;
    public ChannelDatabase channelDb;
    /**
     * Cleared by loadShortEpg and reloadShortEpg before each request.
     */
    public String cachedEpgTitle;
    public String cachedEpgDesc;
    public TextView channelNameText;
    public String cachedEpgStart;
    public ImageView channelLogo;
    public String cachedEpgEnd;
    public TextView channelFullName;
    public String cachedEpgTime;
    public TextView channelFullProgram;
    public String cachedEpgExtra;
    public View channelInfoLayout;
    public SeekBar infoProgressBar;
    public ProgressCalculator progressCalculator;
    /**
     * Scratch strings for the progress calculation, overwritten by epgUpdater, updateProgress and
     * updateChannelProgress alike.
     */
    public String epgStartRaw;
    public TextView channelsCategoryText;
    public String nowText;
    public TextView vodDateTime;
    public String epgEndRaw;
    public String epgBlankFlag;
    public RelativeLayout videoViewLayout;
    public Button searchButton;
    public boolean isFullscreen;
    public Button favouriteButton;
    public RecentChannelStore lastPlayedDb;
    /**
     * Set by playChannel after the opener thread has started; read by the EPG fetchers,
     * replayCurrent, the key handlers and onRestart.
     */
    public Channel2 currentChannel;
    /**
     * Set in onDestroy; clockUpdater and epgUpdater stop reposting on their next run.
     */
    public boolean destroyed;
    /**
     * Category id and group name of what is playing; playChannel passes both to lastPlayedDb.save.
     */
    public String currentCategory;
    public String username;
    public String currentGroup;
    public String password;
    public MediaPlayer mediaPlayer = null;
    /**
     * The newest opener; an opener whose UI half finds another one here does not build a player.
     */
    private StreamOpener latestOpener;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Locked category names with the server prefix removed, filled in setupLists.
     */
    public Vector<String> lockedCategoryKeys = new Vector<>();
    /**
     * Categories held back from DataStore.channels because their name is locked;
     * SaveCategoriesTask writes them back after the visible ones.
     */
    public Vector<Category2> lockedCategories = new Vector<>();
    /**
     * Sorted list behind channelAdapter; channelIndex and list selections index into it.
     */
    public Vector<Channel2> currentChannels = new Vector<>();
    /**
     * playChannel removes any pending replayCurrent from this handler.
     */
    public Handler handler = new Handler();
    /**
     * Index of the playing row in currentChannels, -1 before anything is chosen; onKeyDown steps
     * it up and down.
     */
    public int channelIndex = -1;
    public boolean favouriteMode = false;
    /**
     * 1-based position shown in the counter, for example 5 for index 4.
     */
    public int channelPosition = 0;
    public boolean controlsHidden = false;
    /**
     * Shared with the short EPG adapter; epgUpdater treats entry 0 as the programme on air.
     */
    public Vector<EpgEntry2> epgEntries = new Vector<>();
    /**
     * Reset to null by fetchShortEpg and fetchShortEpgLite before each request.
     */
    public String epgStartTime = null;
    public String epgEndTime = null;
    /**
     * These read timePattern at construction, which the static block has already set to HH:mm.
     */
    public SimpleDateFormat displayTimeFormat = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);

    // Loads the short EPG of the channel selected in the list once the selection settles
    public Runnable selectedEpgFetcher = new Runnable() {
        @Override
        public void run() {
            try {
                // Debounce: nothing is fetched while the selection changed within the last 700 ms.
                // Example: epgSampleTime at 1,000 ms and this run at 1,400 ms gives 400, which is
                // at most 700, so it reposts for 100 ms later and fetches on the first run after
                // 1,700 ms.
                if (SystemClock.uptimeMillis() - epgSampleTime <= 700L) {
                    if (!epgSampleHidden) {
                        // The poll goes on only while epgSampleHidden is false; once the flag is
                        // set, any remaining chain ends without a second request.
                        new Handler().postDelayed(selectedEpgFetcher, 100L);
                    }
                    return;
                }
                // Marks the wait as over before the request is built, so a run that throws below
                // does not restart polling.
                epgSampleHidden = true;
                epgSampleImage.setVisibility(View.GONE);

                if (channelList == null) {
                    return;
                }
                if (currentChannels == null || currentChannels.isEmpty()) {
                    return;
                }
                // The row comes from the list selection, so it must index currentChannels, the
                // list the adapter shows; an out-of-range selection throws and is caught at the
                // end.
                Channel2 channel = currentChannels.get(channelList.getSelectedPosition());
                if (channel == null) {
                    return;
                }
                // Short EPG request for this stream id with the account from AppConstants, limited
                // to 50 entries.
                String url = AppConstants.baseUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password
                        + "&action=get_short_epg&stream_id=" + channel.streamId + "&limit=50";
                // API 26 and later go through fetchShortEpg; older devices use the Lite variant
                // with its own callbacks.
                if (Build.VERSION.SDK_INT >= 26) {
                    fetchShortEpg(TvBoxVlcTvPlayerActivity.this, url, channel);
                } else {
                    fetchShortEpgLite(TvBoxVlcTvPlayerActivity.this, url, channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Loads the short EPG of the playing channel once the channel switch settles
    public Runnable playingEpgFetcher = new Runnable() {
        @Override
        public void run() {
            try {
                // Same debounce with a 500 ms window on playingSampleTime. Example: switches at 0
                // ms and 300 ms move the fetch to the first poll after 800 ms, so only the channel
                // switched to last is requested.
                if (SystemClock.uptimeMillis() - playingSampleTime <= 500L) {
                    if (!playingEpgScheduled) {
                        new Handler().postDelayed(playingEpgFetcher, 100L);
                    }
                    return;
                }
                // From here on playChannel finds playingSampleImage hidden and posts a fresh chain
                // on the next switch.
                playingEpgScheduled = true;
                playingSampleImage.setVisibility(View.GONE);

                // currentChannel is read when the wait ends, not when the chain was posted;
                // reloadShortEpg serves API 26 and later, loadShortEpg the older levels.
                if (Build.VERSION.SDK_INT >= 26) {
                    reloadShortEpg(TvBoxVlcTvPlayerActivity.this,
                            AppConstants.baseUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password
                            + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                    return;
                }
                loadShortEpg(TvBoxVlcTvPlayerActivity.this,
                        AppConstants.baseUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password
                        + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Plays the current channel again; playChannel first drops any queued copy of this Runnable
     * from handler.
     */
    public Runnable replayCurrent = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    // Loads the channels of the selected category once the selection settles
    public Runnable categoryLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // Debounce of 500 ms on lastSampleTime, polling every 100 ms while sampleScheduled
                // is false, so fast scrolling over categories loads only the one the selection
                // rests on.
                if (SystemClock.uptimeMillis() - lastSampleTime <= 500L) {
                    if (!sampleScheduled) {
                        new Handler().postDelayed(categoryLoader, 100L);
                    }
                    return;
                }
                sampleScheduled = true;
                sampleImage.setVisibility(View.GONE);

                // While fullscreen the lists cannot take focus, and a settled category change
                // leaves currentChannels as it is.
                if (isFullscreen) {
                    return;
                }
                // Cleared first so every branch starts from an empty list; the PIN branch leaves
                // it empty until the correct PIN is entered.
                currentChannels.clear();
                // The key resolves to a Category2 whose id names the table and whose name picks
                // the branch; a null result throws here and is caught below, with currentChannels
                // already empty.
                Category2 category = DataStore.findChannelByName(selectedCatKey);
                currentCategory = category.id;
                currentGroup = category.name;
                if (currentGroup != null) {
                    // Favourite and History are matched by exact name and have their own tables.
                    if (currentGroup.equals("Favourite")) {
                        favouriteMode = true;
                        loadFavourites();
                    } else if (category.name.equals("History")) {
                        favouriteMode = false;
                        loadHistory();
                    } else {
                        favouriteMode = false;
                        Log.d(TAG, "run: else called...");
                        // Names containing "adult", "adults", "xxx", "18+" or "porn" (any case) are
                        // gated behind the parental PIN instead of being loaded straight away.
                        if (!CategoryKeyListener.isAdult(category.name)) {
                            // Table names are the server URL, an underscore and the id with every
                            // space removed; for an id of "12 3" this is serverUrl + "_123".
                            // Passing true refreshes the adapter and selects row 0.
                            String tableName = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                            loadCategoryChannels(tableName, true);
                        } else {
                            // Redraws the list, now empty, behind the PIN dialog.
                            channelAdapter.notifyDataSetChanged();
                            showPinDialog(category);
                        }
                    }
                }

                try {
                    if (!currentChannels.isEmpty()) {
                        Channel2 firstChannel = currentChannels.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The counter always starts at 1. For a PIN-gated category it reads (1 / 0),
                    // and the dialog's successful load does not touch the counter.
                    totalChannels = currentChannels.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("(1 / " + totalChannels + ")");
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
     * Clock loop: writes the device time as 24-hour HH:mm and reposts itself every 20 s until
     * destroyed is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cc = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTime != null) {
                    vodDateTime.setText(sdf.format(cc.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000L);
                }
            } catch (Exception e) {
                Log.d("Dana", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the channel info overlay once more than 5 s pass without controlsTouchTime moving,
     * checking once per second. Example: a touch at 10,000 ms keeps it shown through the check at
     * 15,000 (exactly 5,000); the check at 16,000 hides it and ends the loop.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            try {
                long current = SystemClock.uptimeMillis();

                if (current - controlsTouchTime > 5000) {
                    controlsHidden = true;

                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else if (!controlsHidden) {
                    // Reposting stops once controlsHidden is true, so callers reset it to false
                    // before posting a new chain, as enterFullscreen and onKeyDown do.
                    new Handler().postDelayed(controlsHider, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Periodically refreshes the progress of the current programme
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Needs a playing channel and at least one entry; entry 0 counts as the programme
                // on air.
                if (currentChannel != null && epgEntries != null && !epgEntries.isEmpty()) {
                    Calendar now = Calendar.getInstance();
                    // When entry 0's end text equals the current HH:mm minute, the programme is
                    // ending and the short EPG is requested again; every 8 s run that falls inside
                    // that minute matches.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeFormat.format(now.getTime()))) {
                        Log.d(TAG, "run: update please...");
                        if (Build.VERSION.SDK_INT >= 26) {
                            reloadShortEpg(TvBoxVlcTvPlayerActivity.this,
                                    AppConstants.baseUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                                    + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50",
                                    currentChannel);
                        } else {
                            loadShortEpg(TvBoxVlcTvPlayerActivity.this,
                                    AppConstants.baseUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                                    + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50",
                                    currentChannel);
                        }
                    }

                    if (!epgEntries.isEmpty()) {
                        // Stored on the shared activity fields, which updateProgress and
                        // updateChannelProgress also overwrite.
                        epgStartRaw = String.valueOf(epgEntries.get(0).startTime);
                        nowText = epgTimeFormat.format(now.getTime());
                        epgEndRaw = String.valueOf(epgEntries.get(0).endTime);

                        if (!epgStartRaw.isEmpty() && !nowText.isEmpty() && !epgEndRaw.isEmpty()) {
                            int percent;
                            // All three parse with the same HH:mm format onto one calendar day, so
                            // their differences are plain offsets within it.
                            Date datestart = epgTimeFormat.parse(epgStartRaw);
                            Date datenow = epgTimeFormat.parse(nowText);
                            Date dateEnd = epgTimeFormat.parse(epgEndRaw);

                            // Branch for a start text marked PM while the current text is marked
                            // AM: the start-to-now gap is taken backwards and subtracted from
                            // 86,400 s, and one day is added to the length.
                            if ((epgStartRaw.contains("PM") || epgStartRaw.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                                // Hours, minutes and seconds are split out and summed back, which
                                // amounts to the gap cut to whole seconds.
                                long different = datestart.getTime() - datenow.getTime();
                                int hours1 = (int) (different / 3600000);
                                int minutes1 = (int) (different / (1000 * 60)) % 60;
                                long seconds1 = (int) (different / 1000) % 60;
                                long startSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1);

                                different = dateEnd.getTime() - datestart.getTime();
                                hours1 = (int) (different / 3600000);
                                minutes1 = (int) (different / (1000 * 60)) % 60;
                                seconds1 = (int) (different / 1000) % 60;
                                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1 + 86400L) * 1000L;

                                percent = progressCalculator.progressPercent(startSeconds * 1000L, endTime);
                            } else {
                                // Time since the start, rebuilt from its parts. Example: start
                                // 20:00 and now 21:30 give 5,400,000 ms, split into 1 h and 30
                                // min, so startSeconds is 5,400.
                                long different = datenow.getTime() - datestart.getTime();
                                int hours1 = (int) (different / 3600000);
                                int minutes1 = (int) (different / (1000 * 60)) % 60;
                                long seconds1 = (int) (different / 1000) % 60;
                                long startSeconds = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1;

                                // Programme length, built the same way: for 20:00 to 22:00 endTime
                                // is 7,200,000 ms, and the pair 5,400,000 and 7,200,000 goes to
                                // progressPercent.
                                different = dateEnd.getTime() - datestart.getTime();
                                hours1 = (int) (different / 3600000);
                                minutes1 = (int) (different / (1000 * 60)) % 60;
                                seconds1 = (int) (different / 1000) % 60;
                                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1) * 1000L;

                                long startTime = startSeconds * 1000L;
                                // A negative length means the programme crosses midnight. Example:
                                // 23:30 to 00:30 gives -82,800,000 ms here, so the lengths 23:30
                                // to 24:00 and 00:00 to 00:30 are added for 3,600,000 ms; lenient
                                // parsing places 24:00 one day after 00:00.
                                if (endTime < 0) {
                                    Date currEpgEnd = epgTimeFormat.parse("24:00");
                                    Date currEpgStart = epgTimeFormat.parse("00:00");

                                    long currEpgDuration = (currEpgEnd.getTime() - datestart.getTime());

                                    currEpgDuration = (dateEnd.getTime() - currEpgStart.getTime()) + currEpgDuration;
                                    percent = progressCalculator.progressPercent(startTime, currEpgDuration);
                                } else {
                                    percent = progressCalculator.progressPercent(startTime, endTime);
                                }
                            }

                            // Only the overlay bar is moved here; a parse failure jumps to the
                            // catch, and the loop still reposts below.
                            infoProgressBar.setProgress(percent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reposts every 8 s until destroyed is set; onCreate posts the first run 3 s after
            // start.
            if (!destroyed) {
                new Handler().postDelayed(epgUpdater, 8000L);
            }
        }
    };

    public MediaPlayer.EventListener playerListener = new PlayerEventListener(this);

    static {
        new LinkedList<>();
        // Static initialisation runs once, before any instance field initialiser that reads
        // timePattern.
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Stretches the surface and its container to the parent, moves focus to the surface, and
     * resizes the VLC output to the snapped screen size; the overlay is shown with a fresh hide
     * timer.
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
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.alignWithParent = true;
        params1.leftMargin = 0;
        params1.topMargin = 0;
        params1.rightMargin = 0;

        videoViewLayout.setLayoutParams(params1);
        // Lists cannot take focus while fullscreen; onKeyDown switches channels on up and down
        // only when isFullscreen is true.
        catList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;

        try {
            // Window size becomes the static screen size snapped in onCreate; exitFullscreen
            // restores the embedded size through updateVideoSize.
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An existing player's output is resized in place; a player built later by StreamOpener
        // reads windowWidth and windowHeight itself.
        if (mediaPlayer != null) {
            final org.videolan.libvlc.IVLCVout vout = mediaPlayer.getVLCVout();
            if (vout != null) {
                vout.setWindowSize(windowWidth, windowHeight);
            }
        }

        // If the overlay is already showing only its timer moves; otherwise a new hider chain
        // starts with controlsHidden reset so that it keeps polling.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(controlsHider, 1000);
            controlsTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Returns to the embedded layout: reselects the playing row, shrinks surface and container to
     * a fixed dp size, gives focus back to the channel list and resizes the VLC output to match.
     */
    public void exitFullscreen() {
        try {
            // Reselects the playing row only when channelIndex still fits the current list, which
            // a search or category change may have shortened.
            if (channelIndex < currentChannels.size()) {
                channelList.setSelectedPosition(channelIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);


        // TV-class devices get 515 x 290 dp and others 622 x 350 dp; at density 2.0 these are 1030
        // x 580 and 1244 x 700 pixels.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (metrics.density * 515);
            params.height = (int) (metrics.density * 290);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        } else {
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (metrics.density * 622);
            params.height = (int) (metrics.density * 350);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        }

        // The container uses the density read in onCreate and the surface a fresh reading; both
        // use the same dp values.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (displayMetrics.density * 515);
            params.height = (int) (displayMetrics.density * 290);
            videoViewLayout.setLayoutParams(params);

        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int) (displayMetrics.density * 622);
            params.height = (int) (displayMetrics.density * 350);
            videoViewLayout.setLayoutParams(params);
        }


        catList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();
        // updateVideoSize sets windowWidth and windowHeight to the same pixel sizes as the layout
        // above, so the VLC output matches the small surface.
        updateVideoSize();
        if (mediaPlayer != null) {
            final org.videolan.libvlc.IVLCVout vout = mediaPlayer.getVLCVout();
            if (vout != null) {
                vout.setWindowSize(windowWidth, windowHeight);
            }
        }

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Writes the order shown in currentChannels into the table of the selected category, off the
     * UI thread, after channel rearrange mode ends.
     */
    public class SaveSortTask extends AsyncTask<String, Integer, String> {
        public String sortKey;

        public SaveSortTask() {
            this.sortKey = "";
        }

        protected String doInBackground(final String... a) {
            try {
                if (TvBoxVlcTvPlayerActivity.this.channelDb != null && TvBoxVlcTvPlayerActivity.this.currentChannels != null && !TvBoxVlcTvPlayerActivity.this.currentChannels.isEmpty()) {
                    final String n = TvBoxVlcTvPlayerActivity.this.selectedCatKey;
                    if (n != null) {
                        final Category2 i = DataStore.findChannelByName(n);
                        if (i != null) {
                            final String f = i.name;
                            if (f != null) {
                                if (f.equals("Favourite")) {
                                    // Favourite and History tables are keyed by name rather than
                                    // id, the same keys playChannel and loadFavourites use.
                                    this.sortKey = AppConstants.serverUrl + "_Favourite";
                                } else if (i.name.equals("History")) {
                                    this.sortKey = AppConstants.serverUrl + "_History";
                                } else {
                                    this.sortKey = AppConstants.serverUrl + "_" + i.id.replace(" ", "").trim();
                                }
                                // The table is fully replaced, with delete then insert, so the
                                // stored order starts with currentChannels; the stored channels a
                                // search left out follow them. This task runs in the background,
                                // so currentChannels should not be changed while it runs.
                                TvBoxVlcTvPlayerActivity.this.channelDb.saveOrder(TvBoxVlcTvPlayerActivity.this.currentChannels, this.sortKey);
                                // The preference key and value both use the category id without
                                // spaces, for Favourite and History too, although their table keys
                                // above are name based.
                                TvBoxVlcTvPlayerActivity.this.getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE).edit().putString(AppConstants.serverUrl + "_" + i.id.replace(" ", "").trim(), i.id.replace(" ", "").trim()).apply();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String s) {
        }
    }

    /**
     * Rewrites the stored categories of this server: the visible ones in their current order
     * first, then the locked ones that setupLists held back.
     */
    public class SaveCategoriesTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(final String... a) {
            try {
                if (TvBoxVlcTvPlayerActivity.this.categoryDb != null && DataStore.channels != null && !DataStore.channels.isEmpty()) {
                    // The table is cleared only when there are visible categories to replace it.
                    TvBoxVlcTvPlayerActivity.this.categoryDb.clearCategories(AppConstants.serverUrl);
                    TvBoxVlcTvPlayerActivity.this.categoryDb.insertCategories(DataStore.channels, AppConstants.serverUrl);
                }
                if (TvBoxVlcTvPlayerActivity.this.categoryDb != null && TvBoxVlcTvPlayerActivity.this.lockedCategories != null && !TvBoxVlcTvPlayerActivity.this.lockedCategories.isEmpty()) {
                    TvBoxVlcTvPlayerActivity.this.categoryDb.insertCategories(TvBoxVlcTvPlayerActivity.this.lockedCategories, AppConstants.serverUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String s) {
        }
    }

    /**
     * Creates the stores, resets category and channel state, splits stored categories into visible
     * and locked, and wires listeners and left/right keys on both grids. Must run before any
     * channel loading, since channelDb and lastPlayedDb are created here.
     */
    public final void setupLists() {
        try {
            //Inits
            lastPlayedDb = new RecentChannelStore(this);
            categoryDb = new CategoryDatabase(this);
            channelDb = new ChannelDatabase(this);
            this.lockedCategoryKeys.clear();
            this.lockedCategories.clear();
            DataStore.channels.clear();
            this.currentChannels.clear();
            this.selectedCatKey = "";
            // Locked entries carry the server URL as a prefix; only this server's entries are
            // kept, with the prefix cut off. Example: serverUrl + "Kids" yields "Kids", which is
            // then compared with category names.
            final Vector<String> e = new CategoryBlockStore(this).getEntries("catptable");
            if (!e.isEmpty()) {
                for (final String str : e) {
                    if (str.startsWith(AppConstants.serverUrl)) {
                        this.lockedCategoryKeys.add(str.substring(AppConstants.serverUrl.length()));
                    }
                }
            }
            this.catList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            this.catList.setNumColumns(1);
            this.channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            this.channelList.setNumColumns(1);
            ListenerRegistry.of(this.catList).longClickListener = new VlcTvChannelListListener(this);
            ListenerRegistry.of(this.catList).clickListener = new TvPlayerCategoryListener(this, 6);
            ListenerRegistry.of(this.catList).focusListener = new CategoryKeyListener(this, 9);
            ListenerRegistry.of(this.channelList).longClickListener = new NormalPlayerCategoryListener(this, 6);
            ListenerRegistry.of(this.channelList).clickListener = new ChannelSelectListener(this, 8);
            ListenerRegistry.of(this.channelList).focusListener = new VlcTvChannelListListener(this);
            // A category whose name is a locked key goes to lockedCategories and is not shown; a
            // null entry lands in the visible list through the first test.
            for (final Category2 category2 : this.categoryDb.loadCategories(AppConstants.serverUrl)) {
                if (category2 == null || !this.lockedCategoryKeys.contains(category2.name)) {
                    DataStore.channels.add(category2);
                } else {
                    this.lockedCategories.add(category2);
                }
            }
            // Sorted before the adapter is built, so grid rows and DataStore.channels indexes
            // agree.
            Collections.sort(DataStore.channels, ChannelOrderComparator.vlcOrder);
            final CategoryRecyclerAdapter categoryRecyclerAdapter2 = new CategoryRecyclerAdapter(this, DataStore.channels, this.uiModeManager, this.displayMetrics.densityDpi);
            this.catList.setAdapter(categoryRecyclerAdapter2);
            this.catList.requestFocus();
            // Row 2 matches the category showDefaultCategory loads.
            this.catList.setSelectedPosition(2);
            this.channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(final KeyEvent keyEvent) {
                    // Key code 21 is KEYCODE_DPAD_LEFT and action 0 is ACTION_DOWN: outside
                    // fullscreen it toggles the category panel with a slide animation and gives
                    // the category grid focus when the panel opens.
                    if (keyEvent.getKeyCode() == 21 && keyEvent.getAction() == 0) {
                        try {
                            if (!TvBoxVlcTvPlayerActivity.this.isFullscreen) {
                                if (TvBoxVlcTvPlayerActivity.this.catListLayout.getVisibility() == View.VISIBLE) {
                                    TvBoxVlcTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                                    final Animation loadAnimation = AnimationUtils.loadAnimation(TvBoxVlcTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                                    TvBoxVlcTvPlayerActivity.this.catListLayout.startAnimation(loadAnimation);
                                } else {
                                    TvBoxVlcTvPlayerActivity.this.catListLayout.setVisibility(View.VISIBLE);
                                    final Animation loadAnimation2 = AnimationUtils.loadAnimation(TvBoxVlcTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up);
                                    TvBoxVlcTvPlayerActivity.this.catListLayout.startAnimation(loadAnimation2);
                                    TvBoxVlcTvPlayerActivity.this.catList.requestFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false leaves the key unconsumed, so the grid's own handling still
                    // runs.
                    return false;
                }
            });
            this.catList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                @Override
                public boolean onUnhandledKey(final KeyEvent keyEvent) {
                    // 22 is KEYCODE_DPAD_RIGHT: focus moves to row 0 of the channel list and the
                    // panel closes; search and favourite buttons lose focusability for 500 ms so
                    // focus lands on the list and not on them.
                    if (keyEvent.getKeyCode() == 22 && keyEvent.getAction() == 0) {
                        try {
                            TvBoxVlcTvPlayerActivity.this.searchButton.setFocusable(false);
                            TvBoxVlcTvPlayerActivity.this.favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TvBoxVlcTvPlayerActivity.this.searchButton.setFocusable(true);
                                    TvBoxVlcTvPlayerActivity.this.favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            TvBoxVlcTvPlayerActivity.this.channelList.setSelectedPosition(0);
                            TvBoxVlcTvPlayerActivity.this.channelList.requestFocus();
                            TvBoxVlcTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                            final Animation loadAnimation = AnimationUtils.loadAnimation(TvBoxVlcTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                            TvBoxVlcTvPlayerActivity.this.catListLayout.startAnimation(loadAnimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyEvent.getKeyCode() == 21 && keyEvent.getAction() == 0) {
                        try {
                            TvBoxVlcTvPlayerActivity.this.channelList.setSelectedPosition(0);
                            TvBoxVlcTvPlayerActivity.this.channelList.requestFocus();
                            TvBoxVlcTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                            final Animation loadAnimation2 = AnimationUtils.loadAnimation(TvBoxVlcTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                            TvBoxVlcTvPlayerActivity.this.catListLayout.startAnimation(loadAnimation2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Opens the category panel, loads the category at index 2 when at least three exist, attaches
     * a new channel adapter over currentChannels, and plays its first row.
     */
    public final void showDefaultCategory() {
        try {//Show cat and default
            catListLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(animation);

            if (DataStore.channels.size() > 2) {
                String tableName = AppConstants.serverUrl + "_" + DataStore.channels.get(2).id.replace(" ", "").trim();
                // false skips the adapter refresh, because on the onCreate path channelAdapter is
                // only created a few lines below.
                loadCategoryChannels(tableName, false);
                currentCategory = DataStore.channels.get(2).id;
                currentGroup = DataStore.channels.get(2).name;
            }

            //List Load Hide till Playing Appears
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            // A new adapter is attached on each call, replacing any earlier one.
            channelAdapter = new ChannelRecyclerAdapter(TvBoxVlcTvPlayerActivity.this, currentChannels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);

            try {
                if ((currentChannels != null) && (!currentChannels.isEmpty())) {
                    totalChannels = currentChannels.size();

                    if (channelsCountText != null) {
                        channelsCountText.setText("(" + 1 + " / " + totalChannels + ")");
                    }
                    channelNameText.setText(currentChannels.get(0).number + ". " + currentChannels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // categoryChannels is in stored table order and currentChannels has been re-sorted;
            // the first row shown, row 0 of currentChannels, is played.
            if (categoryChannels != null && !categoryChannels.isEmpty()) {
                // channelIndex 0 ties onKeyDown's up and down steps to this first row.
                channelIndex = 0;
                playChannel(currentChannels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of a channel: resets progress, saves it as last played, opens the stream on
     * a worker thread, starts the EPG wait, records history and refreshes the favourite label and
     * logo. A null channel does nothing.
     */
    public void playChannel(final Channel2 currentChannel) {
        if (currentChannel != null) {

            if (infoProgressBar != null) {
                infoProgressBar.setProgress(0);
            }
            // Drops a queued replay so it cannot restart the previous channel after this switch.
            handler.removeCallbacks(replayCurrent);

            String cn = currentChannel.name;

            try {
                if ((lastPlayedDb != null) && (currentCategory != null) && (currentGroup != null) && (cn != null)) {
                    // Groups whose lower-cased name contains adult, xxx or porn, or whose name
                    // contains 18+, are not saved as last played, so onCreate's restore does not
                    // land on them.
                    if (!currentGroup.toLowerCase().contains("adult") && !currentGroup.toLowerCase().contains("xxx") && !currentGroup.toLowerCase().contains("porn") && !currentGroup.contains("18+")) {
                        Log.d(TAG, "savePlayerChannelAndCatInfoToDB: " + currentCategory + " " + currentGroup + " " + cn);
                        lastPlayedDb.save(currentCategory, currentGroup, cn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String streamId = currentChannel.streamId;
            // The stream URL is serverUrl, username, password and stream id joined by slashes;
            // username and password are copied from AppConstants in onCreate.
            String streamUrl = new StringBuilder().append(AppConstants.serverUrl).append("/").append(username).append("/").append(password).append("/").append(streamId).toString();
            // Each switch creates a new opener and records it as latestOpener before its thread
            // starts, so when several finish out of order only the newest one builds a player.
            StreamOpener opener = new StreamOpener(TvBoxVlcTvPlayerActivity.this, streamUrl);
            latestOpener = opener;
            new Thread(opener).start();
            Log.d("Dana", "ijkVideoView Actually Starts ");
            // The field is set only after the thread starts, and the UI-thread half of the opener
            // never reads it.
            this.currentChannel = currentChannel;
            try {
                // A visible playingSampleImage means a wait is already polling, so only its
                // timestamp moves; otherwise a new chain is posted and the image is shown.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingSampleTime = SystemClock.uptimeMillis();
                } else {
                    playingEpgScheduled = false;
                    new Handler().postDelayed(playingEpgFetcher, 100);
                    playingSampleTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {//Favourite and History
                String historycat = AppConstants.serverUrl + "_History";

                if (currentChannel != null) {
                    if ((channelDb != null)) {
                        // History keeps one row per channel name: the channel is inserted only if
                        // no row with that name exists in the server's _History table.
                        if (!channelDb.loadChannelNames(historycat).contains(currentChannel.name)) {
                            channelDb.insertChannel(currentChannel, historycat);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String favcat = AppConstants.serverUrl + "_Favourite";
                if (currentChannel != null) {
                    if ((channelDb != null)) {
                        // The button text follows whether the name appears in the _Favourite
                        // table.
                        if (channelDb.loadChannelNames(favcat).contains(currentChannel.name)) {
                            favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                        } else {
                            favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            channelFullName.setText(currentChannel.number + ". " + currentChannel.name);


            try {
                // An empty icon URL loads the placeholder directly; a non-empty one uses it while
                // loading and on failure. A null streamIcon throws and is caught.
                if (currentChannel.streamIcon.isEmpty()) {
                    Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
                } else {
                    Glide.with(this).load(currentChannel.streamIcon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            Log.d("Dana", "at the end of play NewLiveChannels ");

        }

    }

    /**
     * Restores playback into the favourites list: loads the server's _Favourite table, sorts it by
     * channel order, and plays in fullscreen the channel whose name equals the argument. If the
     * list is empty or nothing matches, it falls back to showDefaultCategory.
     */
    public final void playFavourite(final String s) {
        try {
            //Play Favourite Mode
            favouriteMode = true;
            // "0" and "Favourite" become the id and group saved as last played, so the next
            // onCreate takes this path again.
            currentCategory = "0";
            currentGroup = "Favourite";
            channelsCategoryText.setText(currentGroup);

            int i = -1;
            if (channelDb != null) {
                currentChannels.clear();
                // favouriteIds is rebuilt from the same table, so it matches the list being shown.
                DataStore.favouriteIds.clear();

                String favcat = AppConstants.serverUrl + "_Favourite";
                categoryChannels = channelDb.loadChannels(favcat);
                currentChannels.addAll(categoryChannels);
                DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favcat));
                Collections.sort(currentChannels, MultiChannelComparator.vlcChannelOrder);

                if (currentChannels == null || currentChannels.isEmpty()) {
                    Log.d(TAG, "Fav Fresh Load: 2");
                } else {
                    channelAdapter = new ChannelRecyclerAdapter(this, currentChannels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    // The first exact name match wins; duplicate names resolve to the lower index.
                    for (int j = 0; j < currentChannels.size(); j++) {
                        if (((Channel2) currentChannels.get(j)).name.equals(s)) {
                            i = j;
                            break;
                        }
                    }

                    if (i != -1) {
                        channelIndex = i;

                        // Category row 0 is selected on this path.
                        catList.setSelectedPosition(0);
                        Channel2 channel2 = currentChannels.get(i);
                        if (channel2 != null) {
                            channelList.setSelectedPosition(i);
                            enterFullscreen();
                            playChannel(channel2);
                            // 1-based position for the counter: a match at index 4 shows "(5 /
                            // N)".
                            this.channelPosition = i + 1;

                            try {
                                totalChannels = currentChannels.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + channelPosition + " / " + totalChannels + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d(TAG, "Fav Fresh Load: 1");
                    } else {
                        Log.d(TAG, "Fav Fresh Load: 2");
                    }
                }
            } else {
                Log.d(TAG, "Fav Fresh Load: 5");
            }

            showDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a channel table by name into currentChannels, sorted by channel order, and keeps the
     * unsorted result in categoryChannels. A true flag notifies the adapter and selects row 0;
     * callers that have not yet attached channelAdapter pass false. A missing database or a null
     * result returns before the clear, so the old list stays.
     */
    public final void loadCategoryChannels(final String s, final boolean b) {
        try {
            if (channelDb == null) {
                return;
            }

            categoryChannels = channelDb.loadChannels(s);
            if (categoryChannels == null) {
                return;
            }

            currentChannels.clear();
            currentChannels.addAll(categoryChannels);
            Collections.sort(currentChannels, MultiChannelComparator.vlcChannelOrder);

            if (b) {
                channelAdapter.notifyDataSetChanged();
                this.channelList.invalidate();
                this.channelList.setSelectedPosition(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds DataStore.favouriteIds from the _Favourite table; only for the text "yes", in any
     * case, is the channel list redrawn.
     */
    public final void refreshFavouriteState(final String s) {
        try {
            if (channelDb != null) {
                String favcat = AppConstants.serverUrl + "_Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favcat));
            }

            if (s.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills currentChannels from the favourites table and refreshes favouriteIds; it needs
     * channelDb and channelAdapter set, or the exception is caught with the list already cleared.
     */
    public final void loadFavourites() {
        try {
            currentChannels.clear();
            DataStore.favouriteIds.clear();

            String favcat = AppConstants.serverUrl + "_Favourite";
            categoryChannels = channelDb.loadChannels(favcat);
            currentChannels.addAll(categoryChannels);
            DataStore.favouriteIds.addAll(channelDb.loadChannelNames(favcat));
            // Favourites are sorted by channel number, as in playFavourite, so row indexes from
            // one path carry over to the other.
            Collections.sort(currentChannels, MultiChannelComparator.vlcChannelOrder);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();

            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the _History table in the order loadChannels returns it, unsorted, unlike categories
     * and favourites; favouriteIds is left as it was.
     */
    public final void loadHistory() {

        try {
            currentChannels.clear();
            String historycat = AppConstants.serverUrl + "_History";
            categoryChannels = channelDb.loadChannels(historycat);
            currentChannels.addAll(categoryChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen: picks a layout, reads and snaps the display size, binds views and
     * adapters, starts the clock and EPG loops, runs setupLists, then tries to restore the last
     * played channel before falling back to showDefaultCategory.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, new StringBuilder("onCreate 11: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same isTvDevice test picks the layout here and the video sizes in exitFullscreen and
        // updateVideoSize.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_vlc_tv_player_tv);
        } else {
            setContentView(R.layout.activity_tv_box_vlc_tv_player);
        }

        // Tablets also hide the action bar and system UI; both branches keep the screen on and set
        // the fullscreen window flag.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Background image load: the settings colour shows while loading and on failure, then
            // the loaded image replaces it.
            Glide.with(this).load(R.drawable.live_tv_back).into(new CustomTarget() {
                @Override
                public void onResourceReady(final Object o, final Transition b) {
                    topRelativeLayout.setBackground((Drawable) o);
                }

                @Override
                public void onLoadStarted(final Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(final Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(final Drawable drawable) {
                }
            });
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        Log.d(TAG, "metrics density: " + density);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        TvBoxVlcTvPlayerActivity.screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);

        // Near-standard heights snap: 1001 to 1399 becomes 1080 and 651 to 799 becomes 720, so
        // 1104 reported pixels become 1080. Other values stay as read.
        if (screenHeight > 1000 && screenHeight < 1400) {
            //1080 hd
            TvBoxVlcTvPlayerActivity.screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            //720p Hd
            TvBoxVlcTvPlayerActivity.screenHeight = 720;
        }

        TvBoxVlcTvPlayerActivity.screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);

        // Widths snap the same way: 1851 to 1999 to 1920, and 1201 to 1349 to 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            //1080 hd
            TvBoxVlcTvPlayerActivity.screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            //720p Hd
            TvBoxVlcTvPlayerActivity.screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);

        ArrayAdapter adapter;
        // Only one of the two EPG adapters is created over epgEntries; the other field stays null.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            ShortEpgTvAdapter shortEpgTvAdapter = new ShortEpgTvAdapter(epgEntries, this);
            adapter = shortEpgTvAdapter;
            this.tvEpgAdapter = shortEpgTvAdapter;
        } else {
            ShortEpgAdapter shortEpgAdapter = new ShortEpgAdapter(epgEntries, this);
            adapter = shortEpgAdapter;
            this.phoneEpgAdapter = shortEpgAdapter;
        }

        this.shortEpgList.setAdapter(adapter);
        this.shortEpgList.setFocusable(false);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);

            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            // Both buttons start invisible, and VlcControlsShower is posted to run 1.3 s later.
            new Handler().postDelayed(new VlcControlsShower(this), 1300);

            searchButton.setOnClickListener(new VlcPlayerClickListener(this));

            String cat = AppConstants.serverUrl + "_Favourite";

            // On a fresh create currentChannel and channelDb are still null here, since setupLists
            // has not run, so the label is set later by playChannel.
            if (currentChannel != null) {
                if ((channelDb != null)) {
                    if (channelDb.loadChannelNames(cat).contains(currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            }

            // The favourite listener is given the favourite table key built above.
            favouriteButton.setOnClickListener(new VlcFavouriteClickListener(this, cat));
        } catch (Exception e) {
            e.printStackTrace();
        }

        programTitleText = (TextView) findViewById(R.id.viewing_channel_program);
        programDescText = (TextView) findViewById(R.id.viewing_channel_desc);
        channelNameText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelsCategoryText = (TextView) findViewById(R.id.channels_category);
        currentProgramTime = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTime = (TextView) findViewById(R.id.next_program_date_time);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        infoProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        infoProgressBar.setProgress(0);
        infoProgressBar.setMax(100);

        progressCalculator = new ProgressCalculator();
        TextView secForwardText = (TextView) findViewById(R.id.sec_forward);
        LinearLayout forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            username = AppConstants.username;
            password = AppConstants.password;

            favouriteMode = false;
            channelFreshLoad = false;
            refreshFavouriteState("no");
            // Sets the embedded VLC window size before any player exists; StreamOpener reads it
            // when it builds one.
            updateVideoSize();

            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between fullscreen and the embedded layout.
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

            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                vodDateTime = (TextView) findViewById(R.id.vod_date_time);

                Calendar cc = Calendar.getInstance();
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
                vodDateTime.setText(sdf.format(cc.getTime()));

                // The clock is written once now; clockUpdater takes over every 20 s.
                new Handler().postDelayed(clockUpdater, 1000 * 20);
            } catch (Exception e3) {
                e3.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);

            // Zone ids and java.time formatters need API 26. An id that ZoneId.of cannot parse
            // throws, and the catch at the end then skips setupLists and the restore logic.
            if (Build.VERSION.SDK_INT >= 26) {
                serverZone = ZoneId.of(AppConstants.timeZoneId);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());

                timeFormatterNio = DateTimeFormatter.ofPattern(timePattern);
                dateFormatterNio = DateTimeFormatter.ofPattern(datePattern);

                Log.d(TAG, "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + deviceZone);
            }

            // The first epgUpdater run is 3 s from now.
            new Handler().postDelayed(this.epgUpdater, 3000);

            // Must come before the restore below, which reads lastPlayedDb and DataStore.channels
            // set up here.
            setupLists();

            String lastPlayedCat = lastPlayedDb.getCatId();
            if ((lastPlayedCat != null) && (!lastPlayedCat.isEmpty())) {
                Log.d(TAG, "onCreate: reload...");
                String lastplaycatname = lastPlayedDb.getCatId();
                String lastplaycatgroup = lastPlayedDb.getCatName();
                String lastplayedchannel = lastPlayedDb.getChName();

                // All three saved values must be non-empty; otherwise onCreate returns without
                // calling showDefaultCategory, and the channel list gets no adapter.
                if ((lastplaycatname == null || (lastplaycatname.isEmpty())) || (lastplaycatgroup == null || (lastplaycatgroup.isEmpty())) || (lastplayedchannel == null || (lastplayedchannel.isEmpty()))) {
                    return;
                }

                Log.d(TAG, "onCreate1: " + lastplaycatname);
                Log.d(TAG, "onCreate2: " + lastplaycatgroup);
                Log.d(TAG, "onCreate4: " + lastplayedchannel);

                // Favourite restores go through playFavourite, which loads, sorts and searches the
                // favourites table itself.
                if (lastplaycatgroup.equalsIgnoreCase("Favourite")) {
                    playFavourite(lastplayedchannel);
                    return;
                } else {
                    // catRow defaults to 2, the default category row, and keeps that value if the
                    // saved group name is not found.
                    int catRow = 2;
                    // The saved category is loaded only when more than two categories exist;
                    // otherwise currentChannels stays empty, no match is found and
                    // showDefaultCategory runs.
                    if (DataStore.channels.size() > 2) {
                        String tableName = AppConstants.serverUrl + "_" + lastplaycatname.replace(" ", "").trim();
                        loadCategoryChannels(tableName, false);
                        currentCategory = lastplaycatname;
                        currentGroup = lastplaycatgroup;
                    }

                    channelAdapter = new ChannelRecyclerAdapter(this, currentChannels, uiModeManager, metrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    if (currentChannels != null) {
                        int k3 = -1;
                        // Exact name search in the sorted list; the index found becomes
                        // channelIndex and, plus one, the counter position.
                        for (int j = 0; j < this.currentChannels.size(); j++) {
                            if (this.currentChannels.get(j).name.equals(lastplayedchannel)) {
                                k3 = j;
                                break;
                            }
                        }

                        if (k3 != -1) {
                            Log.d(TAG, "onCreate channel index: " + k3);
                            channelIndex = k3;

                            channelsCategoryText.setText("" + lastplaycatgroup);
                            this.channelPosition = k3 + 1;

                            try {
                                totalChannels = currentChannels.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + channelPosition + " / " + totalChannels + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Looks up the row of the saved group in the sorted category list so
                            // that it can be selected.
                            for (int j = 0; j < DataStore.channels.size(); j++) {
                                if (DataStore.channels.get(j).name.equals(currentGroup)) {
                                    catRow = j;
                                    break;
                                }
                            }
                            Log.d(TAG, "onCreate: cat index: " + catRow);
                            if (catRow != -1) {
                                catList.setSelectedPosition(catRow);
                            }

                            Channel2 channel2 = currentChannels.get(k3);
                            if (channel2 != null) {
                                channelList.setSelectedPosition(k3);
                                // enterFullscreen runs before playChannel, so the player built
                                // later on the UI thread takes the full-screen window size.
                                enterFullscreen();
                                playChannel(channel2);
                                return;
                            }
                            Log.d(TAG, "Fresh Load: 1");
                        } else {
                            Log.d(TAG, "Fresh Load: 2");
                        }
                    } else {
                        Log.d(TAG, "Fresh Load: 3");
                    }
                }
            } else {
                Log.d(TAG, "Fresh Load: 5");
            }

            showDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues a Volley GET for the short EPG, answered by VlcEpgLoadCallback and VlcEpgErrorLogger.
     * Synchronised on the activity, it stamps currentDate, resets the six cached EPG strings and
     * epgBlankFlag, then queues the request.
     */
    public static void loadShortEpg(TvBoxVlcTvPlayerActivity player, String url, Channel2 channel) {
        synchronized (player) {
            try {
                player.calendar = Calendar.getInstance();
                player.currentCalendar = Calendar.getInstance();
                player.currentDate = player.dateFormat.format(player.currentCalendar.getTime());
                player.timeFormat.format(player.currentCalendar.getTime());


                // EPG Fresh Load request
                if (player.requestQueue == null) {
                    // The queue is created once and reused by all four EPG senders.
                    player.requestQueue = Volley.newRequestQueue(player);
                }

                player.cachedEpgTitle = null;
                player.cachedEpgDesc = null;
                player.cachedEpgStart = null;
                player.cachedEpgEnd = null;
                player.cachedEpgTime = null;
                player.cachedEpgExtra = null;

                player.epgBlankFlag = "";
                StringRequest request = new StringRequest(Request.Method.GET, url, new VlcEpgLoadCallback(player, channel), new VlcEpgErrorLogger(player));

                player.requestQueue.add(request);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same sequence as loadShortEpg, but it resets epgStartTime and epgEndTime instead of the
     * cached strings, and VlcTvEpgResponseListener handles the answer; selectedEpgFetcher uses it
     * on API 26 and later.
     */
    public static void fetchShortEpg(TvBoxVlcTvPlayerActivity player, String url, Channel2 channel) {
        synchronized (player) {
            try {
                player.calendar = Calendar.getInstance();
                player.currentCalendar = Calendar.getInstance();
                player.currentDate = player.dateFormat.format(player.currentCalendar.getTime());
                player.timeFormat.format(player.currentCalendar.getTime());

                // EPG Fresh Load request
                if (player.requestQueue == null) {
                    player.requestQueue = Volley.newRequestQueue(player);
                }

                player.epgStartTime = null;
                player.epgEndTime = null;

                player.epgBlankFlag = "";
                StringRequest request = new StringRequest(Request.Method.GET, url, new VlcTvEpgResponseListener(player, channel), new VlcStackTraceErrorCallback(player));

                player.requestQueue.add(request);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant of fetchShortEpg for devices below API 26, with VlcEpgLoadCallback2 and
     * VlcStackTraceErrorCallbackTwo.
     */
    public static void fetchShortEpgLite(TvBoxVlcTvPlayerActivity player, String url, Channel2 channel) {
        synchronized (player) {
            try {
                player.calendar = Calendar.getInstance();
                player.currentCalendar = Calendar.getInstance();
                player.currentDate = player.dateFormat.format(player.currentCalendar.getTime());
                player.timeFormat.format(player.currentCalendar.getTime());

                // EPG Fresh Load request
                if (player.requestQueue == null) {
                    player.requestQueue = Volley.newRequestQueue(player);
                }

                player.epgStartTime = null;
                player.epgEndTime = null;

                player.epgBlankFlag = "";
                StringRequest request = new StringRequest(Request.Method.GET, url, new VlcEpgLoadCallback2(player, channel), new VlcStackTraceErrorCallbackTwo(player));

                player.requestQueue.add(request);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Computes the on-air percentage of one EPG entry from its HH:mm start and end against the
     * current minute, with the same branches as epgUpdater, and writes it to both progress bars. A
     * parse error leaves the bars untouched.
     */
    public static void updateProgress(TvBoxVlcTvPlayerActivity player, EpgEntry2 epgEntry) {

        try {
            int percent;

            Calendar calendar = Calendar.getInstance();
            player.epgStartRaw = String.valueOf(epgEntry.startTime);
            player.nowText = player.epgTimeFormat.format(calendar.getTime());
            player.epgEndRaw = String.valueOf(epgEntry.endTime);
            Date datestart = player.epgTimeFormat.parse(player.epgStartRaw);
            Date datenow = player.epgTimeFormat.parse(player.nowText);
            Date dateEnd = player.epgTimeFormat.parse(player.epgEndRaw);

            if ((player.epgStartRaw.contains("PM") || player.epgStartRaw.contains("pm")) && (player.nowText.contains("AM") || player.nowText.contains("am"))) {
                long different = datestart.getTime() - datenow.getTime();
                int hours1 = (int) ((different / 3600000));
                int minutes1 = (int) (different / (1000 * 60)) % 60;
                long seconds1 = (int) (different / 1000) % 60;
                long startSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1);

                different = dateEnd.getTime() - datestart.getTime();
                hours1 = (int) ((different / 3600000));
                minutes1 = (int) (different / (1000 * 60)) % 60;
                seconds1 = (int) (different / 1000) % 60;
                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1 + 86400L) * 1000L;

                percent = player.progressCalculator.progressPercent(startSeconds * 1000L, endTime);

            } else {
                long different = datenow.getTime() - datestart.getTime();
                int hours1 = (int) ((different / 3600000));
                int minutes1 = (int) (different / (1000 * 60)) % 60;
                long seconds1 = (int) (different / 1000) % 60;
                long startSeconds = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1;

                different = dateEnd.getTime() - datestart.getTime();
                hours1 = (int) ((different / 3600000));
                minutes1 = (int) (different / (1000 * 60)) % 60;
                seconds1 = (int) (different / 1000) % 60;
                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1) * 1000L;

                long startTime = startSeconds * 1000L;
                if (endTime < 0) {
                    Date currEpgEnd = player.epgTimeFormat.parse("24:00");
                    Date currEpgStart = player.epgTimeFormat.parse("00:00");

                    long currEpgDuration = (currEpgEnd.getTime() - datestart.getTime());

                    currEpgDuration = (dateEnd.getTime() - currEpgStart.getTime()) + currEpgDuration;
                    percent = player.progressCalculator.progressPercent(startTime, currEpgDuration);
                } else {
                    percent = player.progressCalculator.progressPercent(startTime, endTime);
                }
            }

            // Unlike epgUpdater and updateChannelProgress, this method sets both bars.
            player.progressBar.setProgress(percent);

            player.infoProgressBar.setProgress(percent);

        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Same calculation for a given channel, writing only progressBar; in the ordinary branch the
     * percentage is also stored in channel2.progress. A null channel returns at once.
     */
    public static void updateChannelProgress(TvBoxVlcTvPlayerActivity player, EpgEntry2 epgEntry, Channel2 channel2) {

        try {
            if (channel2 == null) {
                return;
            }

            int percent;

            Calendar calendar = Calendar.getInstance();
            player.epgStartRaw = String.valueOf(epgEntry.startTime);
            player.nowText = player.epgTimeFormat.format(calendar.getTime());
            player.epgEndRaw = String.valueOf(epgEntry.endTime);
            Date datestart = player.epgTimeFormat.parse(player.epgStartRaw);
            Date datenow = player.epgTimeFormat.parse(player.nowText);
            Date dateEnd = player.epgTimeFormat.parse(player.epgEndRaw);

            if ((player.epgStartRaw.contains("PM") || player.epgStartRaw.contains("pm")) && (player.nowText.contains("AM") || player.nowText.contains("am"))) {
                long different = datestart.getTime() - datenow.getTime();
                int hours1 = (int) ((different / 3600000));
                int minutes1 = (int) (different / (1000 * 60)) % 60;
                long seconds1 = (int) (different / 1000) % 60;
                long startSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1);

                different = dateEnd.getTime() - datestart.getTime();
                hours1 = (int) ((different / 3600000));
                minutes1 = (int) (different / (1000 * 60)) % 60;
                seconds1 = (int) (different / 1000) % 60;
                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1 + 86400L) * 1000L;

                percent = player.progressCalculator.progressPercent(startSeconds * 1000L, endTime);
                player.progressBar.setProgress(percent);

            } else {
                long different = datenow.getTime() - datestart.getTime();
                int hours1 = (int) ((different / 3600000));
                int minutes1 = (int) (different / (1000 * 60)) % 60;
                long seconds1 = (int) (different / 1000) % 60;
                long startSeconds = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1;

                different = dateEnd.getTime() - datestart.getTime();
                hours1 = (int) ((different / 3600000));
                minutes1 = (int) (different / (1000 * 60)) % 60;
                seconds1 = (int) (different / 1000) % 60;
                long endTime = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1) * 1000L;

                long startTime = startSeconds * 1000L;
                if (endTime < 0) {
                    Date currEpgEnd = player.epgTimeFormat.parse("24:00");
                    Date currEpgStart = player.epgTimeFormat.parse("00:00");

                    long currEpgDuration = (currEpgEnd.getTime() - datestart.getTime());

                    currEpgDuration = (dateEnd.getTime() - currEpgStart.getTime()) + currEpgDuration;
                    percent = player.progressCalculator.progressPercent(startTime, currEpgDuration);
                } else {
                    percent = player.progressCalculator.progressPercent(startTime, endTime);
                }

                player.progressBar.setProgress(percent);
                // Only this branch records the value on the channel.
                channel2.progress = percent;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Counterpart of loadShortEpg for API 26 and later, answered by VlcEpgUpdateCallback;
     * playingEpgFetcher and epgUpdater use it for the playing channel.
     */
    public static void reloadShortEpg(TvBoxVlcTvPlayerActivity player, String url, Channel2 channel2) {
        synchronized (player) {
            try {
                player.calendar = Calendar.getInstance();
                player.currentCalendar = Calendar.getInstance();
                player.currentDate = player.dateFormat.format(player.currentCalendar.getTime());
                player.timeFormat.format(player.currentCalendar.getTime());



                // EPG Fresh Load request
                if (player.requestQueue == null) {
                    player.requestQueue = Volley.newRequestQueue(player);
                }

                player.cachedEpgTitle = null;
                player.cachedEpgDesc = null;
                player.cachedEpgStart = null;
                player.cachedEpgEnd = null;
                player.cachedEpgTime = null;
                player.cachedEpgExtra = null;

                player.epgBlankFlag = "";
                StringRequest request = new StringRequest(Request.Method.GET, url, new VlcEpgUpdateCallback(player, channel2), new VlcStackTraceErrorCallbackThree(player));

                player.requestQueue.add(request);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    //stream opener
    public class StreamOpener implements Runnable
    {
        /**
         * Resolves at most one redirect of the stream URL off the UI thread, then on the UI thread
         * rebuilds LibVLC and plays the result if this opener is still latestOpener.
         */
        public TvBoxVlcTvPlayerActivity activity;
        public String url;

        public StreamOpener(TvBoxVlcTvPlayerActivity activity, String url)
        {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run()
        {
            String finalUrl = url;
            try
            {
                // Connects once with redirects off, so the Location header can be read here.
                URL u = new URL(finalUrl);
                HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                conn.setRequestProperty("User-Agent", "drydenting");
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                conn.setReadTimeout(5000);
                int s=conn.getResponseCode();
                Log.v(TAG, " - Status: "+s);

                String location;
                // 301, 302 and 303 replace the URL with Location, and a path-only Location such as
                // /live/1.ts gets the original protocol and authority in front. Any other status
                // keeps the original URL, and so does a missing header or any other failure, since
                // the exception skips the assignment.
                switch (s)
                {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        location = conn.getHeaderField("Location");
                        if (location.startsWith("/"))
                        {
                            location = u.getProtocol() + "://" + u.getAuthority() + location;
                        }
                        break;
                    default:
                        location = finalUrl;
                        break;
                }

                conn.disconnect();
                finalUrl = location;
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            final String playUrl = finalUrl;
            //Switch to main Thread
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Openers from earlier switches reach this point too but stop here, because a
                    // newer playChannel call has replaced latestOpener.
                    if (playUrl != null && StreamOpener.this == latestOpener)
                    {
                        try {
                            // The previous player and LibVLC instance are torn down, and a new
                            // pair is built for every stream.
                            releasePlayer();

                            final ArrayList<String> args = new ArrayList<>();
                            args.add("--aout=opensles");
                            args.add("--audio-time-stretch"); // time stretching
                            args.add("-vvv"); // verbosity
                            args.add("--vout=android-display");

                            libVlc = new LibVLC(TvBoxVlcTvPlayerActivity.this, args);
                            surfaceHolder.setKeepScreenOn(true);

                            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
                            // LibVLC sends a single User-Agent and no other header, so the browser agent is
                            // set last and is the one sent.
                            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

                            // Create media player
                            mediaPlayer = new MediaPlayer(libVlc);
                            mediaPlayer.setEventListener(playerListener);

                            mediaPlayer.setAspectRatio("16:9");

                            // Set up video output
                            final IVLCVout vout = mediaPlayer.getVLCVout();
                            // Video goes to surfaceView at the current window size; this activity
                            // receives surface callbacks and new video layouts through
                            // onNewVideoLayout.
                            vout.setVideoView(surfaceView);
                            vout.setWindowSize(windowWidth, windowHeight);
                            vout.addCallback(TvBoxVlcTvPlayerActivity.this);
                            vout.attachViews(TvBoxVlcTvPlayerActivity.this);

                            Media media = new Media(libVlc, Uri.parse(playUrl));
                            mediaPlayer.setMedia(media);
                            media.release();
                            mediaPlayer.play();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // Destroy movie.
    public final void releasePlayer() {
        // libVlc is the only guard here. mediaPlayer is cleared together with it, so a second call
        // returns early instead of stopping an already stopped player.
        if (libVlc == null)
            return;

        // Stop first, then unhook and detach the video output, then release the player before the
        // LibVLC instance it was created from.
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;

        libVlc.release();
        libVlc = null;
    }

    /**
     * In fullscreen, up plays the next row of currentChannels and down the previous; at either end
     * the current channel plays again. Example: channelIndex 3 of 10 rows becomes 4 on up, while
     * at 9 it stays 9.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && isFullscreen)
        {
            try {
                Channel2 channel = null;

                if (channelIndex + 1 < this.currentChannels.size()) {
                    channel = this.currentChannels.get(++channelIndex);
                } else {
                    channel = currentChannel;
                }

                playChannel(channel);

                // Each switch keeps the overlay shown for another 5 s through controlsHider.
                if(isFullscreen)
                {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {

                        controlsTouchTime = SystemClock.uptimeMillis();
                    } else {
                        controlsHidden = false;

                        new Handler().postDelayed(controlsHider, 1000);
                        controlsTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen)
        {
            try {
                Channel2 channel = null;

                if (channelIndex - 1 >= 0) {
                    channel = this.currentChannels.get(--channelIndex);
                } else {
                    channel = currentChannel;
                }

                playChannel(channel);

                if(isFullscreen)
                {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {

                        controlsTouchTime = SystemClock.uptimeMillis();
                    } else {
                        controlsHidden = false;

                        new Handler().postDelayed(controlsHider, 1000);
                        controlsTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Back closes one layer at a time: overlay, then fullscreen, then a rearrange mode
            // with its order saved, then the category panel; only when none applies does the
            // activity finish.
            if (isFullscreen)
            {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            else if ((catList != null) && (catList.reArrangeMode))
            {
                exitCategoryRearrange();
                return true;
            } else if ((channelList != null) && (channelList.reArrangeMode)) {
                exitChannelRearrange();
                return true;
            } else if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d(TAG, "onKey: calls");
                    channelList.setSelectedPosition(0);
                    channelList.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    final Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(loadAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                TvBoxVlcTvPlayerActivity.this.finish();
            }
        }

        // Keys not returned above, the channel switches included, still reach the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void attachBaseContext(final Context context) {
        // The base context is wrapped through LocaleContextWrapper before the activity uses it.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        Log.d(TAG, "onActivityResult req=" + n + ", res=" + n2);
        // For request code 12219 the current channel is played again, which rebuilds the player.
        if (n == 12219) {
            this.playChannel(this.currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // destroyed stops the clock and EPG loops at their next run; the player is released here
        // as well.
        this.surfaceHolder = null;
        this.destroyed = true;
        this.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen)
    {
        try {
            if (resolutionText != null) {
                // Uses the visible size; a zero width or height clears the resolution text.
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;

                Log.d(TAG, "onNewVideoLayout: " + videoWidth + " " + videoHeight);

                String res = "";
                if ((videoWidth != 0) && (videoHeight != 0)) {
                    res = videoWidth + " x " + videoHeight;
                }
                resolutionText.setText(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The player is torn down on every pause; onRestart plays currentChannel again, while
            // onResume does not.
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Rebuilds playback after a stop, since onPause released the player.
        if (this.currentChannel != null) {
            this.playChannel(this.currentChannel);
        }

        Log.d(TAG, "onRestart: called");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfacesCreated(final IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(final IVLCVout ivlcVout) {
    }

    /**
     * Handles player events: end of stream releases the player, start of playback shows the track
     * resolution, and an error shows a toast. Other events are ignored.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener
    {
        public WeakReference<TvBoxVlcTvPlayerActivity> activityRef;

        public PlayerEventListener(TvBoxVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<TvBoxVlcTvPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final TvBoxVlcTvPlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.Playing: {
                    try {
                        // Reads the track from the activity's current mediaPlayer field; with no
                        // video track known the resolution text is cleared.
                        Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();

                        if (vtrack != null) {
                            int videoWidth = vtrack.width;
                            int videoHeight = vtrack.height;

                            Log.d(TAG, "ssf: sdfa" + vtrack.width);

                            resolutionText.setText("" + videoWidth + " x " + videoHeight);
                        } else {
                            resolutionText.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case MediaPlayer.Event.Paused:
                    break;
                case MediaPlayer.Event.Stopped:
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, TvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    break;
                case MediaPlayer.Event.PositionChanged:
                    break;
                case MediaPlayer.Event.Vout:
                    break;
                case MediaPlayer.Event.ESAdded:
                    break;
            }
        }
    }

    /**
     * Sets windowWidth and windowHeight to the embedded video size in pixels: 515 x 290 dp on
     * TV-class devices and 622 x 350 dp elsewhere, so a phone at density 1.5 gets 933 x 525.
     */
    public final void updateVideoSize() {
        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                windowWidth = (int) (515 * metrics.density);
                windowHeight = (int) (290 * metrics.density);
            } else {
                windowWidth = (int) (622 * metrics.density);
                windowHeight = (int) (350 * metrics.density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before a gated category loads. A blank entry shows the empty-field
     * toast and a wrong one the incorrect-PIN toast, both leaving the dialog open; a match loads
     * the category table with a list refresh and closes it. Cancel only closes.
     */
    public void showPinDialog(final Category2 category) {
        try {
            final Dialog pinDialog = new Dialog(this);
            final View inflate = this.getLayoutInflater().inflate(R.layout.lock_dialog, (ViewGroup) null);
            final EditText editText = (EditText) inflate.findViewById(R.id.lock_et);
            final Button okButton = (Button) inflate.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) inflate.findViewById(R.id.lock_cancel_button);
            // The feature must be requested before setContentView.
            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pinDialog.setContentView(inflate);
            try {
                pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            okButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    if (!editText.getText().toString().equals("") && !editText.getText().toString().trim().isEmpty()) {
                        String mSavedPin = AppConstants.parentalPin;
                        if (editText.getText().toString().equals(mSavedPin)) {
                            // Same table name rule as categoryLoader: serverUrl, an underscore and
                            // the id without spaces.
                            final String string = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                            TvBoxVlcTvPlayerActivity.this.loadCategoryChannels(string, true);
                            if (pinDialog.isShowing()) {
                                pinDialog.dismiss();
                            }
                            return;
                        }
                        Toast.makeText((Context)TvBoxVlcTvPlayerActivity.this, (CharSequence)TvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText((Context)TvBoxVlcTvPlayerActivity.this, (CharSequence)TvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    if (pinDialog.isShowing()) {
                        pinDialog.dismiss();
                    }
                }
            });
            pinDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the channel list by a typed name, with a TV or phone layout chosen by the same
     * device test as elsewhere.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View inflate;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            {
                inflate = this.getLayoutInflater().inflate(R.layout.live_tv_search_dialog, (ViewGroup) null);
            } else {
                inflate = this.getLayoutInflater().inflate(R.layout.live_search_dialog, (ViewGroup) null);
            }
            final EditText editText = (EditText) inflate.findViewById(R.id.search_et);
            final Button okButton = (Button) inflate.findViewById(R.id.search_ok_button);
            final Button cancelButton = (Button) inflate.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(inflate);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            okButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    // Blank input shows a toast and keeps the dialog open; otherwise the dialog
                    // closes first and the filter runs.
                    if (editText == null || !editText.getText().toString().trim().isEmpty()) {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        String query = editText.getText().toString();
                        try {
                            if (query.length() != 0) {
                                // Filtering reads categoryChannels, the unsorted table, so matches
                                // come in table order with a case-insensitive substring test;
                                // "news" matches "World NEWS HD". channelIndex is not changed.
                                TvBoxVlcTvPlayerActivity.this.currentChannels.clear();
                                for (final Channel2 channel2 : TvBoxVlcTvPlayerActivity.this.categoryChannels) {
                                    if (channel2.name.toLowerCase().contains(query.toLowerCase())) {
                                        TvBoxVlcTvPlayerActivity.this.currentChannels.add(channel2);
                                    }
                                }
                                TvBoxVlcTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                TvBoxVlcTvPlayerActivity.this.channelList.invalidate();
                                TvBoxVlcTvPlayerActivity.this.channelList.setSelectedPosition(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    Toast.makeText((Context) TvBoxVlcTvPlayerActivity.this, (CharSequence) TvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                }
            });
            cancelButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves category rearrange mode and saves the category order in the background through
     * SaveCategoriesTask.
     */
    public void exitCategoryRearrange() {
        Toast.makeText((Context) this, (CharSequence) this.getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        this.catList.setReArrangeMode(false);
        this.rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveCategoriesTask().execute(new String[0]);
    }

    /**
     * Leaves channel rearrange mode and saves currentChannels as the order of the selected
     * category through SaveSortTask.
     */
    public void exitChannelRearrange() {
        Toast.makeText((Context) this, (CharSequence) this.getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        this.channelList.setReArrangeMode(false);
        this.rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveSortTask().execute(new String[0]);
    }
}
