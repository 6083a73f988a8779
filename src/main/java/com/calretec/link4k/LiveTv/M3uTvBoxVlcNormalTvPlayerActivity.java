/*
 * Runs a live TV screen that plays M3U playlist channels through LibVLC in a window that can
 * switch to full screen, beside a category list and a channel list. On start it loads the
 * playlist, builds both lists, plays the first channel of the first group and starts
 * self-rescheduling runnables for the clock and the EPG progress bar. Every playback request goes
 * through playChannel. That method starts a StreamUrlResolver thread, which follows at most one
 * HTTP redirect and then rebuilds LibVLC and the MediaPlayer on the UI thread in playStream.
 * Short-lived overlays (category, playing, EPG and info) are hidden by polling runnables that
 * compare SystemClock.uptimeMillis against the time of the last matching key press. The activity
 * shares filteredChannels, currentChannel and currentIndex across its key handlers, list listeners
 * and the playback code.
 */
package com.calretec.link4k.LiveTv;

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
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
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

import androidx.core.content.ContextCompat;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import app.base.BaseActivity;

import app.ui.LocaleContextWrapper;
import app.ui.DataStore;
import app.ui.AppConstants;

import app.adapter.CategoryItemAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;
import app.adapter.TextItemAdapter;

import app.adapter.SimpleChannelAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.livetv.M3uVlcNormalClickListener;
import app.livetv.M3uVlcFavouriteToggleListener;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import com.bumptech.glide.Glide;

import app.util.ProgressCalculator;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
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

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own VLC video-output callback and receives new video layouts, so playStream can
 * register the activity on each new vout and onNewVideoLayout can report the visible picture size.
 */
