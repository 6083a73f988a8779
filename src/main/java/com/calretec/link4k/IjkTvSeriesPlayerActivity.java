/*
 * Plays one series episode or video stream full-screen in an IjkVideoView and runs a
 * remote-control overlay around it: control icons, a seek bar, a clock and a speed label. onCreate
 * copies the launching Intent's extras into fields, wires focus and click handling, calls
 * playChannel and starts Runnables that repost themselves on Handlers until the released flag is
 * set. Key presses and clicks feed a deferred seek: fastForward, fastRewind and the apply*Speed
 * methods only move a pending target, and seekRunnable applies it to the player after a second
 * without input. Moving to another episode first saves the watch position to RecentDatabase and to
 * the series or movie history store. It then either relaunches this activity with fresh extras or
 * resolves the next URL through StreamApi on a background task, and onPrepared offers to resume
 * from a saved position and reapplies an audio track chosen from the track list dialog.
 */
package com.calretec.link4k;

import android.view.Window;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.warkiz.widget.IndicatorSeekBar;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.FocusVisibilityListener;
import app.ui.IjkTvSeriesAltFocusListener;
import app.ui.IjkTvSeriesFocusListener;
import app.ui.IjkTvSeriesFocusListener2;
import app.ui.IjkTvSeriesSecondaryFocusListener;
import app.ui.IjkTvSeriesThirdFocusListener;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;

import app.storage.MovieDatabase;
import app.storage.FavouritesStore;
import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;
import app.storage.CategoryBlockStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import app.util.ProgressCalculator;

public class IjkTvSeriesPlayerActivity extends AppCompatActivity implements View.OnClickListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Formats millisecond positions as text and converts between positions and the 0–100 seek bar
     * scale; every progress and seek display in this class goes through it.
     */
    public ProgressCalculator timeHelper;
    /**
     * Static, so one value is shared by every instance; onCreate snaps the measured size to 1920
     * or 1280 wide and 1080 or 720 high when it falls close to them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon, movieBackIcon, audioTrackIcon,
    favouriteIcon, subtitleIcon, zoomIcon, menuIcon;
    /**
     * True while hideControlsRunnable is counting down; showControls reads it to choose between
     * extending the running countdown and starting a new one.
     */
    public boolean controlsAutoHide;
    public LinearLayout controlsLayout;
    public RelativeLayout upperLayout;
    public TextView durationLabel, secForwardText, resolutionText, speedText, pauseMovieName, pauseSeasonEpisode, vodDescText,
    dayText, dateText, timeText, vodYearGenreText, vodNameText, seasonEpisodeText;
    /**
     * Title of the episode now playing, taken from the episode list at episodeIndex; it feeds the
     * season/episode captions, the recent-position keys and both history stores.
     */
    public String currentEpisode;
    public ImageView channelLogo, vodLogo, audioTooltipImage, aspectTooltipImage, subtitleTooltipImage, favTooltipImage, menuTooltipImage;
    /**
     * Limits the resume-dialog logic in onPrepared to the first prepare, so reloading the stream
     * to switch audio track does not ask again.
     */
    public boolean firstPlay;
    public SimpleDateFormat dateFormat, timeFormat, dayFormat;
    public IndicatorSeekBar progressBar;
    /**
     * Holds either the add-favourite or the remove-favourite string and doubles as the favourite
     * state: the favourite key decides what to do by comparing it with the add string.
     */
    public String favouriteLabel;
    /**
     * Set by saveProgress and onDestroy; clockRunnable and progressRunnable stop reposting
     * themselves once it is true.
     */
    public boolean released;
    /**
     * Chooses the episode source: true uses the episodes vector and builds URLs locally, false
     * uses episodeNames and resolves URLs from cmd through StreamApi.
     */
    public boolean isM3uSeries;
    /**
     * Kept in step with the seek bar's focus so that onKeyDown turns left and right into seeks
     * even while the control row is showing.
     */
    public boolean progressFocused;
    public ImageView playNextButton;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;
    public LinearLayout ageLayout;
    public RelativeLayout downArrowLayout, backToPlayerLayout;
    public String description = "";
    public String orgName;
    public String vodOrSeries;
    public MovieDatabase watchHistoryDb;
    public SeriesDatabase seriesHistoryDb;

    public String cmd;

    /**
     * Season key into DataStore.channelsById when loading the episode list; it is also written
     * into the captions and the series history as the season value.
     */
    public int seasonNumber;
    public IjkVideoView videoView;

    public MediaController mediaController;

    public IjkMediaPlayer ijkPlayer;
/**
 * Language of each audio track reported by the player, in track order; showEpisodeList displays
 * exactly this list.
 */
public ArrayList<String> audioLanguages = new ArrayList<>();

/**
 * Maps a language to its index in the player's track array; with two tracks of the same language
 * the later index is kept, so both list rows pick that track.
 */
public HashMap<String, Integer> audioIndexByLanguage = new HashMap<>();

/**
 * Player track index picked in the track list; the info listener selects it after the stream
 * reloads, while resumeRequested is set.
 */
public int audioTrackToSelect;
/**
 * Set when the stream is reloaded from the track list, so that onPrepared seeks back to
 * resumePosition and the info listener reselects the chosen audio track; nothing clears it
 * afterwards.
 */
public boolean resumeRequested;
public ImageView livePoster;
/**
 * progressRunnable reposts itself on this shared Handler; the other Runnables each post through a
 * new Handler created on the calling thread.
 */
