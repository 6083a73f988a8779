/*
 * Plays live channels from a loaded playlist in a small video window beside a category list and a
 * channel list, and switches to fullscreen on a click or when the playing channel is chosen again.
 * Picking a category fills channelList and fullChannelList from favourites, history or
 * DataStore.channelGroups. playChannel hands the channel address to StreamUrlResolver on a worker
 * thread, which follows one redirect and then starts the IjkVideoView back on the UI thread.
 * Player callbacks schedule switchRunnable to replay currentChannel after errors, stalls and
 * completion, while playChannel, first frames and onPause cancel it. Overlays hide themselves
 * through runnables that poll a touch timestamp, and the clock and EPG progress runnables repost
 * themselves until destroyed is set.
 */
package com.calretec.link4k.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import app.base.BaseActivity;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;

import app.adapter.CategoryItemAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;
import app.adapter.TextItemAdapter;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.livetv.FavouriteToggleClickListener;
import app.livetv.M3uIjkBackClickListener;

import com.bumptech.glide.Glide;

import app.adapter.SimpleChannelAdapter;

import androidx.core.content.ContextCompat;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import app.util.ProgressCalculator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class M3uTvBoxIjkNormalTvPlayerActivity extends BaseActivity {
    /**
     * Display services and metrics captured in onCreate; exitFullscreen, loadChannels and
     * showSearchDialog reuse displayMetrics.densityDpi for the same TV-device test that picked the
     * layout.
     */
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    /**
     * Channel under the channel list highlight, or the first row after a category reload; it is
     * separate from currentChannel, which is the one actually playing.
     */
    public Channel selectedChannel;
    public SeekBar progressBar, epgProgressBar;
    /**
     * channelPosition is the 1-based position of the highlighted row and channelTotal the size of
     * channelList; together they form the counter text, for example "(3 / 40)".
     */
    public int channelPosition = 0, channelTotal;
    /**
     * Read from the R.bool.isTablet resource; it decides whether onCreate also hides the action
     * bar and system UI.
     */
    public boolean isTablet;

    /**
     * Request code matched in onActivityResult, where any result for it replays currentChannel.
     */
    private static final int CHANNELLIST_REQUEST = 12219;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Runs before anything below reads DataStore, since loadChannels later takes its first
        // group from DataStore.channelGroups.
        PlaylistLoader.load();
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("IjkClassicTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV layout and the other layout must both provide every view id looked up below; the
        // same isTvDevice test later picks matching adapters and the windowed size in
        // exitFullscreen.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_box_ijk_normal_tv_player);
        }


        // Tablets also lose the action bar and system bars; other devices only get the fullscreen
        // and keep-screen-on window flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);                                                   //set full screen without title bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);                                           //keep screen on while playing
        }

        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uTvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uTvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("IjkClassicTvPlayerAct", "metrics density: " + metrics.density);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // The height is snapped to common panel values: anything strictly between 1000 and 1400
        // becomes 1080 and anything between 650 and 800 becomes 720, so a reported 1200 is stored
        // as 1080. Values outside both ranges are kept as reported, and both sizes live in static
        // fields shared by every instance.
        screenHeight = display.getHeight();

        Log.d("IjkClassicTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = display.getWidth();
        Log.d("IjkClassicTvPlayerAct", "Width: " + screenWidth);
        // The width uses the same snapping: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes
        // 1280, so a reported 1872 is stored as 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The short EPG list shows epgPrograms, the same vector whose first entry
        // epgProgressRunnable reads; it is made unfocusable so DPAD focus never lands on it.
        eventList = (ListView) this.findViewById(R.id.short_epg);

        final ArrayAdapter eventAdapter;
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            eventAdapter = new ShortEpgTvAdapter(epgPrograms, M3uTvBoxIjkNormalTvPlayerActivity.this);
            eventList.setAdapter(eventAdapter);
        } else {
            eventAdapter = new ShortEpgAdapter(epgPrograms, M3uTvBoxIjkNormalTvPlayerActivity.this);
            eventList.setAdapter(eventAdapter);
        }

        eventList.setFocusable(false);

        // playingSampleImg is shown briefly by playChannel and epgSampleImg by DPAD up or down on
        // the channel list; each is hidden again by its own polling runnable.
        playingSampleImg = (ImageView) this.findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) this.findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) this.findViewById(R.id.search_button);
            favouriteButton = (Button) this.findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new M3uIjkBackClickListener(M3uTvBoxIjkNormalTvPlayerActivity.this));

            // currentChannel has not been assigned yet at this point in onCreate, so this block is
            // skipped and the favourite label is first set by playChannel, which repeats the same
            // check.
            if (currentChannel != null && favouriteStore != null) {
                // Favourites are stored as AppConstants.serverUrl followed by the channel name, so
                // the same name under another server counts as a different entry.
                if (favouriteStore.getAll().contains(AppConstants.serverUrl + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new FavouriteToggleClickListener(M3uTvBoxIjkNormalTvPlayerActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        final TextView programTextView = (TextView) findViewById(R.id.viewing_channel_program);
        final TextView descriptionTextView = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCount = (TextView) findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        final TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelsCategoryText = (TextView) findViewById(R.id.channels_category);
        final TextView channelCurrentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        final TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        final TextView channelNextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both seek bars work in percent from 0 to 100; epgProgressBar is reset to 0 by
        // playChannel and set by epgProgressRunnable.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        epgProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);
        epgTimeCalc = new ProgressCalculator();

        // The seek counters start at zero and the seek hint layout starts hidden.
        forwardSeconds = 0;
        backwardSeconds = 0;
        secForward = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        // Everything from here to the end of onCreate sits in one try block, so an exception at
        // any step, such as an unknown zone id given to ZoneId.of, skips every later step
        // including the list listeners and loadChannels.
        try {
            final String KEY_M = AppConstants.username;
            final String KEY_N = AppConstants.password;

            // With categoryInitialized false, the first onItemSelected call from catList only sets
            // the category label and does not start a deferred reload.
            favouriteMode = false;
            categoryInitialized = false;

            // favouriteStore is static, so a store created by an earlier activity is reused;
            // favouriteHelper is built fresh for each activity and holds the recently viewed
            // entries.
            if (favouriteStore == null) {
                favouriteStore = new FavouritesStore(M3uTvBoxIjkNormalTvPlayerActivity.this);
            }
            favouriteHelper = new HistoryStore(M3uTvBoxIjkNormalTvPlayerActivity.this);

            // Passed "no" because channelAdapter is only created later in loadChannels, and the
            // "yes" branch calls notifyDataSetChanged on it.
            updateFavouriteNames("no");

            videoView = (IjkVideoView) findViewById(R.id.video_window);

            // The video view starts unfocusable so DPAD focus moves between the lists;
            // enterFullscreen makes it focusable and exitFullscreen undoes that.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs each time a stream is prepared: it shows the video size, for example "1920 x
            // 1080", in resolutionView and then installs the info listener on that player, so
            // every newly prepared stream gets its own listener.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {

                    try {
                        if (resolutionView != null) {
                            videoResolution = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();

                            resolutionView.setText(videoResolution);
                        }

                        try {
                            StreamApi.qualityLabel(iMediaPlayer.getVideoWidth());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                            // For rendering start, buffering end and code 10002, videoViewLayout
                            // is hidden and every pending retry is cancelled; buffering start arms
                            // a retry instead.
                            switch (i) {
                                default:
                                    break;
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case 10002:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    // Views are touched only through runOnUiThread. Because
                                    // switchRunnable is posted through handler alone,
                                    // handler.removeCallbacks here drops every queued retry,
                                    // whether it came from buffering start, an error or
                                    // completion.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null) {
                                                videoViewLayout.setVisibility(View.GONE);
                                            }
                                            handler.removeCallbacks(switchRunnable);
                                        }
                                    });

                                    break;

                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // switch again if buffering does not end within 20 seconds
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each buffering start queues another copy; the
                                            // buffering end branch above removes all copies at
                                            // once if playback resumes within 20 seconds.
                                            handler.postDelayed(switchRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + i + " extra=" + i1);


                            return false;
                        }
                    });

                }
            });
            // On an error the channel is retried after 4 seconds. playbackError stops onCompletion
            // from queuing a second, faster retry for the same failure, and playChannel clears it
            // again.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    playbackError = true;
                    handler.postDelayed(switchRunnable, 4000);
                    // The channel info overlay is flashed for 2 seconds only when it was hidden,
                    // so an overlay already shown through showInfoOverlay keeps its own hide
                    // timer.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + i + " extra=" + i1);
                    // System UI is hidden again 3 seconds after the error, posted from the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);
                                }
                            }, 3000);

                        }
                    });
                    return false;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackError);
                    // A normal end of stream replays the same channel after 200 ms; if an error
                    // came first, onError has already queued its 4 second retry and nothing more
                    // is added.
                    if (playbackError == false) {
                        handler.postDelayed(switchRunnable, 200);
                    }
                }
            });

            // A click on the video toggles fullscreen in either direction.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullscreen == false) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            sampleImg = (ImageView) this.findViewById(R.id.sample_img);

            resolutionView = (TextView) this.findViewById(R.id.channel_resolution);

            videoViewLayout = (RelativeLayout) this.findViewById(R.id.video_view_rl);

            // The clock is written once now and then refreshed every 20 seconds by clockRunnable,
            // so the HH:mm text lags the real minute by at most about 20 seconds.
            try {
                vodDateTime = (TextView) this.findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                vodDateTime.setText(df.format(c.getTime()));
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final SimpleDateFormat dateFormatter = new SimpleDateFormat(
                    DATE_FORMAT_PATTERN);

            final SimpleDateFormat timeFormatter = new SimpleDateFormat(
                    TIME_FORMAT_PATTERN);

            // On API 26 and above serverZone and localZone are resolved from
            // AppConstants.timeZoneId and the device default time zone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.timeZoneId);
                localZone = ZoneId.of(TimeZone.getDefault().getID());

                DateTimeFormatter timeFormatterApi26 = DateTimeFormatter.ofPattern(TIME_FORMAT_PATTERN);
                DateTimeFormatter dateFormatterApi26 = DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN);

                Log.d("IjkClassicTvPlayerAct", "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + localZone);
            }

            // DPAD right on the category list jumps to the first row of the channel list. While
            // that key is handled the search and favourite buttons are made unfocusable and
            // restored 500 ms later, which keeps focus from landing on them from this press;
            // returning false still lets the default key handling run.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);

                                Log.d("IjkClassicTvPlayerAct", "onKey: calls");

                                chanList.setSelection(0);
                                chanList.requestFocus();

                                AnimationUtils.loadAnimation(M3uTvBoxIjkNormalTvPlayerActivity.this.getApplicationContext(),
                                        R.anim.tvlist_zoom_out);
                                AnimationUtils.loadAnimation(M3uTvBoxIjkNormalTvPlayerActivity.this.getApplicationContext(),
                                        R.anim.bottom_down);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });

            // DPAD left returns focus to catList. DPAD up and down record the direction in lastKey
            // and keep epgSampleImg on screen until 500 ms pass without another press; returning
            // false lets the list still move its own selection.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                catList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {

                                lastKey = keyDownMarker;

                                // If the image is already visible a poller is running, so only the
                                // timestamp is refreshed; otherwise the flag is cleared, the
                                // poller is started 100 ms out and the image is shown.
                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    epgSampleTouchTime = SystemClock.uptimeMillis();

                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(channelHideRunnable, 100);
                                    epgSampleTouchTime = SystemClock.uptimeMillis();
                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {

                                lastKey = keyUpMarker;

                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    epgSampleTouchTime = SystemClock.uptimeMillis();

                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(channelHideRunnable, 100);
                                    epgSampleTouchTime = SystemClock.uptimeMillis();
                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });

            // Both lists are emptied before the category adapter is set; loadChannels then fills
            // them from the first group.
            channelList.clear();
            fullChannelList.clear();

            ArrayAdapter listAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                // Both adapters receive the same placeholder items; which one is used follows the
                // same TV test as the layout.
                listAdapter = new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);

            } else {
                listAdapter = new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);

            }
            catList.setAdapter(listAdapter);
            Log.d("IjkClassicTvPlayerAct", "Fresh Load: 5");
            loadChannels();

            // EPG progress is first computed 3 seconds after create and then every 8 seconds by
            // the runnable itself.
            new Handler().postDelayed(epgProgressRunnable, 3000);

            // Moving through categories updates only the label at once; the channel list reload is
            // deferred to categoryHideRunnable, which runs it only after 500 ms without another
            // selection, so scrolling past several categories reloads once. Position 0 is labelled
            // "Favourite" and other positions copy the row's cat_name text.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        Log.d("IjkClassicTvPlayerAct", "onItemSelected: catlist...");
                        TextView tv = (TextView) view.findViewById(R.id.cat_name);
                        if (tv != null && channelsCategoryText != null) {
                            if (position == 0) {
                                channelsCategoryText.setText("Favourite");
                            } else {
                                channelsCategoryText.setText("" + tv.getText().toString());
                            }
                        }

                        // The first selection after create is skipped here because
                        // categoryInitialized is still false, and loadChannels has already filled
                        // the list for it.
                        if (categoryInitialized == true) {
                            selectedCategory = position;
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                categoryTouchTime = SystemClock.uptimeMillis();

                            } else {
                                categoryHidden = false;
                                new Handler().postDelayed(categoryHideRunnable, 100);
                                categoryTouchTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }

                        categoryInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // In fullscreen a click only leaves fullscreen. Clicking the channel already playing,
            // with names compared ignoring case, enters fullscreen if it plays or resumes it if
            // not. Any other row becomes channelIndex and is played.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                    try {
                        if (fullscreen == true) {
                            exitFullscreen();
                            return;
                        }

                        // the channel is already playing: toggle fullscreen or resume instead of switching
                        if (channelList.get(position) != null && currentChannel != null
                                && channelList.get(position).name.equalsIgnoreCase(currentChannel.name)) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                            return;
                        }

                        Log.d("Bala", "ijkVideoView Starts ");

                        channelIndex = position;
                        playChannel(channelList.get(channelIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Highlighting a row without clicking updates selectedChannel, the counter and the
            // lowercased channel name; nothing is played. For row index 2 in a list of 40 the
            // counter reads "(3 / 40)".
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    try {
                        Channel ch = channelList.get(position);

                        selectedChannel = ch;
                        try {
                            channelPosition = position + 1;
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(ch.name.toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Returning true consumes long presses, so a long press never also delivers the click
            // that would play the channel.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
                    return true;
                }
            });

            // A click on a category reloads the channel list at once, with the same rules as the
            // deferred reload in categoryHideRunnable; it is ignored in fullscreen.
            catList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> av, View view, int position,
                                                long id) {
                            try {

                                if (fullscreen == true) {
                                    return;
                                }
                                selectedCategory = position;

                                channelList.clear();
                                fullChannelList.clear();
                                // Each stored favourite whose name, after the server prefix is cut
                                // off, is found in channelMap is added to both lists and its name
                                // to DataStore.favouriteIds; entries from another server or for
                                // channels missing from the playlist are skipped. channelMap is a
                                // static field, so the lookup works even while currentChannel is
                                // null.
                                if (selectedCategory == 0) {
                                    // Favorite Channels
                                    DataStore.favouriteIds.clear();
                                    favouriteMode = true;
                                    for (String item : favouriteStore.getAll()) {
                                        try {
                                            if (item.startsWith(AppConstants.serverUrl)) {
                                                if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                                    channelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                                    fullChannelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                                    DataStore.favouriteIds.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);

                                } else if (selectedCategory == 1) {
                                    // Recently viewed channels, newest first
                                    favouriteMode = false;
                                    Vector<String> newItems = favouriteHelper.getAll();

                                    // Walks from the last stored history entry back to the first;
                                    // history entries leave DataStore.favouriteIds untouched.
                                    for (int i = newItems.size() - 1; i >= 0; i--) {
                                        String item = newItems.get(i);

                                        if (item.startsWith(AppConstants.serverUrl)) {

                                            if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                                channelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                                fullChannelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    }

                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);

                                } else {
                                    favouriteMode = false;
                                    Log.d("IjkClassicTvPlayerAct", "run: else called...");
                                    // Category 2 maps to group 0, category 3 to group 1 and so on;
                                    // a position past the last group throws, and the surrounding
                                    // catch only logs it.
                                    ChannelGroup group = DataStore.channelGroups.get(selectedCategory - 2);
                                    channelList.addAll(group.channels);
                                    fullChannelList.addAll(group.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);
                                }
                                // selectedChannel follows the first row of the new list; an empty
                                // list leaves the previous selection in place.
                                try {
                                    if (!channelList.isEmpty()) {
                                        selectedChannel = channelList.get(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // channelTotal is refreshed from the new list size before the
                                    // counter text is rewritten.
                                    channelTotal = channelList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RelativeLayout topRelativeLayout;
    public ListView eventList;
    public View channelInfoLayout;
    /**
     * True while the video fills the screen; only enterFullscreen and exitFullscreen change it,
     * and it decides how clicks, DPAD up and down and back are handled.
     */
    public boolean fullscreen;
    public ImageView channelFullLogo;

    public IjkVideoView videoView;
    /**
     * Resized together with videoView in both directions and hidden once rendering or buffering
     * end is reported.
     */
    public RelativeLayout videoViewLayout;
    /**
     * Last category position clicked or highlighted in catList; categoryHideRunnable reads it when
     * the deferred reload finally runs.
     */
    public int selectedCategory;
    public ListView catList;

    /**
     * List of channels with respect to current category
     */
    public Vector<Channel> channelList = new Vector<Channel>();
    /**
     * Unfiltered channels of the current category
     */
    public Vector<Channel> fullChannelList = new Vector<Channel>();
    /**
     * Snapped screen sizes from onCreate, static so every instance shares the last values written.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Created by loadChannels over channelList itself, so clearing or refilling channelList
     * followed by notifyDataSetChanged is how every list change reaches the screen.
     */
    public SimpleChannelAdapter channelAdapter;
    public boolean categoryInitialized;
    public LinearLayout forwardBackwardLayout;
    public TextView secForward, resolutionView, vodDateTime;
    /**
     * The only handler that posts switchRunnable, which lets removeCallbacks cancel every pending
     * retry; the other timers post through new Handler() instances and are not cancelled this way.
     */
    public Handler handler = new Handler();
    public String videoResolution;
    /**
     * Replays currentChannel from scratch, including a new address resolution; this is the retry
     * used after errors, long buffering and completion.
     */
    public Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
            return;
        }
    };
    /**
     * Index in channelList of the playing channel, -1 until loadChannels or a click sets it; DPAD
     * up and down in fullscreen step it, and playChannel shows it plus one as the channel number.
     */
    public int channelIndex = -1;
    /**
     * True only while the favourites category is loaded in the channel list.
     */
    public boolean favouriteMode = false;
    public ListView chanList;
    /**
     * categoryHidden stops categoryHideRunnable from reposting itself, and categoryTouchTime holds
     * the uptime of the latest category highlight.
     */
    public boolean categoryHidden;
    public long categoryTouchTime;
    public Button searchButton, favouriteButton;
    // reloads the channel list once the category selection has settled for 500 ms
    public Runnable categoryHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The runnable polls every 100 ms, and each highlight refreshes categoryTouchTime,
                // so the reload happens only once more than 500 ms have passed since the latest
                // one. Example: highlights at 0, 300 and 600 ms reload at the first poll after
                // 1100 ms.
                if (SystemClock.uptimeMillis() - categoryTouchTime > 500) {
                    categoryHidden = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // In fullscreen the image is hidden but the list is left as it is, so the
                        // channel stepping in onKeyDown keeps working on the same list.
                        if (fullscreen) {
                            return;
                        }

                        channelList.clear();
                        fullChannelList.clear();
                        // Position 0 is favourites and position 1 is recently viewed. Other
                        // positions map to DataStore.channelGroups at index position - 2.
                        if (selectedCategory == 0) {
                            // Favorite Channels
                            DataStore.favouriteIds.clear();
                            favouriteMode = true;
                            for (String item : favouriteStore.getAll()) {
                                try {
                                    if (item.startsWith(AppConstants.serverUrl)) {
                                        if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                            channelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                            fullChannelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else if (selectedCategory == 1) {
                            // Recently viewed channels, newest first
                            favouriteMode = false;
                            Vector<String> newItems = favouriteHelper.getAll();

                            for (int i = newItems.size() - 1; i >= 0; i--) {
                                String item = newItems.get(i);

                                if (item.startsWith(AppConstants.serverUrl)) {

                                    if (currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                        channelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                        fullChannelList.add(currentChannel.channelMap.get(item.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else {
                            favouriteMode = false;
                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            ChannelGroup group = DataStore.channelGroups.get(selectedCategory - 2);
                            channelList.addAll(group.channels);
                            fullChannelList.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        try {
                            if (!channelList.isEmpty()) {
                                selectedChannel = channelList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelTotal = channelList.size();
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelTotal + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!categoryHidden) {
                    new Handler().postDelayed(categoryHideRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the time as HH:mm and reposts itself every 20 seconds until onDestroy sets destroyed;
     * the repost sits inside the try, so an exception ends the cycle.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                String formattedTime = df.format(c.getTime());

                if (vodDateTime != null) {

                    vodDateTime.setText(formattedTime);
                }

                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    public TextView channelFullName, viewingChannelText, channelsCount;
    public String lastKey = "";
    /**
     * Set in onDestroy; clockRunnable and epgProgressRunnable check it before reposting.
     */
    public boolean destroyed;
    public boolean infoHidden = false;
    /**
     * Set by onError and cleared by playChannel; while set, onCompletion queues no retry.
     */
    public boolean playbackError;
    public long infoTouchTime;
    // hides the channel info overlay 5 seconds after it was last shown
    public Runnable infoHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polled every second: the overlay hides once more than 5000 ms have passed since
                // infoTouchTime, so showing it again while visible pushes the deadline back.
                // Example: shown at 0 and refreshed at 3000 ms, it hides at the first poll after
                // 8000 ms.
                if (SystemClock.uptimeMillis() - infoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else if (!infoHidden) {
                    new Handler().postDelayed(infoHideRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public boolean seekHintDone;
    /**
     * Seek hint counters; onCreate and seekHideRunnable set both back to zero.
     */
    public int forwardSeconds, backwardSeconds;
    public Runnable seekHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - 0 > 1000) {
                    seekHintDone = true;
                    if (secForward != null) {
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showInfoOverlay(M3uTvBoxIjkNormalTvPlayerActivity.this);
                    }
                } else if (!seekHintDone) {
                    new Handler().postDelayed(seekHideRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // shows the channel info overlay and schedules it to hide again
    public static void showInfoOverlay(M3uTvBoxIjkNormalTvPlayerActivity activity) {
        try {
            // If the overlay is visible its poller is alive, so refreshing infoTouchTime extends
            // it; otherwise infoHidden is cleared, the poller started and the overlay shown.
            // onKeyDown and enterFullscreen repeat the same steps inline.
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.infoTouchTime = SystemClock.uptimeMillis();
            } else {
                activity.infoHidden = false;
                new Handler().postDelayed(activity.infoHideRunnable, 1000);
                activity.infoTouchTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView channelsCategoryText;

    @Override
    public void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        Log.d("IjkClassicTvPlayerAct", "onActivityResult req=" + req + ", res=" + res);
        switch (req) {
            // Returning from the request started with CHANNELLIST_REQUEST replays currentChannel;
            // playChannel returns at once when it is null.
            case (CHANNELLIST_REQUEST):

                playChannel(currentChannel);
                break;

        }
    }

    /**
     * Program entries for the short EPG list; epgProgressRunnable reads entry 0, whose startTime
     * and endTime are parsed as HH:mm, as the program whose progress is shown.
     */
    public Vector<EpgEntry2> epgPrograms = new Vector<EpgEntry2>();

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleContextWrapper before the activity uses it, so
        // resources resolve through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so the clock and EPG runnables stop reposting.
        destroyed = true;
        IjkVideoView videoView = this.videoView;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A queued retry is cancelled before playback stops, so switchRunnable cannot start the
        // stream again while the activity is paused; onRestart plays the channel again.
        handler.removeCallbacks(switchRunnable);
        try {
            IjkVideoView videoView = this.videoView;
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart follows onStop, so returning after the activity was fully hidden replays
        // currentChannel; a pause without a stop does not restart it here.
        Channel channel = this.currentChannel;
        if (channel != null) {
            playChannel(channel);
        }
        Log.d("IjkClassicTvPlayerAct", "onRestart: called");
    }

    public Channel currentChannel;
    public static FavouritesStore favouriteStore = null;
    public HistoryStore favouriteHelper;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Channel returnChannel;

        // In fullscreen DPAD up plays the next row of channelList and DPAD down the previous one.
        // At either end the current channel is played again: with 3 channels and channelIndex 2,
        // DPAD up replays the same channel. The info overlay is shown or kept visible after each
        // step.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            try {
                if (channelIndex + 1 < channelList.size()) {
                    returnChannel = channelList.get(++channelIndex);
                } else {
                    returnChannel = currentChannel;
                }

                playChannel(returnChannel);

                if(fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        infoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoHideRunnable, 1000);
                        infoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            try {
                if (channelIndex - 1 >= 0) {
                    returnChannel = channelList.get(--channelIndex);
                } else {
                    returnChannel = currentChannel;
                }
                playChannel(returnChannel);

                if(fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        infoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(infoHideRunnable, 1000);
                        infoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in fullscreen is consumed: the first press hides a visible overlay and the next
            // leaves fullscreen. Outside fullscreen it finishes the activity and still passes the
            // key to the superclass.
            if (fullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {

                    channelInfoLayout.setVisibility(View.GONE);

                } else {
                    exitFullscreen();
                }

                return true;

            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The video view and its container are both stretched to MATCH_PARENT with left, top and
        // right margins zeroed; exitFullscreen sets fixed sizes again.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);

        // The video takes focus and the lists become unfocusable, so they stop taking DPAD focus
        // while the video fills the screen; onKeyDown handles up, down and back in this state.
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams videoViewLayoutParams = (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoViewLayoutParams.width = LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.height = LayoutParams.MATCH_PARENT;
        videoViewLayoutParams.alignWithParent = true;
        videoViewLayoutParams.leftMargin = 0;
        videoViewLayoutParams.topMargin = 0;
        videoViewLayoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoViewLayoutParams);

        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullscreen = true;
        if(fullscreen) {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                infoTouchTime = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(infoHideRunnable, 1000);
                infoTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        }
        HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);

    }

    public void exitFullscreen() {
        try {
            // Before shrinking, the list highlight moves back to the playing row when channelIndex
            // is below channelList's size.
            if (channelIndex < channelList.size()) {
                chanList.setSelection(channelIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The windowed size is fixed in density-independent units: 515 × 290 dp on TV devices and
        // 622 × 350 dp otherwise. At density 2.0 that is 1030 × 580 px on TV and 1244 × 700 px
        // otherwise.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (515 * metrics.density);
            params.height = (int) (290 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params);

            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams videoViewLayoutParams = (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoViewLayoutParams.width = (int) (515 * displayMetrics.density);
            videoViewLayoutParams.height = (int) (290 * displayMetrics.density);
            videoViewLayout.setLayoutParams(videoViewLayoutParams);
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (622 * metrics.density);
            params.height = (int) (350 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params);

            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams videoViewLayoutParams = (android.widget.RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoViewLayoutParams.width = (int) (622 * displayMetrics.density);
            videoViewLayoutParams.height = (int) (350 * displayMetrics.density);
            videoViewLayout.setLayoutParams(videoViewLayoutParams);
        }

        // The lists regain focus and the channel list takes it, undoing enterFullscreen; the info
        // overlay was already hidden in both branches.
        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullscreen = false;

        chanList.requestFocus();
        HomeActivity.hideSystemUi(M3uTvBoxIjkNormalTvPlayerActivity.this);
    }

    // fills the channel list with the first group and starts its first channel
    public final void loadChannels() {
        try {
            channelList.clear();
            fullChannelList.clear();
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catList.requestFocus();
            // Position 2 is the first real group, because positions 0 and 1 are favourites and
            // history. It matches DataStore.channelGroups.get(0) below.
            catList.setSelection(2);
            // With an empty DataStore.channelGroups this throws and the catch only logs it,
            // leaving both lists empty and channelAdapter unset.
            ChannelGroup group = DataStore.channelGroups.get(0);
            channelList.addAll(group.channels);
            fullChannelList.addAll(group.channels);
            channelTotal = group.channels.size();
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                // The adapter wraps channelList itself, so the later clear and add calls in the
                // category handlers and the search change what it shows.
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item_androidtv, channelList);
            } else {
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item7, channelList);
            }
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);
            // Only a non-empty first group starts playback, with channelIndex 0 so the overlay
            // shows it as channel 1.
            if (group.channels != null && !group.channels.isEmpty()) {
                channelIndex = 0;
                playChannel(group.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProgressCalculator epgTimeCalc;
    /**
     * Shared HH:mm parser and formatter for epgProgressRunnable; every parsed time falls on the
     * same base day, so only the time of day is compared.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_PATTERN);
    public String startString, stringTime, stopString;
    /**
     * Patterns used by the formatters in onCreate and by timeFormat.
     */
    public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
    public static String TIME_FORMAT_PATTERN = "HH:mm";
    // updates the progress bar of the current EPG program every 8 seconds
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Nothing is computed before a channel plays or while epgPrograms is empty, but
                // the runnable still reposts itself below.
                if (currentChannel != null) {

                    if (epgPrograms != null && !epgPrograms.isEmpty()) {

                        Calendar c = Calendar.getInstance();

                        if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                            Log.d("IjkClassicTvPlayerAct", "run: update please...");
                        }

                        if (!epgPrograms.isEmpty()) {

                            // startString, stringTime and stopString hold entry 0's start, the
                            // current time and entry 0's end, all as HH:mm, and are then parsed
                            // onto the same base day.
                            startString = String.valueOf(epgPrograms.get(0).startTime);
                            stringTime = timeFormat.format(c.getTime());
                            stopString = String.valueOf(epgPrograms.get(0).endTime);

                            Date dateStart = timeFormat.parse(startString);
                            Date dateCurrent = timeFormat.parse(stringTime);
                            Date dateStop = timeFormat.parse(stopString);

                            int percentage;

                            if ((startString.contains("PM") || startString.contains("pm")) && (stringTime.contains("AM") || stringTime.contains("am"))) {

                                long diff = dateStart.getTime() - dateCurrent.getTime();

                                int diffHours = (int) (diff / (60 * 60 * 1000));
                                int diffMinutes = (int) ((diff / (60 * 1000)) % 60);
                                int diffSeconds = (int) ((diff / 1000) % 60);

                                long startHour = TimeUnit.HOURS.toSeconds(diffHours);
                                long startMinute = TimeUnit.MINUTES.toSeconds(diffMinutes);
                                long startSecond = diffSeconds;

                                long startDifferentInSecond = startHour + startMinute + startSecond + 86400L;


                                long stopDiff = dateStop.getTime() - dateStart.getTime();

                                int stopDiffHours = (int) (stopDiff / (60 * 60 * 1000));
                                int stopDiffMinutes = (int) ((stopDiff / (60 * 1000)) % 60);
                                int stopDiffSeconds = (int) ((stopDiff / 1000) % 60);

                                long stopHour = TimeUnit.HOURS.toSeconds(stopDiffHours);
                                long stopMinute = TimeUnit.MINUTES.toSeconds(stopDiffMinutes);
                                long stopSecond = stopDiffSeconds;

                                long endDiffInMilliSecond = (stopHour + stopMinute + stopSecond + 86400L) * 1000L;

                                long startDiffInMilliSecond = startDifferentInSecond * 1000;
                                percentage = epgTimeCalc.progressPercent(startDiffInMilliSecond, endDiffInMilliSecond);
                            } else {

                                // Elapsed time is now minus start, split into hours, minutes and
                                // seconds and summed back, which gives the difference in whole
                                // seconds. Example: start 20:00, stop 21:00 and now 20:15 give 900
                                // s, so 900000 ms elapsed and a length of 3600000 ms go to
                                // progressPercent.
                                long diff = dateCurrent.getTime() - dateStart.getTime();

                                int diffHours = (int) (diff / (60 * 60 * 1000));
                                int diffMinutes = (int) ((diff / (60 * 1000)) % 60);
                                int diffSeconds = (int) ((diff / 1000) % 60);

                                long startHour = TimeUnit.HOURS.toSeconds(diffHours);
                                long startMinute = TimeUnit.MINUTES.toSeconds(diffMinutes);
                                long startSecond = diffSeconds;

                                long differentInSecond = startHour + startMinute + startSecond;


                                long stopDiff = dateStop.getTime() - dateStart.getTime();

                                int stopDiffHours = (int) (stopDiff / (60 * 60 * 1000));
                                int stopDiffMinutes = (int) ((stopDiff / (60 * 1000)) % 60);
                                int stopDiffSeconds = (int) ((stopDiff / 1000) % 60);

                                long stopHour = TimeUnit.HOURS.toSeconds(stopDiffHours);
                                long stopMinute = TimeUnit.MINUTES.toSeconds(stopDiffMinutes);
                                long stopSecond = stopDiffSeconds;

                                long stopDiffInMilliSecond = (stopHour + stopMinute + stopSecond) * 1000L;

                                long diffInMilliSecond = differentInSecond * 1000;

                                // A stop earlier than the start makes the length negative, so it
                                // is rebuilt as start to 24:00 plus 00:00 to stop;
                                // SimpleDateFormat is lenient by default, so 24:00 parses as the
                                // end of the base day. Example: 23:00 to 01:00 gives 3600000 +
                                // 3600000 = 7200000 ms, and at 23:30 the elapsed value is 1800000
                                // ms.
                                if (stopDiffInMilliSecond < 0) {
                                    // the program runs past midnight
                                    Date dateMidnight = timeFormat.parse("24:00");
                                    Date dateZero = timeFormat.parse("00:00");

                                    long toMidnightDiff = dateMidnight.getTime() - dateStart.getTime();

                                    long afterMidNightDiff = dateStop.getTime() - dateZero.getTime();


                                    long totalInSecond = toMidnightDiff + afterMidNightDiff;

                                    percentage = epgTimeCalc.progressPercent(diffInMilliSecond, totalInSecond);
                                } else {
                                    percentage = epgTimeCalc.progressPercent(diffInMilliSecond, stopDiffInMilliSecond);
                                }
                            }

                            // The percentage from ProgressCalculator goes straight into
                            // epgProgressBar, whose range is 0 to 100.
                            try {
                                epgProgressBar.setProgress(percentage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Reposts every 8 seconds, even after a failure in the block above, until destroyed is
            // set.
            if (!destroyed) {
                new Handler().postDelayed(epgProgressRunnable, 8000);
            }
        }
    };
    public ZoneId serverZone;
    public ZoneId localZone;

    public void playChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        // The EPG bar starts from 0 for the new channel and is filled again by the next
        // epgProgressRunnable pass.
        SeekBar bar = epgProgressBar;
        if (bar != null) {
            bar.setProgress(0);
        }

        // Channel number for the overlay, so channelIndex 4 shows as "5. name"; callers in this
        // class set channelIndex before calling, while switchRunnable leaves it unchanged.
        int val = channelIndex + 1;

        // Any pending retry is cancelled and the error flag cleared before the new stream starts,
        // so a retry queued for the previous channel cannot fire afterwards.
        playbackError = false;
        handler.removeCallbacks(switchRunnable);

        // Resolution opens a network connection, which Android does not allow on the UI thread, so
        // it runs on a new thread. currentChannel is assigned right after on the UI thread, before
        // the resolver's UI step can run, and that step drops its result unless the url still
        // matches currentChannel.
        new Thread(new StreamUrlResolver(M3uTvBoxIjkNormalTvPlayerActivity.this, channel.url)).start();

        Log.d("Bala", "ijkVideoView Actually Starts ");
        currentChannel = channel;


        try {

            // playingSampleImg stays visible until 500 ms pass without another playChannel call,
            // so quick channel stepping keeps it on screen.
            if (playingSampleImg.getVisibility() == View.VISIBLE) {
                playingSampleTouchTime = SystemClock.uptimeMillis();

            } else {
                playingSampleHidden = false;
                new Handler().postDelayed(playingHideRunnable, 100);
                playingSampleTouchTime = SystemClock.uptimeMillis();
                playingSampleImg.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add it to recently viewed
        try {
            // History entries use the same server-prefixed name key as favourites.
            addToHistory(channel.name);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            // The favourite button label is recomputed for the new channel from the same
            // server-prefixed key.
            if (currentChannel != null && favouriteStore != null) {
                if (favouriteStore.getAll().contains(AppConstants.serverUrl + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The logo view always gets the same bundled drawable through Glide, whatever the channel.
        channelFullName.setText(val + ". " + channel.name);
        try {
            Glide.with(M3uTvBoxIjkNormalTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Bala", "at the end of play LiveChannels ");

    }

    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view;
            // TV devices get their own dialog layout; both layouts must contain search_et,
            // search_ok_button and search_cancel_button.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchText = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or whitespace-only query shows a toast and keeps the dialog open.
                    if (searchText != null && searchText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvBoxIjkNormalTvPlayerActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The query is matched untrimmed and case-insensitively as a substring of
                        // each name in fullChannelList, so "news" finds "Evening News", and every
                        // search starts from the whole category rather than the previous result.
                        // Only channelList changes; fullChannelList keeps the category for the
                        // next search or reload.
                        String query = searchText.getText().toString();
                        try {
                            if (query.length() != 0) {
                                channelList.clear();
                                for (Channel ch : fullChannelList) {
                                    if (ch.name.toLowerCase().contains(query.toLowerCase())) {
                                        channelList.add(ch);
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFavouriteNames(String refresh) {
        try {
            // DataStore.favouriteIds is rebuilt from scratch only when favouriteStore exists; with
            // no store the previous ids are left untouched.
            if (favouriteStore != null) {
                DataStore.favouriteIds.clear();
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String item : favouriteStore.getAll()) {
                    try {
                        if (item.startsWith(AppConstants.serverUrl)) {
                            // Only favourites that resolve to a known channel name end up in
                            // DataStore.favouriteIds.
                            if (Channel.channelMap.get(item.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(Channel.channelMap.get(item.substring(AppConstants.serverUrl.length())).name);
                                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // "yes" in any letter case also rebinds the channel list to the new ids; this needs
            // channelAdapter, which exists only after loadChannels.
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addToHistory(String name) {
        try {
            HistoryStore history = this.favouriteHelper;
            // A name already in the history is not added again, so rewatching a channel leaves it
            // at its first stored position: watching A, B, A stores only A then B.
            if (history != null && !history.getAll().contains(AppConstants.serverUrl + name)) {
                this.favouriteHelper.add(AppConstants.serverUrl + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean epgHidden, playingSampleHidden;
    public ImageView epgSampleImg, playingSampleImg;
    /**
     * Flags and timestamps for the two sample images, used the same way as categoryHidden and
     * categoryTouchTime.
     */
    public long epgSampleTouchTime, playingSampleTouchTime;
    public Runnable channelHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Same 100 ms polling as the category runnable: epgSampleImg hides once more than
                // 500 ms have passed since the last DPAD up or down on the channel list.
                if (SystemClock.uptimeMillis() - epgSampleTouchTime > 500) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (lastKey.equals(keyDownMarker)) {
                            if (chanList != null) {


                                int p = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (channelList == null || channelList.isEmpty()) {
                                        return;
                                    }
                                    int len = channelList.size();
                                } else {


                                    if (channelList == null || channelList.isEmpty()) {
                                        return;
                                    }
                                    int len = channelList.size();
                                }
                            }
                        } else {
                            if (chanList != null) {
                                int p = chanList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (channelList == null) {
                                        return;
                                    }
                                    channelList.isEmpty();
                                } else {


                                    if (channelList == null) {
                                        return;
                                    }
                                    channelList.isEmpty();
                                }


                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgHidden) {
                    new Handler().postDelayed(channelHideRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Runnable playingHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Hides playingSampleImg once more than 500 ms have passed since the last
                // playChannel, and stops polling after hiding it.
                if (SystemClock.uptimeMillis() - playingSampleTouchTime > 500) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingHideRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Markers stored in lastKey by the channel list key listener to tell DPAD up from DPAD down;
     * they are compared with equals.
     */
    public String keyUpMarker = "keyUpPress";
    public String keyDownMarker = "keyDownPress";

    // resolves a redirect of the stream address and starts playback with the result
    public class StreamUrlResolver implements Runnable {
        /**
         * The requested url is kept so the UI step can compare it with currentChannel.url.
         */
        public M3uTvBoxIjkNormalTvPlayerActivity activity;

        public String url;

        public StreamUrlResolver(M3uTvBoxIjkNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // resolvedUrl starts as the requested address, so if the connection throws, the stream
            // is still played from the original url.
            String resolvedUrl = url;
            try {
                URL u = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                // The same User-Agent is sent here and later to the player with the stream
                // request.
                connection.setRequestProperty("User-Agent" , AppConstants.userAgent);
                // Redirects are not followed automatically so that the Location header of a 301,
                // 302 or 303 response can be read here. Statuses other than 200 leave the address
                // empty.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                connection.setReadTimeout(5000);
                int status = connection.getResponseCode();
                Log.v("IjkClassicTvPlayerAct", " - Status: " + status);
                String redUrl;
                if (status != 200) {
                    switch (status) {
                        // Only these three statuses are followed, and only for one hop, since the
                        // new Location is not requested again here. A Location starting with / is
                        // joined to the request's protocol and authority, which includes any port;
                        // an absolute Location is used unchanged.
                        case 301:
                        case 302:
                        case 303:
                            // 301 = HTTP_MOVED_PERM, 302 = HTTP_MOVED_TEMP,  303 = HTTP_SEE_OTHER - get the new location
                            redUrl = connection.getHeaderField("Location");
                            //  remap to a new path
                            if (redUrl.startsWith("/")) redUrl = u.getProtocol() + "://" + u.getAuthority() + redUrl;
                            break;
                        default:
                            Log.d("IjkClassicTvPlayerAct", "- default call...");
                            redUrl = "";
                            break;
                    }
                } else {
                    redUrl = url;
                }
                // The connection is closed before the UI step without reading a response body.
                connection.disconnect();
                resolvedUrl = redUrl;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            final String playUrl = resolvedUrl;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The result is dropped if another channel was started meanwhile, compared
                        // by url; otherwise any current playback is stopped and the resolved
                        // address is played with the User-Agent header.
                        if (currentChannel == null || !url.equals(currentChannel.url)) {
                            return;
                        }
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }

                        HashMap<String, String> testHeader = new HashMap<String, String>();
                        testHeader.put("User-Agent", AppConstants.userAgent);
                        videoView.setVideoURI(Uri.parse(playUrl), testHeader);
                        videoView.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Shown while a category highlight is pending and hidden by categoryHideRunnable when the
     * deferred reload runs.
     */
    public ImageView sampleImg;

}
