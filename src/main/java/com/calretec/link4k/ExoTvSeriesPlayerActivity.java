/*
 * Plays a series episode with ExoPlayer under a remote-driven overlay. onCreate reads intent
 * extras, binds views and calls playUrl, which picks an HLS, DASH or progressive source from the
 * URL's last segment and prepares a player from initPlayer. Its listeners swap a failing HLS or
 * progressive stream to the other kind, list tracks and offer a saved resume point on the first
 * frame, and can move to the next episode at stream end. Self-rescheduling Runnables share fields
 * to refresh progress, hide overlays and commit D-pad seeks after a second idle. Changing episode
 * saves progress, then relaunches this activity or fetches a URL.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.RatioAdapter;
import app.adapter.TrackAdapter;
import app.adapter.RatioTvAdapter;
import app.adapter.TvTrackAdapter;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.ExoTvSeriesAltFocusListener;
import app.ui.ExoTvSeriesFocusListener;
import app.ui.ExoTvSeriesFocusListener2;
import app.ui.ExoTvSeriesSecondaryFocusListener;
import app.ui.FavouriteFocusListener;
import app.ui.ImageFocusVisibilityListener;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.TrackOption;
import app.ui.UrlHolderRunnable;

import app.base.BaseActivity;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;


import app.model.EpisodeItem;
import app.model.RatioOption;
import app.model.SeasonData;
import app.model.SeasonItem;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import app.storage.FavouritesStore;
import app.storage.CategoryBlockStore;
import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;
import app.storage.MovieDatabase;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * Activity that also serves as the click listener for its own control icons; nearly all of its
 * state is public fields that the static step helpers and the Runnables below read and write
 * directly.
 */
