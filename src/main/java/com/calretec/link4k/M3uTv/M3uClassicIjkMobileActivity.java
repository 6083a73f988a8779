/*
 * Runs a live-channel player screen: a category list and a channel list sit beside a small
 * IjkVideoView, and tapping the video enlarges it to full screen with an info bar and
 * next/previous buttons. Category clicks fill displayedChannels from favourites, recents or a
 * channel group; channel clicks, next/previous, D-pad keys and lifecycle restarts all go through
 * playChannel, which sets currentChannel. That method also starts the stream, records the channel
 * in recents and resets the error and replay state. Several self-rescheduling runnables share
 * timestamp fields to hide the sample image, the info bar and the navigation buttons after a
 * delay, and another refreshes the programme progress bar every eight seconds. Player callbacks
 * post replayRunnable to restart currentChannel after errors, completion or long buffering, and
 * playChannel cancels any such pending restart.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import app.m3u.ui.IjkDismissListener;
import app.m3u.ui.IjkSearchListener;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import app.util.ProgressCalculator;

import androidx.core.content.ContextCompat;

/**
 * Screen state lives in public fields shared by the anonymous listeners and runnables below, so a
 * field changed in one listener affects the others (for example controlsShown decides how clicks,
 * touches, keys and channel switches behave).
 */
