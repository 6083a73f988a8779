/*
 * Plays one video URL full screen through LibVLC, with an overlay of controls, remote-key seeking,
 * favourites and a resume store shared by all instances. onCreate reads the launch extras and
 * calls startPlayback; the player's playing event reaches onVideoPlaying, which offers to resume
 * once. Seek keys only move a preview target, seekBase plus an offset in seconds, which
 * seekTimeoutRunnable applies after one idle second. Next and previous pick an item from shared
 * list state and start a fresh instance of this activity, finishing the current one. Handler loops
 * poll the position, clock and overlay until destroyed is set.
 */
package com.calretec.link4k;

import android.view.Window;

import com.android.volley.Request;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.M3uVod.M3uMoviesActivity;
import com.calretec.link4k.M3uVod.M3uTvSeriesActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.adapter.AspectRatioAdapter;
import app.adapter.AspectRatioAdapter2;
import app.adapter.AudioTrackAdapter;
import app.adapter.AudioTrackAdapter2;
import app.adapter.SubtitleAdapter;
import app.adapter.VlcSubtitleAdapter;

import app.storage.FavouritesRepo;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.storage.RecentDatabase;
import app.storage.SeriesFavouritesRepo;

import app.ui.AppConstants;
import app.ui.Category;
import app.ui.LocaleContextWrapper;
import app.ui.PlayAndDismissClickListener;
import app.ui.ResumePlayClickListener;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.VideoItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.model.AspectRatioItem;
import app.model.AudioTrackItem;
import app.model.Channel;
import app.model.Movie;
import app.model.SubtitleTrackItem;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.util.ProgressCalculator;

/**
 * Acts as the click listener for every control icon and as LibVLC's video-output callback. The
 * surface callbacks are empty; onNewVideoLayout is the callback that resizes the view. Most state
 * is public and shared between the many Runnables below, so a field written in one method is often
 * read by a polling loop started elsewhere.
 */