public class ExoTvSeriesPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records which kind of MediaSource playUrl or an error retry built last: "mpegvideo",
     * "dashvideo" or "hlsvideo". onPlayerError reads it to choose the fallback, so it has to be
     * updated whenever a source is prepared; being static, the value is shared by every instance
     * of this activity.
     */
    public static String sourceType = "videoextractor";
    /**
     * Display size in pixels, written in onCreate and snapped to 1080 or 720 rows and 1920 or 1280
     * columns when the raw value falls in the nearby ranges checked there; static, so the most
     * recently created instance sets it.
     */
    public static int screenHeight;
    public static int screenWidth;

    public SimpleDateFormat dayFormat, dateFormat, timeFormat;
    public RelativeLayout upperLayout, downArrowLayout, backToPlayerLayout;
    public LinearLayout controlsLayout, forwardBackwardLayout, tvLayout, vodLayout, ageLayout;
    public TextView resolutionLabel, durationLabel, secForwardLabel, playbackSpeedLabel, seasonEpisodeLabel;
    public TextView vodDay, vodDate, vodTime, vodName, vodYearGenre, vodDesc;
    public TextView pauseMovieName, pauseSeasonEpisode, channelTvResolution, qualityFull, qualityHd, quality4k;
    public ImageView vodLogo, channelLogo, livePoster, playbackSpeedImg, playNextBtn;
    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon;
    public ImageView movieBack, movieAudioTrack, movieFavourite, movieSubtitle, movieZoom, movieMenu;
    public ImageView favTooltip, backTooltip, audioTooltip, subtitleTooltip, aspectTooltip, menuTooltip;
    public IndicatorSeekBar progressBar;
    public PlayerView playerView;
    public SubtitleView subtitleView;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public ProgressCalculator timeUtil;
    public ArrayList<TrackOption> audioTracks;
    public ArrayList<TrackOption> subtitleTracks;
    public ArrayList<TrackOption> videoTracks;
    public TrackAdapter audioAdapter, subtitleAdapter;
    public TvTrackAdapter audioTvAdapter, subtitleTvAdapter;
    public RatioAdapter aspectAdapter;
    public RatioTvAdapter aspectTvAdapter;
    public MovieDatabase vodDatabase;
    public SeriesDatabase seriesDatabase;
    public DisplayMetrics displayMetrics;
    /**
     * Handler that progressTask reposts itself on; the other Runnables are reposted through a new
     * Handler each time. It is created with the activity object, so it binds to the thread that
     * constructs the activity.
     */
    public Handler handler = new Handler();
    public RecentDatabase recentDatabase = null;
    public String description = "";
    public String logo = "";
    /**
     * channelKey names the row in RecentDatabase that holds the saved resume time and is rebuilt
     * before each episode change; videoUrl is the stream playUrl plays and the error retries
     * reuse; vodOrSeries decides whether stream end moves to another episode.
     */
    public String resolution, favouriteLabel, channelKey, videoUrl, playingEpisode, vodOrSeries, orgName, resumeKey;
    /**
     * controlsShown and overlayHidden track the lower controls and end the autoHideTask poll;
     * isActive gates player.prepare so no stream starts while paused; aspectRatioNeedsInit makes
     * the first aspect dialog build its option list.
     */
    public boolean isDestroyed, isActive, controlsShown, isM3uSeries, aspectRatioNeedsInit, speedReset;
    /**
     * Seek state shared by seekForward, seekBackward, the fast steps and hideOverlayTask:
     * seekingForward and seekingBackward say which direction is pending, seekBaseNeeded lets the
     * next forward step take a new base and seekPending lets the next backward step do so. Each
     * direction clears its own flag and sets the other, so switching direction rebases from the
     * opposite direction's target.
     */
    public boolean seekingForward, seekingBackward, isFastForwarding, isFastRewinding, firstRender;
    /**
     * focusOnSeekBar mirrors the seek bar's focus so D-pad left and right seek even while the
     * controls are shown; forwardFirstPress and rewindFirstPress make the first speed press after
     * a reset clear the old speed state.
     */
    public boolean forwardFirstPress, rewindFirstPress, seekPending, seekBaseNeeded, focusOnSeekBar, isTablet;
    /**
     * controlsHidden ends the hideOverlayTask poll once it has committed a seek; each seek step
     * that shows the seek overlay again clears it.
     */
    public boolean controlsHidden, overlayHidden;
    /**
     * fwdSeconds and bwdSeconds hold the pending seek offset in whole seconds, bwdSeconds as a
     * negative count; episodeIndex indexes seriesList or m3uEpisodes; seasonIndex is the key into
     * DataStore.channelsById; errorCount is the retry budget used by onPlayerError.
     */
    public int clockTick, fwdSeconds, bwdSeconds, episodeIndex, errorCount, seasonIndex, startPosition;
    /**
     * fwdStep and bwdStep are the seconds added per step; seekPressCount counts presses that
     * follow each other within seekWindow; speedHideCount limits how often speedHideTask repeats.
     */
    public int fwdStep, bwdStep, seekPressCount, speedHideCount;
    /**
     * lastControlsTime and lastTouchTime are SystemClock.uptimeMillis stamps read by autoHideTask
     * and hideOverlayTask, while lastSeekTime is a SystemClock.elapsedRealtime stamp compared
     * against seekWindow in milliseconds; seekBasePosition is the player position, in ms, that the
     * pending offsets are added to.
     */
    public long lastControlsTime, seekBasePosition, lastTouchTime, lastPosition, lastSeekTime, seekWindow;
    public long fwdTargetPosition, bwdTargetPosition;
    /**
     * Speed multiplier shown next to the fast forward or rewind icon and used to pick the step
     * size of the fast steps; setPlaybackSpeed stores it without passing it to the player.
     */
    public float playbackSpeed;
    /**
     * Episode names for a non-M3U series, taken from the "series" extra; cmd is sent together with
     * the chosen name to StreamApi.fetchStreamUrl to get that episode's URL.
     */
    public ArrayList<String> seriesList;
    public String genre, year, seriesStreamId, seasonKey, cmd, currentTimeText, durationText;
    /**
     * aspectRatioModes holds the values copied into each RatioOption; their order, filled at the
     * end of onCreate, matches the dialog rows whose position picks the resize mode.
     */
    public Vector<Integer> aspectRatioModes;
    public Vector<RatioOption> aspectRatioOptions;
    public Vector<SeasonItem> seasonItems;
    /**
     * Both are filled from the same season by loadEpisodeList; m3uEpisodes is the one the next and
     * previous episode code indexes.
     */
    public Vector<EpisodeItem> m3uEpisodes;
    public Vector<EpisodeItem> episodeItems;
    public FavouritesStore favourites;
    /**
     * Self-rescheduling tasks created in the constructor; each reads and writes the fields above
     * and stops by not posting itself again.
     */
    public Runnable clockTask, progressTask, speedHideTask, hideOverlayTask, autoHideTask, fastForwardTask, fastRewindTask;

    /**
     * Sets starting values and builds every Runnable; onCreate sets several of the same fields
     * again before playback starts, and none of the Runnables runs until something posts it.
     */
    public ExoTvSeriesPlayerActivity() {
        new ArrayList<>();
        seriesList = new ArrayList<>();
        lastPosition = 0L;
        startPosition = 0;
        genre = "";
        year = "";
        aspectRatioModes = new Vector<>();
        aspectRatioOptions = new Vector<>();
        lastSeekTime = 0L;
        seekWindow = 500L;
        fwdStep = 10;
        bwdStep = 10;
        seekPressCount = 0;
        seasonItems = new Vector<>();
        m3uEpisodes = new Vector<>();
        episodeItems = new Vector<>();
        favourites = null;
        seriesStreamId = "";
        seasonKey = "";
        cmd = "";
        new Vector<>();
        new Vector<>();
        // Clock label refresher, first posted by onCreate twenty seconds after start.
        clockTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs every 20 seconds, so clockTick grows by the elapsed seconds; the labels
                    // get fresh day, date and time strings built with local formats that shadow
                    // the fields of the same names.
                    clockTick += 20;
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    // The labels are bound in onCreate; until then, or on a layout without them, a
                    // run only reschedules itself.
                    if (vodDay != null && vodDate != null && vodTime != null) {
                        vodDay.setText(dayFormat.format(cal.getTime()));
                        vodDate.setText(dateFormat.format(cal.getTime()));
                        vodTime.setText(timeFormat.format(cal.getTime()));
                    }
                    int elapsedSeconds = clockTick;
                    if (!isDestroyed) {
                        // Keeps the clock going until isDestroyed is set by onDestroy or
                        // saveCurrentPosition.
                        new Handler().postDelayed(clockTask, 20000L);
                    }
                } catch (Exception ex) {
                    Log.d("DevLog", "Exception in setTime");
                }
            }
        };
        currentTimeText = "";
        durationText = "";
        // Refreshes the bar and the time label; started by onCreate and reposted on handler every
        // 500 ms.
        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // While the seek overlay is showing, the bar and labels display the pending
                    // target from the seek methods, so the periodic refresh skips them rather than
                    // overwrite that preview.
                    if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                        SimpleExoPlayer currentPlayer = player;
                        if (currentPlayer != null) {
                            long totalTimeInt = currentPlayer.getDuration();
                            long currPosInt = player.getCurrentPosition();
                            // An unknown duration comes back negative from ExoPlayer and is
                            // treated as zero, so the remaining time and percentage are computed
                            // against 0.
                            if (player.getDuration() < 0L) {
                                totalTimeInt = 0L;
                            }

                            currentTimeText = timeUtil.formatTime(currPosInt);
                            durationText = timeUtil.formatTime(totalTimeInt);
                            // Example: position 90000 ms of 600000 ms shows formatTime(90000),
                            // then "/-" and formatTime(510000). Only when the position passes the
                            // duration, as with a zeroed unknown duration, does the left side show
                            // the duration instead of the position.
                            if (currPosInt > totalTimeInt) {
                                durationLabel.setText(durationText + "/-" + timeUtil.formatTime(totalTimeInt - currPosInt));
                            } else {
                                durationLabel.setText(currentTimeText + "/-" + timeUtil.formatTime(totalTimeInt - currPosInt));
                            }

                            try {
                                // A zero position, as right after a fresh prepare, does not
                                // overwrite lastPosition, so it keeps the last real position; it
                                // is only logged when the player goes idle.
                                if (player.getCurrentPosition() != 0L) {
                                    lastPosition = player.getCurrentPosition();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // progressPercent yields a value on the 0 to 100 scale set by setMax
                            // in onCreate, and the indicator bubble shows the current time after
                            // the progress value.
                            int progressPos = timeUtil.progressPercent(currPosInt, totalTimeInt);
                            progressBar.setProgress(progressPos);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);

                            try {
                                // Example: duration 2700000 ms at position 2580000 ms gives 2.0
                                // minutes, so the button stays; at 2400000 ms it gives 5.0 and the
                                // button is hidden, as it is when the duration is unknown and the
                                // difference is zero or negative.
                                double diffInMins = (player.getDuration() - player.getCurrentPosition()) / 60000.0;
                                // the play-next button is only kept during the last three minutes
                                if (!(diffInMins <= 3.0) || !(diffInMins > 0.0)) {
                                    playNextBtn.clearAnimation();
                                    playNextBtn.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    if (!isDestroyed) {
                        // Repeats every half second until isDestroyed; an exception escaping to
                        // the outer catch skips this post and ends the loop.
                        handler.postDelayed(this, 500L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        speedHideCount = 0;
        // Hides the seek bar's indicator bubble; started 100 ms after onCreate, it runs six times
        // 50 ms apart, once for each speedHideCount from 0 through 5.
        speedHideTask = new Runnable() {
            @Override
            public void run() {
                IndicatorSeekBar bar = progressBar;
                if (bar != null) {
                    bar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                if (speedHideCount < 5) {
                    new Handler().postDelayed(speedHideTask, 50L);
                }
                speedHideCount++;
            }
        };
        controlsHidden = false;
        // Commits a D-pad or fast seek once input stops and puts the controls back in their normal
        // state.
        hideOverlayTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polled every 100 ms after a seek step starts it; it acts only after a full
                    // second without a step, since each step refreshes lastTouchTime. Once it acts
                    // it sets controlsHidden, which stops further polling until a seek step starts
                    // it again.
                    if (SystemClock.uptimeMillis() - lastTouchTime > 1000L) {
                        controlsHidden = true;
                        if (secForwardLabel != null) {
                            Log.d("ExoTvSeriesPlayerActivi", "run: " + timeUtil.formatTime(seekBasePosition));
                            if (seekingForward) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + timeUtil.formatTime(fwdTargetPosition));
                                if (player != null) {
                                    // Example: base 60000 ms with fwdSeconds 30 seeks to 90000 ms,
                                    // and a target past the end seeks to the duration. fwdSeconds
                                    // is turned into milliseconds in place and is zeroed below
                                    // before any other use.
                                    if (seekBasePosition + fwdSeconds * 1000 <= player.getDuration()) {
                                        fwdSeconds *= 1000;
                                        player.seekTo(seekBasePosition + fwdSeconds);
                                    } else {
                                        player.seekTo(player.getDuration());
                                    }
                                }
                            }

                            if (seekingBackward) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + timeUtil.formatTime(bwdTargetPosition));
                                if (player != null) {
                                    // The negative second count is turned into milliseconds before
                                    // seeking; example: base 60000 ms with bwdSeconds -20 seeks to
                                    // 40000 ms.
                                    if (seekBasePosition + bwdSeconds <= player.getDuration()) {
                                        bwdSeconds *= 1000;
                                        player.seekTo(seekBasePosition + bwdSeconds);
                                    } else {
                                        player.seekTo(player.getDuration());
                                    }
                                }
                            }

                            // Clears the speed state as well, so a fast forward or rewind that led
                            // here stops and the next seek step takes a new base.
                            resetSpeedState();

                            // Undoes the seek-time focus changes: onKeyDown made the icons
                            // unfocusable before seeking, and the seek bar's key listener may have
                            // pointed its down focus at itself meanwhile.
                            progressBar.setNextFocusDownId(R.id.play_pause_icon);
                            enableControlsFocus(ExoTvSeriesPlayerActivity.this);

                            // Clears the pending offsets and directions so the next seek starts
                            // from a fresh base.
                            fwdSeconds = 0;
                            bwdSeconds = 0;
                            seekingForward = false;
                            seekingBackward = false;

                            forwardBackwardLayout.setVisibility(View.GONE);

                            IndicatorSeekBar bar = progressBar;
                            if (bar != null) {
                                bar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                            }

                            showControls();
                        }
                    } else if (!controlsHidden) {
                        new Handler().postDelayed(hideOverlayTask, 100L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        overlayHidden = false;
        // Hides the upper layout and the controls once they have been left alone long enough.
        autoHideTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polled every 200 ms; the controls hide five seconds after the last
                    // showControls call, and setting overlayHidden elsewhere, as pausing does,
                    // ends the poll so the controls stay up.
                    if (SystemClock.uptimeMillis() - lastControlsTime > 5000L) {
                        overlayHidden = true;
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                        controlsShown = false;
                    } else if (!overlayHidden) {
                        new Handler().postDelayed(autoHideTask, 200L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        fwdTargetPosition = 0L;
        bwdTargetPosition = 0L;
        isFastForwarding = false;
        isFastRewinding = false;
        forwardFirstPress = true;
        rewindFirstPress = true;
        playbackSpeed = 1.0F;
        seekBaseNeeded = true;
        fastForwardTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Moves the fast-forward target every 100 ms while isFastForwarding holds;
                    // resetSpeedState and the single-step seek methods clear the flag, which ends
                    // the loop.
                    fastForwardStep(ExoTvSeriesPlayerActivity.this);
                    if (isFastForwarding) {
                        new Handler().postDelayed(fastForwardTask, 100L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Rewind counterpart of fastForwardTask, ended by clearing isFastRewinding in the same
        // places.
        fastRewindTask = new Runnable() {
            @Override
            public void run() {
                try {
                    fastRewindStep(ExoTvSeriesPlayerActivity.this);
                    if (isFastRewinding) {
                        new Handler().postDelayed(fastRewindTask, 100L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * One fast-forward tick, static and given the activity; same base rules as seekForward, but
     * the step comes from playbackSpeed rather than press timing. Example: at 4x each 100 ms tick
     * adds 4 s, so a second of running moves the target 40 s. Every tick refreshes lastTouchTime,
     * so hideOverlayTask commits only after the ticks have stopped for a second.
     */
    public static void fastForwardStep(ExoTvSeriesPlayerActivity activity) {
        try {
            SimpleExoPlayer currentPlayer = activity.player;
            if (currentPlayer != null) {
                activity.seekPending = true;
                activity.bwdSeconds = 0;
                // Takes a base only once per run of forward steps: the rewind target when
                // switching from rewinding, otherwise the live position.
                if (activity.seekBaseNeeded) {
                    String message;
                    if (activity.seekingBackward) {
                        activity.seekBasePosition = activity.bwdTargetPosition;
                        message = "forwardThePlaybackSpeedPlease: if";
                    } else {
                        activity.seekBasePosition = currentPlayer.getCurrentPosition();
                        message = "forwardThePlaybackSpeedPlease: else";
                    }
                    Log.d("ExoTvSeriesPlayerActivi", message);
                    activity.seekBaseNeeded = false;
                }
                activity.seekingForward = true;
                activity.seekingBackward = false;
                IndicatorSeekBar bar = activity.progressBar;
                if (bar != null) {
                    bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                float speed = activity.playbackSpeed;
                // At 1x the step is zero, so a tick only refreshes the display; a speed outside
                // the listed values keeps the previous step.
                if (speed == 1.0F) {
                    activity.fwdStep = 0;
                } else if (speed == 2.0F) {
                    activity.fwdStep = 2;
                } else if (speed == 4.0F) {
                    activity.fwdStep = 4;
                } else if (speed == 8.0F) {
                    activity.fwdStep = 8;
                } else if (speed == 16.0F) {
                    activity.fwdStep = 16;
                } else if (speed == 32.0F) {
                    activity.fwdStep = 32;
                }

                // The first tick shows the seek overlay and starts the hideOverlayTask poll; later
                // ticks only push its deadline back.
                if (activity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    activity.controlsHidden = false;
                    new Handler().postDelayed(activity.hideOverlayTask, 100L);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                }

                activity.fwdSeconds += activity.fwdStep;
                long position = activity.seekBasePosition + activity.fwdSeconds * 1000;
                activity.fwdTargetPosition = position;
                // A target past the end shows the duration on both sides and a full bar; with an
                // unknown, negative duration every target lands here.
                if (position > activity.player.getDuration()) {
                    activity.secForwardLabel.setText(activity.timeUtil.formatTime(activity.player.getDuration()) + " / "
                            + activity.timeUtil.formatTime(activity.player.getDuration()));
                    activity.progressBar.setProgress(100.0F);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeUtil.formatTime(activity.player.getDuration()));
                    activity.durationLabel.setText("" + activity.timeUtil.formatTime(activity.player.getDuration()) + "/-00:00:00");
                } else {
                    activity.secForwardLabel.setText(activity.timeUtil.formatTime(position) + " / "
                            + activity.timeUtil.formatTime(activity.player.getDuration()));
                    int progressPos = activity.timeUtil.progressPercent(position, activity.player.getDuration());
                    activity.progressBar.setProgress(progressPos);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeUtil.formatTime(position));
                    activity.durationLabel.setText("" + activity.timeUtil.formatTime(position) + "/-"
                            + activity.timeUtil.formatTime(activity.player.getDuration() - position));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewind counterpart of fastForwardStep; bwdSeconds grows more negative each tick and the
     * display is floored at zero. Example: base 300000 ms at 2x, starting from a zero offset,
     * gives bwdSeconds -20 after ten ticks and a target of 280000 ms.
     */
    public static void fastRewindStep(ExoTvSeriesPlayerActivity activity) {
        try {
            if (activity.player != null) {
                activity.seekBaseNeeded = true;
                activity.fwdSeconds = 0;
                // Takes a base only when a forward step or a reset left seekPending set: the
                // forward target when switching direction, otherwise the live position.
                if (activity.seekPending) {
                    if (activity.seekingForward) {
                        activity.seekBasePosition = activity.fwdTargetPosition;
                        Log.d("ExoTvSeriesPlayerActivi",
                                "backwardThePlaybackSpeedPlease: in if " + activity.timeUtil.formatTime(activity.seekBasePosition));
                    } else {
                        Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                        activity.seekBasePosition = activity.player.getCurrentPosition();
                    }
                    activity.seekPending = false;
                }
                activity.seekingForward = false;
                activity.seekingBackward = true;
                IndicatorSeekBar bar = activity.progressBar;
                if (bar != null) {
                    bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                float speed = activity.playbackSpeed;
                if (speed == 1.0F) {
                    activity.bwdStep = 0;
                } else if (speed == 2.0F) {
                    activity.bwdStep = 2;
                } else if (speed == 4.0F) {
                    activity.bwdStep = 4;
                } else if (speed == 8.0F) {
                    activity.bwdStep = 8;
                } else if (speed == 16.0F) {
                    activity.bwdStep = 16;
                } else if (speed == 32.0F) {
                    activity.bwdStep = 32;
                }

                boolean overlayVisible = activity.forwardBackwardLayout.getVisibility() == View.VISIBLE;
                if (overlayVisible) {
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    activity.controlsHidden = false;
                    new Handler().postDelayed(activity.hideOverlayTask, 100L);
                    activity.lastTouchTime = SystemClock.uptimeMillis();
                    activity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                }

                activity.bwdSeconds -= activity.bwdStep;
                long position = activity.seekBasePosition + activity.bwdSeconds * 1000;
                activity.bwdTargetPosition = position;
                // Only a target above zero gets real numbers; zero or below shows the start and an
                // empty bar. The indicator text uses two zero digits only if the overlay was
                // already visible on this tick.
                if (position > 0L) {
                    activity.secForwardLabel.setText(activity.timeUtil.formatTime(position) + " / "
                            + activity.timeUtil.formatTime(activity.player.getDuration()));
                    int progressPos = activity.timeUtil.progressPercent(position, activity.player.getDuration());
                    activity.progressBar.setProgress(progressPos);
                    activity.progressBar.setIndicatorTextFormat("${PROGRESS}" + activity.timeUtil.formatTime(position));
                    activity.durationLabel.setText("" + activity.timeUtil.formatTime(position) + "/-"
                            + activity.timeUtil.formatTime(activity.player.getDuration() - position));
                    return;
                }
                activity.secForwardLabel.setText("0:00 / " + activity.timeUtil.formatTime(activity.player.getDuration()));
                activity.progressBar.setProgress(0.0F);
                activity.progressBar.setIndicatorTextFormat(overlayVisible ? "${PROGRESS}00:00" : "${PROGRESS}0:00");
                activity.durationLabel.setText("0:00");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a track choice by rebuilding the selector's parameters: groupIndex -1, used by the
     * subtitle "disable" entry, disables the given renderer; any other index overrides that
     * renderer to track 0 of the chosen group, so only a group's first track can be picked.
     * Example: groupIndex 1 on renderer 1 selects group 1, track 0.
     */
    public static void selectTrack(ExoTvSeriesPlayerActivity activity, int groupIndex, TrackGroupArray trackGroups, int rendererIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder parametersBuilder;
        if (groupIndex == -1) {
            selector = activity.trackSelector;
            parametersBuilder = selector.buildUponParameters();
            parametersBuilder.setRendererDisabled(rendererIndex, true);
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            selector = activity.trackSelector;
            parametersBuilder = selector.buildUponParameters();
            parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
        }
        selector.setParameters(parametersBuilder);
    }

    /**
     * Makes every control icon focusable again after disableControlsFocus; the seek bar's key
     * listener reads playPauseIcon's state to tell which mode is on.
     */
    public static void enableControlsFocus(ExoTvSeriesPlayerActivity activity) {
        try {
            activity.playPauseIcon.setFocusable(true);
            activity.nextIcon.setFocusable(true);
            activity.prevIcon.setFocusable(true);
            activity.forwardIcon.setFocusable(true);
            activity.backwardIcon.setFocusable(true);
            activity.movieBack.setFocusable(true);
            activity.movieAudioTrack.setFocusable(true);
            activity.movieFavourite.setFocusable(true);
            activity.movieSubtitle.setFocusable(true);
            activity.movieZoom.setFocusable(true);
            activity.movieMenu.setFocusable(true);
            activity.playNextBtn.setFocusable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: views are bound before readIntentExtras, whose isM3uSeries, seasonIndex and
     * episodeIndex then feed the favourite check, loadEpisodeList and the episode labels, and
     * playUrl runs only after playerView and subtitleView exist because initPlayer attaches to
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a resource flag and decides the system UI handling below.
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoTvSeriesPlayerActivi",
                new StringBuilder("onCreate: ").append(isTablet)
                .append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ")
                .append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());

        UiModeManager uiModeManager;
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // TV devices, as judged by HomeActivity.isTvDevice from the UI mode and density, get their
        // own layout; both layouts must carry the view ids looked up below.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_exo_tv_series_player_tv);
        } else {
            setContentView(R.layout.activity_exo_tv_series_player);
        }

        // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
        // system bars, and the listener added later hides the bars again when they return.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar;
            actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Needed before any time formatting below and by the Runnables started later.
        timeUtil = new ProgressCalculator();
        HomeActivity.hideSystemUi(ExoTvSeriesPlayerActivity.this);

        playbackSpeedLabel = (TextView) findViewById(R.id.playback_speed);
        playbackSpeedImg = (ImageView) findViewById(R.id.playback_speed_img);

        hideSpeedViews();

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        // One second after creation the seek bar is set to full width and wrapped height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params;
                params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);

        // The thumb shows only while the bar is focused; focusOnSeekBar lets D-pad left and right
        // seek even when the controls are on screen.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOnSeekBar = true;
                    progressBar.hideThumb(false);
                    progressBar.invalidate();
                } else {
                    focusOnSeekBar = false;
                    progressBar.hideThumb(true);
                    progressBar.invalidate();
                }
            }
        });

        ageLayout = (LinearLayout) findViewById(R.id.ageLayout);
        TextView ageTxt;
        ageTxt = (TextView) findViewById(R.id.ageTxt);
        // The age badge stays hidden for the whole session.
        ageLayout.setVisibility(View.GONE);

        favTooltip = (ImageView) findViewById(R.id.fav_tooltip_imgview);
        audioTooltip = (ImageView) findViewById(R.id.audio_tooltip_imgview);
        subtitleTooltip = (ImageView) findViewById(R.id.subtitle_tooltip_imgview);
        aspectTooltip = (ImageView) findViewById(R.id.aspect_tooltip_imgview);
        menuTooltip = (ImageView) findViewById(R.id.menu_tooltip_imgview);
        backTooltip = (ImageView) findViewById(R.id.back_tooltip_imgview);

        seasonEpisodeLabel = (TextView) findViewById(R.id.player_season_episode);
        downArrowLayout = (RelativeLayout) findViewById(R.id.down_arrow_layout);
        backToPlayerLayout = (RelativeLayout) findViewById(R.id.back_to_player_layout);
        ImageView downArrowGif1, downArrowGif2, upArrowGif1, upArrowGif2;
        downArrowGif1 = (ImageView) findViewById(R.id.down_arrow_gif1);
        downArrowGif2 = (ImageView) findViewById(R.id.down_arrow_gif2);
        upArrowGif1 = (ImageView) findViewById(R.id.up_arrow_gif1);
        upArrowGif2 = (ImageView) findViewById(R.id.up_arrow_gif2);
        // Starts with the down-arrow hint visible and the back-to-player hint hidden.
        showDownArrow();
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        durationLabel = (TextView) findViewById(R.id.durationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek overlay appears only while a seek is pending.
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = (TextView) findViewById(R.id.sec_forward);
        resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
        channelTvResolution = (TextView) findViewById(R.id.channel_tv_resolution);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        tvLayout = (LinearLayout) findViewById(R.id.tv_layout);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        pauseMovieName = (TextView) findViewById(R.id.pause_movie_name);
        pauseSeasonEpisode = (TextView) findViewById(R.id.pause_movie_season_episode);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);
        vodDesc = (TextView) findViewById(R.id.vod_desc);
        qualityFull = (TextView) findViewById(R.id.vod_quality_full);
        qualityHd = (TextView) findViewById(R.id.vod_quality_hd);
        quality4k = (TextView) findViewById(R.id.vod_quality_4k);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        backwardIcon = (ImageView) findViewById(R.id.backward_icon);
        movieBack = (ImageView) findViewById(R.id.movie_back);
        movieAudioTrack = (ImageView) findViewById(R.id.movie_audiotrack);
        movieFavourite = (ImageView) findViewById(R.id.movie_favourite);
        movieSubtitle = (ImageView) findViewById(R.id.movie_subtitle);
        movieZoom = (ImageView) findViewById(R.id.movie_zoom);
        movieMenu = (ImageView) findViewById(R.id.movie_menu);

        playNextBtn = (ImageView) findViewById(R.id.playNextBtn);
        // Zooms the play-next button in when it gains focus and back out when it loses it.
        playNextBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                try {
                    if (b) {
                        Animation zoomIn;
                        zoomIn = AnimationUtils.loadAnimation(ExoTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                        playNextBtn.startAnimation(zoomIn);
                    }
                    if (!b) {
                        Animation zoomOut;
                        zoomOut = AnimationUtils.loadAnimation(ExoTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                        playNextBtn.startAnimation(zoomOut);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Each toolbar icon gets its own focus listener object, built with this activity.
        movieFavourite.setOnFocusChangeListener(new FavouriteFocusListener(this));
        movieAudioTrack.setOnFocusChangeListener(new ExoTvSeriesFocusListener2(this));
        movieSubtitle.setOnFocusChangeListener(new ExoTvSeriesAltFocusListener(this));
        movieZoom.setOnFocusChangeListener(new ExoTvSeriesFocusListener(this));
        movieMenu.setOnFocusChangeListener(new ExoTvSeriesSecondaryFocusListener(this));
        movieBack.setOnFocusChangeListener(new ImageFocusVisibilityListener(this));

        // All icon clicks go to onClick, which dispatches by view id.
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBack.setOnClickListener(this);
        movieAudioTrack.setOnClickListener(this);
        movieFavourite.setOnClickListener(this);
        movieSubtitle.setOnClickListener(this);
        movieZoom.setOnClickListener(this);
        movieMenu.setOnClickListener(this);
        playNextBtn.setOnClickListener(this);

        // Up from any control leads to the seek bar and down from the bar to play/pause; next and
        // previous point at each other at the row ends, and favourite and back lead to them.
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBack.setNextFocusUpId(R.id.progressBar);
        movieAudioTrack.setNextFocusUpId(R.id.progressBar);
        movieFavourite.setNextFocusUpId(R.id.progressBar);
        movieSubtitle.setNextFocusUpId(R.id.progressBar);
        movieZoom.setNextFocusUpId(R.id.progressBar);
        movieMenu.setNextFocusUpId(R.id.progressBar);

        movieFavourite.setNextFocusLeftId(R.id.next_icon);
        movieBack.setNextFocusRightId(R.id.prev_icon);
        prevIcon.setNextFocusLeftId(R.id.next_icon);
        nextIcon.setNextFocusRightId(R.id.prev_icon);

        // While the icons are unfocusable during D-pad seeking, down from the bar would find no
        // target, so the bar points down at itself; hideOverlayTask restores the link to
        // play/pause.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN
                        && !playPauseIcon.isFocusable()) {
                    progressBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });

        // Left and right keep focus on the bar so onKeyDown can treat them as seek steps.
        progressBar.setNextFocusLeftId(R.id.progressBar);
        progressBar.setNextFocusRightId(R.id.progressBar);

        // Starts in the play icon state; it turns to pause when the first frame renders.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsShown = false;
        aspectRatioNeedsInit = true;
        fwdStep = 10;
        bwdStep = 10;
        seekPressCount = 0;
        fwdSeconds = 0;
        bwdSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        firstRender = true;
        orgName = "";
        isActive = true;
        focusOnSeekBar = false;
        errorCount = 0;
        isM3uSeries = false;

        HashMap<String, Integer> tagIndices = SharedState.tagIndices;
        new CategoryBlockStore(ExoTvSeriesPlayerActivity.this);
        // Stores opened with this activity as context; favourites also drives the favourite icon
        // below.
        favourites = new FavouritesStore(ExoTvSeriesPlayerActivity.this);
        vodDatabase = new MovieDatabase(ExoTvSeriesPlayerActivity.this);
        seriesDatabase = new SeriesDatabase(ExoTvSeriesPlayerActivity.this);

        readIntentExtras();

        // Favourite state is keyed by the server URL joined with the series stream id;
        // favouriteLabel records it as the add or remove string so toggleFavourite can flip it.
        // Only M3U series get a label, and toggleFavourite acts only for them.
        if (isM3uSeries) {
            if (favourites != null) {
                Vector<String> favouriteList;
                favouriteList = favourites.getAll();
                if (favouriteList.contains(AppConstants.serverUrl + seriesStreamId)) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    movieFavourite.setBackgroundResource(R.drawable.favourite_red2);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    movieFavourite.setBackgroundResource(R.drawable.favourite1);
                }
            }
        }

        DisplayMetrics dm;
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("ExoTvSeriesPlayerActivi", "metrics density: " + dm.density);
        WindowManager wm;
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Example: a raw height of 1200 becomes 1080 and 768 becomes 720, while 1440 stays as it
        // is; widths snap the same way to 1920 or 1280.
        screenHeight = wm.getDefaultDisplay().getHeight();

        Log.d("ExoTvSeriesPlayerActivi", "Height: " + screenHeight);

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoTvSeriesPlayerActivi", "Width: " + screenWidth);

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // Subtitle style comes from the "SubtitleColors" preferences, falling back to the defaults
        // given here when a key is missing.
        SharedPreferences subtitlePrefs;
        subtitlePrefs = this.getSharedPreferences("SubtitleColors", 0);
        String forgrColor, bgColor, windowColor, edgeColor;
        int edgeType;
        int fontSize;
        forgrColor = subtitlePrefs.getString("forgroundColor", "#FCE4EC");
        bgColor = subtitlePrefs.getString("backgroundColor", "#00000000");
        windowColor = subtitlePrefs.getString("windowColor", "#00000000");
        edgeType = subtitlePrefs.getInt("edgeType", 0);
        edgeColor = subtitlePrefs.getString("edgeColor", "#FCE4EC");
        fontSize = subtitlePrefs.getInt("fontSize", 0);

        // The built-in controller is off because this activity draws its own overlay; subtitles
        // stay hidden until a subtitle track other than "disable" is picked.
        playerView = (PlayerView) findViewById(R.id.playerView);
        playerView.setUseController(false);
        subtitleView = playerView.getSubtitleView();
        subtitleView.setVisibility(View.GONE);
        subtitleView.setStyle(new CaptionStyleCompat(Color.parseColor(forgrColor), Color.parseColor(bgColor),
                Color.parseColor(windowColor), edgeType, Color.parseColor(edgeColor), null));

        int subtitleHeight;
        subtitleHeight = screenWidth * 9 / 16;

        // Stored sizes 0 to 4 grow the text as a fraction of the subtitle view's height; any other
        // value leaves the view's current size.
        if (fontSize == 0) {
            subtitleView.setFractionalTextSize(0.0533f);
        } else if (fontSize == 1) {
            subtitleView.setFractionalTextSize(0.0600f);
        } else if (fontSize == 2) {
            subtitleView.setFractionalTextSize(0.0700f);
        } else if (fontSize == 3) {
            subtitleView.setFractionalTextSize(0.0800f);
        } else if (fontSize == 4) {
            subtitleView.setFractionalTextSize(0.0900f);
        }

        try {
            vodDay = (TextView) findViewById(R.id.vod_day);
            vodDate = (TextView) findViewById(R.id.vod_date);
            vodTime = (TextView) findViewById(R.id.vod_time);

            Calendar cal;
            cal = Calendar.getInstance();
            dayFormat = new SimpleDateFormat("EEEE");
            dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
            vodDay.setText(dayFormat.format(cal.getTime()));
            vodDate.setText(dateFormat.format(cal.getTime()));
            vodTime.setText(timeFormat.format(cal.getTime()));

            // First clock refresh after 20 seconds; clockTask then reschedules itself.
            new Handler().postDelayed(clockTask, 20000);

            clockTick = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (recentDatabase == null) {
            recentDatabase = new RecentDatabase(ExoTvSeriesPlayerActivity.this);
        }

        // Must follow readIntentExtras, since it needs isM3uSeries and seasonIndex.
        loadEpisodeList();
        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodName = (TextView) findViewById(R.id.player_vod_name);
        vodYearGenre = (TextView) findViewById(R.id.player_vod_year_genre);

        // vId arrives as an int and is sent to the server as the start position by VodUrlTask.
        videoUrl = getIntent().getStringExtra("url");
        startPosition = getIntent().getIntExtra("vId", 0);

        // A missing or empty description shows "N/A" and is passed on as empty to the next
        // episode.
        description = getIntent().getStringExtra("description");
        if (description != null && !description.isEmpty()) {
            this.vodDesc.setText(description);
        } else {
            this.vodDesc.setText("N/A");
            description = "";
        }

        // The "name" extra becomes channelKey, the key used to look up and save this episode's
        // resume time.
        if (getIntent().getExtras().containsKey("name")) {
            channelKey = getIntent().getStringExtra("name");
        } else {
            channelKey = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodName.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            pauseMovieName.setText(getIntent().getStringExtra("orgName"));
        } else {
            vodName.setText("");
            orgName = "";
            pauseMovieName.setText("");
        }

        // Without the extra the item counts as "vod", and stream end will not move to another
        // episode.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }

        try {
            RequestBuilder<Drawable> with;
            ImageView iconImageView;
            // With "isTv" the live poster gets the logo; otherwise the logo fills both vodLogo and
            // channelLogo, and without one vodLogo gets the placeholder.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logo = getIntent().getExtras().getString("logo");

                with = (RequestBuilder<Drawable>) Glide.with(this).load(logo).placeholder(R.drawable.placefinal);
                iconImageView = livePoster;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logo = getIntent().getExtras().getString("logo");
                    ((RequestBuilder<Drawable>) Glide.with(this).load(logo).placeholder(R.drawable.placeholderblue1)).into(vodLogo);
                    with = (RequestBuilder<Drawable>) Glide.with(this).load(logo).placeholder(R.drawable.placeholderblue1);
                    iconImageView = channelLogo;
                } else {
                    with = Glide.with(this).load(R.drawable.placeholderblue1);
                    iconImageView = vodLogo;
                }
            }

            with.into(iconImageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setMovieInfo();
        setDpadDownKeyListeners();

        // playingEpisode is the M3U episode title or the series list name at episodeIndex; an
        // index out of range is caught and leaves it null.
        try {
            if (isM3uSeries) {
                playingEpisode = m3uEpisodes.get(episodeIndex).title;
            } else {
                playingEpisode = seriesList.get(episodeIndex);
            }

            Log.d("ExoTvSeriesPlayerActivi", "onCreate playingEpisode: " + playingEpisode);
            Log.d("ExoTvSeriesPlayerActivi", "onCreate season number: " + seasonKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // M3U labels use the numeric season index, others the season text from
        // "stalkerSeasonNumber".
        try {
            if (isM3uSeries) {
                seasonEpisodeLabel.setText("Season " + seasonIndex + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText("Season " + seasonIndex + " Episode " + playingEpisode);
            } else {
                seasonEpisodeLabel.setText(seasonKey + " Episode " + playingEpisode);
                pauseSeasonEpisode.setText(seasonKey + " Episode " + playingEpisode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        speedHideCount = 0;
        // Restarts the bubble-hiding runs from a zero count.
        new Handler().postDelayed(speedHideTask, 100);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sampleImg;
                sampleImg = (ImageView) findViewById(R.id.sample100_img);
                sampleImg.setVisibility(View.GONE);
            }
        }, 1000);

        // Playback starts before the progress refresh, which first runs 500 ms later.
        playUrl(videoUrl);
        progressBar.setProgress(0f);
        progressBar.setMax(100f);
        Log.d("ExoTvSeriesPlayerActivi", "updateProgressBar: called...");
        handler.postDelayed(progressTask, 500);

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekEvent) {
                // Only changes flagged fromUser move the player. The progress value plus one is
                // mapped to a position by toPosition, and the label is then rebuilt the same way
                // progressTask does it.
                if (seekEvent.fromUser) {
                    long totalTimeInt = player.getDuration();
                    Log.d("ExoTvSeriesPlayerActivi", "onProgressChanged: " + seekEvent.progress);
                    int time2 = timeUtil.toPosition(seekEvent.progress + 1, totalTimeInt);

                    player.seekTo(time2);

                    long totalTimeInt2, currPosInt;
                    totalTimeInt2 = player.getDuration();
                    currPosInt = player.getCurrentPosition();

                    StringBuilder builder;
                    if (currPosInt > totalTimeInt2) {
                        builder = new StringBuilder("");
                        builder.append(timeUtil.formatTime(totalTimeInt2)).append("/-");
                    } else {
                        builder = new StringBuilder("");
                        builder.append(timeUtil.formatTime(currPosInt)).append("/-");
                    }
                    durationLabel.setText(builder.append(timeUtil.formatTime(totalTimeInt2 - currPosInt)).toString());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the status or navigation bar comes back, tablets hide them again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            if (isTablet) {
                                HomeActivity.hideSystemUi(ExoTvSeriesPlayerActivity.this);
                            }
                        }
                    }
                });

        try {
            if (!isM3uSeries) {
                // Non-M3U items report the start position and URL to the server on a background
                // thread.
                new VodUrlTask().execute(new String[]{String.valueOf(startPosition), videoUrl});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The seek bar takes initial focus, so the first left or right press seeks.
            getIntent().getExtras().getString("sFocus", "natural");
            progressBar.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Order of the values here matches the aspect dialog rows; showAspectRatioDialog
            // copies them into RatioOption entries.
            aspectRatioModes.clear();
            aspectRatioModes.add(0);
            aspectRatioModes.add(3);
            aspectRatioModes.add(4);
            aspectRatioModes.add(1);
            aspectRatioModes.add(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops, releases and forgets the player; with no player it does nothing, so playUrl and the
     * lifecycle methods can call it unconditionally.
     */
    public void releasePlayer() {
        SimpleExoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * A new dialog and adapter are made on each call; the adapter is stored in the field matching
     * the device type so the item click can refresh that one. audioTracks is built when the first
     * frame renders.
     */
    public void showAudioTrackDialog() {
        try {
            ListView audioTrackListView;
            final Dialog audioTrackDialog;
            audioTrackDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
            View channelListView;
            final UiModeManager uiModeManager;
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                channelListView = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            } else {
                channelListView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }

            audioTrackListView = (ListView) channelListView.findViewById(R.id.series_ep_listview);
            audioTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            audioTrackDialog.setContentView(channelListView);

            try {
                audioTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ArrayAdapter previousAdapter;

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TvTrackAdapter tvAdapter = new TvTrackAdapter(ExoTvSeriesPlayerActivity.this, trackSelector, audioTracks);
                previousAdapter = tvAdapter;
                audioTvAdapter = tvAdapter;
            } else {
                TrackAdapter trackAdapter = new TrackAdapter(ExoTvSeriesPlayerActivity.this, trackSelector, audioTracks);
                previousAdapter = trackAdapter;
                audioAdapter = trackAdapter;
            }

            audioTrackListView.setAdapter(previousAdapter);
            audioTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ArrayList<TrackOption> tracks = audioTracks;
                        // Clicking an entry applies it through selectTrack, then marks only that
                        // entry as selected for the adapter; every other entry gets -1.
                        if (tracks != null && !tracks.isEmpty()) {
                            TrackOption audioTrackOption = audioTracks.get(position);
                            TrackGroupArray trackGroupArray = audioTrackOption.trackGroups;

                            TrackGroup audioGroup;
                            if (trackGroupArray == null) {
                                audioGroup = null;
                            } else {
                                audioGroup = trackGroupArray.get(audioTrackOption.groupIndex);
                            }

                            // A null group means an entry without track groups, such as a
                            // "disable" entry.
                            if (audioGroup == null) {
                                selectTrack(ExoTvSeriesPlayerActivity.this, -1, null, -1);
                            } else {
                                selectTrack(ExoTvSeriesPlayerActivity.this, audioTrackOption.groupIndex, trackGroupArray, audioTrackOption.rendererIndex);
                                String trackId = audioGroup.getFormat(0).id;
                            }

                            audioTrackOption.selected = position;

                            for (int i = 0; i < audioTracks.size(); i++) {
                                TrackOption otherAudio = audioTracks.get(i);
                                if (i != position) {
                                    otherAudio.selected = -1;
                                }
                            }

                            ArrayAdapter adapter;
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                adapter = audioTvAdapter;
                                if (adapter == null) {
                                    return;
                                }
                            } else {
                                adapter = audioAdapter;
                                if (adapter == null) {
                                    return;
                                }
                            }
                            // Only the adapter matching the device type is refreshed; if that
                            // field was never set, the click ends before the refresh.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            audioTrackDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the audio dialog, over subtitleTracks, whose position 0 is the "disable" entry
     * whenever the list holds any subtitle.
     */
    public void showSubtitleDialog() {
        try {
            ListView subtitleListView;
            final Dialog subtitleDialog;
            subtitleDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
            View channelListView;
            final UiModeManager uiModeManager;
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                channelListView = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            } else {
                channelListView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }

            subtitleListView = (ListView) channelListView.findViewById(R.id.series_ep_listview);
            subtitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subtitleDialog.setContentView(channelListView);

            try {
                subtitleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ArrayAdapter previousAdapter;

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                TvTrackAdapter tvAdapter = new TvTrackAdapter(ExoTvSeriesPlayerActivity.this, trackSelector, subtitleTracks);
                previousAdapter = tvAdapter;
                subtitleTvAdapter = tvAdapter;
            } else {
                TrackAdapter trackAdapter = new TrackAdapter(ExoTvSeriesPlayerActivity.this, trackSelector, subtitleTracks);
                previousAdapter = trackAdapter;
                subtitleAdapter = trackAdapter;
            }

            subtitleListView.setAdapter(previousAdapter);
            subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ArrayList<TrackOption> tracks = subtitleTracks;
                        if (tracks != null && !tracks.isEmpty()) {
                            TrackOption subtitleTrackOption = subtitleTracks.get(position);
                            TrackGroupArray trackGroupArray = subtitleTrackOption.trackGroups;

                            TrackGroup subtitleGroup;
                            if (trackGroupArray == null) {
                                subtitleGroup = null;
                            } else {
                                subtitleGroup = trackGroupArray.get(subtitleTrackOption.groupIndex);
                            }

                            if (subtitleGroup == null) {
                                selectTrack(ExoTvSeriesPlayerActivity.this, -1, null, -1);
                                Log.d("ExoTvSeriesPlayerActivi", "onItemClick: if called...");
                            } else {
                                Log.d("ExoTvSeriesPlayerActivi", "onItemClick: else called..." + subtitleTrackOption.groupIndex + " "
                                        + subtitleTrackOption.trackGroups + " " + subtitleTrackOption.rendererIndex);
                                selectTrack(ExoTvSeriesPlayerActivity.this, subtitleTrackOption.groupIndex, subtitleTrackOption.trackGroups,
                                        subtitleTrackOption.rendererIndex);
                                String trackId = subtitleGroup.getFormat(0).id;
                            }

                            subtitleTrackOption.selected = position;

                            for (int i = 0; i < subtitleTracks.size(); i++) {
                                TrackOption otherSubtitle = subtitleTracks.get(i);
                                if (i != position) {
                                    otherSubtitle.selected = -1;
                                }
                            }

                            // Position 0, the "disable" entry, hides the subtitle view; any real
                            // track shows it.
                            if (position == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }

                            ArrayAdapter adapter;
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                adapter = subtitleTvAdapter;
                                if (adapter == null) {
                                    return;
                                }
                            } else {
                                adapter = subtitleAdapter;
                                if (adapter == null) {
                                    return;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            subtitleDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showAspectRatioDialog() {
        try {
            ListView aspectRatioListView;
            final Dialog aspectRatioDialog;
            aspectRatioDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
            final View channelListView;
            final UiModeManager uiModeManager;
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                channelListView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            } else {
                channelListView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }
            aspectRatioListView = (ListView) channelListView.findViewById(R.id.series_ep_listview);
            aspectRatioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aspectRatioDialog.setContentView(channelListView);

            try {
                aspectRatioDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The list is built once; afterwards the last selection is kept between openings.
            if (aspectRatioNeedsInit) {
                buildAspectRatioList();
                aspectRatioOptions.get(0).selected = 0;
                aspectRatioNeedsInit = false;
            }

            ArrayAdapter aspectRatioAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                RatioTvAdapter tvAdapter = new RatioTvAdapter(aspectRatioOptions, ExoTvSeriesPlayerActivity.this);
                aspectRatioAdapter = tvAdapter;
                aspectTvAdapter = tvAdapter;
            } else {
                RatioAdapter ratioAdapter = new RatioAdapter(aspectRatioOptions, ExoTvSeriesPlayerActivity.this);
                aspectRatioAdapter = ratioAdapter;
                aspectAdapter = ratioAdapter;
            }

            aspectRatioListView.setAdapter(aspectRatioAdapter);
            aspectRatioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Rebuilding the list clears every selection before the chosen row is
                        // marked. Rows 0 to 4 map to fit, fill, zoom, fixed width and fixed
                        // height.
                        buildAspectRatioList();
                        aspectRatioOptions.get(position).selected = position;

                        if (position == 0) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        } else if (position == 1) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        } else if (position == 2) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        } else if (position == 3) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        } else if (position == 4) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        }
                        ArrayAdapter adapter;
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            adapter = aspectTvAdapter;
                            if (adapter == null) {
                                return;
                            }
                        } else {
                            adapter = aspectAdapter;
                            if (adapter == null) {
                                return;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            aspectRatioDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Menu whose audio, subtitle and aspect buttons open their own dialogs on top of it; exit only
     * closes the menu.
     */
    public void showPlayerMenu() {
        try {
            final Dialog playerMenuDialog;
            playerMenuDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
            View channelListView;

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                channelListView = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            } else {
                channelListView = getLayoutInflater().inflate(R.layout.player_menu, null);
            }

            Button audioTrackBt, subtitleTrackBt, aspectRatioBt, exitBt;
            audioTrackBt = (Button) channelListView.findViewById(R.id.audio_track_bt);
            subtitleTrackBt = (Button) channelListView.findViewById(R.id.subtitle_track_bt);
            aspectRatioBt = (Button) channelListView.findViewById(R.id.aspect_ratio_bt);
            exitBt = (Button) channelListView.findViewById(R.id.exit_bt);
            playerMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playerMenuDialog.setContentView(channelListView);

            try {
                playerMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            aspectRatioBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (playerMenuDialog != null && playerMenuDialog.isShowing()) {
                            playerMenuDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            playerMenuDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a non-M3U episode URL in the background: doInBackground gets cmd and the episode
     * name and stores the result in videoUrl, which onPostExecute then reads on the main thread.
     * The constructor arguments are not kept.
     */
    public class EpisodeUrlTask extends AsyncTask {
        public EpisodeUrlTask(String focus, String seasonKey, ArrayList<String> episodeList) {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] strings;
            strings = (String[]) params;
            try {
                // A failed fetch is only logged and leaves videoUrl unchanged.
                String episodeUrl = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, strings[0], strings[1], "");
                videoUrl = episodeUrl;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(Object obj) {
            try {
                new Intent(ExoTvSeriesPlayerActivity.this, ExoTvSeriesPlayerActivity.class).putExtra("url", videoUrl);
                // the episode intent is never started; the thrown exception is caught below
                throw null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each extra is optional and replaces its default only when present; a missing extras bundle
     * throws inside the try and leaves every default in place.
     */
    public final void readIntentExtras() {
        try {
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
                getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonIndex = getIntent().getExtras().getInt("seasonNameNumberIs");
                getIntent().getExtras().getInt("seasonNameNumberIs");
            }

            if (getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                seasonKey = getIntent().getExtras().getString("stalkerSeasonNumber");
                getIntent().getExtras().getString("stalkerSeasonNumber");
            }

            if (getIntent().getExtras().containsKey("series")) {
                seriesList = getIntent().getExtras().getStringArrayList("series");
                getIntent().getExtras().getStringArrayList("series");
            }

            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
            }

            if (getIntent().getExtras().containsKey("series_stream_id")) {
                seriesStreamId = getIntent().getExtras().getString("series_stream_id");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                getIntent().getExtras().getInt("seasonNo");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void hideSpeedViews() {
        try {
            playbackSpeedImg.setVisibility(View.GONE);
            playbackSpeedLabel.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void buildAspectRatioList() {
        try {
            aspectRatioOptions.clear();
            for (int i = 0; i < aspectRatioModes.size(); i++) {
                // Every option starts with selected -1, meaning none is marked.
                aspectRatioOptions.add(new RatioOption(aspectRatioModes.get(i).intValue(), -1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips the stored favourite and the icon, using favouriteLabel as the current state; non-M3U
     * items are ignored.
     */
    public final void toggleFavourite() {
        try {
            if (isM3uSeries && favourites != null) {
                Toast infoToast;
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favourites.add(AppConstants.serverUrl + seriesStreamId);
                    movieFavourite.setBackgroundResource(R.drawable.favourite_red2);
                    infoToast = Toast.makeText(ExoTvSeriesPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favourites.remove(AppConstants.serverUrl + seriesStreamId);
                    movieFavourite.setBackgroundResource(R.drawable.favourite1);
                    infoToast = Toast.makeText(ExoTvSeriesPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG);
                }
                infoToast.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The player is always released and rebuilt, so the listeners and trackSelector start fresh
     * for every URL. Media loads through OkHttp wrapped in a DefaultDataSourceFactory, and the
     * source type comes from the last path segment: "index.m3u8" gives HLS, "manifest.mpd" gives
     * DASH, anything else, such as "ep1.mkv", is progressive.
     */
    public final void playUrl(String url) {
        try {
            releasePlayer();

            if (this.player == null) {
                initPlayer();
            }

            OkHttpClient.Builder builder;
            OkHttpClient mediaVideoClient;
            builder = new OkHttpClient.Builder();

            mediaVideoClient = builder.build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Each call builds a new OkHttp client; the second argument is the user-agent string
            // sent with the requests.
            OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(mediaVideoClient, "drydenting");
            DefaultDataSourceFactory dataSourceFactory;
            dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, okHttpDataSourceFactory);

            new DefaultExtractorsFactory().setMp4ExtractorFlags(9);
            String lastSegment;
            // A URL without a path gives a null segment; the exception is caught and nothing
            // plays. The test is a substring match, so a name like "m3u_ep1.mp4" also counts as
            // HLS.
            lastSegment = Uri.parse(url).getLastPathSegment();
            MediaSource mediaSource;

            if (!lastSegment.contains("m3u8") && !lastSegment.contains("m3u") &&
                    !lastSegment.contains("M3U8") && !lastSegment.contains("M3U")) {
                if (!lastSegment.contains("mpd") && !lastSegment.contains("MPD")) {
                    sourceType = "mpegvideo";
                    DefaultExtractorsFactory extractorsFactoryProgressive = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                    Uri uriProgressive = Uri.parse(url);
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactoryProgressive).setLoadErrorHandlingPolicy(loadErrorPolicy).createMediaSource(uriProgressive);
                } else {
                    sourceType = "dashvideo";
                    mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
                }
            } else {
                sourceType = "hlsvideo";
                DefaultHlsPlaylistParserFactory parserFactory = new DefaultHlsPlaylistParserFactory();
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                factory.setPlaylistParserFactory(parserFactory);
                mediaSource = factory.createMediaSource(Uri.parse(url));
            }

            // While paused, isActive is false, so the player is built but not prepared.
            if (isActive) {
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the player with adaptive track selection and attaches playerView and subtitleView, so
     * both must be bound first; trackSelector is kept for selectTrack and the track adapters.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl defLoadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(defLoadControl).build();
        playerView.setPlayer(this.player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.player.setVideoScalingMode(1);
        // Subtitle cues reach subtitleView through the text output.
        this.player.addTextOutput(subtitleView);

        SimpleExoPlayer eventPlayer = player;
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only ended and ready are acted on.
                if (playbackState == Player.STATE_IDLE) {
                    Log.d("ExoTvSeriesPlayerActivi",
                            new StringBuilder("onPlayerStateChanged: State idle called ")
                            .append(lastPosition).append(" ")
                            .append(player.getDuration()).toString());
                    return;
                }

                // At stream end only series items advance: M3U series by relaunching with the next
                // episode, other series through the "series" extra; the two checks are independent
                // of each other.
                if (playbackState == Player.STATE_ENDED) {
                    Log.d("ExoTvSeriesPlayerActivi", "onPlayerStateChanged: State end called...");
                    try {
                        if (vodOrSeries.equalsIgnoreCase("series")) {
                            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                if (isM3uSeries) {
                                    playNextM3uEpisode("naturalepisode");
                                }
                            }

                            if (getIntent().getExtras().containsKey("series")) {
                                playNextEpisode("naturalepisode");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                if (playbackState != Player.STATE_READY) {
                    return;
                }

                // Reaching READY refreshes the error retry budget; the handler then shows the
                // video size and colours the quality labels.
                errorCount = 0;
                Log.d("ExoTvSeriesPlayerActivi", "onPlayerStateChanged: ready " +
                        errorCount);
                // Reporting the size needs both the player and the label.
                if (player == null || resolutionLabel == null) {
                    return;
                }
                try {
                    if (player.getVideoFormat() != null) {
                        Log.d("ExoTvSeriesPlayerActivi", "onPlayerStateChanged: " + player.getVideoFormat().width);
                        Log.d("ExoTvSeriesPlayerActivi", "onPlayerStateChanged: " + player.getVideoFormat().height);
                        resolution = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                        resolutionLabel.setText(resolution);
                        if (channelTvResolution != null) {
                            channelTvResolution.setText(resolution);
                        }
                        try {
                            String qualityText;
                            TextView qualityLabel;
                            int resolutionColor;
                            qualityText = StreamApi.qualityLabel(player.getVideoFormat().width);

                            // Colouring by StreamApi.qualityLabel: "white" greys all three labels,
                            // "hd" lights HD only, "fullhd" lights HD and full HD, "4k" lights all
                            // three; any other text returns with the colours unchanged.
                            if (qualityText.equals("white")) {
                                qualityHd.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                qualityFull.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                qualityLabel = quality4k;
                                resolutionColor = ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey);
                            } else if (qualityText.equals("hd")) {
                                qualityHd.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFull.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                qualityLabel = quality4k;
                                resolutionColor = ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey);
                            } else if (!qualityText.equals("fullhd")) {
                                if (!qualityText.equals("4k")) {
                                    return;
                                }
                                qualityHd.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFull.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityLabel = quality4k;
                                resolutionColor = ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background);
                            } else {
                                qualityHd.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFull.setTextColor(ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityLabel = quality4k;
                                resolutionColor = ContextCompat.getColor(ExoTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey);
                            }

                            qualityLabel.setTextColor(resolutionColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Toast errorToast;
                // Up to two errors in a row retry, swapping progressive and HLS; the third shows a
                // long centred toast and resets the count. Example: progressive fails (count 0 to
                // 1) and HLS is tried, that fails (1 to 2) and progressive is tried again, and one
                // more failure shows the toast. A DASH failure within the budget only shows a
                // short toast.
                if (errorCount++ < 2) {
                    Log.d("ExoTvSeriesPlayerActivi", new StringBuilder("onPlayerError: called ")
                            .append(sourceType).append(" ").append(errorCount).toString());

                    if (sourceType.equals("mpegvideo")) {
                        String mpegVideoUrl;
                        // The URL is copied before the player is rebuilt with the same data source
                        // chain playUrl uses.
                        mpegVideoUrl = videoUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }

                        OkHttpClient.Builder videoMpegClientBuilder;
                        OkHttpClient mpegVideoClient;
                        videoMpegClientBuilder = new OkHttpClient.Builder();

                        mpegVideoClient = videoMpegClientBuilder.build();
                        DefaultBandwidthMeter mpegBandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory mpegOkHttpSourceFactory = new OkHttpDataSourceFactory(mpegVideoClient, "drydenting");
                        DefaultDataSourceFactory mpegDataSourceFactory;
                        mpegDataSourceFactory = new DefaultDataSourceFactory(ExoTvSeriesPlayerActivity.this, mpegBandwidthMeter, mpegOkHttpSourceFactory);
                        // the progressive stream failed, retry it as HLS
                        sourceType = "hlsvideo";

                        DefaultHlsPlaylistParserFactory parserFactory;
                        HlsMediaSource.Factory factory;
                        parserFactory = new DefaultHlsPlaylistParserFactory();
                        factory = new HlsMediaSource.Factory(mpegDataSourceFactory);
                        factory.setPlaylistParserFactory(parserFactory);
                        HlsMediaSource hlsMediaSource = factory.createMediaSource(Uri.parse(mpegVideoUrl));

                        if (isActive) {
                            player.prepare(hlsMediaSource);
                            player.setPlayWhenReady(true);
                        }
                        return;
                    }

                    if (sourceType.equals("hlsvideo")) {
                        String m3uVideoUrl;
                        m3uVideoUrl = videoUrl;
                        releasePlayer();
                        if (player == null) {
                            initPlayer();
                        }

                        OkHttpClient.Builder videoM3uClientBuilder;
                        OkHttpClient m3uVideoClient;
                        videoM3uClientBuilder = new OkHttpClient.Builder();

                        m3uVideoClient = videoM3uClientBuilder.build();
                        DefaultBandwidthMeter m3uBandwidthMeter = new DefaultBandwidthMeter();
                        OkHttpDataSourceFactory m3uOkHttpSourceFactory = new OkHttpDataSourceFactory(m3uVideoClient, "drydenting");
                        DefaultDataSourceFactory m3uDataSourceFactory;
                        m3uDataSourceFactory = new DefaultDataSourceFactory(ExoTvSeriesPlayerActivity.this, m3uBandwidthMeter, m3uOkHttpSourceFactory);
                        // the HLS stream failed, retry it as a progressive stream
                        sourceType = "mpegvideo";

                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                        Uri m3uUri = Uri.parse(m3uVideoUrl);
                        ProgressiveMediaSource m3uMediaSource = new ProgressiveMediaSource.Factory(m3uDataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).createMediaSource(m3uUri);

                        if (isActive) {
                            player.prepare(m3uMediaSource);
                            player.setPlayWhenReady(true);
                        }
                        return;
                    }

                    errorToast = Toast.makeText(ExoTvSeriesPlayerActivity.this,
                            getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT);
                } else {
                    errorCount = 0;
                    errorToast = Toast.makeText(ExoTvSeriesPlayerActivity.this,
                            getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                }
                errorToast.show();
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

        eventPlayer.addListener(eventListener);

        SimpleExoPlayer videoPlayer = player;
        VideoListener renderedFirstFrameListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("ExoTvSeriesPlayerActivi", "player render first time...");

                // Runs on the first frame of every prepared player, including after retries and
                // restarts, but the resume check runs once per activity through firstRender.
                if (firstRender) {
                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    resumeKey = channelKey;

                    // Example: a stored time of "754000" for this channelKey with a 2700000 ms
                    // duration pauses playback and offers the dialog; Resume seeks to 754000,
                    // Start deletes the record and plays on without seeking. A stored time past
                    // the duration, or an unknown negative duration, skips the dialog.
                    if (recentDatabase.getRecentNames().contains(resumeKey)) {
                        final long channelTime;
                        channelTime = Long.parseLong(recentDatabase.getRecentTime(resumeKey));
                        Log.d("DevLog", "channelTime: " + channelTime + " " + player.getDuration());

                        if (channelTime <= player.getDuration()) {
                            player.setPlayWhenReady(false);
                            // overlayHidden stops the auto-hide poll while the dialog waits.
                            overlayHidden = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);

                            final Dialog playDialog;
                            playDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
                            View channelListView;

                            channelListView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            playDialog.setContentView(channelListView);

                            try {
                                playDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Button resumeBtn, startBtn;
                            resumeBtn = (Button) channelListView.findViewById(R.id.dialog_resume);
                            startBtn = (Button) channelListView.findViewById(R.id.dialog_start);
                            playDialog.setCancelable(true);

                            resumeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showDownArrow();
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        player.seekTo(channelTime);

                                        if (playDialog.isShowing()) {
                                            playDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            startBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        showDownArrow();
                                        recentDatabase.deleteRecent(resumeKey);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.INVISIBLE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                        showControls();
                                        if (playDialog.isShowing()) {
                                            playDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            try {
                                playDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        showControls();
                    }
                    firstRender = false;
                }

                // Track lists are rebuilt from the current mapping: audio entries carry the
                // language, video entries the bitrate, and text entries the language, leaving out
                // CEA-608 captions.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
                mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();

                if (mappedTrackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroups;
                        trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

                        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                            TrackGroup group;
                            group = trackGroups.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                Format format;
                                format = group.getFormat(trackIndex);

                                // renderer types: 1 audio, 2 video, 3 text
                                switch (player.getRendererType(rendererIndex)) {
                                    case 1:
                                        audioTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                                        break;
                                    case 2:
                                        videoTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                                        break;
                                    case 3:
                                        if (!format.sampleMimeType.equals("application/cea-608")) {
                                            subtitleTracks.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // The "disable" entry goes first only when there is a subtitle, which the
                    // subtitle dialog depends on for position 0.
                    if (subtitleTracks.size() > 0) {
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
        videoPlayer.addVideoListener(renderedFirstFrameListener);
    }

    public final void showDownArrow() {
        try {
            downArrowLayout.setVisibility(View.VISIBLE);
            backToPlayerLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls while the controls are shown only push back the five-second hide deadline; otherwise
     * the controls appear and a new autoHideTask poll starts. Example: shown at 0 s and called
     * again at 3 s, they hide at about 8 s.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsShown) {
            lastControlsTime = SystemClock.uptimeMillis();
        } else {
            overlayHidden = false;
            controlsShown = true;
            new Handler().postDelayed(autoHideTask, 200);
            lastControlsTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before each D-pad seek step; enableControlsFocus in hideOverlayTask undoes it once
     * the seek commits.
     */
    public final void disableControlsFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBack.setFocusable(false);
            movieAudioTrack.setFocusable(false);
            movieFavourite.setFocusable(false);
            movieSubtitle.setFocusable(false);
            movieZoom.setFocusable(false);
            movieMenu.setFocusable(false);
            playNextBtn.setFocusable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * OK saves the position and progress, which also sets isDestroyed and so ends the clock and
     * progress loops, then finishes the activity; Cancel only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog exitDialog;
            exitDialog = new Dialog(ExoTvSeriesPlayerActivity.this);
            View channelListView;

            channelListView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button okBtn, cancelBtn;
            okBtn = (Button) channelListView.findViewById(R.id.exit_ok_button);
            cancelBtn = (Button) channelListView.findViewById(R.id.exit_cancel_button);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(channelListView);

            try {
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        saveCurrentPosition();
                        ExoTvSeriesPlayerActivity.this.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }
            });
            try {
                exitDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only M3U series show year and genre, from the "mYear" and "mGenre" extras; others get an
     * empty line.
     */
    public final void setMovieInfo() {
        try {
            String groupText;
            if (isM3uSeries) {
                if (getIntent().getExtras().containsKey("mGenre")) {
                    genre = getIntent().getExtras().getString("mGenre");
                }

                if (getIntent().getExtras().containsKey("mYear")) {
                    year = getIntent().getExtras().getString("mYear");
                }
                groupText = year + "   " + genre;
            } else {
                groupText = "";
            }
            vodYearGenre.setText(groupText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For Back the order of checks matters: an active speed overlay is cancelled first, then
     * visible controls are hidden, and only then is exit offered; each case consumes the key. Keys
     * not returned early reach super.onKeyDown after their handling, so default focus movement
     * still applies to the D-pad.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedImg.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }

            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsShown = false;
                overlayHidden = true;
                showDownArrow();
                return true;
            }

            showExitDialog();
            return true;
        }

        // Menu opens the player menu and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        // Up and down only bring the controls up; focus then moves by the normal rules.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoTvSeriesPlayerActivi", "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With a control focused, center is left to that control instead of toggling playback.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() ||
                    forwardIcon.isFocused() || backwardIcon.isFocused() || movieFavourite.isFocused() ||
                    movieAudioTrack.isFocused() || movieSubtitle.isFocused() || movieZoom.isFocused() ||
                    movieBack.isFocused() || movieMenu.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left and right seek when the controls are hidden or the bar has focus; otherwise
            // they only keep the controls up.
            if (controlsLayout.getVisibility() == View.GONE || focusOnSeekBar) {
                disableControlsFocus();
                seekBackward();
            } else {
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (controlsLayout.getVisibility() == View.GONE || focusOnSeekBar) {
                disableControlsFocus();
                seekForward();
            } else {
                showControls();
            }
        } else if (keyCode == AppConstants.KEY_PLAY) {
            try {
                // Play and pause media keys act only when the state differs; pausing pins the
                // overlay by setting overlayHidden.
                if (!player.getPlayWhenReady()) {
                    SimpleExoPlayer currentPlayer = player;
                    if (currentPlayer != null) {
                        currentPlayer.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsShown = false;
                        showControls();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == AppConstants.KEY_PAUSE) {
            try {
                if (player.getPlayWhenReady()) {
                    SimpleExoPlayer currentPlayer = player;
                    if (currentPlayer != null) {
                        currentPlayer.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        overlayHidden = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyStop) {
            try {
                // Stop offers exit only while a player exists.
                if (player != null) {
                    showExitDialog();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyInfo) {
            try {
                // Info toggles both overlays together and leaves them without auto-hide.
                if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                    upperLayout.setVisibility(View.INVISIBLE);
                    controlsLayout.setVisibility(View.GONE);
                    overlayHidden = true;
                } else {
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    overlayHidden = true;
                }
                controlsShown = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == AppConstants.keyFavourite) {
            // Favourite key flips the favourite as the icon does.
            toggleFavourite();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center is consumed on release as well.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoTvSeriesPlayerActivi", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // Wraps the base context with LocaleContextWrapper before the activity uses it for
        // resources.
        super.attachBaseContext(LocaleContextWrapper.wrap(baseContext));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Only marks the activity active; replay after a stop happens in onRestart.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        Log.d("ExoTvSeriesPlayerActivi", "onResume: exomovies player");
    }

    /**
     * The player is released here, so a return goes through onRestart, which builds a new one;
     * non-M3U items also report the stop to the server.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            isActive = false;
            resetSpeedState();
            Log.d("ExoTvSeriesPlayerActivi", "onPause: called");

            releasePlayer();

            if (!isM3uSeries) {
                new StopPlaybackTask().execute(new Integer[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // isDestroyed ends the clock and progress loops before the player is released.
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            isActive = true;
            resetSpeedState();
            Log.d("ExoTvSeriesPlayerActivi", "onRestart exomoviesplayer: called");

            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);

            playUrl(videoUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class StopPlaybackTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            try {
                // Runs on a background thread; a failure is only logged.
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    public class VodUrlTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String[] strings;
            strings = (String[]) params;
            try {
                // params[0] is the start position and params[1] the URL, as passed by onCreate.
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, strings[0], strings[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Setting isDestroyed first ends the clock and progress loops, since this runs when leaving
     * the episode. The resume time goes into RecentDatabase under channelKey only past one minute
     * and with a known duration; series progress is saved after. Example: 45000 ms saves no time
     * but still records the episode, while 125000 ms updates or inserts it. With no player the
     * call throws before anything is saved.
     */
    public final void saveCurrentPosition() {
        try {
            isDestroyed = true;
            String key = channelKey;
            long currentPosition = player.getCurrentPosition();
            Log.d("ExoTvSeriesPlayerActivi", "back: " + key + " " + currentPosition + " " + player.getDuration());

            if (player.getDuration() < 0L) {
                Log.d("ExoTvSeriesPlayerActivi", "saveMovieLastTime: do nothing...");
            } else if (recentDatabase.getRecentNames().contains(key)) {
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: update timing " + currentPosition);
                if (currentPosition > 60000L) {
                    recentDatabase.updateRecentTime(key, String.valueOf(currentPosition));
                }
            } else if (currentPosition > 60000L) {
                recentDatabase.insertRecent(key, String.valueOf(currentPosition), String.valueOf(player.getDuration()));
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: add timing " + String.valueOf(currentPosition) + " " + String.valueOf(player.getDuration()));
            }

            // M3U series store the numeric season in seriesDatabase; others store the season text
            // in vodDatabase.
            if (isM3uSeries) {
                saveSeriesProgress(orgName, String.valueOf(seasonIndex), playingEpisode);
            } else {
                saveStalkerSeriesProgress(orgName, seasonKey, playingEpisode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setDpadDownKeyListeners() {
        try {
            View.OnKeyListener dpadDownListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // key events are left to the default focus handling
                    return false;
                }
            };
            prevIcon.setOnKeyListener(dpadDownListener);
            backwardIcon.setOnKeyListener(dpadDownListener);
            playPauseIcon.setOnKeyListener(dpadDownListener);
            forwardIcon.setOnKeyListener(dpadDownListener);
            nextIcon.setOnKeyListener(dpadDownListener);
            movieFavourite.setOnKeyListener(dpadDownListener);
            movieAudioTrack.setOnKeyListener(dpadDownListener);
            movieSubtitle.setOnKeyListener(dpadDownListener);
            movieZoom.setOnKeyListener(dpadDownListener);
            movieMenu.setOnKeyListener(dpadDownListener);
            movieBack.setOnKeyListener(dpadDownListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used when fast forward or rewind starts: playback pauses and the controls stay visible, with
     * overlayHidden stopping auto-hide.
     */
    public final void pausePlaybackIfPlaying() {
        try {
            SimpleExoPlayer currentPlayer = player;
            if (currentPlayer != null && currentPlayer.getPlayWhenReady()) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    controlsLayout.setVisibility(View.VISIBLE);
                    overlayHidden = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears any fast forward or rewind first. Pausing shows and pins both overlays; playing hides
     * the upper one and clears controlsShown so showControls starts a fresh auto-hide poll.
     */
    public void togglePlayPause() {
        try {
            resetSpeedState();
            SimpleExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                if (currentPlayer.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        playPauseIcon.requestFocus();
                        overlayHidden = true;
                    }
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        playPauseIcon.requestFocus();
                        controlsShown = false;
                        showControls();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One D-pad step: the target moves ahead by fwdStep seconds from seekBasePosition while only
     * the labels and bar change, and hideOverlayTask seeks once presses stop for a second. Any
     * fast forward or rewind is stopped.
     */
    public final void seekForward() {
        try {
            seekPending = true;
            bwdSeconds = 0;
            if (seekBaseNeeded) {
                String message;
                if (seekingBackward) {
                    seekBasePosition = bwdTargetPosition;
                    message = "forwardThePlaybackSpeedPlease: if";
                } else {
                    seekBasePosition = player.getCurrentPosition();
                    message = "forwardThePlaybackSpeedPlease: else";
                }
                Log.d("ExoTvSeriesPlayerActivi", message);
                seekBaseNeeded = false;
            }
            seekingForward = true;
            seekingBackward = false;
            isFastForwarding = false;
            isFastRewinding = false;
            showControls();
            IndicatorSeekBar bar = progressBar;
            if (bar != null) {
                bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the seek window jump further
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindow) {
                // Example: a press after a gap longer than seekWindow uses 10 s and restarts the
                // count; quick presses then use 10 s while the count is 1 to 5 and 30 s from 6 to
                // 10. Three quick presses from base 60000 ms make the target 90000 ms.
                int presses = seekPressCount;
                if (presses >= 0 && presses <= 5) {
                    fwdStep = 10;
                } else if (presses >= 5 && presses <= 10) {
                    fwdStep = 30;
                } else if (presses >= 15 && presses <= 20) {
                    fwdStep = 60;
                } else {
                    fwdStep = 120;
                }
            } else {
                fwdStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideOverlayTask, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
            }

            fwdSeconds += fwdStep;
            long position = seekBasePosition + fwdSeconds * 1000;
            fwdTargetPosition = position;
            // Past the end shows the duration and a full bar; an unknown, negative duration always
            // lands there.
            if (position <= player.getDuration()) {
                secForwardLabel.setText(timeUtil.formatTime(position) + " / " + timeUtil.formatTime(player.getDuration()));
                int progressPos = timeUtil.progressPercent(position, player.getDuration());
                progressBar.setProgress(progressPos);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(position));
                durationLabel.setText(timeUtil.formatTime(position) + "/-" + timeUtil.formatTime(player.getDuration() - position));
            } else {
                secForwardLabel.setText(timeUtil.formatTime(player.getDuration()) + " / " + timeUtil.formatTime(player.getDuration()));
                progressBar.setProgress(100.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(player.getDuration()));
                durationLabel.setText(timeUtil.formatTime(player.getDuration()) + "/-00:00:00");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Backward counterpart of seekForward; the offset is counted down in bwdSeconds and the
     * display is floored at zero. Example: base 30000 ms after four quick presses gives -40 s, a
     * target of -10000 ms, shown as 0:00 with an empty bar.
     */
    public final void seekBackward() {
        try {
            seekBaseNeeded = true;
            fwdSeconds = 0;
            if (seekPending) {
                if (seekingForward) {
                    seekBasePosition = fwdTargetPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in if " + timeUtil.formatTime(seekBasePosition));
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = player.getCurrentPosition();
                }
                seekPending = false;
            }
            seekingForward = false;
            seekingBackward = true;
            isFastForwarding = false;
            isFastRewinding = false;
            showControls();
            IndicatorSeekBar bar = progressBar;
            if (bar != null) {
                bar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // repeated presses within the seek window jump further
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekWindow) {
                int presses = seekPressCount;
                if (presses >= 0 && presses <= 5) {
                    bwdStep = 10;
                } else if (presses >= 5 && presses <= 10) {
                    bwdStep = 30;
                } else if (presses >= 15 && presses <= 20) {
                    bwdStep = 60;
                } else {
                    bwdStep = 120;
                }
            } else {
                bwdStep = 10;
                seekPressCount = 0;
            }
            seekPressCount++;
            lastSeekTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
            } else {
                controlsHidden = false;
                new Handler().postDelayed(hideOverlayTask, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
            }

            bwdSeconds -= bwdStep;
            long position = seekBasePosition + bwdSeconds * 1000;
            bwdTargetPosition = position;
            if (position > 0L) {
                secForwardLabel.setText(timeUtil.formatTime(position) + " / " + timeUtil.formatTime(player.getDuration()));
                int progressPos = timeUtil.progressPercent(position, player.getDuration());
                progressBar.setProgress(progressPos);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + timeUtil.formatTime(position));
                durationLabel.setText(timeUtil.formatTime(position) + "/-" + timeUtil.formatTime(player.getDuration() - position));
                return;
            }
            secForwardLabel.setText("0:00 / " + timeUtil.formatTime(player.getDuration()));
            progressBar.setProgress(0.0F);
            progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            durationLabel.setText("0:00");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each press raises the speed 1, 2, 4, 8, 16, 32 and wraps back to 2; only the step from 1 to
     * 2 starts fastForwardTask, 300 ms later, so later presses just enlarge its step. The first
     * press since a reset clears the old state, and every press pauses playback.
     */
    public final void speedUpForward() {
        try {
            if (forwardFirstPress) {
                resetSpeedState();
                forwardFirstPress = false;
            }

            try {
                pausePlaybackIfPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            overlayHidden = true;
            playbackSpeedImg.setBackgroundResource(R.drawable.forward_playback);

            if (playbackSpeed == 1f) {
                setPlaybackSpeed(2f);
                isFastForwarding = true;
                new Handler().postDelayed(fastForwardTask, 300);
            } else if (playbackSpeed == 2f) {
                setPlaybackSpeed(4f);
            } else if (playbackSpeed == 4f) {
                setPlaybackSpeed(8f);
            } else if (playbackSpeed == 8f) {
                setPlaybackSpeed(16f);
            } else if (playbackSpeed == 16f) {
                setPlaybackSpeed(32f);
            } else if (playbackSpeed == 32f) {
                setPlaybackSpeed(2f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without a player. Speeds 2 to 32 clear speedReset and show the label and icon;
     * 1 shows " x 1" and, 1.5 s later, hides the views only if speedReset is set by then. Any
     * other value is stored but leaves the views as they are.
     */
    public final void setPlaybackSpeed(float speed) {
        if (player != null) {
            playbackSpeed = speed;
            if (speed == 1f) {
                playbackSpeedLabel.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedReset) {
                            hideSpeedViews();
                            speedReset = true;
                        }
                    }
                }, 1500);
            } else {
                if (speed == 2f) {
                    speedReset = false;
                    playbackSpeedLabel.setText(" x 2");
                } else if (speed == 4f) {
                    speedReset = false;
                    playbackSpeedLabel.setText(" x 4");
                } else if (speed == 8f) {
                    speedReset = false;
                    playbackSpeedLabel.setText(" x 8");
                } else if (speed == 16f) {
                    speedReset = false;
                    playbackSpeedLabel.setText(" x 16");
                } else if (speed == 32f) {
                    speedReset = false;
                    playbackSpeedLabel.setText(" x 32");
                } else {
                    return;
                }
                showSpeedViews();
            }
        }
    }

    public final void showSpeedViews() {
        try {
            playbackSpeedImg.setVisibility(View.VISIBLE);
            playbackSpeedLabel.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops fast forward and rewind, returns the speed to 1 and hides its views; 150 ms later both
     * seek-base flags are set, so the next step in either direction takes a new base.
     */
    public final void resetSpeedState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                seekPending = true;
                seekBaseNeeded = true;
                Log.d("ExoTvSeriesPlayerActivi", "run: reseet please");
            }
        }, 150);
        playbackSpeed = 1f;
        forwardFirstPress = true;
        rewindFirstPress = true;
        isFastForwarding = false;
        isFastRewinding = false;
        hideSpeedViews();
    }

    /**
     * Rewind counterpart of speedUpForward, driving fastRewindTask through the same speed cycle.
     */
    public final void speedUpRewind() {
        try {
            if (rewindFirstPress) {
                resetSpeedState();
                rewindFirstPress = false;
            }

            try {
                pausePlaybackIfPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            overlayHidden = true;

            playbackSpeedImg.setBackgroundResource(R.drawable.backward_playback);

            if (playbackSpeed == 1f) {
                setPlaybackSpeed(2f);
                isFastRewinding = true;
                new Handler().postDelayed(fastRewindTask, 300);
            } else if (playbackSpeed == 2f) {
                setPlaybackSpeed(4f);
            } else if (playbackSpeed == 4f) {
                setPlaybackSpeed(8f);
            } else if (playbackSpeed == 8f) {
                setPlaybackSpeed(16f);
            } else if (playbackSpeed == 16f) {
                setPlaybackSpeed(32f);
            } else if (playbackSpeed == 32f) {
                setPlaybackSpeed(2f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The next icon and the play-next button share one path; M3U series relaunch with the next
     * episode, others fetch its URL.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backward_icon:
                    speedUpRewind();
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
                    toggleFavourite();
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                case R.id.next_icon:
                case R.id.playNextBtn:
                    try {
                        if (isM3uSeries) {
                            playNextM3uEpisode("nextepisode");
                        } else {
                            playNextEpisode("nextepisode");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.play_pause_icon:
                    togglePlayPause();
                    break;
                case R.id.prev_icon:
                    playPreviousEpisode();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves to the next M3U episode, building its URL from AppConstants' server and account fields
     * with the episode id and extension. The finished episode's position is saved under its own
     * key, orgName plus seasonIndex plus playingEpisode, so "Show", 2 and "5" give "Show25";
     * channelKey is then set for the new episode so the relaunched activity finds its resume time.
     */
    public final void playNextM3uEpisode(String focus) {
        try {
            Vector<EpisodeItem> episodes = m3uEpisodes;
            if (episodes != null && !episodes.isEmpty()) {
                episodeIndex++;
                // Example: with 8 episodes and episodeIndex 7, the increment to 8 fails this check
                // and is undone.
                if (episodeIndex < m3uEpisodes.size()) {
                    videoUrl = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/"
                            + m3uEpisodes.get(episodeIndex).id + "." + m3uEpisodes.get(episodeIndex).extension;
                    channelKey = orgName + seasonIndex + playingEpisode;
                    Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + channelKey);
                    try {
                        saveCurrentPosition();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    channelKey = orgName + seasonIndex + m3uEpisodes.get(episodeIndex).title;
                    Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + channelKey);
                    startNextEpisodeActivity(focus, seasonIndex);
                } else {
                    episodeIndex--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * M3U series step back and relaunch, clamping at the first episode; other series need cmd and
     * a series list, save the current position, then fetch the previous episode's URL in
     * EpisodeUrlTask.
     */
    public final void playPreviousEpisode() {
        try {
            if (isM3uSeries) {
                Vector<EpisodeItem> episodes = m3uEpisodes;
                if (episodes == null || episodes.isEmpty()) {
                    return;
                }
                episodeIndex--;
                // At the first episode the index drops to -1 and is set back to 0 with no change
                // of episode.
                if (episodeIndex >= 0) {
                    videoUrl = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/"
                            + m3uEpisodes.get(episodeIndex).id + "." + m3uEpisodes.get(episodeIndex).extension;
                    channelKey = orgName + seasonIndex + playingEpisode;
                    try {
                        saveCurrentPosition();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    channelKey = orgName + seasonIndex + m3uEpisodes.get(episodeIndex).title;
                    startNextEpisodeActivity("previousepisode", seasonIndex);
                    return;
                }
                episodeIndex = 0;
                return;
            }

            if ((this.cmd.isEmpty() || this.cmd == null) && seriesList.isEmpty()) {
                return;
            }
            String currentCmd = this.cmd;
            if (currentCmd == null || currentCmd.isEmpty()) {
                return;
            }
            ArrayList<String> episodes = seriesList;
            if (episodes == null || episodes.isEmpty()) {
                return;
            }
            episodeIndex--;
            if (episodeIndex < 0) {
                episodeIndex = 0;
                return;
            }
            // Key of the episode being left, used by saveCurrentPosition below; it is replaced by
            // the new episode's key after saving.
            channelKey = orgName + seasonKey + playingEpisode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            saveCurrentPosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            channelKey = orgName + seasonKey + seriesList.get(episodeIndex);
            // Sends cmd and the episode name; the focus and list arguments only go to the
            // constructor.
            new EpisodeUrlTask("previousepisode", seasonKey, seriesList).execute(new String[]{this.cmd, seriesList.get(episodeIndex)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces this activity with a new instance for the chosen M3U episode, passing everything
     * onCreate reads back; isM3uSeries is always true here and no "series" or "cmd" extra is
     * passed.
     */
    public final void startNextEpisodeActivity(String focus, int seasonValue) {
        try {
            Intent episodeIntent;
            episodeIntent = new Intent(ExoTvSeriesPlayerActivity.this, ExoTvSeriesPlayerActivity.class);
            episodeIntent.putExtra("url", videoUrl);
            episodeIntent.putExtra("description", description);
            episodeIntent.putExtra("logo", logo);
            episodeIntent.putExtra("name", channelKey);
            episodeIntent.putExtra("orgName", orgName);
            episodeIntent.putExtra("vodOrSeries", "series");
            episodeIntent.putExtra("epPos", episodeIndex);
            episodeIntent.putExtra("seasonNameNumberIs", seasonValue);
            episodeIntent.putExtra("isM3uSeries", true);
            episodeIntent.putExtra("sFocus", focus);
            episodeIntent.putExtra("mGenre", genre);
            episodeIntent.putExtra("mYear", year);
            episodeIntent.putExtra("series_stream_id", seriesStreamId);
            startActivityForResult(episodeIntent, 1002);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * M3U only: copies the season stored under seasonIndex in DataStore.channelsById into both
     * episode vectors and lists every season with its count. If the lookup yields no season, the
     * exception is caught after the vectors were cleared, leaving them empty.
     */
    public final void loadEpisodeList() {
        try {
            if (isM3uSeries) {
                m3uEpisodes.clear();
                episodeItems.clear();

                SeasonData seasonData;
                seasonData = DataStore.channelsById.get(seasonIndex);

                for (int i = 0; i < seasonData.episodes.size(); i++) {
                    m3uEpisodes.add(seasonData.episodes.get(i));
                    episodeItems.add(seasonData.episodes.get(i));
                }

                seasonItems.clear();
                for (Integer key : DataStore.channelsById.keySet()) {
                    int seasonId = key;
                    seasonItems.add(new SeasonItem(seasonId, DataStore.channelsById.get(seasonId).count));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-M3U next episode: needs cmd and the series list, stays put at the last episode, saves
     * the current position under the old key, then fetches the new URL in EpisodeUrlTask.
     */
    public final void playNextEpisode(String childType) {
        try {
            if ((this.cmd.isEmpty() || this.cmd == null) && seriesList.isEmpty()) {
                return;
            }
            String currentCmd = this.cmd;
            if (currentCmd == null || currentCmd.isEmpty()) {
                return;
            }
            ArrayList<String> episodes = seriesList;
            if (episodes == null || episodes.isEmpty()) {
                return;
            }
            episodeIndex++;
            // Example: with 10 names and episodeIndex 9, the increment to 10 is undone and the
            // call returns.
            if (episodeIndex >= seriesList.size()) {
                episodeIndex--;
                return;
            }
            // Key of the episode being left, for saveCurrentPosition; it is replaced after saving.
            channelKey = orgName + seasonKey + playingEpisode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            saveCurrentPosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The new episode's key, so its resume time is later saved under its own name.
            channelKey = orgName + seasonKey + seriesList.get(episodeIndex);
            new EpisodeUrlTask(childType, seasonKey, seriesList).execute(new String[]{this.cmd, seriesList.get(episodeIndex)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the last watched season and episode per series name, updating an existing row or
     * inserting a new one; nothing happens without a database.
     */
    public final void saveSeriesProgress(String seriesName, String seasonYear, String episodeName) {
        try {
            SeriesDatabase database = this.seriesDatabase;
            if (database != null) {
                if (database.hasSeries(seriesName)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + seriesName + " " + seasonYear + " " + episodeName);
                    this.seriesDatabase.updateSeason(seriesName, seasonYear, episodeName);
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + seriesName + " " + seasonYear + " " + episodeName);
                    this.seriesDatabase.insertEpisode(seriesName, seasonYear, episodeName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same record for non-M3U series, kept in vodDatabase.
     */
    public final void saveStalkerSeriesProgress(String seriesName, String seasonNumber, String episodeName) {
        try {
            MovieDatabase database = this.vodDatabase;
            if (database != null) {
                if (database.hasVod(seriesName)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + seriesName + " " + seasonNumber + " " + episodeName);
                    this.vodDatabase.updateVod(seriesName, seasonNumber, episodeName);
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + seriesName + " " + seasonNumber + " " + episodeName);
                    this.vodDatabase.insertVod(seriesName, seasonNumber, episodeName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