public class M3uClassicIjkMobileActivity extends Activity {
    /**
     * Filled in onCreate from the default display and snapped to common sizes; static, so the last
     * created instance's value is visible to every class.
     */
    public static int displayWidth = 0;
    public static int displayHeight;
    /**
     * Image shown briefly after each channel switch; hideSampleRunnable hides it once
     * sampleShownAt is more than 500 ms old.
     */
    public ImageView playingSampleImg;
    public long sampleShownAt = 0;
    public boolean sampleHidden = false;
    /**
     * Polls every 100 ms rather than posting one fixed delay, so that playChannel can extend the
     * display time just by refreshing sampleShownAt while the image is still visible.
     */
    public Runnable hideSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                // Example: shown at uptime 10,000 and checked at 10,600 gives 600 > 500, so it
                // hides; checked at 10,300 it posts itself again.
                if (now - sampleShownAt > 500) {
                    sampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                } else {
                    // delay not yet over...
                    if (!sampleHidden) {
                        // repeat
                        Handler h = new Handler();
                        // sampleHidden stops the polling chain once the image has been hidden, so
                        // a stale chain cannot keep running.
                        h.postDelayed(hideSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public IjkVideoView videoView;
    public ListView categoryList;
    public ListView channelList;
    public TextView viewingChannelText;
    public TextView channelNameText;
    public ImageView channelLogo;
    public Channel currentChannel;
    public Channel selectedChannel;
    /**
     * Backing list of channelAdapter; every refill must mutate this same Vector (clear then add)
     * and call notifyDataSetChanged, because the adapter was built on this instance.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    /**
     * Filled in parallel with displayedChannels on every refill.
     */
    public Vector<Channel> allChannels = new Vector<>();
    public SimpleChannelAdapter channelAdapter;
    /**
     * True while the video is full screen; switches taps, touches, D-pad and Back keys between
     * list mode and full-screen mode.
     */
    public boolean controlsShown;
    public String resolution;
    public TextView resolutionView;
    public View channelInfoLayout;
    /**
     * Main-thread handler that owns every pending replayRunnable post, so removeCallbacks on it
     * cancels all scheduled restarts at once.
     */
    public Handler handler = new Handler();
    /**
     * Restarts whatever currentChannel is when it runs, not the channel that was playing when it
     * was posted.
     */
    public Runnable replayRunnable = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Set by the error listener so the completion listener does not post a second restart; cleared
     * in playChannel.
     */
    public boolean hasError;
    /**
     * Position of the playing channel within displayedChannels, or -1 when it is not in the
     * current list; drives next/previous and the number shown in the info bar.
     */
    public int selectedIndex = -1;
    /**
     * Static, so one favourites store is created on first use and shared by later instances of
     * this screen.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore historyStore;
    /**
     * Set by a long press so that the click delivered when the finger lifts is ignored; each
     * dialog button resets it.
     */
    public boolean longPressActive = false;
    /**
     * Together with recentsMode, tells the long-press dialog whether to offer removal from
     * favourites, removal from recents, or adding to favourites.
     */
    public boolean favouritesMode = false;
    public boolean recentsMode = false;
    public String selectedChannelName = "";
    /**
     * Uptime of the last action that should keep the info bar open; hideInfoRunnable hides the bar
     * after 5 s without one.
     */
    public long lastInfoTouch;
    public boolean infoHidden = false;
    /**
     * Same polling pattern as hideSampleRunnable, with a 5000 ms limit and a 1000 ms poll
     * interval.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                // Example: last touch at 20,000 and a check at 24,000 gives 4,000, so the bar
                // stays and the check repeats; at 25,500 it hides.
                if (now - lastInfoTouch > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    // delay not yet over...
                    if (!infoHidden) {
                        // repeat
                        Handler h = new Handler();
                        h.postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only assigned on API 26 and later; both stay null on older versions.
     */
    public ZoneId configZone;
    public ZoneId deviceZone;
    public ImageView nextButton = null;
    public ImageView prevButton = null;
    public LinearLayout backArrowLayout = null;
    public ImageView backArrowIcon = null;
    public TextClock textClock = null;
    public Animation fadeOut = null, fadeIn = null;
    /**
     * Owns the hideNavRunnable posts, so button presses and touches can cancel and restart the 5 s
     * auto-hide timer.
     */
    public Handler navHandler = null;
    /**
     * Fades out and hides the next, previous and back controls, but only while still full screen;
     * after hideControls they are already gone.
     */
    public Runnable hideNavRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("NavDebug", "here");
            if (controlsShown) {
                nextButton.startAnimation(fadeOut);
                prevButton.startAnimation(fadeOut);
                backArrowLayout.startAnimation(fadeOut);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    public RelativeLayout topLayout;
    /**
     * Set in onDestroy; epgProgressRunnable checks it to stop rescheduling itself.
     */
    public boolean activityDestroyed;
    public ProgressCalculator progressCalculator;

    /**
     * Also used as the pattern for timeFormat, so EPG times are parsed and formatted as 24-hour
     * "HH:mm" strings.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    public Vector<EpgEntry2> epgEntries = new Vector<>();
    public ListView shortEpgList;
    /**
     * Parses times with no date, so parsed values fall on the epoch day in the default time zone
     * and only their differences are meaningful.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    public String epgStart;
    public String epgNow;
    public String epgEnd;
    public SeekBar progressBar;

    /**
     * Refreshes the programme progress bar from the first EPG entry and reposts itself every 8 s
     * until the activity is destroyed; onCreate starts it with a 3 s delay.
     */
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The whole computation runs only on API 26 and later, only while a channel is
                // playing and only while epgEntries has entries; otherwise only the reschedule at
                // the end happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (currentChannel != null) {
                        if (epgEntries != null && !epgEntries.isEmpty()) {
                            Log.d("IjkMobileTvSectionAct", "run: called...1");
                            Calendar c = Calendar.getInstance();

                            EpgEntry2 firstEntry = epgEntries.get(0);

                            if (firstEntry.endTime.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                                Log.d("IjkMobileTvSectionAct", "run: update please...");
                            }

                            if (!epgEntries.isEmpty()) {

                                Log.d("IjkMobileTvSectionAct", "run: run 222...");

                                // All three values are "HH:mm" strings, so progress is computed at
                                // minute precision from clock times, not from full dates.
                                epgStart = epgEntries.get(0).startTime + "";
                                epgNow = timeFormat.format(c.getTime());
                                epgEnd = epgEntries.get(0).endTime + "";

                                Date start = timeFormat.parse(epgStart);
                                Date now = timeFormat.parse(epgNow);
                                Date end = timeFormat.parse(epgEnd);

                                int progressAmount = 0;

                                if ((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))) {
                                    // the programme started before midnight
                                    long sinceStart = start.getTime() - now.getTime();
                                    int hours = (int) (sinceStart / 3600000);
                                    int minutes = (int) (sinceStart / 60000) % 60;
                                    long seconds = (int) (sinceStart / 1000) % 60;
                                    long elapsed = 86400 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                                    long length = end.getTime() - start.getTime();
                                    hours = (int) (length / 3600000);
                                    minutes = (int) (length / 60000) % 60;
                                    seconds = (int) (length / 1000) % 60;
                                    long progressEnd = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400) * 1000;
                                    progressAmount = progressCalculator.progressPercent(elapsed * 1000, progressEnd);
                                    progressBar.setProgress(progressAmount);
                                } else {
                                    // Same-day case. Example: start 20:00, now 20:30, end 21:00
                                    // gives sinceStart 1,800,000 ms, so hours 0, minutes 30,
                                    // seconds 0 and elapsed 1,800 s.
                                    long sinceStart = now.getTime() - start.getTime();
                                    int hours = (int) (sinceStart / 3600000);
                                    int minutes = (int) (sinceStart / 60000) % 60;
                                    long seconds = (int) (sinceStart / 1000) % 60;
                                    long elapsed = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                    // Programme length; for 20:00 to 21:00 this is 3,600,000 ms,
                                    // giving progressEnd 3,600,000, and 1,800,000 of 3,600,000 is
                                    // passed to progressPercent.
                                    long length = end.getTime() - start.getTime();
                                    hours = (int) (length / 3600000);
                                    minutes = (int) (length / 60000) % 60;
                                    seconds = (int) (length / 1000) % 60;
                                    long progressEnd = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000;
                                    long progressStart = elapsed * 1000;
                                    // A negative length means the programme ends after midnight,
                                    // since its end time of day is before its start time.
                                    if (progressEnd < 0) {
                                        // SimpleDateFormat parses leniently by default, so "24:00"
                                        // rolls over to the next day's midnight. Example: start
                                        // 23:30, end 00:30 gives 1,800,000 + 1,800,000 = 3,600,000
                                        // ms; at 23:45 progressStart is 900,000.
                                        Date endIfNeeded = timeFormat.parse("24:00");
                                        Date startIfNeeded = timeFormat.parse("00:00");
                                        progressEnd = (endIfNeeded.getTime() - start.getTime()) + (end.getTime() - startIfNeeded.getTime());
                                        progressAmount = progressCalculator.progressPercent(progressStart, progressEnd);
                                        progressBar.setProgress(progressAmount);
                                    } else {
                                        progressAmount = progressCalculator.progressPercent(progressStart, progressEnd);
                                        progressBar.setProgress(progressAmount);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduling sits outside the try, so a failed parse or a missing entry still keeps
            // the refresh loop alive.
            if (!activityDestroyed) {
                Handler h = new Handler();
                h.postDelayed(epgProgressRunnable, 8000);
            }
        }
    };

    /**
     * Builds the whole screen. The order matters because playChannel is called part way through
     * and uses videoView, channelNameText, channelLogo, playingSampleImg and progressBar, all of
     * which must already be looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaylistLoader.load();
        setContentView(R.layout.activity_m3u_classic_ijk_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // Loads the background drawable through Glide and applies it when ready; a failed or
            // cleared load falls back to a solid colour.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new com.bumptech.glide.request.target.CustomTarget() {

                        @Override
                        public void onLoadStarted(Drawable drawable) {

                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable myDrawable = (Drawable) resource;
                            topLayout.setBackground(myDrawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                        }
                    });

        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Both branches keep the screen on and go full screen; only the tablet branch also changes
        // system UI visibility and hides the action bar.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        progressCalculator = new ProgressCalculator();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("IjkMobileTvSectionAct", "metrics density: " + dm.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Snaps the raw height to a standard value: for example 1200 becomes 1080 and 700 becomes
        // 720, while 1600 or 480 stay unchanged.
        M3uClassicIjkMobileActivity.displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: " + M3uClassicIjkMobileActivity.displayHeight);
        if (M3uClassicIjkMobileActivity.displayHeight > 1000 && M3uClassicIjkMobileActivity.displayHeight < 1400) {
            M3uClassicIjkMobileActivity.displayHeight = 1080;
        } else if (M3uClassicIjkMobileActivity.displayHeight > 650 && M3uClassicIjkMobileActivity.displayHeight < 800) {
            M3uClassicIjkMobileActivity.displayHeight = 720;
        }
        M3uClassicIjkMobileActivity.displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: " + M3uClassicIjkMobileActivity.displayWidth);
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280.
        if (M3uClassicIjkMobileActivity.displayWidth > 1850 && M3uClassicIjkMobileActivity.displayWidth < 2000) {
            M3uClassicIjkMobileActivity.displayWidth = 1920;
        } else if (M3uClassicIjkMobileActivity.displayWidth > 1200 && M3uClassicIjkMobileActivity.displayWidth < 1350) {
            M3uClassicIjkMobileActivity.displayWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);

        // The adapter is built on the epgEntries Vector that epgProgressRunnable reads, so both
        // use the same list.
        ShortEpgMobileAdapter mAdapter = new ShortEpgMobileAdapter(epgEntries, M3uClassicIjkMobileActivity.this);

        shortEpgList.setAdapter(mAdapter);

        playingSampleImg = findViewById(R.id.playing_sample_img);

        progressBar = findViewById(R.id.progressBar2);

        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView channelProgram = findViewById(R.id.channel_full_program);
        TextView channelProgramDate = findViewById(R.id.current_program_date_time);
        TextView channelNextPrgram = findViewById(R.id.channel_next_full_program);
        TextView channelNnextPrgramDate = findViewById(R.id.next_program_date_time);

        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);

        // Formatters declared here are local and unused afterwards; only configZone and deviceZone
        // keep values beyond this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
            SimpleDateFormat epgFormatter = new SimpleDateFormat(timePattern);
            configZone = ZoneId.of(AppConstants.timeZoneId);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter titleFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConstants.timeZoneId + " " + configZone + " " + deviceZone);
        }

        try {
            String domain = AppConstants.username;
            String fallback = AppConstants.password;
            boolean defaultGroup = true;
            favouritesMode = false;

            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }

            // Created here, so addToRecents (via playChannel) can record history from the first
            // playback onward.
            historyStore = new HistoryStore(this);
            videoView = findViewById(R.id.video_window);
            videoView.clearFocus();
            // Keeps D-pad focus on the lists while in list mode; showControls makes the video
            // focusable, and hideControls reverses it.
            videoView.setFocusable(false);
            // Once prepared, shows the video's pixel size, e.g. "1920 x 1080", in resolutionView,
            // then installs the info listener that manages stalled-stream restarts.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    try {
                        if (resolutionView != null) {
                            resolution = mediaPlayer.getVideoWidth() + " x " + mediaPlayer.getVideoHeight();
                            resolutionView.setText(resolution);
                        }

                        try {

                            int width = mediaPlayer.getVideoWidth();
                            StreamApi.qualityLabel(width);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception eex) {
                        eex.printStackTrace();
                    }

                    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                            // Any rendering start or buffering end cancels a pending restart, so
                            // only a stall that lasts the full 20 s leads to a replay.
                            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START
                                    || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                // if audio renders before video we still need to make
                                // sure the pending replay is cancelled
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        handler.removeCallbacks(replayRunnable);
                                    }
                                });
                            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                // restart the stream if buffering lasts too long
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Posted via runOnUiThread so the post and the cancel both
                                        // go through the same handler from the main thread.
                                        handler.postDelayed(replayRunnable, 20000);
                                    }
                                });
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });
            // On a player error, schedules a replay after 4 s, flashes the info bar for 2 s if it
            // was hidden, and re-hides the system UI after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                    hasError = true;
                    // Posting to the field handler lets playChannel, onPause and the info listener
                    // cancel this restart.
                    handler.postDelayed(replayRunnable, 4000);
                    // Only shows the bar if it was hidden, so a bar that is already open is not
                    // shut early by the 2 s hide below.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uClassicIjkMobileActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + hasError);
                    // A natural end of stream is replayed quickly after 200 ms; after an error the
                    // 4 s error restart already covers it.
                    if (!hasError) {
                        handler.postDelayed(replayRunnable, 200);
                    }
                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (controlsShown == false) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            });
            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);

            resolutionView = findViewById(R.id.channel_resolution);
            // Position 0 is favourites, position 1 is recents, and positions from 2 onward map to
            // DataStore.channelGroups at position - 2.
            CategoryAdapter categoryAdapter = new CategoryAdapter(this, DataStore.getPlaceholderItemsA(), 0);
            categoryList.setAdapter(categoryAdapter);
            // Position 2 is the first channel group, matching initialGroup loaded below.
            categoryList.setSelection(2);

            displayedChannels.clear();
            allChannels.clear();
            // If channelGroups is empty this get throws, and the catch at the end of this block
            // skips all remaining list, button and touch wiring.
            final ChannelGroup initialGroup = DataStore.channelGroups.get(0);

            displayedChannels.addAll(initialGroup.channels);
            allChannels.addAll(initialGroup.channels);

            // The adapter wraps displayedChannels itself, so later clear and addAll calls on that
            // Vector are what change the visible rows.
            channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item49, displayedChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);
            // defaultGroup is always true here, so the first channel of the first group starts
            // playing when the screen opens, provided the group has channels.
            if (defaultGroup) {
                if (initialGroup.channels != null && !initialGroup.channels.isEmpty()) {
                    selectedIndex = 0;
                    playChannel(initialGroup.channels.get(0));
                }
            }
            // Rebuilds both channel lists for the clicked category and then recomputes
            // selectedIndex for the channel that keeps playing.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignored while the video is full screen.
                    if (controlsShown) {
                        return;
                    }
                    try {
                        displayedChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            favouritesMode = true;
                            recentsMode = false;
                            // Stored entries are server URL plus channel name; only entries with
                            // the current server's prefix are used, and names missing from
                            // channelMap are skipped.
                            for (String chan : favouritesStore.getAll()) {
                                try {
                                    if (chan.startsWith(AppConstants.serverUrl)) {
                                        Channel channel = currentChannel;
                                        if (Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            try {
                                if (!displayedChannels.isEmpty()) {
                                    Channel channel = displayedChannels.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (position == 1) {
                            favouritesMode = false;
                            recentsMode = true;
                            // Walks the history from its last stored entry to its first, so later
                            // additions appear higher in the list.
                            final Vector<String> chans = historyStore.getAll();
                            for (int n = chans.size() - 1; n >= 0; n--) {
                                final String chan = chans.get(n);
                                if (chan.startsWith(AppConstants.serverUrl)) {
                                    Channel channel = currentChannel;
                                    if (Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouritesMode = false;
                            recentsMode = false;
                            // Example: tapping position 4 loads channelGroups.get(2).
                            final int groupIndex = position - 2;
                            // Throws IndexOutOfBounds if there is no group for this position; the
                            // exception is caught and logged, and the lists are left cleared.
                            final ChannelGroup group = DataStore.channelGroups.get(groupIndex);
                            displayedChannels.addAll(group.channels);
                            allChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                        // indexOf gives -1 when the playing channel is not in the new list;
                        // nextChannel then starts from index 0.
                        selectedIndex = displayedChannels.indexOf(currentChannel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A tap first leaves full screen if active, then ignores the click that follows a long
            // press, and otherwise plays the tapped channel.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (controlsShown) {
                            hideControls();
                            return;
                        }
                        if (longPressActive) {
                            //probably just stopping a long press, ignore
                            //simple click happens when the long press pops up dialog
                            //and then the up is fired after the dialog appears.
                            return;
                        }
                        // Channels are compared by name, case-insensitively, so a different
                        // Channel object with the same name counts as the playing one.
                        Channel channel = displayedChannels.get(position);
                        selectedIndex = position;
                        // A tap on the playing channel resumes or enlarges the current stream
                        // instead of restarting it.
                        if (channel != null && currentChannel != null
                                && channel.name.equalsIgnoreCase(currentChannel.name)) {
                            if (videoView.isPlaying()) {
                                showControls();
                            } else {
                                videoView.start();
                            }
                            return;
                        }

                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        // selectedIndex was set above, so playChannel shows this position plus one
                        // as the channel number.
                        Channel selectedChannel = displayedChannels.get(position);
                        playChannel(selectedChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // D-pad selection only updates the preview caption text; playback changes only on a
            // click.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        selectedChannel = displayedChannels.get(position);
                        viewingChannelText.setText(selectedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Opens a confirmation dialog whose action depends on the current mode: remove from
            // recents, remove from favourites, or add to favourites.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    Log.d("PlayerDebug", "long click pressed");
                    //record long press has happened, so ignore the next click
                    longPressActive = true;
                    // Captured in the selectedChannelName field, so the dialog buttons act on the
                    // name as it is when they are pressed.
                    Channel channel = displayedChannels.get(position);
                    if (channel != null) {
                        selectedChannelName = channel.name;
                        final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView dialogTxt = dialogView.findViewById(R.id.fav_text);
                        Button dialogOkBtn = dialogView.findViewById(R.id.dialog_okay);
                        Button dialogCLBtn = dialogView.findViewById(R.id.dialog_cancel);
                        // The recents check comes first, but category clicks never set both mode
                        // flags at once.
                        if (recentsMode) {
                            //if we are in recents, offer to delete this entry
                            dialogOkBtn.setText(getResources().getString(R.string.remove));
                            dialogTxt.setText(getResources().getString(R.string.do_you_want_to_remove_channels) +
                                    selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Entries are keyed by server URL plus channel name, the
                                        // same form that addToRecents stores.
                                        historyStore.remove(AppConstants.serverUrl + selectedChannelName);
                                        displayedChannels.clear();
                                        allChannels.clear();
                                        final Vector<String> chans = historyStore.getAll();
                                        for (int n = chans.size() - 1; n >= 0; n--) {
                                            final String chan = chans.get(n);
                                            if (chan.startsWith(AppConstants.serverUrl)) {
                                                Channel channel = currentChannel;
                                                if (Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())) != null) {
                                                    displayedChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                                    allChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialogCLBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismiss the dialog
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
                        } else if (favouritesMode) {
                            //if its in favorites mode offer to delete the favourite
                            dialogOkBtn.setText(getResources().getString(R.string.remove));
                            dialogTxt.setText(getResources().getString(R.string.do_you_want_to_remove_channels) +
                                    selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After removal, the favourites list is rebuilt straight
                                        // from the store and shown again in place.
                                        favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);
                                        displayedChannels.clear();
                                        allChannels.clear();
                                        // Unlike the category handler, this loop neither checks
                                        // the server prefix nor skips names missing from
                                        // channelMap.
                                        for (String chan : favouritesStore.getAll()) {
                                            displayedChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(chan.substring(AppConstants.serverUrl.length())));
                                            Log.d("IjkMobileTvSectionAct", "onClick:1 " + chan);
                                        }
                                        Log.d("IjkMobileTvSectionAct", "onClick: " + displayedChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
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
                            dialogCLBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismiss the dialog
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
                            //in normal mode, offer to add to favourites
                            dialogOkBtn.setText(getResources().getString(R.string.add));
                            dialogTxt.setText(getResources().getString(R.string.do_you_want_to_add_channel) +
                                    selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            dialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Checking for an existing entry keeps a channel from
                                        // being stored twice in favourites.
                                        if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("PlayerDebug", "exists");
                                        } else {
                                            Log.d("PlayerDebug", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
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
                            /* if cancel Clicked , Dialog dismiss */
                            dialogCLBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismiss the dialog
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
                        // setCancelable(false) was set in every branch, so the dialog closes only
                        // through its two buttons, both of which clear longPressActive.
                        dialog.show();
                    }
                    // Returning false leaves the event unconsumed, which is why longPressActive is
                    // needed to ignore the click that follows.
                    return false;
                }
            });