public Handler handler = new Handler();
    /**
     * Only sets defaults and builds the Runnables; none of them runs until onCreate or the key
     * handling posts it.
     */
    public IjkTvSeriesPlayerActivity() {
        this.episodeNames = new ArrayList<String>();
        this.vodId = 0;
        this.genre = "";
        this.year = "";
        this.lastSeekTime = 0L;
        this.seekResetInterval = 500L;
        this.forwardSpeed = 10;
        this.backwardSpeed = 10;
        this.seekStepIndex = 0;
        this.seasonList = new Vector<>();
        this.episodes = new Vector<>();
        this.episodesCopy = new Vector<>();
        this.favouritesDb = null;
        this.seriesStreamId = "";
        this.seasonName = "";
        this.cmd = "";
        // Refreshes the day, date and time texts and reposts itself every 20 seconds until
        // released is set; onCreate draws the first values itself and posts this after 20 seconds.
        this.clockRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Rises by 20 per tick, matching the 20-second repost interval; onCreate sets
                    // it to 0 when it first posts this Runnable.
                    IjkTvSeriesPlayerActivity.this.clockTicks += 20;
                    final Calendar instance = Calendar.getInstance();
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                    final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd.MMMM yyyy");
                    final SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
                    // The three texts are looked up in onCreate; if they are still null the run
                    // skips drawing but still reposts.
                    if (IjkTvSeriesPlayerActivity.this.dayText != null && IjkTvSeriesPlayerActivity.this.dateText != null && IjkTvSeriesPlayerActivity.this.timeText != null) {
                        IjkTvSeriesPlayerActivity.this.dayText.setText((CharSequence)simpleDateFormat.format(instance.getTime()));
                        IjkTvSeriesPlayerActivity.this.dateText.setText((CharSequence)simpleDateFormat2.format(instance.getTime()));
                        IjkTvSeriesPlayerActivity.this.timeText.setText((CharSequence)simpleDateFormat3.format(instance.getTime()));
                    }
                    final int clockTicks = IjkTvSeriesPlayerActivity.this.clockTicks;
                    if (!IjkTvSeriesPlayerActivity.this.released) {
                        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.clockRunnable, 20000L);
                    }
                }
                catch (Exception ex) {
                    Log.d("PlayerDebug", "Exception in setTime");
                }
            }
        };
        this.currentPositionText = "";
        this.durationText = "";
        // Redraws the time label and seek bar from the player every 500 ms until released. It
        // leaves them alone while the seek overlay is visible, so the pending target drawn by
        // fastForward or fastRewind is not overwritten by the playhead.
        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (IjkTvSeriesPlayerActivity.this.forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                        if (IjkTvSeriesPlayerActivity.this.videoView != null) {
                            long duration = IjkTvSeriesPlayerActivity.this.videoView.getDuration();
                            final long currentPosition = IjkTvSeriesPlayerActivity.this.videoView.getCurrentPosition();
                            // A negative duration is treated as 0, so the label and the percentage
                            // are computed from zero rather than from a negative length.
                            if (IjkTvSeriesPlayerActivity.this.videoView.getDuration() < 0) {
                                duration = 0L;
                            }
                            IjkTvSeriesPlayerActivity.this.currentPositionText = IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(currentPosition);
                            IjkTvSeriesPlayerActivity.this.durationText = IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(duration);
                            // The remaining part is always duration minus position. Example: at
                            // 600000 ms of 5400000 ms the label shows the formatted 600000, then
                            // "/-" and the formatted 4800000; past the end, the duration replaces
                            // the position.
                            if (currentPosition > duration) {
                                IjkTvSeriesPlayerActivity.this.durationLabel.setText((CharSequence)(IjkTvSeriesPlayerActivity.this.durationText + "/-" + IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(duration - currentPosition)));
                            }
                            else {
                                IjkTvSeriesPlayerActivity.this.durationLabel.setText((CharSequence)(IjkTvSeriesPlayerActivity.this.currentPositionText + "/-" + IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(duration - currentPosition)));
                            }
                            // progressPercent maps the position onto the 0–100 scale that onCreate
                            // gives the bar through setMax(100f).
                            final int percentOf = IjkTvSeriesPlayerActivity.this.timeHelper.progressPercent(currentPosition, duration);
                            IjkTvSeriesPlayerActivity.this.progressBar.setProgress(percentOf);
                            // The text after the ${PROGRESS} token is the formatted current
                            // position, shown in the bar's indicator.
                            IjkTvSeriesPlayerActivity.this.progressBar.setIndicatorTextFormat("${PROGRESS}" + IjkTvSeriesPlayerActivity.this.currentPositionText);
                            try {
                                // Example: 5400000 − 5310000 = 90000 ms gives 1.5 minutes, which
                                // skips the hiding step; 600000 ms left gives 10 minutes and the
                                // button is hidden.
                                final double minutesLeft = (IjkTvSeriesPlayerActivity.this.videoView.getDuration() - IjkTvSeriesPlayerActivity.this.videoView.getCurrentPosition()) / 60000.0;
                                // the play-next button is hidden unless at most three minutes are left
                                if (!(minutesLeft <= 3.0 && minutesLeft > 0.0)) {
                                    IjkTvSeriesPlayerActivity.this.playNextButton.clearAnimation();
                                    IjkTvSeriesPlayerActivity.this.playNextButton.setVisibility(View.GONE);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Reposting stops once released is set, which ends this loop when the activity
                    // exits or switches episode.
                    if (!IjkTvSeriesPlayerActivity.this.released) {
                        IjkTvSeriesPlayerActivity.this.handler.postDelayed(this, 500L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        this.hintCount = 0;
        // Hides the seek bar's indicator bubble several times at start-up. onCreate resets
        // hintCount to 0 and posts this after 100 ms; each run with the count below 5 reposts
        // after 50 ms, so it runs six times, at counts 0 to 5.
        this.hintRunnable = new Runnable() {
            @Override
            public void run() {
                final IndicatorSeekBar seekBar = IjkTvSeriesPlayerActivity.this.progressBar;
                if (seekBar != null) {
                    seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                if (IjkTvSeriesPlayerActivity.this.hintCount < 5) {
                    new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.hintRunnable, 50L);
                }
                IjkTvSeriesPlayerActivity.this.hintCount++;
            }
        };
        this.seekEnded = false;
        // Applies the pending seek. fastForward, fastRewind and applyForward/BackwardSpeed post it
        // and refresh lastUserActionTime on every step; it polls every 100 ms and acts only after
        // more than 1000 ms without a step, so a burst of presses becomes a single seekTo.
        this.seekRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    // togglePlayPause sets lastUserActionTime to 0 and calls run directly, so this
                    // test passes at once and the seek is applied without waiting.
                    if (uptimeMillis - IjkTvSeriesPlayerActivity.this.lastUserActionTime > 1000L) {
                        IjkTvSeriesPlayerActivity.this.seekEnded = true;
                        if (IjkTvSeriesPlayerActivity.this.secForwardText != null) {
                            Log.d("ExoTvSeriesPlayerActivi", "run: " + IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(IjkTvSeriesPlayerActivity.this.seekBasePosition));
                            if (IjkTvSeriesPlayerActivity.this.seekingForward) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(IjkTvSeriesPlayerActivity.this.forwardPosition));
                                if (IjkTvSeriesPlayerActivity.this.videoView != null) {
                                    // forwardSeconds holds seconds and is turned into milliseconds
                                    // in place before the seek. Example: seekBasePosition 60000
                                    // and forwardSeconds 30 target 90000; a target past the
                                    // duration seeks to the duration instead.
                                    if (IjkTvSeriesPlayerActivity.this.seekBasePosition + IjkTvSeriesPlayerActivity.this.forwardSeconds * 1000L <= IjkTvSeriesPlayerActivity.this.videoView.getDuration()) {
                                        IjkTvSeriesPlayerActivity.this.forwardSeconds *= 1000;
                                        IjkTvSeriesPlayerActivity.this.videoView.seekTo((int) (IjkTvSeriesPlayerActivity.this.seekBasePosition + IjkTvSeriesPlayerActivity.this.forwardSeconds));
                                    }
                                    else {
                                        IjkTvSeriesPlayerActivity.this.videoView.seekTo(IjkTvSeriesPlayerActivity.this.videoView.getDuration());
                                    }
                                }
                            }
                            if (IjkTvSeriesPlayerActivity.this.seekingBackward) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(IjkTvSeriesPlayerActivity.this.backwardPosition));
                                if (IjkTvSeriesPlayerActivity.this.videoView != null) {
                                    // After fastRewind, backwardSeconds is negative, so the same
                                    // sum moves back: seekBasePosition 60000 and backwardSeconds
                                    // −20 give a target of 40000.
                                    if (IjkTvSeriesPlayerActivity.this.seekBasePosition + IjkTvSeriesPlayerActivity.this.backwardSeconds * 1000L <= IjkTvSeriesPlayerActivity.this.videoView.getDuration()) {
                                        IjkTvSeriesPlayerActivity.this.backwardSeconds *= 1000;
                                        IjkTvSeriesPlayerActivity.this.videoView.seekTo((int) (IjkTvSeriesPlayerActivity.this.seekBasePosition + IjkTvSeriesPlayerActivity.this.backwardSeconds));
                                    }
                                    else {
                                        IjkTvSeriesPlayerActivity.this.videoView.seekTo(IjkTvSeriesPlayerActivity.this.videoView.getDuration());
                                    }
                                }
                            }
                            // After the seek the speed state, focus chain, counters and overlay
                            // are reset, so the next left or right press starts a new seek from
                            // the new playhead.
                            IjkTvSeriesPlayerActivity.this.resetSpeed();
                            // Restores the down target that the seek bar's key listener may have
                            // pointed back at the bar while the icons were unfocusable.
                            IjkTvSeriesPlayerActivity.this.progressBar.setNextFocusDownId(R.id.play_pause_icon);
                            IjkTvSeriesPlayerActivity.this.setIconsFocusable();
                            IjkTvSeriesPlayerActivity.this.forwardSeconds = 0;
                            IjkTvSeriesPlayerActivity.this.backwardSeconds = 0;
                            IjkTvSeriesPlayerActivity.this.seekingForward = false;
                            IjkTvSeriesPlayerActivity.this.seekingBackward = false;
                            IjkTvSeriesPlayerActivity.this.forwardBackwardLayout.setVisibility(View.GONE);
                            final IndicatorSeekBar seekBar = IjkTvSeriesPlayerActivity.this.progressBar;
                            if (seekBar != null) {
                                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                            }
                            IjkTvSeriesPlayerActivity.this.showControls();
                        }
                    }
                    else if (!IjkTvSeriesPlayerActivity.this.seekEnded) {
                        // Keeps polling only while seekEnded is false; every path that starts a
                        // new seek clears it before posting this Runnable.
                        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.seekRunnable, 100L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        this.controlsHidden = false;
        // Hides the overlays five seconds after the last showControls call. It polls every 200 ms,
        // and if something sets controlsHidden before then it stops without hiding; pausing relies
        // on this to keep the controls on screen.
        this.hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final long uptimeMillis = SystemClock.uptimeMillis();
                    // showControls moves lastTouchTime forward on every call, so repeated presses
                    // keep pushing the hide deadline out.
                    if (uptimeMillis - IjkTvSeriesPlayerActivity.this.lastTouchTime > 5000L) {
                        IjkTvSeriesPlayerActivity.this.controlsHidden = true;
                        IjkTvSeriesPlayerActivity.this.upperLayout.setVisibility(View.INVISIBLE);
                        IjkTvSeriesPlayerActivity.this.controlsLayout.setVisibility(View.GONE);
                        IjkTvSeriesPlayerActivity.this.controlsAutoHide = false;
                    }
                    else if (!IjkTvSeriesPlayerActivity.this.controlsHidden) {
                        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.hideControlsRunnable, 200L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        this.forwardPosition = 0L;
        this.backwardPosition = 0L;
        this.forwardActive = false;
        this.backwardActive = false;
        this.firstForward = true;
        this.firstBackward = true;
        this.playbackSpeed = 1.0f;
        this.resetBackwardSpeed = true;
        // Repeats applyForwardSpeed every 100 ms while forwardActive is set; onForwardPressed
        // starts it, and resetSpeed ends it by clearing the flag.
        this.forwardRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    IjkTvSeriesPlayerActivity.this.applyForwardSpeed();
                    if (IjkTvSeriesPlayerActivity.this.forwardActive) {
                        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.forwardRunnable, 100L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Backward counterpart of forwardRunnable: repeats applyBackwardSpeed every 100 ms while
        // backwardActive is set.
        this.backwardRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    IjkTvSeriesPlayerActivity.this.applyBackwardSpeed();
                    if (IjkTvSeriesPlayerActivity.this.backwardActive) {
                        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.backwardRunnable, 100L);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
/**
 * Builds the screen, reads the extras, starts playback and starts the periodic Runnables. The
 * order matters: readIntentExtras must run before the favourite check and the episode load, and
 * episodeIndex must be set before currentEpisode is picked.
 */
@Override
public void onCreate(final Bundle savedInstanceState) {
    super.onCreate((Bundle)savedInstanceState);
    this.isTablet = this.getResources().getBoolean(R.bool.isTablet);

    this.displayMetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    StringBuilder append = new StringBuilder().append("onCreate: ");
    Log.d("ExoTvSeriesPlayerActivi", append.append(this.isTablet).append(" ").append(this.displayMetrics.densityDpi).append(" ").append(this.displayMetrics.density).append(" ").append(this.displayMetrics.widthPixels).append(" ").append(this.displayMetrics.heightPixels).toString());
    final UiModeManager uiModeManager = (UiModeManager)this.getSystemService(UI_MODE_SERVICE);
    DisplayMetrics displayMetrics2 = this.displayMetrics;
    // HomeActivity.isTvDevice, given the UI mode and screen density, selects the TV layout;
    // showEpisodeList repeats the same test to pick its dialog layout.
    this.setContentView((HomeActivity.isTvDevice(uiModeManager, displayMetrics2.densityDpi)) ? R.layout.activity_ijk_tv_series_player_tv : R.layout.activity_ijk_tv_series_player);
    // Only tablets get the extra system-UI hiding here, and restoreSystemUi repeats it later for
    // tablets only.
    if (this.isTablet) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(8);
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideSystemUi(this);
    }
    else {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    this.timeHelper = new ProgressCalculator();
    HomeActivity.hideSystemUi(this);
    this.speedText = (TextView)this.findViewById(R.id.playback_speed);
    this.speedIcon = (ImageView)this.findViewById(R.id.playback_speed_img);
    this.hideSpeedLabel();
    this.progressBar = (IndicatorSeekBar)this.findViewById(R.id.progressBar);
    // One second after creation, the seek bar's width and height layout params are rewritten and
    // reapplied.
    new Handler().postDelayed((Runnable)new Runnable() {
        @Override
        public void run() {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)IjkTvSeriesPlayerActivity.this.progressBar.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -2;
            IjkTvSeriesPlayerActivity.this.progressBar.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
        }
    },1000L);
    // Focus shows the thumb and sets progressFocused; onKeyDown reads that flag to treat left and
    // right as seeks while the bar is focused.
    this.progressBar.setOnFocusChangeListener((View.OnFocusChangeListener)new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean b) {
            if (b) {
                IjkTvSeriesPlayerActivity.this.progressFocused = true;
                final IndicatorSeekBar seekBar = IjkTvSeriesPlayerActivity.this.progressBar;
                seekBar.hideThumb(false);
                seekBar.invalidate();
            }
            else {
                IjkTvSeriesPlayerActivity.this.progressFocused = false;
                final IndicatorSeekBar seekBar = IjkTvSeriesPlayerActivity.this.progressBar;
                seekBar.hideThumb(true);
                seekBar.invalidate();
            }
        }
    });
    ageLayout = (LinearLayout)findViewById(R.id.ageLayout);
    TextView ageTxt = (TextView) findViewById(R.id.ageTxt);
    ageLayout.setVisibility(View.GONE);
    this.favTooltipImage = (ImageView)this.findViewById(R.id.fav_tooltip_imgview);
    this.audioTooltipImage = (ImageView)this.findViewById(R.id.audio_tooltip_imgview);
    this.subtitleTooltipImage = (ImageView)this.findViewById(R.id.subtitle_tooltip_imgview);
    this.aspectTooltipImage = (ImageView)this.findViewById(R.id.aspect_tooltip_imgview);
    this.menuTooltipImage = (ImageView)this.findViewById(R.id.menu_tooltip_imgview);
    this.backTooltipImage = (ImageView)this.findViewById(R.id.back_tooltip_imgview);
    this.seasonEpisodeText = (TextView)this.findViewById(R.id.player_season_episode);
    this.downArrowLayout = (RelativeLayout)this.findViewById(R.id.down_arrow_layout);
    this.backToPlayerLayout = (RelativeLayout)this.findViewById(R.id.back_to_player_layout);
    final ImageView downArrowGif1 = (ImageView)this.findViewById(R.id.down_arrow_gif1);
    final ImageView downArrowGif2 = (ImageView)this.findViewById(R.id.down_arrow_gif2);
    final ImageView upArrowGif1 = (ImageView)this.findViewById(R.id.up_arrow_gif1);
    final ImageView upArrowGif2 = (ImageView)this.findViewById(R.id.up_arrow_gif2);
    // Starts with the down-arrow hint shown and the back-to-player hint hidden.
    this.showDownArrow();
    this.upperLayout = (RelativeLayout)this.findViewById(R.id.player_upper_layout);
    this.controlsLayout = (LinearLayout)this.findViewById(R.id.player_controls_layout);
    // The seek overlay looked up next starts hidden. progressRunnable and every seek method branch
    // on its visibility, so a visible overlay means a seek is pending.
    this.durationLabel = (TextView)this.findViewById(R.id.durationLabel);
    (this.forwardBackwardLayout = (LinearLayout)this.findViewById(R.id.forward_backward_layout)).setVisibility(View.GONE);
    this.secForwardText = (TextView)this.findViewById(R.id.sec_forward);
    this.resolutionText = (TextView)this.findViewById(R.id.channel_resolution);
    final TextView channelTvResolutionText = (TextView)this.findViewById(R.id.channel_tv_resolution);
    livePoster = (ImageView)this.findViewById(R.id.live_poster);
    this.tvLayout = (LinearLayout)this.findViewById(R.id.tv_layout);
    this.vodLayout = (LinearLayout)this.findViewById(R.id.vod_layout);
    this.pauseMovieName = (TextView)this.findViewById(R.id.pause_movie_name);
    this.pauseSeasonEpisode = (TextView)this.findViewById(R.id.pause_movie_season_episode);
    this.channelLogo  = (ImageView)this.findViewById(R.id.channel_logo);
    this.vodDescText = (TextView)this.findViewById(R.id.vod_desc);
    final TextView vodQualityFullText = (TextView)this.findViewById(R.id.vod_quality_full);
    final TextView vodQualityHdText = (TextView)this.findViewById(R.id.vod_quality_hd);
    final TextView vodQuality4kText = (TextView)this.findViewById(R.id.vod_quality_4k);
    this.playPauseIcon = (ImageView)this.findViewById(R.id.play_pause_icon);
    this.nextIcon = (ImageView)this.findViewById(R.id.next_icon);
    this.prevIcon = (ImageView)this.findViewById(R.id.prev_icon);
    this.forwardIcon = (ImageView)this.findViewById(R.id.forward_icon);
    this.backwardIcon = (ImageView)this.findViewById(R.id.backward_icon);
    this.movieBackIcon = (ImageView)this.findViewById(R.id.movie_back);
    this.audioTrackIcon = (ImageView)this.findViewById(R.id.movie_audiotrack);
    this.favouriteIcon = (ImageView)this.findViewById(R.id.movie_favourite);
    this.subtitleIcon = (ImageView)this.findViewById(R.id.movie_subtitle);
    this.zoomIcon = (ImageView)this.findViewById(R.id.movie_zoom);
    this.menuIcon = (ImageView)this.findViewById(R.id.movie_menu);
    this.playNextButton = (ImageView)this.findViewById(R.id.playNextBtn);
    
    // Zooms the play-next button in when it gains focus and back out when it loses it.
    playNextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, 
        final boolean b) {
            try {
                if (b) {
                    final Animation loadAnimation = AnimationUtils.loadAnimation(IjkTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                    IjkTvSeriesPlayerActivity.this.playNextButton.startAnimation(loadAnimation);
                }
                if (!b) {
                    final Animation loadAnimation2 = AnimationUtils.loadAnimation(IjkTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                    IjkTvSeriesPlayerActivity.this.playNextButton.startAnimation(loadAnimation2);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });

    this.favouriteIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new FocusVisibilityListener(this));
    this.audioTrackIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new IjkTvSeriesFocusListener2(this));
    this.subtitleIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new IjkTvSeriesAltFocusListener(this));
    this.zoomIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new IjkTvSeriesThirdFocusListener(this));
    this.menuIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new IjkTvSeriesFocusListener(this));
    this.movieBackIcon.setOnFocusChangeListener((View.OnFocusChangeListener)new IjkTvSeriesSecondaryFocusListener(this));
    // Every icon's click lands in onClick, which dispatches on the view id.
    this.playPauseIcon.setOnClickListener((View.OnClickListener)this);
    this.nextIcon.setOnClickListener((View.OnClickListener)this);
    this.prevIcon.setOnClickListener((View.OnClickListener)this);
    this.forwardIcon.setOnClickListener((View.OnClickListener)this);
    this.backwardIcon.setOnClickListener((View.OnClickListener)this);
    this.movieBackIcon.setOnClickListener((View.OnClickListener)this);
    this.audioTrackIcon.setOnClickListener((View.OnClickListener)this);
    this.favouriteIcon.setOnClickListener((View.OnClickListener)this);
    this.subtitleIcon.setOnClickListener((View.OnClickListener)this);
    this.zoomIcon.setOnClickListener((View.OnClickListener)this);
    this.menuIcon.setOnClickListener((View.OnClickListener)this);
    this.playNextButton.setOnClickListener((View.OnClickListener)this);
    // Vertical focus chain: down from the seek bar lands on play/pause, and up from every icon
    // returns to the bar.
    this.progressBar.setNextFocusDownId(R.id.play_pause_icon);
    this.playPauseIcon.setNextFocusUpId(R.id.progressBar);
    this.nextIcon.setNextFocusUpId(R.id.progressBar);
    this.prevIcon.setNextFocusUpId(R.id.progressBar);
    this.forwardIcon.setNextFocusUpId(R.id.progressBar);
    this.backwardIcon.setNextFocusUpId(R.id.progressBar);
    this.movieBackIcon.setNextFocusUpId(R.id.progressBar);
    this.audioTrackIcon.setNextFocusUpId(R.id.progressBar);
    this.favouriteIcon.setNextFocusUpId(R.id.progressBar);
    this.subtitleIcon.setNextFocusUpId(R.id.progressBar);
    this.zoomIcon.setNextFocusUpId(R.id.progressBar);
    this.menuIcon.setNextFocusUpId(R.id.progressBar);
    // Sideways targets: left from favourite and from previous goes to next; right from back and
    // from next goes to previous.
    this.favouriteIcon.setNextFocusLeftId(R.id.next_icon);
    this.movieBackIcon.setNextFocusRightId(R.id.prev_icon);
    this.prevIcon.setNextFocusLeftId(R.id.next_icon);
    this.nextIcon.setNextFocusRightId(R.id.prev_icon);
    // While playPauseIcon is unfocusable during a seek, key code 20 with action 0 makes the bar
    // its own down target, so focus stays on the bar; seekRunnable later points it back at
    // play/pause. Returning false leaves the event unconsumed.
    this.progressBar.setOnKeyListener((View.OnKeyListener)new View.OnKeyListener() {
        @Override
        public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
            if (n == 20 && keyEvent.getAction() == 0 && !IjkTvSeriesPlayerActivity.this.playPauseIcon.isFocusable()) {
                IjkTvSeriesPlayerActivity.this.progressBar.setNextFocusDownId(R.id.progressBar);
            }
            return false;
        }
    });
    // The bar is its own left and right neighbour, so those keys never move focus off it;
    // onKeyDown turns them into seeks instead.
    this.progressBar.setNextFocusLeftId(R.id.progressBar);
    this.progressBar.setNextFocusRightId(R.id.progressBar);
    this.playPauseIcon.setBackgroundResource(R.drawable.play_back);
    this.controlsAutoHide = false;
    this.forwardSpeed = 10;
    this.backwardSpeed = 10;
    this.seekStepIndex = 0;
    this.forwardSeconds = 0;
    this.backwardSeconds = 0;
    this.seekingForward = false;
    this.seekingBackward = false;
    this.firstPlay = true;
    this.orgName = "";
    this.progressFocused = false;
    this.isM3uSeries = false;
    final HashMap<String, Integer> availableSubtitleTracks = SharedState.tagIndices;
    new CategoryBlockStore((Context)this);
    this.favouritesDb = new FavouritesStore((Context)this);
    this.watchHistoryDb = new MovieDatabase((Context)this);
    this.seriesHistoryDb = new SeriesDatabase((Context)this);
    // Must run before the favourite check and the episode load below, because both read
    // isM3uSeries, seasonNumber and seriesStreamId, which it sets from the extras.
    this.readIntentExtras();
    // Favourites are keyed by AppConstants.serverUrl followed by seriesStreamId; the label and
    // icon set here record which of the two states the series starts in.
    if (this.isM3uSeries) {
        final FavouritesStore favouritesDb = this.favouritesDb;
        if (favouritesDb != null) {
            final Vector<String> favourites = favouritesDb.getAll();
            if (favourites.contains(AppConstants.serverUrl + this.seriesStreamId)) {
                this.favouriteLabel = this.getResources().getString(R.string.remove_fav);
                this.favouriteIcon.setBackgroundResource(R.drawable.favourite_red2);
            }
            else {
                this.favouriteLabel = this.getResources().getString(R.string.add_fav);
                this.favouriteIcon.setBackgroundResource(R.drawable.favourite1);
            }
        }
    }
    final DisplayMetrics displayMetrics3 = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics3);
    Log.d("ExoTvSeriesPlayerActivi", "metrics density: " + displayMetrics3.density);
    final WindowManager windowManager = (WindowManager)this.getSystemService("window");
    screenHeight = windowManager.getDefaultDisplay().getHeight();
    Log.d("ExoTvSeriesPlayerActivi", "Height: " + screenHeight);
    // Heights between 1000 and 1400 (exclusive) become 1080 and heights between 650 and 800 become
    // 720; widths between 1850 and 2000 become 1920 and widths between 1200 and 1350 become 1280.
    // Example: 1104 high gives 1080, while 900 high is kept as measured.
    if (IjkTvSeriesPlayerActivity.screenHeight > 1000 && IjkTvSeriesPlayerActivity.screenHeight < 1400) {
        screenHeight = 1080;
    }
    else if (IjkTvSeriesPlayerActivity.screenHeight > 650 && IjkTvSeriesPlayerActivity.screenHeight < 800) {
        screenHeight = 720;
    }
    screenWidth = windowManager.getDefaultDisplay().getWidth();
    Log.d("ExoTvSeriesPlayerActivi", "Width: " + screenWidth);
    if (IjkTvSeriesPlayerActivity.screenWidth > 1850 && IjkTvSeriesPlayerActivity.screenWidth < 2000) {
        screenWidth = 1920;
    }
    else if (IjkTvSeriesPlayerActivity.screenWidth > 1200 && IjkTvSeriesPlayerActivity.screenWidth < 1350) {
        screenWidth = 1280;
    }
    videoView = (IjkVideoView) findViewById(R.id.movie);

    // No media controller is attached and the view takes no focus, so remote keys reach the icons
    // and onKeyDown; completion, error and prepare events come back to this activity.
    videoView.setMediaController(null);
    
    videoView.setOnErrorListener(this);
    
    videoView.setOnCompletionListener(this);
    videoView.setOnPreparedListener(this);
    videoView.setFocusable(false);

    // The clock is drawn once now, and clockRunnable takes over after 20 seconds.
    try {
        this.dayText = (TextView)this.findViewById(R.id.vod_day);
        this.dateText = (TextView)this.findViewById(R.id.vod_date);
        this.timeText = (TextView)this.findViewById(R.id.vod_time);
        final Calendar instance = Calendar.getInstance();
        this.dayFormat = new SimpleDateFormat("EEEE");
        this.dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.dayText.setText((CharSequence)this.dayFormat.format(instance.getTime()));
        this.dateText.setText((CharSequence)this.dateFormat.format(instance.getTime()));
        this.timeText.setText((CharSequence)this.timeFormat.format(instance.getTime()));
        new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.clockRunnable,20000L);
        IjkTvSeriesPlayerActivity.this.clockTicks = 0;
    }
    catch (Exception ex2) {
        ex2.printStackTrace();
    }
    // Opened once here; saveProgress and onPrepared read and write playback positions through it,
    // keyed by currentTitle.
    if (this.channelTimeStore == null) {
        this.channelTimeStore = new RecentDatabase((Context)this);
    }
    try {
        // Copies the season's episodes from DataStore.channelsById into episodes and episodesCopy,
        // and builds seasonList with one entry per season key and its count. If nothing is stored
        // under seasonNumber, the exception is caught and the episode lists stay empty, so next
        // and previous then do nothing.
        if (this.isM3uSeries) {
            this.episodes.clear();
            this.episodesCopy.clear();
            final SeasonData seasonData = DataStore.channelsById.get(this.seasonNumber);
            for (int i = 0; i < seasonData.episodes.size(); ++i) {
                this.episodes.add(seasonData.episodes.get(i));
                this.episodesCopy.add(seasonData.episodes.get(i));
            }
            this.seasonList.clear();
            for (final int intValue : DataStore.channelsById.keySet()) {
                this.seasonList.add(new SeasonItem(intValue, DataStore.channelsById.get(intValue).count));
            }
        }
    }
    catch (Exception ex3) {
        ex3.printStackTrace();
    }
    this.vodLogo = (ImageView)this.findViewById(R.id.player_vod_logo);
    this.vodNameText = (TextView)this.findViewById(R.id.player_vod_name);
    this.vodYearGenreText = (TextView)this.findViewById(R.id.player_vod_year_genre);
    // url and vId are read here, after readIntentExtras; they feed playChannel and
    // RecordWatchTask.
    this.streamUrl = this.getIntent().getStringExtra("url");
    this.vodId = this.getIntent().getIntExtra("vId", 0);
    this.description = this.getIntent().getStringExtra("description");
    // A missing or empty description shows N/A on screen but is kept as an empty string, which is
    // what relaunches pass on.
    if (this.description != null && !this.description.isEmpty()) {
        this.vodDescText.setText((CharSequence)this.description);
    }
    else {
        this.vodDescText.setText((CharSequence)"N/A");
        this.description = "";
    }
    // currentTitle is the key for saved positions; without the extra it is empty.
    if (this.getIntent().getExtras().containsKey("name")) {
        this.currentTitle = this.getIntent().getStringExtra("name");
    }
    else {
        this.currentTitle = "";
    }
    if (this.getIntent().getExtras().containsKey("orgName")) {
        this.vodNameText.setText((CharSequence)this.getIntent().getStringExtra("orgName"));
        this.orgName = this.getIntent().getStringExtra("orgName");
        this.pauseMovieName.setText((CharSequence)this.getIntent().getStringExtra("orgName"));
    }
    else {
        this.vodNameText.setText((CharSequence)"");
        this.orgName = "";
        this.pauseMovieName.setText((CharSequence)"");
    }
    // Only "series", in any case, lets onCompletion move on to the next episode; the default "vod"
    // stops at the end.
    if (this.getIntent().getExtras().containsKey("vodOrSeries")) {
        this.vodOrSeries = this.getIntent().getStringExtra("vodOrSeries");
    }
    else {
        this.vodOrSeries = "vod";
    }
    try {
        // With isTv present, the live layout and poster are used. Otherwise the movie layout shows
        // the logo in both the logo view and the channel logo view, or only a placeholder when no
        // logo is given.
        if (this.getIntent().getExtras().containsKey("isTv")) {
            this.tvLayout.setVisibility(View.VISIBLE);
            this.vodLayout.setVisibility(View.GONE);
            this.logoUrl = this.getIntent().getExtras().getString("logo");
            com.bumptech.glide.Glide.with(this).load(this.logoUrl).placeholder(R.drawable.placefinal).into(livePoster);
        }
        else {
            this.tvLayout.setVisibility(View.GONE);
            this.vodLayout.setVisibility(View.VISIBLE);
            if (this.getIntent().getExtras().containsKey("logo")) {
                this.logoUrl = this.getIntent().getExtras().getString("logo");
                com.bumptech.glide.Glide.with(this).load(this.logoUrl).placeholder(R.drawable.placeholderblue1).into(vodLogo);
                com.bumptech.glide.Glide.with(this).load(this.logoUrl).placeholder(R.drawable.placeholderblue1).into(channelLogo);
            }
            else {
                com.bumptech.glide.Glide.with(this).load(R.drawable.placeholderblue1).into(vodLogo);
            }
        }
    }
    catch (Exception ex4) {
        ex4.printStackTrace();
    }
    this.setIconKeyListeners();
    // Genre and year are filled only for m3u series.
    this.setGenreAndYear();
    try {
        // episodeIndex comes from the epPos extra; an index outside the list throws, is caught,
        // and leaves currentEpisode null.
        this.currentEpisode = this.isM3uSeries ? this.episodes.get(this.episodeIndex).title : this.episodeNames.get(this.episodeIndex);
        Log.d("ExoTvSeriesPlayerActivi", "onCreate playingEpisode: " + this.currentEpisode);
        Log.d("ExoTvSeriesPlayerActivi", "onCreate season number: " + this.seasonName);
    }
    catch (Exception ex5) {
        ex5.printStackTrace();
    }
    try {
        // m3u captions use the numeric season, while the other source uses the season name string
        // from the extras.
        if (this.isM3uSeries) {
            this.seasonEpisodeText.setText((CharSequence)("Season " + this.seasonNumber + " Episode " + this.currentEpisode));
            this.pauseSeasonEpisode.setText((CharSequence)("Season " + this.seasonNumber + " Episode " + this.currentEpisode));
        }
        else {
            this.seasonEpisodeText.setText((CharSequence)(this.seasonName + " Episode " + this.currentEpisode));
            this.pauseSeasonEpisode.setText((CharSequence)(this.seasonName + " Episode " + this.currentEpisode));
        }
    }
    catch (Exception ex6) {
        ex6.printStackTrace();
    }
    // Hint hiding restarts from count 0, and the placeholder image is hidden after one second.
    this.hintCount = 0;
    new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.hintRunnable,100L);
    new Handler().postDelayed((Runnable)new Runnable() {
        @Override
        public void run() {
            ((ImageView)IjkTvSeriesPlayerActivity.this.findViewById(R.id.sample100_img)).setVisibility(View.GONE);
        }
    },1000L);
    // Starts loading the stream; playback itself begins in onPrepared.
    this.playChannel(this.streamUrl, true);
    this.progressBar.setProgress(0.0f);
    progressBar.setMax(100f);
    Log.d("ExoTvSeriesPlayerActivi", "updateProgressBar: called...");
    // The progress loop starts 500 ms after loading begins and runs until released.
    this.handler.postDelayed(IjkTvSeriesPlayerActivity.this.progressRunnable,500L);
    // On a user drag, the progress plus one is converted to a position and sought at once, then
    // the label is redrawn from the player. Example: progress 49 is passed to toPosition as 50.
    this.progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
        @Override
        public void onSeeking(final com.warkiz.widget.SeekParams seekEvent) {
            if (seekEvent.fromUser) {
                final long duration = IjkTvSeriesPlayerActivity.this.videoView.getDuration();
                Log.d("ExoTvSeriesPlayerActivi", "onProgressChanged: " + seekEvent.progress);
                final int positionFromPercent = IjkTvSeriesPlayerActivity.this.timeHelper.toPosition(seekEvent.progress + 1, duration);
                IjkTvSeriesPlayerActivity.this.videoView.seekTo(positionFromPercent);
                final long duration2 = IjkTvSeriesPlayerActivity.this.videoView.getDuration();
                final long currentPosition = IjkTvSeriesPlayerActivity.this.videoView.getCurrentPosition();
                final TextView label = IjkTvSeriesPlayerActivity.this.durationLabel;
                StringBuilder sb = new StringBuilder();
                sb.append("");
                if (currentPosition > duration2) {
                    sb.append(IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(duration2));
                }
                else {
                    sb.append(IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(currentPosition));
                }
                sb.append("/-");
                sb.append(IjkTvSeriesPlayerActivity.this.timeHelper.formatTime(duration2 - currentPosition));
                label.setText((CharSequence)sb.toString());
            }
        }

        @Override
        public void onStartTrackingTouch(final IndicatorSeekBar indicatorSeekBar) {
        }
        @Override
        public void onStopTrackingTouch(final IndicatorSeekBar indicatorSeekBar) {
        }
    });
    // Whenever bit 0x4 or bit 0x2 is clear in the reported flags, restoreSystemUi runs, and it
    // acts only on tablets.
    this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener((View.OnSystemUiVisibilityChangeListener)new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(final int n) {
            if ((n & 0x4) == 0x0 || (n & 0x2) == 0x0) {
                IjkTvSeriesPlayerActivity.this.restoreSystemUi();
            }
        }
    });
    try {
        // For non-m3u playback, the start is reported on a background task with the video id and
        // URL.
        if (!this.isM3uSeries) {
            new RecordWatchTask().execute(new String[] { String.valueOf(this.vodId), this.streamUrl });
        }
    }
    catch (Exception ex7) {
        ex7.printStackTrace();
    }
    // The seek bar takes initial focus, so the first left or right press seeks.
    try {
        this.getIntent().getExtras().getString("sFocus", "natural");
        this.progressBar.requestFocus();
    }
    catch (Exception ex8) {
        ex8.printStackTrace();
    }
}
    /**
     * Reports the start of playback through StreamApi.reportStart off the main thread, with the id
     * and URL given to execute; failures are only logged.
     */
    public class RecordWatchTask extends AsyncTask<String, Void, String>
    {
        @Override
        public String doInBackground(final String... array) {
            try {
                StreamApi.reportStart((Context)null, (String)null, UrlHolderRunnable.url, array[0], array[1]);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Reports the end of playback through StreamApi.reportStop off the main thread; onPause runs
     * it for non-m3u streams.
     */
    public class StopPlaybackTask extends AsyncTask<Integer, Void, String>
    {
        @Override
        public String doInBackground(final Integer... params) {
       try {
           StreamApi.reportStop((Context)null, (String)null, UrlHolderRunnable.url);
       }
       catch (Exception ex) {
           ex.printStackTrace();
       }
            return "";
        }
    }


/**
 * Puts every control icon back into focus navigation; seekRunnable calls it once a seek has been
 * applied.
 */
public void setIconsFocusable(){
    try{
        playPauseIcon.setFocusable(true);
        nextIcon.setFocusable(true);
        prevIcon.setFocusable(true);
        forwardIcon.setFocusable(true);
        backwardIcon.setFocusable(true);
        movieBackIcon.setFocusable(true);
        audioTrackIcon.setFocusable(true);
        favouriteIcon.setFocusable(true);
        subtitleIcon.setFocusable(true);
        zoomIcon.setFocusable(true);
        menuIcon.setFocusable(true);
        playNextButton.setFocusable(true);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Takes every control icon out of focus navigation while a seek is in progress; onKeyDown calls it
 * before fastForward and fastRewind, and setIconsFocusable undoes it.
 */
public final void setIconsUnfocusable(){
    try{
        playPauseIcon.setFocusable(false);
        nextIcon.setFocusable(false);
        prevIcon.setFocusable(false);
        forwardIcon.setFocusable(false);
        backwardIcon.setFocusable(false);
        movieBackIcon.setFocusable(false);
        audioTrackIcon.setFocusable(false);
        favouriteIcon.setFocusable(false);
        subtitleIcon.setFocusable(false);
        zoomIcon.setFocusable(false);
        menuIcon.setFocusable(false);
        playNextButton.setFocusable(false);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Every listener returns false, so no key event is consumed here and each takes its normal path.
 */
public final void setIconKeyListeners() {
    try {
        this.prevIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.backwardIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.playPauseIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.forwardIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.nextIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.favouriteIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.audioTrackIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.subtitleIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.zoomIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.menuIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
        this.movieBackIcon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
                return false;
            }
        });
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * For m3u series the caption is the year, three spaces and the genre, read from the mYear and
 * mGenre extras; otherwise it is cleared. Example: 2019 and Drama give "2019   Drama".
 */
public final void setGenreAndYear() {
    try {
        String s = "";
        if (this.isM3uSeries) {
            if (this.getIntent().getExtras().containsKey("mGenre")) {
                this.genre = this.getIntent().getExtras().getString("mGenre");
            }
            if (this.getIntent().getExtras().containsKey("mYear")) {
                this.year = this.getIntent().getExtras().getString("mYear");
            }
            s = this.year + "   " + this.genre;
        }
        this.vodYearGenreText.setText((CharSequence)s);
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
}
    /**
     * Copies the launch extras into fields, each only when its key is present, so the constructor
     * defaults remain otherwise; an exception is logged and leaves the later fields unset.
     */
    public final void readIntentExtras() {
        try {
            if (this.getIntent().getExtras().containsKey("cmd")) {
                this.cmd = this.getIntent().getExtras().getString("cmd");
                this.getIntent().getExtras().getString("cmd");
            }
            if (this.getIntent().getExtras().containsKey("epPos")) {
                this.episodeIndex = this.getIntent().getExtras().getInt("epPos");
            }
            if (this.getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                this.seasonNumber = this.getIntent().getExtras().getInt("seasonNameNumberIs");
                this.getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if (this.getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                this.seasonName = this.getIntent().getExtras().getString("stalkerSeasonNumber");
                this.getIntent().getExtras().getString("stalkerSeasonNumber");
            }
            if (this.getIntent().getExtras().containsKey("series")) {
                this.episodeNames = this.getIntent().getExtras().getStringArrayList("series");
                this.getIntent().getExtras().getStringArrayList("series");
            }
            if (this.getIntent().getExtras().containsKey("isM3uSeries")) {
                this.isM3uSeries = this.getIntent().getExtras().getBoolean("isM3uSeries");
            }
            if (this.getIntent().getExtras().containsKey("series_stream_id")) {
                this.seriesStreamId = this.getIntent().getExtras().getString("series_stream_id");
            }
            if (this.getIntent().getExtras().containsKey("seasonNo")) {
                this.getIntent().getExtras().getInt("seasonNo");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Only tablets re-hide the system UI; on other devices nothing changes.
     */
    public void restoreSystemUi() {
        if (this.isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }
/**
 * Maps remote keys to player actions. Back, menu and center on a focused icon consume the key;
 * most other branches fall through to the default handler at the end.
 */
@Override
public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
    // Back unwinds in steps. With the speed icon up it calls togglePlayPause, which applies any
    // pending seek, ends speed mode and flips play/pause. Otherwise it hides visible controls, and
    // only then asks to exit.
    if (n == KeyEvent.KEYCODE_BACK) {
        if (this.speedIcon.getVisibility() == View.VISIBLE) {
            this.togglePlayPause();
            return true;
        }
        if (this.controlsLayout.getVisibility() == View.VISIBLE) {
            ((ImageView)this.findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.GONE);
            this.upperLayout.setVisibility(View.INVISIBLE);
            this.controlsAutoHide = false;
            this.controlsHidden = true;
            this.showDownArrow();
            return true;
        }
        this.showExitDialog();
        return true;
    }
    else if (n == KeyEvent.KEYCODE_MENU) {
        // Menu opens the dialog built from the player's audio track languages.
        try {
            this.showEpisodeList();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
    else if (n == KeyEvent.KEYCODE_DPAD_DOWN || n == KeyEvent.KEYCODE_DPAD_UP) {
        // Up and down show the controls, then fall through so the default handler moves focus.
        Log.d("ExoTvSeriesPlayerActivi", "up/down button is pressed");
        this.showControls();
    }
    else if (n == KeyEvent.KEYCODE_DPAD_CENTER) {
        // With one of these icons focused the key is consumed here. Otherwise, including when the
        // seek bar or the play-next button has focus, center toggles play and pause.
        if (this.playPauseIcon.isFocused() || this.nextIcon.isFocused() || this.prevIcon.isFocused() || this.forwardIcon.isFocused() || this.backwardIcon.isFocused() || this.favouriteIcon.isFocused() || this.audioTrackIcon.isFocused() || this.subtitleIcon.isFocused() || this.zoomIcon.isFocused() || this.movieBackIcon.isFocused() || this.menuIcon.isFocused()) {
            return true;
        }
        this.togglePlayPause();
    }
    else if (n == KeyEvent.KEYCODE_DPAD_LEFT) {
        // With the controls hidden, or the seek bar focused, left starts or extends a rewind step.
        // Otherwise it calls showControls and the default handler moves focus.
        if (this.controlsLayout.getVisibility() == View.GONE || this.progressFocused) {
            this.setIconsUnfocusable();
            this.fastRewind();
        }
        else {
            this.showControls();
        }
    }
    else if (n == KeyEvent.KEYCODE_DPAD_RIGHT) {
        // Right follows the same rule as left, but with fastForward.
        if (this.controlsLayout.getVisibility() == View.GONE || this.progressFocused) {
            this.setIconsUnfocusable();
            this.fastForward();

        }
        else {
            this.showControls();
        }
    }
    else if (n == AppConstants.keyRewind || n == AppConstants.keyFastForward) {
    }
    else if (n == AppConstants.keyStop) {
        // Stop asks for confirmation through the same exit dialog as back.
        try {
            if (this.videoView != null) {
                this.showExitDialog();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();

        }
    }
    else if (n == AppConstants.keyInfo) {
        // Info toggles both overlays together. Both branches set controlsHidden, which ends any
        // running auto-hide poll so the chosen state stays, and both clear controlsAutoHide so the
        // next showControls starts a fresh countdown.
        try {
            if (this.upperLayout.getVisibility() == View.VISIBLE && this.controlsLayout.getVisibility() == View.VISIBLE) {
                this.upperLayout.setVisibility(View.INVISIBLE);
                this.controlsLayout.setVisibility(View.GONE);
                this.controlsHidden = true;
            }
            else {
                this.upperLayout.setVisibility(View.VISIBLE);
                this.controlsLayout.setVisibility(View.VISIBLE);
                this.controlsHidden = true;
            }
            this.controlsAutoHide = false;
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }
    else if (n == AppConstants.keyFavourite) {
        // Only m3u series can be favourited. The current label decides whether the key adds or
        // removes the serverUrl plus seriesStreamId entry, and the label and icon are flipped to
        // match.
        try {
            if (this.isM3uSeries && this.favouritesDb != null) {
                String s;
                if (this.favouriteLabel.equals(this.getResources().getString(R.string.add_fav))) {
                    this.favouriteLabel = this.getResources().getString(R.string.remove_fav);
                    this.favouritesDb.add(AppConstants.serverUrl + this.seriesStreamId);
                    this.favouriteIcon.setBackgroundResource(R.drawable.favourite_red2);
                    s = "Added To Favorites.";
                }
                else {
                    this.favouriteLabel = this.getResources().getString(R.string.add_fav);
                    this.favouritesDb.remove(AppConstants.serverUrl + this.seriesStreamId);
                    this.favouriteIcon.setBackgroundResource(R.drawable.favourite1);
                    s = "Removed From Favorites.";
                }
                Toast.makeText((Context)this, (CharSequence)s, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
        }
    }
    return super.onKeyDown(n, keyEvent);
}

    /**
     * The speed icon and text are hidden and shown as a pair; onKeyDown treats a visible speed
     * icon as meaning speed mode is on.
     */
    public final void hideSpeedLabel() {
        try {
            this.speedIcon.setVisibility(View.GONE);
            this.speedText.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows the speed icon and text together; setPlaybackSpeed calls it for every multiplier above
     * 1.
     */
    public final void showSpeedLabel() {
        try {
            this.speedIcon.setVisibility(View.VISIBLE);
            this.speedText.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
/**
 * The center key's release is consumed, so only onKeyDown acts on center presses.
 */
@Override
public boolean onKeyUp(final int i, KeyEvent event) {
    if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
        Log.d("ExoTvSeriesPlayerActivi", "center button is pressed");
        return true;
    }
    return super.onKeyUp(i, event);
}
@Override
public boolean onTouchEvent(final MotionEvent motionEvent) {
    return super.onTouchEvent(motionEvent);
}
    /**
     * Only acts while the player is playing. It leaves the control row shown with the play icon,
     * and setting controlsHidden stops the auto-hide poll so the row stays up.
     */
    public final void pausePlayback() {
        try {
            if (this.videoView != null && this.videoView.isPlaying() && this.videoView != null) {
                this.videoView.pause();
                this.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                this.controlsLayout.setVisibility(View.VISIBLE);
                this.controlsHidden = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Stores where the viewer stopped, then records the series or movie history. Positions of a
     * minute or less are not stored; a known title is updated and a new one is inserted with its
     * duration. Example: at 45000 ms nothing is stored, while at 125000 ms "125000" is saved under
     * currentTitle.
     */
    public final void saveProgress() {
        try {
            // Setting released first stops the clock and progress loops, since every caller is
            // about to finish or relaunch the activity.
            this.released = true;
            final String currentTitle = this.currentTitle;
            final long currentPosition = this.videoView.getCurrentPosition();
            Log.d("ExoTvSeriesPlayerActivi", "back: " + currentTitle + " " + currentPosition + " " + this.videoView.getDuration());
            // A negative duration skips the position update but not the history write below it.
            if (this.videoView.getDuration() < 0) {
                Log.d("ExoTvSeriesPlayerActivi", "saveMovieLastTime: do nothing...");
            }
            else if (this.channelTimeStore.getRecentNames().contains(currentTitle)) {
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: update timing " + currentPosition);
                if (currentPosition > 60000L) {
                    this.channelTimeStore.updateRecentTime(currentTitle, String.valueOf(currentPosition));
                }
            }
            else if (currentPosition > 60000L) {
                this.channelTimeStore.insertRecent(currentTitle, String.valueOf(currentPosition), String.valueOf(this.videoView.getDuration()));
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: add timing " + String.valueOf(currentPosition) + " " + String.valueOf(this.videoView.getDuration()));
            }
            // m3u series history records the numeric season; the other source records the season
            // name.
            if (this.isM3uSeries) {
                this.saveSeriesHistory(this.orgName, String.valueOf(this.seasonNumber), this.currentEpisode);
            }
            else {
                this.saveVodHistory(this.orgName, this.seasonName, this.currentEpisode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The base context is wrapped by LocaleContextWrapper before attachment, so this activity's
     * resources resolve through the wrapped context.
     */
    @Override
    public void attachBaseContext(final Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

/**
 * Dispatches icon clicks by view id. Ids with no case, such as the favourite, audio, subtitle,
 * zoom and menu icons, do nothing here.
 */
@Override
public void onClick(final View view) {
    try {
        final int id = view.getId();
        switch (id) {
            case R.id.backward_icon: {
                this.onBackwardPressed();
                return;
            }
            case R.id.forward_icon: {
                this.onForwardPressed();
                return;
            }
            case R.id.movie_back: {
                this.showExitDialog();
                return;
            }
            // The next icon and the play-next button share one path, chosen by the episode source.
            case R.id.next_icon:
            case R.id.playNextBtn: {
                    if (this.isM3uSeries) {
                        this.playNextM3uEpisode("nextepisode");
                    }
                    else {
                        this.playNextEpisode("nextepisode");
                    }

                return;
            }
            case R.id.play_pause_icon: {
                this.togglePlayPause();
                return;
            }
            case R.id.prev_icon: {
                this.playPreviousEpisode();
            }
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
}
    /**
     * Loads url into the video view with two fixed header values, and clears playbackError so the
     * new stream can complete normally; the boolean is only logged.
     */
    public void playChannel(final String url, final boolean b) {
        try {
            Log.d("ExoTvSeriesPlayerActivi", "playChannel: " +  b);
            this.playbackError = false;
            final String DEFAULT_USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            final String DEFAULT_X_USER_AGENT = "Model: MAG254; Link: Ethernet";
            final HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("User-Agent", DEFAULT_USER_AGENT);
                        hashMap.put("X-User-Agent", DEFAULT_X_USER_AGENT);
                if (mediaController == null) {
                    mediaController = new MediaController(this, true) {
                        @Override
                        public void show() {
                            hide();
                        }
                    };
                    mediaController.hide();
                }

                // setVideoURI is called with the parsed address and the header map, so every
                // request for this stream carries both User-Agent headers.
                videoView.setVideoURI(Uri.parse(url), hashMap);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
 /**
  * Advances through the episodes vector. The index is raised first and lowered back when it passes
  * the end: with 8 episodes and episodeIndex 7 it becomes 8, fails the bound and returns to 7, so
  * nothing happens at the last episode.
  */
 public final void playNextM3uEpisode(final String s) {
     try {
         if (this.episodes != null && !this.episodes.isEmpty()) {
             ++this.episodeIndex;
             if (this.episodeIndex < this.episodes.size()) {
                 // The URL joins serverUrl, /series/, the username, the password, and the episode
                 // id and extension separated by a dot.
                 this.streamUrl = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + this.episodes.get(this.episodeIndex).id + "." + this.episodes.get(this.episodeIndex).extension;
                 // The position is saved under the old episode's title before currentTitle
                 // switches to the new episode's key, which goes to the relaunch.
                 this.currentTitle = this.orgName + this.seasonNumber + this.currentEpisode;
                 Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + this.currentTitle);
                 try {
                     this.saveProgress();
                 }
                 catch (Exception ex) {
                     ex.printStackTrace();
                 }
                 this.currentTitle = this.orgName + this.seasonNumber + this.episodes.get(this.episodeIndex).title;
                 Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + this.currentTitle);
                 // Starts a new instance of this activity for the new episode and finishes this
                 // one.
                 this.restartWithExtras(s, this.seasonNumber);
             }
             else {
                 --this.episodeIndex;
             }
         }
     }
     catch (Exception ex2) {
         ex2.printStackTrace();
     }
 }


    /**
     * Advances through episodeNames for the non-m3u source. Both cmd and the name list must be
     * non-empty, and at the last name the index is restored and nothing happens.
     */
    public final void playNextEpisode(final String s) {
        try {
            if ((this.cmd.isEmpty() || this.cmd == null) && this.episodeNames.isEmpty()) {
                return;
            }
            if (this.cmd == null || this.cmd.isEmpty()) {
                return;
            }
            if (this.episodeNames == null || this.episodeNames.isEmpty()) {
                return;
            }
            ++this.episodeIndex;
            if (this.episodeIndex >= this.episodeNames.size()) {
                --this.episodeIndex;
                return;
            }
            try {
                // Saves the current episode's position under orgName + seasonName + currentEpisode
                // before currentTitle switches to the next name.
                this.currentTitle = this.orgName + this.seasonName + this.currentEpisode;
                this.saveProgress();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            this.currentTitle = this.orgName + this.seasonName + this.episodeNames.get(this.episodeIndex);
            // The stream URL for the next name is resolved from cmd on a background task.
            new LoadStreamUrlTask(s, this.seasonName, this.episodeNames).execute(new String[] { this.cmd, this.episodeNames.get(this.episodeIndex) });
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    /**
     * Steps back one episode in either source; at the first episode the index is held at 0 and
     * nothing is played.
     */
    public final void playPreviousEpisode() {
        try {
            if (this.isM3uSeries) {
                if (this.episodes == null || this.episodes.isEmpty()) {
                    return;
                }
                --this.episodeIndex;
                if (this.episodeIndex >= 0) {
                    // Uses the same URL pattern and the same save-then-relaunch order as
                    // playNextM3uEpisode, with previousepisode passed as the focus value.
                    this.streamUrl = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + this.episodes.get(this.episodeIndex).id + "." + this.episodes.get(this.episodeIndex).extension;
                    this.currentTitle = this.orgName + this.seasonNumber + this.currentEpisode;
                    try {
                        this.saveProgress();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    this.currentTitle = this.orgName + this.seasonNumber + this.episodes.get(this.episodeIndex).title;
                    this.restartWithExtras("previousepisode", this.seasonNumber);
                }
                else {
                    this.episodeIndex = 0;
                }
            }
            else {
                // Same guards as playNextEpisode: both cmd and the name list must be non-empty.
                if ((this.cmd.isEmpty() || this.cmd == null) && this.episodeNames.isEmpty()) {
                    return;
                }
                if (this.cmd == null || this.cmd.isEmpty()) {
                    return;
                }
                if (this.episodeNames == null || this.episodeNames.isEmpty()) {
                    return;
                }
                --this.episodeIndex;
                if (this.episodeIndex < 0) {
                    this.episodeIndex = 0;
                    return;
                }
                try {
                    this.currentTitle = this.orgName + this.seasonName + this.currentEpisode;
                    this.saveProgress();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                this.currentTitle = this.orgName + this.seasonName + this.episodeNames.get(this.episodeIndex);
                new LoadStreamUrlTask("previousepisode", this.seasonName, this.episodeNames).execute(new String[] { this.cmd, this.episodeNames.get(this.episodeIndex) });
            }
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

/**
 * On a natural end, moves on to the next episode only for series. An earlier onError sets
 * playbackError, which skips all of this, so a failed stream does not jump ahead.
 */
@Override
    public void onCompletion(final IMediaPlayer iMediaPlayer) {
    IjkTvSeriesPlayerActivity.this.restoreSystemUi();
    try {
        if (this.playbackError) {
            return;
        }
        this.playbackError = false;
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
        try {
            if (!this.vodOrSeries.equalsIgnoreCase("series")) {
                return;
            }
            // The source is re-read from the extras. An m3u series moves on by relaunching, and a
            // names list present under "series" moves on through playNextEpisode.
            if (this.getIntent().getExtras().containsKey("isM3uSeries")) {
                this.isM3uSeries = this.getIntent().getExtras().getBoolean("isM3uSeries");
                if (this.isM3uSeries) {
                    this.playNextM3uEpisode("naturalepisode");
                }
            }
            if (this.getIntent().getExtras().containsKey("series")) {
                this.playNextEpisode("naturalepisode");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    catch (Exception ex2) {
        ex2.printStackTrace();
    }
}
/**
 * Setting released stops the periodic loops before playback is torn down.
 */
@Override
public void onDestroy() {
    this.released = true;
    if (this.videoView != null) {
        this.videoView.stopPlayback();
    }
    super.onDestroy();
}
/**
 * Marks the error so onCompletion does not advance, and shows a short toast with the stream error
 * text.
 */
@Override
    public boolean onError(final IMediaPlayer iMediaPlayer, final int n, final int n2) {
    Log.d("ExoTvSeriesPlayerActivi", "onError: " + this.videoView.getCurrentPosition()  );
    this.playbackError = true;
    this.restoreSystemUi();
    Toast.makeText((Context)this, (CharSequence)this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
    return false;

}
    /**
     * Passes everything the next instance needs as extras, always as an m3u series with
     * vodOrSeries "series", then finishes this one. The string goes in sFocus and the int in
     * seasonNameNumberIs; cmd and the names list are not passed.
     */
    public final void restartWithExtras(final String s, final int n) {
        try {
            final Intent intent = new Intent((Context)this, IjkTvSeriesPlayerActivity.class);
            intent.putExtra("url", this.streamUrl);
            intent.putExtra("description", this.description);
            intent.putExtra("logo", this.logoUrl);
            intent.putExtra("name", this.currentTitle);
            intent.putExtra("orgName", this.orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", this.episodeIndex);
            intent.putExtra("seasonNameNumberIs", n);
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("sFocus", s);
            intent.putExtra("mGenre", this.genre);
            intent.putExtra("mYear", this.year);
            intent.putExtra("series_stream_id", this.seriesStreamId);
            this.startActivityForResult(intent, 1002);
            this.finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the row is visible and a countdown is running, only the deadline moves; otherwise the row
     * is shown and a new auto-hide poll starts. Example: calls at 0 s and at 3 s hide the row at
     * about 8 s.
     */
    public void showControls() {
        if (this.controlsLayout.getVisibility() == View.VISIBLE && this.controlsAutoHide) {
            this.lastTouchTime = SystemClock.uptimeMillis();
        }
        else {
            this.controlsHidden = false;
            this.controlsAutoHide = true;
            new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.hideControlsRunnable,200L);
            this.lastTouchTime = SystemClock.uptimeMillis();
            this.controlsLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Applies a pending seek first, then ends speed mode. The player then flips between paused,
     * with both overlays up and the poll stopped, and playing, with the upper overlay hidden and a
     * fresh auto-hide countdown.
     */
    public void togglePlayPause() {
        try {
            if (this.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                this.lastUserActionTime = 0L;
                // A lastUserActionTime of 0 makes seekRunnable's idle test pass at once.
                this.seekRunnable.run();
            }
            this.resetSpeed();
            if (this.videoView != null) {
                    if (this.videoView.isPlaying()) {
                    if (this.videoView != null) {
                        this.videoView.pause();
                        this.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        this.upperLayout.setVisibility(View.VISIBLE);
                        this.controlsLayout.setVisibility(View.VISIBLE);
                        this.playPauseIcon.requestFocus();
                        this.controlsHidden = true;
                    }
                }
                else if (this.videoView != null) {
                    this.videoView.start();
                    this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    this.upperLayout.setVisibility(View.INVISIBLE);
                    this.playPauseIcon.requestFocus();
                    // Clearing controlsAutoHide forces showControls into its start branch, so the
                    // row hides five seconds later.
                    this.controlsAutoHide = false;
                    this.showControls();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * One forward step from a key press. Steps add up in forwardSeconds on top of seekBasePosition
     * and are only displayed; seekRunnable seeks once a second passes with no further steps.
     */
    public final void fastForward() {
        try {
            // Setting resetForwardSpeed lets a following fastRewind re-base on forwardPosition,
            // and the rewind total is cleared.
            this.resetForwardSpeed = true;
            this.backwardSeconds = 0;
            // While armed it re-bases: after a rewind the base is the rewind target, otherwise the
            // playhead. It then disarms, so later presses in the same direction keep that base.
            if (this.resetBackwardSpeed) {
                if (this.seekingBackward) {
                    this.seekBasePosition = this.backwardPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: if");
                }
                else {
                    this.seekBasePosition = this.videoView.getCurrentPosition();
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: else");
                }
                this.resetBackwardSpeed = false;
            }
            this.seekingForward = true;
            this.seekingBackward = false;
            this.forwardActive = false;
            this.backwardActive = false;
            this.showControls();
            if (this.progressBar != null) {
                this.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Presses less than 500 ms apart grow the step: the first presses of a burst move 10
            // s, later ones 30 s, then larger steps. A gap of 500 ms or more goes back to 10 s and
            // resets the counter.
            if (SystemClock.elapsedRealtime() - this.lastSeekTime < this.seekResetInterval) {
                if (this.seekStepIndex >= 0 && this.seekStepIndex <= 5) {
                    this.forwardSpeed = 10;
                }
                else if (this.seekStepIndex >= 5 && this.seekStepIndex <= 10) {
                    this.forwardSpeed = 30;
                }
                else if (this.seekStepIndex >= 15 && this.seekStepIndex <= 20) {
                    this.forwardSpeed = 60;
                }
                else {
                    this.forwardSpeed = 120;
                }
            }
            else {
                this.forwardSpeed = 10;
                this.seekStepIndex = 0;
            }
            ++this.seekStepIndex;
            this.lastSeekTime = SystemClock.elapsedRealtime();
            // Example with seekBasePosition 60000: three quick 10 s presses make forwardSeconds
            // 10, 20 and 30, and forwardPosition 70000, 80000 and 90000. A target past the
            // duration is shown as the full duration at 100 percent.
            if (this.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.forwardSeconds += this.forwardSpeed;
                this.forwardPosition = this.seekBasePosition + this.forwardSeconds * 1000;
                if (this.forwardPosition <= this.videoView.getDuration()) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));

                    final int percentOf = this.timeHelper.progressPercent(this.forwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.forwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.forwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(100.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.videoView.getDuration()));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + "/-00:00:00"));
                }
            }
            else {
                // First step of a burst: seekEnded is cleared, the apply poll is started and the
                // overlay is shown; later steps take the branch above.
                this.seekEnded = false;
                new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.seekRunnable,100L);
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.forwardBackwardLayout.setVisibility(View.VISIBLE);
                this.forwardSeconds += this.forwardSpeed;
                this.forwardPosition = this.seekBasePosition + this.forwardSeconds * 1000;
                if (this.forwardPosition <= this.videoView.getDuration()) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    final int percentOf2 = this.timeHelper.progressPercent(this.forwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf2);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.forwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.forwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(100.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.videoView.getDuration()));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + "/-00:00:00"));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
/**
 * Mirror of fastForward: backwardSeconds counts down, and backwardPosition is seekBasePosition
 * plus that many seconds in milliseconds.
 */
public final void fastRewind() {
    try {
        this.resetBackwardSpeed = true;
        this.forwardSeconds = 0;
        // After a forward seek, the rewind continues from the pending forward target rather than
        // from the playhead.
        if (this.resetForwardSpeed) {
            if (this.seekingForward) {
                this.seekBasePosition = this.forwardPosition;
                Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in if " + this.timeHelper.formatTime(this.seekBasePosition));
            }
            else {
                Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                this.seekBasePosition = this.videoView.getCurrentPosition();
            }
            this.resetForwardSpeed = false;
        }
        this.seekingForward = false;
        this.seekingBackward = true;
        this.forwardActive = false;
        this.backwardActive = false;
        this.showControls();
        if (this.progressBar != null) {
            this.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
        }
        if (SystemClock.elapsedRealtime() - this.lastSeekTime < this.seekResetInterval) {
            if (this.seekStepIndex >= 0 && this.seekStepIndex <= 5) {
                this.backwardSpeed = 10;
            }
            else if (this.seekStepIndex >= 5 && this.seekStepIndex <= 10) {
                this.backwardSpeed = 30;
            }
            else if (this.seekStepIndex >= 15 && this.seekStepIndex <= 20) {
                this.backwardSpeed = 60;
            }
            else {
                this.backwardSpeed = 120;
            }
        }
        else {
            this.backwardSpeed = 10;
            this.seekStepIndex = 0;
        }
        ++this.seekStepIndex;
        this.lastSeekTime = SystemClock.elapsedRealtime();
        // Example with seekBasePosition 25000: quick presses make backwardSeconds −10, −20 and
        // −30, and backwardPosition 15000, 5000 and −5000; the last is shown as 0:00 at 0 percent.
        if (this.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
            this.lastUserActionTime = SystemClock.uptimeMillis();
            this.backwardSeconds -= this.backwardSpeed;
            this.backwardPosition = this.seekBasePosition + this.backwardSeconds * 1000;
            if (this.backwardPosition > 0L) {
                this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                final int percentOf = this.timeHelper.progressPercent(this.backwardPosition, this.videoView.getDuration());
                this.progressBar.setProgress(percentOf);
                this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.backwardPosition));
                this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.backwardPosition)));
            }
            else {
                this.secForwardText.setText((CharSequence)("0:00 / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                this.progressBar.setProgress(0.0f);
                this.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                this.durationLabel.setText((CharSequence)"0:00");
            }
        }
        else {
            this.seekEnded = false;
            new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.seekRunnable,100L);
            this.lastUserActionTime = SystemClock.uptimeMillis();
            this.forwardBackwardLayout.setVisibility(View.VISIBLE);
            this.backwardSeconds -= this.backwardSpeed;
            this.backwardPosition = this.seekBasePosition + this.backwardSeconds * 1000;
            if (this.backwardPosition > 0L) {
                this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                final int percentOf2 = this.timeHelper.progressPercent(this.backwardPosition, this.videoView.getDuration());
                this.progressBar.setProgress(percentOf2);
                this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.backwardPosition));
                this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.backwardPosition)));
            }
            else {
                this.secForwardText.setText((CharSequence)("0:00 / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                this.progressBar.setProgress(0.0f);
                this.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                this.durationLabel.setText((CharSequence)"0:00");
            }
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
}
     /**
      * Raised by 20 on each clock tick and set to 0 when onCreate first posts the clock.
      */
     public int clockTicks;
     public Runnable clockRunnable;

     public int hintCount;
    /**
     * Playback position captured when a track is picked from the list; onPrepared seeks back to it
     * after the reload.
     */
    public int resumePosition;
public Runnable hintRunnable;
    public Runnable seekRunnable;
     public Runnable hideControlsRunnable;
         /**
          * Uptime of the last showControls call; hideControlsRunnable hides the overlays once more
          * than 5000 ms have passed since it.
          */
         public long lastTouchTime;
         /**
          * Besides marking the overlays as hidden, setting this ends a running auto-hide poll.
          */
         public boolean controlsHidden;
         /**
          * Uptime of the latest seek step; seekRunnable applies the seek once more than 1000 ms
          * have passed since it.
          */
         public long lastUserActionTime;
         /**
          * Set once the pending seek is applied, which stops seekRunnable's polling.
          */
         public boolean seekEnded;

/**
 * Leaving the screen ends speed mode and stops playback; for non-m3u streams the stop is also
 * reported through StreamApi in the background.
 */
@Override
public void onPause() {
    super.onPause();
    try {
        this.resetSpeed();
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
        if (!this.isM3uSeries) {
            new StopPlaybackTask().execute(new Integer[0]);
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
}


/**
 * Runs when the stream is ready: shows the video size, hooks track discovery, starts playback, and
 * on the first prepare only offers to resume from a saved position.
 */
@Override
public void onPrepared(final IMediaPlayer mediaPlayer) {
    IjkTvSeriesPlayerActivity.this.restoreSystemUi();
    try {
        if (this.resolutionText != null) {
            this.resolutionText.setText((CharSequence)(mediaPlayer.getVideoWidth() + " x " + mediaPlayer.getVideoHeight()));
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final IMediaPlayer iMediaPlayer, final int n, final int n2) {
            // For info code 3 the track list is read: each type-2 track's language is added to
            // audioLanguages and mapped to its index, replacing the entries from any earlier
            // stream.
            if (n == 3) {
                final IjkTrackInfo[] trackInfo = (IjkTvSeriesPlayerActivity.this.ijkPlayer = (IjkMediaPlayer)iMediaPlayer).getTrackInfo();
                IjkTvSeriesPlayerActivity.this.audioLanguages.clear();
                IjkTvSeriesPlayerActivity.this.audioIndexByLanguage.clear();
                Log.d("ExoTvSeriesPlayerActivi", "onInfoooo: " + trackInfo.length);
                for (int i = 0; i < trackInfo.length; ++i) {
                    Log.d("ExoTvSeriesPlayerActivi", "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                    if (trackInfo[i].getTrackType() == 2) {
                        IjkTvSeriesPlayerActivity.this.audioLanguages.add(trackInfo[i].getLanguage());
                        IjkTvSeriesPlayerActivity.this.audioIndexByLanguage.put(trackInfo[i].getLanguage(), i);
                    }
                }
                // After a reload from the track list, the currently selected type-2 track is
                // deselected and the chosen index is selected.
                if (IjkTvSeriesPlayerActivity.this.resumeRequested) {
                    Log.d("ExoTvSeriesPlayerActivi", "onPrepared: on info" + audioTrackToSelect + " " + ijkPlayer.getSelectedTrack(2));
                    ijkPlayer.deselectTrack(ijkPlayer.getSelectedTrack(2));
                    ijkPlayer.selectTrack(audioTrackToSelect);

                }
            }
            return true;
        }
    });
    Log.d("ExoTvSeriesPlayerActivi", "onPrepared: " +  this.resumePosition + " " + this.videoView.getDuration());
    // A position captured before a reload is restored only when it lies within the new duration.
    if (this.resumePosition <= this.videoView.getDuration() && this.resumeRequested) {
        this.videoView.start();
        this.videoView.seekTo(this.resumePosition);
    }
    else {
        this.videoView.start();
    }
    // Only the first prepare checks the recent store, so the reload done by the track list does
    // not raise this dialog again.
    if (this.firstPlay) {
        try {
            this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        this.pendingTitle = this.currentTitle;
        // A saved position no longer than the duration pauses playback and asks the viewer; a
        // saved position past the duration is ignored.
        if (this.channelTimeStore.getRecentNames().contains(this.pendingTitle)) {
            // saveProgress stores positions as decimal strings, so they parse back as integers.
            final int savedTime = Integer.parseInt(this.channelTimeStore.getRecentTime(this.pendingTitle));
            Log.d("PlayerDebug", "channelTime: " + savedTime + " " + this.videoView.getDuration());
            if (savedTime <= this.videoView.getDuration()) {
                this.videoView.pause();
                this.controlsHidden = true;
                this.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                final Dialog dlg = new Dialog((Context)this);
                final View inflate = this.getLayoutInflater().inflate(R.layout.app_player_dialog, (ViewGroup)null);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(inflate);
                try {
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
                final Button button = (Button)inflate.findViewById(R.id.dialog_resume);
                final Button button2 = (Button)inflate.findViewById(R.id.dialog_start);
                dlg.setCancelable(true);
                // Resume plays, hides both overlays, lets showControls bring the control row back
                // with a fresh countdown, then seeks to the saved position.
                button.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            IjkTvSeriesPlayerActivity.this.showDownArrow();
                            IjkTvSeriesPlayerActivity.this.videoView.start();
                            IjkTvSeriesPlayerActivity.this.upperLayout.setVisibility(View.INVISIBLE);
                            IjkTvSeriesPlayerActivity.this.controlsLayout.setVisibility(View.GONE);
                            IjkTvSeriesPlayerActivity.this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                            IjkTvSeriesPlayerActivity.this.showControls();
                            IjkTvSeriesPlayerActivity.this.videoView.seekTo(savedTime);
                            if (dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Start over deletes the record under pendingTitle, so later first prepares will
                // not offer to resume, and plays on from the current position.
                button2.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            IjkTvSeriesPlayerActivity.this.showDownArrow();
                            IjkTvSeriesPlayerActivity.this.channelTimeStore.deleteRecent(IjkTvSeriesPlayerActivity.this.pendingTitle);
                            IjkTvSeriesPlayerActivity.this.videoView.start();
                            IjkTvSeriesPlayerActivity.this.upperLayout.setVisibility(View.INVISIBLE);
                            IjkTvSeriesPlayerActivity.this.controlsLayout.setVisibility(View.GONE);
                            IjkTvSeriesPlayerActivity.this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                            IjkTvSeriesPlayerActivity.this.showControls();
                            if (dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                try {
                    dlg.show();
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                }
            }
        }
        else {
            // With no saved position, playback continues and the control row starts its countdown.
            this.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            this.showControls();
        }
        this.firstPlay = false;
    }
}
@Override
public void onRestart() {
    super.onRestart();
}
@Override
public void onResume() {
    super.onResume();
    Log.d("ExoTvSeriesPlayerActivi", "onResume: exomovies player");
}
    /**
     * OK saves the position and history, then closes the activity; cancel only closes the dialog
     * and leaves playback as it is.
     */
    public final void showExitDialog() {
        try {
            final Dialog dlg = new Dialog((Context)this);
            final View inflate = this.getLayoutInflater().inflate(R.layout.exit_player_dialog, (ViewGroup)null);
            final Button button = (Button)inflate.findViewById(R.id.exit_ok_button);
            final Button button2 = (Button)inflate.findViewById(R.id.exit_cancel_button);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(inflate);
            try {
                dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            button.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        IjkTvSeriesPlayerActivity.this.saveProgress();
                        IjkTvSeriesPlayerActivity.this.finish();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            button2.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            });
            try {
                dlg.show();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }
    /**
     * Shows the down-arrow hint and hides the back-to-player hint; it runs at start-up, when back
     * hides the controls, and from both resume-dialog buttons.
     */
    public final void showDownArrow() {
        try {
            this.downArrowLayout.setVisibility(View.VISIBLE);
            this.backToPlayerLayout.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists audioLanguages in a dialog whose layout follows the TV test. Picking a row records the
     * current position and the chosen track, then reloads the same streamUrl, and onPrepared and
     * the info listener restore both.
     */
    public final void showEpisodeList() {
        try {
            final Dialog dlg = new Dialog((Context)this);
            final View inflate;
            final View view = inflate = (HomeActivity.isTvDevice((UiModeManager)this.getSystemService(UI_MODE_SERVICE), this.displayMetrics.densityDpi) ? this.getLayoutInflater().inflate(R.layout.series_tv_episode_listview, (ViewGroup)null) : this.getLayoutInflater().inflate(R.layout.series_episode_listview, (ViewGroup)null));
            final ListView listView = (ListView)inflate.findViewById(R.id.series_ep_listview);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(view);
            try {
                dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            listView.setAdapter((HomeActivity.isTvDevice((UiModeManager)this.getSystemService(UI_MODE_SERVICE), this.displayMetrics.densityDpi)) ? new EpisodeAdapter((Context)this, R.layout.series_tv_episode_listitems, audioLanguages) : new TvEpisodeAdapter((Context)this, R.layout.series_episode_listitems, audioLanguages));
            listView.setOnItemClickListener((AdapterView.OnItemClickListener)new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long n) {
                    try {
                        // The current position is captured before stopPlayback() tears the player
                        // down, because afterwards getCurrentPosition no longer reflects the old
                        // stream.
                        IjkTvSeriesPlayerActivity.this.resumePosition = IjkTvSeriesPlayerActivity.this.videoView.getCurrentPosition();
                        IjkTvSeriesPlayerActivity.this.resumeRequested= true;
                        // The row index picks a language, and the map turns that language into the
                        // player's track index.
                        IjkTvSeriesPlayerActivity.this.audioTrackToSelect = IjkTvSeriesPlayerActivity.this.audioIndexByLanguage.get(IjkTvSeriesPlayerActivity.this.audioLanguages.get(i));
                        IjkTvSeriesPlayerActivity.this.videoView.stopPlayback();
                        final String DEFAULT_USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
                        final String DEFAULT_X_USER_AGENT = "Model: MAG254; Link: Ethernet";
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("User-Agent", DEFAULT_USER_AGENT);
                        hashMap.put("X-User-Agent", DEFAULT_X_USER_AGENT);
                        // The aspect ratio is set to 0, and the same URL is reloaded with the
                        // fixed headers.
                        IjkTvSeriesPlayerActivity.this.videoView
                                .setAspectRatio(0);
                        IjkTvSeriesPlayerActivity.this.videoView.setVideoURI(Uri.parse(IjkTvSeriesPlayerActivity.this.streamUrl), hashMap);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The dialog is closed whether or not the reload succeeded.
                    dlg.cancel();
                }
            });
            dlg.show();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    /**
     * Shows each string as a row, reusing a recycled row's holder from its tag, so findViewById
     * runs only when a row is first inflated.
     */
    public class EpisodeAdapter extends ArrayAdapter<String>
    {
        public List<String> items;
        public LayoutInflater inflater;
        public EpisodeAdapter(final Context context, final int n, final List<String> items) {
            super(context, n, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            EpisodeViewHolder holder;
            if (inflate == null) {
                holder = new EpisodeViewHolder();
                inflate = this.inflater.inflate(R.layout.series_episode_listitems, (ViewGroup)null);
                holder.titleText = (TextView)inflate.findViewById(R.id.tvtext_item);
                inflate.setTag((Object)holder);
            }
            else {
                holder = (EpisodeViewHolder)inflate.getTag();
            }
            holder.titleText.setText((CharSequence)this.items.get(n).toString());
            return inflate;
        }
    }
    /**
     * Same view-holder adapter, inflating the TV row layout.
     */
    public class TvEpisodeAdapter extends ArrayAdapter<String>
    {
        public List<String> items;
        public LayoutInflater inflater;
        public TvEpisodeAdapter(final Context context, final int n, final List<String> items) {
            super(context, n, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            EpisodeViewHolder holder;
            if (inflate == null) {
                holder = new EpisodeViewHolder();
                inflate = this.inflater.inflate(R.layout.series_tv_episode_listitems, (ViewGroup)null);
                holder.titleText = (TextView)inflate.findViewById(R.id.tvtext_item);
                inflate.setTag((Object)holder);
            }
            else {
                holder = (EpisodeViewHolder)inflate.getTag();
            }
            holder.titleText.setText((CharSequence)this.items.get(n).toString());
            return inflate;
        }
    }
    /**
     * Caches a row's text view in the row's tag for reuse by both adapters.
     */
    public class EpisodeViewHolder
    {
        public TextView titleText;
    }
    /**
     * Resolves the stream URL for a cmd and an episode name through StreamApi.fetchStreamUrl off
     * the main thread, and stores the result in streamUrl.
     */
    public class LoadStreamUrlTask extends AsyncTask<String, Void, String>
    {
        public LoadStreamUrlTask(final String focus, final String season, final ArrayList<String> episodeList) {
        }

        @Override
        public String doInBackground(final String... array) {
            try {
                IjkTvSeriesPlayerActivity.this.streamUrl = StreamApi.fetchStreamUrl((Context)null, (String)null, UrlHolderRunnable.url, array[0], array[1], "");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(final String s) {

            try {
                final Intent intent = new Intent((Context)IjkTvSeriesPlayerActivity.this, IjkTvSeriesPlayerActivity.class);
                intent.putExtra("url", IjkTvSeriesPlayerActivity.this.streamUrl);
                throw new NullPointerException();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Ends speed mode: stops both repeat Runnables, sets the speed back to 1, re-enables the
     * first-press reset in onForwardPressed and onBackwardPressed, and hides the label. The
     * re-base flags are re-armed only 150 ms later, so a direction press inside that window keeps
     * the current seekBasePosition.
     */
    public final void resetSpeed() {
    seekingForward = false;
    seekingBackward = false;
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
           IjkTvSeriesPlayerActivity.this.resetForwardSpeed = true;
           IjkTvSeriesPlayerActivity.this.resetBackwardSpeed = true;
            Log.d("ExoTvSeriesPlayerActivi", "run: reseet please");
        }
    }, 150L);
    this.playbackSpeed = 1.0f;
    this.firstForward = true;
    this.firstBackward = true;
    this.forwardActive = false;
    this.backwardActive = false;
    this.hideSpeedLabel();
}

    /**
     * Pending seek targets in milliseconds, as shown in the overlay; switching direction re-bases
     * on the other direction's target.
     */
    public long forwardPosition;
    public long backwardPosition;

    /**
     * Last position and duration texts formatted by progressRunnable.
     */
    public String currentPositionText;
    public String durationText;
    public Runnable progressRunnable;

    public String streamUrl;

    public int vodId;

    public String logoUrl = "";

    public ArrayList<String> episodeNames;

    public ImageView backTooltipImage;

    public LinearLayout forwardBackwardLayout;

    /**
     * Set by onError and cleared by playChannel; onCompletion skips advancing to the next episode
     * while it is set.
     */
    public boolean playbackError;

    public String genre;

    public String year;

/**
 * Title captured at the first prepare; the start-over button deletes the saved position stored
 * under it.
 */
public String pendingTitle;

/**
 * Elapsed realtime of the last seek step, compared against seekResetInterval (500 ms) to decide
 * whether steps keep growing.
 */
public long lastSeekTime;

public long seekResetInterval;

/**
 * Armed by a forward step and by resetSpeed; fastRewind and applyBackwardSpeed re-base while it is
 * set and then disarm it.
 */
public boolean resetForwardSpeed;

public int forwardSpeed;

public int backwardSpeed;

    /**
     * Count of quick steps in the current burst; it selects the step size and returns to 0 after a
     * gap of 500 ms or more.
     */
    public int seekStepIndex;

    public ImageView speedIcon;

    /**
     * Seconds added up by forward steps; seekRunnable multiplies it by 1000 before seeking and
     * then zeroes it.
     */
    public int forwardSeconds;

    /**
     * Negative seconds added up by rewind steps; seekRunnable converts it the same way.
     */
    public int backwardSeconds;

    /**
     * Direction of the pending seek; each step sets one and clears the other, and seekRunnable
     * uses them to choose which target to apply.
     */
    public boolean seekingForward;
    public boolean seekingBackward;


    public Vector<SeasonItem> seasonList;

    /**
     * Episodes of the current m3u season in list order; episodeIndex points into it.
     */
    public Vector<EpisodeItem> episodes;

    public Vector<EpisodeItem> episodesCopy;

    /**
     * Position of the playing episode in episodes or episodeNames, taken from the epPos extra.
     */
    public int episodeIndex;

    public FavouritesStore favouritesDb;

    public String seriesStreamId;

    public String seasonName;

    public RecentDatabase channelTimeStore = null;



    /**
     * Key for the saved position of what is playing; when switching episodes it is rebuilt as
     * orgName plus the season plus the episode title.
     */
    public String currentTitle;

    public boolean forwardActive;
    public boolean backwardActive;
    public boolean firstForward;
    public boolean firstBackward;
    /**
     * Position in milliseconds that the pending offset is added to, taken from the playhead or
     * from the other direction's target.
     */
    public long seekBasePosition;
    /**
     * Speed-mode multiplier: 1, 2, 4, 8, 16 or 32; it also sets the step size of applyForwardSpeed
     * and applyBackwardSpeed.
     */
    public float playbackSpeed;

    /**
     * Armed by a rewind step and by resetSpeed; fastForward and applyForwardSpeed re-base while it
     * is set and then disarm it.
     */
    public boolean resetBackwardSpeed;
    /**
     * Cleared whenever a multiplier above 1 is shown; the delayed hide in setPlaybackSpeed for
     * speed 1 acts only while it is set.
     */
    public boolean speedLabelPending;

    /**
     * One tick of held fast-forward, run every 100 ms by forwardRunnable. It re-bases like
     * fastForward but steps by the multiplier in seconds. Each tick refreshes lastUserActionTime,
     * so seekRunnable applies the seek only after ticking stops.
     */
    public void applyForwardSpeed() {
    try {
        if (this.videoView != null) {
            this.resetForwardSpeed = true;
            this.backwardSeconds = 0;
            if (this.resetBackwardSpeed) {
                if (this.seekingBackward) {
                    this.seekBasePosition = this.backwardPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: if");
                } else {
                    this.seekBasePosition = this.videoView.getCurrentPosition();
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: else");
                }
                this.resetBackwardSpeed = false;
            }
            this.seekingForward = true;
            this.seekingBackward = false;
            if (this.progressBar != null) {
                this.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // The step per tick equals the multiplier: at x4 each 100 ms tick adds 4 s, so ten
            // ticks move the target by 40 s. At x1 the step is 0.
            float speed = this.playbackSpeed;
            if (speed == 1.0f) {
                this.forwardSpeed = 0;
            }
            else if (speed == 2.0f) {
                this.forwardSpeed = 2;
            }
            else if (speed == 4.0f) {
                this.forwardSpeed = 4;
            }
            else if (speed == 8.0f) {
                this.forwardSpeed = 8;
            }
            else if (speed == 16.0f) {
                this.forwardSpeed = 16;
            }
            else if (speed == 32.0f) {
                this.forwardSpeed = 32;
            }
            // Same display update as fastForward, including showing the duration at 100 percent
            // once the target passes the end.
            if (this.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.forwardSeconds += this.forwardSpeed;
                this.forwardPosition = this.seekBasePosition + this.forwardSeconds * 1000;
                if (this.forwardPosition <= this.videoView.getDuration()) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));

                    final int percentOf = this.timeHelper.progressPercent(this.forwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.forwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.forwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(100.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.videoView.getDuration()));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + "/-00:00:00"));
                }
            }
            else {
                this.seekEnded = false;
                new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.seekRunnable,100L);
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.forwardBackwardLayout.setVisibility(View.VISIBLE);
                this.forwardSeconds += this.forwardSpeed;
                this.forwardPosition = this.seekBasePosition + this.forwardSeconds * 1000;
                if (this.forwardPosition <= this.videoView.getDuration()) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    final int percentOf2 = this.timeHelper.progressPercent(this.forwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf2);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.forwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.forwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.forwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(100.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.videoView.getDuration()));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.videoView.getDuration()) + "/-00:00:00"));
                }
            }
        }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Rewind counterpart of applyForwardSpeed: each tick subtracts the multiplier in seconds from
     * backwardSeconds, and 0:00 is shown once the target reaches zero or below.
     */
    public void applyBackwardSpeed() {
    try {
        if (this.videoView != null) {
            this.resetBackwardSpeed = true;
            this.forwardSeconds = 0;
            if (this.resetForwardSpeed) {
                if (this.seekingForward) {
                    this.seekBasePosition = this.forwardPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in if " + this.timeHelper.formatTime(this.seekBasePosition));
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                    this.seekBasePosition = this.videoView.getCurrentPosition();
                }
                this.resetForwardSpeed = false;
            }
            this.seekingForward = false;
            this.seekingBackward = true;
            if (this.progressBar != null) {
                this.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            float speed = this.playbackSpeed;
            if (speed == 1.0f) {
                this.backwardSpeed = 0;
            }
            else if (speed == 2.0f) {
                this.backwardSpeed = 2;
            }
            else if (speed == 4.0f) {
                this.backwardSpeed = 4;
            }
            else if (speed == 8.0f) {
                this.backwardSpeed = 8;
            }
            else if (speed == 16.0f) {
                this.backwardSpeed = 16;
            }
            else if (speed == 32.0f) {
                this.backwardSpeed = 32;
            }
            if (this.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.backwardSeconds -= this.backwardSpeed;
                this.backwardPosition = this.seekBasePosition + this.backwardSeconds * 1000;
                if (this.backwardPosition > 0L) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    final int percentOf = this.timeHelper.progressPercent(this.backwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.backwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.backwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)("0:00 / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(0.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                    this.durationLabel.setText((CharSequence)"0:00");
                }
            }
            else {
                this.seekEnded = false;
                new Handler().postDelayed(IjkTvSeriesPlayerActivity.this.seekRunnable,100L);
                this.lastUserActionTime = SystemClock.uptimeMillis();
                this.forwardBackwardLayout.setVisibility(View.VISIBLE);
                this.backwardSeconds -= this.backwardSpeed;
                this.backwardPosition = this.seekBasePosition + this.backwardSeconds * 1000;
                if (this.backwardPosition > 0L) {
                    this.secForwardText.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + " / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    final int percentOf2 = this.timeHelper.progressPercent(this.backwardPosition, this.videoView.getDuration());
                    this.progressBar.setProgress(percentOf2);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}" + this.timeHelper.formatTime(this.backwardPosition));
                    this.durationLabel.setText((CharSequence)(this.timeHelper.formatTime(this.backwardPosition) + "/-" + this.timeHelper.formatTime(this.videoView.getDuration() - this.backwardPosition)));
                }
                else {
                    this.secForwardText.setText((CharSequence)("0:00 / " + this.timeHelper.formatTime(this.videoView.getDuration())));
                    this.progressBar.setProgress(0.0f);
                    this.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    this.durationLabel.setText((CharSequence)"0:00");
                }
            }
        }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Records the last watched season and episode for a series name, updating an existing entry or
     * inserting a new one; nothing happens without the store.
     */
    public final void saveSeriesHistory(String orgName, String seasonName, String currentEpisode) {
        try {
            if (this.seriesHistoryDb != null) {
                if (this.seriesHistoryDb.hasSeries(orgName)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + orgName + " " + seasonName + " " + currentEpisode);
                    this.seriesHistoryDb.updateSeason(orgName, seasonName, currentEpisode);
                }
                else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + orgName + " " + seasonName + " " + currentEpisode);
                    this.seriesHistoryDb.insertEpisode(orgName, seasonName, currentEpisode);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Movie-history counterpart of saveSeriesHistory, with the same update-or-insert rule keyed by
     * orgName.
     */
    public final void saveVodHistory(String orgName, String seasonName, String currentEpisode) {
        try {
            if (this.watchHistoryDb != null) {
                if (this.watchHistoryDb.hasVod(orgName)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + orgName + " " + seasonName + " " + currentEpisode);
                    this.watchHistoryDb.updateVod(orgName, seasonName, currentEpisode);
                }
                else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + orgName + " " + seasonName + " " + currentEpisode);
                    this.watchHistoryDb.insertVod(orgName, seasonName, currentEpisode);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A forward click enters or advances speed mode. The first press after a reset pauses the
     * player and, at x2, starts forwardRunnable after 300 ms. Later presses cycle through x4, x8,
     * x16 and x32, then back to x2, while the runnable keeps ticking.
     */
    public final void onForwardPressed() {
        try {
            if (this.firstForward) {
                // Coming from rewind mode, this reset clears backwardActive and sets the speed to
                // 1, so the branch below starts a fresh forward run.
                resetSpeed();
                this.firstForward = false;
            }
            try {
                this.pausePlayback();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Setting controlsHidden stops any auto-hide poll, so the control row stays visible
            // during speed mode.
            this.controlsHidden = true;
             this.speedIcon.setBackgroundResource(R.drawable.forward_playback);
            float playbackSpeed = this.playbackSpeed;
            if (playbackSpeed == 1.0f) {
                this.setPlaybackSpeed(2.0f);
                this.forwardActive = true;
                new Handler().postDelayed(this.forwardRunnable, 300L);
            }
            else if (playbackSpeed == 2.0f) {
                this.setPlaybackSpeed(4.0f);
            }
            else if (playbackSpeed == 4.0f) {
                this.setPlaybackSpeed(8.0f);
            }
            else if (playbackSpeed == 8.0f) {
                this.setPlaybackSpeed(16.0f);
            }
            else if (playbackSpeed == 16.0f) {
                this.setPlaybackSpeed(32.0f);
            }
            else if (playbackSpeed == 32.0f) {
                this.setPlaybackSpeed(2.0f);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    public Runnable forwardRunnable;
    /**
     * Backward click counterpart of onForwardPressed, cycling the same multipliers and driving
     * backwardRunnable.
     */
    public final void onBackwardPressed() {
        try {
            if (this.firstBackward) {
                this.resetSpeed();
                this.firstBackward = false;
            }
            try {
                this.pausePlayback();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            this.controlsHidden = true;
            this.speedIcon.setBackgroundResource(R.drawable.backward_playback);
            float playbackSpeed = this.playbackSpeed;
            if (playbackSpeed == 1.0f) {
                this.setPlaybackSpeed(2.0f);
                this.backwardActive = true;
                new Handler().postDelayed(this.backwardRunnable, 300L);
            }
            else if (playbackSpeed == 2.0f) {
                this.setPlaybackSpeed(4.0f);
            }
            else if (playbackSpeed == 4.0f) {
                this.setPlaybackSpeed(8.0f);
            }
            else if (playbackSpeed == 8.0f) {
                this.setPlaybackSpeed(16.0f);
            }
            else if (playbackSpeed == 16.0f) {
                this.setPlaybackSpeed(32.0f);
            }
            else if (playbackSpeed == 32.0f) {
                this.setPlaybackSpeed(2.0f);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    public Runnable backwardRunnable;
    /**
     * Stores the multiplier and updates the label, but does nothing without a video view. Each
     * speed above 1 clears speedLabelPending and shows its text, such as " x 8". For 1 it sets " x
     * 1" and, 1500 ms later, hides the label only if speedLabelPending is set.
     */
    public final void setPlaybackSpeed(final float playbackSpeed) {
    if (this.videoView != null) {
        this.playbackSpeed = playbackSpeed;
        if (playbackSpeed == 1.0f) {
                this.speedText.setText((CharSequence)" x 1");
            new Handler().postDelayed((Runnable)new Runnable() {
                @Override
                public void run() {
                    if (IjkTvSeriesPlayerActivity.this.speedLabelPending) {
                        IjkTvSeriesPlayerActivity.this.hideSpeedLabel();
                        IjkTvSeriesPlayerActivity.this.speedLabelPending = true;
                    }
                }
            },1500L);
        }
        else if (this.playbackSpeed == 2.0f) {
            this.speedLabelPending = false;
                this.speedText.setText((CharSequence)" x 2");
                this.showSpeedLabel();
        }
        else if (this.playbackSpeed == 4.0f) {
            this.speedLabelPending = false;
                this.speedText.setText((CharSequence)" x 4");
                this.showSpeedLabel();
        }
        else if (this.playbackSpeed == 8.0f) {
            this.speedLabelPending = false;
                this.speedText.setText((CharSequence)" x 8");
                this.showSpeedLabel();
        }
        else if (this.playbackSpeed == 16.0f) {
            this.speedLabelPending = false;
                this.speedText.setText((CharSequence)" x 16");
                this.showSpeedLabel();
        }
        else if (this.playbackSpeed == 32.0f) {
            this.speedLabelPending = false;
                this.speedText.setText((CharSequence)" x 32");
                this.showSpeedLabel();
        }
    }
}

}
