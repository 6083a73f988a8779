/*
 * Plays one stream URL full-screen through LibVLC, drawing into a SurfaceView under an overlay of
 * controls, a seek bar, time labels, a clock and a title or poster. onCreate reads the intent
 * extras, binds the views, builds the player with playStream and starts the repeating Runnables
 * for the clock, the progress display and the indicator popup, all posted on Handlers of the main
 * thread. Times are read and seeks are made through playerControl, which converts LibVLC's 0–1
 * position fraction to and from milliseconds. D-pad left and right build up a seek offset, and
 * seekApplier commits it once a second passes with no further press. Player events set the
 * resolution label, raise a one-time resume prompt from RecentDatabase and drop the saved position
 * at the end of the media, while the lifecycle methods release the player on pause or destroy and
 * rebuild it on restart or resume.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.adapter.AudioTrackAdapter;
import app.adapter.AudioTrackAdapter2;
import app.adapter.SubtitleAdapter;
import app.adapter.VlcSubtitleAdapter;
import app.model.AudioTrackItem;
import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;
import app.model.SubtitleTrackItem;
import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;
import app.ui.DataStore;
import app.ui.DialogDismissClickListener2;
import app.ui.ExitConfirmListener;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.VlcPlayClickListener;
import app.ui.VlcStopClickListener;
import app.util.ProgressCalculator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Also receives LibVLC's video-output callbacks: IVLCVout.Callback for surface events and
 * OnNewVideoLayoutListener for the video geometry that drives updateVideoLayout.
 */
