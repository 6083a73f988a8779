/*
 * Plays one movie or episode stream full screen with ExoPlayer and runs every on-screen control
 * itself, because the library's own controller is turned off. onCreate reads the title, address
 * and list position from the intent extras, and loadMediaSource then builds a new player whose
 * source kind depends on the address. progressTask, clockTask and hideControlsTask repost
 * themselves on the main thread to keep the bar, the clock and the control visibility current.
 * D-pad presses add up to a seek target held as basePosition plus a step count, and seekUpdateTask
 * applies it once a second passes with no press; the fast-forward and rewind buttons instead move
 * that target repeatedly at a chosen multiplier while playback is paused. Next and previous never
 * reuse this screen: each path works out the new list index, looks up an address where needed,
 * starts a new instance with fresh extras and finishes this one, while a static resumeStore keyed
 * by title keeps resume positions across instances.
 */
package com.calretec.link4k;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.RatioAdapter;
import app.adapter.RatioTvAdapter;
import app.adapter.TrackAdapter;
import app.adapter.TvTrackAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.calretec.link4k.M3uVod.M3uMoviesActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesActivity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.AppConstants;
import app.ui.Category;
import app.ui.RetryHostnameVerifier;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.TrackOption;
import app.ui.UrlHolderRunnable;
import app.ui.VideoItem;

import app.storage.FavouritesRepo;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.storage.RecentDatabase;
import app.storage.SeriesFavouritesRepo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import app.model.Channel;
import app.model.Movie;
import app.model.RatioOption;

import org.json.JSONObject;