public class VlcM3uMoviesActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Null until startPlayback runs, and still pointing at a released player after releasePlayer,
     * which runs on every onPause. Callers guard with a null check and a catch rather than a
     * liveness test.
     */
    public MediaPlayer mediaPlayer = null;
    public FrameLayout videoFrame = null;
    /**
     * Used only to post the layout update, so several layout changes that arrive together collapse
     * into a single updateVideoLayout call.
     */
    public Handler mainHandler = new Handler();
    /**
     * Built on the first startPlayback and attached to videoFrame there; onRestart reaches it
     * again through startPlayback.
     */
    public View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * The six geometry fields are written together by onNewVideoLayout and read by
     * updateVideoLayout. A zero videoWidth or videoHeight means no layout has been reported yet,
     * and the surface then simply fills its parent.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    /**
     * Sample aspect ratio as numerator over denominator. Equal values, including 0 over 0 before
     * the first report, are treated as square pixels by updateVideoLayout.
     */
    public int sarNumerator = 0;
    public int sarDenominator = 0;
    public TextView resolutionLabel;
    public TextView resolutionTvLabel;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public IndicatorSeekBar progressBar;
    public Handler progressHandler = new Handler();
    public ProgressCalculator timeFormatter;
    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView forwardIcon;
    public ImageView rewindIcon;
    public ImageView settingsButton;
    public ImageView zoomButton;
    public ImageView subtitleButton;
    public ImageView audioTrackButton;
    public ImageView favouriteButton;
    public ImageView backButton;
    public TextView durationLabel;
    public LinearLayout seekLayout;
    public TextView seekTimeLabel;
    public TextView titleLabel;
    public TextView dayLabel;
    public TextView dateLabel;
    public TextView timeLabel;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;
    public TextView descriptionLabel;
    public String description = "";
    public String logoUrl = "";
    public ImageView vodLogo;
    public TextView vodNameLabel;
    public TextView yearGenreLabel;
    public TextView fullQualityLabel;
    public TextView hdQualityLabel;
    public TextView fourKQualityLabel;
    /**
     * Refilled with the same four ratios each time the aspect dialog opens; the adapters and the
     * click handler read it by position.
     */
    public Vector<AspectRatioItem> aspectRatios = new Vector<>();
    public boolean isTablet;
    /**
     * Static so that resume positions carry over to the instances this activity starts for next
     * and previous; created on the first onCreate only. Entries are keyed by the title string and
     * hold positions in milliseconds as text.
     */
    public static RecentDatabase timingStore;
    public LibVLC libVlc;
    /**
     * Static copies of the display size, snapped in onCreate to 1920 or 1280 wide and to 1080 or
     * 720 high when the measured value is close to one of them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public ImageView livePoster;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ImageView speedIcon;
    public TextView speedLabel;
    /**
     * True while the overlay has been shown by showControls and not yet hidden; showControls
     * checks it together with the layout's visibility to decide whether to only refresh the hide
     * timer.
     */
    public boolean controlsVisible;
    public DisplayMetrics displayMetrics;
    public boolean resumePending;
    public String currentTitle;
    /**
     * Set by the seek bar's focus listener; while it holds, the left and right keys seek instead
     * of only showing the controls.
     */
    public boolean seekBarFocused;
    /**
     * Seconds added to or taken from the pending offset per step. fastForward and rewind set them
     * from the press count, while the auto-repeat path sets them equal to the playback speed.
     */
    public int forwardSeekStep = 10;
    public int rewindSeekStep = 10;
    /**
     * Counts quick successive step presses; it goes back to 0 when a press comes seekWindowMs or
     * more after the previous one.
     */
    public int seekCount = 0;
    /**
     * Position in milliseconds that a seek preview is measured from. It is rebased only when the
     * direction changes: onto the other direction's target if that seek was active, otherwise onto
     * the current playback position.
     */
    public long seekBase;
    /**
     * Pending offsets in whole seconds; forwardOffset only grows and rewindOffset only falls below
     * zero. Each target is seekBase plus its offset times 1000, so a base of 600,000 with
     * forwardOffset 30 previews 630,000 ms.
     */
    public int forwardOffset;
    public int rewindOffset;
    public long rewindTarget = 0;
    public long forwardTarget = 0;
    /**
     * The direction of the preview now running; seekTimeoutRunnable applies the matching offset
     * and then clears both flags.
     */
    public boolean forwardSeeking;
    public boolean rewindSeeking;
    /**
     * Form fields for the next fetchMovieInfo POST. The next and previous methods replace the
     * whole map before each call, and getParams copies it when Volley builds the body.
     */
    public HashMap<String, String> requestParams;
    public String title;
    /**
     * Once true, the clock and progress loops stop rescheduling and a finished list download no
     * longer advances the queue.
     */
    public boolean destroyed;
    public MovieListDownloadTask movieListTask;
    public Category currentGroup;
    public VideoItem currentItem;
    public String videoUrl;
    public FavouritesRepo favouriteRepo;
    public String username;
    public String password;
    public boolean forwardPending;
    public String streamId;
    public String genre;
    public String year;
    public FavouritesStore favouriteStore;
    public HistoryStore historyStore;
    /**
     * Selects the list that next and previous walk. For the m3uplay portal 1 means favourites and
     * 2 history; for the category-list paths 1 means favourites and 2 series favourites; 0 and
     * other values use the loaded category lists.
     */
    public int categoryIndex;
    /**
     * Film picked by the m3uplay next or previous methods; it stays null when the index is already
     * at an end, and then nothing is fetched.
     */
    public Movie nextMovie;
    public StreamResolverTask streamResolverTask;
    public long lastControlTouch;
    /**
     * Rebuilt from the favourites or history store on every next or previous call, so its indexes
     * refer to the store contents at the moment of the call.
     */
    public Vector<Movie> playlist = new Vector<>();
    public Vector<AudioTrackItem> audioTracks = new Vector<>();
    public Vector<SubtitleTrackItem> subtitleTracks = new Vector<>();
    /**
     * Position of the playing item in whichever list categoryIndex selects. It is moved before the
     * next item is fetched and handed to the new instance as mIndex.
     */
    public int currentIndex;
    public SeriesFavouritesRepo seriesFavouritesRepo;
    public int episodePosition;

    /**
     * Adapts LibVLC to the platform MediaPlayerControl interface in milliseconds; the seek, resume
     * and progress code read and move the position only through it. Every call swallows exceptions
     * and falls back to 0 or false when there is no player.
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

        @Override
        public int getDuration() {
            try {
                if (mediaPlayer != null) {
                    // LibVLC reports the length in milliseconds, or a negative value while it is
                    // unknown; progressUpdater and saveProgressAndExit both check for that.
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
                    // LibVLC gives the position as a fraction from 0 to 1, so it is scaled by the
                    // length: 0.25 of a 7,200,000 ms film gives 1,800,000.
                    return (int) (mediaPlayer.getPosition() * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void seekTo(int i) {
            try {
                if (mediaPlayer != null) {
                    // The reverse conversion: seeking to 1,800,000 on a 7,200,000 ms film sets the
                    // fraction 0.25.
                    mediaPlayer.setPosition(((float) i) / getDuration());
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

        @Override
        public int getBufferPercentage() {
            // No buffering figure is reported, and the three capability checks below all answer
            // true.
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
     * Created in startPlayback and bound to playerControl with the surface as its anchor.
     */
    public MediaController mediaController;

    /**
     * Made once at construction and attached to each new player in startPlayback.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    /**
     * Runs every 100 ms from forwardRepeatRunnable while forwardRepeating holds, moving the
     * forward preview by one step per tick. Unlike fastForward, the step here is the current
     * playbackSpeed in seconds, so at x4 each tick adds 4 s and ten ticks add 40 s.
     */
    public static void updateForwardSeek(VlcM3uMoviesActivity activity) {
        try {
            if (activity.playerControl != null) {

                // Marks forward as the active direction and drops any rewind offset.
                // backwardPending is true after a rewind step or after resetSeekState, and only
                // then is seekBase rebased: onto rewindTarget when a rewind preview was running,
                // otherwise onto the live position.
                activity.forwardPending = true;
                activity.rewindOffset = 0;

                if (activity.backwardPending) {

                    if (activity.rewindSeeking) {
                        activity.seekBase = activity.rewindTarget;

                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                    } else {
                        activity.seekBase = activity.playerControl.getCurrentPosition();
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                    }
                    activity.backwardPending = false;
                }


                activity.forwardSeeking = true;

                activity.rewindSeeking = false;

                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }


                // At speed 1 the step is 0, so the preview stands still; a speed outside the
                // listed powers of two keeps the previous step.
                if (activity.playbackSpeed == 1) {
                    activity.forwardSeekStep = 0;

                } else if (activity.playbackSpeed == 2) {
                    activity.forwardSeekStep = 2;

                } else if (activity.playbackSpeed == 4) {
                    activity.forwardSeekStep = 4;

                } else if (activity.playbackSpeed == 8) {
                    activity.forwardSeekStep = 8;

                } else if (activity.playbackSpeed == 16) {
                    activity.forwardSeekStep = 16;

                } else if (activity.playbackSpeed == 32) {
                    activity.forwardSeekStep = 32;

                }


                // A visible seek layout means a preview is already running and its idle poll is
                // alive, so only the timestamp and the target move.
                if (activity.seekLayout.getVisibility() == View.VISIBLE) {

                    activity.lastSeekTouch = SystemClock.uptimeMillis();

                    activity.forwardOffset += activity.forwardSeekStep;

                    // The offset is in seconds and the base in milliseconds: base 600,000 with
                    // offset 12 gives 612,000.
                    activity.forwardTarget = activity.seekBase + activity.forwardOffset * 1000;

                    // Past the end, the labels and bar are pinned to the duration with nothing
                    // remaining, while forwardTarget itself keeps growing.
                    if (activity.forwardTarget > activity.playerControl.getDuration()) {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.playerControl.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        activity.progressBar.setProgress(100);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.playerControl.getDuration())
                                + "/" + "-" + "00:00:00");

                    } else {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.forwardTarget) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        int p = activity.timeFormatter.progressPercent(activity.forwardTarget, activity.playerControl.getDuration());

                        activity.progressBar.setProgress(p);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.forwardTarget));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.forwardTarget)
                                + "/" + "-" + activity.timeFormatter.formatTime(activity.playerControl.getDuration() - activity.forwardTarget));

                    }


                } else {
                    // First step of a preview: clears the timed-out flag and starts the 100 ms
                    // idle poll that later applies the seek, then shows the layout so the next
                    // tick takes the branch above.
                    activity.seekTimedOut = false;
                    new Handler().postDelayed(activity.seekTimeoutRunnable, 100);

                    activity.lastSeekTouch = SystemClock.uptimeMillis();

                    activity.seekLayout.setVisibility(View.VISIBLE);

                    activity.forwardOffset += activity.forwardSeekStep;

                    activity.forwardTarget = activity.seekBase + activity.forwardOffset * 1000;


                    if (activity.forwardTarget > activity.playerControl.getDuration()) {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.playerControl.getDuration()) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        activity.progressBar.setProgress(100);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.playerControl.getDuration())
                                + "/" + "-" + "00:00:00");

                    } else {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.forwardTarget) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        int p = activity.timeFormatter.progressPercent(activity.forwardTarget, activity.playerControl.getDuration());

                        activity.progressBar.setProgress(p);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.forwardTarget));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.forwardTarget)
                                + "/" + "-" + activity.timeFormatter.formatTime(activity.playerControl.getDuration() - activity.forwardTarget));

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of updateForwardSeek for rewinding, run by rewindRepeatRunnable; rewindOffset falls
     * by playbackSpeed seconds per tick.
     */
    public static void updateRewindSeek(VlcM3uMoviesActivity activity) {
        try {

            if (activity.playerControl != null) {

                // backwardPending and forwardPending form a handshake: each direction sets its own
                // flag and, if the other flag was set, rebases once and clears it.
                activity.backwardPending = true;
                activity.forwardOffset = 0;
                if (activity.forwardPending) {


                    if (activity.forwardSeeking) {

                        activity.seekBase = activity.forwardTarget;

                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if "
                                + activity.timeFormatter.formatTime(activity.seekBase));


                    } else {

                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");

                        activity.seekBase = activity.playerControl.getCurrentPosition();
                    }

                    activity.forwardPending = false;

                }


                activity.forwardSeeking = false;

                activity.rewindSeeking = true;

                if (activity.progressBar != null) {
                    activity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }


                if (activity.playbackSpeed == 1) {
                    activity.rewindSeekStep = 0;
                } else if (activity.playbackSpeed == 2) {
                    activity.rewindSeekStep = 2;
                } else if (activity.playbackSpeed == 4) {
                    activity.rewindSeekStep = 4;
                } else if (activity.playbackSpeed == 8) {
                    activity.rewindSeekStep = 8;
                } else if (activity.playbackSpeed == 16) {
                    activity.rewindSeekStep = 16;
                } else if (activity.playbackSpeed == 32) {
                    activity.rewindSeekStep = 32;
                }

                if (activity.seekLayout.getVisibility() == View.VISIBLE) {

                    activity.lastSeekTouch = SystemClock.uptimeMillis();

                    activity.rewindOffset -= activity.rewindSeekStep;

                    // With base 600,000 and offset -20 the target is 580,000 ms.
                    activity.rewindTarget = activity.seekBase + activity.rewindOffset * 1000;


                    // A target of zero or below shows 0:00 and an empty bar; the clamping happens
                    // only in the labels and the bar.
                    if (activity.rewindTarget > 0) {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.rewindTarget) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        int p = activity.timeFormatter.progressPercent(activity.rewindTarget, activity.playerControl.getDuration());

                        activity.progressBar.setProgress(p);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.rewindTarget));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.rewindTarget)
                                + "/" + "-" + activity.timeFormatter.formatTime(activity.playerControl.getDuration() - activity.rewindTarget));
                    } else {
                        activity.seekTimeLabel.setText("0:00" + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));
                        activity.progressBar.setProgress(0);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+"00:00");

                        activity.durationLabel.setText("0:00");
                    }


                } else {
                    activity.seekTimedOut = false;
                    new Handler().postDelayed(activity.seekTimeoutRunnable, 100);

                    activity.lastSeekTouch = SystemClock.uptimeMillis();

                    activity.seekLayout.setVisibility(View.VISIBLE);

                    activity.rewindOffset -= activity.rewindSeekStep;

                    activity.rewindTarget = activity.seekBase + activity.rewindOffset * 1000;


                    if (activity.rewindTarget > 0) {

                        activity.seekTimeLabel.setText(activity.timeFormatter.formatTime(activity.rewindTarget) + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));

                        int p = activity.timeFormatter.progressPercent(activity.rewindTarget, activity.playerControl.getDuration());

                        activity.progressBar.setProgress(p);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+activity.timeFormatter.formatTime(activity.rewindTarget));

                        activity.durationLabel.setText(""+activity.timeFormatter.formatTime(activity.rewindTarget)
                                + "/" + "-" + activity.timeFormatter.formatTime(activity.playerControl.getDuration() - activity.rewindTarget));
                    } else {
                        activity.seekTimeLabel.setText("0:00" + " / " + activity.timeFormatter.formatTime(activity.playerControl.getDuration()));
                        activity.progressBar.setProgress(0);

                        activity.progressBar.setIndicatorTextFormat("${PROGRESS}"+"0:00");
                        activity.durationLabel.setText("0:00");
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives LibVLC events. It keeps a weak reference to the activity, which is read only as the
     * toast context on error; the other branches reach the enclosing instance directly.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcM3uMoviesActivity> activityRef;

        public PlayerEventListener(VlcM3uMoviesActivity activity) {
            this.activityRef = new WeakReference<VlcM3uMoviesActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            MediaPlayer.Event mEvent = (MediaPlayer.Event) event;
            VlcM3uMoviesActivity activity = this.activityRef.get();

            switch (mEvent.type) {
                case 258:
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: " + "Opening ");
                    break;
                case 259:
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: Bufferig");
                    break;
                // Reads the current video track's size into both resolution labels, colours the
                // quality badges and then calls onVideoPlaying. The separate try blocks keep a
                // failure in the labels from skipping onVideoPlaying.
                case 260:
                    int videoWidth = 0;
                    try {
                        Media.VideoTrack t = VlcM3uMoviesActivity.this.mediaPlayer.getCurrentVideoTrack();
                        if (t != null) {
                            videoWidth = t.width;
                            int videoHeight = t.height;
                            VlcM3uMoviesActivity.this.resolutionLabel.setText(videoWidth + " x " + videoHeight);
                            VlcM3uMoviesActivity.this.resolutionTvLabel.setText(videoWidth + " x " + videoHeight);
                        } else {
                            VlcM3uMoviesActivity.this.resolutionLabel.setText("");
                            VlcM3uMoviesActivity.this.resolutionTvLabel.setText("");
                        }

                        try {
                            // The quality word sets how many badges are lit: none for white, HD
                            // for hd, HD and full for fullhd, all three for 4k. Any other word
                            // leaves the colours as they were. onNewVideoLayout repeats this
                            // mapping with the visible width.
                            String s = StreamApi.qualityLabel(videoWidth);
                            if (s.equals("white")) {
                                VlcM3uMoviesActivity.this.hdQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                                VlcM3uMoviesActivity.this.fullQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                                VlcM3uMoviesActivity.this.fourKQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                            } else if (s.equals("hd")) {
                                VlcM3uMoviesActivity.this.hdQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                                VlcM3uMoviesActivity.this.fullQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                                VlcM3uMoviesActivity.this.fourKQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                            } else if (s.equals("fullhd")) {
                                VlcM3uMoviesActivity.this.hdQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                                VlcM3uMoviesActivity.this.fullQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                                VlcM3uMoviesActivity.this.fourKQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.colorMoreDarkGrey));
                            } else if (s.equals("4k")) {
                                VlcM3uMoviesActivity.this.hdQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                                VlcM3uMoviesActivity.this.fullQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                                VlcM3uMoviesActivity.this.fourKQualityLabel.setTextColor(ContextCompat.getColor(VlcM3uMoviesActivity.this, R.color.fastlane_background));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        // Called on every event of this type, but it only acts while resumePending
                        // is true.
                        VlcM3uMoviesActivity.onVideoPlaying(VlcM3uMoviesActivity.this);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: playing");
                    break;
                case 261:
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: pause");
                    break;
                case 262:
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: stopped.");
                    break;
                // At the end of the film the player is released and the title's resume entry is
                // removed, so opening it again starts from the beginning.
                case MediaPlayer.Event.EndReached /*265*/:
                    Log.d("ExoNewMoviesPlayerAct", "MediaPlayerEndReached");
                    VlcM3uMoviesActivity.this.releasePlayer();
                    try {
                        String name = VlcM3uMoviesActivity.this.title;
                        if (timingStore.getRecentNames().contains(name)) {
                            timingStore.deleteRecent(name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError /*266*/:
                    Log.d("ExoNewMoviesPlayerAct", "onEvent: error");
                    // Shows a long centred toast with a fixed text; playback is neither stopped
                    // nor retried here.
                    Toast toast = Toast.makeText(activity, "Streamxxxx error...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    }

    /**
     * Started from onPause; calls StreamApi.reportStop with the shared base URL off the main
     * thread and ignores any failure.
     */
    public class BackgroundRefreshTask extends AsyncTask<Integer, String, String> {
        @Override
        public String doInBackground(Integer... integers) {
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:


                break;
        }


        return super.onTouchEvent(event);
    }

    /**
     * Records serverUrl plus streamId in the history store; an entry already present is not added
     * again.
     */
    public final void addToWatchHistory() {
        try {
            if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + streamId)) {
                historyStore.add(AppConstants.serverUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stores or clears the resume position for the current title, then closes the player.
    public static void saveProgressAndExit(VlcM3uMoviesActivity activity) {
        try {

            // Set before anything else so the clock and progress loops stop rescheduling even if a
            // step below throws.
            activity.destroyed = true;


            String v = activity.title;

            long currentPosition = activity.playerControl.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: " + v
                    + " " + currentPosition + " " + activity.playerControl.getDuration());

            // With a known duration there are three outcomes: within the last minute the entry is
            // deleted; past the first minute it is updated or inserted; otherwise nothing changes.
            // For a 5,400,000 ms film, stopping at 5,350,000 is past 5,340,000 and deletes the
            // entry, stopping at 45,000 writes nothing, and stopping at 1,200,000 stores
            // 1,200,000.
            if (activity.playerControl.getDuration() >= 0) {

                if (currentPosition >= activity.playerControl.getDuration() - 60 * 1000
                        && activity.playerControl.getDuration() != -1) {


                    if (timingStore.getRecentNames().contains(v)) {
                        timingStore.deleteRecent(v);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");
                } else {

                    if (timingStore.getRecentNames().contains(v)) {

                        Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing "
                                + currentPosition);
                        // A position of a minute or less leaves an existing entry at its old value
                        // instead of overwriting it.
                        if (currentPosition > 60 * 1000) {

                            timingStore.updateRecentTime(v, String.valueOf(currentPosition));

                        }

                    } else {

                        if (currentPosition > 60 * 1000) {

                            // A new entry stores both the position and the duration as strings.
                            timingStore.insertRecent(v, String.valueOf(currentPosition), String.valueOf(activity.playerControl.getDuration()));
                            Log.d("ExoNewMoviesPlayerAct", "onKeyDown: add timing "
                                    + String.valueOf(currentPosition) + " " + String.valueOf(activity.playerControl.getDuration()));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handed back to the detail screen through its static fields; this sits after the try so
        // the values are written even when the store fails.
        MoviesM3uDetailActivity.lastStreamId = activity.streamId;
        MoviesM3uDetailActivity.lastIndex = activity.currentIndex;

        activity.finish();

    }

    // On first playback, offers to resume from a stored position if there is one.
    public static void onVideoPlaying(VlcM3uMoviesActivity activity) {

        try {

            // resumePending is set by resetPlaybackState in onCreate and cleared at the end of
            // this block, so the dialog is offered at most once per instance; onRestart does not
            // set it again. If anything below throws, the clear is skipped and the next playing
            // event tries again.
            if (activity.resumePending) {
                try {
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.currentTitle = activity.title;

                if (timingStore.getRecentNames().contains(activity.currentTitle)) {

                    // The stored value is milliseconds as text; a value that does not parse ends
                    // this pass through the outer catch.
                    int channelTime = Integer.parseInt(timingStore.getRecentTime(activity.currentTitle));
                    Log.d("Robin", "channelTime: " + channelTime + " " + activity.playerControl.getDuration());

                    // An entry beyond the reported duration offers nothing, leaves playback
                    // running and still clears resumePending below.
                    if (channelTime <= activity.playerControl.getDuration()) {
                        if (activity.mediaPlayer != null && activity.playerControl != null) {
                            // Playback is paused while the dialog is up; its two buttons decide
                            // how it continues.
                            activity.playerControl.pause();
                        }
                        // Setting controlsHidden keeps the auto-hide poll from rescheduling while
                        // the dialog is shown.
                        activity.controlsHidden = true;

                        activity.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        Dialog a0 = new Dialog(activity);

                        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(UI_MODE_SERVICE);
                        View v1;

                        if (HomeActivity.isTvDevice(uiModeManager, activity.displayMetrics.densityDpi)) {
                            v1 = activity.getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                        } else {
                            v1 = activity.getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                        }


                        // The feature must be requested before setContentView, or the dialog
                        // throws.
                        a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        a0.setContentView(v1);
                        try {
                            a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Button resumeButton = (Button) v1.findViewById(R.id.dialog_resume);
                        Button playFromBeginningButton = (Button) v1.findViewById(R.id.dialog_start);
                        a0.setCancelable(true);

                        // The resume listener receives the stored milliseconds and the dialog; the
                        // start-over listener receives only the dialog.
                        resumeButton.setOnClickListener(new ResumePlayClickListener(activity, channelTime, a0));
                        playFromBeginningButton.setOnClickListener(new PlayAndDismissClickListener(activity, a0));
                        try {
                            a0.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // No stored entry: playback simply continues and the overlay is shown with its
                    // hide timer.
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    activity.showControls();
                }


                activity.resumePending = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before a remote-key seek so focus cannot wander onto the buttons while a preview
     * runs; enableFocusables undoes it once seekTimeoutRunnable applies the seek.
     */
    public final void disableFocusables() {

        try {

            this.playPauseIcon.setFocusable(false);
            this.nextIcon.setFocusable(false);
            this.prevIcon.setFocusable(false);
            this.forwardIcon.setFocusable(false);
            this.rewindIcon.setFocusable(false);
            this.backButton.setFocusable(false);
            this.audioTrackButton.setFocusable(false);
            this.favouriteButton.setFocusable(false);
            this.subtitleButton.setFocusable(false);
            this.zoomButton.setFocusable(false);
            this.settingsButton.setFocusable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters here: the layout is set before any view is looked up, resetPlaybackState
        // runs before the extras so they can overwrite its blanks, and startPlayback runs near the
        // end, after the labels its events update exist.
        super.onCreate(bundle);
        this.isTablet = getResources().getBoolean(R.bool.isTablet);

        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + this.isTablet + " " + this.displayMetrics.densityDpi + " " + this.displayMetrics.density + " " + this.displayMetrics.widthPixels + " " + this.displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);


        // Every id looked up below is expected in whichever layout HomeActivity.isTvDevice picks
        // here from the UI mode and screen density.
        setContentView(HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi) ? R.layout.activity_vlc_tv_m3u_movies : R.layout.activity_vlc_m3u_movies);

        if (this.isTablet) {
            // Both flags are set on every device; tablets also hide the action bar and the
            // system bars.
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


        // ProgressCalculator does all the time formatting and the conversions between milliseconds
        // and bar percentages.
        this.timeFormatter = new ProgressCalculator();
        this.speedLabel = (TextView) findViewById(R.id.playback_speed);
        this.speedIcon = (ImageView) findViewById(R.id.playback_speed_img);
        // The speed overlay starts hidden; only setPlaybackSpeed shows it again.
        hideSpeedLabel();
        this.progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);

        ImageView imageView = (ImageView) findViewById(R.id.down_arrow);

        // A second after creation the progress bar's layout size is set again, once the first
        // layout pass is over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = -2;
                progressBar.setLayoutParams(layoutParams);

            }
        }, 1000);

        // seekBarFocused, set here, lets onKeyDown treat left and right as seek keys while the bar
        // holds focus.
        this.progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    seekBarFocused = true;
                    // The seek bar's thumb is shown while it has focus and hidden otherwise.
                    // It is redrawn at once so the change shows immediately.
                    progressBar.hideThumb(false);
                    progressBar.invalidate();
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: false");
                    seekBarFocused = false;
                    progressBar.hideThumb(true);
                    progressBar.invalidate();

                }

            }
        });
        this.upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        this.controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        this.durationLabel = (TextView) findViewById(R.id.durationLabel);
        this.seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The visibility of this layout is the shared sign that a seek preview is running:
        // progressUpdater pauses while it is visible, and every step method picks its branch from
        // it.
        this.seekLayout.setVisibility(View.GONE);
        this.seekTimeLabel = (TextView) findViewById(R.id.sec_forward);
        this.resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
        this.resolutionTvLabel = (TextView) findViewById(R.id.channel_tv_resolution);
        this.livePoster = (ImageView) findViewById(R.id.live_poster);
        this.tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        this.vodLayout = (LinearLayout) findViewById(R.id.vod_layout);

        this.descriptionLabel = (TextView) findViewById(R.id.vod_desc);
        this.fullQualityLabel = (TextView) findViewById(R.id.vod_quality_full);
        this.hdQualityLabel = (TextView) findViewById(R.id.vod_quality_hd);
        this.fourKQualityLabel = (TextView) findViewById(R.id.vod_quality_4k);


        this.playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        this.nextIcon = (ImageView) findViewById(R.id.next_icon);
        this.prevIcon = (ImageView) findViewById(R.id.prev_icon);
        this.forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        this.rewindIcon = (ImageView) findViewById(R.id.backward_icon);
        this.backButton = (ImageView) findViewById(R.id.movie_back);
        this.audioTrackButton = (ImageView) findViewById(R.id.movie_audiotrack);
        this.favouriteButton = (ImageView) findViewById(R.id.movie_favourite);
        this.subtitleButton = (ImageView) findViewById(R.id.movie_subtitle);
        this.zoomButton = (ImageView) findViewById(R.id.movie_zoom);
        this.settingsButton = (ImageView) findViewById(R.id.movie_settings);

        this.playPauseIcon.setOnClickListener(this);
        this.nextIcon.setOnClickListener(this);
        this.prevIcon.setOnClickListener(this);
        this.forwardIcon.setOnClickListener(this);
        this.rewindIcon.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.audioTrackButton.setOnClickListener(this);
        this.favouriteButton.setOnClickListener(this);
        this.subtitleButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);

        // Focus map: down from the bar goes to play/pause, up from every button returns to the
        // bar, and left from previous and right from next jump to each other.
        this.progressBar.setNextFocusDownId(R.id.play_pause_icon);

        this.playPauseIcon.setNextFocusUpId(R.id.progressBar);
        this.nextIcon.setNextFocusUpId(R.id.progressBar);
        this.prevIcon.setNextFocusUpId(R.id.progressBar);
        this.forwardIcon.setNextFocusUpId(R.id.progressBar);
        this.rewindIcon.setNextFocusUpId(R.id.progressBar);
        this.backButton.setNextFocusUpId(R.id.progressBar);
        this.audioTrackButton.setNextFocusUpId(R.id.progressBar);
        this.favouriteButton.setNextFocusUpId(R.id.progressBar);
        this.subtitleButton.setNextFocusUpId(R.id.progressBar);
        this.zoomButton.setNextFocusUpId(R.id.progressBar);
        this.settingsButton.setNextFocusUpId(R.id.progressBar);


        this.prevIcon.setNextFocusLeftId(R.id.next_icon);
        this.nextIcon.setNextFocusRightId(R.id.prev_icon);


        this.progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // While the buttons are unfocusable during a seek, key 20 on the bar makes the bar
                // its own down target so focus stays on it. The listener always returns false so
                // the key carries on to the rest of the chain; seekTimeoutRunnable sets the down
                // target back to play/pause.
                if (keyCode == 20 && event.getAction() == 0 && !playPauseIcon.isFocusable()) {
                    progressBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });


        this.username = AppConstants.username;
        this.password = AppConstants.password;

        this.playPauseIcon.setBackgroundResource(R.drawable.play_back);

        // Runs before the extras are read because it blanks streamId, genre and year, which the
        // extras below may then fill.
        resetPlaybackState();
        // The item and its category as left in SharedState by the screen that launched this one;
        // the category-list next and previous paths and the index-keyed favourites rely on them.
        this.currentItem = SharedState.current;
        this.currentGroup = SharedState.currentItem;
        this.favouriteRepo = new FavouritesRepo(this);
        this.seriesFavouritesRepo = new SeriesFavouritesRepo(this);
        this.favouriteStore = new FavouritesStore(this);
        historyStore = new HistoryStore(this);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + dm.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Heights near the two common sizes snap to them: 1200 becomes 1080 and 768 becomes 720,
        // while 900 stays as measured.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);
        // The same snapping for width: 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        this.videoFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface);
        this.surfaceHolder = this.surfaceView.getHolder();


        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + ((screenWidth * 9) / 16));


        try {

            this.dayLabel = (TextView) findViewById(R.id.vod_day);
            this.dateLabel = (TextView) findViewById(R.id.vod_date);
            this.timeLabel = (TextView) findViewById(R.id.vod_time);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");

            this.dayLabel.setText(simpleDateFormat.format(calendar.getTime()));
            this.dateLabel.setText(simpleDateFormat2.format(calendar.getTime()));
            this.timeLabel.setText(simpleDateFormat3.format(calendar.getTime()));

            // Starts the clock loop, which redraws the day, date and time every 20 s until
            // destroyed is set.
            new Handler().postDelayed(this.clockUpdater, 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created by the first instance only and kept in the static field for the later ones.
        if (timingStore == null) {
            timingStore = new RecentDatabase(this);
        }
        try {

            if ((getIntent().getExtras().containsKey("vivaCatId"))) {
                getIntent().getExtras().getString("vivaCatId");
            }

            if ((getIntent().getExtras().containsKey("vivaChId"))) {
                getIntent().getExtras().getInt("vivaChId");
            }

            if ((getIntent().getExtras().containsKey("cmd"))) {
                getIntent().getExtras().getString("cmd");
            }

            if ((getIntent().getExtras().containsKey("epPos"))) {
                episodePosition = (getIntent().getExtras().getInt("epPos"));
            }

            if ((getIntent().getExtras().containsKey("seasonNo"))) {
                getIntent().getExtras().getInt("seasonNo");
            }
            if ((getIntent().getExtras().containsKey("seasonNameNumberIs"))) {
                getIntent().getExtras().getString("seasonNameNumberIs");
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }


        try {

            // mIndex and catIndex place this item for next and previous; when they are missing
            // both stay 0, so the first item of category 0 is assumed.
            if ((getIntent().getExtras().containsKey("mIndex"))) {
                this.currentIndex = (getIntent().getExtras().getInt("mIndex"));
            }

            if ((getIntent().getExtras().containsKey("catIndex"))) {
                this.categoryIndex = (getIntent().getExtras().getInt("catIndex"));
            }

            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + this.currentIndex);


        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {

            // streamId joined to serverUrl forms the key used by the favourites and history
            // stores.
            if ((getIntent().getExtras().containsKey("streamId"))) {
                this.streamId = (getIntent().getExtras().getString("streamId"));
            }
            if ((getIntent().getExtras().containsKey("mGenre"))) {
                this.genre = (getIntent().getExtras().getString("mGenre"));
            }

            if ((getIntent().getExtras().containsKey("mYear"))) {
                this.year = (getIntent().getExtras().getString("mYear"));
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }


        this.vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        this.vodNameLabel = (TextView) findViewById(R.id.player_vod_name);
        this.titleLabel = (TextView) findViewById(R.id.upper_movie_name);
        this.yearGenreLabel = (TextView) findViewById(R.id.player_vod_year_genre);


        // The URL handed to startPlayback here and again on every onRestart.
        this.videoUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        this.description = getIntent().getStringExtra("description");

        // A missing or empty description shows N/A on screen while the field is kept empty.
        if (this.description == null || this.description.isEmpty()) {

            this.descriptionLabel.setText("N/A");
            this.description = "";

        } else {
            this.descriptionLabel.setText(this.description);
        }


        // The title is also the key under which resume positions are stored and looked up.
        if (getIntent().getExtras().containsKey("name")) {
            this.title = getIntent().getStringExtra("name");
        } else {
            this.title = "";
        }

        // orgName feeds the visible name labels; the upper label adds a fixed suffix to it.
        if (getIntent().getExtras().containsKey("orgName")) {
            this.vodNameLabel.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            this.titleLabel.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");


        } else {

            this.vodNameLabel.setText("");
            orgName = "";
            this.titleLabel.setText("");
        }


        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }

        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodePosition);


        try {

            // Only the presence of isTv matters, not its value; it switches to the TV layout and
            // loads the logo there with a different placeholder.
            if ((getIntent().getExtras().containsKey("isTv"))) {
                this.tvLayout.setVisibility(View.VISIBLE);
                this.vodLayout.setVisibility(View.GONE);
                logoUrl = (getIntent().getExtras().getString("logo"));
                ((RequestBuilder<Drawable>) Glide.with(this).load(logoUrl)
                    .placeholder(R.drawable.placefinal))
                    .into(this.livePoster);

            } else {

                this.tvLayout.setVisibility(View.GONE);
                this.vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = (getIntent().getExtras().getString("logo"));
                    ((RequestBuilder<Drawable>) Glide.with(this).load(logoUrl)
                        .placeholder(R.drawable.placeholderblue1))
                        .into(this.vodLogo);

                } else {
                    Glide.with(this).load(R.drawable.placeholderblue1)
                        .into(this.vodLogo);
                }
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // The portal extra picks the favourite source: m3uplay uses the URL-keyed
            // favouriteStore, any other value the index-keyed favouriteRepo. Without the extra
            // neither runs and favouriteLabel stays unset.
            if (getIntent().getExtras().containsKey("portal")) {

                String p = getIntent().getExtras().getString("portal", "no");
                if (p.equals("m3uplay")) {

                    refreshFavouriteIconFromStore();

                } else {

                    updateFavouriteIcon();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (getIntent().getExtras().containsKey("portal")) {

                String p = getIntent().getExtras().getString("portal", "no");
                if (p.equals("m3uplay")) {

                    // m3uplay items take year and genre from the extras; the others take them from
                    // currentItem, or show a blank label when there is none.
                    yearGenreLabel.setText(this.year + "   " + this.genre);

                } else {
                    if (this.currentItem == null) {

                        this.yearGenreLabel.setText("");

                    } else {

                        this.yearGenreLabel.setText(this.currentItem.year2 + "   " + this.currentItem.genre);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The seek bar's indicator bubble is hidden six times at 50 ms intervals, starting 100 ms
        // from now, covering the bar's first layout passes.
        this.hideCounter = 0;
        new Handler().postDelayed(this.hideIndicatorRunnable, 100);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);
        // Playback starts here, before the progress loop, so the first updater tick already finds
        // a player.
        startPlayback(this.videoUrl);

        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        // The progress loop starts after 500 ms and then repeats every 500 ms until destroyed is
        // set.
        this.progressHandler.postDelayed(this.progressUpdater, 500);
        this.progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onSeeking(SeekParams seekEvent) {
                // Only user-driven changes (fromUser) seek; the programmatic setProgress calls from
                // the updater do not loop back into seeking. The progress is offset by 1 before it
                // is converted to ms.
                if (seekEvent.fromUser) {
                    long duration = playerControl.getDuration();
                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekEvent.progress);
                    int position = timeFormatter.toPosition(seekEvent.progress + 1, duration);
                    playerControl.seekTo(position);
                    long duration2 = playerControl.getDuration();
                    long currentPosition = playerControl.getCurrentPosition();
                    // The remaining time is the duration minus the position; the first branch
                    // shows the duration itself when the position overshoots it.
                    if (currentPosition > duration2) {
                        durationLabel.setText("" + timeFormatter.formatTime(duration2) + "/" + "-" + timeFormatter.formatTime(duration2 - currentPosition));
                    } else {
                        durationLabel.setText("" + timeFormatter.formatTime(currentPosition) + "/" + "-" + timeFormatter.formatTime(duration2 - currentPosition));
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the listener reports either tested bit cleared, tablets hide the system
                // bars again, so they stay hidden after being briefly revealed.
                if ((visibility & 4) == 0 || (visibility & 2) == 0) {
                    if (isTablet) {
                        HomeActivity.hideSystemUi(VlcM3uMoviesActivity.this);
                    }
                }
            }
        });


        try {

            // sFocus tells which control to focus after a next or previous switch. For nextmovie
            // or previousmovie the matching icon gets focus and the bar's thumb is hidden; any
            // other value focuses the bar and returns early, leaving the thumb to the bar's focus
            // listener.
            String string = getIntent().getExtras().getString("sFocus", "natural");

            if (string.equals("nextmovie")) {

                this.nextIcon.requestFocus();

            } else if (string.equals("previousmovie")) {
                this.prevIcon.requestFocus();

            } else {

                this.progressBar.requestFocus();
                return;

            }

            this.progressBar.hideThumb(true);
            this.progressBar.invalidate();

        } catch (Exception e3) {
            e3.printStackTrace();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
    }

    /**
     * Leaving the screen resets the seek state and releases the player, so nothing plays in the
     * background; onRestart then starts the stream again from the stored URL.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            releasePlayer();
            new BackgroundRefreshTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream restarts from its beginning; resumePending is not set again here, so no resume
     * dialog is offered on return.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        try {
            resetSeekState();
            Log.d("ExoNewMoviesPlayerAct", "onRestart exomoviesplayer: called");
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            startPlayback(this.videoUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // surfaceHolder is dropped and destroyed set before the release, so the polling loops stop
        // rescheduling; releasePlayer returns at once when onPause has already released the
        // player.
        this.surfaceHolder = null;
        this.destroyed = true;
        this.releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key 23 is consumed on release; its action is taken on press in onKeyDown.
        if (keyCode == 23) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 4 peels back one layer per press: a visible speed overlay is cancelled through
        // togglePlayPause, then a visible control bar is hidden, and only after that is the exit
        // dialog shown.
        if (keyCode == 4) {

            if (speedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {

                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        } else if (keyCode == 82) {

            // Key 82 opens the player menu and is consumed.
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else if (keyCode == 20 || keyCode == 19) {
            // Up or down only reveals the controls; the event then goes on to the default
            // handling.
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();

        } else if (keyCode == 23) {

            // When any control button has focus the key is consumed here without toggling
            // playback; with the bar or nothing focused it toggles play and pause.
            if (playPauseIcon.isFocused()
                || nextIcon.isFocused()
                || prevIcon.isFocused()
                || forwardIcon.isFocused()
                || rewindIcon.isFocused()
                || favouriteButton.isFocused()
                || audioTrackButton.isFocused()
                || subtitleButton.isFocused()
                || zoomButton.isFocused()
                || settingsButton.isFocused()
                || backButton.isFocused()
            ) {
                return true;
            }

            togglePlayPause();

        } else if (keyCode == 21) {
            // Left seeks back when the control bar is hidden or the seek bar has focus; otherwise
            // it only refreshes the controls.
            if (controlsLayout.getVisibility() == View.GONE || seekBarFocused) {

                disableFocusables();
                rewind();

            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                showControls();

            }

        } else if (keyCode == 22) {

            // Right follows the same rule as left, with the two seek conditions split into
            // separate branches.
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                disableFocusables();
                fastForward();

            } else if (seekBarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                disableFocusables();
                fastForward();

            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                showControls();

            }
        } else if (keyCode == AppConstants.KEY_PLAY || keyCode == AppConstants.KEY_PAUSE) {
            // These keys are passed on to the default handling unchanged.
        } else if (keyCode == AppConstants.keyStop) {
            // The stop key asks to exit through the same dialog as the back button.
            try {
                if (playerControl != null) {
                    showExitDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == AppConstants.keyInfo) {


            try {
                // The info key toggles both overlay parts together. Both branches set
                // controlsHidden, so no new auto-hide poll starts and the overlay stays as the key
                // left it.
                if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {

                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsHidden = true;

                } else {

                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }

                controlsVisible = false;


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
                playNextFromPortal();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == AppConstants.keyPrevious) {

            try {
                playPreviousFromPortal();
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
        // Every branch that did not return above still reaches the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the seek, overlay and metadata fields back to their starting values and arms the
     * one-time resume check; onCreate calls it before reading the extras.
     */
    public final void resetPlaybackState() {
        // Reset variables to their default values
        controlsVisible = false;

        forwardSeekStep = 10; // Set default seek step
        rewindSeekStep = 10; // Set default seek step

        seekCount = 0;

        forwardOffset = 0; // Reset offset values to zero
        rewindOffset = 0; // Reset offset values to zero

        forwardSeeking = false; // Reset seeking status
        rewindSeeking = false; // Reset seeking status
        resumePending = true;
        orgName = "";
        seekBarFocused = false;
        genre = "";
        year = "";
        streamId = "";


    }

    /**
     * Showing the controls starts a 200 ms poll that hides them 5 s after lastControlTouch. Only
     * the lower control bar is made visible here; the upper layout is shown by the other paths.
     */
    public void showControls() {
        // Only refresh the hide timer if the controls are already shown

        if (controlsLayout.getVisibility() == View.VISIBLE && controlsVisible) {
            lastControlTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;

            controlsVisible = true;

            new Handler().postDelayed(hideControlsRunnable, 200);

            lastControlTouch = SystemClock.uptimeMillis();

            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        try {

            // Dispatches on the view id; an id without a case, the settings button among them,
            // does nothing.
            switch (view.getId()) {
                case R.id.play_pause_icon:

                    togglePlayPause();

                    break;
                case R.id.next_icon:

                    playNextFromPortal();
                    break;
                case R.id.prev_icon:
                    playPreviousFromPortal();
                    break;
                case R.id.forward_icon:
                    onForwardPressed();
                    break;
                case R.id.backward_icon:
                    onRewindPressed();
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_back:
                    showExitDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        onFavouriteClicked();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes the favourite toggle by the portal extra, the same way onCreate chose the icon
     * source.
     */
    public final void onFavouriteClicked() {

        try {
            if (getIntent().getExtras().containsKey("portal")) {

                String p = getIntent().getExtras().getString("portal", "no");
                if (p.equals("m3uplay")) {

                    toggleLocalFavourite();

                } else {

                    toggleStalkerFavourite();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The favourite state is read from favouriteLabel, not from the store: the add text means the
     * next action adds. Both branches need favouriteStore and update the label, the store entry
     * keyed by serverUrl plus streamId, the icon and a toast together.
     */
    public final void toggleLocalFavourite() {
        try {

            if (this.favouriteLabel.equals(getResources().getString(R.string.add_fav))) {

                if (this.favouriteStore != null) {

                    this.favouriteLabel = getResources().getString(R.string.remove_fav);

                    this.favouriteStore.add(AppConstants.serverUrl + this.streamId);

                    this.favouriteButton.setBackgroundResource(R.drawable.favorite_red);

                    Toast toast = Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG);
                    toast.show();

                }

            } else {

                try {

                    if (this.favouriteStore != null) {

                        this.favouriteLabel = getResources().getString(R.string.add_fav);

                        this.favouriteStore.remove(AppConstants.serverUrl + this.streamId);

                        this.favouriteButton.setBackgroundResource(R.drawable.favourite);
                        Toast toast = Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    // One queue for every info request of this screen; a new one each call would start threads
    // that are never stopped.
    private com.android.volley.RequestQueue infoQueue;

    /**
     * Posts the requestParams form to the server's API path and, on success, builds a movie URL
     * and reopens this screen for it through openVodDetails. str is the focus tag carried to the
     * new instance as sFocus. Errors are only logged, so a failed lookup leaves the current film
     * playing.
     */
    public final void fetchMovieInfo(final String str) {


        if (infoQueue == null) {
            infoQueue = Volley.newRequestQueue(this);
        }
        infoQueue.add(new StringRequest(Request.Method.POST,

            AppConstants.serverUrl + AppConstants.apiPath,

            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsonInfo = jsonObject.getJSONObject("info");
                        // Missing info fields become n/a, but a missing movie_data object or one
                        // of its three fields throws, and then nothing is opened.
                        String poster = jsonInfo.has("movie_image") ? jsonInfo.getString("movie_image") : "n/a";

                        String genre = jsonInfo.has("genre") ? jsonInfo.getString("genre") : "n/a";

                        String plot = jsonInfo.has("plot") ? jsonInfo.getString("plot") : "n/a";
                        String releaseDate = jsonInfo.has("releasedate") ? jsonInfo.getString("releasedate") : "n/a";
                        JSONObject jsonObject2 = jsonObject.getJSONObject("movie_data");
                        String streamId = jsonObject2.getString("stream_id");
                        String name = jsonObject2.getString("name");
                        String extension = jsonObject2.getString("container_extension");
                        // For stream_id 123 and container mkv the result is serverUrl + "/movie/"
                        // + username + "/" + password + "/123.mkv", with the credentials copied
                        // from AppConstants in onCreate.
                        StringBuilder sb = new StringBuilder();
                        sb.append(AppConstants.serverUrl);
                        sb.append("/movie/");
                        sb.append(username);
                        sb.append("/");
                        sb.append(password);
                        sb.append("/");
                        sb.append(streamId);
                        sb.append(".");
                        sb.append(extension);

                        openVodDetails(sb.toString(), plot, poster, name, str, streamId,genre,releaseDate);

                    } catch (Exception e2) {
                        e2.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + response);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Content-Type", "application/x-www-form-urlencoded");
                return hashMap;
            }

            @Override
            public Map<String, String> getParams() {

                // With no params set, Volley sends the POST with no form fields.
                if(requestParams == null) {
                    return null;
                }

                HashMap<String, String> hashMap = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    hashMap.put(key, requestParams.get(key));
                }
                return hashMap;
            }
        });
    }

    /**
     * A menu dialog that only opens the audio, subtitle and aspect dialogs or dismisses itself;
     * choosing an entry leaves the menu open beneath the new dialog.
     */
    public void showPlayerMenu() {

        try {

            Dialog a0 = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View v1;

            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                v1 = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                v1 = getLayoutInflater().inflate(R.layout.player_menu, null);
            }

            Button audioTrackButton = (Button) v1.findViewById(R.id.audio_track_bt);
            Button subtitleTrackButton = (Button) v1.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioButton = (Button) v1.findViewById(R.id.aspect_ratio_bt);
            Button exitButton = (Button) v1.findViewById(R.id.exit_bt);

            a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            a0.setContentView(v1);
            try {
                a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        showAudioTrackDialog();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            subtitleTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        showSubtitleDialog();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            aspectRatioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        showAspectRatioDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (a0 != null && a0.isShowing()) {
                            a0.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            a0.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                // The list is rebuilt from the player's current subtitle tracks on every open;
                // without a player it keeps whatever the last open left in it.
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getSpuTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        MediaPlayer.TrackDescription trackDescription = trackDescriptions[i];

                        Log.d("ExoNewMoviesPlayerAct", "playChannel: " + trackDescription.id + " " + trackDescription.name);

                        subtitleTracks.add(new SubtitleTrackItem(trackDescription.id, trackDescription.name));
                    }


                    Log.d("ExoNewMoviesPlayerAct", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());

                    Log.d("ExoNewMoviesPlayerAct", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }


            }

            Dialog a0 = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View v1;

            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                v1 = getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            } else {
                v1 = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            }


            ListView listView = (ListView) v1.findViewById(R.id.series_ep_listview);


            a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            a0.setContentView(v1);
            try {
                a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter subtitleAdapter = null;


            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                subtitleAdapter = new VlcSubtitleAdapter(subtitleTracks, this);
            } else {
                subtitleAdapter = new SubtitleAdapter(subtitleTracks, this);
            }
            listView.setAdapter(subtitleAdapter);
            a0.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {


                        // A tap sets the subtitle track by its LibVLC id, not by the row position,
                        // and the dialog stays open for another choice.
                        if (!subtitleTracks.isEmpty()) {

                            if (mediaPlayer != null) {
                                int trackId = subtitleTracks.get(position).id;
                                mediaPlayer.setSpuTrack(trackId);

                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            a0.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                // The same rebuild as the subtitle dialog, from the audio tracks.
                audioTracks.clear();
                MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getAudioTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        MediaPlayer.TrackDescription trackDescription = trackDescriptions[i];
                        audioTracks.add(new AudioTrackItem(trackDescription.id, trackDescription.name));
                    }

                    Log.d("ExoNewMoviesPlayerAct", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());

                    Log.d("ExoNewMoviesPlayerAct", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }


            }

            Dialog a0 = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View v1;

            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                v1 = getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            } else {
                v1 = getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            }


            ListView listView = (ListView) v1.findViewById(R.id.series_ep_listview);


            a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            a0.setContentView(v1);
            try {
                a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter audioTrackAdapter = null;


            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                audioTrackAdapter = new AudioTrackAdapter2(audioTracks, this);
            } else {
                audioTrackAdapter = new AudioTrackAdapter(audioTracks, this);
            }
            listView.setAdapter(audioTrackAdapter);
            a0.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {


                        if (!audioTracks.isEmpty()) {

                            if (mediaPlayer != null) {
                                int trackId = audioTracks.get(position).id;
                                mediaPlayer.setAudioTrack(trackId);

                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Unlike the subtitle dialog, this one closes after any tap, even when setting
                    // the track failed.
                    a0.cancel();
                }
            });

            a0.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming runs saveProgressAndExit, which stores or clears the resume position and finishes
     * the screen; cancelling only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            Dialog a0 = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View v1;

            if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                v1 = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                v1 = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }


            Button okButton = (Button) v1.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) v1.findViewById(R.id.exit_cancel_button);


            a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            a0.setContentView(v1);

            try {
                a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (a0.isShowing()) {
                            a0.dismiss();
                        }

                        saveProgressAndExit(VlcM3uMoviesActivity.this);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (a0.isShowing()) {
                        a0.dismiss();
                    }

                }
            });
            try {
                a0.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showAspectRatioDialog() {
        try {
            // Opens only when a player exists; the four ratio strings go straight to LibVLC.
            // updateVideoLayout clears the ratio again when it finds the surface set to fill its
            // parent.
            if (this.aspectRatios != null && this.mediaPlayer != null) {
                this.aspectRatios.clear();
                this.aspectRatios.add(new AspectRatioItem("16:9"));
                this.aspectRatios.add(new AspectRatioItem("16:10"));
                this.aspectRatios.add(new AspectRatioItem("4:3"));
                this.aspectRatios.add(new AspectRatioItem("5:4"));

                Dialog a0 = new Dialog(this);

                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                View v1;

                if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                    v1 = getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview_tv, null);
                } else {
                    v1 = getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview, null);
                }


                ListView listView = (ListView) v1.findViewById(R.id.series_ep_listview);


                a0.requestWindowFeature(Window.FEATURE_NO_TITLE);
                a0.setContentView(v1);
                try {
                    a0.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ListAdapter listAdapter = null;


                if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
                    listAdapter = new AspectRatioAdapter2(this.aspectRatios, this);
                } else {
                    listAdapter = new AspectRatioAdapter(this.aspectRatios, this);
                }


                listView.setAdapter(listAdapter);
                a0.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {

                            if(mediaPlayer!= null) {
                                // The dialog stays open after a choice, so several ratios can be
                                // tried in turn.
                                mediaPlayer.setAspectRatio(aspectRatios.get(position).ratio);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                a0.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most one list download at a time. The head of the queue stays in place while its
     * task runs; onPostExecute removes it and calls this again.
     */
    public void startNextDownload() {
        if (!this.downloadQueue.isEmpty() && !this.downloadRunning) {

            DownloadRequest request = this.downloadQueue.get(0);
            this.downloadRunning = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");

            // The task holds this activity and checks destroyed before it touches the queue again.
            this.movieListTask = new MovieListDownloadTask(this, request.chunk, request.startIndex, request.endIndex);
            this.movieListTask.execute(new String[0]);

        }
    }

    public final void onForwardPressed() {
        try {
            // The first press after resetSeekState resets once more, which sets the speed back to
            // 1, so a press after a reset or after a rewind always starts at x2. Clearing only
            // forwardNeedsReset keeps rewindNeedsReset set, which is what makes a later switch of
            // direction restart the speed.
            if(forwardNeedsReset) {
                resetSeekState();
                forwardNeedsReset = false;
            }

            try {
                // Playback is paused, so the speed chosen below sets the size of each preview step
                // rather than the playback rate.
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            speedIcon.setBackgroundResource(R.drawable.forward_color);

            // Speeds cycle 2, 4, 8, 16, 32 and back to 2. Only the step up from 1 starts the 100
            // ms auto-repeat, 300 ms later; later presses change the speed that each repeat tick
            // reads.
            if (playbackSpeed == 1) {
                setPlaybackSpeed(2);
                forwardRepeating = true;
                new Handler().postDelayed(forwardRepeatRunnable, 300);
            } else if (playbackSpeed == 2) {
                setPlaybackSpeed(4);
            } else if (playbackSpeed == 4) {
                setPlaybackSpeed(8);
            } else if (playbackSpeed == 8) {
                setPlaybackSpeed(16);
            } else if (playbackSpeed == 16) {
                setPlaybackSpeed(32);
            } else if (this.playbackSpeed == 32) {
                setPlaybackSpeed(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onRewindPressed() {
        try {

            // The same reset rule as onForwardPressed, with the roles of the two flags swapped.
            if(rewindNeedsReset) {
                resetSeekState();
                rewindNeedsReset = false;
            }

            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }

            controlsHidden = true;

            speedIcon.setBackgroundResource(R.drawable.backward_color);

            // The same speed cycle as forward; the first step starts rewindRepeatRunnable.
            if (playbackSpeed == 1) {
                setPlaybackSpeed(2);

                rewindRepeating = true;
                new Handler().postDelayed(rewindRepeatRunnable, 300);
            } else if (playbackSpeed == 2) {
                setPlaybackSpeed(4);
            } else if (playbackSpeed == 4) {
                setPlaybackSpeed(8);
            } else if (playbackSpeed == 8) {
                setPlaybackSpeed(16);
            } else if (playbackSpeed == 16) {
                setPlaybackSpeed(32);
            } else if (playbackSpeed == 32) {
                setPlaybackSpeed(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the three clock labels from the current time and reposts itself every 20 s until
     * destroyed is set; an exception ends the loop after one log line because the repost sits
     * inside the try.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");

                if (dayLabel != null && dateLabel != null && timeLabel != null) {
                    dayLabel.setText(simpleDateFormat.format(calendar.getTime()));
                    dateLabel.setText(simpleDateFormat2.format(calendar.getTime()));
                    timeLabel.setText(simpleDateFormat3.format(calendar.getTime()));
                }
                if (!destroyed) {

                    new Handler().postDelayed(clockUpdater, 20000);

                }
            } catch (Exception e2) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    /**
     * Last formatted position and duration, kept between ticks of progressUpdater.
     */
    public String currentTimeText = "", durationText = "";
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {

                // Skipped while a seek preview is visible so the preview's labels and bar position
                // are not overwritten; the loop itself keeps running.
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    if (playerControl != null) {

                        long duration = playerControl.getDuration();
                        long currentPosition = playerControl.getCurrentPosition();

                        // An unknown, negative length counts as 0 so the labels and the percentage
                        // stay defined.
                        if (playerControl.getDuration() < 0) {
                            duration = 0;
                        }
                        currentTimeText = timeFormatter.formatTime(currentPosition);
                        durationText = timeFormatter.formatTime(duration);
                        if (currentPosition > duration) {
                            durationLabel.setText(durationText + "/" + "-" + timeFormatter.formatTime(duration - currentPosition));
                        } else {
                            durationLabel.setText(currentTimeText + "/" + "-" + timeFormatter.formatTime(duration - currentPosition));
                        }

                        try {

                            if (playerControl.getCurrentPosition() != 0) {

                                playerControl.getCurrentPosition();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The bar runs from 0 to 100, so ProgressCalculator turns the position
                        // into a percentage, and the indicator text shows the formatted position.
                        int p = timeFormatter.progressPercent(currentPosition, duration);
                        progressBar.setProgress(p);

                        progressBar.setIndicatorTextFormat("${PROGRESS}"+currentTimeText);


                    }
                }
                // Reposts itself every 500 ms until destroyed; an exception in the body stops the
                // loop because the repost sits inside the same try.
                if (!destroyed) {
                    progressHandler.postDelayed(this, 500);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };
    /**
     * Set when a preview is applied; stops any further idle polls.
     */
    public boolean seekTimedOut = false;
    public int hideCounter = 0;


    /**
     * Hides the seek bar's indicator bubble and reposts itself every 50 ms until hideCounter
     * passes 5, six runs in all.
     */
    public Runnable hideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            if (hideCounter < 5) {
                new Handler().postDelayed(hideIndicatorRunnable, 50);
            }

            hideCounter++;
        }
    };

    // Applies the pending seek once no seek key has been pressed for a second.
    public Runnable seekTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();

                long elapsedTime = currentTime - lastSeekTouch;

                // A preview is applied only after more than 1000 ms without a step; each step
                // refreshes lastSeekTouch, so holding the key keeps postponing it. Shorter gaps
                // repost this check every 100 ms.
                if (elapsedTime > 1000) { // 1000 milliseconds (1 second)

                    seekTimedOut = true;


                    if (seekTimeLabel != null) {

                        Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(seekBase));

                        if (forwardSeeking) {

                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(forwardTarget));
                            if (playerControl != null) {


                                if ((seekBase + forwardOffset) <= playerControl.getDuration()) {

                                    // The offset is turned into milliseconds here before the seek:
                                    // base 600,000 and forwardOffset 30 seek to 630,000.
                                    forwardOffset = forwardOffset * 1000;

                                    playerControl.seekTo((int) (seekBase + forwardOffset));

                                } else {

                                    // Otherwise playback jumps to the end.
                                    playerControl.seekTo(playerControl.getDuration());

                                }


                            }

                        }


                        if (rewindSeeking) {

                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(rewindTarget));

                            if (playerControl != null) {

                                if ((seekBase + rewindOffset) <= playerControl.getDuration()) {

                                    // The rewind offset is negative, so base 600,000 and
                                    // rewindOffset -20 seek to 580,000.
                                    rewindOffset = rewindOffset * 1000;

                                    playerControl.seekTo((int) (seekBase + rewindOffset));

                                } else {

                                    playerControl.seekTo(playerControl.getDuration());

                                }

                            }

                        }

                        // After the seek the speed and flags are reset, the bar's down target and
                        // the buttons' focus are restored, the preview layout and indicator are
                        // hidden and the controls shown with a fresh timer.
                        resetSeekState();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableFocusables(VlcM3uMoviesActivity.this);
                        forwardOffset = 0;
                        rewindOffset = 0;
                        forwardSeeking = false;
                        rewindSeeking = false;
                        seekLayout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }

                } else {

                    // A poll that has already timed out is not reposted, so a leftover copy of
                    // this Runnable stops here.
                    if (!seekTimedOut) {
                        new Handler().postDelayed(seekTimeoutRunnable, 100);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a fresh LibVLC instance and player for str, replacing any earlier one, attaches the
     * video output to the surface and begins playing, wiring events, overlay controls and layout
     * handling at the same time. Failures are printed and leave the screen without a player.
     */
    public void startPlayback(String str) {

        try {

            Log.d("Robin", "inside play channel ");

            // Releasing first keeps at most one LibVLC instance alive per activity.
            releasePlayer();

            ArrayList<String> options = new ArrayList<>();
            // Options passed to LibVLC: OpenSL ES audio output, audio time stretching and verbose
            // logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv");
            libVlc = new LibVLC(this, options);
            this.surfaceHolder.setKeepScreenOn(true);

            String xUserAgent = "Model: MAG250; Link: Ethernet";
            libVlc.setUserAgent("X-User-Agent", xUserAgent);
            // LibVLC sends a single User-Agent and no other header, so the browser agent is
            // set last and is the one sent.
            String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            libVlc.setUserAgent("User-Agent", userAgent);

            mediaPlayer = new MediaPlayer(libVlc);
            // The listener is attached before play so the first events are not missed.
            mediaPlayer.setEventListener(eventListener);

            IVLCVout ivlcVout = mediaPlayer.getVLCVout();
            ivlcVout.setVideoView(surfaceView);
            ivlcVout.addCallback(this);
            // Video output is attached to the surface before the media is set, and this activity
            // receives the layout callbacks that size it.
            ivlcVout.attachViews(this);


            Media media = new Media(libVlc, Uri.parse(str));

            mediaPlayer.setMedia(media);
            // The media is released right after setMedia because the player keeps its own hold on
            // it.
            media.release();
            mediaPlayer.play();


            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);
            if (this.layoutChangeListener == null) {
                this.layoutChangeListener = new View.OnLayoutChangeListener() {
                    // The same Runnable is removed and reposted, so a burst of layout changes runs
                    // updateVideoLayout only once.
                    final Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only real bound changes trigger a relayout, so a pass that keeps the
                        // frame's size does not start another update.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            mainHandler.removeCallbacks(updateRunnable);
                            mainHandler.post(updateRunnable);
                        }
                    }
                };
            }

            this.videoFrame.addOnLayoutChangeListener(this.layoutChangeListener);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Pauses only when playing, then shows the control bar with the auto-hide poll stopped so the
     * paused state stays visible.
     */
    public final void pauseIfPlaying() {

        try {
            if (playerControl != null && playerControl.isPlaying()) {

                if (playerControl != null) {
                    playerControl.pause();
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
     * True stops hideControlsRunnable from reposting; only showControls clears it, when it starts
     * a new poll.
     */
    public boolean controlsHidden = false;
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();

                long elapsedTime = currentTime - lastControlTouch;

                // More than 5000 ms since lastControlTouch hides both overlay parts; otherwise the
                // check runs again in 200 ms while the controls still count as shown.
                if (elapsedTime > 5000) {


                    controlsHidden = true;
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);

                    controlsVisible = false;


                } else {

                    if (!controlsHidden) {
                        new Handler().postDelayed(hideControlsRunnable, 200);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * While true, the repeat Runnables keep reposting every 100 ms; a step key press,
     * resetSeekState and a change of direction clear them.
     */
    public boolean forwardRepeating = false;
    public boolean rewindRepeating = false;


    /**
     * Stores the step speed and updates the overlay label; no rate is sent to the player. Values 2
     * to 32 show the overlay and cancel a pending hide; 1 schedules hiding it 1.5 s later only
     * when speedResetPending is already set.
     */
    public final void setPlaybackSpeed(float f) {
        if (playerControl != null) {

            this.playbackSpeed = f;

            if (f == 1) {

                speedLabel.setText(" x 1");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (speedResetPending) {

                            hideSpeedLabel();
                            speedResetPending = true;
                        }

                    }
                }, 1500);

            } else if (f == 2) {

                speedResetPending = false;

                speedLabel.setText(" x 2");

                showSpeedLabel();

            } else if (f == 4) {

                speedResetPending = false;

                speedLabel.setText(" x 4");
                showSpeedLabel();

            } else if (f == 8) {

                speedResetPending = false;

                speedLabel.setText(" x 8");

                showSpeedLabel();

            } else if (f == 16) {


                speedResetPending = false;


                speedLabel.setText(" x 16");


                showSpeedLabel();


            } else if (f == 32) {


                speedResetPending = false;
                speedLabel.setText(" x 32");


                showSpeedLabel();


            }

        }

    }



    /**
     * Adds a list-download request unless an equal one is already queued, then tries to start the
     * queue; a duplicate still triggers that attempt.
     */
    public void enqueueDownload(Category group, int i, int j) {

        DownloadRequest request = new DownloadRequest(group, i, j);
        boolean found = false;
        for (DownloadRequest queued : this.downloadQueue) {
            if (queued.equals(request)) {
                found = true;
                Log.d("downloads", "found same download item " + i + " " + j);
                break;
            }
        }
        if (!found) {
            this.downloadQueue.add(request);
        }
        startNextDownload();

    }



    /**
     * The check on libVlc makes a second call return at once, which matters because onPause,
     * onDestroy, startPlayback and the end event all call this.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        mediaPlayer.release();
        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libVlc.release();
        libVlc = null;

    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    /**
     * Sizes the surface and its frame so the picture keeps its aspect ratio inside the window. For
     * a 1920 × 1080 window and a 1920 × 800 visible area with square pixels the ratio is 2.4;
     * 1920/1080 is below it, so the height becomes 1920 / 2.4 = 800 and the frame is 1920 × 800. A
     * decoded 1920 × 816 picture then gives a surface ceil(816 × 800 / 800) = 816 high.
     */
    public final void updateVideoLayout() {
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        // A window of zero width or height, as before the first layout, is skipped; the next
        // layout change calls this again.
        if (sw * sh == 0) {
            Log.e("ExoNewMoviesPlayerAct", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = this.surfaceView.getLayoutParams();
        // Before LibVLC reports a size both views fill their parent and the player fits the
        // picture itself, with scale 0 and no forced ratio.
        if (this.videoWidth * this.videoHeight == 0) {
            lp.width = -1;
            lp.height = -1;
            this.surfaceView.setLayoutParams(lp);
            lp = this.videoFrame.getLayoutParams();
            lp.width = -1;
            lp.height = -1;
            this.videoFrame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio((String) null);
            mediaPlayer.setScale(0.0f);
            return;
        }
        if (lp.width == lp.height && lp.width == -1) {
            mediaPlayer.setAspectRatio((String) null);
            mediaPlayer.setScale(0.0f);
        }
        double dw = (double) sw;
        double dh = (double) sh;
        boolean isPortrait = getResources().getConfiguration().orientation == 1;
        // Swap the sizes when the window and the orientation disagree.
        if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
            double swap = dw;
            dw = dh;
            dh = swap;
        }
        double ar;
        // Non-square pixels stretch the width: a 720 × 576 visible area with a 16:15 ratio gives
        // 720 × 16 / 15 / 576 ≈ 1.333.
        if (this.sarDenominator == this.sarNumerator) {
            ar = ((double) this.visibleWidth) / ((double) this.visibleHeight);
        } else {
            ar = (((double) this.visibleWidth) * ((double) this.sarNumerator) / ((double) this.sarDenominator)) / ((double) this.visibleHeight);
        }
        // The picture is fitted inside the window: when it is wider than the window the height
        // shrinks, otherwise the width does.
        if (dw / dh < ar) {
            dh = dw / ar;
        } else {
            dw = dh * ar;
        }
        // The surface is scaled from the full decoded size by the same factor as the visible area
        // and rounded up, while the frame is rounded down.
        lp.width = (int) Math.ceil(((double) this.videoWidth) * dw / ((double) this.visibleWidth));
        lp.height = (int) Math.ceil(((double) this.videoHeight) * dh / ((double) this.visibleHeight));
        this.surfaceView.setLayoutParams(lp);

        lp = this.videoFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        this.videoFrame.setLayoutParams(lp);
        this.surfaceView.invalidate();
    }

    /**
     * Stores the geometry LibVLC reports, lays the views out again and updates the resolution
     * labels and quality badges. The geometry is stored only when both resolution labels exist, so
     * a call before onCreate has found them keeps the old values.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width0, int height0, int visibleWidth0,
                                 int visibleHeight0,
                                 int sarNum, int sarDen) {
        try {
            if (this.resolutionTvLabel != null && this.resolutionLabel != null) {
                this.videoWidth = width0;
                this.videoHeight = height0;
                this.visibleWidth = visibleWidth0;
                this.visibleHeight = visibleHeight0;
                this.sarNumerator = sarNum;
                this.sarDenominator = sarDen;
                updateVideoLayout();

                if (this.visibleWidth != 0 && this.visibleHeight != 0) {
                    this.resolutionLabel.setText(this.visibleWidth + " x " + this.visibleHeight);
                    this.resolutionTvLabel.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    this.resolutionLabel.setText("");
                    this.resolutionTvLabel.setText("");
                }
            }

            try {


                // The badges are coloured from the visible width here, by the same mapping as the
                // playing event.
                String s = StreamApi.qualityLabel(visibleWidth0);


                if (s.equals("white")) {
                    this.hdQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    this.fullQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    this.fourKQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (s.equals("hd")) {
                    this.hdQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    this.fullQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    this.fourKQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (s.equals("fullhd")) {
                    this.hdQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    this.fullQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    this.fourKQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (s.equals("4k")) {
                    this.hdQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    this.fullQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    this.fourKQualityLabel.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Restores focus to the eleven buttons that disableFocusables turned off.
     */
    public static void enableFocusables(VlcM3uMoviesActivity activity) {
        try {

            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.rewindIcon.setFocusable(true);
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
     * One remote-key step backwards with acceleration: quick presses grow the step, and
     * seekTimeoutRunnable applies the preview once the keys stop.
     */
    public final void rewind() {
        try {

            // The same direction handshake as updateRewindSeek: a switch from forward rebases
            // seekBase once.
            backwardPending = true;
            forwardOffset = 0;
            if (forwardPending) {


                if (forwardSeeking) {

                    seekBase = forwardTarget;

                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if "
                        + timeFormatter.formatTime(seekBase));


                } else {

                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");

                    seekBase = playerControl.getCurrentPosition();
                }

                forwardPending = false;

            }


            forwardSeeking = false;

            rewindSeeking = true;


            // A single step press stops any running auto-repeat.
            forwardRepeating = false;
            rewindRepeating = false;


            showControls();


            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            long now = SystemClock.elapsedRealtime();

            // Repeated presses within the window jump further each time.
            if (now - lastSeekTime < seekWindowMs) {

                // Step sizes by press count: the first press after a gap of 500 ms or more uses 10
                // s and resets the count, the next five quick presses also use 10 s, and the
                // seventh through eleventh use 30 s. Six quick presses thus move 60 s back and the
                // seventh adds 30 more.
                if (seekCount >= 0 && seekCount <= 5) {
                    rewindSeekStep = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    rewindSeekStep = 30;
                } else if (seekCount >= 15 && seekCount <= 20) {
                    rewindSeekStep = 60;
                } else {
                    rewindSeekStep = 120;
                }

            } else {

                rewindSeekStep = 10;
                seekCount = 0;

            }

            seekCount++;


            // The time is taken after counting, so the next press measures its gap from this one.
            lastSeekTime = SystemClock.elapsedRealtime();


            // The same split as updateRewindSeek: the first step opens the preview and starts the
            // idle poll, later steps only move it.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTouch = SystemClock.uptimeMillis();

                rewindOffset -= rewindSeekStep;

                rewindTarget = seekBase + rewindOffset * 1000;


                if (rewindTarget > 0) {

                    seekTimeLabel.setText(timeFormatter.formatTime(rewindTarget) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    int p = timeFormatter.progressPercent(rewindTarget, playerControl.getDuration());

                    progressBar.setProgress(p);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(rewindTarget));

                    durationLabel.setText(timeFormatter.formatTime(rewindTarget)
                            + "/" + "-" + timeFormatter.formatTime(playerControl.getDuration() - rewindTarget));
                } else {
                    seekTimeLabel.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+"0:00");

                    durationLabel.setText("0:00");
                }


            } else {
                seekTimedOut = false;
                new Handler().postDelayed(seekTimeoutRunnable, 100);

                lastSeekTouch = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);

                rewindOffset -= rewindSeekStep;

                rewindTarget = seekBase + rewindOffset * 1000;


                if (rewindTarget > 0) {

                    seekTimeLabel.setText(timeFormatter.formatTime(rewindTarget) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    int p = timeFormatter.progressPercent(rewindTarget, playerControl.getDuration());

                    progressBar.setProgress(p);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(rewindTarget));

                    durationLabel.setText(timeFormatter.formatTime(rewindTarget)
                            + "/" + "-" + timeFormatter.formatTime(playerControl.getDuration() - rewindTarget));
                } else {
                    seekTimeLabel.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+"0:00");
                    durationLabel.setText("0:00");
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of rewind, with the same press-count steps and the target pinned to the
     * duration in the labels.
     */
    public final void fastForward() {
        try {

            forwardPending = true;
            rewindOffset = 0;

            if (backwardPending) {

                if (rewindSeeking) {
                    seekBase = rewindTarget;

                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBase = playerControl.getCurrentPosition();

                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");


                }
                backwardPending = false;
            }


            forwardSeeking = true;

            rewindSeeking = false;


            forwardRepeating = false;
            rewindRepeating = false;


            showControls();


            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }


            long now = SystemClock.elapsedRealtime();

            // Repeated presses within the window jump further each time.
            if (now - lastSeekTime < seekWindowMs) {

                // The same table as rewind: 10 s for the first six quick presses, then 30 s.
                if (seekCount >= 0 && seekCount <= 5) {
                    forwardSeekStep = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    forwardSeekStep = 30;
                } else if (seekCount >= 15 && seekCount <= 20) {
                    forwardSeekStep = 60;
                } else {
                    forwardSeekStep = 120;
                }

            } else {

                forwardSeekStep = 10;
                seekCount = 0;

            }

            seekCount++;


            lastSeekTime = SystemClock.elapsedRealtime();


            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTouch = SystemClock.uptimeMillis();

                forwardOffset += forwardSeekStep;

                forwardTarget = seekBase + forwardOffset * 1000;


                if (forwardTarget > playerControl.getDuration()) {

                    seekTimeLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    progressBar.setProgress(100);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(playerControl.getDuration()));

                    durationLabel.setText(timeFormatter.formatTime(playerControl.getDuration())
                        + "/" + "-" + "00:00:00");

                } else {

                    seekTimeLabel.setText(timeFormatter.formatTime(forwardTarget) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    int p = timeFormatter.progressPercent(forwardTarget, playerControl.getDuration());

                    progressBar.setProgress(p);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(forwardTarget));

                    durationLabel.setText(timeFormatter.formatTime(forwardTarget)
                            + "/" + "-" + timeFormatter.formatTime(playerControl.getDuration() - forwardTarget));

                }


            } else {
                seekTimedOut = false;
                new Handler().postDelayed(seekTimeoutRunnable, 100);

                lastSeekTouch = SystemClock.uptimeMillis();

                seekLayout.setVisibility(View.VISIBLE);

                forwardOffset += forwardSeekStep;

                forwardTarget = seekBase + forwardOffset * 1000;


                if (forwardTarget > playerControl.getDuration()) {

                    seekTimeLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    progressBar.setProgress(100);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(playerControl.getDuration()));

                    durationLabel.setText(timeFormatter.formatTime(playerControl.getDuration())
                        + "/" + "-" + "00:00:00");

                } else {

                    seekTimeLabel.setText(timeFormatter.formatTime(forwardTarget) + " / " + timeFormatter.formatTime(playerControl.getDuration()));

                    int p = timeFormatter.progressPercent(forwardTarget, playerControl.getDuration());

                    progressBar.setProgress(p);

                    progressBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(forwardTarget));

                    durationLabel.setText(timeFormatter.formatTime(forwardTarget)
                            + "/" + "-" + timeFormatter.formatTime(playerControl.getDuration() - forwardTarget));

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Drives updateForwardSeek every 100 ms while forwardRepeating holds; onForwardPressed starts
     * it 300 ms after the first press.
     */
    public Runnable forwardRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateForwardSeek(VlcM3uMoviesActivity.this);

                if (forwardRepeating) {

                    new Handler().postDelayed(forwardRepeatRunnable, 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The rewind counterpart, started by onRewindPressed.
     */
    public Runnable rewindRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateRewindSeek(VlcM3uMoviesActivity.this);

                if (rewindRepeating) {

                    new Handler().postDelayed(rewindRepeatRunnable, 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the favourite icon and favouriteLabel from whether serverUrl plus streamId is in
     * favouriteStore; toggleLocalFavourite later reads that label as the state.
     */
    public final void refreshFavouriteIconFromStore() {
        if (this.favouriteStore != null) {
            Vector<String> entries = this.favouriteStore.getAll();

            if (entries.contains(AppConstants.serverUrl + this.streamId)) {

                this.favouriteLabel = getResources().getString(R.string.remove_fav);

                this.favouriteButton.setBackgroundResource(R.drawable.favorite_red);

            } else {

                this.favouriteLabel = getResources().getString(R.string.add_fav);


                this.favouriteButton.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Index-keyed counterpart for the other portals, reading favouriteRepo with currentItem.index.
     */
    public final void updateFavouriteIcon() {

        if (favouriteRepo != null && currentItem != null) {

            if (favouriteRepo.contains(currentItem.index, AppConstants.favouritesKey)) {


                favouriteLabel = getResources().getString(R.string.remove_fav);

                favouriteButton.setBackgroundResource(R.drawable.favorite_red);


            } else {


                favouriteLabel = getResources().getString(R.string.add_fav);

                favouriteButton.setBackgroundResource(R.drawable.favourite);


            }
        }
    }
    /**
     * A category whose height field is 1 refuses favourites with a short toast; otherwise the
     * label decides between add and remove, as in toggleLocalFavourite.
     */
    public final void toggleStalkerFavourite() {
        try {
            if (this.currentItem != null && this.currentGroup != null) {
                if (this.currentGroup.height == 1) {

                    Toast toast = Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT);
                    toast.show();

                } else if (this.favouriteLabel.equals(getResources().getString(R.string.add_fav))) {

                    if (this.favouriteRepo != null) {

                        this.favouriteLabel = getResources().getString(R.string.remove_fav);

                        this.favouriteRepo.add(this.currentItem, AppConstants.favouritesKey);

                        this.favouriteButton.setBackgroundResource(R.drawable.favorite_red);

                        Toast toast = Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG);
                        toast.show();

                    }
                } else {

                    try {

                        if (this.favouriteRepo != null) {

                            this.favouriteLabel = getResources().getString(R.string.add_fav);

                            this.favouriteRepo.remove(this.currentItem, AppConstants.favouritesKey);

                            this.favouriteButton.setBackgroundResource(R.drawable.favourite);
                            Toast toast = Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }
    /**
     * Before switching, adds the current item to the series favourites when it is not there yet,
     * then starts a new instance for str with portal stalkerplay and finishes this one. The new
     * instance carries the mIndex and catIndex the caller has already moved.
     */
    public void openMovie(String str, String str2, String str3, String str4, String str5) {
        try {
            if (this.seriesFavouritesRepo != null && this.currentItem != null && !this.seriesFavouritesRepo.contains(this.currentItem.index, AppConstants.favouritesKey)) {
                this.seriesFavouritesRepo.add(this.currentItem, AppConstants.favouritesKey);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
        intent.putExtra("url", str);
        intent.putExtra("description", str2);
        intent.putExtra("logo", str3);
        intent.putExtra("name", str4);
        intent.putExtra("orgName", str4);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", this.currentIndex);
        intent.putExtra("catIndex", this.categoryIndex);
        intent.putExtra("sFocus", str5);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }
    /**
     * Records the current film in history, then starts a new instance with the fetched URL,
     * metadata and portal m3uplay and finishes this one.
     */
    public void openVodDetails(String str, String str2, String str3, String str4, String str5, String str6,String str7,String str8) {
        try {
            addToWatchHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, VlcM3uMoviesActivity.class);

        intent.putExtra("url", str);
        intent.putExtra("name", str4);
        intent.putExtra("description", str2);
        intent.putExtra("orgName", str4);
        intent.putExtra("logo", str3);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", this.currentIndex);
        intent.putExtra("catIndex", this.categoryIndex);
        intent.putExtra("sFocus", str5);
        intent.putExtra("streamId", str6);
        intent.putExtra("mGenre", str7);
        intent.putExtra("mYear", str8);
        intent.putExtra("portal", "m3uplay");

        startActivity(intent);
        finish();
    }
    /**
     * A queued load of one category between two indexes. equals treats two requests without a
     * category as equal, and otherwise compares the selected flag, the name ignoring case and both
     * indexes.
     */
    public class DownloadRequest {
        public Category chunk;
        public int startIndex;
        public int endIndex;

        public DownloadRequest(Category chunk2, int i, int i2) {
            this.chunk = chunk2;
            this.startIndex = i;
            this.endIndex = i2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadRequest) {
                DownloadRequest d = (DownloadRequest) obj;
                if (d.chunk == null && this.chunk == null) {
                    return true;
                }
                if (d.chunk != null && this.chunk != null) {
                    if (d.chunk.selected != this.chunk.selected) {
                        return false;
                    }
                    if (d.chunk.name.equalsIgnoreCase(this.chunk.name) && d.startIndex == this.startIndex && d.endIndex == this.endIndex) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Loads one range of a category on a worker thread, appends the result to SharedState's
     * pending list, then advances the download queue on the main thread.
     */
    public class MovieListDownloadTask extends AsyncTask<String, String, String> {
        public VlcM3uMoviesActivity activity;
        public int startIndex;
        public int endIndex;
        public Category chunk;


        public MovieListDownloadTask(VlcM3uMoviesActivity activity2, Category group, int i, int i2) {
            this.activity = activity2;
            this.startIndex = i;
            this.endIndex = i2;
            this.chunk = group;
        }

        @Override
        public void onProgressUpdate(String... strArr) {
        }

        @Override
        public String doInBackground(String... strArr) {
            this.activity.downloadRunning = true;

            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");

            // The base URL and login are resolved only on first use. A non-zero status ends the
            // task quietly.
            if (UrlHolderRunnable.url == null) {
                String baseUrl = StreamApi.resolveBaseUrl(null, null);
                UrlHolderRunnable.url = baseUrl;
                int status = StreamApi.authenticate(null, null, baseUrl, this.activity);
                // Status 2 and any other non-zero status both end the task without loading; the
                // cached base URL is kept either way.
                if (status == 2) {
                    return null;
                } else if (status != 0) {
                    return null;
                }
            }
            try {
                if (this.chunk != null) {
                    // The loaded items join the shared pending list that playNextFromList reads
                    // for category 0.
                    SharedState.addToPending(StreamApi.loadItems(null, null, UrlHolderRunnable.url, this.chunk, this.startIndex, this.endIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String str) {
            // After destroyed is set the finished request is not removed and downloadRunning stays
            // true, so this instance starts no further download.
            if (!this.activity.destroyed) {

                try {
                    Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");

                    this.activity.downloadQueue.remove(0);
                    this.activity.downloadRunning = false;
                    this.activity.startNextDownload();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }


    public List<DownloadRequest> downloadQueue = new ArrayList<>();
    public boolean downloadRunning = false;


    /**
     * A running seek preview is applied at once by clearing lastSeekTouch and running the idle
     * check directly, before the seek state is reset. Pausing then shows both overlay parts
     * without a hide timer; resuming hides the upper part and restarts the timer.
     */
    public void togglePlayPause() {
        try {

            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTouch = 0L;
                seekTimeoutRunnable.run();
            }
            resetSeekState();

            if (playerControl != null) {

                if (playerControl.isPlaying()) {

                    if (playerControl != null) {
                        playerControl.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);

                        this.upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;

                    }
                } else {
                    if (playerControl != null) {
                        playerControl.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        this.upperLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    /**
     * The simulated step speed; resetSeekState returns it to 1, and onForwardPressed and
     * onRewindPressed cycle it through the powers of two.
     */
    public float playbackSpeed = 1.0F;
    /**
     * Starts true so the first forward step rebases seekBase on the live position.
     */
    public boolean backwardPending = true;


    /**
     * Resolves a playable URL for a portal item on a plain thread and opens it on the main thread.
     * Setting cancelled stops a superseded task before it opens anything.
     */
    public class StreamResolverTask implements Runnable {
        public boolean cancelled;
        public String resolvedUrl;
        public Context context;
        public VideoItem item;
        public String source;

        public StreamResolverTask(Context context2, String str, VideoItem videoItem, String str2) {
            this.context = context2;
            this.item = videoItem;
            this.source = str2;
        }

        @Override
        public void run() {
            this.resolvedUrl = "";
            boolean retry = false;
            int attempts = 0;
            do {
                // The base URL and login are refreshed on the first pass when none is cached and
                // on every retry; status 2 ends the task silently, and any other non-zero status
                // leaves the loop with the URL still empty.
                if (retry || UrlHolderRunnable.url == null) {
                    String baseUrl = StreamApi.resolveBaseUrl(null, null);
                    UrlHolderRunnable.url = baseUrl;
                    int status = StreamApi.authenticate(null, null, baseUrl, this.context);
                    if (status == 2) {
                        return;
                    }
                    if (status != 0) {
                        break;
                    }
                }
                // A rating that does not start with one of the four URL schemes is used as the
                // path itself; a URL-like rating keeps the media path built from the description.
                String path = "/media/" + this.item.description + ".mpg";
                String country = this.item.country;
                if (!this.item.rating.startsWith("http://") && !this.item.rating.startsWith("https://") && !this.item.rating.startsWith("rtmp://") && !this.item.rating.startsWith("rtsp://")) {
                    path = this.item.rating;
                }
                // At most two fetches run: a first 403 sets attempts to 1 and retries with a fresh
                // login, and a second 403 makes attempts 2 and ends the loop.
                this.resolvedUrl = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, path, country, "");
                // Retry once with a fresh login when the server answers 403.
                retry = StreamApi.lastStatus == 403 && ++attempts < 2;
            } while (retry && !this.cancelled);
            if (this.cancelled) {
                return;
            }
            VlcM3uMoviesActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The movie opens only when the last server call reported status 0; an empty
                    // resolved URL falls back to the item's rating field.
                    if (StreamApi.lastStatus == 0) {
                        openMovie((resolvedUrl != null && !resolvedUrl.isEmpty()) ? resolvedUrl : item.rating, item.url, item.poster, item.title, source);
                    }
                }
            });
        }
    }

    /**
     * Chooses the next-item path by the portal extra: the m3u series list, the m3u movie list, the
     * m3uplay info lookup or the category lists. Without the extra nothing happens.
     */
    public final void playNextFromPortal() {

        try {

            if (getIntent().getExtras().containsKey("portal")) {

                String p = getIntent().getExtras().getString("portal", "no");

                if (p.equals("abnormal_series")) {

                    playNextM3uSeries();

                } else if (p.equals("abnormal")) {

                    playNextM3uMovie();

                } else if (p.equals("m3uplay")) {

                    playNextStalkerMovie();

                } else {

                    if ((getIntent().getExtras().containsKey("vivaVod"))) {


                        try {

                            if ((getIntent().getExtras().containsKey("vivaVod"))) {

                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");


                                HashMap<String, Integer> tagIndices = SharedState.tagIndices;

                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        playNextFromList();
                    }

                }




            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Picks the next film for the m3uplay portal and asks the server for its details;
     * fetchMovieInfo then reopens this screen. At the end of the list nextMovie stays null and
     * nothing is requested.
     */
    public final void playNextStalkerMovie() {
        try {

            // The loaded film list must be present even for the favourites and history cases,
            // which build their own lists.
            Vector<Movie> list = MoviesOneActivity.displayedChannels;
            if (list != null) {

                this.nextMovie = null;

                if (this.categoryIndex == 0) {

                    int size = list.size();
                    int i = this.currentIndex;
                    if (i + 1 < size) {
                        this.currentIndex = i + 1;
                        this.nextMovie = MoviesOneActivity.displayedChannels.get(this.currentIndex);
                    }

                } else if (this.categoryIndex == 1) {


                    this.playlist.clear();
                    if (this.favouriteStore != null) {
                        // Favourites are mapped back to films through Movie.moviesById after
                        // stripping the serverUrl prefix; entries from another server or without a
                        // loaded film are skipped.
                        for (String p : favouriteStore.getAll()) {
                            try {
                                if (p.startsWith(AppConstants.serverUrl)) {

                                    if (Movie.moviesById.get(p.substring(AppConstants.serverUrl.length())) != null) {
                                        this.playlist.add(Movie.moviesById.get(p.substring(AppConstants.serverUrl.length())));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (this.playlist != null && !this.playlist.isEmpty()) {
                            if (currentIndex + 1 < playlist.size()) {
                                this.currentIndex = this.currentIndex + 1;
                                this.nextMovie = this.playlist.get(this.currentIndex);
                            }
                        }
                    }


                } else if (categoryIndex == 2) {


                    this.playlist.clear();
                    if (this.historyStore != null) {


                        Vector<String> entries = this.historyStore.getAll();


                        // History is walked from its last entry to its first, so index 0 is the
                        // most recently stored entry.
                        for (int i = entries.size() - 1; i >= 0; i--) {


                            String vodId = entries.get(i);

                            if (vodId.startsWith(AppConstants.serverUrl)) {

                                if (Movie.moviesById.get(vodId.substring(AppConstants.serverUrl.length())) != null) {
                                    this.playlist.add(Movie.moviesById.get(vodId.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        }

                        if (this.playlist != null && !this.playlist.isEmpty()) {
                            if (currentIndex + 1 < playlist.size()) {
                                this.currentIndex = this.currentIndex + 1;
                                this.nextMovie = this.playlist.get(this.currentIndex);
                            }
                        }
                    }


                } else {

                    int size = list.size();
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + this.currentIndex + " " + size);
                    int i = this.currentIndex;
                    if (i + 1 < size) {
                        this.currentIndex = this.currentIndex + 1;
                        this.nextMovie = MoviesOneActivity.displayedChannels.get(this.currentIndex);
                    }
                }

                if (nextMovie != null) {
                    // The lookup posts username, password, the get_vod_info action and the film's
                    // id.
                    this.requestParams = new HashMap<>();
                    this.requestParams.clear();

                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);

                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);

                    fetchMovieInfo("nextmovie");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next entry of M3uMoviesActivity's displayed list, records it in history and
     * starts a new instance with portal abnormal, so the next press comes back here. At the last
     * entry nothing happens.
     */
    public final void playNextM3uMovie() {
        try {

            Vector<Channel> list = M3uMoviesActivity.displayedItems;
            if (list != null && !list.isEmpty()) {
                int size = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uMoviePlease: " + this.currentIndex + " " + size);
                int i = this.currentIndex;
                if (i + 1 < size) {
                    this.currentIndex = i + 1;

                    Channel playlistMovie = M3uMoviesActivity.displayedItems.get(this.currentIndex);
                    if (playlistMovie == null) {
                        return;
                    }

                    if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + playlistMovie.id)) {
                        historyStore.add(AppConstants.serverUrl + playlistMovie.id);

                    }


                    Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                    intent.putExtra("url", playlistMovie.url);
                    intent.putExtra("name", playlistMovie.name);
                    intent.putExtra("description", "");
                    intent.putExtra("orgName", playlistMovie.name);
                    intent.putExtra("logo", "");
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", this.currentIndex);
                    intent.putExtra("catIndex", this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", playlistMovie.id);
                    intent.putExtra("mGenre", "");
                    intent.putExtra("mYear", "");

                    intent.putExtra("portal", "abnormal");

                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Series counterpart, walking M3uTvSeriesActivity.seriesList and passing portal
     * abnormal_series.
     */
    public final void playNextM3uSeries() {
        try {

            Vector<Channel> list = M3uTvSeriesActivity.seriesList;
            if (list != null && !list.isEmpty()) {
                int size = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uSeriesPlease: " + this.currentIndex + " " + size);
                int i = this.currentIndex;
                if (i + 1 < size) {
                    this.currentIndex = i + 1;

                    Channel playlistMovie = M3uTvSeriesActivity.seriesList.get(this.currentIndex);
                    if (playlistMovie == null) {
                        return;
                    }

                    if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + playlistMovie.id)) {
                        historyStore.add(AppConstants.serverUrl + playlistMovie.id);

                    }


                    Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                    intent.putExtra("url", playlistMovie.url);
                    intent.putExtra("name", playlistMovie.name);
                    intent.putExtra("description", "");
                    intent.putExtra("orgName", playlistMovie.name);
                    intent.putExtra("logo", "");
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", this.currentIndex);
                    intent.putExtra("catIndex", this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", playlistMovie.id);
                    intent.putExtra("mGenre", "");
                    intent.putExtra("mYear", "");

                    intent.putExtra("portal", "abnormal_series");

                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Previous counterpart of playNextStalkerMovie; at index 0 nothing is requested.
     */
    public final void playPreviousStalkerMovie() {
        try {

            Vector<Movie> list = MoviesOneActivity.displayedChannels;
            if (list != null) {

                this.nextMovie = null;

                if (this.categoryIndex == 0) {

                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + this.currentIndex);
                    int i = this.currentIndex;
                    if (i - 1 >= 0) {
                        this.currentIndex = this.currentIndex - 1;
                        this.nextMovie = MoviesOneActivity.displayedChannels.get(this.currentIndex);
                    }


                } else if (this.categoryIndex == 1) {

                    if (this.favouriteStore != null) {
                        this.playlist.clear();

                        for (String p : favouriteStore.getAll()) {
                            try {
                                if (p.startsWith(AppConstants.serverUrl)) {

                                    if (Movie.moviesById.get(p.substring(AppConstants.serverUrl.length())) != null) {
                                        this.playlist.add(Movie.moviesById.get(p.substring(AppConstants.serverUrl.length())));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (this.playlist != null && !this.playlist.isEmpty()) {
                            if (currentIndex - 1 >= 0) {
                                this.currentIndex = this.currentIndex - 1;
                                this.nextMovie = this.playlist.get(this.currentIndex);
                            }
                        }
                    }


                } else if (this.categoryIndex == 2) {

                    if (historyStore != null) {
                        playlist.clear();
                        Vector<String> entries = this.historyStore.getAll();


                        for (int i = entries.size() - 1; i >= 0; i--) {


                            String vodId = entries.get(i);

                            if (vodId.startsWith(AppConstants.serverUrl)) {

                                if (Movie.moviesById.get(vodId.substring(AppConstants.serverUrl.length())) != null) {
                                    this.playlist.add(Movie.moviesById.get(vodId.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        }

                        if (this.playlist != null && !this.playlist.isEmpty()) {
                            if (currentIndex - 1 >= 0) {
                                this.currentIndex = this.currentIndex - 1;
                                this.nextMovie = this.playlist.get(this.currentIndex);
                            }
                        }
                    }

                } else {

                    int i = this.currentIndex;
                    if (i - 1 >= 0) {
                        this.currentIndex = this.currentIndex - 1;
                        this.nextMovie = list.get(this.currentIndex);
                    }
                }

                if (nextMovie != null) {
                    this.requestParams = new HashMap<>();
                    this.requestParams.clear();

                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.id);

                    fetchMovieInfo("previousmovie");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Next item for the remaining portals, by categoryIndex. Items that need a portal link are
     * resolved on a StreamResolverTask thread, cancelling any earlier one; the others open
     * directly through openMovie.
     */
    public final void playNextFromList() {

        try {

            if (this.categoryIndex == 0) {


                if (this.currentGroup != null && this.currentItem != null) {


                    int size = SharedState.pending.size();

                    Log.d("ExoNewMoviesPlayerAct", ": " + this.currentIndex + " " + size + " " + this.currentGroup.total);


                    int i = this.currentIndex;
                    if (i + 1 >= size) {
                        return;
                    }

                    this.currentIndex = i + 1;

                    // Loading ahead: on reaching the last loaded item while the category holds
                    // more, the next chunk is queued. With limit 20, 40 items loaded and total
                    // 100, moving to index 39 queues chunk 2 to 3.
                    if (size < this.currentGroup.total && this.currentIndex + 1 == size) {
                        int x = ((this.currentIndex + 1) / this.currentGroup.limit);
                        enqueueDownload(this.currentGroup, x, x + 1);

                    }


                    VideoItem item = SharedState.pending.get(this.currentIndex);

                    SharedState.current = item;


                    Log.d("ExoNewMoviesPlayerAct", ": " + item.rating);
                    // needsPortalLink decides between resolving through the server and opening the
                    // stored rating field as the URL.
                    if (item.needsPortalLink()) {


                        if (this.streamResolverTask != null) {
                            this.streamResolverTask.cancelled = true;
                        }
                        this.streamResolverTask = new StreamResolverTask(this, item.rating, item, "nextmovie");
                        Thread nt = new Thread(this.streamResolverTask);
                        nt.start();

                        return;

                    } else {


                        openMovie(item.rating, item.url, item.poster, item.title, "nextmovie");
                    }
                }

            } else if (this.categoryIndex == 1) {


                if (this.favouriteRepo != null) {


                    Vector<VideoItem> favouriteList = this.favouriteRepo.getAll(AppConstants.favouritesKey);
                    // Favourites are read fresh on each press; the index moves only while a next
                    // entry exists.
                    if (!favouriteList.isEmpty() && this.currentIndex + 1 < favouriteList.size()) {


                        this.currentIndex = this.currentIndex + 1;

                        this.currentItem = favouriteList.get(this.currentIndex);

                        SharedState.current = this.currentItem;


                        Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                        if (this.currentItem.needsPortalLink()) {


                            if (this.streamResolverTask != null) {
                                this.streamResolverTask.cancelled = true;
                            }
                            this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "nextmovie");
                            Thread nt = new Thread(this.streamResolverTask);
                            nt.start();

                            return;

                        } else {


                            openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "nextmovie");
                        }


                    }

                }
            } else if (this.categoryIndex == 2) {


                if (this.seriesFavouritesRepo != null) {


                    Vector<VideoItem> list = new Vector<>();
                    list.clear();
                    Vector<VideoItem> favouriteList = this.seriesFavouritesRepo.getAll(AppConstants.favouritesKey);


                    // Series favourites are reversed, so index 0 is the last stored entry.
                    for (int i2 = favouriteList.size() - 1; i2 >= 0; i2--) {
                        list.add(favouriteList.get(i2));
                    }
                    if (!list.isEmpty() && this.currentIndex + 1 < list.size()) {


                        this.currentIndex = this.currentIndex + 1;

                        this.currentItem = list.get(this.currentIndex);

                        SharedState.current = this.currentItem;


                        Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                        if (this.currentItem.needsPortalLink()) {


                            if (this.streamResolverTask != null) {
                                this.streamResolverTask.cancelled = true;
                            }
                            this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "nextmovie");
                            Thread nt = new Thread(this.streamResolverTask);
                            nt.start();

                            return;

                        } else {


                            openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "nextmovie");
                        }


                    }
                }
            } else {


                // Any other category walks the items already loaded into the current category,
                // loading ahead the same way as category 0.
                if (this.currentGroup != null && this.currentItem != null) {

                    Category group = this.currentGroup;


                    int size = group.items.size();

                    Log.d("ExoNewMoviesPlayerAct", ": " + this.currentIndex + " " + size + " " + this.currentGroup.total);


                    int i = this.currentIndex;
                    if (i + 1 >= size) {
                        return;
                    }

                    this.currentIndex = i + 1;

                    if (size < this.currentGroup.total && this.currentIndex + 1 == size) {


                        Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");

                        int x = ((this.currentIndex + 1) / this.currentGroup.limit);
                        enqueueDownload(this.currentGroup, x, x + 1);


                    }


                    VideoItem item = this.currentGroup.items.get(this.currentIndex);

                    SharedState.current = item;


                    Log.d("ExoNewMoviesPlayerAct", ": " + item.rating);
                    if (item.needsPortalLink()) {


                        if (this.streamResolverTask != null) {
                            this.streamResolverTask.cancelled = true;
                        }
                        this.streamResolverTask = new StreamResolverTask(this, item.rating, item, "nextmovie");
                        Thread nt = new Thread(this.streamResolverTask);
                        nt.start();

                        return;

                    } else {

                        openMovie(item.rating, item.url, item.poster, item.title, "nextmovie");

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Previous counterpart of playNextM3uMovie; at index 0 nothing happens.
     */
    public final void playPreviousM3uMovie() {
        try {

            Vector<Channel> list = M3uMoviesActivity.displayedItems;
            if (list != null && !list.isEmpty()) {
                int size = M3uMoviesActivity.displayedItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uMoviePlease: " + this.currentIndex + " " + size);
                int i = this.currentIndex;
                if (i - 1 >= 0) {
                    this.currentIndex = i - 1;

                    Channel playlistMovie = M3uMoviesActivity.displayedItems.get(this.currentIndex);
                    if (playlistMovie == null) {
                        return;
                    }
                    if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + playlistMovie.id)) {
                        historyStore.add(AppConstants.serverUrl + playlistMovie.id);

                    }


                    Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                    intent.putExtra("url", playlistMovie.url);
                    intent.putExtra("name", playlistMovie.name);
                    intent.putExtra("description", "");
                    intent.putExtra("orgName", playlistMovie.name);
                    intent.putExtra("logo", "");
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", this.currentIndex);
                    intent.putExtra("catIndex", this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", playlistMovie.id);
                    intent.putExtra("mGenre", "");
                    intent.putExtra("mYear", "");

                    intent.putExtra("portal", "abnormal");

                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Previous counterpart of playNextM3uSeries; at index 0 nothing happens.
     */
    public final void playPreviousM3uSeries() {
        try {

            Vector<Channel> list = M3uTvSeriesActivity.seriesList;
            if (list != null && !list.isEmpty()) {
                int size = M3uTvSeriesActivity.seriesList.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uSeriesPlease: " + this.currentIndex + " " + size);
                int i = this.currentIndex;
                if (i - 1 >= 0) {
                    this.currentIndex = i - 1;

                    Channel playlistMovie = M3uTvSeriesActivity.seriesList.get(this.currentIndex);
                    if (playlistMovie == null) {
                        return;
                    }
                    if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + playlistMovie.id)) {
                        historyStore.add(AppConstants.serverUrl + playlistMovie.id);

                    }


                    Intent intent = new Intent(this, VlcM3uMoviesActivity.class);
                    intent.putExtra("url", playlistMovie.url);
                    intent.putExtra("name", playlistMovie.name);
                    intent.putExtra("description", "");
                    intent.putExtra("orgName", playlistMovie.name);
                    intent.putExtra("logo", "");
                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", this.currentIndex);
                    intent.putExtra("catIndex", this.categoryIndex);
                    intent.putExtra("sFocus", "natural");
                    intent.putExtra("streamId", playlistMovie.id);
                    intent.putExtra("mGenre", "");
                    intent.putExtra("mYear", "");

                    intent.putExtra("portal", "abnormal_series");


                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Previous counterpart of playNextFromPortal, with the same portal routing.
     */
    public final void playPreviousFromPortal() {
        try {

            if (getIntent().getExtras().containsKey("portal")) {

                String p = getIntent().getExtras().getString("portal", "no");

                if (p.equals("abnormal_series")) {

                    playPreviousM3uSeries();

                } else if (p.equals("abnormal")) {

                    playPreviousM3uMovie();

                } else if (p.equals("m3uplay")) {

                    playPreviousStalkerMovie();

                } else {

                    if ((getIntent().getExtras().containsKey("vivaVod"))) {


                        try {

                            if ((getIntent().getExtras().containsKey("vivaVod"))) {

                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");


                                HashMap<String, Integer> tagIndices = SharedState.tagIndices;

                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        playPreviousFromList();
                    }

                }



            }



        } catch (Exception e) {
            e.printStackTrace();
        }





    }

    /**
     * Previous counterpart of playNextFromList; moving backwards never queues a download.
     */
    public final void playPreviousFromList() {
        try {

            if (this.categoryIndex == 0) {


                if (this.currentGroup == null || this.currentItem == null) {
                    return;
                }


                int i = this.currentIndex;
                if (i - 1 < 0) {
                    return;
                }
                this.currentIndex = i - 1;

                this.currentItem = SharedState.pending.get(this.currentIndex);

                SharedState.current = this.currentItem;


                Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                if (this.currentItem.needsPortalLink()) {


                    if (this.streamResolverTask != null) {
                        this.streamResolverTask.cancelled = true;
                    }
                    this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "previousmovie");
                    Thread nt = new Thread(this.streamResolverTask);
                    nt.start();

                    return;

                } else {

                    openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "previousmovie");

                }

            } else if (this.categoryIndex == 1) {


                if (this.favouriteRepo != null) {


                    Vector<VideoItem> favouriteList = this.favouriteRepo.getAll(AppConstants.favouritesKey);

                    if (!favouriteList.isEmpty()) {

                        int i = this.currentIndex;
                        if (i - 1 < 0) {
                            return;
                        }
                        this.currentIndex = i - 1;

                        this.currentItem = favouriteList.get(this.currentIndex);

                        SharedState.current = this.currentItem;


                        Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                        if (this.currentItem.needsPortalLink()) {


                            if (this.streamResolverTask != null) {
                                this.streamResolverTask.cancelled = true;
                            }
                            this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "previousmovie");
                            Thread nt = new Thread(this.streamResolverTask);
                            nt.start();

                            return;

                        } else {


                            openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "previousmovie");
                        }

                    }

                }
            } else if (this.categoryIndex == 2) {


                if (this.seriesFavouritesRepo != null) {


                    Vector<VideoItem> list = new Vector<>();
                    list.clear();
                    Vector<VideoItem> favouriteList = this.seriesFavouritesRepo.getAll(AppConstants.favouritesKey);


                    for (int i2 = favouriteList.size() - 1; i2 >= 0; i2--) {
                        list.add(favouriteList.get(i2));
                    }

                    if (!list.isEmpty()) {

                        int i = this.currentIndex;
                        if (i - 1 < 0) {
                            return;
                        }
                        this.currentIndex = i - 1;

                        this.currentItem = list.get(this.currentIndex);

                        SharedState.current = this.currentItem;


                        Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                        if (this.currentItem.needsPortalLink()) {


                            if (this.streamResolverTask != null) {
                                this.streamResolverTask.cancelled = true;
                            }
                            this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "previousmovie");
                            Thread nt = new Thread(this.streamResolverTask);
                            nt.start();

                            return;

                        } else {


                            openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "previousmovie");
                        }

                    }

                }
            } else {


                if (this.currentGroup == null || this.currentItem == null) {
                    return;
                }


                Category group = this.currentGroup;

                int i = this.currentIndex;
                if (i - 1 < 0) {
                    return;
                }
                this.currentIndex = i - 1;

                this.currentItem = group.items.get(this.currentIndex);

                SharedState.current = this.currentItem;


                Log.d("ExoNewMoviesPlayerAct", ": " + this.currentItem.rating);
                if (this.currentItem.needsPortalLink()) {


                    if (this.streamResolverTask != null) {
                        this.streamResolverTask.cancelled = true;
                    }
                    this.streamResolverTask = new StreamResolverTask(this, this.currentItem.rating, this.currentItem, "previousmovie");
                    Thread nt = new Thread(this.streamResolverTask);
                    nt.start();

                    return;

                } else {


                    openMovie(this.currentItem.rating, this.currentItem.url, this.currentItem.poster, this.currentItem.title, "previousmovie");


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Ends any seek direction and auto-repeat and returns the speed to 1. The two pending flags
     * come back only 150 ms later, so a step pressed in that gap does not rebase seekBase. Both
     * needsReset flags are armed so the next forward or rewind press starts from this clean state.
     */
    public final void resetSeekState() {
        forwardSeeking = false;
        rewindSeeking = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                forwardPending = true;
                backwardPending = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150);
        playbackSpeed = 1.0F;

        forwardNeedsReset = true;
        rewindNeedsReset = true;

        forwardRepeating = false;
        rewindRepeating = false;

        hideSpeedLabel();

    }


    /**
     * Hides the speed icon and its label together.
     */
    public final void hideSpeedLabel() {
        try {


            this.speedIcon.setVisibility(View.GONE);

            this.speedLabel.setVisibility(View.GONE);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows the pair again; only setPlaybackSpeed calls it.
     */
    public final void showSpeedLabel() {
        try {


            this.speedIcon.setVisibility(View.VISIBLE);

            this.speedLabel.setVisibility(View.VISIBLE);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Read by the delayed hide that setPlaybackSpeed schedules for speed 1; every other speed
     * clears it.
     */
    public boolean speedResetPending;
    /**
     * Armed by resetSeekState and consumed by the first forward or rewind press after it.
     */
    public boolean forwardNeedsReset = true;
    public boolean rewindNeedsReset = true;

    /**
     * Uptime of the last seek step, compared by seekTimeoutRunnable; togglePlayPause sets it to 0
     * to force the preview through at once.
     */
    public long lastSeekTouch;

    /**
     * Holds the add or remove text from resources and doubles as the favourite state.
     */
    public String favouriteLabel;

    /**
     * elapsedRealtime of the last step press; presses closer together than seekWindowMs, 500 ms,
     * count as quick and grow the step.
     */
    public long lastSeekTime = 0;
    public long seekWindowMs = 500;
    public String orgName;

    /**
     * Every context this activity uses is wrapped by LocaleContextWrapper, so its resources follow
     * that wrapper's locale.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }
}