public class VlcMoviesMobileActivity extends Activity implements
        IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener{

    /**
     * Static display size taken in onCreate, with heights from 1001 to 1399 snapped to 1080, from
     * 651 to 799 snapped to 720, widths from 1851 to 1999 snapped to 1920 and from 1201 to 1349
     * snapped to 1280. updateVideoLayout uses its own locals of the same names, not these.
     */
    public static int screenWidth, screenHeight;
    /**
     * Index into episodes of the item being played, read from the "epPos" extra; for M3U series it
     * selects playingEpisode.
     */
    public int episodePosition;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public ImageView playButtonImage, playPauseImage;
    public TextView currentDurationLabel, totalDurationLabel;
    public DisplayMetrics displayMetrics;
    public IndicatorSeekBar progressBar;
    public LinearLayout seekLayout;
    public TextView seekLabel;
    /**
     * Pending D-pad seek offset in seconds. Each right press adds 10 to forwardSeconds, and each
     * left press subtracts 10 from backwardSeconds, so backwardSeconds is zero or negative.
     * seekApplier turns the offset into milliseconds and then resets both values to 0.
     */
    public int forwardSeconds, backwardSeconds;
    /**
     * Direction of the pending seek. Each D-pad press sets one flag and clears the other, so at
     * most one of the two offsets is applied.
     */
    public boolean seekingForward, seekingBackward;
    public TextView resolutionLabel;
    public LinearLayout vodLayout;
    public ImageView livePosterView;
    /**
     * resumeCheckPending limits the saved-position prompt to the first successful check after
     * creation. isStopping ends the self-rescheduling of clockUpdater and progressUpdater.
     */
    public boolean resumeCheckPending, isStopping;
    public boolean isM3uSeries;
    public ProgressCalculator timeFormatter;
    /**
     * playingName is the key for saved positions in progressStore, currentName is the copy made by
     * showResumeDialog, and playingEpisode is the episode title stored with the series record.
     */
    public String currentName, playingName, playingEpisode;
    public TextView dateTimeView;
    /**
     * contentType is "vod" by default or the "vodOrSeries" extra. With "series" and the episode
     * grid focused, D-pad left and right move in the grid and do not seek.
     */
    public String originalName, contentType;
    /**
     * Used as the key into DataStore.channelsById when loading episodes, and saved as the season
     * position in the series record.
     */
    public int seasonIndex;
    public ImageView logoView;
    public TextView titleView;
    public String streamUrl;
    public Vector < SubtitleTrackItem > subtitleTracks = new Vector < > ();
    public Vector < AudioTrackItem > audioTracks = new Vector < > ();
    public boolean episodeGridFocused;
    public GridView episodeGridView;
    /**
     * progressStore holds per-title resume positions keyed by playingName. timingStore holds the
     * last season and episode watched, keyed by series name.
     */
    public RecentDatabase progressStore = null;
    public SeriesDatabase timingStore;
    /**
     * Runs progressUpdater and controlsHider. onUserInteraction can cancel a pending hide only
     * because controlsHider is always posted on this same handler.
     */
    public Handler handler = new Handler();
    public List<String> episodeNames = new ArrayList<String>();
    public int videoId = 0;
    public Vector < SeasonItem > seasons = new Vector < > ();
    /**
     * Both vectors are filled with the same EpisodeItem references when an M3U series is opened.
     */
    public Vector < EpisodeItem > episodes = new Vector < > (), episodesBackup = new Vector < > ();
    
    public MediaPlayer mediaPlayer = null;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public MediaController mediaController;
    public LibVLC libVlc;
    /**
     * SystemClock.uptimeMillis() of the most recent D-pad seek press; seekApplier waits until it
     * is more than 1000 ms old.
     */
    public long lastSeekTime;
    public FrameLayout surfaceFrame = null;
    /**
     * Carries the debounced updateVideoLayout posts from the surface frame's layout listener.
     */
    public Handler uiHandler = new Handler();
    public View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * Video geometry from onNewVideoLayout. It stays zero until LibVLC first reports a size, and
     * updateVideoLayout treats a zero size as "fill the parent".
     */
    public int videoHeight = 0, videoWidth = 0;
    public int visibleHeight = 0, visibleWidth = 0;
    public int sarNum = 0, sarDen = 0;

    /**
     * Redraws the clock as "HH:mm | weekday, dd. month yyyy" and reposts itself every 20 seconds
     * on a fresh Handler. Because each repost goes to a new Handler, removeCallbacks cannot cancel
     * the chain, and only isStopping ends it.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                // SimpleDateFormat without an explicit locale, so weekday and month names follow
                // the device's default locale.
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String formattedDate1 = df1.format(c.getTime());
                String formattedDate2 = df2.format(c.getTime());
                if (null != dateTimeView)
                    dateTimeView.setText(formattedDate1 + " | " + formattedDate2);
                if (!isStopping) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };

    public String currentTimeText = "";
    public String totalTimeText = "";

    /**
     * Every 500 ms, refreshes the time labels and the seek bar from playerControl. It skips the
     * refresh while seekLayout is visible, so a D-pad seek preview on the bar is not overwritten
     * before seekApplier commits it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = playerControl.getDuration();
                    long currentDuration = playerControl.getCurrentPosition();
                    // A negative length is shown as 0 rather than as a negative time.
                    if (playerControl.getDuration() < 0)
                        totalDuration = 0;
                    currentTimeText = timeFormatter.formatTime(currentDuration);
                    totalTimeText = timeFormatter.formatTime(totalDuration);
                    totalDurationLabel.setText("" + totalTimeText);
                    // When the computed position is past the length, the current label shows the
                    // total instead, so it never reads beyond the end.
                    if (currentDuration > totalDuration) {
                        currentDurationLabel.setText("" + totalTimeText);
                    } else
                        currentDurationLabel.setText("" + currentTimeText);
                    try {
                        if (playerControl.getCurrentPosition() != 0) {
                            playerControl.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onCreate sets the bar's max to 100, so progressPercent's result is used here
                    // as a percentage of the length.
                    int progress = (int) (timeFormatter.progressPercent(currentDuration, totalDuration));
                    progressBar.setProgress(progress);
                    // IndicatorSeekBar replaces ${PROGRESS} with the bar value; the current time
                    // text is appended right after it in the popup.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                if (!isStopping) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Counts how many times indicatorHider has run; onCreate resets it to 0 before the first post.
     */
    public int indicatorHideCount = 0;
    // Runnable to hide the progress indicator popup
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {
            if (null != progressBar) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (indicatorHideCount < 5) {
                new Handler().postDelayed(indicatorHider, 50);
            }
            indicatorHideCount++;
        }
    };

    // Variable for holding whether seek has been performed or not
    public boolean seekDone = false;
    // Runnable for handling the seeking of player based on the forward and backward events
    public Runnable seekApplier = new Runnable() {
        @Override
        public void run() {
            try {
                long seekTime = SystemClock.uptimeMillis();

                // Once more than 1000 ms have passed since the last press, seekDone goes true and
                // the pending offset is applied. If not, and no seek has been applied yet, polling
                // continues through the else branch below.
                if ((seekTime - lastSeekTime) > 1000) {
                    seekDone = true;
                    if (seekLabel != null) {
                        if (seekingForward) {
                            if (null != playerControl) {
                                long currentPosition = playerControl.getCurrentPosition();
                                // Example: position 60,000 ms, forwardSeconds 30 and length
                                // 600,000 ms give 90,000 ≤ 600,000, so the seek lands at 90,000. A
                                // sum past the length seeks to the length.
                                if ((currentPosition + (forwardSeconds * 1000)) <= playerControl.getDuration()) {
                                    // Converts the offset to milliseconds in place; the value is
                                    // set back to 0 a few lines below, so it does not carry over
                                    // to the next seek.
                                    forwardSeconds = forwardSeconds * 1000;
                                    playerControl.seekTo((int) (currentPosition + forwardSeconds));
                                } else
                                    playerControl.seekTo(playerControl.getDuration());
                            }
                        }

                        if (seekingBackward) {
                            if (null != playerControl) {
                                long currentPosition = playerControl.getCurrentPosition();
                                // backwardSeconds is zero or negative here, so the sum is an
                                // earlier position. Example: 95,000 ms with -20 seconds seeks to
                                // 75,000.
                                if ((currentPosition + (backwardSeconds * 1000)) <= playerControl.getDuration()) {
                                    backwardSeconds = backwardSeconds * 1000;
                                    playerControl.seekTo((int) (currentPosition + backwardSeconds));
                                } else
                                    playerControl.seekTo(playerControl.getDuration());
                            }
                        }

                        // Clears the offset and the direction so the next D-pad press starts from
                        // zero, hides the preview and shows the controls again with a fresh
                        // five-second hide timer.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (null != progressBar) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!seekDone) {
                    new Handler().postDelayed(seekApplier, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides only the controls bar; upperLayout is left as it is.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Acts only when the bar is GONE, so calling it while the bar is visible does not move focus.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Posts a hide five seconds from now without removing earlier posts. onUserInteraction removes
     * pending posts first, so the five seconds count from the latest input.
     */
    public void scheduleControlsHide() {
        handler.postDelayed(controlsHider, 5000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture (ACTION_DOWN) shows the controls; move and up events
        // pass straight to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(controlsHider);
        scheduleControlsHide();
    }

    /**
     * Millisecond view of the LibVLC player, used by the progress display, the seek bar, D-pad
     * seeking, the resume dialog and saveLastPlayTime. The pause, seek and read methods are no-ops
     * returning 0 or false while mediaPlayer is null.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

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

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                if (null != mediaPlayer) {
                    return (int) ((mediaPlayer.getPosition()) * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getDuration() {
            try {
                if (null != mediaPlayer) {
                    return (int) mediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;

        }

        @Override
        public boolean isPlaying() {
            try {
                if (null != mediaPlayer) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void pause() {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void seekTo(int i) {

            try {
                if (null != mediaPlayer) {
                    mediaPlayer.setPosition((float) (i) / getDuration());
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void start() {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    
    /**
     * Created once with the activity and attached again to each new MediaPlayer built by
     * playStream.
     */
    public MediaPlayer.EventListener playerEventListener = new PlayerEventListener(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_movies_mobile);
        // Devices with the isTablet resource flag also hide the action bar and the system UI. Both
        // branches keep the screen on and run full-screen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButtonImage = (ImageView) findViewById(R.id.btnply);
        currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekLabel = (TextView) findViewById(R.id.sec_forward);
        resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePosterView = (ImageView) findViewById(R.id.live_poster);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        // Set so the first Playing event checks progressStore for a saved position.
        resumeCheckPending = true;
        originalName = "";
        episodeGridFocused = false;
        
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + displayMetrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Example: a reported height of 1200 becomes 1080 and 768 becomes 720, while 1440 is out
        // of both bands and is kept as it is.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        // Example: a width of 1900 becomes 1920 and 1300 becomes 1280; 2400 is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        surfaceFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        Log.d("ExoMoviesMobilePlayerA","onCreate: " + (screenWidth * 9 / 16));
        
        try {
            // Fills the clock at once, then leaves clockUpdater to refresh it from 20 seconds on.
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedDate1 = df1.format(c.getTime());
            String formattedDate2 = df2.format(c.getTime());
            dateTimeView.setText(formattedDate1 + " | " + formattedDate2);
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (progressStore == null)
            progressStore = new RecentDatabase(this);
        timingStore = new SeriesDatabase(this);
        episodeGridView = (GridView) findViewById(R.id.series_episodes_gridview);
        
        // All extras reads share one try block. If the extras bundle is null, the block stops at
        // the first read and isM3uSeries keeps its default false.
        try {
            String vivaCatName = "", cmd = "";
            int vivaChId = 0;
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                vivaCatName = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                vivaChId = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            int seasonNo = 0;
            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNo = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonIndex = getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            // The "series" string list fills the episode grid through SeriesEpisodeAdapter;
            // tapping a grid item does nothing.
            if (getIntent().getExtras().containsKey("series")) {
                episodeNames = getIntent().getExtras().getStringArrayList("series");
                int adplateID = R.layout.series_player_listitems;
                int numberColumns = episodeNames.size();
                SeriesEpisodeAdapter seriesAdapter = new SeriesEpisodeAdapter(this, adplateID, episodeNames);
                episodeGridView.setAdapter(seriesAdapter);
                episodeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView < ? > parent, View view, int position, long id) {
                    }
                });
                // When the grid gains focus it selects the first item and hides the seek-bar
                // thumb, and episodeGridFocused makes onKeyDown let left and right move within the
                // grid. Losing focus restores the thumb and normal seeking.
                episodeGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            episodeGridFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            episodeGridView.requestFocus();
                            episodeGridView.setSelection(0);
                            progressBar.hideThumb(true);
                            progressBar.invalidate();
                        } else {
                            episodeGridFocused = false;
                            progressBar.hideThumb(false);
                            progressBar.invalidate();
                        }
                    }
                });
            }
            // getBoolean gives false when the key is missing, so the series loading below is
            // skipped.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        logoView = (ImageView) findViewById(R.id.player_vod_logo);
        titleView = (TextView) findViewById(R.id.player_vod_name);
        // Kept in a field because onRestart and onResume rebuild the player from it.
        streamUrl = getIntent().getStringExtra("url");
        videoId = getIntent().getIntExtra("vId", 0);
        String description = getIntent().getStringExtra("description");

        // playingName is the key for saved positions; without a "name" extra it is the empty
        // string.
        if (getIntent().getExtras().containsKey("name")) {
            playingName = getIntent().getStringExtra("name");
        } else
            playingName = "";
        if (getIntent().getExtras().containsKey("orgName")) {
            titleView.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
        } else {
            titleView.setText("");
            originalName = "";
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else
            contentType = "vod";
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);

        try {
            // When the "isTv" key is present, whatever its value, the screen switches to the
            // single live poster and hides the VOD block; otherwise it shows the VOD logo, using a
            // placeholder when no "logo" extra exists.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePosterView.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String cover = getIntent().getExtras().getString("logo");
                Glide.with(this).load(cover)
                        .placeholder(R.drawable.placefinal)
                        .into(livePosterView);
            } else {
                livePosterView.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                RequestBuilder < Drawable > builder;
                if (getIntent().getExtras().containsKey("logo")) {
                    String cover = getIntent().getExtras().getString("logo");
                    builder = Glide.with(this).load(cover)
                            .placeholder(R.drawable.placeholderblue1);
                } else {
                    builder = Glide.with(this).load(R.drawable.placeholderblue1);
                }
                builder.into(logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // For an M3U series, copies the season's episodes from
            // DataStore.channelsById[seasonIndex] and lists every season key with its count. A
            // missing key leaves season null, the exception is caught and the lists stay empty.
            if (isM3uSeries) {
                episodes.clear();
                episodesBackup.clear();
                SeasonData season = DataStore.channelsById.get(seasonIndex);
                for (int i = 0; i < season.episodes.size(); i++) {
                    episodes.add(season.episodes.get(i));
                    episodesBackup.add(season.episodes.get(i));
                }
                seasons.clear();
                for (int k: DataStore.channelsById.keySet()) {
                    seasons.add(new SeasonItem(k, DataStore.channelsById.get(k).count));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // An episodePosition outside the list throws and is caught, leaving playingEpisode
            // null; saveLastPlayTime then stores that null as the episode name.
            if (isM3uSeries) {
                playingEpisode = episodes.get(episodePosition).title;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        indicatorHideCount = 0;
        // Starts the seven-step hide of the indicator popup, 100 ms from now.
        new Handler().postDelayed(indicatorHider, 100);
        // The sample100_img view is hidden one second after creation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ImageView offerImage = (ImageView) findViewById(R.id.sample100_img);
                offerImage.setVisibility(View.GONE);
            }
        }, 1000);
        timeFormatter = new ProgressCalculator();
        // Playback starts before the seek bar gets its 0–100 range and listener; progressUpdater's
        // first read comes 500 ms later.
        playStream(streamUrl);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        handler.postDelayed(progressUpdater, 500);
        scheduleControlsHide();
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekEvent) {
                // Only drags by the user seek; programmatic setProgress calls from progressUpdater
                // and the D-pad preview are ignored here.
                if (seekEvent.fromUser) {
                    long totalDuration = playerControl.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekEvent.progress);
                    // ProgressCalculator.toPosition turns the bar value, offset by one, into a
                    // millisecond position for the current length, and playerControl then seeks
                    // there.
                    int newSeek = (int) (timeFormatter.toPosition(seekEvent.progress + 1, totalDuration));
                    playerControl.seekTo(newSeek);

                    // The length and position are read again after the seek so the labels show
                    // where the player now is.
                    totalDuration = playerControl.getDuration();
                    long currentDuration = playerControl.getCurrentPosition();

                    // Displaying Total Duration time

                    totalDurationLabel.setText("" + timeFormatter.formatTime(totalDuration));
                    if (currentDuration > totalDuration) {
                        currentDurationLabel.setText("" + timeFormatter.formatTime(totalDuration));
                    } else
                        currentDurationLabel.setText("" + timeFormatter.formatTime(currentDuration));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {

            }
        });
        // A non-focusable bar cannot take focus and consume D-pad keys, so left and right reach
        // onKeyDown and go through the timed seek preview.
        progressBar.setFocusable(false);
        try {
            // Reports the start of the stream with the video id and the URL on a background
            // thread, so network work stays off the main thread.
            new StreamLoadTask().execute(String.valueOf(videoId), streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView offerImage = (ImageView) findViewById(R.id.sample100_img);
                offerImage.setVisibility(View.GONE);
                // Only the controls bar is hidden here; upperLayout keeps its visibility.
                controlsLayout.setVisibility(View.GONE);
            } else {
                try {
                    Dialog dialog = new Dialog(this);
                    View mView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
                    Button yesButton = (Button) mView.findViewById(R.id.exit_ok_button);
                    Button noButton = (Button) mView.findViewById(R.id.exit_cancel_button);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(mView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The Yes and No behaviour lives in ExitConfirmListener and
                    // DialogDismissClickListener2, which receive this activity and the dialog.
                    yesButton.setOnClickListener(new ExitConfirmListener(VlcMoviesMobileActivity.this, dialog));
                    noButton.setOnClickListener(new DialogDismissClickListener2(VlcMoviesMobileActivity.this, dialog));
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The matching key-up is consumed in onKeyUp.
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (episodeGridFocused && contentType.equals("series")) {
                return true;
            }
            // Starting a backward seek discards any forward offset, so switching direction in
            // mid-preview restarts the count from the current position.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (null != progressBar) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // While the preview is already showing, a press only extends the offset and refreshes
            // lastSeekTime; the seekApplier started by the first press is still polling.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                // Example: position 95,000 ms and two presses give -20 seconds, a preview of
                // 75,000 ms and "1:15" if formatTime uses minutes and seconds. A preview of zero
                // or less shows 0:00 and an empty bar.
                backwardSeconds = backwardSeconds - 10;
                long currentPosition = (long) playerControl.getCurrentPosition() + ((long) (backwardSeconds * 1000));
                if (currentPosition > 0) {
                    seekLabel.setText("" + timeFormatter.formatTime(currentPosition) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent(currentPosition, playerControl.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentPosition));
                } else {
                    seekLabel.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationLabel.setText("0:00");
                }
            } else {
                // First press of a run: clears seekDone and starts seekApplier polling before
                // showing the preview.
                seekDone = false;
                new Handler().postDelayed(seekApplier, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                backwardSeconds = backwardSeconds - 10;
                long currentPosition = (long) playerControl.getCurrentPosition() + ((long) (backwardSeconds * 1000));
                if (currentPosition > 0) {
                    seekLabel.setText("" + timeFormatter.formatTime(currentPosition) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent(currentPosition, playerControl.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentPosition));
                } else {
                    seekLabel.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentDurationLabel.setText("0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (episodeGridFocused && contentType.equals("series")) {
                return true;
            }
            // Starting a forward seek discards any backward offset.
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (null != progressBar) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                long currentPosition = (long) playerControl.getCurrentPosition() + ((long) (forwardSeconds * 1000));
                // Example: position 590,000 ms and length 600,000 ms; one press previews 600,000,
                // still within the length. A second press gives 610,000, so the preview is clamped
                // to the length with the bar at 100.
                if (currentPosition <= playerControl.getDuration()) {
                    seekLabel.setText("" + timeFormatter.formatTime(currentPosition) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent(currentPosition, playerControl.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentPosition));
                } else {
                    seekLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            } else {
                // First forward press of a run, the same sequence as the backward case.
                seekDone = false;
                new Handler().postDelayed(seekApplier, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long currentPosition = (long) playerControl.getCurrentPosition() + ((long) (forwardSeconds * 1000));
                if (currentPosition <= playerControl.getDuration()) {
                    seekLabel.setText("" + timeFormatter.formatTime(currentPosition) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progress = (int) (timeFormatter.progressPercent(currentPosition, playerControl.getDuration()));
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(currentPosition));
                } else {
                    seekLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentDurationLabel.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both click handlers only call togglePlayPause, logging any exception.
     */
    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows the start icon and both overlays so the paused state stays visible. Starting
     * shows the pause icon and hides both overlays at once rather than waiting for controlsHider.
     */
    public void togglePlayPause() {
        if (playerControl.isPlaying()) {
            if (playerControl == null) {
                return;
            }
            playerControl.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButtonImage.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            
        } else {
            if (playerControl == null) {
                return;
            }
            playerControl.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButtonImage.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh LibVLC and MediaPlayer for the URL, replacing any current one. The options
     * select OpenSL ES audio output, audio time stretching and verbose logging. The video view and
     * callbacks are attached before play() so output has a surface from the first frame.
     */
    public void playStream(String url) {
        try {
            Log.d("Jorin", "inside play channel ");
            // Releasing first keeps one LibVLC instance per activity when this is called again
            // from onRestart or onResume.
            releasePlayer();
            ArrayList < String > options = new ArrayList < String > ();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libVlc = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // LibVLC sends a single User-Agent and no other header, so the browser agent is
            // set last and is the one sent.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(playerEventListener);
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(surfaceView);
            vlcVout.addCallback(this);
            // Passing this activity as the layout listener makes LibVLC report the video geometry
            // to onNewVideoLayout.
            vlcVout.attachViews(this);
            Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            // setMedia keeps the media for the player, so the local reference is released right
            // away.
            media.release();
            mediaPlayer.play();
            mediaController = new MediaController(VlcMoviesMobileActivity.this);
            // The MediaController reads and controls playback through playerControl and is
            // anchored to the video surface.
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                        int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Reacts only to real bounds changes. A pending post is removed before a
                        // new one, so a burst of layout passes ends in a single updateVideoLayout.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            uiHandler.removeCallbacks(mRunnable);
                            uiHandler.post(mRunnable);
                        }
                    }
                };
            }
            surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when libVlc is null, so a second call after onPause, EndReached or an earlier
     * release is harmless. Setting libVlc to null is what tells onResume to rebuild the player.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        // The player is released first, then its video output is unhooked from this activity and
        // the surface, and only then is the LibVLC instance released.
        mediaPlayer.release();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libVlc.release();
        libVlc = null;
    } 

    /**
     * Receives LibVLC player events. The weak reference is used only as the Context for the error
     * Toast; the other branches work on the outer activity's fields.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference < VlcMoviesMobileActivity > activityRef;

        public PlayerEventListener(VlcMoviesMobileActivity activity) {
            this.activityRef = new WeakReference < VlcMoviesMobileActivity > (activity);
        }
        @Override
        public void onEvent(MediaPlayer.Event event) {

            final VlcMoviesMobileActivity current = activityRef.get();
            
            switch (event.type) {

            // On Playing, the resolution label takes the current video track's size or is cleared
            // when there is no video track; showResumeDialog then runs, and it acts only on the
            // first check.
            case MediaPlayer.Event.Playing:
                try {
                    Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                    if (null != vtrack) {
                        int width = vtrack.width;
                        int height = vtrack.height;
                        resolutionLabel.setText(width + " x " + height);
                    } else
                        resolutionLabel.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    showResumeDialog(VlcMoviesMobileActivity.this);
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
            case MediaPlayer.Event.Buffering:
                Log.d("ExoMoviesMobilePlayerA", "onEvent: Bufferig");
                break;
            case MediaPlayer.Event.EndReached:
                Log.d("ExoMoviesMobilePlayerA", "MediaPlayerEndReached");
                // Releasing at the end of the media sets libVlc to null, so the next onResume
                // starts the stream again from the beginning.
                releasePlayer();
                // Playback finished, so the stored resume position is dropped
                try {
                    String finishedName = playingName;
                    if (progressStore.getRecentNames().contains(finishedName)) {
                        progressStore.deleteRecent(finishedName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MediaPlayer.Event.EncounteredError:
                Log.d("ExoMoviesMobilePlayerA", "onEvent: error");
                Toast toast = Toast.makeText(current, "Streamxxxx error...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;

            default: {
                break;
            }
            }
        }
    }

    /**
     * Opens a small menu with audio, subtitle and close buttons. The audio and subtitle buttons
     * open their own dialogs over the menu without closing it, and the close button only dismisses
     * the menu.
     */
    public void showPlayerMenu() {
        try {
            Dialog dialog = new Dialog(this);
            View mView = getLayoutInflater().inflate(R.layout.player_mobile_menu, null);
            Button audioTrack = (Button) mView.findViewById(R.id.audio_track_bt);
            Button subtitle = (Button) mView.findViewById(R.id.subtitle_track_bt);
            Button exit = (Button) mView.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
           
            audioTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds audioTracks from LibVLC's current track list and shows it with the TV or mobile
     * layout and adapter. Without a player the list is not cleared, so the previous contents are
     * shown again.
     */
    public void showAudioTrackDialog() {
        try {
            if (null != mediaPlayer) {
                audioTracks.clear();
                MediaPlayer.TrackDescription[] audioTracks3 = mediaPlayer.getAudioTracks();
                if(audioTracks3 != null) {
                     for (int i = 0; i < audioTracks3.length; i++) {
                        MediaPlayer.TrackDescription audioTrack = audioTracks3[i];
                        // Each entry keeps LibVLC's track id. The id, not the list position, is
                        // what setAudioTrack needs, and the adapter is built over this same vector
                        // so a tapped position maps to its entry.
                        audioTracks.add(new AudioTrackItem(audioTrack.id, audioTrack.name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View mView = null;
            // HomeActivity.isTvDevice picks the layout here and the adapter further down; both
            // checks use the same inputs, so layout and adapter always match.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                mView = getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            else
                mView = getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            ListView channelListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter = null;

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                adapter = new AudioTrackAdapter2(audioTracks, this);
            else
                adapter = new AudioTrackAdapter(audioTracks, this);

            channelListView.setAdapter(adapter);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView < ? > adapter, final View arg1, final int pos, long lng) {
                    try {
                        if (!audioTracks.isEmpty()) {
                            if (null != mediaPlayer) {
                                int track = audioTracks.get(pos).id;
                                mediaPlayer.setAudioTrack(track);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Picking a track closes the dialog even when the list is empty or the player
                    // is gone.
                    dialog.cancel();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like showAudioTrackDialog but for subtitle (SPU) tracks, except that a tap does not
     * close the dialog, so tracks can be tried one after another.
     */
    public void showSubtitleDialog() {
        try {
            if (null != mediaPlayer) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] spuTrack = mediaPlayer.getSpuTracks();
                if(spuTrack != null) {
                     for (int i = 0; i < spuTrack.length; i++) {
                        MediaPlayer.TrackDescription audioTrack = spuTrack[i];
                        Log.d("ExoMoviesMobilePlayerA", "playChannel: " + audioTrack.id + " "+ audioTrack.name);
                        subtitleTracks.add(new SubtitleTrackItem(audioTrack.id, audioTrack.name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View mView = null;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                mView = getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            else
                mView = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            ListView channelListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter = null;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                adapter = new VlcSubtitleAdapter(subtitleTracks, this);
            else
                adapter = new SubtitleAdapter(subtitleTracks, this);
            
            channelListView.setAdapter(adapter);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView < ? > adapter, final View arg1, final int pos, long lng) {
                    try {
                        if (subtitleTracks.isEmpty())
                            return;
                        if (null != mediaPlayer) {
                            // setSpuTrack takes LibVLC's track id kept in the item, not the list
                            // position.
                            int track = subtitleTracks.get(pos).id;
                            mediaPlayer.setSpuTrack(track);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
        int visibleHeight, int sarNum, int sarDen) {
        try {
            if (null != resolutionLabel) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();
                if (this.visibleWidth != 0 && this.visibleHeight != 0)
                    resolutionLabel.setText(this.visibleWidth + " x " + this.visibleHeight);
                else
                    resolutionLabel.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. It sizes surfaceFrame to the
     * displayed picture, and surfaceView to the full decoded frame at the same scale, so any
     * padding outside the visible area extends past the frame.
     */
    public final void updateVideoLayout() {
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        // Before the first layout the decor view measures 0, which would make later divisions
        // meaningless, so the update waits for the next layout change.
        if (screenWidth * screenHeight == 0) {
            Log.e("ExoMoviesMobilePlayerA", "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // With no video size yet, both views fill the parent; a null aspect ratio and scale 0 let
        // LibVLC fit the picture to the window on its own.
        if (videoWidth * videoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // lp still belongs to surfaceView here; if it is still MATCH_PARENT, LibVLC's own fitting
        // is reset before explicit sizes are set.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double dw = screenWidth, dh = screenHeight;

        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // During rotation the decor view can still hold the old dimensions, so width and height
        // are swapped when they disagree with the configured orientation.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            dw = screenHeight;
            dh = screenWidth;
        }

        // compute the aspect ratio
        double ar, vw;
        // The sample aspect ratio widens or narrows the visible width. Example: 720×576 visible
        // with 16:15 gives 768 wide and ar 1.333; square pixels, as in 1920×1080 with 1:1, give ar
        // 1.778.
        if (sarDen == sarNum) {
            vw = visibleWidth;
            ar = visibleWidth / (double) visibleHeight;
        } else {
            vw = visibleWidth * (double) sarNum / sarDen;
            ar = vw / visibleHeight;
        }

        // compute the display aspect ratio
        final double dar = dw / dh;
        // Letterbox or pillarbox: a 2400×1080 window has dar 2.222, above ar 1.778, so dw becomes
        // 1080 × 1.778 = 1920 and dh stays 1080.
        if (dar < ar)
            dh = dw / ar;
        else
            dw = dh * ar;

        // The surface scales by decoded over visible size. Example: 1920×1088 decoded with
        // 1920×1080 visible gives a height of ceil(1080 × 1088 / 1080) = 1088, while the frame
        // below floors to 1920×1080.
        lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
        surfaceView.setLayoutParams(lp);

        lp = surfaceFrame.getLayoutParams();

        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {}

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {}

    /**
     * Checks once per activity for a saved position under playingName, called on the Playing
     * event. If the saved value is no longer than the current length, it pauses playback and
     * offers to resume at that time (VlcPlayClickListener) or start from the beginning
     * (VlcStopClickListener).
     */
    public static void showResumeDialog(final VlcMoviesMobileActivity act) {
        try {
            if (act.resumeCheckPending) {
                act.currentName = act.playingName;
                if (act.progressStore.getRecentNames().contains(act.currentName)) {
                    // The saved time is text in milliseconds. If it cannot be parsed, the
                    // exception skips the reset of resumeCheckPending below, so the check runs
                    // again on the next Playing event.
                    int movieTime = Integer.parseInt(act.progressStore.getRecentTime(act.currentName));
                    Log.d("Jorin", "channelTime: " + movieTime +" " +act.playerControl.getDuration());
                    if (movieTime <= act.playerControl.getDuration()) {
                        act.showControls();
                        if (null != act.mediaPlayer && null != act.playerControl) {
                            act.playerControl.pause();
                        }
                        act.playPauseImage.setImageResource(R.drawable.startplay);
                        final Dialog dialog = new Dialog(act);
                        View mView = act.getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(mView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button playButton = (Button) mView.findViewById(R.id.dialog_resume);
                        Button stopButton = (Button) mView.findViewById(R.id.dialog_start);
                        dialog.setCancelable(true);
                        playButton.setOnClickListener(new VlcPlayClickListener(act, movieTime, dialog));
                        stopButton.setOnClickListener(new VlcStopClickListener(act, dialog));
                        dialog.show();
                    }
                }
                // Cleared whether or not a saved position was found, so later Playing events, for
                // example after un-pausing, do not prompt again.
                act.resumeCheckPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the key-up for DPAD_CENTER, matching the key-down that already toggled
        // playback.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * View click handler that opens the same menu as the Menu key.
     */
    public void languageOptions(View view) {
        try {
            showPlayerMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one series record keyed by the series name: it is updated when hasSeries reports it,
     * otherwise inserted with the season position and the episode name. Nothing is written while
     * timingStore is null.
     */
    public final void saveTimingRecord(String MainName, String posName, String epName) {

        try {
            if (null != timingStore) {
                if (timingStore.hasSeries(MainName)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + MainName + " " + posName + " " + epName);
                    timingStore.updateSeason(MainName, posName, epName);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + MainName + " " + posName + " " + epName);
                    timingStore.insertEpisode(MainName, posName, epName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the playback position for playingName and, for M3U series, the last episode watched.
     * Setting isStopping ends the clock and progress loops. The position is read through
     * playerControl, so the value only reflects playback while the LibVLC player still exists.
     */
    public static void saveLastPlayTime(final VlcMoviesMobileActivity act) {
        try {
            act.isStopping = true;
            String currentName = act.playingName;
            long currentTime = act.playerControl.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + currentName + " " + currentTime + " " + act.playerControl.getDuration());
            // A negative length skips the resume store, but the series record below is still
            // written.
            if (act.playerControl.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else if (act.progressStore.getRecentNames().contains(currentName)) {
                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + currentTime);
                // Only positions past one minute are stored. Example: 45,000 ms leaves the store
                // unchanged, while 61,000 ms is written as "61000", with the length added when a
                // new row is inserted.
                if (currentTime > 60000) {
                    act.progressStore.updateRecentTime(currentName, String.valueOf(currentTime));
                }
            } else {
                if (currentTime > 60000) {
                    act.progressStore.insertRecent(currentName, String.valueOf(currentTime), String.valueOf(act.playerControl.getDuration()));
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(currentTime) + " " + String.valueOf(act.playerControl.getDuration()));
                }
            }
                    
            if (act.isM3uSeries) {
                act.saveTimingRecord(act.originalName, String.valueOf(act.seasonIndex), act.playingEpisode);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        surfaceHolder = null;
        isStopping = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            // The player is released whenever the activity leaves the foreground. onRestart or
            // onResume then rebuilds it from streamUrl, starting from position 0.
            releasePlayer();
            // Reports the end of the stream on a background thread after the player is released.
            new StopReportTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playStream(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the player only when it was released. On first launch, onCreate has already
        // built it, so this call does nothing.
        super.onResume();
        Log.d("ExoMoviesMobilePlayerA", "onResume: exomovies player");
        try {
            if (libVlc == null) {
                playStream(streamUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background call to StreamApi.reportStop with the URL held in UrlHolderRunnable.url. Failures
     * are only logged and the result is not used.
     */
    public class StopReportTask extends AsyncTask < Integer, Integer, String > {
        @Override
        protected String doInBackground(Integer...params) {
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Background call to StreamApi.reportStart with the URL held in UrlHolderRunnable.url, the
     * video id as text (params[0]) and the stream URL (params[1]). Failures are only logged.
     */
    public class StreamLoadTask extends AsyncTask < String, Integer, String > {

        @Override
        protected String doInBackground(String...params) {

            try {
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Caches a row's title TextView in the row's tag so recycled rows skip findViewById.
     */
    public class EpisodeViewHolder {
        public TextView titleView;
    }

    /**
     * Shows each episode name from the "series" extra as one grid cell in the
     * series_player_listitems layout.
     */
    public class SeriesEpisodeAdapter extends ArrayAdapter<String> {
        public List < String > items;
        public LayoutInflater inflater;

        public SeriesEpisodeAdapter(Context context, int textViewResourceID, List < String > objects) {
            super(context, textViewResourceID, objects);
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder = null;
            View view = convertView;
            // A new row is inflated and tagged with its holder; a recycled convertView brings back
            // the holder set when it was first inflated.
            if (view == null) {
                holder = new EpisodeViewHolder();
                view = inflater.inflate(R.layout.series_player_listitems, null);
                holder.titleView = (TextView) view.findViewById(R.id.episode_tv);
                view.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }

            // The StringBuilder only produces the item's own string, which becomes the cell's
            // title.
            holder.titleView.setText(new StringBuilder().append("").append(items.get(position).toString()).toString());

            return view;
        }
    }
}
