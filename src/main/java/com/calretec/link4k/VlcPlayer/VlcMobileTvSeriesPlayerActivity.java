/*
 * Plays one series episode or video stream with LibVLC on a SurfaceView, and draws its own overlay
 * for time, progress, poster and clock. onCreate reads the launch extras, sets up the views and
 * the two stores, then calls playStream, which builds a fresh LibVLC and MediaPlayer and attaches
 * them to the surface. The playerControl adapter turns VLC's fractional position into
 * milliseconds, and both the 500 ms progress loop and the D-pad seek handlers work only through
 * it. VLC events arrive in EventHandler, whose first Playing event after a start runs checkResume
 * to offer the saved position; onPause saves that position through savePlaybackState before it
 * releases the player.
 */
package com.calretec.link4k.VlcPlayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.warkiz.widget.IndicatorSeekBar;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.DataStore;

import app.adapter.SubtitleAdapter;
import app.adapter.AudioTrackAdapter;
import app.adapter.AudioTrackAdapter2;
import app.adapter.VlcSubtitleAdapter;

import app.storage.SeriesDatabase;
import app.storage.RecentDatabase;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import app.model.AudioTrackItem;
import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;
import app.model.SubtitleTrackItem;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.dialog.DismissAndFinishTvSeriesListener;
import app.dialog.DismissTvSeriesDialogListener;
import app.dialog.SeekAndResumeTvSeriesListener;
import app.dialog.ResumeTvSeriesPlaybackListener;

import app.util.ProgressCalculator;

/**
 * Implementing both IVLCVout interfaces lets playStream pass this activity to addCallback and
 * attachViews, so VLC reports surface events and every new video size through onNewVideoLayout.
 * The dialog listener classes and the static savePlaybackState and checkResume receive this
 * instance and read or write its public fields directly, so renaming a field here touches them
 * too.
 */
public class VlcMobileTvSeriesPlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Static, so the most recently created instance sets them for every instance. onCreate snaps
     * values near common sizes, for example a height of 1200 becomes 1080; in this class they are
     * read only for a log line.
     */
    public static int screenHeight;
    public static int screenWidth;
    public TextView totalDurationLabel;
    public ProgressCalculator timeFormatter;
    public LinearLayout forwardBackwardLayout;
    public TextView seekAmountText;
    /**
     * Accumulated D-pad steps in seconds: each right press adds 10 to forwardSeconds and each left
     * press subtracts 10 from backwardSeconds, so backwardSeconds is zero or negative.
     * seekRunnable multiplies the one in use by 1000 before seeking and then sets both back to 0.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    /**
     * Direction of the pending key seek. A left press sets seekingBackward and clears the other,
     * and a right press does the reverse, so at most one is true. seekRunnable reads them to pick
     * its branch and clears both afterwards.
     */
    public boolean seekingForward;
    public boolean seekingBackward;
    /**
     * Set in onCreate and onRestart and cleared by checkResume on the first Playing event, so the
     * resume prompt appears at most once per stream start even though Playing fires again after
     * every pause.
     */
    public boolean resumePending;
    public String streamUrl;
    /**
     * Index into episodes taken from the "epPos" extra. It stays 0 when the extra is absent and is
     * used only to look up episodeName for M3U series.
     */
    public int episodePosition;
    public TextView dateTimeText;
    public ImageView posterImage;
    public TextView titleText;
    public String vodOrSeries;
    public String orgName;
    public GridView episodeGrid;
    /**
     * Mirrors the focus of episodeGrid. While it is true and vodOrSeries is "series", left and
     * right key presses return early, so they move through the grid instead of starting a seek.
     */
    public boolean episodeListFocused;
    public LinearLayout vodLayout;
    public ImageView livePoster;
    public ImageView playPauseImage;
    public boolean isM3uSeries;
    public String channelName;
    public String episodeName;
    /**
     * Read from the "seasonNameNumberIs" extra. It is the key used on DataStore.channelsById to
     * load the season's episodes, and it is saved as a string in the series resume record.
     */
    public int seasonNumber;
    public MediaController mediaController;
    public SurfaceView surfaceView;
    /**
     * Holds, per series name (orgName), the last season number and episode title;
     * updateResumeRecord inserts or updates that row when the player is paused.
     */
    public SeriesDatabase resumeStore;
    public SurfaceHolder surfaceHolder;
    public LibVLC libVlc;
    /**
     * Uptime in milliseconds of the latest left or right press. seekRunnable applies the
     * accumulated seek only after more than 1000 ms have passed since this value.
     */
    public long lastKeyTime;
    public String currentChannel;
    /**
     * Ends the self-reposting clock and progress loops once true. onDestroy sets it for good.
     * savePlaybackState also sets it, but onPause sets it back to false right after, so during a
     * pause both loops keep running.
     */
    public boolean stopped;
    public DisplayMetrics displayMetrics;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public ImageView playButton;
    public TextView resolutionText;
    public IndicatorSeekBar progressBar;
    public TextView currentDurationLabel;

    /**
     * Created anew by each playStream call. releasePlayer decides whether anything is left to
     * release from libVlc, not from this field, so this reference remains after a release.
     */
    public MediaPlayer mediaPlayer = null;
    public FrameLayout videoFrame = null;
    /**
     * Carries only relayoutRunnable. Removing the runnable before posting it folds a burst of
     * layout changes into a single updateVideoLayout call.
     */
    public Handler uiHandler = new Handler();
    public View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * Filled by onNewVideoLayout with the names swapped against the callback: visibleWidth and
     * visibleHeight hold the callback's width and height, and videoWidth and videoHeight hold its
     * visible size. updateVideoLayout relies on this mapping, and zero means no size is known yet.
     */
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    public int videoHeight = 0;
    public int videoWidth = 0;
    /**
     * Sample aspect ratio from VLC. When the two are equal, including the initial 0 and 0,
     * updateVideoLayout uses the plain width to height ratio.
     */
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Keyed by channelName, it stores the last position and the duration, both in milliseconds as
     * strings. savePlaybackState writes it, checkResume reads it, and EndReached deletes the
     * entry.
     */
    public RecentDatabase playbackStore = null;
    /**
     * Runs both progressRunnable and hideControlsRunnable. onUserInteraction removes only
     * hideControlsRunnable from it, so user input never cancels the progress loop.
     */
    public Handler hideHandler = new Handler();
    /**
     * Episode labels from the "series" extra, shown one per cell by EpisodeAdapter; the extra
     * replaces this empty default list outright.
     */
    public List<String> seriesList = new ArrayList<>();
    /**
     * From the "vId" extra, 0 when absent; StreamUrlTask sends it as a string in the start report.
     */
    public int vId = 0;
    /**
     * One SeasonItem per key of DataStore.channelsById, paired with that season's count; filled
     * only for M3U series.
     */
    public Vector<SeasonItem> episodeRefs = new Vector<SeasonItem>();
    /**
     * Both hold the selected season's episodes in the same order; episodes is the one indexed by
     * episodePosition to find the playing title.
     */
    public Vector<EpisodeItem> episodes = new Vector<EpisodeItem>();
    public Vector<EpisodeItem> episodesCopy = new Vector<EpisodeItem>();
    /**
     * Refreshes the clock text as "HH:mm | " followed by the full weekday, day, month and year in
     * the default locale, then schedules itself again 20 seconds later. onCreate writes the text
     * once at start and posts the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null)
                    dateTimeText.setText(sdf.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
                // The repost sits inside the try, so an exception while formatting or setting the
                // text ends the clock loop, with only the log line to record it.
                if (!stopped) {
                    Handler handler = new Handler();
                    handler.postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Avery", "Exception in setTime");
            }
        }
    };
    public String currentTimeText = "";
    public String totalTimeText = "";
    /**
     * Every 500 ms copies the player time into the two labels and the progress bar. It skips the
     * update while the seek panel is visible, so the preview drawn by the key handlers stays on
     * screen until seekRunnable applies the jump.
     */
    public Runnable progressRunnable = new Runnable() {
        public void run() {
            try {
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = playerControl.getDuration();
                    long currentDuration = playerControl.getCurrentPosition();

                    // A negative length is shown as a zero total; when the position runs past the
                    // total, the current label shows the total instead of a larger time.
                    if (playerControl.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    //Displaying total time and current time in TextViews
                    currentTimeText = timeFormatter.formatTime(currentDuration);
                    totalTimeText = timeFormatter.formatTime(totalDuration);
                    totalDurationLabel.setText("" + totalTimeText);
                    if (currentDuration > totalDuration) {
                        currentDurationLabel.setText("" + totalTimeText);
                    } else {
                        currentDurationLabel.setText("" + currentTimeText);
                    }

                    try {
                        if (playerControl.getCurrentPosition() != 0) {
                            playerControl.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //Updating progress bar
                    int progress = (int) (timeFormatter.progressPercent(currentDuration, totalDuration));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                //Running this thread after 500 milliseconds
                if (!stopped)
                    hideHandler.postDelayed(this, 500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts runs of hideIndicatorRunnable; onCreate resets it to 0 before the first post.
     */
    public int indicatorRetries = 0;
    /**
     * Hides the seek bar's floating indicator and reposts itself every 50 ms while the count is
     * below 5, checked before the increment. Starting from 0 it runs six times: five reposts at
     * counts 0 to 4 and a final run at 5, the last one about 100 ms plus five times 50 ms after
     * onCreate.
     */
    public Runnable hideIndicatorRunnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            if (indicatorRetries < 5) {
                Handler hideIndicatorHandler = new Handler();
                hideIndicatorHandler.postDelayed(hideIndicatorRunnable, 50);
            }
            indicatorRetries++;
        }
    };
    /**
     * Set false when a left or right press starts a new burst and true when seekRunnable applies
     * it; while it is false the runnable keeps polling every 100 ms.
     */
    public boolean seekTimedOut = false;
    /**
     * Applies an accumulated D-pad seek once the keys have been idle for over a second. Example:
     * three right presses give forwardSeconds 30; at position 60000 of 600000 the check 90000 <=
     * 600000 passes and the player seeks to 90000, while a target past the end seeks to the length
     * itself. Two left presses give backwardSeconds -20, which becomes -20000 and moves 60000 to
     * 40000.
     */
    public Runnable seekRunnable = new Runnable() {
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Any press within the last 1000 ms postpones the seek, because each press
                // rewrites lastKeyTime as it adds its step.
                if ((currentTime - lastKeyTime) > 1000) {
                    seekTimedOut = true;
                    if (seekAmountText != null) {
                        if (seekingForward) {
                            if (playerControl != null) {
                                long currentPosition = playerControl.getCurrentPosition();
                                // forwardSeconds still counts seconds at this point, so the bound
                                // check scales it; it is turned into milliseconds inside this branch.
                                if ((currentPosition + (forwardSeconds * 1000)) <= playerControl.getDuration()) {
                                    forwardSeconds = forwardSeconds * 1000;
                                    playerControl.seekTo((int) (currentPosition + forwardSeconds));
                                } else {
                                    playerControl.seekTo(playerControl.getDuration());
                                }
                            }
                        }
                        if (seekingBackward) {
                            if (playerControl != null) {
                                long currentPosition = playerControl.getCurrentPosition();
                                if ((currentPosition + (backwardSeconds)) <= playerControl.getDuration()) {
                                    backwardSeconds = backwardSeconds * 1000;
                                    playerControl.seekTo((int) (currentPosition + backwardSeconds));
                                } else {
                                    playerControl.seekTo(playerControl.getDuration());
                                }
                            }
                        }
                        // Reset for the next burst and restore the normal overlay: the seek panel
                        // and indicator are hidden, the controls shown, and a new five-second hide
                        // scheduled.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    // A fresh Handler on the same thread posts the next poll 100 ms later; this
                    // repeats until the idle window above has passed.
                    if (!seekTimedOut) {
                        Handler handler = new Handler();
                        handler.postDelayed(seekRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Hides only controlsLayout; upperLayout keeps whatever visibility togglePlayPause or
     * onRestart gave it.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };
    public Vector<SubtitleTrackItem> subtitleTracks = new Vector<SubtitleTrackItem>();
    public Vector<AudioTrackItem> audioTracks = new Vector<AudioTrackItem>();
    /**
     * Gives the VLC player the int millisecond API used by the progress loop, the key handlers and
     * MediaController. VLC reports length in milliseconds and position as a fraction of it, so
     * getCurrentPosition multiplies and seekTo divides: 0.25 of 600000 is 150000, and seeking to
     * 150000 sets the fraction back to 0.25. Every getter returns 0 or false when there is no
     * player or the call throws.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

        @Override
        public void start() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {

            }

        }

        // The long length from VLC is cast to int; callers treat a negative value as an unknown
        // length.
        @Override
        public int getDuration() {
            try {
                if (mediaPlayer != null) {
                    return (int) mediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                if (mediaPlayer != null) {
                    return (int) (mediaPlayer.getPosition() * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        // Converts the millisecond target to a fraction of the current length before handing it to
        // VLC, so the result depends on getDuration at that moment. Exceptions are swallowed
        // without a log.
        @Override
        public void seekTo(int i) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setPosition((float) i / getDuration());
                }
            } catch (Exception e) {

            }

        }

        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Fixed answers: no buffering percentage or audio session is reported, and pausing and
        // seeking in both directions are always claimed.
        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
    /**
     * Created once with this activity and attached by playStream to each new MediaPlayer, so it
     * keeps handling events across restarts.
     */
    public MediaPlayer.EventListener mPlayerEventHandler = new EventHandler(this);

    /**
     * Every resource and string looked up by this activity, including the stream error toast, goes
     * through the context returned by LocaleContextWrapper.wrap.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Setup order matters: the views are bound before anything touches them, timeFormatter is
     * created before the progress loop is posted, and streamUrl is read from the intent before
     * playStream starts playback. The start report is sent last, on a background task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_mobile_tv_series_player);

        // Tablets also hide the action bar and the system bars through HomeActivity.hideSystemUi;
        // phones only get the fullscreen and keep-screen-on flags.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            final Activity activity = this;
            HomeActivity.hideSystemUi(activity);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        seekAmountText = findViewById(R.id.sec_forward);
        resolutionText = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);
        // Starting state for the key seek and the resume prompt; onRestart sets resumePending
        // again but leaves these counters as they are.
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        resumePending = true;
        orgName = "";
        episodeListFocused = false;
        // Kept for its densityDpi, which the track dialogs pass to HomeActivity.isTvDevice to
        // choose a TV or mobile layout.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + displayMetrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps near-standard heights and widths, with exclusive bounds: 768 becomes 720 and 1900
        // becomes 1920, while 1440 or 1366 stay unchanged.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoFrame = findViewById(R.id.video_surface_frame);
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + screenWidth * 9 / 16);
        try {
            // The clock text is written at once, and clockRunnable takes over with its first
            // refresh 20 seconds later.
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(sdf.format(cal.getTime()) + " | " + dateFormat.format(cal.getTime()));
            Handler handler = new Handler();
            handler.postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // playbackStore is created only when still null, while resumeStore is created on every
        // onCreate.
        if (playbackStore == null)
            playbackStore = new RecentDatabase(this);

        resumeStore = new SeriesDatabase(this);

        episodeGrid = findViewById(R.id.series_episodes_gridview);

        // One try covers all extras; if any read throws, the rest of the block is skipped and
        // isM3uSeries keeps its default false. Several keys are read into locals that nothing else
        // uses.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                String vivaCatId = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                int vivaChId = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                String cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                int seasonNo = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            // Shows the labels from the "series" extra in the grid. Clicking a cell does nothing;
            // gaining focus marks episodeListFocused, selects the first cell and hides the seek
            // bar thumb, and losing focus reverses both.
            if (getIntent().getExtras().containsKey("series")) {
                seriesList = getIntent().getExtras().getStringArrayList("series");
                seriesList.size();
                EpisodeAdapter eAdapter = new EpisodeAdapter(this, R.layout.series_player_listitems, seriesList);
                episodeGrid.setAdapter(eAdapter);
                episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                episodeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            episodeListFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            episodeGrid.requestFocus();
                            episodeGrid.setSelection(0);
                            progressBar.hideThumb(true);
                            progressBar.invalidate();
                        } else {
                            episodeListFocused = false;
                            progressBar.hideThumb(false);
                            progressBar.invalidate();
                        }
                    }
                });

            }
            // getBoolean returns false when the key is absent, so only an explicit true enables
            // the season and episode lookups below.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }

        posterImage = findViewById(R.id.player_vod_logo);
        titleText = findViewById(R.id.player_vod_name);

        streamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");
        // channelName is the key under which the playback position is saved and found again;
        // without the extra every title shares the empty key.
        if ( getIntent().getExtras().containsKey("name") ) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }
        // orgName is both the visible title and the series key for the resume record in
        // resumeStore.
        if (getIntent().getExtras().containsKey("orgName")) {
            titleText.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            titleText.setText("");
            orgName = "";
        }
        // Only the exact value "series" makes left and right keys defer to the focused episode
        // grid; an absent extra counts as "vod".
        if ( getIntent().getExtras().containsKey("vodOrSeries") ) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);
        try {
            // The mere presence of "isTv" selects the live layout with the logo in livePoster;
            // otherwise the VOD layout is used with the given logo or a placeholder image.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logo = getIntent().getExtras().getString("logo");
                Glide.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logo = getIntent().getExtras().getString("logo");
                    Glide.with(this)
                            .load(logo)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(posterImage);
                } else {
                    Glide.with(this)
                            .load(R.drawable.placeholderblue1)
                            .into(posterImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For M3U series, copies the chosen season's episodes from DataStore.channelsById. The
        // lists are cleared before the lookup, so a seasonNumber that is not a key leaves them
        // empty and the exception is only printed.
        try {
            if (isM3uSeries) {
                episodes.clear();
                episodesCopy.clear();
                SeasonData sData = DataStore.channelsById.get(seasonNumber);
                for (int i = 0; i < sData.episodes.size(); i++) {
                    episodes.add(sData.episodes.get(i));
                    episodesCopy.add(sData.episodes.get(i));
                }
                episodeRefs.clear();
                for (int i : DataStore.channelsById.keySet()) {
                    episodeRefs.add(new SeasonItem(i, DataStore.channelsById.get(i).count));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an empty list or an out-of-range epPos the lookup throws, episodeName stays null,
        // and that null is what the resume record receives later.
        try {
            if (isM3uSeries) {
                episodeName = episodes.get(episodePosition).title;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + episodeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the indicator-hiding runs 100 ms after creation, with the counter reset so all
        // six runs happen.
        indicatorRetries = 0;
        Handler indicatorHandler = new Handler();
        indicatorHandler.postDelayed(hideIndicatorRunnable, 100);

        // Removes the starting image after one second; a back press while the controls are visible
        // hides it as well.
        Handler sampleHandler = new Handler();
        sampleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView startingImage = findViewById(R.id.sample100_img);
                startingImage.setVisibility(View.GONE);
            }
        }, 1000);


        // playStream runs before the progress loop's first tick 500 ms later, and the bar's 0 to
        // 100 range matches progressPercent.
        timeFormatter = new ProgressCalculator();
        playStream(streamUrl);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        hideHandler.postDelayed(progressRunnable, 500);
        scheduleHideControls();

        // Seeks on every user-driven change, not only on release. progress + 1 goes to toPosition
        // together with the length to get a millisecond target, and the labels are updated right
        // away instead of waiting for the next progress tick.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long totalDuration = playerControl.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
                    int pos = timeFormatter.toPosition(seekParams.progress + 1, totalDuration);
                    playerControl.seekTo(pos);
                    totalDuration = playerControl.getDuration();
                    long currentDuration = playerControl.getCurrentPosition();
                    totalDurationLabel.setText("" + timeFormatter.formatTime(totalDuration));
                    if (currentDuration > totalDuration) {
                        currentDurationLabel.setText("" + timeFormatter.formatTime(totalDuration));
                    } else {
                        currentDurationLabel.setText("" + timeFormatter.formatTime(currentDuration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });

        progressBar.setFocusable(false);

        // The vId and stream URL form the task's parameter array, so StreamUrlTask reads them as
        // str[0] and str[1].
        try {
            new StreamUrlTask().execute(new String[]{String.valueOf(vId), streamUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the centre key's release; play and pause are handled on key down.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back first hides visible controls and opens the exit dialog only on a later press, and it is
     * always consumed. Up and down only reveal the controls, centre toggles playback, and left and
     * right build a seek preview that seekRunnable applies after a second without presses. For
     * every key except back and menu the framework handler's result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sampleImg = findViewById(R.id.sample100_img);
                sampleImg.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
            try {
                Dialog dialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.exit_player_dialog, null);
                Button ok = dialogView.findViewById(R.id.exit_ok_button);
                Button cancel = dialogView.findViewById(R.id.exit_cancel_button);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ok.setOnClickListener(new DismissAndFinishTvSeriesListener(VlcMobileTvSeriesPlayerActivity.this, dialog));
                cancel.setOnClickListener(new DismissTvSeriesDialogListener(VlcMobileTvSeriesPlayerActivity.this, dialog));
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if ((episodeListFocused) && (vodOrSeries.equals("series"))) {
                return true;
            }
            // A left press discards any forward steps, so changing direction restarts the count.
            // The first press of a burst starts the 100 ms polling and shows the seek panel; later
            // presses only extend it. Example: at position 25000 the first press gives -10000 +
            // 25000 = 15000 and shows that time, while a third press gives -30000 + 25000, which
            // is not above 0, so the preview shows 0:00.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastKeyTime = SystemClock.uptimeMillis();
                backwardSeconds = backwardSeconds - 10;
                long currentTime = backwardSeconds * 1000 + (long) playerControl.getCurrentPosition();
                if (currentTime > 0) {
                    seekAmountText.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = (int) (timeFormatter.progressPercent(currentTime, playerControl.getDuration()));
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekAmountText.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = 0;
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationLabel.setText("" + "0:00");
                }
            } else {
                seekTimedOut = false;
                Handler seekHandler = new Handler();
                seekHandler.postDelayed(seekRunnable, 100);
                lastKeyTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds = backwardSeconds - 10;
                long currentTime = backwardSeconds * 1000 + (long) playerControl.getCurrentPosition();
                if (currentTime > 0) {
                    seekAmountText.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = (int) (timeFormatter.progressPercent(currentTime, playerControl.getDuration()));
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekAmountText.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = 0;
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationLabel.setText("" + "0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if ((episodeListFocused) && (vodOrSeries.equals("series"))) {
                return true;
            }
            // Mirrors the left branch but caps the preview: when position plus steps passes the
            // length, the panel shows the length and the bar jumps to 100. Example: at 590000 of
            // 600000, one press gives 600000 and is shown as is, and a second gives 610000 and
            // shows the end.
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastKeyTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                long currentTime = forwardSeconds * 1000 + (long) playerControl.getCurrentPosition();
                if (currentTime <= playerControl.getDuration()) {
                    seekAmountText.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = (int) timeFormatter.progressPercent(currentTime, playerControl.getDuration());
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekAmountText.setText("" + timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = 100;
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            } else {
                seekTimedOut = false;
                Handler seekHandler = new Handler();
                seekHandler.postDelayed(seekRunnable, 100);
                lastKeyTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long currentTime = forwardSeconds * 1000 + (long) playerControl.getCurrentPosition();
                if (currentTime <= playerControl.getDuration()) {
                    seekAmountText.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = (int) timeFormatter.progressPercent(currentTime, playerControl.getDuration());
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekAmountText.setText("" + timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress1 = 100;
                    progressBar.setProgress(progress1);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any touch or key restarts the five-second hide delay. removeCallbacks drops every pending
     * hide, including ones posted by other scheduleHideControls calls, so only the new one
     * remains.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Reset the timer whenever there is any user interaction (e.g., touch, key press)
        hideHandler.removeCallbacks(hideControlsRunnable);
        scheduleHideControls();
    }

    /**
     * These take a View so they fit click handlers; the view argument is not used, and any
     * exception is printed rather than thrown.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pausing shows the start icon on both the image and the button and reveals both overlay
     * layouts; resuming shows the pause icon and hides them.
     */
    public void togglePlayPause() {
        if (playerControl.isPlaying()) {
            if (playerControl == null)
                return;
            playerControl.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (playerControl == null)
                return;
            playerControl.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call releases the previous player first, then builds a new LibVLC with OpenSL ES audio
     * output, audio time stretching and verbose logging, binds a MediaPlayer to the surface and
     * starts playing. onCreate and onRestart both come through here.
     */
    public void playStream(String url) {
        try {
            Log.d("Avery", "inside play channel ");

            releasePlayer();

            final ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            libVlc = new LibVLC(this, options);

            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // LibVLC sends a single User-Agent and no other header, so the browser agent is
            // set last and is the one sent.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(mPlayerEventHandler);
            final IVLCVout vOut = mediaPlayer.getVLCVout();
            vOut.setVideoView(surfaceView);
            vOut.addCallback(this);
            vOut.attachViews(this);
            // The player keeps the media it was given, so the local reference is released right
            // after setMedia.
            final Media m = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(m);
            m.release();
            mediaPlayer.play();

            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);

            // The layout listener is built once and reused by later calls; it reruns
            // updateVideoLayout only when the frame's bounds really change.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    // Handle resize
                    public final Runnable relayoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }

                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            uiHandler.removeCallbacks(relayoutRunnable);
                            uiHandler.post(relayoutRunnable);
                        }
                    }
                };
            }

            videoFrame.addOnLayoutChangeListener(layoutChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the options dialog. The audio and subtitle buttons open their own dialogs on top of it
     * without closing it, and exit dismisses only this menu, not the player.
     */
    public void showMenu() {
        try {
            final Dialog menuDialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.player_mobile_menu, null);
            Button audioTrackBt = dialogView.findViewById(R.id.audio_track_bt);
            Button subtitleBt = dialogView.findViewById(R.id.subtitle_track_bt);
            Button exit = dialogView.findViewById(R.id.exit_bt);
            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            menuDialog.setContentView(dialogView);
            try {
                menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        showAudioTracks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitleBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        showSubtitles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (menuDialog != null && menuDialog.isShowing())
                            menuDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            menuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives VLC player events. It reads the player and views of the enclosing activity, and
     * uses the weakly held activity only as the toast context.
     */
    public class EventHandler implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileTvSeriesPlayerActivity> activityRef;

        public EventHandler(VlcMobileTvSeriesPlayerActivity activityRef1) {
            activityRef = new WeakReference<VlcMobileTvSeriesPlayerActivity>(activityRef1);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMobileTvSeriesPlayerActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.Buffering:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Bufferig");
                    break;
                // On Playing, the resolution label shows the current video track's size, then
                // checkResume runs; it does its work only while resumePending is set.
                case MediaPlayer.Event.Playing:
                    try {
                        Media.VideoTrack vt = mediaPlayer.getCurrentVideoTrack();
                        if (vt != null) {
                            int vWidth = vt.width;
                            int vHeight = vt.height;
                            resolutionText.setText(vWidth + " x " + vHeight);
                        } else {
                            resolutionText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        checkResume(VlcMobileTvSeriesPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Opening ");
                    break;
                // End of media releases the player, and removing the recent entry means the next
                // start of this title brings no resume prompt.
                case MediaPlayer.Event.EndReached:
                    Log.d("ExoMoviesMobilePlayerA", "MediaPlayerEndReached");
                    releasePlayer();
                    // The episode was watched to the end, so its saved position is dropped
                    try {
                        String current = channelName;
                        if (playbackStore.getRecentNames().contains(current)) {
                            playbackStore.deleteRecent(current);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // On error a long, centred toast with the stream_error string is shown; playback
                // is not retried.
                case MediaPlayer.Event.EncounteredError:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: error");
                    Toast toast = Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * libVlc marks a live player, so a second call returns at once. Order: player release, vout
     * callback removal and view detach, then LibVLC release and clearing the marker.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }

        mediaPlayer.release();
        final IVLCVout vOut = mediaPlayer.getVLCVout();
        vOut.removeCallback(this);
        vOut.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Fits the video into the window while keeping its aspect ratio, sizing videoFrame to the
     * fitted area and the surface to match. Example: a 1920 by 1080 window with 720 by 576 video
     * and sample ratio 16:15 gives an aspect of 720*16/15/576 = 1.333; the window's 1.778 is
     * wider, so the width becomes 1080*1.333 = 1440 and the frame is 1440 by 1080.
     */
    public final void updateVideoLayout() {
        int dw = getWindow().getDecorView().getWidth(), dh = getWindow().getDecorView().getHeight();
        // A zero width or height means the decor view has not been laid out yet; nothing is
        // changed until a later call.
        if (dw * dh == 0) {
            Log.e("ExoMoviesMobilePlayerA", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(dw, dh);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        // Before VLC has reported a size, both views fill their parent and VLC is left to scale
        // the picture itself, with a null aspect and scale 0.
        if (visibleWidth * visibleHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = videoFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // Check if layout params are invalid
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double displayWidth = dw;
        double displayHeight = dh;

        int orientation = this.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor view can report sizes from the other orientation; when its longer side
        // disagrees with the configuration, the two are swapped, so 1080 by 1920 in landscape is
        // treated as 1920 by 1080.
        if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
            double temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
        }

        double videoAR = (sarDen == sarNum) ? (double) videoWidth / (double) videoHeight : ((double) videoWidth * sarNum / sarDen) / (double) videoHeight;

        // A window wider than the video keeps its height and narrows the width, leaving bars at
        // the sides; a narrower one keeps its width and lowers the height.
        if (displayWidth / displayHeight < videoAR)
            displayHeight = displayWidth / videoAR;
        else
            displayWidth = displayHeight * videoAR;

        // The surface is scaled by the ratio between the stored visible and video sizes, so with
        // equal sizes it matches the frame; with 1088 against 1080 rows it becomes
        // ceil(1088*1080/1080) = 1088 rows for a 1080-row frame.
        lp.width = (int) Math.ceil(visibleWidth * displayWidth / videoWidth);
        lp.height = (int) Math.ceil(visibleHeight * displayHeight / videoHeight);

        surfaceView.setLayoutParams(lp);

        lp = videoFrame.getLayoutParams();
        lp.width = (int) Math.floor(displayWidth);
        lp.height = (int) Math.floor(displayHeight);
        videoFrame.setLayoutParams(lp);

        surfaceView.invalidate();
    }

    /**
     * Stores the new sizes under the swapped field mapping and relays out at once; nothing is
     * stored while resolutionText is still null. The label shows videoWidth by videoHeight, or
     * nothing when either is 0.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                this.visibleWidth = width;
                this.visibleHeight = height;
                this.videoWidth = visibleWidth;
                this.videoHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();
                if ((videoWidth != 0) && (videoHeight != 0))
                    resolutionText.setText("" + videoWidth + " x " + videoHeight);
                else
                    resolutionText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by IVLCVout.Callback; surface creation and loss need no handling here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vOut) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vOut) {

    }

    /**
     * Rebuilds audioTracks from VLC's list each time, then shows it with a TV or mobile layout and
     * adapter chosen by HomeActivity.isTvDevice. Without a player the list is not cleared, so it
     * shows the entries from the previous opening.
     */
    public void showAudioTracks() {
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription[] audioTracksDescription = mediaPlayer.getAudioTracks();
                if (audioTracksDescription != null) {
                    for (int index = 0; index < audioTracksDescription.length; index++) {
                        AudioTrackItem hubItem = new AudioTrackItem(audioTracksDescription[index].id, audioTracksDescription[index].name);
                        audioTracks.add(hubItem);
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            final Dialog audioTrackDialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.new_vlc_audio_track_listview, null);
            }


            ListView notificationList = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            audioTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            audioTrackDialog.setContentView(dialogView);
            try {
                audioTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                final ListAdapter eAdapter = new AudioTrackAdapter2(audioTracks, this);
                notificationList.setAdapter(eAdapter);
            } else {
                final ListAdapter eAdapter = new AudioTrackAdapter(audioTracks, this);
                notificationList.setAdapter(eAdapter);
            }
            audioTrackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            // The chosen row maps to VLC's track id, not its list position, and the dialog closes
            // after every click, even when the list is empty.
            notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!audioTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                int index = audioTracks.get(position).id;
                                mediaPlayer.setAudioTrack(index);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioTrackDialog.cancel();
                }
            });

            audioTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream is rebuilt from its URL after returning, because onPause released the player.
     * resumePending is set again, so the position saved in onPause is offered once more.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            // upperLayout is made INVISIBLE, keeping its place in the layout, and the controls
            // GONE, so the rebuilt stream starts with the overlay hidden.
            resumePending = true;
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playStream(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting stopped ends the clock and progress loops at their next run, and releasePlayer
     * returns at once if onPause already released the player.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        stopped = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The position has to be saved before releasePlayer, since savePlaybackState reads it from the
     * live player. savePlaybackState sets stopped and the line after puts it back to false; the
     * stop report then goes out on a background task.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            savePlaybackState(this);
            stopped = false;
            releasePlayer();
            new PauseReportTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is rebuilt here; the player released in onPause is rebuilt in onRestart.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoMoviesMobilePlayerA", "onResume: exomovies player");
    }

    /**
     * Only the initial press of a touch reveals the controls and restarts the hide delay; moves
     * and releases go straight to the framework.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Acts only when the controls are GONE, so calling it while they show does not move focus back
     * to the progress bar.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

    }

    /**
     * Works like showAudioTracks but for subtitle tracks, using getSpuTracks and the subtitle
     * adapters. Selecting a row sets VLC's subtitle track by its id and leaves the dialog open, so
     * several can be tried in turn.
     */
    public void showSubtitles() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] subtitleTracksDescription = mediaPlayer.getSpuTracks();
                if (subtitleTracksDescription != null) {
                    for (int index = 0; index < subtitleTracksDescription.length; index++) {
                        Log.d("ExoMoviesMobilePlayerA", "playChannel: " + subtitleTracksDescription[index].id + " " + subtitleTracksDescription[index].name);
                        SubtitleTrackItem hubItem = new SubtitleTrackItem(subtitleTracksDescription[index].id, subtitleTracksDescription[index].name);
                        subtitleTracks.add(hubItem);
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            final Dialog subtitleTrackDialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                LayoutInflater inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.new_vlc_subtitle_listview, null);
            }


            ListView notificationList = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            subtitleTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subtitleTrackDialog.setContentView(dialogView);
            try {
                subtitleTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int densityDpi = displayMetrics.densityDpi;
            if (HomeActivity.isTvDevice(uiModeManager, densityDpi)) {
                VlcSubtitleAdapter eAdapter = new VlcSubtitleAdapter(subtitleTracks, this);
                notificationList.setAdapter(eAdapter);
            } else {
                SubtitleAdapter sAdapter = new SubtitleAdapter(subtitleTracks, this);
                notificationList.setAdapter(sAdapter);
            }

            subtitleTrackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!subtitleTracks.isEmpty()) {
                            if (mediaPlayer != null) {
                                int index = subtitleTracks.get(position).id;
                                mediaPlayer.setSpuTrack(index);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same options menu as the menu key.
     */
    public void languageOptions(View view) {
        try {
            showMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds another pending hide without removing earlier ones, and the earliest due one
     * hides the controls; onUserInteraction clears them before calling this.
     */
    public void scheduleHideControls() {
        // Hides the controls after five seconds
        hideHandler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Insert-or-update keyed by series name: an existing series gets its season and episode
     * replaced, a new one gets a row. A null store makes this a no-op, and errors are only
     * printed.
     */
    public final void updateResumeRecord(String oName, String seasonNo, String eName) {
        try {
            SeriesDatabase resumeStore = this.resumeStore;

            if (resumeStore != null) {
                boolean hasSeries = resumeStore.hasSeries(oName);
                if (hasSeries) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + oName + " " + seasonNo + " " + eName);
                    this.resumeStore.updateSeason(oName, seasonNo, eName);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + oName + " " + seasonNo + " " + eName);
                    this.resumeStore.insertEpisode(oName, seasonNo, eName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves where playback stands. With a length below zero nothing goes to playbackStore.
     * Otherwise only positions past 60000 ms are kept: at 45000 a new title gets no entry and an
     * existing one keeps its older time, while 90000 is inserted together with the length or
     * replaces the saved time. For M3U series the season and episode are recorded whatever the
     * length.
     */
    public static void savePlaybackState(VlcMobileTvSeriesPlayerActivity activityRef1) {
        try {
            activityRef1.stopped = true;
            String current = activityRef1.channelName;
            long lastTime = activityRef1.playerControl.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + current + " " + lastTime + " " + activityRef1.playerControl.getDuration());
            if (activityRef1.playerControl.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                if (activityRef1.playbackStore.getRecentNames().contains(current)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + lastTime);
                    if (lastTime > 60000) {
                        activityRef1.playbackStore.updateRecentTime(current, String.valueOf(lastTime));
                    }
                } else {
                    if (lastTime > 60000) {
                        activityRef1.playbackStore.insertRecent(current, String.valueOf(lastTime), String.valueOf(activityRef1.playerControl.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(lastTime) + " " + String.valueOf(activityRef1.playerControl.getDuration()));
                    }
                }
            }
            if (activityRef1.isM3uSeries) {
                activityRef1.updateResumeRecord(activityRef1.orgName, String.valueOf(activityRef1.seasonNumber), activityRef1.episodeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers to continue from the saved time on the first Playing event. A saved "90000" with a
     * length of 600000 shows the controls, pauses playback and opens the resume dialog; a saved
     * time above the current length skips the dialog. resumePending is cleared either way, unless
     * parsing the saved time throws, in which case the next Playing event tries again.
     */
    public static void checkResume(VlcMobileTvSeriesPlayerActivity activityRef1) {
        try {
            if (activityRef1.resumePending) {
                activityRef1.currentChannel = activityRef1.channelName;
                if (activityRef1.playbackStore.getRecentNames().contains(activityRef1.currentChannel)) {
                    String sTime = activityRef1.playbackStore.getRecentTime(activityRef1.currentChannel);
                    int channelTime = Integer.parseInt(sTime);
                    Log.d("Avery", "channelTime: " + channelTime + " " + activityRef1.playerControl.getDuration());
                    if (channelTime <= activityRef1.playerControl.getDuration()) {
                        activityRef1.showControls();
                        if (activityRef1.mediaPlayer != null) {
                            if (activityRef1.playerControl != null) {
                                activityRef1.playerControl.pause();
                            }
                        }
                        activityRef1.playPauseImage.setImageResource(R.drawable.startplay);
                        final Dialog resumeDialog = new Dialog(activityRef1);
                        LayoutInflater inflater = activityRef1.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_player_dialog, null);

                        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        resumeDialog.setContentView(dialogView);
                        try {
                            resumeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button resume = dialogView.findViewById(R.id.dialog_resume);
                        Button start = dialogView.findViewById(R.id.dialog_start);
                        resumeDialog.setCancelable(true);
                        resume.setOnClickListener(new SeekAndResumeTvSeriesListener(activityRef1, channelTime, resumeDialog));
                        start.setOnClickListener(new ResumeTvSeriesPlaybackListener(activityRef1, resumeDialog));
                        resumeDialog.show();
                    }
                }
                activityRef1.resumePending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Array adapter for the episode labels. Recycled rows carry their EpisodeViewHolder as the
     * tag, so findViewById runs only when a row is first inflated.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);
                holder.titleText = convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            holder.titleText.setText("" + items.get(position).toString());
            return convertView;
        }
    }

    /**
     * Cached reference to a row's episode_tv text view, stored as that row's tag.
     */
    public class EpisodeViewHolder {
        public TextView titleText;
    }

    /**
     * Raw AsyncTask: execute receives the String array itself as its parameter array, so the cast
     * to String[] in doInBackground holds. It sends the start report with UrlHolderRunnable.url,
     * the vId string and the stream URL; the result is not used.
     */
    public class StreamUrlTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String str[] = (String[]) params;
            try {
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, str[0], str[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends the stop report for UrlHolderRunnable.url off the main thread; the empty Integer array
     * from onPause is cast but not read.
     */
    public class PauseReportTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            Integer str[] = (Integer[]) params;
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