import app.util.ProgressCalculator;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by every instance and created in onCreate only when still null. It holds resume
     * positions keyed by the display title, stored as strings of milliseconds, and is read at the
     * first rendered frame and written on exit and at the end of playback.
     */
    public static RecentDatabase resumeStore;
    /**
     * Kind of media source last built: hlsvideo, dashvideo or mpegvideo, set by loadMediaSource.
     * onPlayerError reads it to retry the stream as the other kind. Because the field is static,
     * its value carries into the next instance until that instance's loadMediaSource sets it
     * again.
     */
    public static String playerType = "videoextractor";
    /**
     * Screen size in pixels from the default display, snapped to 1080 or 720 tall and to 1920 or
     * 1280 wide when close to those values; the ranges are in onCreate.
     */
    public static int screenHeight;
    public static int screenWidth;

    public String resolutionText;
    /**
     * The address lookup currently running on its own thread. A newer lookup sets this one's
     * cancelled flag, so only the latest next or previous request launches a title.
     */
    public StreamResolver pendingLoader;
    public TextView resolutionLabel;
    public SeriesFavouritesRepo vodFavorites;
    public IndicatorSeekBar progressBar;
    /**
     * True while a hideControlsTask poll started by showControls is running for the visible
     * control bar. showControls checks it so a second poll is not started for the same bar.
     */
    public boolean controlsShowing;
    public TextView durationLabel;
    /**
     * Set by each forward step and cleared by the next rewind step, which then takes the forward
     * target as its base once before clearing it.
     */
    public boolean forwardPending;
    public ProgressCalculator timeFormatter;
    /**
     * True until the aspect ratio dialog first opens; that first opening builds the options and
     * marks the first entry.
     */
    public boolean aspectRatioPending;
    public String currentTitle;
    public String genre;
    public LinearLayout seekOverlay;
    public String year;
    public TextView secondsLabel;
    public String username;
    /**
     * Seconds added by forward steps since the current base was taken. The previewed and applied
     * target is basePosition plus this value times 1000.
     */
    public int seekSteps;
    public RatioAdapter ratioAdapter;
    public String password;
    /**
     * Seconds, zero or negative, added by rewind steps since the current base was taken; it is
     * added to basePosition in the same way as seekSteps.
     */
    public int backSeekSteps;
    public RatioTvAdapter ratioAdapterTv;
    /**
     * Form fields for the next info request. They are read by the request's getParams when the
     * request is sent, so they must be filled before loadVodInfo is called.
     */
    public HashMap<String, String> postParams;
    /**
     * Direction of the seek run in progress; seekUpdateTask applies the forward target or the
     * rewind target according to this flag and isSeekingBackward.
     */
    public boolean isSeekingForward;
    public TextView speedLabel;
    public String streamId;
    public boolean isSeekingBackward;
    public ImageView playbackSpeedImg;
    public HistoryStore seriesFavorites;
    public boolean resumeOnStart;
    public DisplayMetrics displayMetrics;
    public String streamUrl;
    public boolean isTablet;
    public Movie nextMovie;
    public int episodePosition;
    public TextView dayTextView;
    public TextView dateTextView;
    public TextView timeTextView;
    public ImageView vodLogo;
    public TextView vodNameView;
    /**
     * Uptime of the last seek step. seekUpdateTask waits until more than 1000 ms have passed since
     * this value before it applies the seek.
     */
    public long lastSeekTime;
    public TextView moviesName;
    public TextView yearGenreView;
    public String originalName;
    public TrackAdapter audioTrackAdapter;
    /**
     * Copy of the seek bar's focus state, kept by its focus listener. Left and right keys seek
     * only when this is set or when the control bar is gone.
     */
    public boolean seekbarFocused;
    public TvTrackAdapter audioTrackAdapterTv;
    public TextView descView;
    public TrackAdapter subtitleAdapter;
    public TextView channelResolutionText;
    public TvTrackAdapter subtitleAdapterTv;
    public ImageView livePoster;
    public String lastStreamId;
    public LinearLayout tvLayout;
    /**
     * Set once the screen is finishing or destroyed. It stops progressTask and clockTask from
     * reposting and keeps a finished page download from advancing the queue.
     */
    public boolean isDestroyed;
    public LinearLayout vodLayout;
    /**
     * Cleared in onPause and set in onResume, onRestart and resetFields. A new media source is
     * prepared and started only while this is set, both on first load and on error retries.
     */
    public boolean isActive;
    public TextView fullHdView;
    /**
     * Counts playback errors since the last rendered first frame; onPlayerError uses it to choose
     * between a retry and a message.
     */
    public int mainErrorCount;
    public TextView hdView;
    public PlayerView playerView;
    public TextView uhdView;
    public SubtitleView subtitleView;
    public ImageView playPauseIcon;
    public SimpleExoPlayer player;
    public ImageView nextIcon;
    public DefaultTrackSelector trackSelector;
    public ImageView prevIcon;
    /**
     * Audio choices gathered from the player when the first frame renders; each entry carries what
     * selectTrack needs to pick it.
     */
    public ArrayList<TrackOption> audioTracks;
    public ImageView forwardIcon;
    /**
     * Subtitle choices gathered at the first rendered frame; when it is not empty, its first entry
     * is a disable option.
     */
    public ArrayList<TrackOption> subtitleTracks;
    public ImageView backwardIcon;
    /**
     * Video choices gathered at the first rendered frame, labelled by bitrate.
     */
    public ArrayList<TrackOption> videoTracks;
    public ImageView backButton;
    public ImageView audioTrackButton;
    public MovieListDownloader movieDownloadTask;
    public ImageView favouriteButton;
    /**
     * True from the start of a page fetch until its onPostExecute, so startNextDownload runs only
     * one fetch at a time.
     */
    public boolean downloadInProgress;
    public ImageView subtitleButton;
    /**
     * Uptime of the last control interaction; hideControlsTask hides the bars once 5000 ms have
     * passed since this value.
     */
    public long lastTouchTime;
    public ImageView zoomButton;
    public ImageView settingsButton;
    /**
     * Text of the add or remove favourite label. The toggle methods compare it with the add text
     * to decide which way to go, so one of the refresh methods must set it first.
     */
    public String favouriteLabel;
    /**
     * Position in milliseconds that the current seek run counts from; both step totals are added
     * to it.
     */
    public long basePosition;
    public VideoItem currentVod;
    public FavouritesRepo movieFavorites;
    public Category currentSeries;
    public RelativeLayout upperLayout;
    /**
     * Position of the current title in the list chosen by categoryIndex. Next and previous change
     * it by one and pass it on to the new instance through the mIndex extra.
     */
    public int movieIndex;
    public boolean speedTextHidden;
    public LinearLayout controlsLayout;
    /**
     * Selects the list used by next and previous: 1 is the favourites, 2 is the history, and 0 or
     * any other value is the main or category list.
     */
    public int categoryIndex;
    /**
     * Main-thread handler that carries the progressTask loop; the other delayed work posts through
     * new Handler objects created on the main thread.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logoUrl = "";
    /**
     * Last non-zero position seen by progressTask; onRestart seeks the rebuilt player back to it.
     */
    public long lastPlayedPosition = 0L;
    /**
     * Resize mode numbers in the order the aspect ratio list shows them; initRatioModes fills it.
     */
    public Vector<Integer> ratioModes = new Vector<>();
    /**
     * One entry per resize mode for the aspect ratio list; the selected field marks the chosen
     * row.
     */
    public Vector<RatioOption> ratioOptions = new Vector<>();
    public long lastSeekPressTime = 0L;
    /**
     * Presses of a seek key less than this many milliseconds apart count as one burst and make the
     * step grow; see startForward.
     */
    public long seekMultiplierWindow = 500L;
    /**
     * Seconds per forward step: 10, 30, 60 or 120 during D-pad bursts, or the multiplier value
     * during repeated speed seeking.
     */
    public int forwardStep = 10;
    public int backwardStep = 10;
    /**
     * Number of presses in the current burst; set back to 0 when a press arrives after the window
     * has passed.
     */
    public int seekPressCount = 0;
    public String currentTimeText = "";
    public String durationText = "";
    public int speedHideCount = 0;
    /**
     * Set by seekUpdateTask when it applies a seek; while it is clear, the polling task keeps
     * reposting itself.
     */
    public boolean seekFinished = false;
    /**
     * Pending page fetches, head first. The head stays in the list while it runs and is removed
     * when it finishes.
     */
    public List<DownloadRequest> downloadQueue = new ArrayList<>();
    /**
     * Set when the control bar is hidden or pinned open; hideControlsTask stops polling once it
     * sees this.
     */
    public boolean controlsHidden = false;
    /**
     * Latest forward and rewind targets in milliseconds, kept so that a change of direction can
     * take them as its new base.
     */
    public long forwardTargetPosition = 0L;
    public long backwardTargetPosition = 0L;
    /**
     * While set, forwardTask reposts itself every 100 ms; isSeekingBackwardActive does the same
     * for backwardTask.
     */
    public boolean isSeekingForwardActive = false;
    public boolean isSeekingBackwardActive = false;
    /**
     * Set by resetSeekState. The next fast-forward press resets the seek state once and clears
     * this flag; needsRewindReset works the same way for rewind.
     */
    public boolean needsForwardReset = true;
    public boolean needsRewindReset = true;
    /**
     * Multiplier shown for speed seeking: 1, 2, 4, 8, 16 or 32. It sets the size of each seek
     * step, not the player's own playback rate.
     */
    public float playbackSpeed = 1.0f;
    /**
     * Set when the next forward step must take a fresh base; cleared after it has done so, so
     * later steps add to the same base.
     */
    public boolean pendingSeekBase = true;
    public FavouritesStore favoriteStore = null;
    /**
     * Scratch list rebuilt from a favourites or history store each time next or previous needs it.
     */
    public Vector<Movie> displayedMovies = new Vector<>();

    public ExoNewMoviesPlayerActivity() {
        new ArrayList<>();
        new Vector<>();
    }

    /**
     * Stores or clears the resume position for the current title, hands the stream id and list
     * index back to MoviesM3uDetailActivity through its static fields, and finishes the screen.
     */
    public static void saveAndExit(ExoNewMoviesPlayerActivity activity) {
        try {
            // Set first so the self-reposting tasks stop even when the save below throws.
            activity.isDestroyed = true;

            String channelStreamName = activity.currentTitle;

            long channelTime = activity.player.getCurrentPosition();

            Log.d("ExoNewMoviesPlayerAct", "back: " + channelStreamName + " " + channelTime + " " + activity.player.getDuration());
            if (activity.player.getDuration() >= 0) {
                // Within the last 60000 ms the title counts as watched and its resume entry is
                // removed; with a duration of 5,400,000 ms, any position from 5,340,000 on removes
                // it.
                if (channelTime >= (activity.player.getDuration() - 60000) && activity.player.getDuration() != -1) {

                    if (resumeStore.getRecentNames().contains(channelStreamName)) {
                        resumeStore.deleteRecent(channelStreamName);
                    }

                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "last minute...");

                } else {
                    if (resumeStore.getRecentNames().contains(channelStreamName)) {
                        Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "update timing " + channelTime);
                        // Positions of one minute or less are not saved. A title stopped at 45,000
                        // ms keeps whatever entry it already had, and gets no new entry if it had
                        // none.
                        if (channelTime > 60000) {
                            resumeStore.updateRecentTime(channelStreamName, String.valueOf(channelTime));

                        }
                    } else {

                        if (channelTime > 60000) {
                            resumeStore.insertRecent(channelStreamName, String.valueOf(channelTime), String.valueOf(activity.player.getDuration()));
                            Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "add timing " + String.valueOf(channelTime) + " " + String.valueOf(activity.player.getDuration()));
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These steps run even when the save failed, for example when the player had already been
        // released.
        MoviesM3uDetailActivity.lastStreamId = activity.streamId;
        MoviesM3uDetailActivity.lastIndex = activity.movieIndex;

        activity.finish();
    }

    // One step of the repeated fast-forward while a speed multiplier is active.
    public static void continueForward(ExoNewMoviesPlayerActivity activity) {
        try {
            SimpleExoPlayer player = activity.player;
            if (player != null) {
                // Marking a forward step makes the next rewind step take the forward target as its
                // base; clearing the rewind total makes it start again from zero.
                activity.forwardPending = true;
                activity.backSeekSteps = 0;
                // Only the first step after a reset chooses the base: the last rewind target when
                // coming straight from rewinding, otherwise the player's current position.
                if (activity.pendingSeekBase) {
                    if (activity.isSeekingBackward) {
                        activity.basePosition = activity.backwardTargetPosition;
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                    } else {
                        activity.basePosition = player.getCurrentPosition();
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                    }
                    activity.pendingSeekBase = false;
                }
                activity.isSeekingForward = true;
                activity.isSeekingBackward = false;
                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // The multiplier becomes seconds per tick. At x4 each 100 ms tick adds 4 s, so ten
                // ticks put the target 40 s past the base; at x1 the step is 0 and the target does
                // not move.
                float speed = activity.playbackSpeed;
                if (speed == 1.0f) {
                    activity.forwardStep = 0;
                } else if (speed == 2.0f) {
                    activity.forwardStep = 2;
                } else if (speed == 4.0f) {
                    activity.forwardStep = 4;
                } else if (speed == 8.0f) {
                    activity.forwardStep = 8;
                } else if (speed == 16.0f) {
                    activity.forwardStep = 16;
                } else if (speed == 32.0f) {
                    activity.forwardStep = 32;
                }
                // While the overlay is already up, a step only refreshes the idle time; the first
                // step shows the overlay and starts the seekUpdateTask poll.
                if (activity.seekOverlay.getVisibility() == View.VISIBLE) {
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                } else {
                    activity.seekFinished = false;
                    new Handler().postDelayed(activity.seekUpdateTask, 100);
                    // Each tick refreshes lastSeekTime, so the seek is not applied while the
                    // repeat keeps running.
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.seekOverlay.setVisibility(View.VISIBLE);
                }
                activity.seekSteps += activity.forwardStep;
                // The target is only previewed on the labels and bar here; seekUpdateTask performs
                // the actual seek.
                long target = activity.basePosition + (activity.seekSteps * 1000);
                activity.forwardTargetPosition = target;
                ProgressCalculator formatter = activity.timeFormatter;
                String text;
                // A target past the end previews the full duration at 100 percent; the player
                // itself is not moved here.
                if (target > activity.player.getDuration()) {
                    activity.secondsLabel.setText(formatter.formatTime(activity.player.getDuration()) + " / "
                            + formatter.formatTime(activity.player.getDuration()));
                    activity.progressBar.setProgress(100);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(activity.player.getDuration()));
                    text = "" + formatter.formatTime(activity.player.getDuration()) + "/-00:00:00";
                } else {
                    activity.secondsLabel.setText(formatter.formatTime(target) + " / " + formatter.formatTime(activity.player.getDuration()));
                    int progress = formatter.progressPercent(target, activity.player.getDuration());
                    activity.progressBar.setProgress(progress);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                    text = "" + formatter.formatTime(target) + "/-" + formatter.formatTime(activity.player.getDuration() - target);
                }
                activity.durationLabel.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // One step of the repeated rewind while a speed multiplier is active.
    public static void continueRewind(ExoNewMoviesPlayerActivity activity) {
        try {
            if (activity.player != null) {
                // Mirror of continueForward: marking a rewind step makes the next forward step
                // take the rewind target as its base.
                activity.pendingSeekBase = true;
                activity.seekSteps = 0;
                if (activity.forwardPending) {
                    if (activity.isSeekingForward) {
                        activity.basePosition = activity.forwardTargetPosition;
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + activity.timeFormatter.formatTime(activity.basePosition));
                    } else {
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                        activity.basePosition = activity.player.getCurrentPosition();
                    }
                    activity.forwardPending = false;
                }
                activity.isSeekingForward = false;
                activity.isSeekingBackward = true;
                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // Same mapping as the forward step: the multiplier value becomes the seconds taken
                // off per tick.
                float speed = activity.playbackSpeed;
                if (speed == 1.0f) {
                    activity.backwardStep = 0;
                } else if (speed == 2.0f) {
                    activity.backwardStep = 2;
                } else if (speed == 4.0f) {
                    activity.backwardStep = 4;
                } else if (speed == 8.0f) {
                    activity.backwardStep = 8;
                } else if (speed == 16.0f) {
                    activity.backwardStep = 16;
                } else if (speed == 32.0f) {
                    activity.backwardStep = 32;
                }
                boolean overlayVisible = activity.seekOverlay.getVisibility() == View.VISIBLE;
                if (overlayVisible) {
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                } else {
                    activity.seekFinished = false;
                    new Handler().postDelayed(activity.seekUpdateTask, 100);
                    activity.lastSeekTime = SystemClock.uptimeMillis();
                    activity.seekOverlay.setVisibility(View.VISIBLE);
                }
                // backSeekSteps grows more negative with each tick. At x8 from a base of 600,000
                // ms, five ticks give -40 and a target of 560,000 ms.
                activity.backSeekSteps -= activity.backwardStep;
                long target = activity.basePosition + (activity.backSeekSteps * 1000);
                activity.backwardTargetPosition = target;
                ProgressCalculator formatter = activity.timeFormatter;
                // Targets above zero are previewed and the method returns; a target at or before
                // zero falls through and shows 0:00 at 0 percent.
                if (target > 0) {
                    activity.secondsLabel.setText(formatter.formatTime(target) + " / " + formatter.formatTime(activity.player.getDuration()));
                    int progress = formatter.progressPercent(target, activity.player.getDuration());
                    activity.progressBar.setProgress(progress);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                    activity.durationLabel.setText("" + formatter.formatTime(target) + "/-" + formatter.formatTime(activity.player.getDuration() - target));
                    return;
                }
                activity.secondsLabel.setText("0:00 / " + formatter.formatTime(activity.player.getDuration()));
                activity.progressBar.setProgress(0);
                if (overlayVisible) {
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                } else {
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                }
                activity.durationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes every control icon focusable again when a seek run ends. It undoes disableIconFocus,
     * which the key handlers call before each seek press.
     */
    public static void enableIconFocus(ExoNewMoviesPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.backButton.setFocusable(true);
            activity.audioTrackButton.setFocusable(true);
            activity.favouriteButton.setFocusable(true);
            activity.subtitleButton.setFocusable(true);
            activity.zoomButton.setFocusable(true);
            activity.settingsButton.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An index of -1 switches off the whole renderer. Any other index overrides the renderer's
     * choice with track 0 of that group. The change takes effect when the built parameters are
     * handed back to the selector.
     */
    public static void selectTrack(ExoNewMoviesPlayerActivity activity, int index, TrackGroupArray groups, int rendererIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder builder;
        if (index == -1) {
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.setRendererDisabled(rendererIndex, true);
        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(index, 0);
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.setSelectionOverride(rendererIndex, groups, override);
        }
        selector.setParameters(builder);
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // isTablet comes from a boolean resource, so it follows the resource qualifiers of the
        // device.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);

        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices get their own layout; both layouts must supply every view id looked up below,
        // or the casts and listener calls fail.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_exo_new_movies_player_tv);
        } else {
            setContentView(R.layout.activity_exo_new_movies_player);
        }


        // Tablets also hide the decor and action bar and hide the system bars through
        // HomeActivity. Phones and TVs only get full screen and keep-screen-on.
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new ProgressCalculator();
        speedLabel = (TextView) findViewById(R.id.playback_speed);
        playbackSpeedImg = (ImageView) findViewById(R.id.playback_speed_img);
        // The speed badge starts hidden; it is shown only while a speed multiplier above x1 is
        // active.
        hideSpeedIndicator();
        progressBar = (IndicatorSeekBar) (findViewById(R.id.progressBar));
        ImageView downArrow = (ImageView) findViewById(R.id.down_arrow);
        // The bar's width is forced to fill its row one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(layoutParams);
            }
        }, 1000);
        // Focus on the seek bar decides what left and right do in onKeyDown, through
        // seekbarFocused.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    seekbarFocused = true;
                    // hideThumb is toggled with focus and followed by invalidate so the bar redraws in
                    // its focused or unfocused state.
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

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);

        durationLabel = (TextView) (findViewById(R.id.durationLabel));
        seekOverlay = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek preview overlay starts hidden. Its visibility marks a seek run as in progress,
        // both for progressTask and for the seek steps.
        seekOverlay.setVisibility(View.GONE);
        secondsLabel = (TextView) (findViewById(R.id.sec_forward));
        resolutionLabel = (TextView) (findViewById(R.id.channel_resolution));
        channelResolutionText = (TextView) (findViewById(R.id.channel_tv_resolution));
        livePoster = (ImageView) (findViewById(R.id.live_poster));
        tvLayout = (LinearLayout) (findViewById(R.id.tv_layout));
        vodLayout = (LinearLayout) (findViewById(R.id.vod_layout));
        descView = (TextView) (findViewById(R.id.vod_desc));
        fullHdView = (TextView) (findViewById(R.id.vod_quality_full));
        hdView = (TextView) (findViewById(R.id.vod_quality_hd));
        uhdView = (TextView) (findViewById(R.id.vod_quality_4k));

        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        backButton = (ImageView) findViewById(R.id.movie_back);
        audioTrackButton = (ImageView) findViewById(R.id.movie_audiotrack);
        favouriteButton = (ImageView) findViewById(R.id.movie_favourite);
        subtitleButton = (ImageView) findViewById(R.id.movie_subtitle);
        zoomButton = (ImageView) findViewById(R.id.movie_zoom);
        settingsButton = (ImageView) findViewById(R.id.movie_settings);


        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // Down from the bar goes to play/pause and up from any icon goes back to the bar; the
        // bar's down target is switched to itself while the icons cannot take focus.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);

        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        backButton.setNextFocusUpId(R.id.progressBar);
        audioTrackButton.setNextFocusUpId(R.id.progressBar);
        favouriteButton.setNextFocusUpId(R.id.progressBar);
        subtitleButton.setNextFocusUpId(R.id.progressBar);
        zoomButton.setNextFocusUpId(R.id.progressBar);
        settingsButton.setNextFocusUpId(R.id.progressBar);

        // Left from the previous icon lands on next, and right from next lands on previous.
        prevIcon.setNextFocusLeftId(R.id.next_icon);
        nextIcon.setNextFocusRightId(R.id.prev_icon);


        // While the icons are unfocusable during a seek run, a down press points the bar's down
        // focus at the bar itself, so focus stays there; seekUpdateTask points it back at
        // play/pause. Returning false lets the key continue to normal handling.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN && !playPauseIcon.isFocusable()) {
                    progressBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });
        username = AppConstants.username;
        password = AppConstants.password;
        // The icon starts as the play image; onRenderedFirstFrame switches it to pause.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        // resetFields must run before the media source is loaded, because it sets isActive and
        // resumeOnStart, which loading and the first rendered frame depend on.
        resetFields();
        // The current item and its category come from shared state set before this screen opened.
        // Either may be null, and each method that uses them checks for that.
        currentVod = SharedState.current;
        currentSeries = SharedState.currentItem;

        movieFavorites = new FavouritesRepo(this);
        vodFavorites = new SeriesFavouritesRepo(this);
        favoriteStore = new FavouritesStore(this);
        seriesFavorites = new HistoryStore(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Heights from 1001 to 1399 snap to 1080 and from 651 to 799 snap to 720; any other height
        // is kept, so 1200 becomes 1080 and 900 stays 900.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);
        // Widths from 1851 to 1999 snap to 1920 and from 1201 to 1349 snap to 1280; 1900 becomes
        // 1920 and 1440 stays 1440.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        playerView = (PlayerView) findViewById(R.id.playerView);
        // The library's own controller is switched off; every control on screen is a separate view
        // that this class drives.
        playerView.setUseController(false);

        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        subtitleView.setVisibility(View.GONE);
        // Subtitles start hidden and are drawn as white text with a transparent background and
        // window; the subtitle dialog shows them when a track is chosen.
        subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 0, Color.WHITE, null));

        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + screenWidth * 9 / 16);

        try {
            dayTextView = (TextView) findViewById(R.id.vod_day);
            dateTextView = (TextView) findViewById(R.id.vod_date);
            timeTextView = (TextView) findViewById(R.id.vod_time);
            Calendar calender = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            dayTextView.setText(dayFormat.format(calender.getTime()));
            dateTextView.setText(dateFormat.format(calender.getTime()));
            timeTextView.setText(timeFormat.format(calender.getTime()));
            // From here on, clockTask refreshes the clock every 20 s.
            new Handler().postDelayed(clockTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created once for the process and shared by later instances through the static field.
        if (resumeStore == null) {
            resumeStore = new RecentDatabase(ExoNewMoviesPlayerActivity.this);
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // mIndex and catIndex restore the list position, so next and previous keep working
            // across the chain of restarted instances.
            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndex = getIntent().getExtras().getInt("mIndex");
            }

            if (getIntent().getExtras().containsKey("catIndex")) {
                categoryIndex = getIntent().getExtras().getInt("catIndex");
            }
            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + movieIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }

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

        } catch (Exception e) {
            e.printStackTrace();
        }


        vodLogo = (ImageView) (findViewById(R.id.player_vod_logo));
        vodNameView = (TextView) (findViewById(R.id.player_vod_name));
        moviesName = (TextView) (findViewById(R.id.upper_movie_name));
        yearGenreView = (TextView) (findViewById(R.id.player_vod_year_genre));

        // The address to play; loadMediaSource below picks the source kind from its last path
        // segment.
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        // A missing or empty description shows N/A on screen and is stored as an empty string.
        if (description != null && !description.isEmpty()) {
            descView.setText(description);
        } else {
            descView.setText("N/A");
            description = "";
        }


        // currentTitle is the key for the resume store, so two titles with the same name share one
        // resume entry.
        if (getIntent().getExtras().containsKey("name")) {
            currentTitle = getIntent().getStringExtra("name");
        } else {
            currentTitle = "";
        }


        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameView.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
            moviesName.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            vodNameView.setText("");
            originalName = "";
            moviesName.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }

        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodePosition);
        try {
            RequestBuilder<Drawable> request;
            ImageView target;
            // The isTv extra switches to the poster panel with its own placeholder. Otherwise the
            // movie panel shows the logo extra, or the placeholder when there is no logo extra.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                request = (RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePoster;
            } else {

                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    request = (RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                } else {
                    request = Glide.with(this).load(R.drawable.placeholderblue1);
                }
                target = vodLogo;
            }
            request.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // m3uplay titles keep favourites by stream id in favoriteStore; other portals keep them by
        // item in movieFavorites. Without a portal extra the favourite icon is left as the layout
        // draws it.
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    refreshFavoriteIconNonStalker();
                } else {
                    updateFavoriteIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    // m3uplay titles show the year and genre from the extras; other portals take
                    // them from the shared current item, or show nothing when there is none.
                    yearGenreView.setText(year + "   " + genre);
                } else {
                    if (currentVod == null) {
                        yearGenreView.setText("");
                    } else {
                        yearGenreView.setText(currentVod.year2 + "   " + currentVod.genre);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // speedHideTask starts after 100 ms and then hides the seek bar's indicator bubble again
        // at 50 ms intervals.
        speedHideCount = 0;
        new Handler().postDelayed(speedHideTask, 100);
        // The sample image is hidden one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sample = (ImageView) findViewById(R.id.sample100_img);
                sample.setVisibility(View.GONE);
            }
        }, 1000);

        // Loading comes after all views are bound, because the player listeners update them.
        loadMediaSource(streamUrl);

        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Progress is shown in percent from 0 to 100 and is refreshed every 500 ms by
        // progressTask.
        startProgressUpdates();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only changes made by the user seek. The progress plus one is passed to
                // toPosition together with the duration, and the result is the seek target in
                // milliseconds.
                if (seekParams.fromUser) {
                    long totalDuration = player.getDuration();
                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekParams.progress);
                    int seekPosition = timeFormatter.toPosition(seekParams.progress + 1, totalDuration);
                    player.seekTo(seekPosition);
                    totalDuration = player.getDuration();
                    long currentPosition = player.getCurrentPosition();
                    if (currentPosition > totalDuration) {
                        durationLabel.setText("" + timeFormatter.formatTime(totalDuration) + "/-" + timeFormatter.formatTime(totalDuration - currentPosition));

                    } else {
                        durationLabel.setText("" + timeFormatter.formatTime(currentPosition) + "/-" + timeFormatter.formatTime(totalDuration - currentPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });

        // When the status or navigation bar comes back, tablets hide both again; other devices
        // leave them.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (isTablet) {
                        HomeActivity.hideSystemUi(ExoNewMoviesPlayerActivity.this);
                    }
                }
            }
        });

        try {
            // sFocus tells a restarted instance which control the user came from: nextmovie and
            // previousmovie focus that icon and hide the bar's thumb, and any other value focuses
            // the seek bar.
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals("nextmovie")) {
                nextIcon.requestFocus();
                progressBar.hideThumb(true);
                progressBar.invalidate();
            } else if (sFocus.equals("previousmovie")) {
                prevIcon.requestFocus();
                progressBar.hideThumb(true);
                progressBar.invalidate();
            } else {
                progressBar.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Aspect ratio modes are set up last; the aspect ratio dialog builds its options from them
        // when it first opens.
        initRatioModes();
    }

    /**
     * Handles one D-pad rewind press. It takes a new base when needed, grows the step for fast
     * repeats, moves the rewind target and previews it; seekUpdateTask seeks once presses stop for
     * a second.
     */
    public final void startRewind() {
        try {
            // Setting pendingSeekBase makes the next forward press take this rewind's target as
            // its base.
            pendingSeekBase = true;
            seekSteps = 0;

            // take the forward target as the new base once
            if (forwardPending) {
                if (isSeekingForward) {
                    basePosition = forwardTargetPosition;
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: " + "in if " + timeFormatter.formatTime(basePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: " + "in else");
                    basePosition = player.getCurrentPosition();
                }
                forwardPending = false;
            }

            isSeekingForward = false;
            isSeekingBackward = true;

            // A D-pad press ends any repeating speed seek by clearing both repeat flags.
            isSeekingForwardActive = false;
            isSeekingBackwardActive = false;

            showControls();

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the window grow the step (in seconds)
            if (SystemClock.elapsedRealtime() - lastSeekPressTime < seekMultiplierWindow) {

                // With presses less than 500 ms apart, a count of 0 to 5 gives 10 s, 6 to 10 gives
                // 30 s, 15 to 20 gives 60 s and any other count gives 120 s.
                if (seekPressCount >= 0 && seekPressCount <= 5) {
                    backwardStep = 10;

                } else if (seekPressCount >= 5 && seekPressCount <= 10) {
                    backwardStep = 30;

                } else if (seekPressCount >= 15 && seekPressCount <= 20) {
                    backwardStep = 60;

                } else {
                    backwardStep = 120;

                }

            } else {

                // A slow press starts a new burst at 10 s.
                backwardStep = 10;
                seekPressCount = 0;
            }

            seekPressCount++;
            lastSeekPressTime = SystemClock.elapsedRealtime();

            // The first press of a run shows the overlay and starts the seekUpdateTask poll; later
            // presses only refresh lastSeekTime. Both branches then move the target the same way.
            if (seekOverlay.getVisibility() != View.VISIBLE) {
                seekFinished = false;
                new Handler().postDelayed(seekUpdateTask, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekOverlay.setVisibility(View.VISIBLE);

                backSeekSteps -= backwardStep;
                // With a base of 300,000 ms, three 10 s presses make backSeekSteps -30 and the
                // target 270,000 ms.
                backwardTargetPosition = basePosition + (backSeekSteps * 1000);

                // A target at or before zero previews 0:00 at 0 percent.
                if (backwardTargetPosition > 0) {

                    secondsLabel.setText(
                            timeFormatter.formatTime(backwardTargetPosition) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );

                    int progress = timeFormatter.progressPercent(
                            backwardTargetPosition,
                            player.getDuration()
                    );
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(backwardTargetPosition));

                    durationLabel.setText(timeFormatter.formatTime(backwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - backwardTargetPosition));


                } else {
                    secondsLabel.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");

                }
            } else {
                lastSeekTime = SystemClock.uptimeMillis();

                backSeekSteps -= backwardStep;
                backwardTargetPosition = basePosition + (backSeekSteps * 1000);

                if (backwardTargetPosition > 0) {

                    secondsLabel.setText(
                            timeFormatter.formatTime(backwardTargetPosition) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );

                    int progress = timeFormatter.progressPercent(
                            backwardTargetPosition,
                            player.getDuration()
                    );
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(backwardTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(backwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - backwardTargetPosition));


                } else {
                    secondsLabel.setText("0:00 / " + timeFormatter.formatTime(player.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    durationLabel.setText("0:00");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next title for m3uplay lists. It picks the next Movie from the list chosen by categoryIndex,
     * asks the server for its details, and loadVodInfo launches the result.
     */
    public final void playNextInList() {
        try {
            Vector<Movie> channels = MoviesOneActivity.displayedChannels;
            if (channels != null) {
                nextMovie = null;
                // Index 0, and any index above 2 in the last branch, walk the shared list shown by
                // MoviesOneActivity.
                if (categoryIndex == 0) {
                    int totalMovies = channels.size();

                    if (movieIndex + 1 < totalMovies) {

                        nextMovie = MoviesOneActivity.displayedChannels.get(++movieIndex);

                    }
                } else if (categoryIndex == 1) {

                    // Favourites are rebuilt from the stored keys on each call. A key is the
                    // server address followed by a movie id; ids missing from Movie.moviesById are
                    // skipped, so movieIndex counts only the movies found.
                    displayedMovies.clear();

                    FavouritesStore vodStore = favoriteStore;

                    if (vodStore != null) {

                        for (String key : vodStore.getAll()) {
                            try {
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    if (Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedMovies.add(Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // At the last entry nothing happens: nextMovie stays null and no request
                        // is made.
                        if (displayedMovies != null && !displayedMovies.isEmpty() && movieIndex + 1 < displayedMovies.size()) {
                            nextMovie = displayedMovies.get(++movieIndex);
                        }
                    }
                } else if (categoryIndex == 2) {

                    displayedMovies.clear();
                    HistoryStore vodStore = seriesFavorites;
                    if (vodStore != null) {

                        // History is walked from the last key returned by getAll back to the
                        // first, so index 0 is that last key.
                        Vector<String> favList = vodStore.getAll();
                        for (int i = favList.size() - 1; i >= 0; i--) {
                            String key = favList.get(i);
                            if (key.startsWith(AppConstants.serverUrl)) {
                                if (Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedMovies.add(Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        }


                        if (displayedMovies != null && !displayedMovies.isEmpty() && movieIndex + 1 < displayedMovies.size()) {
                            nextMovie = displayedMovies.get(++movieIndex);
                        }
                    }
                } else {
                    int totalMovies = channels.size();

                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndex + " " + totalMovies);

                    if (movieIndex + 1 < totalMovies) {

                        nextMovie = MoviesOneActivity.displayedChannels.get(++movieIndex);

                    }
                }
                if (nextMovie != null) {
                    // The request fields are set before loadVodInfo, whose getParams copies them
                    // when the request is sent.
                    postParams = new HashMap<>();
                    postParams.clear();
                    postParams.put("username", AppConstants.username);
                    postParams.put("password", AppConstants.password);
                    postParams.put("action", "get_vod_info");
                    postParams.put("vod_id", nextMovie.id);
                    loadVodInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Chooses how to go to the next title from the portal extra: abnormal_series and abnormal walk
     * the M3U series and movie lists, m3uplay walks the server lists, vivaVod only logs, and any
     * other value uses the item lists in shared state. Without a portal extra nothing happens.
     */
    public final void playNextMovie() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playNextNonStalkerSeries();
                } else if (portal.equals("abnormal")) {
                    playNextNonStalkerMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextInList();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + "yes inside.");
                            HashMap<String, Integer> tagIndices = SharedState.tagIndices;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    playNextFromSource();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as playNextMovie, going one entry back.
     */
    public final void playPreviousMovie() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousNonStalkerSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousNonStalkerMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousInList();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    try {
                        if (getIntent().getExtras().containsKey("vivaVod")) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + "yes inside.");
                            HashMap<String, Integer> tagIndices = SharedState.tagIndices;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    playPreviousFromSource();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextInList that moves movieIndex down; at index 0 no request is made.
     */
    public final void playPreviousInList() {
        try {
            Vector<Movie> channels = MoviesOneActivity.displayedChannels;
            if (channels != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndex);
                    if (movieIndex - 1 >= 0) {
                        nextMovie = MoviesOneActivity.displayedChannels.get(--movieIndex);
                    }
                } else if (categoryIndex == 1) {

                    if (favoriteStore != null) {
                        displayedMovies.clear();
                        for (String key : favoriteStore.getAll()) {
                            try {
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    if (Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedMovies.add(Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        if (displayedMovies != null && !displayedMovies.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                nextMovie = displayedMovies.get(--movieIndex);
                            }
                        }
                    }
                } else if (categoryIndex == 2) {

                    if (seriesFavorites != null) {
                        displayedMovies.clear();
                        Vector<String> favorites = seriesFavorites.getAll();
                        for (int i = favorites.size() - 1; i >= 0; i--) {
                            String key = favorites.get(i);
                            if (key.startsWith(AppConstants.serverUrl)) {
                                if (Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    displayedMovies.add(Movie.moviesById.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        }


                        if (displayedMovies != null && !displayedMovies.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                nextMovie = displayedMovies.get(--movieIndex);
                            }
                        }
                    }
                } else {
                    if (movieIndex - 1 >= 0) {

                        nextMovie = channels.get(--movieIndex);

                    }
                }
                if (nextMovie != null) {
                    postParams = new HashMap<>();
                    postParams.clear();
                    postParams.put("username", AppConstants.username);
                    postParams.put("password", AppConstants.password);
                    postParams.put("action", "get_vod_info");
                    postParams.put("vod_id", nextMovie.id);
                    loadVodInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Previous title for the remaining portals. It steps movieIndex back within the list chosen by
     * categoryIndex, then either starts a StreamResolver thread when the item needs a portal link
     * or launches the item at once.
     */
    public final void playPreviousFromSource() {
        try {
            if (categoryIndex == 0) {
                // Category 0 needs both a current item and a category, and walks
                // SharedState.pending, which grows as pages of the category load.
                if (currentSeries == null || currentVod == null) {
                    return;
                }

                if (movieIndex - 1 < 0) {
                    return;
                }
                --movieIndex;
                currentVod = SharedState.pending.get(movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                // Items that need a portal link have their address looked up off the main thread.
                // A lookup still running is flagged cancelled first, so it cannot launch over this
                // one.
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                // The item's rating field is passed as the address and its url field as the
                // description, the same pairing that each launch from the item lists uses.
                launchStalkerMovie(currentVod.rating, currentVod.url, currentVod.poster, currentVod.title, "previousmovie");
            } else if (categoryIndex == 1) {

                FavouritesRepo vodStore = movieFavorites;
                if (vodStore == null) {
                    return;
                }

                Vector<VideoItem> favList = vodStore.getAll(AppConstants.favouritesKey);
                if (favList.isEmpty()) {
                    return;
                }
                if (movieIndex - 1 < 0) {
                    return;
                }
                --movieIndex;

                currentVod = favList.get(movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                launchStalkerMovie(currentVod.rating, currentVod.url, currentVod.poster, currentVod.title, "previousmovie");

            } else if (categoryIndex == 2) {
                if (vodFavorites == null) {
                    return;
                }

                // Category 2 reads vodFavorites in reverse order of getAll, the same order that
                // playNextFromSource uses, so indexes agree in both directions.
                Vector<VideoItem> displayedChannels = new Vector<>();
                displayedChannels.clear();
                Vector<VideoItem> favList = vodFavorites.getAll(AppConstants.favouritesKey);
                for (int i = favList.size() - 1; i >= 0; i--) {
                    displayedChannels.add(favList.get(i));
                }
                if (displayedChannels.isEmpty()) {
                    return;
                }
                if (movieIndex - 1 < 0) {
                    return;
                }
                --movieIndex;

                currentVod = displayedChannels.get(movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                launchStalkerMovie(currentVod.rating, currentVod.url, currentVod.poster, currentVod.title, "previousmovie");
            } else {
                // Other categories walk the items of the current category object.
                Category series = currentSeries;
                if (series == null || currentVod == null) {
                    return;
                }

                if (movieIndex - 1 < 0) {
                    return;
                }
                --movieIndex;
                currentVod = series.items.get(movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "previousmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                launchStalkerMovie(currentVod.rating, currentVod.url, currentVod.poster, currentVod.title, "previousmovie");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a new instance for an item from the server lists and finishes this one. Before that,
     * the current item is added to vodFavorites under the favourites key if it is not there yet.
     * The mIndex and catIndex extras carry the updated list position, and focus decides which
     * control the new screen focuses.
     */
    public void launchStalkerMovie(String url, String description, String logo, String movieName, String focus) {
        try {
            SeriesFavouritesRepo recentStore = vodFavorites;
            if (recentStore != null) {
                VideoItem vod = this.currentVod;
                if (vod != null && !recentStore.contains(vod.index, AppConstants.favouritesKey)) {
                    vodFavorites.add(this.currentVod, AppConstants.favouritesKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", movieName);
        intent.putExtra("orgName", movieName);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", focus);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);

        finish();
    }

    /**
     * Next title for the remaining portals. It works like playPreviousFromSource in the other
     * direction, and it also queues the next page of items when the last loaded item is reached.
     */
    public final void playNextFromSource() {
        try {
            String url;
            String vodDescription;
            String logo;
            String name;
            if (categoryIndex == 0) {
                if (currentSeries == null || currentVod == null) {
                    return;
                }

                int size = SharedState.pending.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + size + " " + currentSeries.width);

                // At the last loaded item nothing happens.
                if (movieIndex + 1 >= size) {
                    return;
                }
                ++movieIndex;

                Category series = currentSeries;
                // near the end of the loaded items, fetch the next page of the category
                if (size < series.total && movieIndex + 1 == size) {
                    // With a limit of 20 and 40 items loaded, moving to index 39 gives (39 + 1) /
                    // 20 = 2, so pages 2 to 3 are queued.
                    int nextChunk = (movieIndex + 1) / series.limit;
                    enqueueDownload(series, nextChunk, nextChunk + 1);
                }
                VideoItem item = SharedState.pending.get(movieIndex);
                SharedState.current = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.rating);
                if (item.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, item.rating, item, "nextmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                url = item.rating;
                vodDescription = item.url;
                logo = item.poster;
                name = item.title;
            } else if (categoryIndex == 1) {

                FavouritesRepo vodStore = movieFavorites;
                if (vodStore == null) {
                    return;
                }

                Vector<VideoItem> favList = vodStore.getAll(AppConstants.favouritesKey);
                if (favList.isEmpty() || movieIndex + 1 >= favList.size()) {
                    return;
                }
                currentVod = favList.get(++movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "nextmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                url = currentVod.rating;
                vodDescription = currentVod.url;
                logo = currentVod.poster;
                name = currentVod.title;

            } else if (categoryIndex == 2) {
                if (vodFavorites == null) {
                    return;
                }

                Vector<VideoItem> displayedChannels = new Vector<>();
                displayedChannels.clear();
                Vector<VideoItem> favList = vodFavorites.getAll(AppConstants.favouritesKey);
                for (int i = favList.size() - 1; i >= 0; i--) {
                    displayedChannels.add(favList.get(i));
                }
                if (displayedChannels.isEmpty() || movieIndex + 1 >= displayedChannels.size()) {
                    return;
                }
                currentVod = displayedChannels.get(++movieIndex);
                SharedState.current = currentVod;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentVod.rating);
                if (currentVod.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, currentVod.rating, currentVod, "nextmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                url = currentVod.rating;
                vodDescription = currentVod.url;
                logo = currentVod.poster;
                name = currentVod.title;
            } else {
                Category series = currentSeries;
                if (series == null || currentVod == null) {
                    return;
                }

                int size = series.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + size + " " + currentSeries.width);

                if (movieIndex + 1 >= size) {
                    return;
                }
                ++movieIndex;

                if (size < currentSeries.total && movieIndex + 1 == size) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int nextChunk = (movieIndex + 1) / currentSeries.limit;
                    enqueueDownload(currentSeries, nextChunk, nextChunk + 1);
                }

                VideoItem item = currentSeries.items.get(movieIndex);
                SharedState.current = item;
                Log.d("ExoNewMoviesPlayerAct", ": " + item.rating);
                if (item.needsPortalLink()) {

                    if (pendingLoader != null) {
                        pendingLoader.cancelled = true;
                    }
                    pendingLoader = new StreamResolver(this, item.rating, item, "nextmovie");
                    new Thread(pendingLoader).start();
                    return;
                }
                url = item.rating;
                vodDescription = item.url;
                logo = item.poster;
                name = item.title;
            }
            // Reached only when the chosen item can play without an address lookup.
            launchStalkerMovie(url, vodDescription, logo, name, "nextmovie");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Next entry in the M3U movies list. A new player instance is started with "abnormal" as the
     * portal and the entry's address, name and id with its mIndex and catIndex.
     */
    public final void playNextNonStalkerMovie() {
        try {
            Vector<Channel> channelList = M3uMoviesActivity.displayedItems;
            if (channelList != null && !channelList.isEmpty()) {
                int totalMovies = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uMoviePlease: " + movieIndex + " " + totalMovies);
                if (movieIndex + 1 < totalMovies) {
                    movieIndex++;
                    Channel entry = M3uMoviesActivity.displayedItems.get(movieIndex);
                    if (entry != null) {

                        // The entry's key, the server address followed by its id, is added to the
                        // history store once before the launch.
                        if (seriesFavorites != null && !seriesFavorites.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            seriesFavorites.add(AppConstants.serverUrl + entry.id);
                        }

                        Intent intent = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", movieIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.id);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal");
                        startActivity(intent);

                        finish();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as playNextNonStalkerMovie, but over M3uTvSeriesActivity.seriesList, and it launches
     * with the abnormal_series portal.
     */
    public final void playNextNonStalkerSeries() {
        try {
            Vector<Channel> channelList = M3uTvSeriesActivity.seriesList;
            if (channelList != null && !channelList.isEmpty()) {
                int totalSeries = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uSeriesPlease: " + movieIndex + " " + totalSeries);
                if (movieIndex + 1 < totalSeries) {
                    movieIndex++;
                    Channel entry = M3uTvSeriesActivity.seriesList.get(movieIndex);
                    if (entry != null) {

                        if (seriesFavorites != null && !seriesFavorites.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            seriesFavorites.add(AppConstants.serverUrl + entry.id);
                        }

                        Intent intent = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", movieIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.id);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal_series");
                        startActivity(intent);

                        finish();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry back in the M3U movies list, launched the same way as playNextNonStalkerMovie.
     */
    public final void playPreviousNonStalkerMovie() {
        try {
            Vector<Channel> channelList = M3uMoviesActivity.displayedItems;
            if (channelList != null && !channelList.isEmpty()) {
                int totalMovies = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uMoviePlease: " + movieIndex + " " + totalMovies);
                if (movieIndex - 1 >= 0) {
                    movieIndex--;
                    Channel entry = M3uMoviesActivity.displayedItems.get(movieIndex);
                    if (entry != null) {

                        if (seriesFavorites != null && !seriesFavorites.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            seriesFavorites.add(AppConstants.serverUrl + entry.id);
                        }

                        Intent intent = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", movieIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.id);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal");
                        startActivity(intent);

                        finish();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry back in the M3U series list, launched with the abnormal_series portal.
     */
    public final void playPreviousNonStalkerSeries() {
        try {
            Vector<Channel> channelList = M3uTvSeriesActivity.seriesList;
            if (channelList != null && !channelList.isEmpty()) {
                int totalSeries = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uSeriesPlease: " + movieIndex + " " + totalSeries);
                if (movieIndex - 1 >= 0) {
                    movieIndex--;
                    Channel entry = M3uTvSeriesActivity.seriesList.get(movieIndex);
                    if (entry != null) {

                        if (seriesFavorites != null && !seriesFavorites.getAll().contains(AppConstants.serverUrl + entry.id)) {
                            seriesFavorites.add(AppConstants.serverUrl + entry.id);
                        }

                        Intent intent = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url", entry.url);
                        intent.putExtra("name", entry.name);
                        intent.putExtra("description", "");
                        intent.putExtra("orgName", entry.name);
                        intent.putExtra("logo", "");
                        intent.putExtra("vodOrSeries", "vod");
                        intent.putExtra("mIndex", movieIndex);
                        intent.putExtra("catIndex", categoryIndex);
                        intent.putExtra("sFocus", "natural");
                        intent.putExtra("streamId", entry.id);
                        intent.putExtra("mGenre", "");
                        intent.putExtra("mYear", "");
                        intent.putExtra("portal", "abnormal_series");
                        startActivity(intent);

                        finish();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // One queue for every info request of this screen; a new one each call would start threads
    // that are never stopped.
    private com.android.volley.RequestQueue infoQueue;

    /**
     * Posts the fields in postParams to the server's API path. On a reply with info and movie_data
     * objects it builds the play address and launches the title, passing focus through. Failures
     * are only logged and change nothing.
     */
    public final void loadVodInfo(final String focus) {
        if (infoQueue == null) {
            infoQueue = Volley.newRequestQueue(this);
        }
        infoQueue.add(new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject infoObject = mainObject.getJSONObject("info");
                    // Missing info fields become n/a. Missing movie_data fields throw and are only
                    // logged, so no launch happens.
                    String poster = infoObject.has("movie_image") ? infoObject.getString("movie_image") : "n/a";
                    String genre = infoObject.has("genre") ? infoObject.getString("genre") : "n/a";
                    String plot = infoObject.has("plot") ? infoObject.getString("plot") : "n/a";
                    String year2 = infoObject.has("releasedate") ? infoObject.getString("releasedate") : "n/a";

                    JSONObject obj = mainObject.getJSONObject("movie_data");

                    String vodId = obj.getString("stream_id");
                    String name = obj.getString("name");
                    String extension = obj.getString("container_extension");

                    // The address is the server, a movie path, the user name and password, then
                    // the stream id and container extension; stream 42 with extension mkv ends in
                    // 42.mkv.
                    String vodURL = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + vodId + "." + extension;

                    launchM3uMovie(vodURL, plot, poster, name, focus, vodId, genre, year2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error.getMessage());
            }
        }) {

            // Volley sends these as the request headers; the form body comes from getParams.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // With no fields set, the request is sent with no body parameters.
                if (postParams == null) {
                    return null;
                }
                HashMap<String, String> params = new HashMap<>();
                for (String s : postParams.keySet()) {
                    params.put(s, postParams.get(s));
                }
                return params;
            }
        });
    }

    /**
     * Queues a page range for the category unless an equal request, as decided by
     * DownloadRequest.equals, is already queued, then starts the head of the queue if nothing is
     * running.
     */
    public void enqueueDownload(Category category, int startPage, int endPage) {
        DownloadRequest req = new DownloadRequest(category, startPage, endPage);

        boolean found = false;
        for (DownloadRequest item : downloadQueue) {
            if (item.equals(req)) {
                found = true;
                Log.d("downloads", "found same download item " + startPage + " " + endPage);
                break;
            }
        }

        if (!found) {
            downloadQueue.add(req);
        }
        startNextDownload();
    }

    /**
     * Starts the head of the queue when no fetch is running. The head is removed only when its
     * task finishes, so enqueueDownload also treats a running request as a duplicate.
     */
    public void startNextDownload() {
        if (!downloadQueue.isEmpty() && !downloadInProgress) {
            DownloadRequest next = downloadQueue.get(0);

            downloadInProgress = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            movieDownloadTask = new MovieListDownloader(ExoNewMoviesPlayerActivity.this, next.category, next.start, next.end);
            movieDownloadTask.execute();
        }
    }

    /**
     * Fetches pages start to end of a category on a background thread, adds the items to
     * SharedState's pending list, and then advances the download queue.
     */
    public class MovieListDownloader extends AsyncTask<String, String, String> {

        public ExoNewMoviesPlayerActivity activity;
        public int start;
        public int end;
        public Category category;

        public MovieListDownloader(ExoNewMoviesPlayerActivity activity, Category category, int start, int end) {
            this.activity = activity;
            this.start = start;
            this.end = end;
            this.category = category;
        }

        @Override
        public String doInBackground(String... params) {
            activity.downloadInProgress = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // Authorizes once if no server URL is cached. Status 2, and any other non-zero status,
            // ends the task without fetching.
            if (UrlHolderRunnable.url == null) {
                int authStatus = StreamApi.authenticate(null, null, UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null), activity);
                if (authStatus == 2) {
                    return null;
                }
                if (authStatus != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    // A failed fetch is logged and the task still finishes normally, so the queue
                    // moves on.
                    SharedState.addToPending(StreamApi.loadItems(null, null, UrlHolderRunnable.url, category, start, end));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String s) {
            ExoNewMoviesPlayerActivity owner = activity;
            // After the screen is gone the queue is left as it is, with downloadInProgress still
            // set.
            if (!owner.isDestroyed) {
                try {
                    Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");

                    owner.downloadQueue.remove(0);
                    owner.downloadInProgress = false;

                    owner.startNextDownload();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Makes every control icon unfocusable before a key seek press; seekUpdateTask calls
     * enableIconFocus when the run ends.
     */
    public final void disableIconFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            backButton.setFocusable(false);
            audioTrackButton.setFocusable(false);
            favouriteButton.setFocusable(false);
            subtitleButton.setFocusable(false);
            zoomButton.setFocusable(false);
            settingsButton.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A queued page range; its equals method decides whether enqueueDownload adds it.
     */
    public class DownloadRequest {
        public Category category;
        public int start;
        public int end;

        public DownloadRequest(Category category, int start, int end) {
            this.category = category;
            this.start = start;
            this.end = end;
        }

        /**
         * Two requests with no category are equal whatever their pages. With categories, both must
         * have the same selected value, the same icon address ignoring case, and the same start
         * and end. One null and one non-null category are never equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadRequest) {
                DownloadRequest other = (DownloadRequest) obj;

                if (other.category == null && category == null) {
                    return true;
                }

                if (other.category != null && category != null) {
                    if (other.category.selected != category.selected) {
                        return false;
                    }

                    if (other.category.iconUrl.equalsIgnoreCase(category.iconUrl) && other.start == start && other.end == end) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Sets the favourite label and icon from whether movieFavorites holds the current item's
     * index; it does nothing without the store or a current item.
     */
    public final void updateFavoriteIcon() {
        if (movieFavorites != null) {
            if (currentVod != null) {
                if (movieFavorites.contains(currentVod.index, AppConstants.favouritesKey)) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouriteButton.setBackgroundResource(R.drawable.favorite_red);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favouriteButton.setBackgroundResource(R.drawable.favourite);
                }
            }
        }
    }

    /**
     * Sets the favourite label and icon from whether favoriteStore holds the server address
     * followed by streamId.
     */
    public final void refreshFavoriteIconNonStalker() {
        if (favoriteStore != null) {
            Vector<String> keys = favoriteStore.getAll();
            if (keys.contains(AppConstants.serverUrl + streamId)) {
                favouriteLabel = getResources().getString(R.string.remove_fav);
                favouriteButton.setBackgroundResource(R.drawable.favorite_red);
            } else {
                favouriteLabel = getResources().getString(R.string.add_fav);
                favouriteButton.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Adds or removes the server address plus streamId in favoriteStore, choosing the direction
     * from the label text, and changes the label, icon and message together.
     */
    public final void toggleFavoriteNonStalker() {

        try {
            if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {

                if (favoriteStore != null) {

                    favouriteLabel = getResources().getString(R.string.remove_fav);

                    favoriteStore.add(AppConstants.serverUrl + streamId);
                    favouriteButton.setBackgroundResource(R.drawable.favorite_red);

                    Toast.makeText(ExoNewMoviesPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    if (favoriteStore != null) {

                        favouriteLabel = getResources().getString(R.string.add_fav);

                        favoriteStore.remove(AppConstants.serverUrl + streamId);
                        favouriteButton.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(ExoNewMoviesPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * m3uplay titles use the stream-id store and every other portal uses the item store; nothing
     * happens without a portal extra.
     */
    public final void toggleFavoriteByPortal() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    toggleFavoriteNonStalker();
                } else {
                    toggleFavorite();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes the current item in movieFavorites; it needs both the current item and its
     * category.
     */
    public final void toggleFavorite() {
        try {
            if (currentVod != null && currentSeries != null) {
                // Categories whose height is 1 refuse favourites with a short message.
                if (currentSeries.height == 1) {
                    Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {

                    if (movieFavorites != null) {

                        favouriteLabel = getResources().getString(R.string.remove_fav);

                        movieFavorites.add(currentVod, AppConstants.favouritesKey);
                        favouriteButton.setBackgroundResource(R.drawable.favorite_red);

                        Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    try {
                        if (movieFavorites != null) {

                            favouriteLabel = getResources().getString(R.string.add_fav);

                            movieFavorites.remove(currentVod, AppConstants.favouritesKey);
                            favouriteButton.setBackgroundResource(R.drawable.favourite);

                            Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance for an m3uplay title and finishes this one, after recording the
     * current stream in the history store. The streamId, genre and year extras let the new screen
     * show its details and favourite state.
     */
    public void launchM3uMovie(String url, String description, String logo, String movieName, String focus,
                               String streamId, String genre, String year) {
        try {
            addToRecentList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", movieName);
        intent.putExtra("description", description);
        intent.putExtra("orgName", movieName);
        intent.putExtra("logo", logo);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", focus);
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", genre);
        intent.putExtra("mYear", year);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    /**
     * Adds the server address plus the current streamId to the history store if it is not already
     * there. playNextInList strips the address off these keys to look movies up in
     * Movie.moviesById.
     */
    public final void addToRecentList() {
        try {
            HistoryStore store = seriesFavorites;
            if (store != null && !store.getAll().contains(AppConstants.serverUrl + streamId)) {
                seriesFavorites.add(AppConstants.serverUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order here is the order of the aspect ratio list: fit, fill, zoom, fixed width and fixed
     * height, as the player view's resize mode numbers.
     */
    public final void initRatioModes() {
        try {
            ratioModes.clear();
            ratioModes.add(Integer.valueOf(0));
            ratioModes.add(Integer.valueOf(3));
            ratioModes.add(Integer.valueOf(4));
            ratioModes.add(Integer.valueOf(1));
            ratioModes.add(Integer.valueOf(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds one option per mode with nothing selected; callers then mark the chosen one.
     */
    public final void resetRatioOptions() {
        try {
            ratioOptions.clear();
            for (int j = 0; j < ratioModes.size(); j++) {
                ratioOptions.add(new RatioOption(ratioModes.get(j).intValue(), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only when playing, then shows the control bar and sets controlsHidden, so the
     * auto-hide poll stops and the bar stays up.
     */
    public final void pauseIfPlaying() {
        try {
            if (player != null && player.getPlayWhenReady()) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows both bars and pins them open. Resuming hides the top bar and starts the normal
     * 5 s auto-hide through showControls.
     */
    public void togglePlayPause() {
        try {
            // Any play or pause toggle also ends an active seek run, applying its target first,
            // and resets the speed to x1.
            if (seekOverlay.getVisibility() == View.VISIBLE) {
                // Zeroing lastSeekTime makes this direct run apply the pending seek at once
                // instead of waiting a second.
                lastSeekTime = 0L;
                seekUpdateTask.run();
            }
            resetSeekState();
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsShowing = false;
                        showControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the bar is up and a poll is running, a call only pushes the hide time back. Otherwise
     * it shows the bar and starts a hideControlsTask poll every 200 ms.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsShowing) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsShowing = true;
            new Handler().postDelayed(hideControlsTask, 200);
            lastTouchTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the time label and bar every 500 ms on handler until the screen is destroyed.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped while the seek overlay is up, so the preview of the seek target is not
                // overwritten.
                if (seekOverlay.getVisibility() != View.VISIBLE) {
                    if (player != null) {
                        long totalDuration = player.getDuration();
                        long currentPosition = player.getCurrentPosition();

                        // ExoPlayer reports an unknown duration as a negative value; it is treated
                        // as 0 here.
                        if (player.getDuration() < 0) {
                            totalDuration = 0;
                        }

                        currentTimeText = timeFormatter.formatTime(currentPosition);
                        durationText = timeFormatter.formatTime(totalDuration);
                        if (currentPosition > totalDuration) {
                            durationLabel.setText(durationText + "/-" + timeFormatter.formatTime(totalDuration - currentPosition));
                        } else {
                            durationLabel.setText(currentTimeText + "/-" + timeFormatter.formatTime(totalDuration - currentPosition));
                        }
                        try {
                            // Zero positions are not recorded, so a player that was just rebuilt
                            // does not wipe the last known position.
                            if (player.getCurrentPosition() != 0) {
                                lastPlayedPosition = player.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int progress = timeFormatter.progressPercent(currentPosition, totalDuration);

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                    }
                }
                if (!isDestroyed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onCreate; each call starts its own 500 ms loop on handler.
     */
    public void startProgressUpdates() {
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        handler.postDelayed(progressTask, 500);
    }

    /**
     * Writes the day name, the date and the 24-hour time, then reposts itself every 20 s until the
     * screen is destroyed.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calender = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                if (dayTextView != null && dateTextView != null && timeTextView != null) {
                    dayTextView.setText(dayFormat.format(calender.getTime()));
                    dateTextView.setText(dateFormat.format(calender.getTime()));
                    timeTextView.setText(timeFormat.format(calender.getTime()));
                }
                if (!isDestroyed) {
                    new Handler().postDelayed(clockTask, 20000);
                }
            } catch (Exception e) {
                Log.d("DevLog", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the seek bar's indicator bubble. Starting from a count of 0 it runs six times, for
     * counts 0 to 5, 50 ms apart.
     */
    public Runnable speedHideTask = new Runnable() {
        @Override
        public void run() {
            IndicatorSeekBar indicatorSeekBar = progressBar;
            if (indicatorSeekBar != null) {
                indicatorSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (speedHideCount < 5) {
                new Handler().postDelayed(speedHideTask, 50L);
            }
            speedHideCount++;
        }
    };

    // Applies the accumulated seek once no seek key was pressed for a second.
    public Runnable seekUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                // The poll repeats every 100 ms until more than 1000 ms pass without a seek step,
                // then applies the target once.
                if (uptimeMillis - lastSeekTime > 1000) {
                    seekFinished = true;
                    if (secondsLabel != null) {
                        Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(basePosition));
                        if (isSeekingForward) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(forwardTargetPosition));
                            if (player != null) {
                                // Forward targets past the end are clamped to the duration; a base
                                // of 3,580,000 ms plus 30 steps with a 3,600,000 ms duration seeks
                                // to 3,600,000.
                                if (basePosition + seekSteps * 1000 <= player.getDuration()) {
                                    seekSteps *= 1000;
                                    player.seekTo(basePosition + seekSteps);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        if (isSeekingBackward) {
                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(backwardTargetPosition));
                            if (player != null) {
                                if (basePosition + backSeekSteps <= player.getDuration()) {
                                    // backSeekSteps is negative, so the seek moves back: -30 from
                                    // a base of 300,000 ms seeks to 270,000.
                                    backSeekSteps *= 1000;
                                    player.seekTo(basePosition + backSeekSteps);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }
                        // After the seek, the speed state, the bar's down focus and the icon focus
                        // are restored, both totals are cleared and the overlay is hidden, which
                        // ends the run.
                        resetSeekState();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableIconFocus(ExoNewMoviesPlayerActivity.this);
                        seekSteps = 0;
                        backSeekSteps = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;
                        seekOverlay.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }
                } else if (!seekFinished) {
                    // Once the run has been applied, this poll stops instead of reposting.
                    new Handler().postDelayed(seekUpdateTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides both bars after 5000 ms with no interaction. While waiting it polls every 200 ms,
     * unless something else has already hidden or pinned the bars.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (uptimeMillis - lastTouchTime > 5000) {
                    controlsHidden = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsShowing = false;
                } else if (!controlsHidden) {
                    new Handler().postDelayed(hideControlsTask, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs one speed step and reposts itself every 100 ms while isSeekingForwardActive stays set;
     * resetSeekState and the D-pad seek presses clear it.
     */
    public Runnable forwardTask = new Runnable() {
        @Override
        public void run() {
            try {
                continueForward(ExoNewMoviesPlayerActivity.this);
                if (isSeekingForwardActive) {
                    new Handler().postDelayed(forwardTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rewind counterpart of forwardTask, driven by isSeekingBackwardActive.
     */
    public Runnable backwardTask = new Runnable() {
        @Override
        public void run() {
            try {
                continueRewind(ExoNewMoviesPlayerActivity.this);
                if (isSeekingBackwardActive) {
                    new Handler().postDelayed(backwardTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a new player with an adaptive track selector and default buffering, binds it to the
     * view and the subtitle view, and attaches the state, error and first-frame listeners.
     * loadMediaSource and the error retries call it after releasing the old player.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        // The second argument of DefaultRenderersFactory is the extension renderer mode; 2 is
        // EXTENSION_RENDERER_MODE_PREFER.
        player = new SimpleExoPlayer.Builder(
                ExoNewMoviesPlayerActivity.this,
                new DefaultRenderersFactory(ExoNewMoviesPlayerActivity.this, 2)).setTrackSelector(
                trackSelector).setLoadControl(
                loadControl).build();

        playerView.setPlayer(player);
        // Resize mode 0 is fit, the first entry of the aspect ratio list.
        playerView.setResizeMode(0);

        // Video scaling mode 1 is C.VIDEO_SCALING_MODE_SCALE_TO_FIT.
        player.setVideoScalingMode(1);
        // Text cues go to the separate subtitle view, which stays hidden until a subtitle track is
        // chosen.
        player.addTextOutput(subtitleView);

        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Idle only logs, ready updates resolution and quality labels, and ended drops the
                // resume entry and moves to the next title.
                if (playbackState != Player.STATE_IDLE) {
                    if (playbackState == Player.STATE_ENDED) {
                        Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + "State end called...");
                        String title = currentTitle;
                        // The finished title's resume entry is dropped, so the title starts from
                        // the top next time.
                        if (resumeStore.getRecentNames().contains(title)) {

                            resumeStore.deleteRecent(title);
                        }

                        try {
                            // Reaching the end moves straight on to the next title in the current
                            // list, when there is one.
                            playNextMovie();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (playbackState == Player.STATE_READY) {

                        // Without a player or a resolution label there is nothing to update.
                        if (player == null || resolutionLabel == null) {
                            return;
                        }
                        try {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + player.getVideoFormat().width);
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + player.getVideoFormat().height);
                            // The label shows the width and height of the current video format,
                            // for example 1920 x 1080.
                            resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                            resolutionLabel.setText(resolutionText);
                            if (channelResolutionText != null) {
                                channelResolutionText.setText(resolutionText);
                            }

                            try {
                                // qualityLabel maps the width to white, hd, fullhd or 4k. Each
                                // level lights its own label and all the lower ones, white leaves
                                // all three grey, and any other result leaves the colours as they
                                // were.
                                String qualityText = StreamApi.qualityLabel(player.getVideoFormat().width);
                                if (qualityText.equals("white")) {
                                    hdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    fullHdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    uhdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));

                                } else if (qualityText.equals("hd")) {
                                    hdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    fullHdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    uhdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                } else if (qualityText.equals("fullhd")) {
                                    hdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    fullHdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    uhdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                } else if (qualityText.equals("4k")) {
                                    hdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    fullHdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    uhdView.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State idle called " + lastPlayedPosition + " " + player.getDuration());
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Toast toast;
                // The first two errors since the last rendered frame retry: an HLS source is
                // rebuilt as progressive and a progressive one as HLS, each on a new player. A
                // third error shows a centred long message and resets the count to 0. Any other
                // kind, such as DASH, gets a short message within the first two.
                if (mainErrorCount++ < 2) {

                    Log.d("ExoNewMoviesPlayerAct", "onPlayerError: called " + playerType + " " + mainErrorCount);
                    if (playerType.equals("mpegvideo")) {
                        // The address is read before the release, and playerType is switched
                        // before the new source is prepared, so a further error picks the other
                        // kind again.
                        String url = streamUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Retries use RetryHostnameVerifier instead of the default-verifier
                        // wrapper used on first load.
                        builder.hostnameVerifier(new RetryHostnameVerifier(ExoNewMoviesPlayerActivity.this));
                        OkHttpClient okHttpClient = builder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(okHttpClient, "drydenting");

                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoNewMoviesPlayerActivity.this, bandwidthMeter, httpFactory);


                        playerType = "hlsvideo";

                        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
                        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                        mediaSourceFactory.setPlaylistParserFactory(playlistParserFactory);
                        HlsMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(url));
                        // The retry is prepared only while the screen is active, by the same rule
                        // that loadMediaSource follows.
                        if (isActive) {
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);
                        }
                        return;
                    }

                    if (playerType.equals("hlsvideo")) {
                        String url = streamUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.hostnameVerifier(new RetryHostnameVerifier(ExoNewMoviesPlayerActivity.this));
                        OkHttpClient okHttpClient = builder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(okHttpClient, "drydenting");

                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoNewMoviesPlayerActivity.this, bandwidthMeter, httpFactory);


                        playerType = "mpegvideo";

                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(
                                loadErrorHandlingPolicy).createMediaSource(Uri.parse(url));
                        if (isActive) {
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);
                        }
                        return;
                    }
                    toast = Toast.makeText(ExoNewMoviesPlayerActivity.this,
                            getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);

                } else {
                    mainErrorCount = 0;
                    toast = Toast.makeText(ExoNewMoviesPlayerActivity.this,
                            getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                }
                toast.show();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }
        };

        // The player's listener set ignores duplicates, so it is registered only once on this player.
        player.addListener(listener);

        VideoListener videoListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

                Log.e("ExoNewMoviesPlayerAct", "player render first time...");
                // A rendered frame resets the error count, so the next failure gets two retries
                // again.
                mainErrorCount = 0;

                // Only the first rendered frame after resetFields offers to resume; resumeOnStart
                // is cleared below, and onRestart relies on that.
                if (resumeOnStart) {
                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lastStreamId = currentTitle;
                    if (resumeStore.getRecentNames().contains(lastStreamId)) {
                        // Saved times are strings of milliseconds. A saved time past the current
                        // duration is ignored and playback simply goes on.
                        final long channelTime = Long.parseLong(resumeStore.getRecentTime(lastStreamId));
                        Log.d("DevLog", "channelTime: " + channelTime + " " + player.getDuration());
                        if (channelTime <= player.getDuration()) {
                            // Playback pauses and the bars are pinned while the dialog is up.
                            player.setPlayWhenReady(false);
                            controlsHidden = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);
                            final Dialog dialog = new Dialog(ExoNewMoviesPlayerActivity.this);
                            View mView;
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                mView = getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                            } else {
                                mView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            }

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(mView);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Button resume = (Button) mView.findViewById(R.id.dialog_resume);
                            Button start = (Button) mView.findViewById(R.id.dialog_start);

                            dialog.setCancelable(true);
                            resume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        resetSeekState();
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();

                                        // Resume seeks to the saved time after playback restarts;
                                        // the dialog is dismissed afterwards.
                                        player.seekTo(channelTime);
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            start.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Starting from the beginning deletes the saved entry
                                        // instead of seeking.
                                        resumeStore.deleteRecent(lastStreamId);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        showControls();
                    }
                    resumeOnStart = false;

                }

                // Track lists are rebuilt from the selector's mapped info each time a first frame
                // renders; while that info is not available they stay empty.
                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();

                if (trackInfo != null) {
                    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);

                        for (int j = 0; j < trackGroupArray.length; j++) {
                            TrackGroup trackGroup = trackGroupArray.get(j);

                            for (int k = 0; k < trackGroup.length; k++) {
                                Format trackFormat = trackGroup.getFormat(k);

                                // Renderer types 1, 2 and 3 are ExoPlayer's audio, video and text
                                // types; CEA-608 text is left out of the subtitle list.
                                int rendererType = player.getRendererType(i);
                                if (rendererType == 1) {
                                    // Each option keeps the group index, the group array and the
                                    // renderer index that selectTrack needs, plus a label: the
                                    // language, or the bitrate for video.
                                    audioTracks.add(new TrackOption(j, trackGroupArray, i, trackFormat.language));
                                } else if (rendererType == 2) {
                                    videoTracks.add(new TrackOption(j, trackGroupArray, i, String.valueOf(trackFormat.bitrate)));
                                } else if (rendererType == 3 && !trackFormat.sampleMimeType.equals("application/cea-608")) {
                                    subtitleTracks.add(new TrackOption(j, trackGroupArray, i, trackFormat.language));
                                }
                            }
                        }
                    }
                    if (subtitleTracks.size() > 0) {
                        // The disable entry goes first, so position 0 in the subtitle dialog turns
                        // subtitles off.
                        subtitleTracks.add(0, new TrackOption(-1, null, -1, "disable"));
                    }
                }

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }
        };
        player.addVideoListener(videoListener);
    }

    /**
     * Replaces any player with a new one and prepares a source for the address, choosing HLS, DASH
     * or progressive from the last path segment. The source is prepared and started only while
     * isActive is set.
     */
    public final void loadMediaSource(String streamUrl) {
        releasePlayer();
        if (player == null) {
            initPlayer();
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The verifier passes each check to the platform's default HTTPS hostname verifier.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(okHttpClient, "drydenting");

        // DefaultDataSourceFactory hands network addresses to the OkHttp factory and reports
        // transfers to the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpFactory);

        String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();
        MediaSource mediaSource;

        // Matching is by substring of the last segment, with only the listed upper-case forms also
        // matched: index.m3u8 and LIST.M3U are HLS, manifest.mpd is DASH, and movie.mkv falls
        // through to progressive.
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            playerType = "hlsvideo";
            DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);

            mediaSourceFactory.setPlaylistParserFactory(playlistParserFactory);
            mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(streamUrl));


        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            playerType = "dashvideo";
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));

        } else {

            // Progressive sources use the default extractors, so the container format is detected
            // from the data.
            playerType = "mpegvideo";

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(
                    loadErrorHandlingPolicy)
                    .createMediaSource(Uri.parse(streamUrl));

        }
        if (isActive) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stops the player without resetting it, releases it and drops the reference. It does nothing
     * when there is no player, so every teardown path can call it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Leaving the screen clears the seek state, releases the player and reports the stop to the
     * server on a background task; onRestart rebuilds playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cleared first, so no source prepared after this point starts playing.
            isActive = false;
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            releasePlayer();
            new KeepAliveTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls StreamApi.reportStop with the cached server address off the main thread; failures are
     * only logged.
     */
    public class KeepAliveTask extends AsyncTask<Integer, Void, String> {

        @Override
        public String doInBackground(Integer... params) {
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            // isActive must be set before loadMediaSource, or the new source would not be
            // prepared.
            isActive = true;
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            // The player was released in onPause, so it is rebuilt from streamUrl. The resume
            // dialog does not appear, because resumeOnStart is already false. Playback continues
            // from the last position recorded by progressTask.
            loadMediaSource(streamUrl);
            // The seek applies to the newly prepared player; with no recorded position, playback
            // starts from the top.
            if (player != null && lastPlayedPosition > 0) {
                player.seekTo(lastPlayedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen active; onCreate and onRestart do the actual loading.
        isActive = true;
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");

    }

    @Override
    public void onDestroy() {
        // Set before the release so the reposting tasks stop at their next run.
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Asks before leaving: OK saves the resume position and finishes through saveAndExit, and
     * Cancel only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View mView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                mView = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                mView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }
            Button okay = (Button) mView.findViewById(R.id.exit_ok_button);
            Button cancel = (Button) mView.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        saveAndExit(ExoNewMoviesPlayerActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Handles one D-pad forward press, the mirror of startRewind. It takes a new base when needed,
     * grows the step for fast repeats and previews the new target, which seekUpdateTask applies
     * after a second with no press.
     */
    public final void startForward() {
        try {
            // Marking forward lets the next rewind press take this target as its base, and the
            // rewind total starts again from zero.
            forwardPending = true;
            backSeekSteps = 0;

            // take the rewind target as the new base once
            if (pendingSeekBase) {
                if (isSeekingBackward) {
                    basePosition = backwardTargetPosition;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: " + "if");
                } else {
                    basePosition = player.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: " + "else");

                }
                pendingSeekBase = false;
            }
            isSeekingForward = true;
            isSeekingBackward = false;

            isSeekingForwardActive = false;
            isSeekingBackwardActive = false;

            showControls();

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the window grow the step (in seconds)
            if (SystemClock.elapsedRealtime() - lastSeekPressTime < seekMultiplierWindow) {

                // The seventh press in a fast burst sees a count of 6 and steps 30 s.
                if (seekPressCount >= 0 && seekPressCount <= 5) {
                    forwardStep = 10;

                } else if (seekPressCount >= 5 && seekPressCount <= 10) {
                    forwardStep = 30;

                } else if (seekPressCount >= 15 && seekPressCount <= 20) {
                    forwardStep = 60;

                } else {
                    forwardStep = 120;

                }
            } else {
                forwardStep = 10;
                seekPressCount = 0;
            }

            seekPressCount++;
            lastSeekPressTime = SystemClock.elapsedRealtime();

            if (seekOverlay.getVisibility() != View.VISIBLE) {
                seekFinished = false;
                new Handler().postDelayed(seekUpdateTask, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekOverlay.setVisibility(View.VISIBLE);

                // From a base of 100,000 ms, two 10 s presses give seekSteps 20 and a target of
                // 120,000 ms.
                seekSteps += forwardStep;
                forwardTargetPosition = basePosition + (seekSteps * 1000);
                // Targets past the end preview the full duration at 100 percent.
                if (forwardTargetPosition <= player.getDuration()) {

                    secondsLabel.setText(
                            timeFormatter.formatTime(forwardTargetPosition) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );

                    int progress = timeFormatter.progressPercent(
                            forwardTargetPosition,
                            player.getDuration()
                    );
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));

                    durationLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));


                } else {
                    secondsLabel.setText(
                            timeFormatter.formatTime(player.getDuration()) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(player.getDuration()) + "/-" + "00:00:00");
                }
            } else {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSteps += forwardStep;
                forwardTargetPosition = basePosition + (seekSteps * 1000);

                if (forwardTargetPosition <= player.getDuration()) {

                    secondsLabel.setText(
                            timeFormatter.formatTime(forwardTargetPosition) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );

                    int progress = timeFormatter.progressPercent(
                            forwardTargetPosition,
                            player.getDuration()
                    );

                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardTargetPosition));
                    durationLabel.setText(timeFormatter.formatTime(forwardTargetPosition) + "/-" + timeFormatter.formatTime(player.getDuration() - forwardTargetPosition));
                } else {
                    secondsLabel.setText(
                            timeFormatter.formatTime(player.getDuration()) + " / " +
                                    timeFormatter.formatTime(player.getDuration())
                    );
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(player.getDuration()) + "/-" + "00:00:00");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any seek direction and any speed seeking and hides the speed badge. After 150 ms it
     * sets forwardPending and pendingSeekBase, so the next press in either direction takes a fresh
     * base from the current position.
     */
    public final void resetSeekState() {

        isSeekingForward = false;
        isSeekingBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forwardPending = true;
                pendingSeekBase = true;
                Log.d("ExoNewMoviesPlayerAct", "run: " + "reseet please");
            }
        }, 150);

        // Speed goes back to x1, and both speed buttons will reset the seek state again on their
        // next press.
        playbackSpeed = 1.0f;
        needsForwardReset = true;
        needsRewindReset = true;

        isSeekingForwardActive = false;

        isSeekingBackwardActive = false;


        hideSpeedIndicator();
    }

    /**
     * Initial values for one playback: 10 s seek steps, zeroed counters, the resume offer enabled,
     * the screen active, and empty genre, year and streamId. onCreate calls it before the extras
     * are read.
     */
    public final void resetFields() {
        controlsShowing = false;
        aspectRatioPending = true;
        forwardStep = 10;
        backwardStep = 10;
        seekPressCount = 0;
        seekSteps = 0;
        backSeekSteps = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        resumeOnStart = true;
        originalName = "";
        isActive = true;
        seekbarFocused = false;
        genre = "";
        year = "";
        streamId = "";
    }

    /**
     * Each press pauses playback and steps the multiplier through 2, 4, 8, 16 and 32, then back to
     * 2. Only the first press starts backwardTask, which keeps running and picks up each new
     * multiplier.
     */
    public final void rewindSpeedUp() {
        try {
            // The first press after a reset clears any earlier seek state; later presses keep the
            // running one.
            if (needsRewindReset) {
                resetSeekState();
                needsRewindReset = false;
            }

            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting controlsHidden stops the auto-hide poll, so the bars stay up during speed
            // seeking.
            controlsHidden = true;

            playbackSpeedImg.setBackgroundResource(R.drawable.backward_color);

            if (playbackSpeed == 1.0f) {
                setPlaybackSpeed(2.0f);
                isSeekingBackwardActive = true;
                // The repeating task starts 300 ms after the first press.
                new Handler().postDelayed(backwardTask, 300);
            } else if (playbackSpeed == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (playbackSpeed == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (playbackSpeed == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (playbackSpeed == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (playbackSpeed == 32.0f) {
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of rewindSpeedUp, driving forwardTask.
     */
    public final void speedUpForward() {
        try {
            if (needsForwardReset) {
                resetSeekState();
                needsForwardReset = false;
            }

            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;

            playbackSpeedImg.setBackgroundResource(R.drawable.forward_color);

            if (playbackSpeed == 1.0f) {
                setPlaybackSpeed(2.0f);
                isSeekingForwardActive = true;
                new Handler().postDelayed(forwardTask, 300);
            } else if (playbackSpeed == 2.0f) {
                setPlaybackSpeed(4.0f);
            } else if (playbackSpeed == 4.0f) {
                setPlaybackSpeed(8.0f);
            } else if (playbackSpeed == 8.0f) {
                setPlaybackSpeed(16.0f);
            } else if (playbackSpeed == 16.0f) {
                setPlaybackSpeed(32.0f);
            } else if (playbackSpeed == 32.0f) {
                setPlaybackSpeed(2.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the multiplier and updates the speed badge; without a player nothing changes. The
     * player's own rate is not set, because speed seeking works on a paused player through the
     * step size.
     */
    public final void setPlaybackSpeed(float speed) {
        if (player != null) {
            playbackSpeed = speed;

            if (speed == 1.0f) {
                speedLabel.setText(" x 1");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedTextHidden) {
                            hideSpeedIndicator();
                            speedTextHidden = true;

                        }
                    }
                }, 1500);

            } else if (speed == 2.0f) {
                speedTextHidden = false;
                speedLabel.setText(" x 2");
                showSpeedIndicator();
            } else if (speed == 4.0f) {
                speedTextHidden = false;
                speedLabel.setText(" x 4");
                showSpeedIndicator();

            } else if (speed == 8.0f) {
                speedTextHidden = false;
                speedLabel.setText(" x 8");
                showSpeedIndicator();

            } else if (speed == 16.0f) {
                speedTextHidden = false;
                speedLabel.setText(" x 16");
                showSpeedIndicator();
            } else if (speed == 32.0f) {
                speedTextHidden = false;
                speedLabel.setText(" x 32");
                showSpeedIndicator();
            }
        }

    }

    /**
     * Hides the speed badge; called at start and whenever resetSeekState ends speed seeking.
     */
    public final void hideSpeedIndicator() {
        try {
            playbackSpeedImg.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedIndicator() {
        try {
            playbackSpeedImg.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each control icon to its action; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backward_icon:
                    rewindSpeedUp();
                    break;
                case R.id.forward_icon:
                    speedUpForward();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        toggleFavoriteByPortal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                case R.id.next_icon:
                    playNextMovie();
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPreviousMovie();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists the audio tracks found at the first rendered frame with the TV or phone adapter, and
     * applies a chosen track through selectTrack.
     */
    public void showAudioTrackDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View mView;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                mView = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            } else {
                mView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }
            ListView complexListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                audioTrackAdapterTv = new TvTrackAdapter(this, trackSelector, audioTracks);
                complexListView.setAdapter(audioTrackAdapterTv);

            } else {
                audioTrackAdapter = new TrackAdapter(this, trackSelector, audioTracks);
                complexListView.setAdapter(audioTrackAdapter);

            }
            complexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (audioTracks != null && !audioTracks.isEmpty()) {
                            TrackOption track = audioTracks.get(i);
                            TrackGroupArray groups = track.trackGroups;
                            // An entry without a group array disables the renderer instead of
                            // choosing a track.
                            TrackGroup selection = groups == null ? null : groups.get(track.groupIndex);
                            if (selection == null) {
                                selectTrack(ExoNewMoviesPlayerActivity.this, -1, null, -1);
                            } else {
                                selectTrack(ExoNewMoviesPlayerActivity.this, track.groupIndex, groups, track.rendererIndex);
                                String trackId = selection.getFormat(0).id;
                            }
                            // The chosen row stores its own position and every other row gets -1;
                            // the adapter is then told to redraw.
                            track.selected = i;
                            for (int j = 0; j < audioTracks.size(); j++) {
                                TrackOption option = audioTracks.get(j);
                                if (j != i) {
                                    option.selected = -1;
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                if (audioTrackAdapterTv == null) {
                                    return;
                                }

                                audioTrackAdapterTv.notifyDataSetChanged();
                            } else {

                                if (audioTrackAdapter == null) {
                                    return;
                                }
                                audioTrackAdapter.notifyDataSetChanged();
                            }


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

    /**
     * Works like the audio dialog for text tracks, and also shows or hides the subtitle view.
     */
    public void showSubtitleDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View mView;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                mView = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            } else {
                mView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }
            ListView complexListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                subtitleAdapterTv = new TvTrackAdapter(this, trackSelector, subtitleTracks);
                complexListView.setAdapter(subtitleAdapterTv);

            } else {
                subtitleAdapter = new TrackAdapter(this, trackSelector, subtitleTracks);
                complexListView.setAdapter(subtitleAdapter);

            }
            complexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (subtitleTracks != null && !subtitleTracks.isEmpty()) {
                            TrackOption track = subtitleTracks.get(i);
                            TrackGroupArray groups = track.trackGroups;
                            TrackGroup selection = groups == null ? null : groups.get(track.groupIndex);
                            if (selection == null) {
                                selectTrack(ExoNewMoviesPlayerActivity.this, -1, null, -1);
                                Log.d("ExoNewMoviesPlayerAct", "onItemClick: " + "if called...");
                            } else {
                                Log.d("ExoNewMoviesPlayerAct", "onItemClick: " + "else called..." + track.groupIndex + " " + track.trackGroups + " " + track.rendererIndex);
                                selectTrack(ExoNewMoviesPlayerActivity.this, track.groupIndex, track.trackGroups, track.rendererIndex);
                                String trackId = selection.getFormat(0).id;

                            }
                            track.selected = i;
                            for (int j = 0; j < subtitleTracks.size(); j++) {
                                TrackOption option = subtitleTracks.get(j);
                                if (j != i) {
                                    option.selected = -1;
                                }
                            }
                            // Position 0 is the disable entry added after the first frame, so
                            // choosing it hides the subtitle view and any other row shows it.
                            if (i == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                if (subtitleAdapterTv == null) {
                                    return;
                                }

                                subtitleAdapterTv.notifyDataSetChanged();
                            } else {

                                if (subtitleAdapter == null) {
                                    return;
                                }
                                subtitleAdapter.notifyDataSetChanged();
                            }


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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The centre key's release is consumed; the press itself is handled in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Maps remote and D-pad keys to player actions. Back, menu and a centre press on a control
     * icon are consumed here; other keys still reach the default handling after their action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first ends speed seeking when its badge is up, then closes the bars when they
            // are visible, and only after that asks to exit.
            if (playbackSpeedImg.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsShowing = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With a control icon focused, the press does nothing more here; otherwise it toggles
            // play and pause.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused()
                    || backwardIcon.isFocused() || favouriteButton.isFocused() || audioTrackButton.isFocused()
                    || subtitleButton.isFocused() || zoomButton.isFocused() || settingsButton.isFocused()
                    || backButton.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left seeks back when the bars are hidden or the seek bar has focus; otherwise it
            // only calls showControls.
            if (controlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                disableIconFocus();
                startRewind();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right seeks forward under the same conditions as left, checked in two steps.
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "GONE");
                disableIconFocus();
                startForward();
            } else if (!seekbarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "Right comes in seekbar else");
                showControls();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: " + "is seekbar");
                disableIconFocus();
                startForward();
            }
        } else if (keyCode == AppConstants.KEY_PLAY) {
            try {
                if (playbackSpeedImg.getVisibility() == View.VISIBLE) {
                    togglePlayPause();
                } else if (!player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsShowing = false;
                        showControls();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.KEY_PAUSE) {
            try {
                if (player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyStop) {
            try {
                if (player != null) {
                    showExitDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyInfo) {
            try {
                if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsHidden = true;
                } else {
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
                controlsShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyFavourite) {
            try {
                toggleFavoriteByPortal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyNext) {
            try {
                playNextMovie();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyPrevious) {
            try {
                playPreviousMovie();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyFastForward) {
            try {
                speedUpForward();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyRewind) {
            try {
                rewindSpeedUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Menu dialog that opens the audio, subtitle and aspect ratio dialogs on top of itself; its
     * Exit button only closes the menu.
     */
    public void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(this);
            View mView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                mView = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                mView = getLayoutInflater().inflate(R.layout.player_menu, null);
            }
            Button audioTrack = (Button) mView.findViewById(R.id.audio_track_bt);
            Button subTrack = (Button) mView.findViewById(R.id.subtitle_track_bt);
            Button aspectRatio = (Button) mView.findViewById(R.id.aspect_ratio_bt);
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
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            subTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            aspectRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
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

    /**
     * Lists the aspect ratio options and applies the chosen resize mode to the player view.
     */
    public void showAspectRatioDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View mView;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                mView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            } else {
                mView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }

            ListView complexListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Options are built, with the first entry marked, only on the first opening; later
            // openings show the last choice.
            if (aspectRatioPending) {
                resetRatioOptions();
                ratioOptions.get(0).selected = 0;
                aspectRatioPending = false;
            }


            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                ratioAdapterTv = new RatioTvAdapter(ratioOptions, this);
                complexListView.setAdapter(ratioAdapterTv);

            } else {
                ratioAdapter = new RatioAdapter(ratioOptions, this);
                complexListView.setAdapter(ratioAdapter);
            }
            complexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        resetRatioOptions();
                        ratioOptions.get(i).selected = i;
                        // Row positions map to the player view's resize modes: 0 fit (0), 1 fill
                        // (3), 2 zoom (4), 3 fixed width (1) and 4 fixed height (2), the same
                        // order that initRatioModes lists.
                        if (i == 0) {
                            playerView.setResizeMode(0);
                        } else if (i == 1) {
                            playerView.setResizeMode(3);
                        } else if (i == 2) {
                            playerView.setResizeMode(4);
                        } else if (i == 3) {
                            playerView.setResizeMode(1);
                        } else if (i == 4) {
                            playerView.setResizeMode(2);
                        }


                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            if (ratioAdapterTv == null) {
                                return;
                            }

                            ratioAdapterTv.notifyDataSetChanged();
                        } else {

                            if (ratioAdapter == null) {
                                return;
                            }
                            ratioAdapter.notifyDataSetChanged();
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

    /**
     * Looks up a playable address for an item off the main thread and launches it on the UI thread
     * unless cancelled. A newer resolver stops older ones through the cancelled flag.
     */
    public class StreamResolver implements Runnable {

        public boolean cancelled;
        public String resolvedUrl;
        public Context context;
        public VideoItem item;
        public String focus;


        public StreamResolver(Context context, String vId, VideoItem item, String fromSource) {
            this.context = context;
            this.item = item;
            this.focus = fromSource;
        }

        @Override
        public void run() {
            this.resolvedUrl = "";
            boolean isRePlayRequired = false;
            int forbiddenAttempts = 0;

            do {
                // authorize on first use and again before each retry
                if (isRePlayRequired || UrlHolderRunnable.url == null) {
                    int authStatus = StreamApi.authenticate(null, null,
                            UrlHolderRunnable.url = StreamApi.resolveBaseUrl(null, null), context);
                    if (authStatus == 2) {
                        return;
                    }
                    if (authStatus != 0) {
                        break;
                    }
                }

                // When rating holds an http, https, rtmp or rtsp address, the request uses a media
                // path built from the description; any other rating value is sent as the path
                // itself.
                String path = "/media/" + item.description + ".mpg";
                String country = item.country;

                if (!item.rating.startsWith("http://") && !item.rating.startsWith("https://")
                        && !item.rating.startsWith("rtmp://") && !item.rating.startsWith("rtsp://")) {
                    path = item.rating;
                }
                resolvedUrl = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, path, country, "");

                // A 403 reply retries once after authorizing again: the first 403 makes the count
                // 1 and loops, and the second makes it 2 and stops.
                isRePlayRequired = StreamApi.lastStatus == 403 && ++forbiddenAttempts < 2;
            } while (isRePlayRequired && !cancelled);

            // A cancelled lookup launches nothing, so only the latest next or previous request
            // takes effect.
            if (cancelled) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title launches only on a zero status, using the resolved address, or the
                    // item's own rating value when the resolved address is empty or null.
                    if (StreamApi.lastStatus == 0) {
                        launchStalkerMovie((resolvedUrl != null && !resolvedUrl.isEmpty()) ? resolvedUrl : item.rating, item.url, item.poster, item.title, focus);
                    }
                }
            });

        }
    }

    /**
     * Wraps the base context with LocaleContextWrapper before the activity uses it.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

}
