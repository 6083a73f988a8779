/*
 * Plays one stream address taken from the launching Intent in an IjkVideoView, with an overlay of
 * controls, a clock, a poster or logo and an audio-language picker. onCreate picks a layout by
 * device type, wires the views and starts playback through playChannel. It then starts repeating
 * runnables: a 500 ms progress refresher, a 20 s clock and the 5 s control hider. Remote keys and
 * touches show the controls, and left/right keys build up a seek offset that seekHideTask applies
 * after a second without presses. Choosing an audio language reloads the same address, after which
 * onPrepared restores the position and the rendering-start info callback switches the track. The
 * destroyed flag stops the repeating runnables, and onPause/onResume stop and restart the stream.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.warkiz.widget.IndicatorSeekBar;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.UrlHolderRunnable;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import app.util.ProgressCalculator;

/**
 * Registered in onCreate as the video view's error, completion and prepared listener; these three
 * callbacks share playbackError, needSelectTrack and resumePosition with the key handlers and the
 * language dialog.
 */
public class IjkVideoPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    public MediaController mediaController;
    public IjkMediaPlayer player;
    /**
     * Stream address from the "url" extra; onResume and the audio-language reload in
     * showEpisodeList both play it again.
     */
    public String url;
    public DisplayMetrics dm;
    public IjkVideoView videoView;
    public LinearLayout controlsLayout;
    public ImageView playButton;
    public ImageView playPauseImage;
    public TextView resolution_tv;
    public IndicatorSeekBar progressBar;
    public LinearLayout seekLayout;
    public TextView seekTime;
    /**
     * Forward seek offset in seconds, added to on each right-key press; seekHideTask converts it
     * to milliseconds when applying it and then resets it to 0.
     */
    public int rightSeekOffset;
    /**
     * Backward seek offset in seconds, made more negative by each left-key press; a right press
     * zeroes it and a left press zeroes rightSeekOffset, so only one direction is pending at a
     * time.
     */
    public int leftSeekOffset;
    public ImageView livePoster;
    /**
     * Set in onDestroy; setTimeRunnable and mUpdateTimeTask check it before posting themselves
     * again.
     */
    public boolean destroyed;
    /**
     * Set by onError and cleared on each playChannel call; while it is true, onCompletion does not
     * stop the player.
     */
    public boolean playbackError;
    public LinearLayout languageOption;
    /**
     * elapsedRealtime of the last left/right press; a new press within keyPressQuickThreshold (500
     * ms) of it counts as part of the same run of presses.
     */
    public long keyPressDetectionTime = 0;
    public long keyPressQuickThreshold = 500;
    public boolean seekingForward;
    public boolean seekingBackward;
    public int rightSeekTime = 10;
    public int leftSeekTime = 10;
    /**
     * Number of quick left/right presses in the current run; a press after the threshold resets it
     * to 0 before it is incremented, and its value picks the seek step.
     */
    public int longPressCounter = 0;
    /**
     * Audio track language names in track order, rebuilt at each rendering start and listed by the
     * language dialog; it stays empty until video has started rendering.
     */
    public ArrayList<String> languageList = new ArrayList<String>();
    /**
     * Index into the player's track array chosen in the dialog; onInfo selects it after the stream
     * is reloaded.
     */
    public int pendingTrackIndex;
    /**
     * Set by a dialog choice; it makes onPrepared seek back to resumePosition and makes onInfo
     * swap the audio track.
     */
    public boolean needSelectTrack;
    /**
     * Maps each audio language name to its track index; if two tracks share a name, the later
     * index replaces the earlier one while languageList keeps both entries.
     */
    public HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
    /**
     * Playback position in milliseconds saved just before the reload for an audio-track switch.
     */
    public int resumePosition;
    public LinearLayout posterLayout;
    public ImageView imgLogo;
    public TextView tvChannelName;
    public RelativeLayout upperLayout;

    /**
     * Holds a row's label so recycled rows, found again through the view tag, skip findViewById.
     */
    public class ViewHolder {
        public TextView label;
    }

    /**
     * Shows one string per row; here it lists audio language names for showEpisodeList.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> info;

        public EpisodeAdapter(Context context, @LayoutRes int textViewResourceId, List<String> stringsList) {
            super(context, textViewResourceId, stringsList);
            this.info = stringsList;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View rowView;
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder stored as the tag; otherwise the recycled row's stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.label = rowView.findViewById(R.id.tvtext_item);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(info.get(position).toString());
            return rowView;
        }
    }

    /**
     * Only events flagged fromUser cause a seek; the labels are then refreshed straight away
     * instead of waiting for mUpdateTimeTask.
     */
    public OnSeekChangeListener onSeekChangeListener = new OnSeekChangeListener() {
        @Override
        public void onSeeking(SeekParams event) {
            if (event.fromUser) {
                long duration = videoView.getDuration();
                Log.d("IjkVideoPlayerActivity", "onProgressChanged: " + event.progress);
                // The bar runs from 0 to 100 (set in onCreate); event.progress + 1 and the current
                // duration go to ProgressCalculator.toPosition, and its result is used as the
                // millisecond seek target.
                int progress = timeFormatter.toPosition(event.progress + 1, duration);
                videoView.seekTo(progress);

                long duration1 = videoView.getDuration();
                long currentPosition1 = videoView.getCurrentPosition();
                totalTimeLabel.setText("" + timeFormatter.formatTime(duration1));
                // A position reported past the end is shown as the duration, as mUpdateTimeTask
                // also does.
                if (currentPosition1 > duration1) {
                    currentTimeLabel.setText("" + timeFormatter.formatTime(duration1));
                } else {
                    currentTimeLabel.setText("" + timeFormatter.formatTime(currentPosition1));
                }

            }
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };

    public boolean isTablet;

    /**
     * Order matters here: views are looked up before playChannel and the runnables use them, and
     * timeFormatter is created before mUpdateTimeTask is posted and the seek listener is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV check comes first, so a device that is both a TV and a tablet gets the TV layout;
        // only the tablet branch below hides the action bar and system bars.
        if (HomeActivity.isTvDevice(uiModeManager, dm.densityDpi)) {
            setContentView(R.layout.activity_ijk_video_player_tv);

        } else if (isTablet) {
            setContentView(R.layout.activity_ijk_video_player);

        } else {
            setContentView(R.layout.activity_mobile_ijk_video_player);
        }
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }

            applyFullscreen();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);

        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        seekLayout = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekTime = findViewById(R.id.sec_forward);
        resolution_tv = findViewById(R.id.channel_resolution);
        posterLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);
        rightSeekOffset = 0;
        leftSeekOffset = 0;
        seekingForward = false;
        seekingBackward = false;



        videoView = findViewById(R.id.movie);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // screenWidth and screenHeight are multiplied by density, so they are taken as dp; for
        // example 960 x 540 at density 2.0 gives a 1920 x 1080 pixel view.
        videoParams.width = (int) (HomeActivity.screenWidth * dm.density);
        videoParams.height = (int) (HomeActivity.screenHeight * dm.density);

        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;


        videoView.setLayoutParams(videoParams);
        // No stock controller is attached; the overlay layouts act as the controls.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // The key, touch and system-bar listeners all call applyFullscreen; the key and touch ones
        // return false so the event still reaches the activity's own handlers.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                applyFullscreen();
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                applyFullscreen();
                return false;
            }
        });

        //bar is visible , to make bar invisible
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                applyFullscreen();
            }
        });

        // The clock shows the time, a bar, then weekday and full date in the default locale;
        // setTimeRunnable refreshes it every 20 s.
        try {
            dateTime = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfmain = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTime.setText(sdf.format(cal.getTime()) + " | " + sdfmain.format(cal.getTime()));
            new Handler().postDelayed(setTimeRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgLogo = findViewById(R.id.player_vod_logo);
        tvChannelName = findViewById(R.id.player_vod_name);
        try {
            // With no extras at all getExtras() returns null, the next line throws, and the catch
            // leaves the name as the layout set it; a missing "url" extra leaves url null.
            url = getIntent().getStringExtra("url");
            if (getIntent().getExtras().containsKey("name")) {
                tvChannelName.setText(getIntent().getStringExtra("name"));
                String name = getIntent().getStringExtra("name");
            } else {
                tvChannelName.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only the presence of "isTv" matters, its value is not read; it switches to the
            // single live poster and hides the logo layout.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                posterLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                RequestBuilder<Drawable> placeHolder = Glide.with(IjkVideoPlayerActivity.this).load(logoUrl).placeholder(R.drawable.placefinal);
                placeHolder.into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                posterLayout.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> placeHolder;
                // Without a "logo" extra the logo view shows the placeholder drawable itself.
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    placeHolder = Glide.with(IjkVideoPlayerActivity.this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                    placeHolder.into(imgLogo);
                } else {
                    placeHolder = Glide.with(IjkVideoPlayerActivity.this).load(R.drawable.placeholderblue1);
                    placeHolder.into(imgLogo);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // logoCheck counts runs of thread; starting at 0, thread runs after 100 ms and then every
        // 50 ms until logoCheck passes 4, six runs in all, each hiding the seek-bar indicator.
        logoCheck = 0;
        new Handler().postDelayed(thread, 100);
        // The image with id sample100_img is hidden one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imgLogo = findViewById(R.id.sample100_img);
                imgLogo.setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new ProgressCalculator();

        // The second argument is only logged by playChannel.
        playChannel(url, true);
        // Progress is kept as a percentage from 0 to 100; the key handlers and mUpdateTimeTask
        // convert positions into this range with progressPercent.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        // Starts the progress refresher, which then posts itself every 500 ms.
        handler.postDelayed(mUpdateTimeTask, 500);
        scheduleControlsHide();
        progressBar.setOnSeekChangeListener(onSeekChangeListener);
        // Re-hides the bars whenever either the navigation-hide or the fullscreen flag is cleared,
        // for example after the user swipes them in.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if (((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    applyFullscreen();
                }

            }
        });

        // Making these views unfocusable keeps D-pad focus off them on TV and tablet layouts.
        progressBar.setFocusable(false);
        languageOption = (LinearLayout) findViewById(R.id.language_option);
        if (HomeActivity.isTvDevice(uiModeManager, dm.densityDpi) || isTablet) {
            playPauseImage.setFocusable(false);
            languageOption.setFocusable(false);
            playButton.setFocusable(false);
        }

    }

    /**
     * Back with visible controls and Menu are consumed here; every other key, including the seek
     * keys, also reaches the default handling at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Back; while controls are shown, the first Back only hides them and the
        // sample100_img image, and a Back with hidden controls goes on to the default handling.
        if (keyCode == 4) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView imgLogo = findViewById(R.id.sample100_img);
                imgLogo.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the audio-language dialog.
            showEpisodeList();
            applyFullscreen();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Handle DPAD_UP and DPAD_DOWN key events
            Log.d("IjkVideoPlayerActivity", "up/down button is pressed");

            // Show the controls
            showControls();

            // Schedule the controls to hide after a delay
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The matching key release is consumed in onKeyUp.
            togglePlayback();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Starting a backward seek discards any pending forward offset.
            rightSeekOffset = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // A press within 500 ms of the last one keeps the run going and picks the step from
            // longPressCounter among 10, 30, 60 and 120 seconds, 10 s for counts up to 5 and 30 s
            // for 6 to 10; a slower press resets the step to 10 s and the counter to 0.
            if ((SystemClock.elapsedRealtime() - keyPressDetectionTime) < keyPressQuickThreshold) {
                if (longPressCounter >= 0 && longPressCounter <= 5) {
                    leftSeekTime = 10;
                } else if (longPressCounter >= 5 && longPressCounter <= 10) {
                    leftSeekTime = 30;
                } else if (longPressCounter >= 15 && longPressCounter <= 20) {
                    leftSeekTime = 60;
                } else {
                    leftSeekTime = 120;
                }
            } else {
                leftSeekTime = 10;
                longPressCounter = 0;
            }
            longPressCounter++;
            keyPressDetectionTime = SystemClock.elapsedRealtime();
            // A visible seekLayout means a preview is already running and seekHideTask is already
            // polling, so only the offset and preview change; otherwise the layout is shown and
            // polling starts.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                // Moving lastSeekTime forward on each press makes seekHideTask wait for a full
                // second with no presses.
                lastSeekTime = SystemClock.uptimeMillis();
                leftSeekOffset -= leftSeekTime;
                // Preview only, no seek yet: for a position of 90,000 ms and an offset of -20 s
                // the preview shows 70,000 ms.
                long current = (long) (videoView.getCurrentPosition() + ((long) leftSeekOffset * 1000));
                if (current > 0) {
                    seekTime.setText(timeFormatter.formatTime(current) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(current, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(current));
                } else {
                    seekTime.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            } else {
                // Clearing seekFinished lets seekHideTask keep posting itself until the seek is
                // applied.
                seekFinished = false;
                new Handler().postDelayed(seekHideTask, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                leftSeekOffset -= leftSeekTime;
                long current = (long) (videoView.getCurrentPosition() + (leftSeekOffset * 1000));
                if (current > 0) {
                    seekTime.setText(timeFormatter.formatTime(current) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(current, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(current));
                } else {
                    seekTime.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Starting a forward seek discards any pending backward offset; the step logic and
            // preview below mirror the left key.
            leftSeekOffset = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            if ((SystemClock.elapsedRealtime() - keyPressDetectionTime) < keyPressQuickThreshold) {
                if (longPressCounter >= 0 && longPressCounter <= 5) {
                    rightSeekTime = 10;
                } else if (longPressCounter >= 5 && longPressCounter <= 10) {
                    rightSeekTime = 30;
                } else if (longPressCounter >= 15 && longPressCounter <= 20) {
                    rightSeekTime = 60;
                } else {
                    rightSeekTime = 120;
                }
            } else {
                rightSeekTime = 10;
                longPressCounter = 0;
            }
            longPressCounter++;
            keyPressDetectionTime = SystemClock.elapsedRealtime();
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                rightSeekOffset += rightSeekTime;
                long current = (long) (videoView.getCurrentPosition() + (rightSeekOffset * 1000));
                if (current <= videoView.getDuration()) {
                    seekTime.setText(timeFormatter.formatTime(current) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(current, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(current));
                } else {
                    seekTime.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
            } else {
                seekFinished = false;
                new Handler().postDelayed(seekHideTask, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                rightSeekOffset += rightSeekTime;
                long current = (long) (videoView.getCurrentPosition() + (rightSeekOffset * 1000));
                if (current <= videoView.getDuration()) {
                    seekTime.setText(timeFormatter.formatTime(current) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.progressPercent(current, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(current));
                } else {
                    seekTime.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
            }
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * uptimeMillis of the most recent left/right press, compared by seekHideTask.
     */
    public long lastSeekTime;
    /**
     * True once seekHideTask has applied a seek; while false, seekHideTask keeps posting itself
     * every 100 ms.
     */
    public boolean seekFinished = false;
    // Applies the accumulated seek offset once no seek key was pressed for a second
    public Runnable seekHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();

                // Polls every 100 ms; once more than 1000 ms have passed since the last press, the
                // pending offset is applied.
                if ((currentTime - lastSeekTime) > 1000) {
                    seekFinished = true;
                    if (seekTime != null) {
                        if (seekingForward) {
                            if (videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();

                                // The offset is turned into milliseconds in place before seeking:
                                // from 60,000 ms with an offset of 20 s the seek goes to 80,000
                                // ms, and a target past the end seeks to the duration.
                                if ((currentPosition + rightSeekOffset * 1000) <= videoView.getDuration()) {
                                    rightSeekOffset *= 1000;

                                    videoView.seekTo(currentPosition + rightSeekOffset);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }

                        }
                        if (seekingBackward) {
                            if (videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();

                                if ((currentPosition + leftSeekOffset) <= videoView.getDuration()) {
                                    // The negative offset in seconds becomes milliseconds, so an
                                    // offset of -30 from 100,000 ms seeks to 70,000 ms.
                                    leftSeekOffset *= 1000;

                                    videoView.seekTo(currentPosition + leftSeekOffset);
                                } else {
                                    videoView.seekTo(videoView.getDuration());
                                }
                            }

                        }

                        // Both offsets and direction flags are cleared so the next press starts a
                        // new run; the controls are then shown again for 5 s.
                        rightSeekOffset = 0;
                        leftSeekOffset = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleControlsHide();


                    }

                } else {
                    // Posting again only while seekFinished is false stops the loop once a seek
                    // has been applied.
                    if (!seekFinished) {
                        new Handler().postDelayed(seekHideTask, 100);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Hides only controlsLayout; upperLayout keeps whatever state togglePlayback left it in.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Every key, touch or trackball event dispatched to the activity removes the pending hide on
     * handler and posts a new one, so the controls stay up while the user is active.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Remove any existing callbacks and reschedule the hide task
        handler.removeCallbacks(hideControlsRunnable);
        scheduleControlsHide();
    }

    public TextView dateTime;
    /**
     * Posts itself again every 20 s until destroyed is set; an exception skips that post and only
     * writes a log line.
     */
    public Runnable setTimeRunnable = new Runnable() {
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfmain = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTime != null) {
                    dateTime.setText(sdf.format(cal.getTime()) + " | " + sdfmain.format(cal.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(setTimeRunnable, 20000);
                }

            } catch (Exception e) {
                Log.d("Corvin", "Exception in setTime");
            }
        }
    };
    /**
     * Hold the last formatted position and duration text from mUpdateTimeTask, not millisecond
     * values.
     */
    public String currentPosition = "", totalDurationText = "";
    /**
     * Created with the activity and used for mUpdateTimeTask and hideControlsRunnable;
     * removeCallbacks on it does not touch runnables posted through the separate new Handler()
     * instances.
     */
    public Handler handler = new Handler();
    public TextView currentTimeLabel, totalTimeLabel;

    public ProgressCalculator timeFormatter;

    /**
     * Acts only on tablets; the phone and TV-only paths rely on FLAG_FULLSCREEN set in onCreate.
     */
    public void applyFullscreen() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Runs every 500 ms; while a seek preview is showing it skips the label and bar updates so the
     * preview is not overwritten, but still posts itself again.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = videoView.getDuration();
                    long currentDuration = videoView.getCurrentPosition();
                    // A negative duration is treated as 0, so the total label shows zero and any
                    // positive position is shown as that total.
                    if (videoView.getDuration() < 0) {
                        totalDuration = 0;
                    }

                    // Displaying Total Duration time
                    currentPosition = timeFormatter.formatTime(currentDuration);
                    totalDurationText = timeFormatter.formatTime(totalDuration);
                    totalTimeLabel.setText("" + totalDurationText);

                    // Displaying time completed playing
                    if (currentDuration > totalDuration) {
                        currentTimeLabel.setText("" + totalDurationText);
                    } else {
                        currentTimeLabel.setText("" + currentPosition);
                    }

                    // Updating progress bar
                    int progress = timeFormatter.progressPercent(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentPosition);
                }
                // Running this thread after 500 milliseconds
                if (!destroyed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public int logoCheck;
    // Hides the seek bar indicator a few times shortly after start
    public Runnable thread = new Runnable() {
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (logoCheck < 5) {
                new Handler().postDelayed(thread, 50);
            }
            logoCheck++;
        }
    };

    /**
     * Clears playbackError, then hands the address and headers to the video view; the view's
     * prepared, error and completion callbacks carry on from there. Exceptions are caught and
     * logged.
     */
    public void playChannel(String channel, final boolean fread) {
        try {
            Log.d("IjkVideoPlayerActivity", "playChannel: " + fread);
            playbackError = false;

            final HashMap<String, String> headers = new HashMap<>();
            // Fixed User-Agent and X-User-Agent values sent with the stream request; the reload in
            // showEpisodeList sends the same two values.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            // Created only once; show() is overridden to call hide(), so it never stays visible.
            if (mediaController == null) {
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {
                        hide();
                    }
                };
                mediaController.hide();
            }
            videoView.setVideoURI(Uri.parse(channel), headers);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Takes a View so it can serve as a click handler; any exception from togglePlayback is caught
     * and logged.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pausing shows both overlay layouts with the start icon; resuming hides them and shows the
     * pause icon.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);

        } else {
            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a title-less dialog on a transparent background that lists languageList through
     * EpisodeAdapter; a click restarts the stream so the chosen audio track can be applied.
     */
    public final void showEpisodeList() {
        try {
            final Dialog dialog = new Dialog(IjkVideoPlayerActivity.this);
            LayoutInflater factory = getLayoutInflater();
            final View view = factory.inflate(R.layout.series_episode_listview, null);
            ListView listView = view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            EpisodeAdapter audioAdapter = new EpisodeAdapter(IjkVideoPlayerActivity.this, R.layout.series_episode_listitems, languageList);
            listView.setAdapter(audioAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                    try {
                        // The position is saved before stopPlayback, and needSelectTrack and
                        // pendingTrackIndex are set before reloading, so that onPrepared and
                        // onInfo find them when the new stream starts.
                        resumePosition = videoView.getCurrentPosition();
                        needSelectTrack = true;
                        // The looked-up Integer is unboxed here; if the name has no entry, the
                        // resulting exception is caught and the dialog still closes.
                        pendingTrackIndex = hashMap.get(languageList.get(position));
                        videoView.stopPlayback();
                        final HashMap<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(url), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the reload succeeded.
                    dialog.cancel();

                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the controls are hidden, so focus moves to the seek bar only at the moment
     * they appear.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Earlier posts are not removed here; onUserInteraction removes them before calling this.
     */
    public void scheduleControlsHide() {
        handler.postDelayed(hideControlsRunnable, 5000); // 5000ms = 5 seconds
    }


    /**
     * Click handler form of showEpisodeList; exceptions are caught and logged.
     */
    public void languageOptions(View view) {
        try {
            showEpisodeList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

        applyFullscreen();

        try {
            if (!playbackError) {
                playbackError = false;
                if (videoView != null) {

                    videoView.stopPlayback();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

        Log.d("IjkVideoPlayerActivity", "onError: " + videoView.getCurrentPosition());

        playbackError = true;
        applyFullscreen();
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("IjkVideoPlayerActivity", "center button is pressed");
            return true; // Consume the event to prevent default behavior
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("IjkVideoPlayerActivity", "onPause: called");
            if (videoView != null) {
                videoView.stopPlayback();
                stoppedInPause = true;
            }
            new StartupTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set only when onPause stopped the stream; onResume clears it.
     */
    private boolean stoppedInPause;

    @Override
    public void onResume() {
        super.onResume();
        if (stoppedInPause && videoView != null) {
            stoppedInPause = false;
            playChannel(url, true);
        }
    }

    /**
     * Runs StreamApi.reportStop off the main thread and ignores its result.
     */
    public class StartupTask extends AsyncTask<Integer, Integer, String> {

        @Override
        public String doInBackground(Integer... params) {
            try {
                // reportStop gets null for its first two arguments and the address held in
                // UrlHolderRunnable.url, not this activity's url field.
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        applyFullscreen();
        try {
            if (resolution_tv != null) {
                String value = iMediaPlayer.getVideoWidth() + " * " + iMediaPlayer.getVideoHeight();
                resolution_tv.setText(value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // At rendering start the audio tracks are listed again; after a dialog choice the
                // current audio track is deselected before the pending one is selected.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    player = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] trackInfos = player.getTrackInfo();
                    languageList.clear();
                    hashMap.clear();

                    Log.d("IjkVideoPlayerActivity", "onInfoooo: " + trackInfos.length);

                    for (int i = 0; i < trackInfos.length; i++) {
                        Log.d("IjkVideoPlayerActivity", "onInfo inside: " + trackInfos[i].getLanguage() + " " + trackInfos[i].getTrackType() + " " + trackInfos[i].getInfoInline());
                        if (trackInfos[i].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            languageList.add(trackInfos[i].getLanguage());
                            hashMap.put(trackInfos[i].getLanguage(), i);
                        }
                    }

                    if (needSelectTrack) {
                        Log.d("IjkVideoPlayerActivity", "onPrepared: on info" + pendingTrackIndex + " " + player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        int selectedTrack = player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                        player.deselectTrack(selectedTrack);
                        player.selectTrack(pendingTrackIndex);

                    }


                }

                // Returns true for every info event, including those it ignores.
                return true;
            }
        });
        Log.d("IjkVideoPlayerActivity", "onPrepared: " + resumePosition + " " + videoView.getDuration());
        // After a track-switch reload, the saved position is restored when it is within the new
        // duration; otherwise playback simply starts.
        if (resumePosition <= videoView.getDuration() && needSelectTrack) {
            videoView.start();
            videoView.seekTo(resumePosition);
        } else {
            videoView.start();
        }

        scheduleControlsHide();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // User touched the screen
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // User released the screen
            return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }


    /**
     * Click handler form of togglePlayback; exceptions are caught and logged.
     */
    public void playPause(View view) {
        try {
            togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
