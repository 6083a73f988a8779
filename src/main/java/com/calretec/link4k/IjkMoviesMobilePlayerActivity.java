/*
 * Plays one video stream full screen through an IjkVideoView, with custom overlay controls instead
 * of a MediaController. onCreate reads the intent, sizes the view, registers this activity as the
 * prepared, error and completion listener, and starts the stream plus two repeating tasks: the
 * clock and the progress updater. Left and right keys build up a seek offset that a polling
 * runnable applies once the keys go quiet. The static resumeStore keeps one saved position per
 * title: the back key saves or deletes it, completion deletes it, and the first prepare offers to
 * resume from it. Picking an audio language restarts the same URL, then seeks back and reselects
 * the track once the player reports its tracks.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.warkiz.widget.IndicatorSeekBar;

import app.ui.LocaleContextWrapper;
import app.ui.RecentDatabase;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import app.util.ProgressCalculator;

/**
 * The player callbacks reach this class only because onCreate passes this to videoView's error,
 * completion and prepared setters. The activity is therefore both the screen and the player
 * listener, and all its fields are read and written on the main thread.
 */
public class IjkMoviesMobilePlayerActivity extends Activity implements IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    /**
     * Every play, pause, seek, position and duration call goes through this view, so most methods
     * here assume onCreate has already assigned it.
     */
    public IjkVideoView videoView;
    public MediaController mediaController;
    /**
     * Created in the constructor and used for hideControlsRunnable and progressUpdater.
     * removeCallbacks on it only cancels posts made through this handler, not those made through
     * the throwaway Handler instances used elsewhere.
     */
    public Handler handler;

    /**
     * Uptime in milliseconds of the latest left or right key press; hideControlsRunnabled waits
     * until more than 1000 ms have passed since this value.
     */
    public long lastSeekTime;

    /**
     * Each arrow key sets its own flag and clears the other, so at most one of these is true while
     * a seek is pending.
     */
    public boolean seekingForward;
    public boolean seekingBackward;
    public String url;

    /**
     * Turns millisecond positions into label text (formatTime), into the 0 to 100 seek bar value
     * (progressPercent), and back into a position (toPosition). It is assigned in onCreate before
     * playback and the progress loop start.
     */
    public ProgressCalculator timeFormatter;


    public TextView totalTimeView;

    public TextView currentTimeView;

    public ImageView playButton;
    public ImageView playPauseView;

    public LinearLayout controlsLayout;
    public LinearLayout seekOverlayLayout;
    public RelativeLayout upperLayout;

    public IndicatorSeekBar seekBar;

    public TextView seekTextView;

    /**
     * Set in onCreate and cleared at the end of the first onPrepared, so the resume dialog is
     * offered once per activity even when a language switch prepares the stream again.
     */
    public boolean firstPlayback;

    // Recent database
    public static RecentDatabase resumeStore;
    /**
     * channelTitle comes from the name extra, or is empty when that extra is absent, and is the
     * key under which resume positions are stored; channelName is copied from it in onPrepared.
     */
    public String channelName;
    public String channelTitle;

    /**
     * Filled in onCreate with the display size rounded to common values; the video view itself is
     * sized from HomeActivity's fields of the same names.
     */
    public static int screenWidth;
    public static int screenHeight;

    public TextView resolutionView;
    public LinearLayout vodLayout;
    public ImageView logoView;
    public ImageView livePosterView;
    public TextView vodNameView;

    /**
     * Rebuilt together by the info listener in onPrepared: the list holds the languages in track
     * order for the dialog, and the map holds language to track index. With duplicate languages
     * the list keeps both rows but the map keeps the later index, so both rows select that later
     * track.
     */
    public ArrayList<String> audioLanguages = new ArrayList<String>();
    public HashMap<String, Integer> languageTrackIndexes = new HashMap<String, Integer>();

    /**
     * Set when a language is picked in the dialog. onPrepared seeks to resumeMillis, and the info
     * listener selects savedAudioTrack, both only while restoreAudioTrack is true; no code here
     * sets it back to false.
     */
    public int resumeMillis;
    public boolean restoreAudioTrack;
    public int savedAudioTrack;

    public IjkMediaPlayer ijkPlayer;
    /**
     * Pending seek offsets in seconds: right adds 10 to forwardSeconds, left subtracts 10 from
     * backwardSeconds, so backwardSeconds is zero or negative. hideControlsRunnabled applies them
     * and sets both back to 0.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public String currentTimeText = "";
    public String totalTimeText = "";
    public boolean isTablet;
    public int episodePosition;
    /**
     * Set in onDestroy and on a back press that leaves the player; clockUpdater and
     * progressUpdater stop rescheduling once it is true.
     */
    public boolean stopped;
    /**
     * Becomes true when the polling runnable applies a seek, which ends its polling; the first
     * arrow press of a new seek resets it to false.
     */
    public boolean seekScheduled;
    /**
     * Counts runs of seekTask, which stops rescheduling itself once this reaches 5.
     */
    public int hideAttempts;
    public TextView dateTimeView;

    // Set when playback fails, so completion does not clear the resume entry
    public boolean playbackFailed;

    // Set when onPause paused a playing video, so onResume starts it again
    private boolean pausedInBackground;

    //Constructor...(For the Class)...
    public IjkMoviesMobilePlayerActivity() {
        //Handler for the progress updates and for hiding the controls...
        handler = new Handler();
    }

    /**
     * Rewrites the date and time label, then reposts itself on a new Handler every 20 seconds
     * until stopped is set. onCreate fills the label once and posts the first run.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat currentDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(currentTime.format(cal.getTime()) + " | " + currentDate.format(cal.getTime()));
                }
                // Without this check the clock would keep reposting itself after the activity is
                // destroyed.
                if (!stopped)
                    new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception e) {
                Log.d("Nemo", "Exception in setTime");
            }
        }
    };

    /**
     * Called from onPrepared, onError and onCompletion; only on tablets does it hide the system
     * bars again through HomeActivity.
     */
    public void resetUi() {
        if (isTablet) {
            //noinspection deprecation
            HomeActivity.hideSystemUi(IjkMoviesMobilePlayerActivity.this);
        }
    }

    /**
     * Every resource and string lookup in this activity goes through the context returned by
     * LocaleContextWrapper.wrap, not through the raw base context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Starts or restarts the stream at the given URL with two fixed user agent headers. It clears
     * playbackFailed first, so a completion after this new attempt can delete the resume entry
     * again. Exceptions are logged rather than thrown.
     */
    public void playChannel(String mUrlChannels, boolean resume) {
        try {
            Log.d("ExoMoviesMobilePlayerA", "playChannel: " + resume);
            playbackFailed = false;
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 " +
                    "(KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headerMap.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            // The controller is built only once. Its show() is overridden to call hide(), so it
            // never appears; onCreate also passes null to setMediaController, so the overlay
            // layouts act as the controls.
            if (mediaController == null) {
                // create an object of media controller class
                mediaController = new MediaController(IjkMoviesMobilePlayerActivity.this, true) {
                    @Override
                    public void show() {
                        hide();
                    }
                };
                mediaController.hide();
            }
            // Preparation runs asynchronously: onPrepared, or onError on failure, follows through
            // the listeners registered in onCreate.
            videoView.setVideoURI(Uri.parse(mUrlChannels), headerMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this lists the audio languages found in the stream. Choosing one reopens
     * the current URL and restores the position and track once the new stream is prepared.
     */
    public final void showEpisodeDialog() {
        try {
            final Dialog dialog = new Dialog(IjkMoviesMobilePlayerActivity.this);
            LayoutInflater dialogInflator = getLayoutInflater();
            View dialogView = dialogInflator.inflate(R.layout.series_episode_listview, null);
            ListView episodeListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter keeps a reference to audioLanguages itself, so rows show whatever the
            // info listener last put in that list.
            EpisodeAdapter adapter = new EpisodeAdapter(IjkMoviesMobilePlayerActivity.this, R.layout.series_episode_listitems, audioLanguages);
            episodeListView.setAdapter(adapter);

            episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position is read before stopPlayback, so onPrepared can seek back to
                        // it after the reload.
                        resumeMillis = (int) videoView.getCurrentPosition();
                        restoreAudioTrack = true;
                        // Both collections are filled in the same loop, so each listed language
                        // has an index; with duplicate languages this returns the index stored
                        // last.
                        int num = languageTrackIndexes.get(audioLanguages.get(position));
                        savedAudioTrack = num;
                        // Stopping and then setting the same URI with the same headers reloads the
                        // stream; the track switch itself happens later in the info listener set
                        // in onPrepared.
                        videoView.stopPlayback();
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 " +
                                "(KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headerMap.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(IjkMoviesMobilePlayerActivity.this.url), headerMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes after any choice, even if the reload threw.
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps togglePlayPause so that a failure is logged instead of crashing the activity.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the controls are already visible, so repeated calls don't move focus again.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * Posts a new hide without cancelling earlier ones, so the earliest pending hide wins;
     * onUserInteraction removes pending hides before it posts its own.
     */
    public void scheduleControlsHide() {
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Hides only the lower controls; upperLayout keeps whatever visibility togglePlayPause gave
     * it.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Every key or touch restarts the five second countdown, so the controls hide five seconds
     * after the last interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(hideControlsRunnable);
        scheduleControlsHide();
    }

    /**
     * Same body as the language dialog entry point, with exceptions logged.
     */
    public void languageOptions(View view) {
        try {
            showEpisodeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies the accumulated seek once the arrow keys have been idle for a second
    public Runnable hideControlsRunnabled = new Runnable() {
        // Reposts itself every 100 ms on new Handlers while presses keep arriving. Example:
        // presses at 0 ms and 400 ms put lastSeekTime at 400, so the seek is applied on the first
        // poll after 1400 ms, about 1500 ms.
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - lastSeekTime > 1000) {
                    // Set before the seek is applied; this value ends the polling, because the
                    // else branch below only reposts while it is false.
                    seekScheduled = true;
                    if (seekTextView != null) {
                        if (seekingForward) {
                            if (videoView != null) {
                                int pos = (int) videoView.getCurrentPosition();
                                // Example: position 60000, forwardSeconds 3 presses = 30, duration
                                // 600000: 90000 fits, so forwardSeconds becomes 30000 and the
                                // player seeks to 90000. If the target passes the end, it seeks to
                                // the duration.
                                if ((pos + forwardSeconds * 1000) <= videoView.getDuration()) {
                                    forwardSeconds = forwardSeconds * 1000;
                                    videoView.seekTo(pos + forwardSeconds);
                                } else {
                                    videoView.seekTo((int) videoView.getDuration());
                                }
                            }
                        }

                        // backwardSeconds is negative. Example: position 90000 after two left
                        // presses gives -20, which becomes -20000, and the player seeks to 70000.
                        if (seekingBackward) {
                            if (videoView != null) {
                                int pos = (int) videoView.getCurrentPosition();
                                if ((pos + backwardSeconds) <= videoView.getDuration()) {
                                    backwardSeconds = backwardSeconds * 1000;
                                    videoView.seekTo(pos + backwardSeconds);
                                } else {
                                    videoView.seekTo((int) videoView.getDuration());
                                }
                            }
                        }
                        // Clearing both offsets and flags makes the next arrow press start a fresh
                        // count. Hiding the overlay lets progressUpdater write the labels and bar
                        // again.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekOverlayLayout.setVisibility(View.GONE);
                        if (seekBar != null) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // The controls stay up for five seconds after a seek so the new position
                        // can be read.
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!seekScheduled) {
                    new Handler().postDelayed(hideControlsRunnabled, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * playbackFailed is set first, so if a completion callback follows this error, the saved
     * resume position is kept. Returning false leaves the error unhandled for the player.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playbackFailed = true;
        resetUi();
        try {
            Toast.makeText(IjkMoviesMobilePlayerActivity.this, "This stream is currently offline. It will be back soon", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A normal end deletes the title's resume entry, so the next launch starts from the beginning;
     * after an error the entry is left alone.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        resetUi();
        try {
            if (!playbackFailed) {
                // Playback finished, so drop the saved resume position
                List<String> channelNames =
                        resumeStore.getRecentNames();
                if (channelNames.contains(channelTitle)) {
                    resumeStore.deleteRecent(channelTitle);
                }
                playbackFailed = false;
                if (videoView != null)
                    videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting stopped ends the clock and progress loops, and playback is stopped before the
     * activity is torn down.
     */
    @Override
    public void onDestroy() {
        stopped = true;
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }

    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows both layouts and a play icon; starting hides both and shows a pause icon. The
     * icons therefore show the action the next toggle will take.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseView.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseView.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The center key is consumed on release so that only onKeyDown toggles playback for it.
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
     * Back with visible controls only hides them and the sample image. Otherwise it stores or
     * clears the resume position and then falls through to super, which lets the framework handle
     * back as usual. Other keys add behavior and also reach super at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView imageView = (ImageView) findViewById(R.id.sample100_img);
                imageView.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    stopped = true;

                    String channelNAmeIs = channelTitle;
                    long current_position = videoView.getCurrentPosition();
                    Log.d("ExoMoviesMobilePlayerA", "back: " + channelNAmeIs + " " + current_position + " " + videoView.getDuration());

                    // Within the last minute the entry is deleted. Example: duration 5400000,
                    // position 5350000 is at or past 5340000, so the entry is dropped. Earlier
                    // positions are saved only past the first minute, so 45000 saves or updates
                    // nothing.
                    if ((videoView.getDuration() >= 0)) {
                        if ((current_position >= ((int) videoView.getDuration() - 60000)) && (videoView.getDuration() != -1)) {
                            //Check if channelname already in the database, if so delete...
                            List<String> channelNames = resumeStore.getRecentNames();
                            if (channelNames.contains(channelNAmeIs)) {
                                resumeStore.deleteRecent(channelNAmeIs);
                            }
                            Log.d("ExoMoviesMobilePlayerA", "onKeyDown: last minute...");
                        } else {
                            //Check if channelname is already in the database...
                            //If in database then update time, else add channelname to database...
                            List<String> channelNames = resumeStore.getRecentNames();
                            // An existing title gets its time updated, and a new title is added;
                            // both store the position as a decimal string in milliseconds.
                            if (channelNames.contains(channelNAmeIs)) {
                                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + current_position);
                                if (current_position > 60000) {
                                    resumeStore.updateRecentTime(channelNAmeIs, String.valueOf(current_position));
                                }
                            } else {
                                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + current_position);
                                if (current_position > 60000) {
                                    resumeStore.addRecent(channelNAmeIs, String.valueOf(current_position));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returning true keeps the menu key from the default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            // The menu key is consumed
            return true;
        }

        // Up and down only reveal the controls and restart the hide timer, then still reach super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        }

        // The toggle happens on key down; onKeyUp swallows the matching release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            //If center button is pressed, play/pause video accordingly...
            togglePlayPause();
        }

        //If left button is pressed...Backward seeking...
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // Switching direction throws away any forward offset, so only the latest direction is
            // applied. Nothing seeks here: each press updates the preview labels and bar, and the
            // polling runnable does the actual seek.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            //If the seek overlay is not shown yet, start tracking a new seek...
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                // Only the first press of a burst starts polling, because the overlay stays
                // visible until the runnable hides it; later presses just refresh lastSeekTime and
                // move the preview.
                seekScheduled = false;
                new Handler().postDelayed(hideControlsRunnabled, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekOverlayLayout.setVisibility(View.VISIBLE);
                //to get current time and update on the seekbar and textViews
                backwardSeconds = backwardSeconds - 10;
                // Example: position 95000 and this being the second press, backwardSeconds is -20,
                // so the preview is 75000.
                long currentTime = (long) videoView.getCurrentPosition() + (backwardSeconds * 1000);
                // A target at or before zero is shown as 0:00 with an empty bar rather than as a
                // negative time.
                if (currentTime > 0) {
                    seekTextView.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(currentTime, (int) videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentTimeView.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekTextView.setText("" + "0:00" + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    seekBar.setProgress(0f);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeView.setText("" + "0:00");
                }
            } else {
                // Refreshing lastSeekTime pushes the moment the seek is applied one second past
                // this press.
                lastSeekTime = SystemClock.uptimeMillis();
                backwardSeconds = backwardSeconds - 10;
                long currentTime = (long) videoView.getCurrentPosition() + (backwardSeconds * 1000);
                if (currentTime > 0) {
                    seekTextView.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(currentTime, (int) videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentTimeView.setText("" + timeFormatter.formatTime(currentTime));
                } else {
                    seekTextView.setText("" + "0:00" + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    seekBar.setProgress(0f);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeView.setText("" + "0:00");
                }
            }
        }

        //If right button is pressed...Forward seeking...
        if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Mirrors the left key: the backward offset is dropped and each press adds 10 seconds
            // to the preview.
            backwardSeconds = 0;
            seekingBackward = false;
            seekingForward = true;
            showControls();
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            //If the seek overlay is not shown yet, start tracking a new seek...
            if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                seekScheduled = false;
                new Handler().postDelayed(hideControlsRunnabled, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekOverlayLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long currentTime = (long) videoView.getCurrentPosition() + (forwardSeconds * 1000);
                // Example: duration 600000, position 595000, first press: 605000 is past the end,
                // so the preview shows the duration and a full bar.
                if (currentTime <= videoView.getDuration()) {
                    seekTextView.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(currentTime, (int) videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentTimeView.setText(""+ timeFormatter.formatTime(currentTime));
                } else {
                    seekTextView.setText("" + timeFormatter.formatTime((int) videoView.getDuration()) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    seekBar.setProgress(100f);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime((int) videoView.getDuration()));
                    currentTimeView.setText(""+ timeFormatter.formatTime((int) videoView.getDuration()));
                }
            } else {
                lastSeekTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                long currentTime = (long) videoView.getCurrentPosition() + (forwardSeconds * 1000);
                if (currentTime <= videoView.getDuration()) {
                    seekTextView.setText("" + timeFormatter.formatTime(currentTime) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(currentTime, (int) videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentTime));
                    currentTimeView.setText(""+ timeFormatter.formatTime(currentTime));
                } else {
                    seekTextView.setText("" + timeFormatter.formatTime((int) videoView.getDuration()) + " / " + timeFormatter.formatTime((int) videoView.getDuration()));
                    seekBar.setProgress(100f);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime((int) videoView.getDuration()));
                    currentTimeView.setText(""+ timeFormatter.formatTime((int) videoView.getDuration()));
                }

            }
        }
        // Every key, including those handled above except menu and the back press that only hides
        // controls, also reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * togglePlayPause is reused to pause, so the controls also appear; the flag records that this
     * pause came from leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            if(videoView != null && videoView.isPlaying()) {
                togglePlayPause();
                pausedInBackground = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback restarts only when onPause paused it, so a video the user paused stays paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (pausedInBackground && videoView != null) {
                pausedInBackground = false;
                togglePlayPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each setVideoURI, both at launch and after a language switch. It shows the
     * resolution, installs the track listener, starts playback with an optional seek, and on the
     * first prepare only offers the resume dialog.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        resetUi();
        try {
            if (resolutionView != null) {
                String resolution = "";
                // Built from the frame size, e.g. 1280 and 720 become "1280 * 720".
                resolution = resolution + mp.getVideoWidth() + " * " + mp.getVideoHeight();

                resolutionView.setText(resolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Installed again on every prepare; the listener rebuilds the language data only for info
        // code 3 and returns true for every code.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                if (what == 3) {

                    ijkPlayer = (IjkMediaPlayer) mp;
                    IjkTrackInfo[] trackInfo = ijkPlayer.getTrackInfo();
                    // Clearing first keeps a second prepare from duplicating entries.
                    audioLanguages.clear();
                    languageTrackIndexes.clear();
                    Log.d("ExoMoviesMobilePlayerA", "onInfoooo: " + trackInfo.length);
                    int i = 0;
                    for (i = 0; i < trackInfo.length; i++) {
                        Log.d("ExoMoviesMobilePlayerA", "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                        // Tracks of type 2 are listed. The stored value is the position in the
                        // getTrackInfo array, which is the index later passed to selectTrack.
                        if (trackInfo[i].getTrackType() == 2) {
                            audioLanguages.add(trackInfo[i].getLanguage());
                            languageTrackIndexes.put(trackInfo[i].getLanguage(), i);
                        }
                    }

                    // After a language pick, the currently selected type 2 track is dropped and
                    // the saved index is selected.
                    if (restoreAudioTrack) {
                        Log.d("ExoMoviesMobilePlayerA", "onPrepared: on info" + savedAudioTrack + " " + ijkPlayer.getSelectedTrack(2));
                        ijkPlayer.deselectTrack(ijkPlayer.getSelectedTrack(2));
                        ijkPlayer.selectTrack(savedAudioTrack);
                    }
                }
                return true;
            }
        });

        Log.d("ExoMoviesMobilePlayerA", "onPrepared: " + resumeMillis + " " + videoView.getDuration());

        // At launch resumeMillis is 0 and restoreAudioTrack is false, so this just starts
        // playback. After a language pick it starts and seeks back to where the switch began, as
        // long as that is not past the duration.
        if (resumeMillis <= (int) videoView.getDuration() && restoreAudioTrack) {
            videoView.start();
            videoView.seekTo(resumeMillis);
        } else
            videoView.start();

        // The controls shown during startup hide after five seconds.
        scheduleControlsHide();

        //Check if channel in Database when activity is launched first time...
        if (firstPlayback) {
            // The resume key is the intent's name extra, so titles with no name all share the
            // empty-string entry.
            channelName = channelTitle;
            List<String> channelNames = resumeStore.getRecentNames();
            //If channelname already in database, then retrieve time...
            if (channelNames.contains(channelName)) {
                final int channelTime = Integer.parseInt(resumeStore.getRecentTime(channelName));
                Log.d("Nemo", "channelTime: " + channelTime + " " + (int) videoView.getDuration());
                // Offer to resume from the saved position or to start over
                if (channelTime <= videoView.getDuration()) {
                    showControls();
                    videoView.pause();
                    playPauseView.setImageResource(R.drawable.startplay);
                    final Dialog resumeDialog = new Dialog(IjkMoviesMobilePlayerActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                    resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    resumeDialog.setContentView(dialogView);
                    try {
                        resumeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button resumeButton = (Button) dialogView.findViewById(R.id.dialog_resume);
                    Button startButton = (Button) dialogView.findViewById(R.id.dialog_start);
                    resumeDialog.setCancelable(true);
                    // Resume starts playback, hides both layouts, then shows the controls again
                    // with a fresh hide timer, and seeks to the saved position.
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseView.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleControlsHide();
                                videoView.seekTo(channelTime);
                                if (resumeDialog.isShowing()) {
                                    resumeDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Start over deletes the saved entry, so later launches won't offer it, and
                    // plays on from where the paused player is.
                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                resumeStore.deleteRecent(channelName);
                                videoView.start();
                                upperLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseView.setImageResource(R.drawable.pauseplay);
                                showControls();
                                scheduleControlsHide();
                                if (resumeDialog.isShowing()) {
                                    resumeDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    resumeDialog.show();
                }
            }
            // Cleared whether or not an entry existed, so later prepares skip this block.
            firstPlayback = false;
        }
    }

    /**
     * A finger down reveals the controls and restarts their timer. The event is still passed to
     * super, so other handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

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

    /**
     * Holds the row's text view so a recycled row doesn't need another findViewById.
     */
    public class ViewHolder {
        public TextView titleView;
    }

    /**
     * Renders each language string in series_episode_listitems rows, using the holder pattern
     * instead of ArrayAdapter's default row.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;
        public List<String> values;

        public EpisodeAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            values = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvtext_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //Set data
            holder.titleView.setText(values.get(position).toString());
            return convertView;
        }
    }

    /**
     * Repeats every 500 ms on handler until stopped. It skips the label and bar updates while the
     * seek overlay is visible, so a seek preview isn't overwritten.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                if (seekOverlayLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();

                    // A negative duration counts as 0. Then any current position is greater, and
                    // the current label shows the total's text.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentTimeText = timeFormatter.formatTime(currentDuration);
                    totalTimeText = timeFormatter.formatTime(totalDuration);
                    // Displaying Total Duration time
                    totalTimeView.setText("" + totalTimeText);
                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {

                        currentTimeView.setText("" + totalTimeText);
                    } else {
                        currentTimeView.setText("" + currentTimeText);
                    }

                    try {
                        if (videoView.getCurrentPosition() != 0) {
                            videoView.getCurrentPosition();
                        }


                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    // Updating progress bar
                    int progress = timeFormatter.progressPercent(currentDuration,
                            totalDuration);
                    // progressPercent maps the position into the bar's 0 to 100 range set in
                    // onCreate.
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                // Only this runnable reposts itself; nothing else restarts the loop once stopped
                // is true.
                if (!stopped)
                    handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ijk_movies_mobile_player);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Hide the status bar for tablets and full screen for mobile
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(IjkMoviesMobilePlayerActivity.this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        seekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);

        playPauseView = (ImageView) findViewById(R.id.play_pause_img);
        playPauseView.setImageResource(R.drawable.pauseplay);

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeView = (TextView) findViewById(R.id.songTotalDurationLabel);
        seekOverlayLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekOverlayLayout.setVisibility(View.GONE);
        seekTextView = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePosterView = (ImageView) findViewById(R.id.live_poster);


        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        firstPlayback = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps near-standard sizes: a height of 1200 becomes 1080 and 768 becomes 720; a width of
        // 1900 becomes 1920 and 1300 becomes 1280. Other values are kept.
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

        //Initialise...VideoView...
        videoView = (IjkVideoView) findViewById(R.id.movie);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView
                .getLayoutParams();
        // The view size is HomeActivity's stored size times the display density, e.g. 640 by 360
        // at density 2.0 gives 1280 by 720 pixels.
        layoutParams.width = (int) (HomeActivity.screenWidth
                * dm.density);
        layoutParams.height = (int) (HomeActivity.screenHeight
                * dm.density);
        layoutParams.leftMargin = (int) (0);
        layoutParams.topMargin = (int) (0);
        layoutParams.rightMargin = (int) (0);
        videoView.setLayoutParams(layoutParams);

        // With no media controller attached, the layouts in this activity are the only controls.
        videoView.setMediaController(null);
        // Listener for onCompletion() event ( ie when the channel stops streaming or on any error)...
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // The label is filled right away, and clockUpdater then refreshes it every 20 seconds.
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat currentDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(currentTime.format(cal.getTime()) + " | " + currentDate.format(cal.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created only once per process, because the field is static.
        if (resumeStore == null) {
            resumeStore = new RecentDatabase(IjkMoviesMobilePlayerActivity.this);
        }
        // Get labels from the intent
        GridView seriesEpisodesGridView = (GridView) findViewById(R.id.series_episodes_gridview);
        // Of these extras only epPos is stored, and only for logging; a missing extras bundle
        // makes the first call throw, which is caught here.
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
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                getIntent().getExtras().getBoolean("isM3uSeries");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoView = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameView = (TextView) findViewById(R.id.player_vod_name);
        url = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // A missing name leaves an empty title, which still works as the resume key.
        if (getIntent().getExtras().containsKey("name")) {
            channelTitle = getIntent().getStringExtra("name");
        } else {
            channelTitle = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameView.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
        } else {
            vodNameView.setText("");
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            getIntent().getStringExtra("vodOrSeries");
        }

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);

        try {
            RequestBuilder<Drawable> request;
            ImageView target;
            // The presence of the isTv key, not its value, picks the layout. Live content shows
            // the poster with one placeholder; otherwise the VOD layout shows the logo, or just
            // the placeholder image when there is no logo extra.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePosterView.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                request = Glide.with(IjkMoviesMobilePlayerActivity.this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePosterView;
            } else {
                livePosterView.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    request = Glide.with(IjkMoviesMobilePlayerActivity.this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                } else {
                    request = Glide.with(IjkMoviesMobilePlayerActivity.this).load(R.drawable.placeholderblue1);
                }
                target = logoView;
            }
            // Glide loads the chosen request into whichever image view the branch picked.
            request.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideAttempts = 0;
        // seekTask first runs after 100 ms and then every 50 ms; it checks hideAttempts before
        // incrementing it, so it runs six times (counts 0 to 5).
        new Handler().postDelayed(seekTask, 100);

        // The sample image is hidden one second after start; the back key also hides it when the
        // controls are open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.sample100_img);
                imageView.setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new ProgressCalculator();

        // to play the media player...
        playChannel(url, true);

        // The 0 to 100 range matches the percentages from progressPercent.
        seekBar.setProgress(0f);
        seekBar.setMax(100f);

        handler.postDelayed(progressUpdater, 500);

        // When program starts, timeout the controllers
        scheduleControlsHide();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams event) {
                // Only drags by the user seek; progress set by code is ignored here. The labels
                // are then refreshed at once rather than waiting for the 500 ms loop.
                if (event.fromUser) {
                    long duration = videoView.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + event.progress);
                    // The dragged value is shifted up by one before conversion, e.g. 49 becomes 50
                    // and then goes to toPosition with the current duration.
                    int progressIs = event.progress + 1;
                    int seekTo = timeFormatter.toPosition(progressIs, duration);
                    videoView.seekTo(seekTo);
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    // Displaying Total Duration time
                    totalTimeView.setText("" + timeFormatter.formatTime(totalDuration));
                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {
                        String timeIs = "" + timeFormatter.formatTime(totalDuration);
                        currentTimeView.setText("" + timeIs);
                    } else {
                        String timeIs = "" + timeFormatter.formatTime(currentDuration);
                        currentTimeView.setText("" + timeIs);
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

        seekBar.setFocusable(false);
    }

    // Hides the seekbar indicator a few times right after start
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            // Hiding the indicator repeatedly during the first few hundred milliseconds covers it
            // appearing again while the layout settles; arrow presses show it again, and an
            // applied seek hides it.
            if (seekBar != null) {
                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (hideAttempts < 5)
                new Handler().postDelayed(seekTask, 50);

            hideAttempts++;
        }
    };
}
