/*
 * Plays one episode of a series full screen through LibVLC and drives the on-screen controls, the
 * seek preview and the switch to the previous or next episode. onCreate reads the intent extras,
 * builds the episode list, wires focus and click handling and starts playUrl. Handler-posted
 * runnables then poll in the background: the clock, the progress bar, the controls auto-hide and
 * the seek commit. Each one stops reposting once isFinishing or its own flag is set. D-pad and
 * button seeking only build a previewed target in seekBasePosition and the target fields, and
 * seekApplier commits it after a second without presses. Changing episode first saves the resume
 * position under the key orgName + season + episode, then either relaunches this activity or
 * resolves a new URL in SeriesUrlTask.
 */
package com.calretec.link4k.VlcPlayer;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;

import app.adapter.AspectRatioAdapter;
import app.adapter.AspectRatioAdapter2;
import app.adapter.AudioTrackAdapter;
import app.adapter.AudioTrackAdapter2;
import app.adapter.SubtitleAdapter;
import app.adapter.VlcSubtitleAdapter;

import app.storage.CategoryBlockStore;
import app.storage.FavouritesStore;
import app.storage.MovieDatabase;
import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import app.model.AspectRatioItem;
import app.model.AudioTrackItem;
import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;
import app.model.SubtitleTrackItem;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.dialog.FifthOverlayFocusListener;
import app.dialog.FirstOverlayFocusListener;
import app.dialog.FourthOverlayFocusListener;
import app.dialog.PlayAfterDismissTvSeriesListener;
import app.dialog.SecondOverlayFocusListener;
import app.dialog.SeekAndPlayTvSeriesListener;
import app.dialog.SixthOverlayFocusListener;
import app.dialog.ThirdOverlayFocusListener;

import app.util.ProgressCalculator;

/**
 * Handles clicks for every on-screen icon and receives LibVLC's video output callbacks.
 * onNewVideoLayout feeds the reported frame size into updateVideoLayout, and the two surface
 * callbacks further down do nothing.
 */
public class VlcTvSeriesPlayerActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Set in onCreate from the display size and snapped to common values. A height between 1000
     * and 1400 becomes 1080, and one between 650 and 800 becomes 720. Because the field is static,
     * the last created instance's value is shared by all instances.
     */
    public static int screenHeight;
    public static int screenWidth;

    public ImageView playPauseIcon, nextIcon, prevIcon, forwardIcon, backwardIcon, movieBack, movieAudioTrack, movieFavourite, movieSubtitle, movieZoom, movieMenu, playNextButton;
    public RelativeLayout backToPlayerLayout, downArrowLayout;
    public LinearLayout playerControlsLayout, forwardBackwardLayout, tvLayout, vodLayout, ageLayout;
    public RelativeLayout playerUpperLayout;

    public TextView durationLabel, secForward, resolutionText, channelTvResolutionText,
            playbackSpeedText, pauseMovieName, pauseMovieSeasonEpisode, vodDescText, qualityFullText,
            qualityHdText, quality4kText, playerVodName, playerVodYearGenre, playerSeasonEpisode, vodDay, vodDate, vodTime;

    public ImageView channelLogo, livePoster, playbackSpeedIcon, playerVodLogo, favTooltipIcon, audioTooltipIcon, subtitleTooltipIcon, aspectTooltipIcon, menuTooltipIcon, backTooltipIcon;

    /**
     * streamUrl is what playUrl opens, and it is replaced whenever the episode changes. command
     * comes from the 'cmd' extra and is sent with an episode name to resolve URLs in
     * SeriesUrlTask. playingEpisode is the title of the episode on screen and forms part of the
     * resume key.
     */
    public String streamUrl, currentTimeText, totalTimeText, command, genre, year, playingEpisode;
    public String episodeTitle;
    /**
     * isFinishing is set by saveWatchProgress and onDestroy and stops the clock and progress loops
     * from reposting. showResumeOnStart lets showResumeDialog act only on the first Playing event.
     */
    public boolean isFinishing, isM3uSeries, controlsVisible, showResumeOnStart, isRewinding, isFastForwarding;
    /**
     * episodeIndex indexes episodeList when isM3uSeries is set and seriesEpisodes otherwise.
     * forwardStep and rewindStep are the seconds added per press or repeater tick.
     * forwardSeekSeconds and rewindSeekSeconds are running totals in seconds, with rewind
     * negative, until seekApplier commits them and zeroes them.
     */
    public int episodeIndex, vodId, forwardStep, rewindStep, seasonNumber, forwardSeekSeconds, rewindSeekSeconds;
    public String orgName, stalkerSeasonNumber, seriesStreamId;
    /**
     * The two target positions are the previewed positions in milliseconds; switching seek
     * direction takes one of them as the new base. lastControlsTouch is the uptime in milliseconds
     * that controlsHider measures its five seconds from.
     */
    public long forwardTargetPosition, rewindTargetPosition, lastControlsTouch;
    public FavouritesStore favouritesStore;
    public MovieDatabase movieDatabase;
    public SeriesDatabase seriesDatabase;

    public IndicatorSeekBar progressBar;

    public SimpleDateFormat dayFormat, dateFormat, timeFormat;

    public ProgressCalculator timeFormatter;

    public String favouriteLabel;

    public MediaController mediaController;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer = null;
    public FrameLayout videoSurfaceFrame = null;
    public boolean iconsFocused;
    public MediaPlayer.EventListener mPlayerListener;
    public View.OnLayoutChangeListener layoutChangeListener = null;
    public Handler handler = new Handler();
    /**
     * Frame sizes and sample aspect ratio as last reported by onNewVideoLayout. They stay zero
     * until VLC reports, and a zero size makes updateVideoLayout stretch the surface to fill its
     * parent.
     */
    public int videoHeight = 0, videoWidth = 0, visibleHeight = 0, visibleWidth = 0, sarNum = 0, sarDen = 0;
    public SurfaceView videoSurface;
    public SurfaceHolder surfaceHolder;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * uiHandler only drives progressUpdater, and handler only runs the video layout updates; the
     * other delayed tasks each post through a new Handler on the main thread.
     */
    public Handler uiHandler = new Handler();

    public String currentKey;
    public RecentDatabase channelStore = null;

    public String description = "";
    public String logoUrl = "";

    /**
     * Episode names from the 'series' extra; they are used when isM3uSeries is not set and are
     * sent to SeriesUrlTask one at a time.
     */
    public ArrayList<String> seriesEpisodes;

    public Vector<AspectRatioItem> aspectRatios;
    public Vector<SeasonItem> seasonItems;
    public Vector<EpisodeItem> episodeList;
    public Vector<EpisodeItem> episodeCopy;
    public Vector<SubtitleTrackItem> subtitleTracks;
    public Vector<AudioTrackItem> audioTracks;

    /**
     * A first-press flag makes the first speed-up press reset the speed state. controlsHidden
     * stops the controlsHider poll and seekTimeoutFired stops the seekApplier poll.
     * speedResetPending and forwardSpeedPending mean the next rewind or fast forward,
     * respectively, must capture a fresh seekBasePosition.
     */
    public boolean rewindFirstPress, forwardFirstPress, controlsHidden, speedLabelHidden, seekTimeoutFired, speedResetPending, forwardSpeedPending;

    public int elapsedMinutes;
    public float playbackSpeed;
    public int speedLabelCounter;
    /**
     * Position in milliseconds that the seek preview adds its running total to. It is captured
     * once each time the direction changes and is not updated on every press.
     */
    public long seekBasePosition;
    /**
     * Presses closer together than this many milliseconds count as one burst and may take larger
     * steps; a longer gap starts again at ten seconds.
     */
    public long seekResetInterval;

    /**
     * lastSeekTime is the elapsedRealtime of the last D-pad seek press, and seekCount counts the
     * presses in the current burst.
     */
    public long lastSeekTime;
    public int seekCount;
    /**
     * Adapts LibVLC's MediaPlayer, which reports position as a fraction from 0 to 1 and length in
     * milliseconds, to the millisecond-based MediaPlayerControl. Every progress, seek and resume
     * path in this class goes through it.
     */
    public MediaController.MediaPlayerControl playerControl;
    public long lastTouchTime;
    public boolean rewindRepeating, forwardRepeating;

    public Runnable clockUpdater;
    public Runnable progressUpdater;
    public Runnable speedLabelHider;
    public Runnable seekApplier;
    public Runnable controlsHider;
    public Runnable fastForwardRepeater;
    public Runnable rewindRepeater;

    /**
     * Builds the collections and all the runnables, but posts nothing. The runnables touch views
     * that are only looked up in onCreate, so they are first posted from onCreate or later.
     */
    public VlcTvSeriesPlayerActivity() {
        seriesEpisodes = new ArrayList<>();
        vodId = 0;
        genre = "";
        year = "";
        aspectRatios = new Vector<>();
        lastSeekTime = 0L;
        seekResetInterval = 500L;
        forwardStep = 10;
        rewindStep = 10;
        seekCount = 0;
        seasonItems = new Vector<>();
        episodeList = new Vector<>();
        episodeCopy = new Vector<>();
        favouritesStore = null;
        seriesStreamId = "";
        stalkerSeasonNumber = "";
        command = "";
        // Refreshes the day, date and time labels every 20 seconds. Each pass posts the next one
        // through a new Handler, so exactly one pass is pending at a time until isFinishing is
        // set.
        clockUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    elapsedMinutes += 20;
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MMMM yyyy");
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                    // The labels are looked up in onCreate; if any is missing from the inflated
                    // layout, the text update is skipped but the loop keeps running.
                    if (vodDay != null && vodDate != null && vodTime != null) {
                        vodDay.setText(dayFormatter.format(calendar.getTime()));
                        vodDate.setText(dateFormatter.format(calendar.getTime()));
                        vodTime.setText(timeFormatter.format(calendar.getTime()));
                    }
                    if (!isFinishing) {
                        new Handler().postDelayed(clockUpdater, 20000L);
                    }
                } catch (Exception e) {
                    Log.d("PlayerDebug", "Exception in setTime");
                }
            }
        };
        currentTimeText = "";
        totalTimeText = "";
        // Redraws the time label and the progress bar from the player every 500 ms on uiHandler,
        // from the first post in onCreate until isFinishing is set.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Skipped while the seek preview layout is visible, so the previewed target
                    // drawn by fastForward or rewind is not overwritten with the real playback
                    // position.
                    if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                        MediaController.MediaPlayerControl control = playerControl;
                        if (control != null) {
                            long duration = control.getDuration();
                            long currentPosition = playerControl.getCurrentPosition();
                            // A negative length, for example while the length is still unknown, is
                            // treated as zero so the label and percentage have a sane base.
                            if (playerControl.getDuration() < 0) {
                                duration = 0L;
                            }
                            currentTimeText = timeFormatter.formatTime(currentPosition);
                            totalTimeText = timeFormatter.formatTime(duration);
                            // The label reads played time, then '/-', then remaining time. For
                            // example, 10 minutes into a 40-minute episode it shows the 10-minute
                            // mark and 30 minutes remaining. A position past the length shows the
                            // total instead of the position.
                            if (currentPosition > duration) {
                                durationLabel.setText(totalTimeText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                            } else {
                                durationLabel.setText(currentTimeText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                            }
                            try {
                                if (playerControl.getCurrentPosition() != 0) {
                                    playerControl.getCurrentPosition();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The bar's maximum is set to 100 in onCreate, so the percentage maps
                            // straight onto it. The indicator text adds the played time after the
                            // library's ${PROGRESS} placeholder.
                            int progressPercent = timeFormatter.progressPercent(currentPosition, duration);
                            progressBar.setProgress(progressPercent);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                            try {
                                // the next-episode button only stays up in the last three minutes
                                double minutesLeft = (playerControl.getDuration() - playerControl.getCurrentPosition()) / 60000.0;
                                // With a length of 2,400,000 ms and a position of 2,250,000 ms,
                                // 2.5 minutes remain and the button stays. When nothing remains,
                                // or the length is still 0, the value is 0 and the button is
                                // hidden too.
                                if (!(minutesLeft <= 3.0) || !(minutesLeft > 0.0)) {
                                    playNextButton.clearAnimation();
                                    playNextButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reposting this same runnable is the loop. It runs even while the preview is
                    // shown, so the bar resumes from the real position as soon as the preview
                    // layout hides.
                    if (!isFinishing) {
                        uiHandler.postDelayed(this, 500L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        speedLabelCounter = 0;
        // Hides the progress bar's floating indicator repeatedly, so it also stays hidden while
        // the bar is still settling after layout. speedLabelCounter is reset to 0 in onCreate
        // before the first post, 100 ms in.
        speedLabelHider = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                }
                // The counter is checked before it is incremented, so passes run at counter values
                // 0 through 5. That makes six hides, 50 ms apart.
                if (speedLabelCounter < 5) {
                    new Handler().postDelayed(speedLabelHider, 50L);
                }
                speedLabelCounter++;
            }
        };
        seekTimeoutFired = false;
        // Commits the previewed seek. It polls every 100 ms until a full second has passed without
        // a seek press, then moves playback to the previewed target and tears the preview down.
        seekApplier = new Runnable() {
            @Override
            public void run() {
                try {
                    // lastTouchTime is refreshed on every press and every repeater tick, so the
                    // commit waits while the user keeps seeking. togglePlayPause sets it to zero
                    // and runs this runnable directly to force an immediate commit.
                    if (SystemClock.uptimeMillis() - lastTouchTime > 1000L) {
                        seekTimeoutFired = true;
                        if (secForward != null) {
                            Log.d("ExoTvSeriesPlayerActivi", "run: " + timeFormatter.formatTime(seekBasePosition));
                            // forwardSeekSeconds is converted to milliseconds in place before
                            // seeking. For example, a base of 60,000 ms and 30 accumulated seconds
                            // seeks to 90,000 ms; a target past the length seeks to the end.
                            if (isFastForwarding) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + timeFormatter.formatTime(forwardTargetPosition));
                                MediaController.MediaPlayerControl control = playerControl;
                                if (control != null) {
                                    if (seekBasePosition + forwardSeekSeconds * 1000 <= control.getDuration()) {
                                        forwardSeekSeconds *= 1000;
                                        playerControl.seekTo((int) (seekBasePosition + forwardSeekSeconds));
                                    } else {
                                        playerControl.seekTo(playerControl.getDuration());
                                    }
                                }
                            }
                            // rewindSeekSeconds holds negative seconds and is converted to
                            // milliseconds in place before it is added. For example, a base of
                            // 90,000 ms and -20 seconds seeks to 70,000 ms.
                            if (isRewinding) {
                                Log.d("ExoTvSeriesPlayerActivi", "run: " + timeFormatter.formatTime(rewindTargetPosition));
                                MediaController.MediaPlayerControl control = playerControl;
                                if (control != null) {
                                    if (seekBasePosition + rewindSeekSeconds <= control.getDuration()) {
                                        rewindSeekSeconds *= 1000;
                                        playerControl.seekTo((int) (seekBasePosition + rewindSeekSeconds));
                                    } else {
                                        playerControl.seekTo(playerControl.getDuration());
                                    }
                                }
                            }
                            // After a commit, speed is reset to 1x and the icons made unfocusable
                            // during the D-pad seek become focusable again. Down from the bar once
                            // more leads to play/pause, the totals are zeroed, and the preview
                            // layout and indicator are hidden before the controls reappear.
                            resetSpeedState();
                            progressBar.setNextFocusDownId(R.id.play_pause_icon);
                            setIconsFocusable(VlcTvSeriesPlayerActivity.this);
                            forwardSeekSeconds = 0;
                            rewindSeekSeconds = 0;
                            isFastForwarding = false;
                            isRewinding = false;
                            forwardBackwardLayout.setVisibility(View.GONE);
                            if (progressBar != null) {
                                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                            }
                            showControls();
                        }
                    } else if (!seekTimeoutFired) {
                        new Handler().postDelayed(seekApplier, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        controlsHidden = false;
        // Auto-hides the upper layout and the controls once five seconds pass without showControls
        // refreshing lastControlsTouch. It polls every 200 ms, and any code that sets
        // controlsHidden ends the poll without hiding, which keeps the controls up while paused.
        controlsHider = new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, if showControls runs at time t and again at t plus 3 seconds,
                    // the controls hide at about t plus 8 seconds.
                    if (SystemClock.uptimeMillis() - lastControlsTouch > 5000L) {
                        controlsHidden = true;
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playerControlsLayout.setVisibility(View.GONE);
                        controlsVisible = false;
                    } else if (!controlsHidden) {
                        new Handler().postDelayed(controlsHider, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        forwardTargetPosition = 0L;
        rewindTargetPosition = 0L;
        forwardRepeating = false;
        rewindRepeating = false;
        forwardFirstPress = true;
        rewindFirstPress = true;
        playbackSpeed = 1.0F;
        forwardSpeedPending = true;
        // While forwardRepeating is set, this calls fastForwardSeek every 100 ms.
        // fastForwardSpeedUp starts it when moving from 1x to 2x, and resetSpeedState, fastForward
        // or rewind stop it by clearing the flag.
        fastForwardRepeater = new Runnable() {
            @Override
            public void run() {
                try {
                    fastForwardSeek(VlcTvSeriesPlayerActivity.this);
                    if (forwardRepeating) {
                        new Handler().postDelayed(fastForwardRepeater, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Mirror of the forward repeater: it calls rewindSeek every 100 ms while rewindRepeating
        // stays set, and the same methods start and stop it through that flag.
        rewindRepeater = new Runnable() {
            @Override
            public void run() {
                try {
                    rewindSeek(VlcTvSeriesPlayerActivity.this);
                    if (rewindRepeating) {
                        new Handler().postDelayed(rewindRepeater, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        subtitleTracks = new Vector<>();
        audioTracks = new Vector<>();
        // Each method reads the current mediaPlayer field at call time, so it keeps working after
        // playUrl replaces the player. With no player, every query returns 0 or false and every
        // command is skipped.
        playerControl = new MediaController.MediaPlayerControl() {
            @Override
            public int getCurrentPosition() {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        // VLC's fractional position is scaled by the length. For example, 0.25 of
                        // a 2,400,000 ms episode gives 600,000 ms.
                        return (int) (player.getPosition() * getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public int getDuration() {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        // getLength is in milliseconds and is cast to int; a length VLC does not
                        // know yet comes back as whatever getLength reports, often 0 or negative,
                        // which the callers treat as unknown.
                        return (int) player.getLength();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public boolean isPlaying() {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        return player.isPlaying();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void pause() {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        player.pause();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void seekTo(int position) {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        // Milliseconds are turned back into VLC's fraction. For example,
                        // seekTo(1,200,000) on a 2,400,000 ms episode sets the position to 0.5.
                        player.setPosition((float) position / getDuration());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void start() {
                try {
                    MediaPlayer player = mediaPlayer;
                    if (player != null) {
                        player.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Pausing and seeking both ways are reported as always allowed, and no audio session
            // id or buffer percentage is provided, so those two return 0.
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
        };
        // The event listener holds this activity through a weak reference; most of its work goes
        // through the enclosing instance.
        mPlayerListener = new PlayerEventListener(this);
    }

    /**
     * Repeater tick for held fast forward. It works like fastForward, except that the step equals
     * the current speed multiplier in seconds, or 0 at 1x. At x8, each 100 ms tick adds 8 seconds,
     * so the preview moves 80 seconds per real second.
     */
    public static void fastForwardSeek(VlcTvSeriesPlayerActivity vlcTvSeriesPlayerActivity) {
        try {
            MediaController.MediaPlayerControl control = vlcTvSeriesPlayerActivity.playerControl;
            if (control != null) {
                // Setting speedResetPending makes the next rewind capture a new base, and clearing
                // rewindSeekSeconds drops any backward total.
                vlcTvSeriesPlayerActivity.speedResetPending = true;
                vlcTvSeriesPlayerActivity.rewindSeekSeconds = 0;
                // The base is captured only on the first tick after a direction change. Coming
                // from a rewind preview, it continues from rewindTargetPosition rather than the
                // real playback position, which has not moved yet.
                if (vlcTvSeriesPlayerActivity.forwardSpeedPending) {
                    if (vlcTvSeriesPlayerActivity.isRewinding) {
                        vlcTvSeriesPlayerActivity.seekBasePosition = vlcTvSeriesPlayerActivity.rewindTargetPosition;
                        Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: if");
                    } else {
                        vlcTvSeriesPlayerActivity.seekBasePosition = control.getCurrentPosition();
                        Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: else");
                    }
                    vlcTvSeriesPlayerActivity.forwardSpeedPending = false;
                }
                vlcTvSeriesPlayerActivity.isFastForwarding = true;
                vlcTvSeriesPlayerActivity.isRewinding = false;

                if (vlcTvSeriesPlayerActivity.progressBar != null) {
                    vlcTvSeriesPlayerActivity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (vlcTvSeriesPlayerActivity.playbackSpeed == 1.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 0;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 2.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 2;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 4.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 4;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 8.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 8;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 16.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 16;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 32.0F) {
                    vlcTvSeriesPlayerActivity.forwardStep = 32;
                }
                // The first tick opens the preview layout and starts the seekApplier poll. Later
                // ticks only refresh lastTouchTime, so while the repeater runs the one-second idle
                // is never reached, and the commit comes from togglePlayPause.
                if (vlcTvSeriesPlayerActivity.forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    vlcTvSeriesPlayerActivity.seekTimeoutFired = false;
                    new Handler().postDelayed(vlcTvSeriesPlayerActivity.seekApplier, 100L);
                    vlcTvSeriesPlayerActivity.lastTouchTime = SystemClock.uptimeMillis();
                    vlcTvSeriesPlayerActivity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                } else {
                    vlcTvSeriesPlayerActivity.lastTouchTime = SystemClock.uptimeMillis();
                }
                vlcTvSeriesPlayerActivity.forwardSeekSeconds += vlcTvSeriesPlayerActivity.forwardStep;
                long target = vlcTvSeriesPlayerActivity.seekBasePosition + vlcTvSeriesPlayerActivity.forwardSeekSeconds * 1000;
                vlcTvSeriesPlayerActivity.forwardTargetPosition = target;
                ProgressCalculator formatter = vlcTvSeriesPlayerActivity.timeFormatter;
                MediaController.MediaPlayerControl player = vlcTvSeriesPlayerActivity.playerControl;
                String durationText;
                // A target past the end is drawn as the end: 100 percent, the full length twice
                // and nothing remaining.
                if (target > player.getDuration()) {
                    vlcTvSeriesPlayerActivity.secForward.setText(formatter.formatTime(player.getDuration()) + " / " + formatter.formatTime(player.getDuration()));
                    vlcTvSeriesPlayerActivity.progressBar.setProgress(100.0F);
                    vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(player.getDuration()));
                    durationText = formatter.formatTime(player.getDuration()) + "/-00:00:00";
                } else {
                    vlcTvSeriesPlayerActivity.secForward.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                    int progressPercent = formatter.progressPercent(target, player.getDuration());
                    vlcTvSeriesPlayerActivity.progressBar.setProgress(progressPercent);
                    vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                    durationText = formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target);
                }
                vlcTvSeriesPlayerActivity.durationLabel.setText(durationText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeater tick for held rewind, mirroring fastForwardSeek. The step is the speed multiplier
     * in seconds, and a target at or below zero is drawn as the start.
     */
    public static void rewindSeek(VlcTvSeriesPlayerActivity vlcTvSeriesPlayerActivity) {
        try {
            if (vlcTvSeriesPlayerActivity.playerControl != null) {
                vlcTvSeriesPlayerActivity.forwardSpeedPending = true;
                vlcTvSeriesPlayerActivity.forwardSeekSeconds = 0;
                // The base is taken once per direction change. Coming from a forward preview,
                // rewinding continues from forwardTargetPosition.
                if (vlcTvSeriesPlayerActivity.speedResetPending) {
                    if (vlcTvSeriesPlayerActivity.isFastForwarding) {
                        vlcTvSeriesPlayerActivity.seekBasePosition = vlcTvSeriesPlayerActivity.forwardTargetPosition;
                        Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in if " + vlcTvSeriesPlayerActivity.timeFormatter.formatTime(vlcTvSeriesPlayerActivity.seekBasePosition));
                    } else {
                        Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                        vlcTvSeriesPlayerActivity.seekBasePosition = vlcTvSeriesPlayerActivity.playerControl.getCurrentPosition();
                    }
                    vlcTvSeriesPlayerActivity.speedResetPending = false;
                }
                vlcTvSeriesPlayerActivity.isFastForwarding = false;
                vlcTvSeriesPlayerActivity.isRewinding = true;
                if (vlcTvSeriesPlayerActivity.progressBar != null) {
                    vlcTvSeriesPlayerActivity.progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (vlcTvSeriesPlayerActivity.playbackSpeed == 1.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 0;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 2.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 2;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 4.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 4;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 8.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 8;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 16.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 16;
                } else if (vlcTvSeriesPlayerActivity.playbackSpeed == 32.0F) {
                    vlcTvSeriesPlayerActivity.rewindStep = 32;
                }
                ProgressCalculator formatter = vlcTvSeriesPlayerActivity.timeFormatter;
                MediaController.MediaPlayerControl player = vlcTvSeriesPlayerActivity.playerControl;
                // Both branches compute the same target, rewindSeekSeconds times 1000 added to the
                // base. The else branch also opens the preview layout and starts the seekApplier
                // poll, which happens only on the first tick.
                if (vlcTvSeriesPlayerActivity.forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    vlcTvSeriesPlayerActivity.lastTouchTime = SystemClock.uptimeMillis();
                    vlcTvSeriesPlayerActivity.rewindSeekSeconds -= vlcTvSeriesPlayerActivity.rewindStep;
                    long target = vlcTvSeriesPlayerActivity.seekBasePosition + vlcTvSeriesPlayerActivity.rewindSeekSeconds * 1000;
                    vlcTvSeriesPlayerActivity.rewindTargetPosition = target;
                    if (target > 0L) {
                        vlcTvSeriesPlayerActivity.secForward.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                        int progressPercent = formatter.progressPercent(target, player.getDuration());
                        vlcTvSeriesPlayerActivity.progressBar.setProgress(progressPercent);
                        vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                        vlcTvSeriesPlayerActivity.durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                        return;
                    }
                    // At or below zero the label, bar and indicator show the start.
                    // rewindTargetPosition keeps the negative value that was computed.
                    vlcTvSeriesPlayerActivity.secForward.setText("0:00 / " + formatter.formatTime(player.getDuration()));
                    vlcTvSeriesPlayerActivity.progressBar.setProgress(0.0F);
                    vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                } else {
                    vlcTvSeriesPlayerActivity.seekTimeoutFired = false;
                    new Handler().postDelayed(vlcTvSeriesPlayerActivity.seekApplier, 100L);
                    vlcTvSeriesPlayerActivity.lastTouchTime = SystemClock.uptimeMillis();
                    vlcTvSeriesPlayerActivity.forwardBackwardLayout.setVisibility(View.VISIBLE);
                    vlcTvSeriesPlayerActivity.rewindSeekSeconds -= vlcTvSeriesPlayerActivity.rewindStep;
                    long target = vlcTvSeriesPlayerActivity.seekBasePosition + vlcTvSeriesPlayerActivity.rewindSeekSeconds * 1000;
                    vlcTvSeriesPlayerActivity.rewindTargetPosition = target;
                    if (target > 0L) {
                        vlcTvSeriesPlayerActivity.secForward.setText(formatter.formatTime(target) + " / " + formatter.formatTime(player.getDuration()));
                        int progressPercent = formatter.progressPercent(target, player.getDuration());
                        vlcTvSeriesPlayerActivity.progressBar.setProgress(progressPercent);
                        vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}" + formatter.formatTime(target));
                        vlcTvSeriesPlayerActivity.durationLabel.setText(formatter.formatTime(target) + "/-" + formatter.formatTime(player.getDuration() - target));
                        return;
                    }
                    vlcTvSeriesPlayerActivity.secForward.setText("0:00 / " + formatter.formatTime(player.getDuration()));
                    vlcTvSeriesPlayerActivity.progressBar.setProgress(0.0F);
                    vlcTvSeriesPlayerActivity.progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                }
                vlcTvSeriesPlayerActivity.durationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to resume the episode from its saved position. PlayerEventListener calls it on
     * Playing events, but it acts only while showResumeOnStart is set, which it clears at the end.
     */
    public static void showResumeDialog(VlcTvSeriesPlayerActivity activity) {
        try {
            if (activity.showResumeOnStart) {
                try {
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.currentKey = activity.episodeTitle;
                // The resume store is keyed by episodeTitle, the same key that saveWatchProgress
                // writes. The stored value is a millisecond position saved as text and parsed
                // here.
                if (activity.channelStore.getRecentNames().contains(activity.currentKey)) {
                    int channelTime = Integer.parseInt(activity.channelStore.getRecentTime(activity.currentKey));
                    Log.d("PlayerDebug", "channelTime: " + channelTime + " " + activity.playerControl.getDuration());
                    // The dialog is offered only when the saved position lies within the current
                    // length. For example, 600,000 ms saved in a 2,400,000 ms episode qualifies.
                    if (channelTime <= activity.playerControl.getDuration()) {
                        if (activity.mediaPlayer != null) {
                            MediaController.MediaPlayerControl control = activity.playerControl;
                            if (control != null) {
                                // Playback is paused behind the dialog. Setting controlsHidden
                                // ends any controls auto-hide poll, and the icon switches to its
                                // play state to match.
                                control.pause();
                            }
                        }
                        activity.controlsHidden = true;
                        activity.playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        Dialog dialog = new Dialog(activity);
                        View view = HomeActivity.isTvDevice((UiModeManager) activity.getSystemService(UI_MODE_SERVICE), activity.displayMetrics.densityDpi) ? activity.getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null) : activity.getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(view);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button resumeButton = (Button) view.findViewById(R.id.dialog_resume);
                        Button startButton = (Button) view.findViewById(R.id.dialog_start);
                        dialog.setCancelable(true);
                        // The resume button's listener receives the saved millisecond position,
                        // and the start button's listener receives only the dialog. Both classes
                        // are outside this file.
                        resumeButton.setOnClickListener(new SeekAndPlayTvSeriesListener(activity, channelTime, dialog));
                        startButton.setOnClickListener(new PlayAfterDismissTvSeriesListener(activity, dialog));
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    activity.showControls();
                }
                // Cleared here so that later Playing events, after buffering or a pause, do not
                // open the dialog again.
                activity.showResumeOnStart = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes setIconsNotFocusable after seekApplier commits a seek, so focus can again move from
     * the bar down to the icons.
     */
    public static void setIconsFocusable(VlcTvSeriesPlayerActivity activity) {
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
            activity.playNextButton.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One D-pad right press: it adds a step to the forward preview, accelerating on quick repeats.
     * It also stops any held fast forward or rewind repeater and keeps the controls up.
     */
    public final void fastForward() {
        try {
            speedResetPending = true;
            rewindSeekSeconds = 0;
            // The base is captured once per direction change. After a rewind preview it continues
            // from rewindTargetPosition, otherwise from the current playback position.
            if (forwardSpeedPending) {
                if (isRewinding) {
                    seekBasePosition = rewindTargetPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: if");
                } else {
                    seekBasePosition = playerControl.getCurrentPosition();
                    Log.d("ExoTvSeriesPlayerActivi", "forwardThePlaybackSpeedPlease: else");
                }
                forwardSpeedPending = false;
            }
            isFastForwarding = true;
            isRewinding = false;
            forwardRepeating = false;
            rewindRepeating = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // repeated presses within the interval jump further each time
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekResetInterval) {
                // seekCount is read before it is incremented. Quick presses at counts 0 through 5
                // add 10 seconds each, and counts 6 through 10 add 30 seconds each; the later
                // ranges give 60 or 120 seconds.
                if (seekCount >= 0 && seekCount <= 5) {
                    forwardStep = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    forwardStep = 30;
                } else if (seekCount >= 15 && seekCount <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                forwardStep = 10;
                seekCount = 0;
            }
            seekCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            // The first press opens the preview and starts the seekApplier poll. Later presses
            // only push its one-second commit timer back.
            if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                seekTimeoutFired = false;
                new Handler().postDelayed(seekApplier, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
            } else {
                lastTouchTime = SystemClock.uptimeMillis();
            }
            // For example, a base of 60,000 ms and three quick presses of 10 seconds give 30
            // seconds, so the target is 90,000 ms.
            forwardSeekSeconds += forwardStep;
            long target = seekBasePosition + forwardSeekSeconds * 1000;
            forwardTargetPosition = target;
            String durationText;
            // Targets within the length show the target and the remaining time; anything past the
            // end is drawn as the end with nothing remaining.
            if (target <= playerControl.getDuration()) {
                secForward.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                int progressPercent = timeFormatter.progressPercent(target, playerControl.getDuration());
                progressBar.setProgress(progressPercent);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                durationText = timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(playerControl.getDuration() - target);
            } else {
                secForward.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                progressBar.setProgress(100.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                durationText = timeFormatter.formatTime(playerControl.getDuration()) + "/-00:00:00";
            }
            durationLabel.setText(durationText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One D-pad left press: it subtracts a step from the backward preview. It uses the same burst
     * acceleration and seekCount as fastForward, so quick presses in either direction share one
     * burst.
     */
    public final void rewind() {
        try {
            forwardSpeedPending = true;
            forwardSeekSeconds = 0;
            // After a forward preview, rewinding continues from forwardTargetPosition instead of
            // the real position.
            if (speedResetPending) {
                if (isFastForwarding) {
                    seekBasePosition = forwardTargetPosition;
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(seekBasePosition));
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "backwardThePlaybackSpeedPlease: in else");
                    seekBasePosition = playerControl.getCurrentPosition();
                }
                speedResetPending = false;
            }
            isFastForwarding = false;
            isRewinding = true;
            forwardRepeating = false;
            rewindRepeating = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // repeated presses within the interval jump further each time
            if (SystemClock.elapsedRealtime() - lastSeekTime < seekResetInterval) {
                if (seekCount >= 0 && seekCount <= 5) {
                    rewindStep = 10;
                } else if (seekCount >= 5 && seekCount <= 10) {
                    rewindStep = 30;
                } else if (seekCount >= 15 && seekCount <= 20) {
                    rewindStep = 60;
                } else {
                    rewindStep = 120;
                }
            } else {
                rewindStep = 10;
                seekCount = 0;
            }
            seekCount++;
            lastSeekTime = SystemClock.elapsedRealtime();
            // Both branches compute the same target. Only the else branch, taken on the first
            // press, opens the preview layout and starts the seekApplier poll.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                rewindSeekSeconds -= rewindStep;
                long target = seekBasePosition + rewindSeekSeconds * 1000;
                rewindTargetPosition = target;
                // For example, a base of 90,000 ms and two 10-second steps give -20 seconds, so
                // the target is 70,000 ms. From a base of 5,000 ms one step gives -5,000, which is
                // drawn as the start.
                if (target > 0L) {
                    secForward.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progressPercent = timeFormatter.progressPercent(target, playerControl.getDuration());
                    progressBar.setProgress(progressPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText(timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(playerControl.getDuration() - target));
                    return;
                }
                secForward.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            } else {
                seekTimeoutFired = false;
                new Handler().postDelayed(seekApplier, 100L);
                lastTouchTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                rewindSeekSeconds -= rewindStep;
                long target = seekBasePosition + rewindSeekSeconds * 1000;
                rewindTargetPosition = target;
                if (target > 0L) {
                    secForward.setText(timeFormatter.formatTime(target) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    int progressPercent = timeFormatter.progressPercent(target, playerControl.getDuration());
                    progressBar.setProgress(progressPercent);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(target));
                    durationLabel.setText(timeFormatter.formatTime(target) + "/-" + timeFormatter.formatTime(playerControl.getDuration() - target));
                    return;
                }
                secForward.setText("0:00 / " + timeFormatter.formatTime(playerControl.getDuration()));
                progressBar.setProgress(0.0F);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
            }
            durationLabel.setText("0:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next episode of the current season when isM3uSeries is set. It saves the
     * outgoing episode's progress, then relaunches this activity for the new one. The focus
     * argument is passed through as the 'sFocus' extra.
     */
    public final void playNextM3uEpisode(String focus) {
        try {
            Vector<EpisodeItem> episodes = this.episodeList;
            if (episodes != null && !episodes.isEmpty()) {
                // The index is incremented first and undone if it runs past the end. For example,
                // with 5 episodes and index 4 it becomes 5, fails the check and returns to 4, so
                // nothing happens on the last episode.
                if (++episodeIndex < episodeList.size()) {
                    // The stream URL is built as baseUrl/series/username/password/ followed by the
                    // episode id, a dot and its extension.
                    streamUrl = AppConstants.baseUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + episodeList.get(episodeIndex).id + "." + episodeList.get(episodeIndex).extension;
                    // The resume key is rebuilt from playingEpisode so that saveWatchProgress
                    // files the position under the episode that was actually playing. The title
                    // then switches to the new episode's key. For example, 'Show', season 1 and
                    // episode title 'E2' concatenate to 'Show1E2'.
                    episodeTitle = orgName + seasonNumber + playingEpisode;
                    Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + episodeTitle);
                    try {
                        saveWatchProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    episodeTitle = orgName + seasonNumber + episodeList.get(episodeIndex).title;
                    Log.d("ExoTvSeriesPlayerActivi", "playNextM3uPlease: " + episodeTitle);
                    restartWithEpisode(focus, seasonNumber);
                } else {
                    episodeIndex--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves back one episode. When isM3uSeries is set it relaunches this activity; otherwise it
     * saves progress and resolves the previous episode's URL through SeriesUrlTask. At the first
     * episode the index is held at 0 and nothing plays.
     */
    public final void playPreviousEpisode() {
        try {
            if (isM3uSeries) {
                Vector<EpisodeItem> episodes = this.episodeList;
                if (episodes == null || episodes.isEmpty()) {
                    return;
                }
                // Decrementing from 0 gives -1, which fails the check, and the index is reset to
                // 0.
                if (--episodeIndex >= 0) {
                    streamUrl = AppConstants.baseUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + episodeList.get(episodeIndex).id + "." + episodeList.get(episodeIndex).extension;
                    episodeTitle = orgName + seasonNumber + playingEpisode;
                    try {
                        saveWatchProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    episodeTitle = orgName + seasonNumber + episodeList.get(episodeIndex).title;
                    restartWithEpisode("previousepisode", seasonNumber);
                    return;
                }
                episodeIndex = 0;
                return;
            }
            // Without isM3uSeries, both a command and a non-empty episode name list are needed to
            // resolve a URL, so the method returns when either is missing.
            if ((command.isEmpty() || command == null) && seriesEpisodes.isEmpty()) {
                return;
            }
            if (command == null || command.isEmpty()) {
                return;
            }
            if (seriesEpisodes == null || seriesEpisodes.isEmpty()) {
                return;
            }
            if (--episodeIndex < 0) {
                episodeIndex = 0;
                return;
            }
            // The key for the outgoing episode uses the stalkerSeasonNumber string instead of the
            // numeric season, matching the key built by playNextEpisode.
            episodeTitle = orgName + stalkerSeasonNumber + playingEpisode;
            try {
                saveWatchProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            episodeTitle = orgName + stalkerSeasonNumber + seriesEpisodes.get(episodeIndex);
            // The previous episode's URL is resolved off the main thread, using the command and
            // the episode name.
            new SeriesUrlTask("previousepisode", stalkerSeasonNumber, seriesEpisodes).execute(command, seriesEpisodes.get(episodeIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the video surface and its frame so the picture fits the window at the video's display
     * aspect ratio. onNewVideoLayout runs it directly, and playUrl's layout listener runs it after
     * the frame's bounds change.
     */
    public final void updateVideoLayout() {
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        // A zero size means the window is not laid out yet; the frame's layout listener calls
        // again once it is.
        if (screenWidth * screenHeight == 0) {
            Log.e("ExoTvSeriesPlayerActivi", "Invalid surface size");
            return;
        }

        // VLC is told the full window size so its own scaling matches the views.
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        // Until VLC reports a frame size, both views fill their parent and VLC's default aspect
        // ratio and best-fit scale (scale 0) are used.
        if (videoWidth * videoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(lp);
            lp = videoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurfaceFrame.setLayoutParams(lp);
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // A surface still at fill-parent size means the previous pass had no frame size, so VLC's
        // aspect ratio and scale are reset before the exact sizes are set.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double displayWidth = screenWidth;
        double displayHeight = screenHeight;

        int currentOrientation = getResources().getConfiguration().orientation;
        boolean isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor view can report sizes that do not match the current orientation; the
        // dimensions are swapped so that width lines up with the orientation.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            double temp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = temp;
        }

        double videoAspectRatio;
        // Equal numerator and denominator mean square pixels, so the ratio is the visible width
        // over the visible height. Otherwise the width is stretched by the sample aspect ratio.
        // For example, 1440x1080 at 4:3 gives 1440 × 4 / 3 / 1080 ≈ 1.78.
        if (sarDen == sarNum) {
            videoAspectRatio = (double) visibleWidth / visibleHeight;
        } else {
            videoAspectRatio = (double) visibleWidth * sarNum / sarDen / visibleHeight;
        }

        // The picture is fitted inside the window. On a 1920x1080 window (ratio 1.78), a 1.33
        // video keeps the 1080 height and gets a width of 1080 × 1.33 = 1440.
        double screenAspectRatio = displayWidth / displayHeight;
        if (screenAspectRatio < videoAspectRatio) {
            displayHeight = displayWidth / videoAspectRatio;
        } else {
            displayWidth = displayHeight * videoAspectRatio;
        }

        // The surface is sized for the whole decoded frame, not only its visible part. For
        // example, a 1920x1088 frame with 1920x1080 visible on a 1080-high display gets a
        // 1088-high surface, so the cropped rows spill past the frame.
        lp.width = (int) Math.ceil(videoWidth * displayWidth / visibleWidth);
        lp.height = (int) Math.ceil(videoHeight * displayHeight / visibleHeight);

        videoSurface.setLayoutParams(lp);

        // The frame is rounded down while the surface is rounded up, so the surface never ends up
        // smaller than the area it has to cover.
        lp = videoSurfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(displayWidth);
        lp.height = (int) Math.floor(displayHeight);
        videoSurfaceFrame.setLayoutParams(lp);

        videoSurface.invalidate();
    }

    /**
     * Routes icon clicks to their actions. The next icon and the play-next button share one path,
     * and isM3uSeries decides whether the next episode comes from the season list or from a
     * resolved URL.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.backward_icon:
                    rewindSpeedUp();
                    break;
                case R.id.forward_icon:
                    fastForwardSpeedUp();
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
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Sets up the player screen in this order: window and layout, views, focus graph and
     * listeners, then the intent extras. After that come the episode list, labels and logos,
     * playback, the progress loop and, when isM3uSeries is not set, the start report.
     * readIntentExtras has to run before anything reads isM3uSeries or the episode index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get extra system UI hiding here and again whenever the system bars reappear.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoTvSeriesPlayerActivi", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        // A separate layout is inflated when HomeActivity judges the device a TV from its UI mode
        // and screen density.
        setContentView(HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.activity_vlc_tv_series_player_tv : R.layout.activity_vlc_tv_series_player);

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

        timeFormatter = new ProgressCalculator();
        HomeActivity.hideSystemUi(this);
        playbackSpeedText = findViewById(R.id.playback_speed);
        playbackSpeedIcon = findViewById(R.id.playback_speed_img);

        hideSpeedLabel();
        progressBar = findViewById(R.id.progressBar);
        // After one second the bar is stretched to the full width of its row.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(layoutParams);
            }

        }, 1000);
        // Focusing the bar shows its thumb and sets iconsFocused, which lets D-pad left and right
        // seek even while the controls are showing.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iconsFocused = true;
                    progressBar.hideThumb(false);
                    progressBar.invalidate();
                } else {
                    iconsFocused = false;
                    progressBar.hideThumb(true);
                    progressBar.invalidate();
                }
            }
        });
        ageLayout = findViewById(R.id.ageLayout);
        TextView ageText = findViewById(R.id.ageTxt);
        ageLayout.setVisibility(View.GONE);
        favTooltipIcon = findViewById(R.id.fav_tooltip_imgview);
        audioTooltipIcon = findViewById(R.id.audio_tooltip_imgview);
        subtitleTooltipIcon = findViewById(R.id.subtitle_tooltip_imgview);
        aspectTooltipIcon = findViewById(R.id.aspect_tooltip_imgview);
        menuTooltipIcon = findViewById(R.id.menu_tooltip_imgview);
        backTooltipIcon = findViewById(R.id.back_tooltip_imgview);

        playerSeasonEpisode = findViewById(R.id.player_season_episode);

        downArrowLayout = findViewById(R.id.down_arrow_layout);
        backToPlayerLayout = findViewById(R.id.back_to_player_layout);
        ImageView firstDownArrowGif = findViewById(R.id.down_arrow_gif1);
        ImageView secondDownArrowGif = findViewById(R.id.down_arrow_gif2);
        ImageView firstUpArrowGif = findViewById(R.id.up_arrow_gif1);
        ImageView secondUpArrowGif = findViewById(R.id.up_arrow_gif2);

        showDownArrowLayout();
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        secForward = findViewById(R.id.sec_forward);
        resolutionText = findViewById(R.id.channel_resolution);
        channelTvResolutionText = findViewById(R.id.channel_tv_resolution);

        livePoster = findViewById(R.id.live_poster);
        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        pauseMovieName = findViewById(R.id.pause_movie_name);
        pauseMovieSeasonEpisode = findViewById(R.id.pause_movie_season_episode);
        channelLogo = findViewById(R.id.channel_logo);
        vodDescText = findViewById(R.id.vod_desc);
        qualityFullText = findViewById(R.id.vod_quality_full);
        qualityHdText = findViewById(R.id.vod_quality_hd);
        quality4kText = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        movieBack = findViewById(R.id.movie_back);
        movieAudioTrack = findViewById(R.id.movie_audiotrack);
        movieFavourite = findViewById(R.id.movie_favourite);
        movieSubtitle = findViewById(R.id.movie_subtitle);
        movieZoom = findViewById(R.id.movie_zoom);
        movieMenu = findViewById(R.id.movie_menu);
        playNextButton = findViewById(R.id.playNextBtn);
        // The play-next button zooms in when it gains focus and back out when it loses it.
        playNextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        Animation zoomInAnimation = AnimationUtils.loadAnimation(VlcTvSeriesPlayerActivity.this, R.anim.ep_zoom_in);
                        playNextButton.startAnimation(zoomInAnimation);
                    }
                    if (!hasFocus) {
                        Animation zoomOutAnimation = AnimationUtils.loadAnimation(VlcTvSeriesPlayerActivity.this, R.anim.ep_zoom_out);
                        playNextButton.startAnimation(zoomOutAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each top-row icon gets its own focus listener class, constructed with this activity.
        movieFavourite.setOnFocusChangeListener(new FirstOverlayFocusListener(this));
        movieAudioTrack.setOnFocusChangeListener(new SecondOverlayFocusListener(this));
        movieSubtitle.setOnFocusChangeListener(new ThirdOverlayFocusListener(this));
        movieZoom.setOnFocusChangeListener(new FourthOverlayFocusListener(this));
        movieMenu.setOnFocusChangeListener(new FifthOverlayFocusListener(this));
        movieBack.setOnFocusChangeListener(new SixthOverlayFocusListener(this));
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
        playNextButton.setOnClickListener(this);

        // Up from any icon leads to the bar and down from the bar leads to play/pause. Left and
        // right from the bar point back at the bar, so those keys never move focus off it.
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

        // The ends of the icon rows point at each other, so focus wraps around the next and
        // previous icons.
        movieFavourite.setNextFocusLeftId(R.id.next_icon);
        movieBack.setNextFocusRightId(R.id.prev_icon);
        prevIcon.setNextFocusLeftId(R.id.next_icon);
        nextIcon.setNextFocusRightId(R.id.prev_icon);

        // While the icons are unfocusable during a D-pad seek, pressing down keeps focus on the
        // bar. The listener returns false so the key still goes on to normal handling.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (!playPauseIcon.isFocusable()) {
                            progressBar.setNextFocusDownId(R.id.progressBar);
                        }
                    }
                }
                return false;
            }
        });

        progressBar.setNextFocusLeftId(R.id.progressBar);
        progressBar.setNextFocusRightId(R.id.progressBar);
        // Starting state: play icon, controls flagged as not shown, no seek preview, and the
        // resume offer armed for the first Playing event.
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        controlsVisible = false;
        forwardStep = 10;
        rewindStep = 10;
        seekCount = 0;
        forwardSeekSeconds = 0;
        rewindSeekSeconds = 0;
        isFastForwarding = false;
        isRewinding = false;
        showResumeOnStart = true;
        orgName = "";
        iconsFocused = false;
        isM3uSeries = false;

        HashMap<String, Integer> tagIndices = SharedState.tagIndices;
        new CategoryBlockStore(this);

        favouritesStore = new FavouritesStore(this);
        movieDatabase = new MovieDatabase(this);
        seriesDatabase = new SeriesDatabase(this);
        // Overwrites the defaults just set with whatever the intent carries, including
        // isM3uSeries, which the code below depends on.
        readIntentExtras();

        // The favourite key is the server URL followed by the series stream id. favouriteLabel
        // holds the state that toggleFavourite flips.
        if (isM3uSeries) {
            if (favouritesStore != null) {
                Vector<String> favorites = favouritesStore.getAll();

                if (favorites.contains(AppConstants.serverUrl + seriesStreamId)) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    movieFavourite.setBackgroundResource(R.drawable.favourite_red2);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    movieFavourite.setBackgroundResource(R.drawable.favourite1);
                }
            }
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("ExoTvSeriesPlayerActivi", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // For example, a height of 1032 snaps to 1080 and one of 1024 also snaps to 1080; values
        // outside both ranges are kept as reported.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoTvSeriesPlayerActivi", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        VlcTvSeriesPlayerActivity.screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoTvSeriesPlayerActivi", "Width: " + VlcTvSeriesPlayerActivity.screenWidth);
        // Widths between 1850 and 2000 snap to 1920, and widths between 1200 and 1350 snap to
        // 1280.
        if (VlcTvSeriesPlayerActivity.screenWidth > 1850 && VlcTvSeriesPlayerActivity.screenWidth < 2000) {
            VlcTvSeriesPlayerActivity.screenWidth = 1920;
        } else if (VlcTvSeriesPlayerActivity.screenWidth > 1200 && VlcTvSeriesPlayerActivity.screenWidth < 1350) {
            VlcTvSeriesPlayerActivity.screenWidth = 1280;
        }

        videoSurfaceFrame = findViewById(R.id.video_surface_frame);
        videoSurface = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = videoSurface.getHolder();
        Log.d("ExoTvSeriesPlayerActivi", "onCreate: " + VlcTvSeriesPlayerActivity.screenWidth * 9 / 16);

        // The labels are filled once now, and clockUpdater takes over 20 seconds later.
        try {
            vodDay = findViewById(R.id.vod_day);
            vodDate = findViewById(R.id.vod_date);
            vodTime = findViewById(R.id.vod_time);
            Calendar calendar = Calendar.getInstance();
            dayFormat = new SimpleDateFormat("EEEE");
            dateFormat = new SimpleDateFormat("dd.MMMM yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
            vodDay.setText(dayFormat.format(calendar.getTime()));
            vodDate.setText(dateFormat.format(calendar.getTime()));
            vodTime.setText(timeFormat.format(calendar.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
            elapsedMinutes = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The recent store holds the resume positions read by showResumeDialog and written by
        // saveWatchProgress.
        if (channelStore == null) {
            channelStore = new RecentDatabase(this);
        }

        try {
            if (isM3uSeries) {
                episodeList.clear();
                episodeCopy.clear();
                // DataStore.channelsById is keyed by the season number from the extras. A missing
                // season ends this block through the catch, leaving the episode list empty.
                SeasonData season = DataStore.channelsById.get(seasonNumber);
                for (int i = 0; i < season.episodes.size(); i++) {
                    episodeList.add(season.episodes.get(i));
                    episodeCopy.add(season.episodes.get(i));
                }
                // The season list is rebuilt from every key in DataStore.channelsById, each paired
                // with that season's count.
                seasonItems.clear();
                for (Integer key : DataStore.channelsById.keySet()) {
                    int sNum = key;
                    seasonItems.add(new SeasonItem(sNum, DataStore.channelsById.get(sNum).count));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerVodLogo = findViewById(R.id.player_vod_logo);
        playerVodName = findViewById(R.id.player_vod_name);
        playerVodYearGenre = findViewById(R.id.player_vod_year_genre);
        // A missing description shows 'N/A' but is stored as empty, so restartWithEpisode passes
        // on an empty string.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");

        if (description != null && !description.isEmpty()) {
            vodDescText.setText(description);
        } else {
            vodDescText.setText("N/A");
            description = "";
        }

        // The 'name' extra is the resume key for this episode; restartWithEpisode passes the new
        // episode's key here.
        if (getIntent().getExtras().containsKey("name")) {
            episodeTitle = getIntent().getStringExtra("name");
        } else {
            episodeTitle = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            playerVodName.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
            pauseMovieName.setText(getIntent().getStringExtra("orgName"));
        } else {
            playerVodName.setText("");
            orgName = "";
            pauseMovieName.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }
        try {
            RequestBuilder<Drawable> request;
            ImageView target;
            // With the 'isTv' extra, the logo goes into the live poster. Otherwise, with a logo,
            // it is loaded into both the vod logo and the channel logo; without one, the vod logo
            // shows the placeholder.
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
                    ((RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1)).into(playerVodLogo);
                    request = (RequestBuilder) Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                    target = channelLogo;
                } else {
                    request = Glide.with(this).load(R.drawable.placeholderblue1);
                    target = playerVodLogo;
                }
            }
            request.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setDownKeyListeners();
        setGenreAndYear();

        // An index outside the list is caught here and leaves playingEpisode unset.
        try {
            if (isM3uSeries) {
                playingEpisode = episodeList.get(episodeIndex).title;
            } else {
                playingEpisode = seriesEpisodes.get(episodeIndex);
            }
            Log.d("ExoTvSeriesPlayerActivi", "onCreate playingEpisode: " + playingEpisode);
            Log.d("ExoTvSeriesPlayerActivi", "onCreate season number: " + stalkerSeasonNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When isM3uSeries is set, the labels use the numeric season with a 'Season' prefix;
        // otherwise the stalkerSeasonNumber text is shown as it comes.
        try {
            if (isM3uSeries) {
                playerSeasonEpisode.setText("Season " + seasonNumber + " Episode " + playingEpisode);
                pauseMovieSeasonEpisode.setText("Season " + seasonNumber + " Episode " + playingEpisode);
            } else {
                playerSeasonEpisode.setText(stalkerSeasonNumber + " Episode " + playingEpisode);
                pauseMovieSeasonEpisode.setText(stalkerSeasonNumber + " Episode " + playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the six indicator-hiding passes, and after a second hides the sample image.
        speedLabelCounter = 0;
        new Handler().postDelayed(speedLabelHider, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }

        }, 1000);

        // Playback starts here; the resume dialog waits for the player's first Playing event.
        playUrl(streamUrl);

        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        Log.d("ExoTvSeriesPlayerActivi", "updateProgressBar: called...");

        uiHandler.postDelayed(progressUpdater, 500);

        // Dragging the bar seeks immediately instead of going through the preview. The label is
        // refreshed from the player right away rather than waiting for the next progressUpdater
        // pass.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = playerControl.getDuration();

                    Log.d("ExoTvSeriesPlayerActivi", "onProgressChanged: " + seekParams.progress);
                    int seekPosition = timeFormatter.toPosition(seekParams.progress + 1, duration);

                    playerControl.seekTo(seekPosition);
                    long duration2 = playerControl.getDuration();
                    long currentPosition = playerControl.getCurrentPosition();
                    if (currentPosition > duration2) {
                        durationLabel.setText("" + timeFormatter.formatTime(duration2) + "/" + "-" + timeFormatter.formatTime(duration2 - currentPosition));
                    } else {
                        durationLabel.setText("" + timeFormatter.formatTime(currentPosition) + "/" + "-" + timeFormatter.formatTime(duration2 - currentPosition));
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
        // When either the fullscreen or the hide-navigation flag is cleared, tablets hide the
        // system bars again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (isTablet) {
                        HomeActivity.hideSystemUi(VlcTvSeriesPlayerActivity.this);
                    }
                }
            }
        });

        // When isM3uSeries is not set, the start of playback is reported in the background with
        // the vod id and the stream URL.
        try {
            if (!isM3uSeries) {
                new ResolveUrlTask().execute(String.valueOf(vodId), streamUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bar takes focus at start so the first left or right press seeks.
        try {
            getIntent().getExtras().getString("sFocus", "natural");
            progressBar.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before each D-pad seek so focus stays on the bar during the preview; seekApplier
     * undoes it through setIconsFocusable after the commit.
     */
    public final void setIconsNotFocusable() {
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
            playNextButton.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the optional extras into fields; any key that is absent leaves the constructor's
     * default. If the intent has no extras bundle, the first lookup throws and the catch leaves
     * every default in place.
     */
    public final void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (getIntent().getExtras().containsKey("cmd")) {
                command = getIntent().getExtras().getString("cmd");
                getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
                getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("stalkerSeasonNumber")) {
                stalkerSeasonNumber = getIntent().getExtras().getString("stalkerSeasonNumber");
                getIntent().getExtras().getString("stalkerSeasonNumber");
            }
            if (getIntent().getExtras().containsKey("series")) {
                seriesEpisodes = getIntent().getExtras().getStringArrayList("series");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideSpeedLabel() {
        try {
            playbackSpeedIcon.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only when isM3uSeries is set. The current label text is the state: 'add' stores the
     * series key and turns the icon red, and anything else removes the key.
     */
    public final void toggleFavourite() {
        try {
            if (isM3uSeries && favouritesStore != null) {
                Toast toast;
                if (favouriteLabel.equals(getResources().getString(R.string.add_fav))) {
                    favouriteLabel = getResources().getString(R.string.remove_fav);
                    favouritesStore.add(AppConstants.serverUrl + seriesStreamId);
                    movieFavourite.setBackgroundResource(R.drawable.favourite_red2);
                    toast = Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG);
                } else {
                    favouriteLabel = getResources().getString(R.string.add_fav);
                    favouritesStore.remove(AppConstants.serverUrl + seriesStreamId);
                    movieFavourite.setBackgroundResource(R.drawable.favourite1);
                    toast = Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a speed-up starts so the preview runs over paused video. Setting controlsHidden
     * keeps the visible controls from auto-hiding.
     */
    public final void pausePlaybackIfPlaying() {
        try {
            MediaController.MediaPlayerControl control = this.playerControl;
            if (control != null && control.isPlaying()) {
                MediaController.MediaPlayerControl current = this.playerControl;
                if (current != null) {
                    current.pause();
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback, first committing any seek preview on screen. Pausing shows both layouts
     * and keeps them up. Resuming hides the upper layout and shows the controls for a fresh five
     * seconds.
     */
    public void togglePlayPause() {
        try {
            // Zeroing lastTouchTime makes seekApplier's idle check pass, so the previewed target
            // is committed before playback state changes.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = 0L;
                seekApplier.run();
            }
            resetSpeedState();
            MediaController.MediaPlayerControl control = this.playerControl;
            if (control != null) {
                if (control.isPlaying()) {
                    MediaController.MediaPlayerControl current = this.playerControl;
                    if (current != null) {
                        current.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        playPauseIcon.requestFocus();
                        controlsHidden = true;
                    }
                } else {
                    MediaController.MediaPlayerControl current = this.playerControl;
                    if (current != null) {
                        current.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playPauseIcon.requestFocus();
                        // Clearing controlsVisible forces showControls down its branch that
                        // restarts the auto-hide poll.
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces this screen with a new instance for the chosen episode and finishes this one. The
     * new instance rebuilds everything from the extras, which always mark it as isM3uSeries.
     */
    public final void restartWithEpisode(String focus, int season) {
        try {
            Intent intent = new Intent(this, VlcTvSeriesPlayerActivity.class);
            intent.putExtra("url", streamUrl);
            intent.putExtra("description", description);
            intent.putExtra("logo", logoUrl);
            intent.putExtra("name", episodeTitle);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries", "series");
            intent.putExtra("epPos", episodeIndex);
            intent.putExtra("seasonNameNumberIs", season);
            intent.putExtra("isM3uSeries", true);
            intent.putExtra("sFocus", focus);
            intent.putExtra("mGenre", genre);
            intent.putExtra("mYear", year);
            intent.putExtra("series_stream_id", seriesStreamId);
            startActivityForResult(intent, 1002);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next episode when isM3uSeries is not set. It needs a command and the episode
     * names, saves the outgoing episode's progress and resolves the next URL in SeriesUrlTask.
     */
    public final void playNextEpisode(String focus) {
        try {
            if ((command.isEmpty() || command == null) && seriesEpisodes.isEmpty()) {
                return;
            }
            if (command == null || command.isEmpty()) {
                return;
            }
            if (seriesEpisodes == null || seriesEpisodes.isEmpty()) {
                return;
            }
            // Past the last episode the increment is undone, and nothing else happens.
            if (++episodeIndex >= seriesEpisodes.size()) {
                episodeIndex--;
                return;
            }
            episodeTitle = orgName + stalkerSeasonNumber + playingEpisode;
            try {
                saveWatchProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            episodeTitle = orgName + stalkerSeasonNumber + seriesEpisodes.get(episodeIndex);
            new SeriesUrlTask(focus, stalkerSeasonNumber, seriesEpisodes).execute(command, seriesEpisodes.get(episodeIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a URL in a fresh LibVLC player. The previous player is released first, so calling this
     * again replaces playback rather than layering a second player.
     */
    public void playUrl(String url) {
        try {
            Log.d("PlayerDebug", "inside play channel ");
            releasePlayer();
            final ArrayList<String> args = new ArrayList<String>();
            // The options pick the OpenSL ES audio output, turn on audio time stretching and
            // enable verbose logging.
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");
            args.add("-vvv");
            libVlc = new LibVLC(this, args);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // LibVLC sends a single User-Agent and no other header, so the browser agent is
            // set last and is the one sent.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            // Events go to mPlayerListener. The video output is bound to the surface and reports
            // size changes back through onNewVideoLayout.
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(mPlayerListener);
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(videoSurface);
            vout.addCallback(this);
            vout.attachViews(this);
            // setMedia keeps its own reference to the media, so the local one is released right
            // away.
            final Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            media.release();
            mediaPlayer.play();
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(videoSurface);
            // The listener is created once and reused. It removes any pending layout pass before
            // posting a new one, so a burst of bound changes leads to one updateVideoLayout call.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    public final Runnable layoutUpdater = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            handler.removeCallbacks(layoutUpdater);
                            handler.post(layoutUpdater);
                        }
                    }
                };
            }
            videoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a small menu whose buttons open the audio, subtitle and aspect ratio dialogs. Its exit
     * button only closes the menu.
     */
    public void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.player_menu_tv, null) : getLayoutInflater().inflate(R.layout.player_menu, null);
            Button audioTrackButton = (Button) view.findViewById(R.id.audio_track_bt);
            Button subtitleTrackButton = (Button) view.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioButton = (Button) view.findViewById(R.id.aspect_ratio_bt);
            Button exitButton = (Button) view.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectRatioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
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
     * Releases the player, detaches its video output and releases LibVLC. Clearing libVlc is what
     * tells onResume that playback must be started again.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        mediaPlayer.release();
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Returns seeking to its idle state: 1x speed, both first-press flags armed, both repeaters
     * stopped and the speed label hidden. The base-capture flags are re-armed 150 ms later, so a
     * repeater tick within that window still uses the old base.
     */
    public final void resetSpeedState() {
        isFastForwarding = false;
        isRewinding = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedResetPending = true;
                forwardSpeedPending = true;
                Log.d("ExoTvSeriesPlayerActivi", "run: reseet please");
            }
        }, 150L);
        playbackSpeed = 1.0f;
        forwardFirstPress = true;
        rewindFirstPress = true;
        forwardRepeating = false;
        rewindRepeating = false;
        hideSpeedLabel();
    }

    /**
     * Saves the resume position for the key in episodeTitle and records the season and episode as
     * the last one watched. It also sets isFinishing, which stops the clock and progress loops,
     * since every caller is about to leave this screen.
     */
    public final void saveWatchProgress() {
        try {
            isFinishing = true;
            String key = episodeTitle;
            long currentPosition = playerControl.getCurrentPosition();
            Log.d("ExoTvSeriesPlayerActivi", "back: " + key + " " + currentPosition + " " + playerControl.getDuration());
            // A negative length means the length is unknown, so no position is stored; the
            // watched-episode record below is still written.
            if (playerControl.getDuration() < 0) {
                Log.d("ExoTvSeriesPlayerActivi", "saveMovieLastTime: do nothing...");
            } else if (channelStore.getRecentNames().contains(key)) {
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: update timing " + currentPosition);
                // Positions of one minute or less are not saved. For example, 45,000 ms is skipped
                // and 90,000 ms is stored; an existing entry is updated and a new one also records
                // the length.
                if (currentPosition > 60000L) {
                    channelStore.updateRecentTime(key, String.valueOf(currentPosition));
                }
            } else if (currentPosition > 60000L) {
                channelStore.insertRecent(key, String.valueOf(currentPosition), String.valueOf(playerControl.getDuration()));
                Log.d("ExoTvSeriesPlayerActivi", "onKeyDown: add timing " + currentPosition + " " + playerControl.getDuration());
            }
            // isM3uSeries decides which store records the last watched episode: the series store
            // with the numeric season, or the movie store with the stalkerSeasonNumber text.
            if (isM3uSeries) {
                saveSeriesRecent(orgName, String.valueOf(seasonNumber), playingEpisode);
            } else {
                saveStalkerRecent(orgName, stalkerSeasonNumber, playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the key listeners pass every key on to the default handling
    public final void setDownKeyListeners() {
        try {
            prevIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            backwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            playPauseIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            forwardIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            nextIcon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieFavourite.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieAudioTrack.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieSubtitle.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieZoom.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieMenu.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            movieBack.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the rewind speed through 2, 4, 8, 16 and 32, then back to 2, pausing playback first.
     * The first press after a reset calls resetSpeedState, so switching from fast forward starts
     * again at 2x.
     */
    public final void rewindSpeedUp() {
        try {
            if (rewindFirstPress) {
                resetSpeedState();
                rewindFirstPress = false;
            }

            try {
                pausePlaybackIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedIcon.setBackgroundResource(R.drawable.backward_playback);
            // Only the 1x-to-2x step starts the repeater. Later steps only change playbackSpeed,
            // which rewindSeek reads as its step on the next tick.
            if (playbackSpeed == 1.0f) {
                setPlaybackSpeed(2.0f);
                rewindRepeating = true;
                new Handler().postDelayed(rewindRepeater, 300);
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
     * Forward counterpart of rewindSpeedUp. The speed value is shared, and this button's
     * first-press flag is still armed after rewinding, so a switch of direction resets to 2x.
     */
    public final void fastForwardSpeedUp() {
        try {
            if (forwardFirstPress) {
                resetSpeedState();
                forwardFirstPress = false;
            }
            try {
                pausePlaybackIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedIcon.setBackgroundResource(R.drawable.forward_playback);
            if (playbackSpeed == 1.0f) {
                setPlaybackSpeed(2.0f);
                forwardRepeating = true;
                new Handler().postDelayed(fastForwardRepeater, 300);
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
     * Only records the multiplier and updates the speed label; playback rate in VLC is left
     * unchanged. A value outside 1, 2, 4, 8, 16 and 32 is stored but leaves the label as it was.
     */
    public final void setPlaybackSpeed(float speed) {
        if (playerControl != null) {
            playbackSpeed = speed;
            if (speed == 1.0f) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedLabelHidden) {
                            hideSpeedLabel();
                            speedLabelHidden = true;
                        }
                    }
                }, 1500);
            } else {
                String label;
                if (speed == 2.0f) {
                    speedLabelHidden = false;
                    label = " x 2";
                } else if (speed == 4.0f) {
                    speedLabelHidden = false;
                    label = " x 4";
                } else if (speed == 8.0f) {
                    speedLabelHidden = false;
                    label = " x 8";
                } else if (speed == 16.0f) {
                    speedLabelHidden = false;
                    label = " x 16";
                } else {
                    if (speed != 32.0f) {
                        return;
                    }
                    speedLabelHidden = false;
                    label = " x 32";
                }
                playbackSpeedText.setText(label);
                showSpeedLabel();
            }
        }
    }

    /**
     * Lists four fixed ratios, rebuilt on each opening. Tapping one applies it to VLC by its ratio
     * string, and the dialog stays open for further choices.
     */
    public void showAspectRatioDialog() {
        try {
            if (aspectRatios != null && mediaPlayer != null) {
                aspectRatios.clear();
                aspectRatios.add(new AspectRatioItem("16:9"));
                aspectRatios.add(new AspectRatioItem("16:10"));
                aspectRatios.add(new AspectRatioItem("4:3"));
                aspectRatios.add(new AspectRatioItem("5:4"));
                Dialog dialog = new Dialog(this);
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                View view = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview_tv, null) : getLayoutInflater().inflate(R.layout.aspect_ratio_vlc_listview, null);
                ListView optionListView = (ListView) view.findViewById(R.id.series_ep_listview);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                optionListView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new AspectRatioAdapter2(aspectRatios, VlcTvSeriesPlayerActivity.this) : new AspectRatioAdapter(aspectRatios, VlcTvSeriesPlayerActivity.this));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.setAspectRatio(aspectRatios.get(i).ratio);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists VLC's audio tracks by id and name. A tap selects that track id and closes the dialog.
     * With no player, the list is not refreshed before it is shown.
     */
    public void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription[] audioTrackList = mediaPlayer.getAudioTracks();
                if (audioTrackList != null) {
                    for (int i = 0; i < audioTrackList.length; i++) {
                        MediaPlayer.TrackDescription description = audioTrackList[i];
                        audioTracks.add(new AudioTrackItem(description.id, description.name));
                    }
                    Log.d("ExoTvSeriesPlayerActivi", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoTvSeriesPlayerActivi", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            final Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View view = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null) : getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            ListView optionListView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            optionListView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new AudioTrackAdapter2(audioTracks, VlcTvSeriesPlayerActivity.this) : new AudioTrackAdapter(audioTracks, VlcTvSeriesPlayerActivity.this));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (!audioTracks.isEmpty() && mediaPlayer != null) {
                            int audioTrackId = audioTracks.get(i).id;
                            mediaPlayer.setAudioTrack(audioTrackId);
                        }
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

    /**
     * Shows the down-arrow hint and hides the back-to-player hint.
     */
    public final void showDownArrowLayout() {
        try {
            downArrowLayout.setVisibility(View.VISIBLE);
            backToPlayerLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showSpeedLabel() {
        try {
            playbackSpeedIcon.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving. OK saves the resume position and watched episode, then finishes; cancel
     * only closes the dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button okButton = (Button) view.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        saveWatchProgress();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Lists VLC's subtitle tracks by id and name. A tap selects that track id, and the dialog
     * stays open.
     */
    public void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] subtitleTrackList = mediaPlayer.getSpuTracks();
                if (subtitleTrackList != null) {
                    for (int i = 0; i < subtitleTrackList.length; i++) {
                        MediaPlayer.TrackDescription description = subtitleTrackList[i];
                        Log.d("ExoTvSeriesPlayerActivi", "playChannel: " + description.id + " " + description.name);
                        subtitleTracks.add(new SubtitleTrackItem(description.id, description.name));
                    }
                    Log.d("ExoTvSeriesPlayerActivi", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoTvSeriesPlayerActivi", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            Dialog dialog = new Dialog(this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View view = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null) : getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            ListView optionListView = (ListView) view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            optionListView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new VlcSubtitleAdapter(subtitleTracks, VlcTvSeriesPlayerActivity.this) : new SubtitleAdapter(subtitleTracks, VlcTvSeriesPlayerActivity.this));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (!subtitleTracks.isEmpty() && mediaPlayer != null) {
                            int subtitleTrackId = subtitleTracks.get(i).id;
                            mediaPlayer.setSpuTrack(subtitleTrackId);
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
     * When isM3uSeries is set, shows the year and genre extras joined by three spaces, for example
     * '2019   Drama'. They are kept in fields so restartWithEpisode can pass them on. Otherwise
     * the label is emptied.
     */
    public final void setGenreAndYear() {
        try {
            String yearGenre;
            if (isM3uSeries) {
                if (getIntent().getExtras().containsKey("mGenre")) {
                    genre = getIntent().getExtras().getString("mGenre");
                }
                if (getIntent().getExtras().containsKey("mYear")) {
                    year = getIntent().getExtras().getString("mYear");
                }
                yearGenre = year + "   " + genre;
            } else {
                yearGenre = "";
            }
            playerVodYearGenre.setText(yearGenre);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is wrapped by LocaleContextWrapper before the activity uses it, so
     * resources are resolved through that wrapper.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * When the controls are already shown, this only refreshes the timestamp, which pushes the
     * auto-hide back by five seconds. Otherwise it shows them and starts a new controlsHider poll.
     */
    public void showControls() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && controlsVisible) {
            lastControlsTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsVisible = true;
            new Handler().postDelayed(controlsHider, 200);
            lastControlsTouch = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the series record when the name already exists and inserts one otherwise, so each
     * series has one last-watched entry.
     */
    public final void saveSeriesRecent(String name, String season, String episode) {
        try {
            SeriesDatabase database = this.seriesDatabase;
            if (database != null) {
                if (database.hasSeries(name)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + name + " " + season + " " + episode);
                    this.seriesDatabase.updateSeason(name, season, episode);
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + name + " " + season + " " + episode);
                    this.seriesDatabase.insertEpisode(name, season, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same update-or-insert for the movie store, keyed by name, with the season and episode given
     * as text.
     */
    public final void saveStalkerRecent(String name, String season, String episode) {
        try {
            MovieDatabase database = this.movieDatabase;
            if (database != null) {
                if (database.hasVod(name)) {
                    Log.d("ExoTvSeriesPlayerActivi", "update please..." + name + " " + season + " " + episode);
                    this.movieDatabase.updateVod(name, season, episode);
                } else {
                    Log.d("ExoTvSeriesPlayerActivi", "add please..." + name + " " + season + " " + episode);
                    this.movieDatabase.insertVod(name, season, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the screen finishing so the polling loops stop, then releases the player.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        isFinishing = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * BACK first ends a speed-up through togglePlayPause, then hides visible controls, and only
     * then asks whether to exit. Left and right seek when the controls are hidden or the bar has
     * focus, and otherwise only show the controls. Branches that do not return on their own still
     * pass the key to the default handling at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;
                showDownArrowLayout();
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
            Log.d("ExoTvSeriesPlayerActivi", "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // When one of these icons holds focus, the center key is consumed here. Only when
            // nothing listed has focus, for example the bar, does it toggle playback.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused() || backwardIcon.isFocused() || movieFavourite.isFocused() || movieAudioTrack.isFocused() || movieSubtitle.isFocused() || movieZoom.isFocused() || movieBack.isFocused() || movieMenu.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (playerControlsLayout.getVisibility() == View.GONE || iconsFocused) {
                setIconsNotFocusable();
                rewind();
            } else {
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (playerControlsLayout.getVisibility() == View.GONE || iconsFocused) {
                setIconsNotFocusable();
                fastForward();
            } else {
                showControls();
            }
        } else if (keyCode != AppConstants.keyRewind && keyCode != AppConstants.keyFastForward) {
            if (keyCode == AppConstants.keyStop) {
                try {
                    if (playerControl != null) {
                        showExitDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyInfo) {
                try {
                    // The info key toggles both layouts together. Setting controlsHidden in both
                    // cases ends any auto-hide poll, so the chosen state stays.
                    if (playerUpperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE) {
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playerControlsLayout.setVisibility(View.GONE);
                        controlsHidden = true;
                    } else {
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                    controlsVisible = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyFavourite) {
                toggleFavourite();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The center key's release is consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoTvSeriesPlayerActivi", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * LibVLC reports the decoded and visible frame size and the sample aspect ratio here. The
     * values are stored for updateVideoLayout, and the resolution and quality labels are
     * refreshed. Everything is skipped if the two resolution labels are missing.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (channelTvResolutionText != null && resolutionText != null) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();
                if (this.visibleWidth != 0 && this.visibleHeight != 0) {
                    resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                    channelTvResolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    resolutionText.setText("");
                    channelTvResolutionText.setText("");
                }
            }

            try {
                // 'white' dims all three quality labels, 'hd' lights HD only, 'fullhd' lights HD
                // and Full, and '4k' lights all three. Any other label leaves the colours as they
                // were.
                String quality = StreamApi.qualityLabel(visibleWidth);
                if (quality.equals("white")) {
                    qualityHdText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    qualityFullText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    quality4kText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("hd")) {
                    qualityHdText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    qualityFullText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    quality4kText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("fullhd")) {
                    qualityHdText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    qualityFullText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    quality4kText.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("4k")) {
                    qualityHdText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    qualityFullText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    quality4kText.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speed state is reset and the player released, so playback restarts from streamUrl when the
     * screen returns. When isM3uSeries is not set, the stop is reported in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resetSpeedState();
            Log.d("ExoTvSeriesPlayerActivi", "onPause: called");
            releasePlayer();
            if (!isM3uSeries) {
                new StopPlaybackTask().execute(new Integer[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls and starts the stream again. This runs before onResume, which then finds
     * libVlc set and does not start a second time.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        try {
            resetSpeedState();

            Log.d("ExoTvSeriesPlayerActivi", "onRestart exomoviesplayer: called");
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            playUrl(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback only if no player exists, for example after onPause released it. On first
     * launch onCreate has already started it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoTvSeriesPlayerActivi", "onResume: exomovies player");
        if (libVlc == null) {
            playUrl(streamUrl);
        }
    }

    /**
     * Surface lifetime needs no handling here; sizing is driven by onNewVideoLayout.
     */
    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Turns LibVLC player events into screen updates: resolution and quality on Playing, the
     * resume offer, the next episode at the end and a toast on error. Other events are only
     * logged.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcTvSeriesPlayerActivity> activityRef;

        public PlayerEventListener(VlcTvSeriesPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcTvSeriesPlayerActivity activity = activityRef.get();
            String message;
            switch (event.type) {
                case MediaPlayer.Event.Opening:
                    message = "onEvent: Opening ";
                    break;
                case MediaPlayer.Event.Buffering:
                    message = "onEvent: Bufferig";
                    break;
                case MediaPlayer.Event.Playing:
                    try {
                        int videoTrackWidth = 0;
                        // The resolution comes from the current video track; with no track, both
                        // labels are cleared and the quality lookup gets width 0.
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            videoTrackWidth = videoTrack.width;
                            int height = videoTrack.height;
                            resolutionText.setText(videoTrackWidth + " x " + height);
                            channelTvResolutionText.setText(videoTrackWidth + " x " + height);
                        } else {
                            resolutionText.setText("");
                            channelTvResolutionText.setText("");
                        }
                        try {
                            String quality = StreamApi.qualityLabel(videoTrackWidth);
                            if (quality.equals("white")) {
                                qualityHdText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                qualityFullText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                quality4kText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                            } else if (quality.equals("hd")) {
                                qualityHdText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFullText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                quality4kText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                            } else if (quality.equals("fullhd")) {
                                qualityHdText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFullText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                quality4kText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.colorMoreDarkGrey));
                            } else if (quality.equals("4k")) {
                                qualityHdText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                qualityFullText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                                quality4kText.setTextColor(ContextCompat.getColor(VlcTvSeriesPlayerActivity.this, R.color.fastlane_background));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on every Playing event, but showResumeDialog acts only the first time.
                    try {
                        showResumeDialog(VlcTvSeriesPlayerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    message = "onEvent: playing";
                    break;
                case MediaPlayer.Event.Paused:
                    message = "onEvent: pause";
                    break;
                case MediaPlayer.Event.Stopped:
                    message = "onEvent: stopped.";
                    break;
                // At the end the player is released, the episode's resume entry is deleted so it
                // starts from the beginning next time, and the next episode follows.
                case MediaPlayer.Event.EndReached:
                    Log.d("ExoTvSeriesPlayerActivi", "MediaPlayerEndReached");
                    releasePlayer();
                    try {
                        // the finished episode needs no resume position any more
                        String key = episodeTitle;
                        if (channelStore.getRecentNames().contains(key)) {
                            channelStore.deleteRecent(key);
                        }
                        Log.d("ExoTvSeriesPlayerActivi", "checkIfNextEpisodeAvailableToPlay: " + key);
                        if (isM3uSeries) {
                            playNextM3uEpisode("naturalepisode");
                        } else {
                            playNextEpisode("naturalepisode");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // The error toast is shown through the weak reference to the activity.
                case MediaPlayer.Event.EncounteredError:
                    Log.d("ExoTvSeriesPlayerActivi", "onEvent: error");
                    Toast toast = Toast.makeText(activity, "Streamxxxx error...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                default:
                    return;
            }
            Log.d("ExoTvSeriesPlayerActivi", message);
        }
    }

    /**
     * Resolves an episode's stream URL in the background, using the command and episode name given
     * to execute, and stores the result in streamUrl.
     */
    public class SeriesUrlTask extends AsyncTask<String, Void, String> {
        public SeriesUrlTask(String focus, String seasonNumber, ArrayList<String> seriesEpisodes) {
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                String resolvedUrl = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, param[0], param[1], "");
                streamUrl = resolvedUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Intent intent = new Intent(VlcTvSeriesPlayerActivity.this, VlcTvSeriesPlayerActivity.class);
                intent.putExtra("url", streamUrl);
                throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the end of playback to the address in UrlHolderRunnable.url, off the main thread.
     */
    public class StopPlaybackTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... args) {
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Reports the start of playback with the vod id and stream URL, off the main thread, when
     * isM3uSeries is not set.
     */
    public class ResolveUrlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
