/*
 * Runs a full-screen video player on IjkVideoView and draws its own overlay of controls, driven by
 * remote keys and clicks. onCreate reads the launch extras, builds the views and calls
 * playChannel. onPrepared then starts playback and, on the first prepare, may offer to resume from
 * a position kept in the shared RecentDatabase, which exitPlayer and onCompletion update. Seeking
 * is staged: key presses or the fast-forward and rewind tickers move a target shown in the seek
 * overlay, and seekResetRunnable applies it once the presses stop for a second. Next and previous
 * pick the neighbouring entry from a list chosen by the portal extra and categoryIndex, start a
 * fresh instance of this activity and finish this one.
 */
package com.calretec.link4k;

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

import com.calretec.link4k.M3uVod.M3uMoviesActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesActivity;
import com.warkiz.widget.IndicatorSeekBar;

import app.model.Channel;
import app.model.Movie;

import app.storage.FavouritesRepo;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.storage.RecentDatabase;
import app.storage.SeriesFavouritesRepo;

import app.ui.AppConstants;
import app.ui.Category;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.VideoItem;

import app.util.ProgressCalculator;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class IjkBoxPlayerActivity extends AppCompatActivity implements View.OnClickListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Static, so one RecentDatabase, which maps movie names to saved positions, serves every
     * instance of the player; onCreate creates it only while it is still null.
     */
    public static RecentDatabase resumeStore;
    /**
     * Display height and width as snapped by initViews, which turns near values into 720/1080 and
     * 1280/1920; being static, each new instance overwrites them.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Chooses the list that next and previous walk through: 1 means favourites, 2 means history or
     * recent items, and 0 or any other value means a browsed list whose source depends on the
     * portal. It is read from the catIndex extra and passed on to every new instance.
     */
    public int categoryIndex;
    /**
     * The link-resolving worker started most recently; its cancelled flag is set before a newer
     * one starts, so the older result is not opened.
     */
    public StreamResolver streamLoader;
    /**
     * Set by onError and cleared by playChannel; while it is true, onCompletion leaves the resume
     * entry in place.
     */
    public boolean playbackError;
    public FavouritesRepo favouritesRepo;
    public SeriesFavouritesRepo vodStore;
    public RelativeLayout upperLayout;
    /**
     * True while the auto-hide poll of hideControlsRunnable is meant to run for a visible control
     * row; showControls restarts the poll only when this is false or the row is not visible.
     */
    public boolean controlsShown;
    public LinearLayout controlsLayout;
    public TextView resolutionText;
    public IndicatorSeekBar progressBar;
    public TextView durationLabel;
    public ProgressCalculator timeFormatter;
    public TextView playbackSpeedText;
    public String movieName;
    public ImageView playbackSpeedImage;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public LinearLayout seekLayout;
    public TextView seekText;
    /**
     * Accumulated seek offsets, in seconds, for the pending seek: forwardSeconds grows from 0 and
     * backwardSeconds goes below 0. seekResetRunnable scales them to milliseconds when it applies
     * the seek, then sets both back to zero.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    /**
     * Direction of the pending seek; each seek method sets one of these and clears the other, and
     * resetSeekState clears both.
     */
    public boolean isForward;
    public boolean isBackward;
    /**
     * True until the first onPrepared, which uses it so that the resume dialog is offered only
     * once per instance.
     */
    public boolean firstPlay;
    /**
     * Uptime of the latest seek step; seekResetRunnable applies the pending seek only after 1000
     * ms pass with no newer step.
     */
    public long lastSeekTime;
    /**
     * Together with pendingTrackSelect and pendingTrackIndex, this carries an audio-track switch
     * across the stream reload started in showAudioTracks, into onPrepared and processMediaInfo.
     */
    public int savedPosition;
    public boolean pendingTrackSelect;
    public int pendingTrackIndex;
    /**
     * Resume key that onPrepared looks up, and that the dialog's start-over button deletes.
     */
    public String currentKey;
    public String url;
    /**
     * Set by onDestroy and exitPlayer; the clock and progress loops and
     * ChunkDownloadTask.onPostExecute check it before doing more work.
     */
    public boolean isDestroyed;
    public int episodePosition;
    public TextView dayText;
    public ChunkDownloadTask chunkTask;
    public TextView dateText;
    /**
     * True while a ChunkDownloadTask runs; dequeueDownload starts no other task until
     * onPostExecute clears it, so chunk downloads run one at a time.
     */
    public boolean downloading;
    public TextView timeText;
    /**
     * Uptime of the last interaction with the overlay; hideControlsRunnable hides the controls
     * once 5000 ms have passed since this time.
     */
    public long lastTouchTime;
    public ImageView logoImage;
    public TextView titleText;
    public TextView upperTitleText;
    /**
     * Position in milliseconds that the pending seek offsets are added to. It is taken from the
     * player, or from the other direction's target when the direction changes during a run.
     */
    public int seekBasePosition;
    public TextView yearGenreText;
    /**
     * Mirrors the progress bar's focus; while it is true, left and right keys seek even though the
     * controls are shown.
     */
    public boolean seekbarFocused;
    public TextView descText;
    public boolean speedResetPending;
    public ImageView livePoster;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;
    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    /**
     * When the flag of the opposite direction is set, the next seek step reads seekBasePosition
     * again; resetSeekState sets both flags 150 ms after it runs.
     */
    public boolean wasForward;
    public ImageView forwardIcon;
    public ImageView backwardIcon;
    public ImageView backIcon;
    public ImageView audioIcon;
    public String genre;
    public ImageView favouriteIcon;
    public String year;
    public ImageView subtitleIcon;
    public String username;
    public ImageView zoomIcon;
    public String password;
    public ImageView settingsIcon;
    /**
     * Form parameters for the next fetchMovieInfo request; Volley reads them through getParams
     * when it builds the request.
     */
    public HashMap<String, String> requestParams;
    /**
     * Holds either the add_fav or the remove_fav string; both favourite toggles compare it with
     * add_fav to decide between adding and removing.
     */
    public String favouriteLabel;
    /**
     * Stream id used by the m3u paths; favourite and history keys are AppConstants.serverUrl
     * followed by this id.
     */
    public String streamId;
    public IjkVideoView videoView;
    /**
     * Item being played, taken from SharedState.current in initViews; SharedState.current is set
     * before a new instance starts, so the next instance picks the item up.
     */
    public VideoItem currentVod;
    public HistoryStore historyStore;
    public MediaController mediaController;
    /**
     * List the item came from, taken from SharedState.currentItem; its items, total and limit
     * drive paging in playNextInList.
     */
    public Category currentSeries;
    /**
     * Set in processMediaInfo from the player passed to the info callback, and used there to read
     * the track list and change the selected track.
     */
    public IjkMediaPlayer mediaPlayer;
    /**
     * Position of the playing entry inside the list chosen by categoryIndex; read from the mIndex
     * extra and handed to the next instance.
     */
    public int currentIndex;
    public Movie movie;
    /**
     * Audio track languages in stream order, shown by the dialog. audioTrackIndexes maps each
     * language to its track index, so two tracks with the same language keep only the later index.
     */
    public ArrayList<String> audioLanguages = new ArrayList<>();
    public HashMap<String, Integer> audioTrackIndexes = new HashMap<>();
    /**
     * Main-thread handler used for progressRunnable; the other loops post through new Handler
     * objects, which, created on the main thread, run on the same looper.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logo = "";
    public long lastForwardTime = 0L;
    /**
     * Window in milliseconds within which a new left or right press counts as part of the same run
     * and can get a larger step.
     */
    public long seekWindow = 500L;
    /**
     * Step sizes in seconds and the run counter shared by startForwardSeek and startBackwardSeek;
     * applyForwardSeek and applyBackwardSeek overwrite the step from currentSpeed.
     */
    public int forwardIncrement = 10;
    public int backwardIncrement = 10;
    public int seekCount = 0;

    // Refreshes the day/date/time labels every 20 seconds until the player is closed
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            // The formats are built again on every tick with the device's default locale; the null
            // check covers the case where findViewById did not find the day, date or time views.
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                if (dayText != null && dateText != null && timeText != null) {
                    dayText.setText(dayFormat.format(calendar.getTime()));
                    dateText.setText(dateFormat.format(calendar.getTime()));
                    timeText.setText(timeFormat.format(calendar.getTime()));
                }
                // Reschedules itself every 20 s; the chain ends once onDestroy or exitPlayer sets
                // isDestroyed.
                if (!isDestroyed) {
                    new Handler().postDelayed(IjkBoxPlayerActivity.this.clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("Vemo", "Exception in setTime");
            }
        }
    };

    public String currentPositionText = "";
    public String durationText = "";

    // Updates the progress bar and the time label every 500 ms while no seek is shown
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped while the seek overlay is visible, so that the bar and the label keep
                // showing the seek target rather than the playing position.
                if (seekLayout.getVisibility() != View.VISIBLE && videoView != null) {
                    long duration = videoView.getDuration();
                    long currentTime = videoView.getCurrentPosition();
                    // A negative duration is treated as 0; the position shown is capped at the
                    // duration, so it never reads past the end.
                    if (videoView.getDuration() < 0) {
                        duration = 0L;
                    }
                    currentPositionText = timeFormatter.formatTime(currentTime);
                    durationText = timeFormatter.formatTime(duration);
                    TextView textView = durationLabel;
                    StringBuilder sb = new StringBuilder();
                    // The label reads position, then '/-', then remaining time. For example, at
                    // 65000 ms of a 120000 ms video it shows the formatted 65000, then '/-', then
                    // the formatted 55000.
                    sb.append(currentTime > duration ? durationText : currentPositionText);
                    sb.append("/-");
                    sb.append(timeFormatter.formatTime(duration - currentTime));
                    textView.setText(sb.toString());
                    // progressPercent turns the position and duration into the value the bar
                    // shows; onCreate sets the bar's maximum to 100, and the seek code uses 100
                    // for the end.
                    int seekPos = timeFormatter.progressPercent(currentTime, duration);
                    progressBar.setProgress(seekPos);
                    // ${PROGRESS} is the placeholder of the IndicatorSeekBar library; the bubble
                    // shows it followed by the formatted position.
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentPositionText);
                }
                if (!isDestroyed) {
                    // Polls every 500 ms until isDestroyed is set. The repost sits after the
                    // update inside the try, so an exception thrown during the update ends the
                    // loop.
                    handler.postDelayed(this, 500L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public int hideCount = 0;

    /**
     * Hides the seek bar's value bubble. onCreate resets hideCount and posts this 100 ms later,
     * and it reposts every 50 ms while hideCount is below 5, so it runs six times, from about 100
     * ms to 350 ms after onCreate.
     */
    public Runnable hideSeekRunnable = new Runnable() {
        @Override
        public void run() {
            IndicatorSeekBar indicatorSeekBar = progressBar;
            if (indicatorSeekBar != null) {
                indicatorSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideCount < 5) {
                new Handler().postDelayed(IjkBoxPlayerActivity.this.hideSeekRunnable, 50L);
            }
            hideCount++;
        }
    };

    public boolean seekUiReset = false;

    // Applies the pending seek one second after the last seek key press
    public Runnable seekResetRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms until 1000 ms pass with no new seek step; once the seek is
                // applied, seekUiReset stops further polling. togglePlayPause sets lastSeekTime to
                // 0 and calls run directly, so the seek is applied at once.
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000L) {
                    seekUiReset = true;
                    if (seekText != null) {
                        Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(seekBasePosition));
                        if (isForward) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(forwardSeekTarget));
                            if (videoView != null) {
                                // forwardSeconds is still in seconds at this point and is scaled
                                // to milliseconds before the seek. For example, a base of 60000 ms
                                // plus 30 s seeks to 90000 ms, and a target past the duration
                                // seeks to the end.
                                if (seekBasePosition + forwardSeconds * 1000 <= videoView.getDuration()) {
                                    forwardSeconds *= 1000;
                                    videoView.seekTo(seekBasePosition + forwardSeconds);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(backwardSeekTarget));
                            if (videoView != null) {
                                // backwardSeconds is zero or negative here and is scaled to
                                // milliseconds before the seek. For example, a base of 90000 ms
                                // and a value of -20 seek to 70000 ms.
                                if (seekBasePosition + backwardSeconds <= videoView.getDuration()) {
                                    backwardSeconds *= 1000;
                                    videoView.seekTo(seekBasePosition + backwardSeconds);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }
                        }
                        // After the seek, direction and speed state are cleared and the buttons
                        // become focusable again, since disableFocus removed their focus when the
                        // seek began. The bar's DPAD_DOWN target is also restored; the bar's key
                        // listener points that target at the bar itself during a seek.
                        resetSeekState();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableFocus(IjkBoxPlayerActivity.this);
                        // Zeroing the offsets means the next seek run starts from the new
                        // position.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isForward = false;
                        isBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }
                } else if (!seekUiReset) {
                    new Handler().postDelayed(IjkBoxPlayerActivity.this.seekResetRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public List<DownloadItem> downloadQueue = new ArrayList<>();
    public boolean controlsHidden = false;

    // Hides the control overlay five seconds after the last interaction
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 200 ms and hides the controls only once 5000 ms have passed since
                // lastTouchTime. It stops quietly as soon as another path sets controlsHidden, for
                // example a pause that keeps the overlay up.
                if (SystemClock.uptimeMillis() - lastTouchTime > 5000L) {
                    controlsHidden = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsShown = false;
                } else if (!controlsHidden) {
                    new Handler().postDelayed(IjkBoxPlayerActivity.this.hideControlsRunnable, 200L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public int forwardSeekTarget = 0;
    public int backwardSeekTarget = 0;
    public boolean isFastForwarding = false;
    public boolean isRewinding = false;
    public boolean firstForward = true;
    public boolean firstRewind = true;
    public float currentSpeed = 1.0f;
    public boolean wasBackward = true;

    /**
     * Started by onForwardPressed 300 ms after the first speed step. Every 100 ms it adds one
     * speed-sized step to the seek target, until resetSeekState or a D-pad seek clears
     * isFastForwarding.
     */
    public Runnable fastForwardTick = new Runnable() {
        @Override
        public void run() {
            try {
                applyForwardSeek(IjkBoxPlayerActivity.this);
                if (IjkBoxPlayerActivity.this.isFastForwarding) {
                    new Handler().postDelayed(IjkBoxPlayerActivity.this.fastForwardTick, 100L);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * The backward counterpart of fastForwardTick, driven by isRewinding and started by
     * onRewindPressed.
     */
    public Runnable rewindRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                applyBackwardSeek(IjkBoxPlayerActivity.this);
                if (IjkBoxPlayerActivity.this.isRewinding) {
                    new Handler().postDelayed(IjkBoxPlayerActivity.this.rewindRunnable, 100L);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * favouritesList holds ids prefixed with serverUrl. playlist is rebuilt from it, or from
     * historyStore, each time playNextStalkerMovie or playPreviousStalkerMovie walks the
     * favourites or the history.
     */
    public FavouritesStore favouritesList = null;
    public Vector<Movie> playlist = new Vector<>();

    /**
     * Makes every overlay button focusable again. It is static and takes the activity, so
     * runnables and callbacks can call it; disableFocus does the opposite while a D-pad seek runs.
     */
    public static void enableFocus(IjkBoxPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.backIcon.setFocusable(true);
            activity.audioIcon.setFocusable(true);
            activity.favouriteIcon.setFocusable(true);
            activity.subtitleIcon.setFocusable(true);
            activity.zoomIcon.setFocusable(true);
            activity.settingsIcon.setFocusable(true);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Saves or clears the resume position, hands streamId and currentIndex back through static
     * fields of MoviesM3uDetailActivity, and finishes. isDestroyed is set first so the polling
     * loops stop.
     */
    public static void exitPlayer(IjkBoxPlayerActivity activity) {
        try {
            activity.isDestroyed = true;
            String movieKey = activity.movieName;
            long currentPosition = activity.videoView.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: " + movieKey + " " + currentPosition + " " + activity.videoView.getDuration());
            // Only a known duration is handled. Within the last 60000 ms the entry is removed;
            // otherwise an existing entry is updated or a new one inserted, in both cases only
            // past the first 60000 ms. For example, a duration of 5400000 ms and a position of
            // 5350000 ms fall within the last minute, so the entry is deleted.
            if (activity.videoView.getDuration() >= 0) {
                if (currentPosition >= activity.videoView.getDuration() - 60000 && activity.videoView.getDuration() != -1) {
                    if (resumeStore.getRecentNames().contains(movieKey)) {
                        resumeStore.deleteRecent(movieKey);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");
                } else if (resumeStore.getRecentNames().contains(movieKey)) {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + currentPosition);
                    if (currentPosition > 60000L) {
                        resumeStore.updateRecentTime(movieKey, String.valueOf(currentPosition));
                    }
                } else if (currentPosition > 60000L) {
                    resumeStore.insertRecent(movieKey, String.valueOf(currentPosition), String.valueOf(activity.videoView.getDuration()));
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: add timing " + String.valueOf(currentPosition) + " " + String.valueOf(activity.videoView.getDuration()));
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Runs even when saving failed, because it comes after the try.
        MoviesM3uDetailActivity.lastStreamId = activity.streamId;
        MoviesM3uDetailActivity.lastIndex = activity.currentIndex;
        activity.finish();
    }

    /**
     * Adds one speed-sized step to the pending forward target; fastForwardTick calls it every 100
     * ms. The step in seconds equals currentSpeed, from 2 to 32, and 1x adds nothing, so at x8 one
     * second of ticks adds 80 s. A target past the duration is shown as the end.
     */
    public static void applyForwardSeek(IjkBoxPlayerActivity activity) {
        try {
            IjkVideoView player = activity.videoView;
            if (player != null) {
                String tag = "ExoNewMoviesPlayerAct";
                activity.wasForward = true;
                activity.backwardSeconds = 0;
                // After a switch from backward, the base becomes the pending backward target if
                // there is one, otherwise the playing position, so the offsets restart from where
                // the user last saw the seek.
                if (activity.wasBackward) {
                    if (activity.isBackward) {
                        activity.seekBasePosition = activity.backwardSeekTarget;
                        Log.d(tag, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        activity.seekBasePosition = player.getCurrentPosition();
                        Log.d(tag, "forwardThePlaybackSpeedPlease: else");
                    }
                    activity.wasBackward = false;
                }
                activity.isForward = true;
                activity.isBackward = false;
                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                float speed = activity.currentSpeed;
                if (speed == 1.0f) {
                    activity.forwardIncrement = 0;
                } else if (speed == 2.0f) {
                    activity.forwardIncrement = 2;
                } else if (speed == 4.0f) {
                    activity.forwardIncrement = 4;
                } else if (speed == 8.0f) {
                    activity.forwardIncrement = 8;
                } else if (speed == 16.0f) {
                    activity.forwardIncrement = 16;
                } else if (speed == 32.0f) {
                    activity.forwardIncrement = 32;
                }
                // With the overlay already up, only the target and the labels move. Each tick
                // refreshes lastSeekTime, so seekResetRunnable waits until the ticks stop or
                // togglePlayPause applies the seek.
                if (activity.seekLayout.getVisibility() == View.VISIBLE) {
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.forwardSeconds += activity.forwardIncrement;
                    int target = activity.forwardSeconds * 1000 + activity.seekBasePosition;
                    activity.forwardSeekTarget = target;
                    // Within the duration, the bar and the labels show the target. For example, a
                    // base of 60000 ms after two x8 ticks gives 60000 + 16×1000 = 76000 ms.
                    if (target <= activity.videoView.getDuration()) {
                        activity.seekText.setText(activity.timeFormatter.formatTime(target) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int prog = activity.timeFormatter.progressPercent(target, activity.videoView.getDuration());
                        activity.progressBar.setProgress(prog);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - target));
                        return;
                    }
                    activity.seekText.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(100.0f);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.durationLabel.setText("" + activity.timeFormatter.formatTime(activity.videoView.getDuration()) + "/-00:00:00");
                } else {
                    // The first step of a run starts seekResetRunnable and shows the overlay
                    // before it computes the target.
                    activity.seekUiReset = false;
                    new Handler().postDelayed(activity.seekResetRunnable, 100L);
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.seekLayout.setVisibility(View.VISIBLE);
                    activity.forwardSeconds += activity.forwardIncrement;
                    int target2 = activity.forwardSeconds * 1000 + activity.seekBasePosition;
                    activity.forwardSeekTarget = target2;
                    if (target2 <= activity.videoView.getDuration()) {
                        activity.seekText.setText(activity.timeFormatter.formatTime(target2) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int prog2 = activity.timeFormatter.progressPercent(target2, activity.videoView.getDuration());
                        activity.progressBar.setProgress(prog2);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target2));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target2) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - target2));
                        return;
                    }
                    activity.seekText.setText(activity.timeFormatter.formatTime(activity.videoView.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(100.0f);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.durationLabel.setText("" + activity.timeFormatter.formatTime(activity.videoView.getDuration()) + "/-00:00:00");
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Mirror of applyForwardSeek for rewinding. Each tick lowers backwardSeconds by the speed
     * step, and a target at or below zero is shown as the start.
     */
    public static void applyBackwardSeek(IjkBoxPlayerActivity activity) {
        try {
            if (activity.videoView != null) {
                String tag = "ExoNewMoviesPlayerAct";
                activity.wasBackward = true;
                activity.forwardSeconds = 0;
                if (activity.wasForward) {
                    if (activity.isForward) {
                        activity.seekBasePosition = activity.forwardSeekTarget;
                        Log.d(tag, "backwardThePlaybackSpeedPlease: in if " + activity.timeFormatter.formatTime(activity.seekBasePosition));
                    } else {
                        Log.d(tag, "backwardThePlaybackSpeedPlease: in else");
                        activity.seekBasePosition = activity.videoView.getCurrentPosition();
                    }
                    activity.wasForward = false;
                }
                activity.isForward = false;
                activity.isBackward = true;
                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                float speed = activity.currentSpeed;
                if (speed == 1.0f) {
                    activity.backwardIncrement = 0;
                } else if (speed == 2.0f) {
                    activity.backwardIncrement = 2;
                } else if (speed == 4.0f) {
                    activity.backwardIncrement = 4;
                } else if (speed == 8.0f) {
                    activity.backwardIncrement = 8;
                } else if (speed == 16.0f) {
                    activity.backwardIncrement = 16;
                } else if (speed == 32.0f) {
                    activity.backwardIncrement = 32;
                }
                if (activity.seekLayout.getVisibility() == View.VISIBLE) {
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.backwardSeconds -= activity.backwardIncrement;
                    int target = activity.backwardSeconds * 1000 + activity.seekBasePosition;
                    activity.backwardSeekTarget = target;
                    // Only a positive target is shown as a time; zero or below shows the start.
                    // For example, a base of 20000 ms after three x8 ticks gives 20000 − 24000,
                    // below zero, so the start is shown.
                    if (target > 0) {
                        activity.seekText.setText(activity.timeFormatter.formatTime(target) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int prog = activity.timeFormatter.progressPercent(target, activity.videoView.getDuration());
                        activity.progressBar.setProgress(prog);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - target));
                        return;
                    }
                    activity.seekText.setText("0:00 / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(0.0f);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                } else {
                    activity.seekUiReset = false;
                    new Handler().postDelayed(activity.seekResetRunnable, 100L);
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.seekLayout.setVisibility(View.VISIBLE);
                    activity.backwardSeconds -= activity.backwardIncrement;
                    int target2 = activity.backwardSeconds * 1000 + activity.seekBasePosition;
                    activity.backwardSeekTarget = target2;
                    if (target2 > 0) {
                        activity.seekText.setText(activity.timeFormatter.formatTime(target2) + " / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                        int prog2 = activity.timeFormatter.progressPercent(target2, activity.videoView.getDuration());
                        activity.progressBar.setProgress(prog2);
                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeFormatter.formatTime(target2));
                        activity.durationLabel.setText("" + activity.timeFormatter.formatTime(target2) + "/-" + activity.timeFormatter.formatTime(activity.videoView.getDuration() - target2));
                        return;
                    }
                    activity.seekText.setText("0:00 / " + activity.timeFormatter.formatTime(activity.videoView.getDuration()));
                    activity.progressBar.setProgress(0.0f);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                }
                // Reached only when the target was clamped, because both other paths return early.
                activity.durationLabel.setText("0:00");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Handles one D-pad left press. It stops any fast-forward or rewind ticker, shows the
     * controls, and moves the backward target by a step that grows with rapid presses. Unlike
     * applyBackwardSeek, the step size comes from seekCount rather than from currentSpeed.
     */
    public final void startBackwardSeek() {
        try {
            wasBackward = true;
            forwardSeconds = 0;
            if (wasForward) {
                if (isForward) {
                    seekBasePosition = forwardSeekTarget;
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = videoView.getCurrentPosition();
                }
                wasForward = false;
            }
            isForward = false;
            isBackward = true;
            isFastForwarding = false;
            isRewinding = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Repeated presses within the seek window jump further each time
            if (SystemClock.elapsedRealtime() - lastForwardTime < seekWindow) {
                // Counts 0–5 give 10 s, 6–10 give 30 s, 15–20 give 60 s, and any other count gives
                // 120 s. seekCount and lastForwardTime are shared with startForwardSeek, so
                // alternating directions quickly keeps the run going.
                if (seekCount >= 0 && seekCount <= 5) {
                    backwardIncrement = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    backwardIncrement = 30;
                } else if (seekCount >= 15 && seekCount <= 20) {
                    backwardIncrement = 60;
                } else {
                    backwardIncrement = 120;
                }
            } else {
                // A gap of 500 ms or more starts a new run with a 10 s step and a count of 0.
                backwardIncrement = 10;
                seekCount = 0;
            }
            seekCount++;
            lastForwardTime = SystemClock.elapsedRealtime();
            // The display rules match applyBackwardSeek: a target at or below 0 shows the start.
            // For example, seven quick presses move back 6×10 + 30 = 90 s.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                backwardSeconds -= backwardIncrement;
                int target = backwardSeconds * 1000 + seekBasePosition;
                backwardSeekTarget = target;
                if (target > 0) {
                    seekText.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int prog = timeFormatter.progressPercent(target, videoView.getDuration());
                    progressBar.setProgress(prog);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText(timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(videoView.getDuration() - target));
                    return;
                }
                seekText.setText("0:00 / " + timeFormatter.formatTime(videoView.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            } else {
                seekUiReset = false;
                new Handler().postDelayed(seekResetRunnable, 100L);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                backwardSeconds -= backwardIncrement;
                int target2 = backwardSeconds * 1000 + seekBasePosition;
                backwardSeekTarget = target2;
                if (target2 > 0) {
                    seekText.setText(timeFormatter.formatTime(target2) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int prog2 = timeFormatter.progressPercent(target2, videoView.getDuration());
                    progressBar.setProgress(prog2);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target2));
                    durationLabel.setText(timeFormatter.formatTime(target2) + "/-" + timeFormatter.formatTime(videoView.getDuration() - target2));
                    return;
                }
                seekText.setText("0:00 / " + timeFormatter.formatTime(videoView.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            }
            durationLabel.setText("0:00");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Starts the head of downloadQueue unless a task is already running. The head stays in the
     * queue while it downloads, so queueDownload treats a repeat request as a duplicate;
     * onPostExecute removes the head and calls back here for the next item.
     */
    public void dequeueDownload() {
        if (!downloadQueue.isEmpty() && !downloading) {
            DownloadItem item = downloadQueue.get(0);
            downloading = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            chunkTask = new ChunkDownloadTask(this, item.category, item.start, item.end);
            chunkTask.execute();
        }
    }

    /**
     * Handles one D-pad right press, like startBackwardSeek but going forward. A target past the
     * duration is shown as the end, and seekResetRunnable applies the seek later.
     */
    public final void startForwardSeek() {
        try {
            wasForward = true;
            backwardSeconds = 0;
            if (wasBackward) {
                if (isBackward) {
                    seekBasePosition = backwardSeekTarget;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = videoView.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }
                wasBackward = false;
            }
            isForward = true;
            isBackward = false;
            isFastForwarding = false;
            isRewinding = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // Repeated presses within the seek window jump further each time
            if (SystemClock.elapsedRealtime() - lastForwardTime < seekWindow) {
                // Same step table as startBackwardSeek, with the 60 s case written last. For
                // example, seven quick presses move forward 90 s, and a press made at count 16
                // adds 60 s.
                if (seekCount >= 0 && seekCount <= 5) {
                    forwardIncrement = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    forwardIncrement = 30;
                } else if (seekCount < 15 || seekCount > 20) {
                    forwardIncrement = 120;
                } else {
                    forwardIncrement = 60;
                }
            } else {
                forwardIncrement = 10;
                seekCount = 0;
            }
            seekCount++;
            lastForwardTime = SystemClock.elapsedRealtime();
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeconds += forwardIncrement;
                int target = forwardSeconds * 1000 + seekBasePosition;
                forwardSeekTarget = target;
                if (target <= videoView.getDuration()) {
                    seekText.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int prog = timeFormatter.progressPercent(target, videoView.getDuration());
                    progressBar.setProgress(prog);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText(timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(videoView.getDuration() - target));
                } else {
                    seekText.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            } else {
                seekUiReset = false;
                new Handler().postDelayed(seekResetRunnable, 100L);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds += forwardIncrement;
                int target2 = forwardSeconds * 1000 + seekBasePosition;
                forwardSeekTarget = target2;
                if (target2 <= videoView.getDuration()) {
                    seekText.setText(timeFormatter.formatTime(target2) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int prog2 = timeFormatter.progressPercent(target2, videoView.getDuration());
                    progressBar.setProgress(prog2);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target2));
                    durationLabel.setText(timeFormatter.formatTime(target2) + "/-" + timeFormatter.formatTime(videoView.getDuration() - target2));
                } else {
                    seekText.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Adds or removes currentVod in favouritesRepo, deciding by whether favouriteLabel still reads
     * add_fav, and flips the label and the icon to match. It needs both currentVod and
     * currentSeries; a series whose height is 1 is refused with a toast.
     */
    public final void toggleVodFavourite() {
        try {
            if (currentVod == null || currentSeries == null) return;
            if (currentSeries.height == 1) {
                Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                if (favouritesRepo != null) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouritesRepo.add(currentVod, AppConstants.favouritesKey);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (favouritesRepo != null) {
                        favouriteLabel = getResources().getString(R.string.add_fav);
                        favouritesRepo.remove(currentVod, AppConstants.favouritesKey);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e2) { e2.printStackTrace(); }
    }

    /**
     * Records currentVod in vodStore if its index is not stored yet, then starts a new instance
     * with the given address and metadata and finishes this one. The extras carry the indexes, the
     * focus hint and portal 'stalkerplay', so the next instance steps on through playNextInList.
     */
    public void openMovie(String movieUrl, String description, String logo, String movieName, String _mSource) {
        try {
            if (vodStore != null && currentVod != null && !vodStore.contains(currentVod.index, AppConstants.favouritesKey)) {
                vodStore.add(currentVod, AppConstants.favouritesKey);
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) { e.printStackTrace(); }
        }
        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
        ii.putExtra("url", movieUrl);
        ii.putExtra("description", description);
        ii.putExtra("logo", logo);
        ii.putExtra("name", movieName);
        ii.putExtra("orgName", movieName);
        ii.putExtra("vodOrSeries", "vod");
        ii.putExtra("mIndex", currentIndex);
        ii.putExtra("catIndex", categoryIndex);
        ii.putExtra("sFocus", _mSource);
        ii.putExtra("portal", "stalkerplay");
        startActivity(ii);
        finish();
    }

    /**
     * Advances currentIndex in the list chosen by categoryIndex and, if there is a next movie,
     * asks the server for its details; fetchMovieInfo then opens it. At the end of the list
     * nothing happens. MoviesOneActivity.displayedChannels must be non-null even for favourites
     * and history.
     */
    public final void playNextStalkerMovie() {
        try {
            Vector<Movie> channelList = MoviesOneActivity.displayedChannels;
            if (channelList != null) {
                movie = null;
                if (categoryIndex == 0) {
                    int len = channelList.size();
                    if (currentIndex + 1 < len) {
                        currentIndex++;
                        movie = MoviesOneActivity.displayedChannels.get(currentIndex);
                    }
                } else if (categoryIndex == 1) {
                    // Favourites are rebuilt in store order, keeping only ids that start with
                    // serverUrl and exist in Movie.moviesById. For example, the stored key
                    // serverUrl + '42' is looked up as '42'.
                    playlist.clear();
                    if (favouritesList != null) {
                        for (String movieId : favouritesList.getAll()) {
                            try {
                                if (movieId.startsWith(AppConstants.serverUrl)) {
                                    if (Movie.moviesById.get(movieId.substring(AppConstants.serverUrl.length())) != null) {
                                        playlist.add(Movie.moviesById.get(movieId.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        Vector<Movie> vector = playlist;
                        if (vector != null && !vector.isEmpty() && currentIndex + 1 < playlist.size()) {
                            currentIndex++;
                            movie = playlist.get(currentIndex);
                        }
                    }
                } else if (categoryIndex == 2) {
                    playlist.clear();
                    if (historyStore != null) {
                        Vector<String> history = historyStore.getAll();
                        // History is read newest first, so index 0 is the movie added last.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String string = history.get(i);
                            if (string.startsWith(AppConstants.serverUrl) && Movie.moviesById.get(string.substring(AppConstants.serverUrl.length())) != null) {
                                playlist.add(Movie.moviesById.get(string.substring(AppConstants.serverUrl.length())));
                            }
                        }
                        Vector<Movie> vector2 = playlist;
                        if (vector2 != null && !vector2.isEmpty() && currentIndex + 1 < playlist.size()) {
                            currentIndex++;
                            movie = playlist.get(currentIndex);
                        }
                    }
                } else {
                    int len2 = channelList.size();
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + currentIndex + " " + len2);
                    if (currentIndex + 1 < len2) {
                        currentIndex++;
                        movie = MoviesOneActivity.displayedChannels.get(currentIndex);
                    }
                }
                if (movie != null) {
                    // Parameters for the get_vod_info request that fetchMovieInfo sends; the
                    // source tag 'nextmovie' later gives the next button focus in the new
                    // instance.
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", movie.id);
                    fetchMovieInfo("nextmovie");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves to the next item of the list chosen by categoryIndex and opens it through openMovie,
     * or through StreamResolver when the item needs a portal link. It returns quietly at the end
     * of the list, or when the store or item it needs is missing.
     */
    public final void playNextInList() {
        try {
            String movieUrl;
            String movieDescription;
            String movieLogo;
            String title;
            if (categoryIndex == 0) {
                if (currentSeries == null || currentVod == null) {
                    return;
                }
                int len = SharedState.pending.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + currentIndex + " " + len + " " + currentSeries.total);
                if (currentIndex + 1 >= len) {
                    return;
                }
                currentIndex++;
                // Prefetch the next chunk when the last loaded item is reached
                if (len < currentSeries.total && currentIndex + 1 == len) {
                    // The chunk number counts pages of currentSeries.limit items. For example,
                    // with a limit of 14, 28 of 100 items loaded and a move to index 27, chunk 2
                    // to 3 is queued.
                    int chunk = (currentIndex + 1) / currentSeries.limit;
                    queueDownload(currentSeries, chunk, chunk + 1);
                }
                VideoItem next = SharedState.pending.get(currentIndex);
                // This branch does not replace currentVod; SharedState.current passes the new item
                // to the next instance, which reads it in initViews.
                SharedState.current = next;
                Log.d("ExoNewMoviesPlayerAct", ": " + next.rating);
                // An item that needs a portal link is resolved off the main thread, and any older
                // resolver is cancelled so only the latest result opens.
                if (next.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, next.rating, next, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                // The item's rating field carries the stream address, and its url field the
                // description.
                movieUrl = next.rating;
                movieDescription = next.url;
                movieLogo = next.poster;
                title = next.title;
            } else if (categoryIndex == 1) {
                if (favouritesRepo == null) {
                    return;
                }
                Vector<VideoItem> favourites = favouritesRepo.getAll(AppConstants.favouritesKey);
                if (favourites.isEmpty() || currentIndex + 1 >= favourites.size()) {
                    return;
                }
                currentVod = favourites.get(++currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                movieUrl = currentVod.rating;
                movieDescription = currentVod.url;
                movieLogo = currentVod.poster;
                title = currentVod.title;
            } else if (categoryIndex == 2) {
                if (vodStore == null) {
                    return;
                }
                // The recent list is reversed so index 0 is the newest entry; currentIndex counts
                // in that order.
                Vector<VideoItem> historyItems = new Vector<>();
                historyItems.clear();
                Vector<VideoItem> recentVodList = vodStore.getAll(AppConstants.favouritesKey);
                for (int i2 = recentVodList.size() - 1; i2 >= 0; i2--) {
                    historyItems.add(recentVodList.get(i2));
                }
                if (historyItems.isEmpty() || currentIndex + 1 >= historyItems.size()) {
                    return;
                }
                currentVod = historyItems.get(++currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                movieUrl = currentVod.rating;
                movieDescription = currentVod.url;
                movieLogo = currentVod.poster;
                title = currentVod.title;
            } else {
                if (currentSeries == null || currentVod == null) {
                    return;
                }
                // Any other category walks currentSeries.items and pages through it the same way
                // as category 0.
                int len2 = currentSeries.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + currentIndex + " " + len2 + " " + currentSeries.total);
                if (currentIndex + 1 >= len2) {
                    return;
                }
                currentIndex++;
                if (len2 < currentSeries.total && currentIndex + 1 == len2) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int chunk2 = (currentIndex + 1) / currentSeries.limit;
                    queueDownload(currentSeries, chunk2, chunk2 + 1);
                }
                VideoItem next = currentSeries.items.get(currentIndex);
                SharedState.current = next;
                Log.d("ExoNewMoviesPlayerAct", ": " + next.rating);
                if (next.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, next.rating, next, "nextmovie");
                    new Thread(streamLoader).start();
                    return;
                }
                movieUrl = next.rating;
                movieDescription = next.url;
                movieLogo = next.poster;
                title = next.title;
            }
            openMovie(movieUrl, movieDescription, movieLogo, title, "nextmovie");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Backward counterpart of playNextStalkerMovie: it lowers currentIndex while it is above 0 and
     * fetches the details with source 'previousmovie'. Any category above 2 reads channelList
     * directly.
     */
    public final void playPreviousStalkerMovie() {
        try {
            Vector<Movie> channelList = MoviesOneActivity.displayedChannels;
            if (channelList != null) {
                movie = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + currentIndex);
                    if (currentIndex - 1 >= 0) {
                        currentIndex--;
                        movie = MoviesOneActivity.displayedChannels.get(currentIndex);
                    }
                } else if (categoryIndex == 1) {
                    if (favouritesList != null) {
                        playlist.clear();
                        for (String movieId : favouritesList.getAll()) {
                            try {
                                if (movieId.startsWith(AppConstants.serverUrl)) {
                                    if (Movie.moviesById.get(movieId.substring(AppConstants.serverUrl.length())) != null) {
                                        playlist.add(Movie.moviesById.get(movieId.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        Vector<Movie> vector = playlist;
                        if (vector != null && !vector.isEmpty() && currentIndex - 1 >= 0) {
                            currentIndex--;
                            movie = playlist.get(currentIndex);
                        }
                    }
                } else if (categoryIndex == 2) {
                    if (historyStore != null) {
                        playlist.clear();
                        Vector<String> history = historyStore.getAll();
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String string = history.get(i);
                            if (string.startsWith(AppConstants.serverUrl) && Movie.moviesById.get(string.substring(AppConstants.serverUrl.length())) != null) {
                                playlist.add(Movie.moviesById.get(string.substring(AppConstants.serverUrl.length())));
                            }
                        }
                        Vector<Movie> vector2 = playlist;
                        if (vector2 != null && !vector2.isEmpty() && currentIndex - 1 >= 0) {
                            currentIndex--;
                            movie = playlist.get(currentIndex);
                        }
                    }
                } else if (currentIndex - 1 >= 0) {
                    currentIndex--;
                    movie = channelList.get(currentIndex);
                }
                if (movie != null) {
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", movie.id);
                    fetchMovieInfo("previousmovie");
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Steps back in the list chosen by categoryIndex, stores the item as currentVod and
     * SharedState.current, and opens it directly or through StreamResolver. No paging is needed
     * when going back, since earlier items are already loaded.
     */
    public final void playPreviousInList() {
        try {
            if (categoryIndex == 0) {
                // At index 0, or without a current series and item, nothing happens.
                if (currentSeries == null || currentVod == null || currentIndex - 1 < 0) {
                    return;
                }
                currentIndex--;
                currentVod = SharedState.pending.get(currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
            } else if (categoryIndex == 1) {
                if (favouritesRepo == null) {
                    return;
                }
                Vector<VideoItem> favourites = favouritesRepo.getAll(AppConstants.favouritesKey);
                if (favourites.isEmpty() || currentIndex - 1 < 0) {
                    return;
                }
                currentIndex--;
                currentVod = favourites.get(currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
            } else if (categoryIndex == 2) {
                if (vodStore == null) {
                    return;
                }
                Vector<VideoItem> historyItems = new Vector<>();
                historyItems.clear();
                Vector<VideoItem> recentVodList = vodStore.getAll(AppConstants.favouritesKey);
                for (int i = recentVodList.size() - 1; i >= 0; i--) {
                    historyItems.add(recentVodList.get(i));
                }
                if (historyItems.isEmpty() || currentIndex - 1 < 0) {
                    return;
                }
                currentIndex--;
                currentVod = historyItems.get(currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
            } else {
                if (currentSeries == null || currentVod == null || currentIndex - 1 < 0) {
                    return;
                }
                currentIndex--;
                currentVod = currentSeries.items.get(currentIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {
                    if (streamLoader != null) {
                        streamLoader.cancelled = true;
                    }
                    streamLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(streamLoader).start();
                    return;
                }
            }
            // Reached only by branches that neither started a resolver nor returned.
            openMovie(currentVod.rating, currentVod.url, currentVod.poster, currentVod.title, "previousmovie");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sets favouriteLabel and the icon from whether favouritesRepo holds currentVod's index; both
     * stay unset when the repository or the item is missing.
     */
    public final void updateVodFavouriteState() {
        FavouritesRepo favList = this.favouritesRepo;
        if (favList != null && currentVod != null) {
            if (favList.contains(currentVod.index, AppConstants.favouritesKey)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                return;
            }
            favouriteLabel = getResources().getString(R.string.add_fav);
            favouriteIcon.setBackgroundResource(R.drawable.favourite);
        }
    }

    /**
     * Builds the screen, reads the launch extras and starts playback. The helper calls run in a
     * fixed order, because later steps use the views and defaults the earlier ones set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        // The TV layout is chosen when HomeActivity.isTvDevice says so, based on the UI mode and
        // the screen density.
        int layoutResId = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.activity_ijk_tv_movies_player : R.layout.activity_ijk_box_movies_player;
        setContentView(layoutResId);
        // Tablets also have the action bar and the system bars hidden; every device keeps the
        // screen on and runs full screen.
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

        // timeFormatter must exist before progressRunnable first runs. initViews must come before
        // descText and the layouts are used below, and before the extras overwrite the genre, year
        // and streamId defaults that it sets.
        timeFormatter = new ProgressCalculator();
        initViews();
        setupVideoListeners();
        initializeClock();

        if (resumeStore == null) {
            resumeStore = new RecentDatabase(this);
        }
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                getIntent().getExtras().getString("seasonNameNumberIs");
            }
        } catch (Exception e) { e.printStackTrace(); }
        try {
            // Missing extras keep the field defaults: index 0 and category 0.
            if (getIntent().getExtras().containsKey("mIndex")) {
                currentIndex = getIntent().getExtras().getInt("mIndex");
            }
            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }
            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + currentIndex);
        } catch (Exception e) { e.printStackTrace(); }
        try {
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId = getIntent().getExtras().getString("streamId");
            }
            if (getIntent().getExtras().containsKey("mGenre")) {
                genre = getIntent().getExtras().getString("mGenre");
            }
            if (getIntent().getExtras().containsKey("mYear")) {
                year = getIntent().getExtras().getString("mYear");
            }
        } catch (Exception e) { e.printStackTrace(); }

        logoImage = findViewById(R.id.player_vod_logo);
        titleText = findViewById(R.id.player_vod_name);
        upperTitleText = findViewById(R.id.upper_movie_name);
        yearGenreText = findViewById(R.id.player_vod_year_genre);
        url = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        // An empty or missing description shows N/A and leaves the field empty.
        if (description != null && !description.isEmpty()) {
            descText.setText(description);
        } else {
            descText.setText("N/A");
            description = "";
        }
        // movieName is the resume key, so all items launched without a name extra share the empty
        // key.
        if (getIntent().getExtras().containsKey("name")) {
            movieName = getIntent().getStringExtra("name");
        } else {
            movieName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            titleText.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
            upperTitleText.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            titleText.setText("");
            upperTitleText.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodePosition);
        try {
            com.bumptech.glide.RequestBuilder<Drawable> request;
            ImageView target;
            // The isTv extra switches to the live layout and its poster view; otherwise the VOD
            // layout shows the logo, or a placeholder when there is no logo extra.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logo = getIntent().getExtras().getString("logo");
                request = com.bumptech.glide.Glide.with(this).load(logo).placeholder(R.drawable.placefinal);
                target = livePoster;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logo = getIntent().getExtras().getString("logo");
                    request = com.bumptech.glide.Glide.with(this).load(logo).placeholder(R.drawable.placeholderblue1);
                } else {
                    request = com.bumptech.glide.Glide.with(this).load(R.drawable.placeholderblue1);
                }
                target = logoImage;
            }
            request.into(target);
        } catch (Exception e) { e.printStackTrace(); }

        try {
            // The m3uplay portal keeps favourites as serverUrl-prefixed ids; every other portal
            // uses favouritesRepo, keyed by the item.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    updateFavouriteState();
                } else {
                    updateVodFavouriteState();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    yearGenreText.setText(year + "   " + genre);
                } else if (currentVod == null) {
                    yearGenreText.setText("");
                } else {
                    yearGenreText.setText(currentVod.year2 + "   " + currentVod.genre);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Hides the value bubble several times while the bar settles, and hides the sample image
        // after one second.
        hideCount = 0;
        new Handler().postDelayed(hideSeekRunnable, 100L);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000L);
        playChannel(url, true);

        // The bar runs from 0 to 100 so progressPercent values can be set directly; the progress
        // loop starts 500 ms later.
        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        handler.postDelayed(progressRunnable, 500L);

        progressBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekEvent) {
                if (!seekEvent.fromUser) {
                    return;
                }
                long duration = videoView.getDuration();
                Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekEvent.progress);
                // Maps the bar's progress plus one back to a position in ms. Only changes made by
                // the user, flagged by seekEvent.fromUser, trigger a seek.
                int target = timeFormatter.toPosition(seekEvent.progress + 1, duration);
                videoView.seekTo(target);
                long total = videoView.getDuration();
                long current = videoView.getCurrentPosition();
                // Same position, '/-', remaining-time format as progressRunnable, with the
                // position capped at the duration.
                TextView textView = durationLabel;
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(current > total ? timeFormatter.formatTime(total) : timeFormatter.formatTime(current));
                sb.append("/-");
                sb.append(timeFormatter.formatTime(total - current));
                textView.setText(sb.toString());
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
                // Bits 4 and 2 are the fullscreen and hide-navigation flags; when either is
                // cleared, the bars are hidden again, which hideSystemUi does only on tablets.
                if ((visibility & 4) != 0 && (visibility & 2) != 0) {
                    return;
                }
                hideSystemUi();
            }
        });
        try {
            // sFocus tells which button started this instance. For next or previous, that button
            // keeps focus and the bar's thumb is hidden; otherwise the bar takes focus and its
            // focus listener shows the thumb.
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals("nextmovie")) {
                nextIcon.requestFocus();
            } else if (sFocus.equals("previousmovie")) {
                prevIcon.requestFocus();
            } else {
                progressBar.requestFocus();
                return;
            }
            progressBar.hideThumb(true);
            progressBar.invalidate();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Finds and wires the overlay views, sets up the D-pad focus chain, resets the seek state and
     * opens the stores. It also stores the rounded screen sizes in the static fields.
     */
    private void initViews() {
        playbackSpeedText = findViewById(R.id.playback_speed);
        playbackSpeedImage = findViewById(R.id.playback_speed_img);
        hideSpeedViews();
        progressBar = findViewById(R.id.progressBar);
        ImageView downArrow = findViewById(R.id.down_arrow);
        // After one second, the bar is stretched to the full width of its row.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000L);
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The thumb is drawn only while the bar has focus.
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    seekbarFocused = true;
                    progressBar.hideThumb(false);
                    progressBar.invalidate();
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: false");
                    seekbarFocused = false;
                    progressBar.hideThumb(true);
                    progressBar.invalidate();
                }
            }
        });
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekText = findViewById(R.id.sec_forward);
        resolutionText = findViewById(R.id.channel_resolution);
        TextView tvResolutionText = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        descText = findViewById(R.id.vod_desc);
        TextView vodQualityFull = findViewById(R.id.vod_quality_full);
        TextView vodQualityHd = findViewById(R.id.vod_quality_hd);
        TextView vodQuality4k = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        backIcon = findViewById(R.id.movie_back);
        audioIcon = findViewById(R.id.movie_audiotrack);
        favouriteIcon = findViewById(R.id.movie_favourite);
        subtitleIcon = findViewById(R.id.movie_subtitle);
        zoomIcon = findViewById(R.id.movie_zoom);
        settingsIcon = findViewById(R.id.movie_settings);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        // Down from the bar goes to play/pause, and up from each button returns to the bar; the
        // next and previous buttons point at each other on the sides.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        backIcon.setNextFocusUpId(R.id.progressBar);
        audioIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        settingsIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusLeftId(R.id.next_icon);
        nextIcon.setNextFocusRightId(R.id.prev_icon);
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // During a seek, disableFocus makes the buttons unfocusable, so down focus is
                // pointed at the bar itself, and seekResetRunnable later restores play/pause as
                // the target. The listener returns false, so the key still reaches the activity.
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (playPauseIcon.isFocusable()) return false;
                progressBar.setNextFocusDownId(R.id.progressBar);
                return false;
            }
        });
        username = AppConstants.username;
        password = AppConstants.password;
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsShown = false;
        forwardIncrement = 10;
        backwardIncrement = 10;
        seekCount = 0;
        forwardSeconds = 0;
        backwardSeconds = 0;
        isForward = false;
        isBackward = false;
        firstPlay = true;
        seekbarFocused = false;
        genre = "";
        year = "";
        streamId = "";
        // The item and its list come from SharedState, filled in by the screen or instance that
        // started this one.
        currentVod = SharedState.current;
        currentSeries = SharedState.currentItem;
        favouritesRepo = new FavouritesRepo(this);
        vodStore = new SeriesFavouritesRepo(this);
        favouritesList = new FavouritesStore(this);
        historyStore = new HistoryStore(this);
        String baseUrl = AppConstants.baseUrl;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Heights from 1001 to 1399 become 1080 and from 651 to 799 become 720; widths from 1851
        // to 1999 become 1920 and from 1201 to 1349 become 1280; other values stay as they are.
        // For example, a height of 1200 becomes 1080.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
    }

    /**
     * Routes the player's error, completion and prepared callbacks to this activity, with no media
     * controller attached. The video view is not focusable, so D-pad focus never rests on it.
     */
    private void setupVideoListeners() {
        videoView = findViewById(R.id.movie);
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setFocusable(false);
    }

    /**
     * Fills the day, date and time labels right away and starts clockRunnable, which refreshes
     * them every 20 s.
     */
    private void initializeClock() {
        try {
            dayText = findViewById(R.id.vod_day);
            dateText = findViewById(R.id.vod_date);
            timeText = findViewById(R.id.vod_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            dayText.setText(dayFormat.format(calendar.getTime()));
            dateText.setText(dateFormat.format(calendar.getTime()));
            timeText.setText(timeFormat.format(calendar.getTime()));
            new Handler().postDelayed(clockRunnable, 20000L);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Removes focus from every overlay button while a D-pad seek runs, so left and right keep
     * reaching onKeyDown; enableFocus undoes it.
     */
    public final void disableFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            backIcon.setFocusable(false);
            audioIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            settingsIcon.setFocusable(false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Queues the chunk range unless an equal DownloadItem is already waiting or running, then
     * tries to start the queue. For example, two requests for chunk 2 to 3 of the same category
     * queue it only once.
     */
    public void queueDownload(Category category, int start, int end) {
        DownloadItem item = new DownloadItem(category, start, end);
        boolean found = false;
        for (DownloadItem queued : downloadQueue) {
            if (queued.equals(item)) {
                Log.d("downloads", "found same download item " + start + " " + end);
                found = true;
                break;
            }
        }
        if (!found) {
            downloadQueue.add(item);
        }
        dequeueDownload();
    }

    // One queue for every info request of this screen; a new one each call would start threads
    // that are never stopped.
    private com.android.volley.RequestQueue infoQueue;

    /**
     * Posts requestParams as a form to the API and, on success, opens the movie through
     * openM3uMovie with source as the focus hint. A field missing from info becomes 'n/a', while a
     * missing movie_data or one of its keys ends in the catch and nothing opens. Network errors
     * are only logged.
     */
    public final void fetchMovieInfo(final String source) {
        if (infoQueue == null) {
            infoQueue = Volley.newRequestQueue(this);
        }
        infoQueue.add(new com.android.volley.toolbox.StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject jsonobject = new JSONObject(body);
                    JSONObject info = jsonobject.getJSONObject("info");
                    String logo = info.has("movie_image") ? info.getString("movie_image") : "n/a";
                    String genre = info.has("genre") ? info.getString("genre") : "n/a";
                    String desc = info.has("plot") ? info.getString("plot") : "n/a";
                    String releaseDate = info.has("releasedate") ? info.getString("releasedate") : "n/a";
                    JSONObject movieData = jsonobject.getJSONObject("movie_data");
                    String streamId = movieData.getString("stream_id");
                    String originalTitle = movieData.getString("name");
                    String extension = movieData.getString("container_extension");
                    // The stream address is
                    // serverUrl/movie/username/password/stream_id.container_extension; for
                    // example, stream_id 123 with extension mkv ends in /123.mkv.
                    String movieUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + extension;
                    openM3uMovie(movieUrl, desc, logo, originalTitle, source, streamId, genre, releaseDate);
                } catch (Exception jsone) {
                    jsone.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/x-www-form-urlencoded");
                return map;
            }

            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the map is copied as it
                // stands at that moment; with no parameters it returns null.
                if (requestParams == null) {
                    return null;
                }
                HashMap<String, String> paramsCopy = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    paramsCopy.put(key, requestParams.get(key));
                }
                return paramsCopy;
            }
        });
    }

    /**
     * Hides the system bars again only on tablets; other devices rely on the fullscreen window
     * flag.
     */
    public void hideSystemUi() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Hides the speed badge; resetSeekState calls this, and setPlaybackSpeed shows the badge
     * again.
     */
    public final void hideSpeedViews() {
        try {
            playbackSpeedImage.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sends a favourite press to the store that matches the portal extra; without a portal extra
     * nothing happens.
     */
    public final void onFavouriteClicked() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    toggleM3uFavourite();
                } else {
                    toggleVodFavourite();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Adds or removes serverUrl + streamId in favouritesList, deciding by favouriteLabel, and
     * updates the label, the icon and the toast to match.
     */
    public final void toggleM3uFavourite() {
        try {
            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                if (favouritesList != null) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouritesList.add(AppConstants.serverUrl + streamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (favouritesList != null) {
                        favouriteLabel = getResources().getString(R.string.add_fav);
                        favouritesList.remove(AppConstants.serverUrl + streamId);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Records the current streamId in the history store, then starts a new instance with portal
     * 'm3uplay' and the fetched details, and finishes this one. addToFavourites writes the id of
     * the movie that is playing now, not the one being opened.
     */
    public void openM3uMovie(String movieUrl, String description, String logo, String movieName, String _mSource, String streamId, String mGenre, String year) {
        try {
            addToFavourites();
        } catch (Exception e) { e.printStackTrace(); }
        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
        ii.putExtra("url", movieUrl);
        ii.putExtra("name", movieName);
        ii.putExtra("description", description);
        ii.putExtra("orgName", movieName);
        ii.putExtra("logo", logo);
        ii.putExtra("vodOrSeries", "vod");
        ii.putExtra("mIndex", currentIndex);
        ii.putExtra("catIndex", categoryIndex);
        ii.putExtra("sFocus", _mSource);
        ii.putExtra("streamId", streamId);
        ii.putExtra("mGenre", mGenre);
        ii.putExtra("mYear", year);
        ii.putExtra("portal", "m3uplay");
        startActivity(ii);
        finish();
    }

    /**
     * Pauses, keeps the controls visible and sets controlsHidden so the auto-hide poll stops;
     * fast-forward and rewind call this before changing speed.
     */
    public final void pauseIfPlaying() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                if (videoView != null) {
                    videoView.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Clears the error flag and loads streamUrl into the player with fixed User-Agent and
     * X-User-Agent headers; playback itself starts in onPrepared.
     */
    public void playChannel(String streamUrl, boolean firstLoad) {
        try {
            Log.d("ExoNewMoviesPlayerAct", "playChannel: " + firstLoad);
            playbackError = false;
            HashMap<String, String> params = new HashMap<>();
            params.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            params.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            if (mediaController == null) {
                // The controller is kept permanently hidden; the activity draws its own controls
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {
                        hide();
                    }
                };
                mediaController.hide();
            }
            videoView.setVideoURI(Uri.parse(streamUrl), params);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Applies any pending seek at once, clears the seek and speed state, then switches between
     * play and pause. Pausing shows the full overlay and stops the auto-hide poll; playing hides
     * the top bar and restarts the control row's five-second timer.
     */
    public void togglePlayPause() {
        try {
            if (seekLayout.getVisibility() == View.VISIBLE) {
                // Setting lastSeekTime to 0 makes seekResetRunnable's 1000 ms check pass, so
                // calling run applies the seek right away.
                lastSeekTime = 0L;
                seekResetRunnable.run();
            }
            resetSeekState();
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        videoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else if (videoView != null) {
                    videoView.start();
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsShown = false;
                    showControls();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Picks the next-item routine from the portal extra: abnormal_series, abnormal and m3uplay
     * each have their own, and other portals use playNextInList unless a vivaVod extra is present.
     * Without a portal extra nothing happens.
     */
    public final void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                // The abnormal portals start a fresh player with the next entry's address, name
                // and index.
                if (portal.equals("abnormal_series")) {
                    playNextM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playNextM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextStalkerMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playNextInList();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Walks M3uMoviesActivity.displayedItems. History gets serverUrl + the entry id only if that
     * key is absent, and the new instance gets an empty description, logo, genre and year. At the
     * last entry nothing changes.
     */
    public final void playNextM3uMovie() {
        try {
            Vector<Channel> channels = M3uMoviesActivity.displayedItems;
            if (channels != null && !channels.isEmpty()) {
                int len = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uMoviePlease: " + currentIndex + " " + len);
                if (currentIndex + 1 < len) {
                    currentIndex++;
                    Channel entry = M3uMoviesActivity.displayedItems.get(currentIndex);
                    if (entry != null) {
                        HistoryStore historyStore2 = historyStore;
                        if (historyStore2 != null && !historyStore2.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            historyStore.add(AppConstants.serverUrl + entry.id);
                        }
                        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
                        ii.putExtra("url", entry.url);
                        ii.putExtra("name", entry.name);
                        ii.putExtra("description", "");
                        ii.putExtra("orgName", entry.name);
                        ii.putExtra("logo", "");
                        ii.putExtra("vodOrSeries", "vod");
                        ii.putExtra("mIndex", currentIndex);
                        ii.putExtra("catIndex", categoryIndex);
                        ii.putExtra("sFocus", "natural");
                        ii.putExtra("streamId", entry.id);
                        ii.putExtra("mGenre", "");
                        ii.putExtra("mYear", "");
                        ii.putExtra("portal", "abnormal");
                        startActivity(ii);
                        finish();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Same as playNextM3uMovie over M3uTvSeriesActivity.seriesList, keeping portal
     * 'abnormal_series' for the following step.
     */
    public final void playNextM3uSeries() {
        try {
            Vector<Channel> channels = M3uTvSeriesActivity.seriesList;
            if (channels != null && !channels.isEmpty()) {
                int len = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uSeriesPlease: " + currentIndex + " " + len);
                if (currentIndex + 1 < len) {
                    currentIndex++;
                    Channel entry = M3uTvSeriesActivity.seriesList.get(currentIndex);
                    if (entry != null) {
                        HistoryStore historyStore2 = historyStore;
                        if (historyStore2 != null && !historyStore2.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            historyStore.add(AppConstants.serverUrl + entry.id);
                        }
                        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
                        ii.putExtra("url", entry.url);
                        ii.putExtra("name", entry.name);
                        ii.putExtra("description", "");
                        ii.putExtra("orgName", entry.name);
                        ii.putExtra("logo", "");
                        ii.putExtra("vodOrSeries", "vod");
                        ii.putExtra("mIndex", currentIndex);
                        ii.putExtra("catIndex", categoryIndex);
                        ii.putExtra("sFocus", "natural");
                        ii.putExtra("streamId", entry.id);
                        ii.putExtra("mGenre", "");
                        ii.putExtra("mYear", "");
                        ii.putExtra("portal", "abnormal_series");
                        startActivity(ii);
                        finish();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Backward counterpart of playNext, with the same routing by portal.
     */
    public final void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousStalkerMovie();
                } else if (!getIntent().getExtras().containsKey("vivaVod")) {
                    playPreviousInList();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Steps back through M3uMoviesActivity.displayedItems, recording history the same way; at
     * index 0 nothing happens.
     */
    public final void playPreviousM3uMovie() {
        try {
            Vector<Channel> channels = M3uMoviesActivity.displayedItems;
            if (channels != null && !channels.isEmpty()) {
                int len = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uMoviePlease: " + currentIndex + " " + len);
                if (currentIndex - 1 >= 0) {
                    currentIndex--;
                    Channel entry = M3uMoviesActivity.displayedItems.get(currentIndex);
                    if (entry != null) {
                        HistoryStore historyStore2 = historyStore;
                        if (historyStore2 != null && !historyStore2.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            historyStore.add(AppConstants.serverUrl + entry.id);
                        }
                        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
                        ii.putExtra("url", entry.url);
                        ii.putExtra("name", entry.name);
                        ii.putExtra("description", "");
                        ii.putExtra("orgName", entry.name);
                        ii.putExtra("logo", "");
                        ii.putExtra("vodOrSeries", "vod");
                        ii.putExtra("mIndex", currentIndex);
                        ii.putExtra("catIndex", categoryIndex);
                        ii.putExtra("sFocus", "natural");
                        ii.putExtra("streamId", entry.id);
                        ii.putExtra("mGenre", "");
                        ii.putExtra("mYear", "");
                        ii.putExtra("portal", "abnormal");
                        startActivity(ii);
                        finish();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Steps back through M3uTvSeriesActivity.seriesList with portal 'abnormal_series'; at index 0
     * nothing happens.
     */
    public final void playPreviousM3uSeries() {
        try {
            Vector<Channel> channels = M3uTvSeriesActivity.seriesList;
            if (channels != null && !channels.isEmpty()) {
                int len = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uSeriesPlease: " + currentIndex + " " + len);
                if (currentIndex - 1 >= 0) {
                    currentIndex--;
                    Channel entry = M3uTvSeriesActivity.seriesList.get(currentIndex);
                    if (entry != null) {
                        HistoryStore historyStore2 = historyStore;
                        if (historyStore2 != null && !historyStore2.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            historyStore.add(AppConstants.serverUrl + entry.id);
                        }
                        Intent ii = new Intent(this, IjkBoxPlayerActivity.class);
                        ii.putExtra("url", entry.url);
                        ii.putExtra("name", entry.name);
                        ii.putExtra("description", "");
                        ii.putExtra("orgName", entry.name);
                        ii.putExtra("logo", "");
                        ii.putExtra("vodOrSeries", "vod");
                        ii.putExtra("mIndex", currentIndex);
                        ii.putExtra("catIndex", categoryIndex);
                        ii.putExtra("sFocus", "natural");
                        ii.putExtra("streamId", entry.id);
                        ii.putExtra("mGenre", "");
                        ii.putExtra("mYear", "");
                        ii.putExtra("portal", "abnormal_series");
                        startActivity(ii);
                        finish();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Ends any seek direction and speed mode: the speed returns to 1x, both tickers stop, the
     * first-press flags are set again and the badge is hidden.
     */
    public final void resetSeekState() {
        isForward = false;
        isBackward = false;
        // wasForward and wasBackward become true 150 ms later, so the next seek step after that
        // reads its base from the playing position again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wasForward = true;
                wasBackward = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150L);
        currentSpeed = 1.0f;
        firstForward = true;
        firstRewind = true;
        isFastForwarding = false;
        isRewinding = false;
        hideSpeedViews();
    }

    /**
     * Wraps the base context with LocaleContextWrapper, so resources load in the locale it
     * applies.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * Sets favouriteLabel and the icon from whether favouritesList holds serverUrl + streamId;
     * onCreate calls it after reading the streamId extra.
     */
    public final void updateFavouriteState() {
        FavouritesStore favList = this.favouritesList;
        if (favList != null) {
            Vector<String> favourites = favList.getAll();
            ImageView icon;
            int resId;
            if (favourites.contains(AppConstants.serverUrl + streamId)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                icon = this.favouriteIcon;
                resId = R.drawable.favorite_red;
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                icon = this.favouriteIcon;
                resId = R.drawable.favourite;
            }
            icon.setBackgroundResource(resId);
        }
    }

    /**
     * Each press pauses the video and raises the rewind speed through 2, 4, 8, 16 and 32, then
     * back to 2. The first press of a session runs resetSeekState, which stops any fast-forward
     * and sets the speed to 1, so that press starts rewinding at 2 and begins rewindRunnable after
     * 300 ms.
     */
    public final void onRewindPressed() {
        try {
            if (firstRewind) {
                resetSeekState();
                firstRewind = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e2) { e2.printStackTrace(); }
            controlsHidden = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.backward_color);
            float f = currentSpeed;
            // Only the step up from 1x starts the ticker; later steps only change the step size
            // the ticker reads.
            if (f == 1.0f) {
                setPlaybackSpeed(2.0f);
                isRewinding = true;
                new Handler().postDelayed(rewindRunnable, 300L);
            } else if (f == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (f == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (f == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (f == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (f == 32.0f) {
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Forward counterpart of onRewindPressed, driving fastForwardTick. A forward press after
     * rewinding stops the rewind through resetSeekState, because firstForward is still set.
     */
    public final void onForwardPressed() {
        try {
            if (firstForward) {
                resetSeekState();
                firstForward = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e2) { e2.printStackTrace(); }
            controlsHidden = true;
            playbackSpeedImage.setBackgroundResource(R.drawable.forward_color);
            float f = currentSpeed;
            if (f == 1.0f) {
                setPlaybackSpeed(2.0f);
                isFastForwarding = true;
                new Handler().postDelayed(fastForwardTick, 300L);
            } else if (f == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (f == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (f == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (f == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (f == 32.0f) {
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Stores currentSpeed and shows it as ' x N'. Nothing here changes the player's own rate; the
     * value only sets the size of the ticker steps. currentSpeed is stored before the label is
     * chosen, and for 1x the badge can be hidden 1.5 s later, depending on speedResetPending.
     */
    public final void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            this.currentSpeed = speed;
            if (speed == 1.0f) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedResetPending) {
                            hideSpeedViews();
                            speedResetPending = true;
                        }
                    }
                }, 1500L);
            } else {
                String label;
                if (speed == 2.0f) {
                    speedResetPending = false;
                    label = " x 2";
                } else if (speed == 4.0f) {
                    speedResetPending = false;
                    label = " x 4";
                } else if (speed == 8.0f) {
                    speedResetPending = false;
                    label = " x 8";
                } else if (speed == 16.0f) {
                    speedResetPending = false;
                    label = " x 16";
                } else {
                    if (speed != 32.0f) {
                        return;
                    }
                    speedResetPending = false;
                    label = " x 32";
                }
                playbackSpeedText.setText(label);
                showSpeedViews();
            }
        }
    }

    // Lists the audio tracks; picking one restarts the stream and selects that track once it is prepared
    public final void showAudioTracks() {
        try {
            final Dialog dialog = new Dialog(this);
            // Layout and adapter follow the TV check: the TV path uses EpisodeListAdapter and the
            // other path TvEpisodeListAdapter, and both list audioLanguages.
            View dialogView = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.series_tv_episode_listview, null) : getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            ListView lv = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lv.setAdapter(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)
                    ? new EpisodeListAdapter(this, R.layout.series_tv_episode_listitems, audioLanguages)
                    : new TvEpisodeListAdapter(this, R.layout.series_episode_listitems, audioLanguages));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    try {
                        // Saves the position and the chosen track, then reloads the same url.
                        // onPrepared seeks back to the saved position, and processMediaInfo
                        // selects the track once video rendering starts.
                        savedPosition = videoView.getCurrentPosition();
                        pendingTrackSelect = true;
                        pendingTrackIndex = audioTrackIndexes.get(audioLanguages.get(i)).intValue();
                        videoView.stopPlayback();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        params.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(url), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedViews() {
        try {
            playbackSpeedImage.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Asks before leaving the player: yes runs exitPlayer, which saves the resume position and
     * finishes; no just closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            int resId;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                resId = R.layout.exit_player_dialog_tv;
            } else {
                resId = R.layout.exit_player_dialog;
            }
            View dialogView = getLayoutInflater().inflate(resId, null);
            Button yesbtn = (Button) dialogView.findViewById(R.id.exit_ok_button);
            Button nobtn = (Button) dialogView.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        exitPlayer(IjkBoxPlayerActivity.this);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            try {
                dialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the control row and starts the auto-hide poll; when the row is already up with the
     * poll running, it only refreshes lastTouchTime, so repeated calls just extend the timer.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsShown) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsShown = true;
            new Handler().postDelayed(hideControlsRunnable, 200L);
            lastTouchTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends overlay button clicks to the speed, exit, favourite, next, previous and play/pause
     * handlers.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.backward_icon:
                    onRewindPressed();
                    break;
                case R.id.forward_icon:
                    onForwardPressed();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        onFavouriteClicked();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When playback ends normally, removes the resume entry so the next open starts at 0, then
     * stops playback; after an error the entry stays.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        hideSystemUi();
        try {
            if (!playbackError) {
                String key = movieName;
                if (resumeStore.getRecentNames().contains(key)) {
                    resumeStore.deleteRecent(key);
                }
                playbackError = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isDestroyed stops the clock and progress loops, and makes a chunk download that finishes
     * later skip its queue update.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Flags the error for onCompletion and returns false, so the error is reported as not handled
     * here.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d("ExoNewMoviesPlayerAct", "onError: " + videoView.getCurrentPosition());
        playbackError = true;
        hideSystemUi();
        return false;
    }

    /**
     * Maps remote keys to player actions. Codes 4, 82, 19 and 20, 21, 22 and 23 are Android's
     * back, menu, up and down, left, right and centre keys. Back and menu always return true; most
     * other keys also reach super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            // Back first ends a fast-forward or rewind, applying its seek and resuming; next it
            // hides a visible control row; only when neither is shown does it ask to exit.
            if (playbackSpeedImage.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsShown = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == 82) {
            try {
                showAudioTracks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (keyCode == 20 || keyCode == 19) {
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();
        } else if (keyCode == 23) {
            // When a button has focus, its click handler acts, so the key is consumed here rather
            // than toggling playback a second time.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused() || backwardIcon.isFocused()
                    || favouriteIcon.isFocused() || audioIcon.isFocused() || subtitleIcon.isFocused() || zoomIcon.isFocused() || settingsIcon.isFocused()
                    || backIcon.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == 21) {
            // Left seeks when the controls are hidden or the bar has focus; otherwise it only
            // shows the controls and lets focus move.
            if (controlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableFocus();
                startBackwardSeek();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == 22) {
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                disableFocus();
                startForwardSeek();
            } else if (!seekbarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                disableFocus();
                startForwardSeek();
            }
        } else if (keyCode != AppConstants.KEY_PLAY && keyCode != AppConstants.KEY_PAUSE) {
            if (keyCode == AppConstants.keyStop) {
                try {
                    if (videoView != null) {
                        showExitDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyInfo) {
                try {
                    // Info toggles the whole overlay; either way, controlsHidden stops the
                    // auto-hide poll, so the overlay stays as it was set.
                    if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                        controlsHidden = true;
                    } else {
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                    controlsShown = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyFavourite) {
                try {
                    onFavouriteClicked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyNext) {
                try {
                    playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyPrevious) {
                try {
                    playPrevious();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyFastForward) {
                try {
                    onForwardPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyRewind) {
                try {
                    onRewindPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the release of the centre key; its press is handled in onKeyDown.
        if (keyCode == 23) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clears the seek state and stops playback whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resetSeekState();
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Collects the audio tracks and applies a pending track selection
    private void processTrackInfo(IjkTrackInfo[] trackInfoArray) {
        this.audioLanguages.clear();
        this.audioTrackIndexes.clear();
        Log.d("ExoNewMoviesPlayerAct", "onInfoooo: " + trackInfoArray.length);
        for (int i = 0; i < trackInfoArray.length; i++) {
            Log.d("ExoNewMoviesPlayerAct", "onInfo inside: " + trackInfoArray[i].getLanguage() + " " + trackInfoArray[i].getTrackType() + " " + trackInfoArray[i].getInfoInline());
            // Track type 2 is the audio type in ijkplayer's track info, and i is the track's
            // position in the player's list, which selectTrack expects.
            if (trackInfoArray[i].getTrackType() == 2) {
                this.audioLanguages.add(trackInfoArray[i].getLanguage());
                this.audioTrackIndexes.put(trackInfoArray[i].getLanguage(), i);
            }
        }
    }

    /**
     * Keeps a reference to the player and refreshes the audio list; after a switch from
     * showAudioTracks, it replaces the selected audio track with the chosen one.
     */
    private void processMediaInfo(IMediaPlayer iMediaPlayer) {
        this.mediaPlayer = (IjkMediaPlayer) iMediaPlayer;
        IjkTrackInfo[] trackInfo = this.mediaPlayer.getTrackInfo();
        processTrackInfo(trackInfo);
        if (this.pendingTrackSelect) {
            Log.d("ExoNewMoviesPlayerAct", "onPrepared: on info" + this.pendingTrackIndex + " " + this.mediaPlayer.getSelectedTrack(2));
            this.mediaPlayer.deselectTrack(this.mediaPlayer.getSelectedTrack(2));
            this.mediaPlayer.selectTrack(this.pendingTrackIndex);
        }
    }

    /**
     * Shows the video size, listens for rendering start so it can read the tracks, and starts
     * playback; on the first prepare it offers to resume from the stored position.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        hideSystemUi();
        try {
            if (resolutionText != null) {
                String res = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                resolutionText.setText(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Info code 3 is IMediaPlayer's video-rendering-start event.
                if (what == 3) {
                    processMediaInfo(iMediaPlayer);
                }
                return true;
            }
        });
        Log.d("ExoNewMoviesPlayerAct", "onPrepared: " + savedPosition + " " + videoView.getDuration());
        // After an audio switch the stream starts again from 0, so it seeks back to savedPosition
        // when that lies within the duration.
        if (savedPosition <= videoView.getDuration() && pendingTrackSelect) {
            videoView.start();
            videoView.seekTo(savedPosition);
        } else {
            videoView.start();
        }
        if (firstPlay) {
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            currentKey = movieName;
            if (resumeStore.getRecentNames().contains(currentKey)) {
                // Stored times are millisecond strings; a stored time beyond the duration shows no
                // dialog.
                final int channelTime = Integer.parseInt(resumeStore.getRecentTime(currentKey));
                Log.d("Vemo", "channelTime: " + channelTime + " " + videoView.getDuration());
                // Offer to resume from the stored position
                if (channelTime <= videoView.getDuration()) {
                    // Playback pauses while the dialog is open: resume seeks to the stored time,
                    // and start over deletes the entry and plays from 0.
                    videoView.pause();
                    controlsHidden = true;
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    final Dialog dialog = new Dialog(this);
                    int resId;
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        resId = R.layout.app_player_dialog_tv;
                    } else {
                        resId = R.layout.app_player_dialog;
                    }
                    View dialogView = getLayoutInflater().inflate(resId, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    Button yesbtn = (Button) dialogView.findViewById(R.id.dialog_resume);
                    Button nobtn = (Button) dialogView.findViewById(R.id.dialog_start);
                    dialog.setCancelable(true);
                    yesbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                resetSeekState();
                                videoView.start();
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControls();
                                videoView.seekTo(channelTime);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                    nobtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                resumeStore.deleteRecent(currentKey);
                                videoView.start();
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControls();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            } else {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                showControls();
            }
            firstPlay = false;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Writes serverUrl + streamId into historyStore if it is not there yet.
     */
    public final void addToFavourites() {
        try {
            HistoryStore historyStore = this.historyStore;
            if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + streamId)) {
                this.historyStore.add(AppConstants.serverUrl + streamId);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Lists strings in series_tv_episode_listitems rows and reuses recycled rows through
     * EpisodeViewHolder; the layout passed to the constructor is used only by the ArrayAdapter
     * base.
     */
    public class TvEpisodeListAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public TvEpisodeListAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = this.inflater.inflate(R.layout.series_tv_episode_listitems, null);
                holder.label = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            holder.label.setText(this.items.get(position).toString());
            return convertView;
        }
    }

    /**
     * Same as TvEpisodeListAdapter, but with series_episode_listitems rows.
     */
    public class EpisodeListAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeListAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeViewHolder holder;
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = this.inflater.inflate(R.layout.series_episode_listitems, null);
                holder.label = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }
            holder.label.setText(this.items.get(position).toString());
            return convertView;
        }
    }

    /**
     * Keeps a row's label so recycled rows skip findViewById.
     */
    public class EpisodeViewHolder {
        public TextView label;

        public EpisodeViewHolder() {
        }
    }

    // Resolves a playable link for an item on a worker thread, retrying once after a 403
    public class StreamResolver implements Runnable {
        /**
         * Set from the main thread before a newer resolver starts; it is checked once the loop
         * ends, before anything is posted to the UI.
         */
        public boolean cancelled;
        public String resolvedUrl;
        public Context context;
        public VideoItem item;
        public String sourceTag;

        /**
         * Logs in when no base URL is cached or a retry is due, then asks the portal for a
         * playable link. A 403 triggers one more login and request, so at most two requests are
         * made; for example, a 403 followed by a success runs the loop twice. A failed login ends
         * the loop with an empty result.
         */
        @Override
        public void run() {
            resolvedUrl = "";
            int retry = 0;
            int attempts = 0;
            do {
                if (retry != 0 || UrlHolderRunnable.url == null) {
                    int loginResult = StreamApi.authenticate(null, null, UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null), context);
                    if (loginResult == 2) {
                        break;
                    }
                    if (loginResult != 0) {
                        break;
                    }
                }
                // An absolute http, https, rtmp or rtsp address is replaced by
                // '/media/<description>.mpg'; any other rating is sent unchanged as the command.
                String cmd = "/media/" + item.description + ".mpg";
                String type = item.country;
                if (!item.rating.startsWith("http://") && !item.rating.startsWith("https://") && !item.rating.startsWith("rtmp://")
                        && !item.rating.startsWith("rtsp://")) {
                    cmd = item.rating;
                }
                resolvedUrl = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, cmd, type, "");
                if (StreamApi.lastStatus == 403 && ++attempts < 2) {
                    retry = 1;
                } else {
                    retry = 0;
                }
            } while (retry != 0 && !cancelled);
            if (cancelled) {
                return;
            }
            IjkBoxPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the item only when the last request ended with status 0, falling back
                    // to the item's own address when the resolved one is empty.
                    if (StreamApi.lastStatus == 0) {
                        openMovie(resolvedUrl != null && !resolvedUrl.isEmpty() ? resolvedUrl : item.rating, item.url, item.poster, item.title, sourceTag);
                    }
                }
            });
        }

        /**
         * sourceTag becomes the sFocus hint of the instance that openMovie starts.
         */
        public StreamResolver(Context ctx, String link, VideoItem item, String sourceTag) {
            this.context = ctx;
            this.item = item;
            this.sourceTag = sourceTag;
        }
    }

    /**
     * Loads one page range of a category into SharedState's pending list in the background;
     * queueDownload and dequeueDownload keep these tasks running one at a time.
     */
    public class ChunkDownloadTask extends AsyncTask<String, String, String> {
        public IjkBoxPlayerActivity player;
        public int start;
        public int end;
        public Category category;

        @Override
        protected String doInBackground(String... strings) {
            player.downloading = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // The portal login happens here only if no resolver or earlier task has cached the
            // URL. Any non-zero result skips the download silently.
            if (UrlHolderRunnable.url == null) {
                int loginResult = StreamApi.authenticate(null, null, UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null), player);
                if (loginResult == 2) {
                    return null;
                }
                if (loginResult != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    SharedState.addToPending(StreamApi.loadItems(null, null, UrlHolderRunnable.url, category, start, end));
                }
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!player.isDestroyed) {
                try {
                    Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");
                    // Drops the finished head of the queue and starts the next range; skipped once
                    // the activity is destroyed.
                    player.downloadQueue.remove(0);
                    player.downloading = false;
                    player.dequeueDownload();
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        public ChunkDownloadTask(IjkBoxPlayerActivity player, Category category, int start, int end) {
            this.player = player;
            this.start = start;
            this.end = end;
            this.category = category;
        }

        @Override
        protected void onProgressUpdate(String... strings) {
        }
    }

    /**
     * A queued page range; equals lets queueDownload skip repeats.
     */
    public class DownloadItem {
        public Category category;
        public int start;
        public int end;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) obj;
                Category other = item.category;
                // Two items without a category count as equal whatever their ranges; otherwise
                // they need the same iconUrl reference, names equal ignoring case, and the same
                // start and end.
                if (other == null && category == null) {
                    return true;
                }
                if (other != null && category != null) {
                    if (other.iconUrl != category.iconUrl) {
                        return false;
                    }
                    if (other.name.equalsIgnoreCase(category.name) && item.start == start && item.end == end) {
                        return true;
                    }
                }
            }
            return false;
        }

        public DownloadItem(Category category, int start, int end) {
            this.category = category;
            this.start = start;
            this.end = end;
        }
    }
}