            // start updating the programme progress bar
            Handler handler = new Handler();
            // This local Handler hides the field of the same name; the progress loop is not
            // cancelled by handler.removeCallbacks elsewhere and stops only through
            // activityDestroyed.
            handler.postDelayed(epgProgressRunnable, 3000);
            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowIcon = findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);

            // The same two Animation objects are shared by all three navigation views.
            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            navHandler = new Handler();

            backArrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (controlsShown) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each press restarts the 5 s hide timer, so the buttons stay visible while the user
            // keeps pressing them.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navHandler.removeCallbacks(hideNavRunnable);
                    navHandler.postDelayed(hideNavRunnable, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navHandler.removeCallbacks(hideNavRunnable);
                    navHandler.postDelayed(hideNavRunnable, 5000);
                    previousChannel();
                }
            });
            long start = System.currentTimeMillis();
            // The first touch enlarges the video; later touches either extend the
            // navigation-button timer or fade the buttons back in and start it again.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!controlsShown) {
                        showControls();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("NavDebug", "it is visible");
                            navHandler.removeCallbacks(hideNavRunnable);
                            navHandler.postDelayed(hideNavRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeIn);
                            prevButton.startAnimation(fadeIn);
                            backArrowLayout.startAnimation(fadeIn);

                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            navHandler.postDelayed(hideNavRunnable, 5000);
                        }
                    }
                    // Returning true consumes every touch on the video view.
                    return true;
                }
            });

            dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Only the 480 dpi and 560 dpi buckets get coded sizes; any other density keeps the
            // XML layout until hideControls applies its default sizes.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_XXHIGH: {
                    // Sizes are in dp multiplied by dm.density; at 480 dpi the density is 3.0, so
                    // 200 dp becomes 600 px.
                    int list1Width = (int) (200 * dm.density);
                    ViewGroup.LayoutParams params1 = channelList.getLayoutParams();
                    params1.width = list1Width;
                    channelList.setLayoutParams(params1);
                    int list2Width = (int) (200 * dm.density);
                    int list2Margin = (int) (395 * dm.density);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    params2.width = list2Width;
                    params2.leftMargin = list2Margin;
                    textClock.setLayoutParams(params2);
                    int list3Width = (int) (200 * dm.density);
                    int list3Height = (int) (106 * dm.density);
                    int list3Margin = (int) (395 * dm.density);
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params3.width = list3Width;
                    params3.height = list3Height;
                    params3.leftMargin = list3Margin;
                    videoView.setLayoutParams(params3);
                    int list4Width = (int) (200 * dm.density);
                    int list4Margin = (int) (395 * dm.density);
                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                    params4.width = list4Width;
                    params4.leftMargin = list4Margin;
                    viewingChannelText.setLayoutParams(params4);
                    break;
                }
                // The last case, so the missing break has no effect.
                case DisplayMetrics.DENSITY_560: {
                    int list1Width = (int) (190 * dm.density);
                    ViewGroup.LayoutParams params1 = categoryList.getLayoutParams();
                    params1.width = list1Width;
                    categoryList.setLayoutParams(params1);
                    int list2Width = (int) (270 * dm.density);
                    int list2Margin = (int) (500 * dm.density);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    params2.width = list2Width;
                    params2.leftMargin = list2Margin;
                    textClock.setLayoutParams(params2);
                    int listWidth = (int) (275 * dm.density);
                    int listMargin = (int) (215 * dm.density);
                    RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                    listParams.width = listWidth;
                    listParams.leftMargin = listMargin;
                    channelList.setLayoutParams(listParams);
                    int list3Width = (int) (270 * dm.density);
                    int list3Height = (int) (136 * dm.density);
                    int list3Margin = (int) (500 * dm.density);
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params3.width = list3Width;
                    params3.height = list3Height;
                    params3.leftMargin = list3Margin;
                    videoView.setLayoutParams(params3);
                    int list4Width = (int) (270 * dm.density);
                    int list4Margin = (int) (500 * dm.density);
                    int list4Margin2 = (int) (190 * dm.density);
                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                    params4.width = list4Width;
                    params4.leftMargin = list4Margin;
                    params4.topMargin = list4Margin2;
                    viewingChannelText.setLayoutParams(params4);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The search button is wired outside the main try block, so it still works if the channel
        // setup above fails.
        ImageButton liveSearch = findViewById(R.id.live_search_button);
        liveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //setting Dialog for Normal Search
                    final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.live_mobile_search_dialog, null);
                    EditText channelSearchName = dialogView.findViewById(R.id.search_et);
                    Button dialogOkBtn = dialogView.findViewById(R.id.search_ok_button);
                    Button dialogCLBtn = dialogView.findViewById(R.id.search_cancel_button);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The search listener is given the activity, the text field and the dialog.
                    dialogOkBtn.setOnClickListener(new IjkSearchListener(M3uClassicIjkMobileActivity.this, channelSearchName, dialog));

                    /*If cancel Clicked, Dialog dismiss*/

                    dialogCLBtn.setOnClickListener(new IjkDismissListener(M3uClassicIjkMobileActivity.this, dialog));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a channel to history keyed as server URL plus name, and skips it if already present, so
     * each channel appears in recents at most once.
     */
    public final void addToRecents(final String chan) {
        try {
            if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + chan))
                historyStore.add(AppConstants.serverUrl + chan);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context before the activity uses it, so resources resolve through
     * LocaleContextWrapper.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Shows the video full screen and brings up the channel info bar.
     */
    public void showControls() {
        // The display metrics read here are not used; the video is always sized to fill its
        // parent.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int videoWidth = -1;
        int videoHeight = -1;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the video fills the parent in
        // both directions.
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);
        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        controlsShown = true;
        // If the info bar is already open, this only extends its 5 s timer; otherwise it opens it
        // and starts a new hide polling chain.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouch = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler h = new Handler();
            h.postDelayed(hideInfoRunnable, 1000);
            lastInfoTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns to list mode: restores the highlighted channel, shrinks the video back into its slot
     * by density, and moves focus back to the lists.
     */
    public void hideControls() {
        try {
            // Guards against a stale index after the list was refilled; with -1 the call still
            // reaches setSelection, and any exception is caught.
            if (selectedIndex < displayedChannels.size()) {
                channelList.setSelection(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Restores the small-video geometry that onCreate applied for the same density, plus a 50
        // dp top margin.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_XXHIGH: {
                int list1Width = (int) (200 * dm.density);
                ViewGroup.LayoutParams params1 = channelList.getLayoutParams();
                params1.width = list1Width;
                channelList.setLayoutParams(params1);
                int list3Width = (int) (200 * dm.density);
                int list3Height = (int) (106 * dm.density);
                int list3Margin = (int) (395 * dm.density);
                int list2Margin = (int) (50 * dm.density);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params3.width = list3Width;
                params3.height = list3Height;
                params3.leftMargin = list3Margin;
                params3.topMargin = list2Margin;
                videoView.setLayoutParams(params3);
                int list4Width = (int) (200 * dm.density);
                int list4Margin = (int) (395 * dm.density);
                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params4.width = list4Width;
                params4.leftMargin = list4Margin;
                viewingChannelText.setLayoutParams(params4);
                break;
            }
            case DisplayMetrics.DENSITY_560: {
                int list1Width = (int) (190 * dm.density);
                ViewGroup.LayoutParams params1 = categoryList.getLayoutParams();
                params1.width = list1Width;
                categoryList.setLayoutParams(params1);
                int list2Width = (int) (275 * dm.density);
                int list2Margin = (int) (215 * dm.density);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                params2.width = list2Width;
                params2.leftMargin = list2Margin;
                channelList.setLayoutParams(params2);
                int list3Width = (int) (270 * dm.density);
                int list3Height = (int) (136 * dm.density);
                int list3Margin = (int) (500 * dm.density);
                int list2Margin2 = (int) (50 * dm.density);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params3.width = list3Width;
                params3.height = list3Height;
                params3.leftMargin = list3Margin;
                params3.topMargin = list2Margin2;
                videoView.setLayoutParams(params3);
                int list4Width = (int) (270 * dm.density);
                int list4Margin = (int) (500 * dm.density);
                int list4Margin2 = (int) (190 * dm.density);
                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params4.width = list4Width;
                params4.leftMargin = list4Margin;
                params4.topMargin = list4Margin2;
                viewingChannelText.setLayoutParams(params4);
                break;
            }
            // Other densities get a 230 by 116 dp video at a 430 dp left margin, and only this
            // branch also hides the info bar.
            default: {
                int list3Width = (int) (230 * dm.density);
                int list3Height = (int) (116 * dm.density);
                int list3Margin = (int) (430 * dm.density);
                int list2Margin = (int) (50 * dm.density);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params3.width = list3Width;
                params3.height = list3Height;
                params3.leftMargin = list3Margin;
                params3.topMargin = list2Margin;
                channelInfoLayout.setVisibility(View.GONE);
                videoView.setLayoutParams(params3);
            }
        }

        // Focus goes back from the video to the channel list so D-pad keys act on the lists again.
        videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        controlsShown = false;
        channelList.requestFocus();
        // The nav views are looked up late in onCreate, so they can still be null if setup stopped
        // early.
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves one row down in displayedChannels. At the last row it replays currentChannel instead;
     * for example, with 3 channels and selectedIndex 2 the current stream restarts.
     */
    public void nextChannel() {
        Channel channel;
        try {
            // With selectedIndex -1 (playing channel not in the list) this moves to row 0.
            if (selectedIndex + 1 < displayedChannels.size()) {
                selectedIndex = selectedIndex + 1;
                channel = displayedChannels.get(selectedIndex);
            } else channel = currentChannel;
            playChannel(channel);
            // In full screen, keeps the info bar open for 5 s after the switch so the new channel
            // name is visible.
            if (controlsShown) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler h = new Handler();
                    h.postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at row 0, or with selectedIndex -1, it replays currentChannel instead
     * of moving.
     */
    public void previousChannel() {
        Channel channel;
        try {
            if (selectedIndex - 1 >= 0) {
                selectedIndex = selectedIndex - 1;
                channel = displayedChannels.get(selectedIndex);
            } else channel = currentChannel;
            playChannel(channel);
            if (controlsShown) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    Handler h = new Handler();
                    h.postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent intent) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + req + ", res=" + res);
        // Only this request code triggers a restart of the current channel; other results are only
        // logged.
        if (req == 12219) {
            playChannel(currentChannel);
        }
    }

    /*
     * Starts playback of the given channel and updates the channel info bar.
     * */
    public void playChannel(Channel chan) {

        // Null is ignored entirely, so currentChannel keeps its old value.
        if (chan != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            // Computed before any change, so it shows the position chosen by the caller, e.g.
            // selectedIndex 4 gives "5. Name", and -1 gives "0. Name".
            int displayableChan = selectedIndex + 1;
            hasError = false;
            // Clears restarts posted for the previous stream so they cannot fire against the new
            // one.
            handler.removeCallbacks(replayRunnable);
            try {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                Uri videoUri = Uri.parse(chan.url);
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every stream request is sent with this fixed User-Agent header.
                headers.put("User-Agent", "drydenting");
                videoView.setVideoURI(videoUri, headers);
                videoView.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
            // Set after the start attempt, so currentChannel changes even when setting the URI or
            // starting throws.
            currentChannel = chan;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Same refresh-or-start pattern as the info bar: an already visible sample
                    // image just gets its 500 ms timer extended.
                    if (playingSampleImg.getVisibility() == View.VISIBLE) {
                        sampleShownAt = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        Handler h = new Handler();
                        h.postDelayed(hideSampleRunnable, 100);
                        sampleShownAt = SystemClock.uptimeMillis();
                        playingSampleImg.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Every played channel, including automatic replays, goes through addToRecents,
                // which skips duplicates.
                addToRecents(chan.name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            channelNameText.setText((displayableChan) + ". " + chan.name);

            try {
                // The logo always shows the same placeholder drawable, whatever the channel.
                Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not restart playback; resumption comes from onRestart after the activity was stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * onPause stopped the stream, so coming back from the stopped state replays the last channel.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending restarts before stopping, so a queued replay cannot start a stream while
        // the screen is paused.
        handler.removeCallbacks(replayRunnable);
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * This Method To Handle up & down keys For navigation Using TV remote or External Keyboard
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, D-pad up goes to the next row and down to the previous one; in list mode
        // these keys fall through to the lists.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && controlsShown) {
            nextChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && controlsShown) {
            previousChannel();
        }

        // In full screen, Back first closes the info bar, then a second Back leaves full screen;
        // in list mode it finishes the activity and still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsShown) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else hideControls();
                return true;
            } else finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Set before stopping playback so the next EPG refresh run does not schedule another.
        activityDestroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