public class M3uTvBoxVlcNormalTvPlayerActivity extends BaseActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Static, so every instance of this activity shares the same values. onCreate sets them from
     * the default display, snapped to 1920/1280 and 1080/720 when close to those sizes, and
     * enterFullScreen copies them into the VLC window size.
     */
    public static int screenWidth, screenHeight;

    public SurfaceView videoSurface;
    public LibVLC libVlc;
    public SurfaceHolder surfaceHolder;
    /**
     * Created together with libVlc in playStream and released with it in releasePlayer, so it is
     * only usable while libVlc is non-null; it stays null until the first resolved stream starts.
     */
    public MediaPlayer mediaPlayer = null;
    public ImageView sampleImage, channelLogo;
    public ImageView playingSampleImage, epgSampleImage;
    public TextView channelCountView, channelNameView, resolutionView, viewingChannelText, categoryNameView, dateTimeView;
    public ListView channelList, categoryList, shortEpgList;
    public RelativeLayout videoViewLayout, topLayout;
    /**
     * filteredChannels is the list handed to channelAdapter, so changing it and calling
     * notifyDataSetChanged changes what the channel list shows; allChannels keeps the full current
     * category so filter can search it again after an earlier search.
     */
    public Vector<Channel> filteredChannels = new Vector<>(), allChannels = new Vector<>();
    public SimpleChannelAdapter channelAdapter;
    /**
     * Created on the UI thread in field initialisation, so posts to it run on the main looper;
     * playChannel removes any pending post of playRunnable before it starts a new stream.
     */
    public Handler handler = new Handler();
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * selectedChannel follows the highlighted row in the channel list, while currentChannel is the
     * channel last passed to playChannel; the resolver compares against currentChannel to decide
     * whether its result is still wanted.
     */
    public Channel selectedChannel, currentChannel;
    public DisplayMetrics dm;
    /**
     * currentIndex is the position of the playing channel in filteredChannels, -1 until
     * initChannelList sets it to 0; the full-screen up and down keys step it, and playChannel
     * labels the channel with currentIndex + 1.
     */
    public int windowWidth, windowHeight, currentIndex = -1, videoWidth = 0, videoHeight = 0;
    /**
     * selectedCategory is the category list position: 0 favourites, 1 history, 2 and above index
     * DataStore.channelGroups at position minus 2. currentPosition is the 1-based highlighted row
     * shown in the "(n / total)" counter, and channelCount is the total.
     */
    public int selectedCategory, currentPosition = 0, channelCount;
    public boolean isTablet;
    public SeekBar progressBar, progressBar2;
    /**
     * Static and created only when still null in onCreate, so one store instance is shared by
     * later instances of this activity.
     */
    public static FavouritesStore favouritesStore = null;
    public HistoryStore historyStore;
    /**
     * Built at field initialisation with a weak reference to this activity and attached to every
     * new MediaPlayer in playStream.
     */
    public MediaPlayer.EventListener playerEventListener = new PlayerEventListener(this);
    /**
     * fullScreen changes the meaning of the D-pad and back keys and of list clicks.
     * categoryInitialized lets the first category selection event pass without scheduling a
     * reload. The three *Hidden flags stop their hide runnables from reposting once the overlay is
     * gone, and destroyed stops the clock and EPG loops.
     */
    public boolean fullScreen, favouritesSelected = false, categoryInitialized, channelListHidden, playingHidden, epgHidden, destroyed;
    public View channelInfoLayout;
    public UiModeManager uiModeManager;
    /**
     * Marker strings only; the channel list key listener stores one of the first two in
     * lastKeyPressed and epgHideRunnable compares against them with equals.
     */
    public String keyUpPress = "keyUpPress", keyDownPress = "keyDownPress", lastKeyPressed = "";
    /**
     * Uptime timestamps of the last key activity for each overlay; every further key press pushes
     * its hide back by refreshing the value instead of posting another runnable.
     */
    public long lastCategoryTime, lastPlayingTime, lastEpgKeyTime;
    public Button searchButton, favouriteButton;

    /**
     * Turns an elapsed time and a total duration, both in milliseconds here, into the 0 to 100
     * value for progressBar2.
     */
    public ProgressCalculator timeProgressCalculator;
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * Set in onCreate only on API 26 and above, from AppConstants.timeZoneId and the device
     * default zone; they stay null on older versions.
     */
    public ZoneId sourceZone;
    public ZoneId deviceZone;


    /**
     * Debounced hide of the EPG sample image. It polls every 100 ms while the image is shown and
     * hides it once 500 ms pass with no up or down key on the channel list. For example, presses
     * at 0 ms and 300 ms keep it visible until the first poll after 800 ms.
     */
    public Runnable epgHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastEpgKeyTime > 500) {
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        // The last key direction picks the neighbour index worked out below: down
                        // wraps from the last row to 0, for example row 4 of 5 gives 0, while up
                        // stops at 0. The whole branch returns early when filteredChannels is
                        // empty.
                        if (lastKeyPressed.equals(keyDownPress)) {
                            if (channelList != null) {
                                int selectedIndex = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (filteredChannels == null || filteredChannels.isEmpty())
                                        return;
                                    int nextIndex = selectedIndex + 1;
                                    if(nextIndex > filteredChannels.size()-1){
                                        nextIndex = 0;
                                    }
                                } else {
                                    if (filteredChannels == null || filteredChannels.isEmpty())
                                        return;
                                }
                            }
                        } else {
                            if (channelList != null) {
                                int selectedIndex = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (filteredChannels == null || filteredChannels.isEmpty())
                                        return;
                                    int nextIndex = selectedIndex - 1;
                                    if(nextIndex < 0){
                                        nextIndex = 0;
                                    }
                                } else {
                                    if (filteredChannels == null || filteredChannels.isEmpty())
                                        return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reposts itself only while epgHidden is false; a new key press that shows the
                    // image again resets the flag and posts a fresh poll.
                    if (!epgHidden) {
                        new Handler().postDelayed(epgHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uptime of the last full-screen channel change or info display; infoHideRunnable hides the
     * info panel 5000 ms after it.
     */
    public long lastInfoActivityTime;

    /**
     * Same polling pattern for the "playing" sample image shown by playChannel: checks every 100
     * ms and hides after 500 ms with no new playChannel call.
     */
    public Runnable playingHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastPlayingTime > 500) {
                    playingHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else {
                    if (!playingHidden) {
                        new Handler().postDelayed(playingHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the category sample image once category selection has rested for 500 ms, then reloads
     * the channel list for selectedCategory. Moving quickly through categories therefore rebuilds
     * the list only once, for the category finally reached.
     */
    public Runnable categoryHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCategoryTime > 500) {
                    channelListHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        // In full screen the image is still hidden but the list is not rebuilt, so
                        // the list behind the video keeps its current channels.
                        if (fullScreen)
                            return;
                        channelUpdating();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!channelListHidden) {
                        new Handler().postDelayed(categoryHideRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the device time as HH:mm into dateTimeView and reposts itself every 20 seconds until
     * onDestroy sets destroyed. onCreate sets the first value directly and posts the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                String stringNow = timeFormatter.format(currentTime.getTime());
                if (dateTimeView != null) {
                    dateTimeView.setText(stringNow);
                }

                if (!destroyed) {
                    // A new Handler built here is tied to the main looper because this runnable is
                    // only run from main-thread posts.
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Arlo", "Exception in setTime");
            }
        }
    };


    public boolean infoHidden = false;
    /**
     * Hides the full-screen channel info panel 5000 ms after the last channel change. It polls
     * once a second, so the panel disappears between 5 and 6 seconds after the last activity.
     */
    public Runnable infoHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInfoActivityTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(infoHideRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the programmes shown by the short EPG adapter created in onCreate, which gets this
     * same vector. epgProgressRunnable treats element 0 as the programme now on air and reads its
     * startTime and endTime as HH:mm strings.
     */
    public Vector<EpgEntry2> epgPrograms = new Vector<>();
    public String programStart;
    public String currentDate;
    public String programEnd;
    /**
     * Shared by the EPG progress runnable for both formatting and parsing. It is only touched from
     * the main thread, where that runnable is posted.
     */
    public SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern);
    /**
     * Every 8 seconds (first run 3 seconds after onCreate) it turns the current programme's start
     * and end and the device clock, all as HH:mm, into milliseconds and hands elapsed time and
     * total duration to calculateProgress. Exceptions, such as an unparsable time, skip the update
     * but still reschedule.
     */
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Calendar programEndTimeToCheckWithEnd = Calendar.getInstance();

                    // Only logs when the current programme's end time equals the clock to the
                    // minute; no list refresh happens here.
                    if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormatter.format(programEndTimeToCheckWithEnd.getTime()))) {
                        Log.d("M3uNormalVlcLiveTvBoxA", "run: update please...");
                    }
                    if (!epgPrograms.isEmpty()) {
                        programStart = String.valueOf(epgPrograms.get(0).startTime);
                        currentDate = timeFormatter.format(programEndTimeToCheckWithEnd.getTime());
                        programEnd = String.valueOf(epgPrograms.get(0).endTime);
                        // Parsing with the HH:mm pattern puts all three times on the same day, so
                        // their differences are minutes within one day and can be negative when
                        // the programme crosses midnight.
                        Date programStartingTime = timeFormatter.parse(programStart);
                        Date currentTime = timeFormatter.parse(currentDate);
                        Date programEndTime = timeFormatter.parse(programEnd);

                        // Taken only when the start string holds a PM marker and the formatted
                        // clock holds an AM marker; the elapsed time is then the start-minus-now
                        // difference plus a whole day in seconds.
                        if ((programStart.contains("PM") || programStart.contains("pm")) && (currentDate.contains("AM") || currentDate.contains("am"))) {
                            // Program started in the PM and the current time is in the AM: add a full day
                            long diff = programStartingTime.getTime() - currentTime.getTime();

                            long diffHours = diff / (60 * 60 * 1000);
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffSeconds = diff / 1000 % 60;
                            // Recombining hours, minutes and seconds gives the difference in whole
                            // seconds, because Java integer division truncates and all parts share
                            // one sign. For example, 5,430,500 ms gives 1 h, 30 min, 30 s, that is
                            // 5,430 s, before the 86,400 s for the day is added.
                            long sumOf = (((TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds) + 24 * 60 * 60));
                            long diffEnd = programEndTime.getTime() - programStartingTime.getTime();

                            long diffHours1 = diffEnd / (60 * 60 * 1000);
                            long diffMinutes1 = diffEnd / (60 * 1000) % 60;
                            long diffSeconds1 = diffEnd / 1000 % 60;

                            // Duration in this branch is the end-minus-start difference in seconds
                            // plus a day, converted to milliseconds on the next line.
                            long differenceInSeconds1 = TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1 + 24 * 60 * 60;
                            differenceInSeconds1 = differenceInSeconds1 * 1000;
                            calculateProgress(sumOf * 1000, differenceInSeconds1);
                        } else {
                            // Normal case: elapsed time is now minus the programme start. For
                            // example, a start of 20:00 and a clock of 20:45 gives 2,700,000 ms.
                            long diff1 = currentTime.getTime() - programStartingTime.getTime();

                            long diffHours1 = diff1 / (60 * 60 * 1000);
                            long diffMinutes1 = diff1 / (60 * 1000) % 60;
                            long diffSeconds1 = diff1 / 1000 % 60;

                            // Elapsed time of the program in milliseconds
                            long elapsedSeconds = diffHours1 * 3600 + (diffMinutes1 * 60) + diffSeconds1;
                            elapsedSeconds = elapsedSeconds * 1000;
                            // The duration uses the same hours/minutes/seconds split; a start of
                            // 20:00 and an end of 21:00 gives 3,600,000 ms.
                            long diffEnd = programEndTime.getTime() - programStartingTime.getTime();

                            long diffHours2 = diffEnd / (60 * 60 * 1000);
                            long diffMinutes2 = diffEnd / (60 * 1000) % 60;
                            long diffSeconds2 = diffEnd / 1000 % 60;

                            // Program duration in milliseconds
                            long differenceInSeconds11 = (TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2);
                            differenceInSeconds11 = differenceInSeconds11 * 1000;

                            // A negative duration means the end time is on the next day, for
                            // example a start of 22:30 and an end of 00:30 gives minus 22 hours.
                            if ((differenceInSeconds11 < 0)) {
                                // SimpleDateFormat is lenient by default, so "24:00" parses as
                                // midnight at the end of the parsed day and "00:00" as its start.
                                Date dateTime2 = timeFormatter.parse("24:00");

                                Date dateTime3 = timeFormatter.parse("00:00");

                                // Calculate the time difference in milliseconds from programStartingTime to 24:00
                                long differenceToMidnight = dateTime2.getTime() - programStartingTime.getTime();

                                // Calculate the time difference in milliseconds from 00:00 to programEndTime
                                long differenceFromMidnight = programEndTime.getTime() - dateTime3.getTime();

                                // Calculate the total time difference in milliseconds
                                long totalDifference = differenceToMidnight + differenceFromMidnight;
                                // For 22:30 to 00:30 this adds 5,400,000 ms (to midnight) and
                                // 1,800,000 ms (after it) for a total of 7,200,000 ms. With a
                                // clock of 23:00 the elapsed time is 1,800,000 ms.
                                calculateProgress(elapsedSeconds, totalDifference);
                            } else {
                                calculateProgress(elapsedSeconds, differenceInSeconds11);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduled even after an exception, so one bad EPG entry does not stop later
            // updates; only onDestroy ends the loop.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressRunnable, 8000);
            }
        }
    };

    /**
     * Despite its name, elapsedSeconds is passed in milliseconds by every caller here, and so is
     * the total; any failure, such as progressBar2 not being bound, only leaves the bar unchanged.
     */
    private void calculateProgress(long elapsedSeconds, long sumOf) {
        try {
            int progressResult = timeProgressCalculator.progressPercent(elapsedSeconds, sumOf);
            progressBar2.setProgress(progressResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown order matters. Stop playback, unhook the vout callback and views, then release
     * the player and LibVLC. Setting libVlc to null makes repeated calls, such as onPause followed by onDestroy,
     * return early.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        // mediaPlayer is always created in playStream right after libVlc, so a non-null libVlc
        // means a player exists to stop.
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Sets the VLC window size for the small, non-full-screen video box: 515 x 290 dp on devices
     * that HomeActivity.isTvDevice accepts, 622 x 350 dp otherwise. At density 2.0 these become
     * 1030 x 580 and 1244 x 700 pixels. exitFullScreen sizes the views with the same numbers.
     */
    public final void computeWindowSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters from here on. Views must be bound before initChannelList, because it reads
        // categoryList and channelList and plays the first channel through views such as
        // channelNameView.
        super.onCreate(savedInstanceState);
        // Runs before any list is built, because initChannelList and the category handlers read
        // DataStore.channelGroups.
        PlaylistLoader.load();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("M3uNormalVlcLiveTvBoxA", "onCreate 11: " + isTablet + " " + dm.densityDpi + " " + dm.density + " " + dm.widthPixels + " " + dm.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);


        // Picks the TV or the touch layout; the same isTvDevice test later picks the matching
        // adapters and dialog layouts.
        if (HomeActivity.isTvDevice(uiModeManager, dm.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_vlc_normal_tv_player);
        }

        // Both branches keep the screen on and request full screen; tablets also hide the action
        // bar and the system UI.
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
            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("M3uNormalVlcLiveTvBoxA", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("M3uNormalVlcLiveTvBoxA", "Height: " + screenHeight);
        // Snaps the display height to a standard value, for example 1200 becomes 1080 and 760
        // becomes 720; heights outside both ranges, such as 1500, are kept as they are.
        if ((screenHeight > 1000) && (screenHeight < 1400)) {
            screenHeight = 1080;
        } else {
            if ((screenHeight > 650) && (screenHeight < 800)) {
                screenHeight = 720;
            }
        }


        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("M3uNormalVlcLiveTvBoxA", "Width: " + screenWidth);
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280, so full-screen output
        // uses 1920 x 1080 or 1280 x 720 where the display is close to them.
        if ((screenWidth > 1850) && (screenWidth < 2000)) {
            screenWidth = 1920;
        } else {
            if ((screenWidth > 1200) && (screenWidth < 1350)) {
                screenWidth = 1280;
            }
        }


        shortEpgList = findViewById(R.id.short_epg);
        ArrayAdapter adapter;
        // The short EPG adapter wraps epgPrograms directly, so changes to that vector show after a
        // data-set notification.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            adapter = new ShortEpgTvAdapter(epgPrograms, M3uTvBoxVlcNormalTvPlayerActivity.this);
        } else {
            adapter = new ShortEpgAdapter(epgPrograms, M3uTvBoxVlcNormalTvPlayerActivity.this);
        }
        shortEpgList.setAdapter(adapter);
        shortEpgList.setFocusable(false);
        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);
        //Find search button
        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new M3uVlcNormalClickListener(this));
            // currentChannel is set only by playChannel, which runs later through initChannelList,
            // so the favourite label for the first channel is set there.
            if (currentChannel != null) {
                if (favouritesStore != null) {
                    if (favouritesStore.getAll().contains(AppConstants.serverUrl + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            }
            favouriteButton.setOnClickListener(new M3uVlcFavouriteToggleListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView viewingChannelProgram = findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = findViewById(R.id.viewing_channel_desc);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelCountView = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);
        TextView channelFullProgram = findViewById(R.id.channel_full_program);
        categoryNameView = findViewById(R.id.channels_category);
        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        // Created before initChannelList and before the first EPG progress run 3 seconds later,
        // because calculateProgress needs it.
        timeProgressCalculator = new ProgressCalculator();
        TextView backwardTv = findViewById(R.id.sec_forward);
        LinearLayout ffLayout = findViewById(R.id.forward_backward_layout);
        // The forward and backward controls are hidden because this player shows live channels
        // only.
        ffLayout.setVisibility(View.GONE);
        try {
            String username = AppConstants.username;
            String password = AppConstants.password;
            favouritesSelected = false;
            categoryInitialized = false;
            // The shared store is created only once and then reused; history gets a new store for
            // each instance.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }
            historyStore = new HistoryStore(this);

            // Passing "no" only rebuilds DataStore.favouriteIds. channelAdapter does not exist
            // yet, so no list refresh is attempted.
            updateFavouriteChNameList("no");
            // Must run before the first playStream, which passes windowWidth and windowHeight to
            // the vout.
            computeWindowSize();
            videoSurface = findViewById(R.id.surface);
            surfaceHolder = videoSurface.getHolder();
            // The surface starts out unfocusable so D-pad focus stays on the lists;
            // enterFullScreen makes it focusable and exitFullScreen takes that back.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            // Touching the video toggles between the small box and full screen.
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            sampleImage = findViewById(R.id.sample_img);
            resolutionView = findViewById(R.id.channel_resolution);
            videoViewLayout = findViewById(R.id.video_view_rl);
            try {
                dateTimeView = findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedDate = df.format(c.getTime());
                dateTimeView.setText(formattedDate);
                Handler handler = new Handler();
                // The first refresh happens 20 seconds after the time set just above; from then on
                // clockRunnable reposts itself.
                handler.postDelayed(clockRunnable, (20000)); //20 seconds
            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern);
            // java.time ZoneId and DateTimeFormatter need API 26, so the zones are only set there;
            // the formatters built here are local.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sourceZone = ZoneId.of(AppConstants.timeZoneId);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFormatter2 = DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter dateFormatter2 = DateTimeFormatter.ofPattern(datePattern);
                Log.d("M3uNormalVlcLiveTvBoxA" , "onCreate: "+ AppConstants.timeZoneId+" "+sourceZone+" "+deviceZone);
            }

            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // D-pad right on the category list moves focus to the first channel row.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            // The search and favourite buttons are unfocusable for 500 ms so the
                            // right key lands on the channel list instead of them, then become
                            // focusable again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);

                            Log.d("M3uNormalVlcLiveTvBoxA", "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            Animation zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns false so the key event also goes through the list's normal handling.
                    return false;
                }
            });

            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Left returns focus to the categories; up and down keep the list's own
                    // movement and only show the EPG sample image and note the direction for
                    // epgHideRunnable.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            categoryList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyPressed = keyDownPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(epgHideRunnable, 100);
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyPressed = keyUpPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(epgHideRunnable, 100);
                                lastEpgKeyTime = SystemClock.uptimeMillis();
                                epgSampleImage.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns false so the list still moves its selection; the listener only adds
                    // overlay timing.
                    return false;
                }
            });


            // The lists start empty and the category list shows DataStore placeholder items, with
            // 0 passed to the chosen adapter, before initChannelList fills the channel list.
            filteredChannels.clear();
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0));
            } else {
                categoryList.setAdapter(new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0));
            }

            Log.d("M3uNormalVlcLiveTvBoxA", "Fresh Load: 5");
            // Selects category position 2, loads group 0, builds channelAdapter and starts the
            // first channel.
            initChannelList();
            // The first EPG progress update runs 3 seconds after startup; later runs repost every
            // 8 seconds.
            new Handler().postDelayed(epgProgressRunnable, 3000);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("M3uNormalVlcLiveTvBoxA", "onItemSelected: catlist...");
                        TextView nameView = view.findViewById(R.id.cat_name);
                        if (nameView != null && categoryNameView != null) {
                            // Position 0 is labelled "Favourite"; every other position copies the
                            // text of the row's cat_name view.
                            categoryNameView.setText((position) == 0 ? ("Favourite") : ("" + (nameView.getText().toString())));
                        }

                        // The first selection event, caused by setSelection(2) in initChannelList,
                        // only passes here once; every later move notes the time and shows the
                        // sample image, and categoryHideRunnable reloads the channels after 500 ms
                        // of rest.
                        if (categoryInitialized) {
                            selectedCategory = (int) position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryTime = SystemClock.uptimeMillis();
                            } else {
                                channelListHidden = false;
                                new Handler().postDelayed(categoryHideRunnable, 100);
                                lastCategoryTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // In full screen a click only leaves full screen and does not change the
                        // channel.
                        if (fullScreen) {
                            exitFullScreen();
                            return;
                        }
                        // Clicking the channel already playing, matched by name without case, goes
                        // to full screen while it plays, or resumes it when stopped; any other row
                        // becomes the current index and is played.
                        if (filteredChannels.get(position) != null && currentChannel != null
                                && filteredChannels.get(position).name.equalsIgnoreCase(currentChannel.name)) {
                            //play current channel
                            if (mediaPlayer.isPlaying()) {
                                enterFullScreen();
                            } else {
                                mediaPlayer.play();
                            }
                        } else {
                            Log.d("Arlo", "ijkVideoView Starts ");
                            currentIndex = position;
                            Channel channel = filteredChannels.get(position);
                            playChannel(channel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel channel = (Channel) filteredChannels.get(position);
                        selectedChannel = channel;
                        try {
                            // The counter is 1-based, for example highlighting the third of 40
                            // rows shows "(3 / 40)".
                            currentPosition = position + 1;
                            if (channelCountView != null)
                                channelCountView.setText("(" + currentPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so it neither triggers a click nor
                    // does anything else.
                    return true;
                }
            });

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Ignored in full screen. Otherwise it rebuilds the channel list at once
                        // for the clicked category, the same work that channelUpdating does after
                        // a selection rests.
                        if (fullScreen)
                            return;
                        selectedCategory = (int) position;
                        filteredChannels.clear();
                        allChannels.clear();
                        // Favourites are stored as AppConstants.serverUrl plus channel name; only
                        // entries with the current server prefix are kept, and the name after the
                        // prefix is looked up in channelMap. Entries whose channel is missing from
                        // the map are skipped.
                        if (selectedCategory == 0) {
                            DataStore.favouriteIds.clear();
                            favouritesSelected = true;
                            Vector<String> favourites = favouritesStore.getAll();
                            for (String item : favourites) {
                                try {
                                    if (item.startsWith(AppConstants.serverUrl)) {
                                        // channelMap is reached through the Channel class in
                                        // updateFavouriteChNameList, so it is static and this
                                        // lookup does not depend on which channel is playing.
                                        if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                            filteredChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add((currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (selectedCategory == 1) {
                            favouritesSelected = false;
                            Vector<String> items = historyStore.getAll();
                            // History entries are read from the last stored to the first, so the
                            // list shows them in reverse stored order.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                String item = items.get(i);
                                if (item.startsWith(AppConstants.serverUrl)) {
                                    if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                        filteredChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouritesSelected = false;
                            Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                            // Positions from 2 up map to channel groups, so position 2 is group 0,
                            // matching the start-up selection in initChannelList.
                            ChannelGroup category = DataStore.channelGroups.get(selectedCategory - 2);
                            filteredChannels.addAll(category.channels);
                            allChannels.addAll(category.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                            channelList.setSelection(0);
                        }
                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // currentPosition is not reset here, so the counter keeps the old row
                            // number with the new total until a row is highlighted.
                            channelCount = filteredChannels.size();
                            if (channelCountView != null)
                                channelCountView.setText("(" + currentPosition + " / " + channelCount + ")");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, up plays the next channel in filteredChannels and down the previous one.
        // At either end the current channel is played again, which restarts its stream. For
        // example, with 10 channels and currentIndex 9, up replays channel 9.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            try {
                Channel channel;
                if (currentIndex + 1 < filteredChannels.size()) {
                    currentIndex = currentIndex + 1;
                    channel = filteredChannels.get(currentIndex);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);
                // Each channel change shows the info panel or extends its 5-second timer if
                // already shown.
                if (fullScreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoActivityTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoHideRunnable, 1000);
                        lastInfoActivityTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            try {
                Channel channel;
                if ((currentIndex - 1) >= 0) {
                    currentIndex = currentIndex - 1;
                    channel = filteredChannels.get(currentIndex);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);
                if (fullScreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoActivityTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoHideRunnable, 1000);
                        lastInfoActivityTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back first closes the info panel and a second press leaves full
            // screen; both consume the key. Outside full screen the activity finishes.
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }
            finish();
        }
        // Reached after finish() and for every other key, so normal handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stretches the surface and its container to the parent, makes the surface take focus, takes
     * focus away from both lists and sets the VLC window to the snapped screen size, for example
     * 1920 x 1080. The info panel is shown or its timer extended.
     */
    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoSurface.setLayoutParams(params);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.alignWithParent = true;
        videoViewLayoutParams.leftMargin = 0;
        videoViewLayoutParams.topMargin = 0;
        videoViewLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoViewLayoutParams);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        try {
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The vout is told the new size directly because changing the layout params alone does not
        // resize VLC's output.
        mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoActivityTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(infoHideRunnable, 1000);
            lastInfoActivityTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(M3uTvBoxVlcNormalTvPlayerActivity.this);
    }

    /**
     * Restores the small video box with the same dp sizes as computeWindowSize, highlights the
     * playing channel in the list when its index is still in range and gives focus back to the
     * lists. It then resizes the VLC window to match.
     */
    public void exitFullScreen() {
        try {
            if (currentIndex < filteredChannels.size())
                channelList.setSelection(currentIndex);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The surface uses density from freshly read metrics while the container uses dm from
        // onCreate; on an unchanged display both give the same pixels.
        if (HomeActivity.isTvDevice(uiModeManager, dm.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoSurface.setLayoutParams(params);
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoViewLayoutParams.width = (int) (515 * dm.density);
            videoViewLayoutParams.height = (int) (290 * dm.density);
            videoViewLayout.setLayoutParams(videoViewLayoutParams);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoSurface.setLayoutParams(params);
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoViewLayoutParams.width = (int) (622 * dm.density);
            videoViewLayoutParams.height = (int) (350 * dm.density);
            videoViewLayout.setLayoutParams(videoViewLayoutParams);
        }
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        channelList.requestFocus();
        // Recomputes windowWidth and windowHeight because enterFullScreen overwrote them with the
        // screen size.
        computeWindowSize();
        mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        HomeActivity.hideSystemUi(M3uTvBoxVlcNormalTvPlayerActivity.this);
    }

    /**
     * Starts playback of a channel. It resets the EPG bar, cancels any pending playRunnable,
     * starts a background StreamUrlResolver and updates the overlays, history, favourite label and
     * info panel. A null channel does nothing. The player itself is only rebuilt later on the UI
     * thread, once the resolver finishes.
     */
    public void playChannel(final Channel channel) {
        if (channel != null) {
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            // The number shown in the info panel comes from currentIndex, so callers set the index
            // first; for example, index 4 gives "5. name".
            final int channelNo = currentIndex + 1;

            handler.removeCallbacks(playRunnable);

            // Network access must not run on the UI thread, so the redirect check runs on its own
            // thread and posts the result back.
            new Thread(new StreamUrlResolver(this, channel.url)).start();
            Log.d("Arlo", "ijkVideoView Actually Starts ");
            // Set right after the thread starts. The resolver only plays its result if its URL
            // still equals currentChannel.url when it posts back, so a channel skipped quickly
            // does not start.
            currentChannel = channel;
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlayingTime = SystemClock.uptimeMillis();
                } else {
                    playingHidden = false;
                    new Handler().postDelayed(playingHideRunnable, 100);
                    lastPlayingTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Records the channel in history only once per name; see addToHistory.
                addToHistory(currentChannel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getAll().contains(AppConstants.serverUrl + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelNameView.setText(channelNo + ". " + channel.name);
            try {
                // The logo always shows the same placeholder drawable, whatever the channel.
                Glide.with(M3uTvBoxVlcNormalTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Arlo", "at the end of play LiveChannels ");
        }
    }

    /**
     * Holds the activity weakly for the toast and for the release on stream end; the resolution
     * lookup uses the enclosing activity's mediaPlayer and resolutionView.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference < M3uTvBoxVlcNormalTvPlayerActivity > activityRef;
        public PlayerEventListener(M3uTvBoxVlcNormalTvPlayerActivity activity) {
            activityRef = new WeakReference < M3uTvBoxVlcNormalTvPlayerActivity > (activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            String resolution = "";
            MediaPlayer.Event evt = (MediaPlayer.Event) event;
            M3uTvBoxVlcNormalTvPlayerActivity player = activityRef.get();
            int type = evt.type;
            // On Playing the current video track's size is shown, for example "1920 x 1080";
            // without a video track the text becomes empty.
            if (type == MediaPlayer.Event.Playing) {
                try {
                    resolution = "";
                    Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                    if (videoTrack != null) {
                        int width = videoTrack.width;
                        int height = videoTrack.height;
                        Log.d("M3uNormalVlcLiveTvBoxA", "ssf: sdfa"+videoTrack.width);
                        resolution += width + " x " + height;
                    }
                    resolutionView.setText(resolution);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == MediaPlayer.Event.EndReached) {
                // When the stream ends the player and LibVLC are released, so nothing plays until
                // the next playChannel call.
                player.releasePlayer();
            } else if (type == MediaPlayer.Event.EncounteredError) {
                // A stream error only shows a short toast; playback is not retried.
                Toast.makeText(player, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resolves one level of HTTP redirect for a stream URL on a worker thread, then plays the
     * result on the UI thread if the channel is still current.
     */
    public class StreamUrlResolver implements Runnable {

        public M3uTvBoxVlcNormalTvPlayerActivity activity;

        public String url;

        public StreamUrlResolver(M3uTvBoxVlcNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }
        @Override
        public void run() {
            // Starts as the original URL so that any failure, such as a refused connection or a
            // missing Location header, still plays the address as given.
            String resolvedUrl = url;
            try {

                String location = url;
                URL url = new URL(resolvedUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "sampleclient");
                // Redirects are handled by hand so that exactly one hop is read from the Location
                // header; the player follows any further hops itself.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                conn.setReadTimeout(5000);
                int response = conn.getResponseCode();
                Log.v(TAG, " - Status: " + response);

                if (response != HttpURLConnection.HTTP_OK) {
                    switch (response) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                            location = conn.getHeaderField("Location");
                            if(location.startsWith("/")) {
                                location = url.getProtocol() + "://" + url.getAuthority() + location;
                            }
                            break;
                        default:
                            Log.d(TAG, "- default call...");
                            break;

                    }
                }
                // Any status other than 301, 302 or 303, for example 404, keeps location equal to
                // the original URL.
                conn.disconnect();
                // Only a 301, 302 or 303 replaces the address, and an exception leaves resolvedUrl
                // as it was set at the start of run.
                resolvedUrl = location;
            } catch (Exception e) {
                e.printStackTrace();
            }


            final String resolved = resolvedUrl;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // StreamUrlResolver.this.url is the field passed in, not the local URL object,
                    // so the check compares against the channel's original address.
                    if(resolved != null && currentChannel != null && StreamUrlResolver.this.url.equals(currentChannel.url)) {
                        playStream(resolved);
                    }
                }

                private void playStream(final String resolved) {
                    // Each play fully tears down the old player and LibVLC and builds new ones, so
                    // no state carries over from the previous channel.
                    releasePlayer();
                    ArrayList<String> options = new ArrayList<String>();
                    options.add("--aout=opensles");
                    options.add("--audio-time-stretch"); // time stretching
                    options.add("-vvv"); // verbosity
                    options.add("--vout=android-display");
                    // These options pick the OpenSL ES audio output, audio time stretching,
                    // verbose logging and the android-display video output.
                    libVlc = new LibVLC(M3uTvBoxVlcNormalTvPlayerActivity.this, options);
                    surfaceHolder.setKeepScreenOn(true);

                    libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
                    // LibVLC sends a single User-Agent and no other header, so the browser agent is
                    // set last and is the one sent.
                    libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

                    mediaPlayer = new MediaPlayer(libVlc);
                    mediaPlayer.setEventListener(playerEventListener);
                    // Sets a fixed 16:9 aspect ratio whatever the stream's own shape.
                    mediaPlayer.setAspectRatio("16:9");
                    final IVLCVout vout = mediaPlayer.getVLCVout();
                    vout.setVideoView(videoSurface);
                    // The vout gets the current window size, so a stream started in full screen
                    // uses the screen size and one started in the box uses the box size.
                    vout.setWindowSize(windowWidth, windowHeight);
                    vout.addCallback(M3uTvBoxVlcNormalTvPlayerActivity.this);
                    vout.attachViews(M3uTvBoxVlcNormalTvPlayerActivity.this);
                    Media m = new Media(libVlc, Uri.parse(resolved));
                    mediaPlayer.setMedia(m);
                    // The local Media reference is released once it has been set on the player;
                    // playback then starts.
                    m.release();
                    mediaPlayer.play();
                }

            });
        }
    }



    /**
     * Rebuilds filteredChannels and allChannels for selectedCategory the same way as the category
     * click handler: favourites at 0, history in reverse at 1, channel group selectedCategory
     * minus 2 otherwise. It then refreshes the adapter, selects the first row and updates the
     * counter. Called by categoryHideRunnable once the selection has rested.
     */
    private void channelUpdating() {
        try {
            filteredChannels.clear();
            allChannels.clear();
            if (selectedCategory == 0) {
                DataStore.favouriteIds.clear();
                favouritesSelected = true;
                Vector<String> favourites = favouritesStore.getAll();
                for (String item : favourites) {
                    try {
                        if (item.startsWith(AppConstants.serverUrl)) {
                            if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                filteredChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                allChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                DataStore.favouriteIds.add((currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelection(0);
            } else if (selectedCategory == 1) {
                favouritesSelected = false;
                Vector<String> items = historyStore.getAll();
                for (int i = items.size() - 1; i >= 0; i--) {
                    String item = items.get(i);
                    if (item.startsWith(AppConstants.serverUrl)) {
                        if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                            filteredChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                            allChannels.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                        }
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelection(0);
            } else {
                favouritesSelected = false;
                Log.d("M3uNormalVlcLiveTvBoxA", "run: else called...");
                ChannelGroup category = DataStore.channelGroups.get(selectedCategory - 2);
                filteredChannels.addAll(category.channels);
                allChannels.addAll(category.channels);
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelection(0);
            }
            try {
                if (!filteredChannels.isEmpty()) {
                    selectedChannel = filteredChannels.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                channelCount = filteredChannels.size();
                if (channelCountView != null)
                    channelCountView.setText("(" + currentPosition + " / " + channelCount + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Log tag used by the resolver and onActivityResult; most other log calls repeat the same
     * string inline.
     */
    final static String TAG = "M3uNormalVlcLiveTvBoxA";

    static {
        new LinkedList<String>();
    }

    /**
     * Loads group 0 into both lists, creates channelAdapter over filteredChannels with a TV or
     * touch row layout, and plays the first channel. Any exception, such as an empty
     * DataStore.channelGroups, leaves the list empty and nothing playing.
     */
    public final void initChannelList() {
        try {
            filteredChannels.clear();
            allChannels.clear();
            Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            // Position 2 is the first channel group, since 0 and 1 are favourites and history.
            categoryList.setSelection(2);
            ChannelGroup category = DataStore.channelGroups.get(0);
            filteredChannels.addAll(category.channels);
            allChannels.addAll(category.channels);
            // channelCount is the group size, so the counter starts as "(0 / n)" until a row is
            // highlighted.
            channelCount = category.channels.size();
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), dm.densityDpi)) {
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item_androidtv, filteredChannels);
            } else {
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item7, filteredChannels);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            // An empty group leaves currentIndex at -1 and starts no playback.
            if (category.channels != null && !category.channels.isEmpty()) {
                currentIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds DataStore.favouriteIds from the stored favourites that carry the current server
     * prefix and exist in Channel.channelMap. Passing "yes", compared without case, also refreshes
     * the channel list, which needs channelAdapter to exist; any other value only rebuilds the
     * ids.
     */
    public final void updateFavouriteChNameList(String total) {
        try {
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: clear...");
                Vector<String> favourites = favouritesStore.getAll();
                for (String item : favourites) {
                    try {
                        if (item.startsWith(AppConstants.serverUrl)) {
                            if (Channel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add((Channel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name));
                                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null total throws here, which the outer catch swallows after the ids are already
            // rebuilt.
            if (total.equalsIgnoreCase("yes")) {
                Log.d("M3uNormalVlcLiveTvBoxA", "updateFavouriteChIdsList: called... "+DataStore.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a title-less search dialog with a transparent background; OK passes the entered text
     * to filter and Cancel only closes the dialog.
     */
    public void showSearchDialog() {
        try {
            final M3uTvBoxVlcNormalTvPlayerActivity activity = this;
            final Dialog dialog = new Dialog(this);
            final View inflatedView;
            if (HomeActivity.isTvDevice(uiModeManager, dm.densityDpi)) {
                inflatedView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                inflatedView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText editText = inflatedView.findViewById(R.id.search_et);
            final Button okButton = inflatedView.findViewById(R.id.search_ok_button);
            final Button cancelButton = inflatedView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflatedView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or whitespace-only input shows a toast and keeps the dialog open;
                    // otherwise the untrimmed text is used, so leading and trailing spaces take
                    // part in matching.
                    if (editText != null && editText.getText().toString().trim().length() == 0) {
                        Toast.makeText(activity, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();//dismiss dialog
                    }
                    String filter = editText.getText().toString();
                    activity.filter(filter);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();//dismiss dialog
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the channels of allChannels whose name contains the text, ignoring case, by rewriting
     * filteredChannels in place. For example, "news" keeps "World NEWS HD". Each search starts
     * again from the whole category, and an empty string leaves the list unchanged.
     */
    private void filter(String filter) {
        try {
            if (filter.length() == 0)
                return;
            filteredChannels.clear();
            for (Channel ch : allChannels) {
                if ((ch.name).toLowerCase().contains(filter.toLowerCase())) {
                    filteredChannels.add(ch);
                }
            }
            // Only the adapter is notified; currentIndex still counts positions in the old list
            // until a row is clicked.
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with LocaleContextWrapper so resources resolve through that wrapper's
     * locale.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // A result for request code 12219 restarts the current channel whatever the result code.
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }


    @Override
    public void onDestroy() {
        surfaceHolder = null;
        // Setting destroyed ends the clock and EPG progress loops at their next run; the player is
        // then released.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }


    /**
     * Shows the visible picture size reported by VLC, for example "1280 x 720", and keeps it in
     * videoWidth and videoHeight. A zero width or height clears the text.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionView != null) {
                String resolution = "";
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("M3uNormalVlcLiveTvBoxA", "onNewVideoLayout: "+videoWidth+" "+videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolution += videoWidth + " x " + videoHeight;
                }
                resolutionView.setText(resolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by IVLCVout.Callback; no action is needed when surfaces are created or destroyed.
     */
    @Override
    public void onSurfacesCreated(final IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(final IVLCVout vout) {

    }

    /**
     * Set by onPause only after its release call returns, so onResume restarts playback only after
     * a real pause.
     */
    private boolean releasedOnPause;

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The player is released on every pause. It is restarted by onResume, a new
            // playChannel call or a result for request code 12219.
            releasePlayer();
            releasedOnPause = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before playing so a second onResume without a pause does not start
        // the channel again.
        if (releasedOnPause) {
            releasedOnPause = false;
            playChannel(currentChannel);
        }
    }

    /**
     * History is keyed by AppConstants.serverUrl plus the channel name, the same form the history
     * category strips; an existing key is not added twice.
     */
    public final void addToHistory(String name) {
        try {
            if (historyStore != null) {
                if (!historyStore.getAll().contains(AppConstants.serverUrl + name)) {
                    historyStore.add(AppConstants.serverUrl + name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
