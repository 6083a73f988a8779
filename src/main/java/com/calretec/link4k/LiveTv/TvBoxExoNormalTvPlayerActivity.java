package com.calretec.link4k.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.leanback.widget.BaseGridView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.Rearrange.RearrangeLiveTvCat;
import com.calretec.link4k.Rearrange.RearrangeLiveTvChannels;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import okhttp3.OkHttpClient;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;
import app.ui.TrackOption;

import app.adapter.ChannelRecyclerAdapter;
import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.RecentChannelStore;

import app.livetv.ChannelOrderComparator2;
import app.livetv.ExoConfigLoader;
import app.livetv.ExoButtonClickListener;
import app.livetv.ExoControlsShower;
import app.livetv.ExoListAdapterListener;
import app.livetv.FavouriteClickListener;
import app.livetv.MultiChannelComparator;
import app.livetv.listeners.CategoryKeyListener;
import app.livetv.listeners.CategorySelectionListener;
import app.livetv.listeners.ChannelSelectListener;
import app.livetv.listeners.NormalPlayerCategoryListener;

import app.model.Category2;
import app.model.Channel2;
import app.model.EpgEntry2;

import app.widget.ListenerRegistry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Nearly all state is held in public fields because the listener, loader and adapter classes
 * receive this activity and read or change these fields directly.
 */
public class TvBoxExoNormalTvPlayerActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the default display and snapped to common sizes, so other classes can
     * read one nominal screen size.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static String dateFormatPattern;
    public static String timeFormatPattern;

    /**
     * Both grids are Rearrange views whose reArrangeMode flag is checked by the back key handler
     * before the activity closes.
     */
    public RearrangeLiveTvCat categoryList;
    public RearrangeLiveTvChannels channelList;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public View channelInfoLayout;
    public TextView categoryNameView, channelFullName;
    // Set by ExoConfigLoader to the option text view that ExoInfoCallback fills.
    public TextView programTextView;
    public ImageView channelLogo;
    /**
     * Index into channels of the channel being played; -1 means none yet. The DPAD up and down
     * keys step it in full screen.
     */
    public int currentChannelIndex = -1;
    /**
     * Filled from the account credentials in onCreate and placed as the two path segments between
     * baseUrl and the stream id in playChannel.
     */
    public String streamBase;
    public String streamPath;
    public LinearLayout rearrangeInfoLayout;
    /**
     * Rebuilt on each first rendered frame from the track info of the current stream, so they
     * always describe the stream that last started drawing.
     */
    public ArrayList<TrackOption> audioTracks, videoTracks, subtitleTracks;
    /**
     * playSource prepares and starts the player only while this is true; onPause clears it, and
     * onResume, onRestart and onActivityResult set it again.
     */
    public boolean resumeAllowed;
    public RecentChannelStore settingsStore;
    public SurfaceView playerSurface;
    public TextView channelTitleView, channelCountView;
    public String currentUrl, resolutionText;
    public boolean fullscreen;
    public RelativeLayout videoViewLayout;
    public TextView resolutionView;
    public Button searchButton, favouriteButton;
    /**
     * Delay in milliseconds before hideStatusTask replays the current channel after buffering, end
     * of stream or a player error.
     */
    public int hideDelay = 5000;
    public ImageView sampleImage, playingSampleImage, epgSampleImage;
    /**
     * Each touch time pairs with a hidden flag and a polling runnable: the runnable hides its
     * image once uptime has moved far enough past the touch time.
     */
    public long sampleTouchTime, playingTouchTime, epgTouchTime;
    public boolean sampleHidden, playingHidden, epgHidden;
    public CategoryDatabase categoryDatabase;
    public ChannelDatabase channelStore;
    /**
     * Saved along with the channel name on every playChannel, so the next launch can reopen the
     * same category.
     */
    public String currentCategoryId, currentCategoryName;
    public String settingsTag = "SettingActivity1";
    public String encodedPayload = "hmqXqG5hhDh3yyUSyjZMhj8oqr1e4U7aP53U3XAj7AS6OBu0yhgrk6WFzHbLg9l5L0aKXslmGFL2Khh0NhGX_oyKTjcDQ5HcsLxeyKzzdOo=";
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Backs the short EPG adapter created in onCreate; the adapter is given this same Vector.
     */
    public Vector<EpgEntry2> epgList = new Vector<>();
    /**
     * Set only on API level 26 and above, because java.time is unavailable below that.
     */
    public ZoneId serverZone, deviceZone;
    public LinearLayout forwardBackwardLayout;
    /**
     * Reset to zero in onCreate and again whenever hideSeekInfoTask hides the seek indicator.
     */
    public int forwardSeekCount, backwardSeekCount;
    /**
     * channelPosition is 1-based, so it prints as the first number of the "(position / count)"
     * label.
     */
    public int channelPosition = 0, channelCount;
    public ListView shortEpgList;
    /**
     * True while the favourites list is shown; loadFavouriteChannel and loadChannelsTask switch
     * it.
     */
    public boolean favouriteMode = false;
    public UiModeManager uiModeManager;
    public TextView timeTextView, secForwardView, infoTextView;
    public RelativeLayout topLayout;
    public SeekBar progressBar, secondProgressBar;
    public boolean seekInfoHidden;

    /**
     * Category names blocked for the current server, with the server prefix already removed by
     * setupLists.
     */
    public Vector<String> hiddenCategoryNames = new Vector<>();
    /**
     * Blocked categories stay in this list, off the grid, so SaveCategoriesTask can write them
     * back after a rearrange.
     */
    public Vector<Category2> hiddenCategories = new Vector<>();
    /**
     * Last result read from the channel store for a group, favourites or history;
     * searchChannelAsName filters this list rather than the shown one.
     */
    public Vector<Channel2> loadedChannels;
    /**
     * The list shown by the channel grid. The adapter holds this same Vector, so every loader
     * clears and refills it in place and then notifies the adapter.
     */
    public Vector<Channel2> channels = new Vector<>();
    public Channel2 currentChannel;
    public ChannelRecyclerAdapter channelAdapter;

    static {
        new LinkedList<>();
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    public TvBoxExoNormalTvPlayerActivity() {
        new SimpleDateFormat(timeFormatPattern);
        new SimpleDateFormat(timeFormatPattern);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads a boolean resource, so the value follows the resource qualifiers chosen for the
        // device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        // "uimode" is the value of Context.UI_MODE_SERVICE, so this is the UiModeManager later
        // passed to isTvDevice and the adapters.
        uiModeManager = (UiModeManager) getSystemService("uimode");
        // The TV and non-TV layouts must both declare the view ids looked up below, since the rest
        // of onCreate does not check which layout was set.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_box_exo_normal_tv_player_tv);
        } else {
            setContentView(R.layout.activity_tv_box_exo_normal_tv_player);
        }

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
        // The background is loaded through Glide into a custom target; if the load is cleared or
        // fails, a plain colour is set in its place.
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(R.drawable.live_tv_back)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxExoNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + displayMetrics1.density);


        // The raw display size is snapped into fixed buckets: a height of 1200 becomes 1080 and
        // 768 becomes 720, while a width of 1366 lies outside both ranges and stays 1366.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        // The short EPG list uses the TV adapter on TV devices and the plain one elsewhere; both
        // read the same epgList.
        shortEpgList = findViewById(R.id.short_epg);
        ArrayAdapter<EpgEntry2> adapter;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics1.densityDpi)) {
            adapter = new ShortEpgTvAdapter(epgList, this);
        } else {
            adapter = new ShortEpgAdapter(epgList, this);
        }
        shortEpgList.setAdapter(adapter);
        // Not focusable, so DPAD navigation moves between the two grids and the buttons without
        // landing on the EPG rows.
        shortEpgList.setFocusable(false);


        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);

        try {
            // ExoConfigLoader runs on the main thread 15 seconds after start-up.
            new Handler().postDelayed(new ExoConfigLoader(this), 15000L);
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);
            // Both buttons start invisible; ExoControlsShower is posted to run 1.3 seconds later.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new ExoControlsShower(this), 1300);
            searchButton.setOnClickListener(new ExoButtonClickListener(this));

            final String tablenamy = AppConstants.serverUrl + "_" + "Favourite";
            // At this point setupLists has not run, so channelStore is still null and this block
            // does nothing; playChannel sets the favourite label once a channel plays.
            if (currentChannel != null && channelStore != null) {
                if (channelStore.loadChannelNames(tablenamy).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new FavouriteClickListener(this, tablenamy));

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView channelRightProgramView = findViewById(R.id.viewing_channel_program);
        TextView channelRightDescView = findViewById(R.id.viewing_channel_desc);
        channelTitleView = findViewById(R.id.viewing_channel_text);
        channelCountView = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        TextView programTextView = findViewById(R.id.channel_full_program);
        categoryNameView = findViewById(R.id.channels_category);
        TextView currentProgramTimeView = findViewById(R.id.current_program_date_time);
        TextView channelRightTitleView = findViewById(R.id.channel_next_full_program);
        TextView nextProgramTimeView = findViewById(R.id.next_program_date_time);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondProgressBar.setProgress(0);
        secondProgressBar.setMax(100);

        forwardSeekCount = 0;
        backwardSeekCount = 0;

        secForwardView = (TextView) findViewById(R.id.sec_forward);

        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            streamBase = AppConstants.username;
            streamPath = AppConstants.password;
            favouriteMode = false;
            resumeAllowed = true;
            pendingReload = false;

            // Passing "no" skips the adapter refresh, which matters here because channelAdapter
            // has not been created yet.
            refreshFavouriteState("no");

            playerSurface = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("NormalExoTvAPlayerct", "onCreate: " + (screenWidth * 9 / 16));


            // In windowed mode the surface cannot take focus, so DPAD keys stay on the grids;
            // enterFullscreen makes it focusable.
            playerSurface.clearFocus();
            playerSurface.setFocusable(false);
            // A click on the video switches between full screen and windowed size.
            playerSurface.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (fullscreen) {
                        exitFullscreen();
                    } else {
                        enterFullscreen();
                    }

                }
            });
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {

                // Shows the current time as HH:mm at once; updateTimeTask then refreshes it every
                // 20 seconds.
                timeTextView = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                timeTextView.setText(sdf.format(cal.getTime()));
                new Handler().postDelayed(updateTimeTask, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }


            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.timeZoneId);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());

                DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + deviceZone);
            }


            // Creates the stores, the grids and the category list that everything below uses, so
            // it must run before the saved channel is read.
            setupLists();

            // The saved category id decides between restoring the last channel and loading the
            // default one.
            final String catId = settingsStore.getCatId();

            if (catId != null && !catId.isEmpty()) {
                // teer stays -1 when the saved channel name is not found; j starts at 2, the same
                // position setupLists selects by default.
                int teer = -1;
                int j = 2;
                Log.d("NormalExoTvAPlayerct", "onCreate: reload...");

                String catId1 = settingsStore.getCatId();
                String catName1 = settingsStore.getCatName();
                String chName1 = settingsStore.getChName();

                // All three saved values must be non-empty; if any one is empty, this branch does
                // nothing and no channel is loaded.
                if (catId1 != null && !catId1.isEmpty() && catName1 != null && !catName1.isEmpty() && chName1 != null && !chName1.isEmpty()) {
                    Log.d("NormalExoTvAPlayerct", "onCreate1: " + catId1);
                    Log.d("NormalExoTvAPlayerct", "onCreate2: " + catName1);
                    Log.d("NormalExoTvAPlayerct", "onCreate4: " + chName1);


                    // Favourites are restored from their own table and matched by channel name, so
                    // they bypass the group table lookup below.
                    if (catName1.equalsIgnoreCase("Favourite")) {
                        loadFavouriteChannel(chName1);
                    } else {

                        // The guard asks for more than two categories, the same test
                        // loadDefaultChannel uses before it reads index 2.
                        if (DataStore.channels.size() > 2) {
                            // Spaces are removed from the id: a server prefix S and a saved id "12
                            // 3" give the table name "S_123".
                            String tableName = AppConstants.serverUrl + "_" + catId1.replace(" ", "").trim();
                            loadGroupChannels(tableName, false);
                            currentCategoryId = catId1;
                            currentCategoryName = catName1;
                        }

                        // A new adapter is created over the channels Vector, which now holds the
                        // restored group.
                        channelAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics1.densityDpi);
                        channelList.setAdapter(channelAdapter);

                        if (channels != null) {

                            // Linear search for the first channel whose name equals the saved name
                            // exactly; case matters.
                            for (int i = 0; i < channels.size(); i++) {
                                if (channels.get(i).name.equals(chName1)) {
                                    teer = i;
                                    break;
                                }
                            }

                            if (teer != -1) {
                                Log.d("NormalExoTvAPlayerct", "onCreate channel index: " + teer);
                                currentChannelIndex = teer;
                                categoryNameView.setText("" + catName1);

                                try {
                                    // Converts the 0-based index to the label: index 4 in a list
                                    // of 20 prints "(5 / 20)".
                                    channelPosition = teer + 1;
                                    channelCount = channels.size();
                                    if (channelCountView != null) {
                                        channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Looks up the grid position of the saved category by name; if no
                                // name matches, j keeps 2.
                                for (int i = 0; i < DataStore.channels.size(); i++) {
                                    if (DataStore.channels.get(i).name.equals(currentCategoryName)) {
                                        j = i;
                                        break;
                                    }
                                }

                                Log.d("NormalExoTvAPlayerct", "onCreate: cat index: " + j);
                                if (j != -1) {
                                    categoryList.setSelectedPosition(j);
                                }

                                Channel2 selected = channels.get(teer);

                                // enterFullscreen runs before playChannel, so the restored channel
                                // opens straight in full screen with the info panel shown.
                                if (selected != null) {
                                    channelList.setSelectedPosition(teer);
                                    enterFullscreen();
                                    playChannel(selected);

                                } else {
                                    Log.d("NormalExoTvAPlayerct", "Fresh Load: 1");
                                    loadDefaultChannel();
                                }


                            } else {
                                Log.d("NormalExoTvAPlayerct", "Fresh Load: 2");
                                loadDefaultChannel();
                            }

                        } else {
                            Log.d("NormalExoTvAPlayerct", "Fresh Load: 3");
                            loadDefaultChannel();
                        }

                    }


                }

            } else {
                // Runs when no category id was ever saved, for example on first launch.
                Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
                loadDefaultChannel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the group at category position 2 when more than two categories exist, shows it in the
     * channel grid and plays its first channel.
     */
    public final void loadDefaultChannel() {
        try {
            // With two or fewer categories nothing is loaded, loadedChannels stays as it was, and
            // the play step at the end is skipped when it is null or empty.
            if (DataStore.channels.size() > 2) {
                String tableName = AppConstants.serverUrl + "_" + DataStore.channels.get(2).id.replace(" ", "").trim();
                loadGroupChannels(tableName, false);
                currentCategoryId = DataStore.channels.get(2).id;
                currentCategoryName = DataStore.channels.get(2).name;
            }

            // The grid is hidden below right after this post, so this runnable brings it back
            // about 1.5 seconds later, once the new adapter has bound.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);

            channelList.setVisibility(View.INVISIBLE);


            try {
                if (channels != null && !channels.isEmpty()) {
                    channelCount = channels.size();
                    if (channelCountView != null) {
                        channelCountView.setText("(1 / " + channelCount + ")");
                    }

                    channelTitleView.setText(channels.get(0).number + ". " + channels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // loadedChannels is tested instead of channels, and the first entry of the sorted
            // channels list is the one played.
            if (loadedChannels != null && !loadedChannels.isEmpty()) {
                currentChannelIndex = 0;
                playChannel(channels.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops updateTimeTask from posting itself again once the activity is gone.
        destroyed = true;
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }

        super.onDestroy();
    }

    /**
     * Shows a PIN dialog for a locked category; the category's channels load only after the PIN
     * entered matches AppConstants.parentalPin.
     */
    public void showLockDialog(Category2 channel) {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            EditText secKeyinput = dialogLayout.findViewById(R.id.lock_et);
            Button okButton = dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = dialogLayout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Empty or whitespace-only input shows a toast and keeps the dialog open.
                    if (!secKeyinput.getText().toString().equals("") && !secKeyinput.getText().toString().trim().isEmpty()) {
                        String adultKey = AppConstants.parentalPin;
                        if (secKeyinput.getText().toString().equals(adultKey)) {
                            String tableName = AppConstants.serverUrl + "_" + channel.id.replace(" ", "").trim();
                            // fromScratch is true, so the adapter is notified and the grid
                            // selection moves to the first channel of the unlocked group.
                            loadGroupChannels(tableName, true);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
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

    /**
     * Asks for a search term and filters the current group by channel name; the dialog layout
     * differs between TV and other devices.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogLayout = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogLayout = inflater.inflate(R.layout.live_search_dialog, null);
            }

            EditText searchInput = dialogLayout.findViewById(R.id.search_et);
            Button okButton = dialogLayout.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogLayout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Whitespace-only text is rejected here, so searchChannelAsName always gets at
                    // least one non-space character, passed on untrimmed.
                    if (searchInput != null && searchInput.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannelAsName(searchInput.getText().toString());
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


    /**
     * Used by hideChannelInfoTask and its callers: the panel hides once five seconds pass without
     * a fresh touch time.
     */
    public boolean channelInfoHidden = false;
    public long channelInfoTouchTime;
    public boolean pendingReload;
    /**
     * Checks about once a second. If the panel is shown at 0 and touched again at 3 s, the check
     * at 8 s finds exactly 5000 ms (not more) and the panel hides at the 9 s check.
     */
    public Runnable hideChannelInfoTask = new Runnable() {
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                // When the time is not yet up but the panel was already marked hidden, the loop
                // stops without posting again.
                if (now - channelInfoTouchTime > 5000L) {
                    channelInfoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                } else if (!channelInfoHidden) {
                    (new Handler()).postDelayed(hideChannelInfoTask, 1000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Hides the seek indicator once it has been idle long enough, then shows the channel info.
    public Runnable hideSeekInfoTask = new Runnable() {
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now > 1000L) {
                    seekInfoHidden = true;
                    if (secForwardView != null) {
                        // The seek counters go back to zero so the next seek starts a fresh count,
                        // and showChannelInfo starts its own hide timer for the info panel.
                        forwardSeekCount = 0;
                        backwardSeekCount = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo(TvBoxExoNormalTvPlayerActivity.this);
                    }
                } else if (!seekInfoHidden) {
                    new Handler().postDelayed(hideSeekInfoTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the HH:mm clock every 20 seconds, so the minute shown can lag the real minute by
     * up to 20 seconds.
     */
    public Runnable updateTimeTask = new Runnable() {
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (timeTextView != null) {
                    timeTextView.setText(sdf.format(cal.getTime()));
                }

                // Once onDestroy sets destroyed, the chain stops posting itself.
                if (!destroyed) {
                    new Handler().postDelayed(updateTimeTask, 20000);
                }

            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }

        }
    };

    /**
     * Switches the channel grid to the favourites table and plays the favourite whose name
     * matches; if there is no match or no store, it falls back to loadDefaultChannel.
     */
    public final void loadFavouriteChannel(String name) {
        try {
            favouriteMode = true;
            // Favourites use the fixed id "0" and the name "Favourite", the same name onCreate
            // checks when it restores the last channel.
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryNameView.setText("Favourite");

            if (channelStore != null) {
                channels.clear();
                DataStore.favouriteIds.clear();
                final String tableName = AppConstants.serverUrl + "_" + "Favourite";
                // Channels and the shared favouriteIds set are both reloaded from one table, so
                // favourite markers match the list being shown.
                channels.addAll(channelStore.loadChannels(tableName));
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(tableName));
                // Favourites are sorted by MultiChannelComparator.channelNumberOrder, while
                // ordinary groups use ChannelOrderComparator2 in loadGroupChannels.
                Collections.sort(channels, MultiChannelComparator.channelNumberOrder);
                if (channels != null && !channels.isEmpty()) {

                    channelAdapter = new ChannelRecyclerAdapter(this, channels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    int j = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(name)) {
                            j = i;
                            break;
                        }
                    }

                    if (j != -1) {
                        currentChannelIndex = j;
                        // The category grid selection is moved to position 0 whenever a favourite
                        // channel is found.
                        categoryList.setSelectedPosition(0);
                        Channel2 selected = channels.get(j);


                        if (selected != null) {
                            channelList.setSelectedPosition(j);
                            enterFullscreen();
                            playChannel(selected);

                            try {
                                channelPosition = j + 1;
                                channelCount = channels.size();
                                if (channelCountView != null) {
                                    channelCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
                            loadDefaultChannel();
                        }

                    } else {
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");

                        loadDefaultChannel();
                    }


                } else {
                    Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");

                    loadDefaultChannel();
                }
            } else {
                Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
                loadDefaultChannel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one channel table into loadedChannels and copies it, sorted, into the shown list.
     * fromScratch also refreshes the adapter, so it must be false until channelAdapter exists.
     */
    public final void loadGroupChannels(String tableName, boolean fromScratch) {

        try {
            if (channelStore != null) {
                loadedChannels = channelStore.loadChannels(tableName);
                if (loadedChannels != null) {
                    // Channels are cleared only after the store returned a non-null list, so a
                    // null result leaves the previous list on screen.
                    channels.clear();
                    channels.addAll(loadedChannels);
                    Collections.sort(channels, ChannelOrderComparator2.channelNumberOrder);
                    // onCreate and loadDefaultChannel pass false because they create a fresh
                    // adapter right after this call.
                    if (fromScratch) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads favourite names into the shared DataStore.favouriteIds; the adapter is redrawn only
     * when refresh equals "yes", ignoring case.
     */
    public final void refreshFavouriteState(String refresh) {
        try {
            if (channelStore != null) {
                final String tableName = AppConstants.serverUrl + "_" + "Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(tableName));
            }

            if (refresh.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the favourites table in the grid without playing anything; it needs channelStore and
     * channelAdapter, and any exception is caught after the list may already have been cleared.
     */
    public final void showFavourites() {

        try {
            channels.clear();
            DataStore.favouriteIds.clear();
            final String tableName = AppConstants.serverUrl + "_" + "Favourite";
            loadedChannels = channelStore.loadChannels(tableName);
            channels.addAll(loadedChannels);
            DataStore.favouriteIds.addAll(channelStore.loadChannelNames(tableName));
            Collections.sort(channels, MultiChannelComparator.channelNumberOrder);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the History table that playChannel fills; unlike favourites, no sort is applied.
     */
    public final void showHistory() {
        try {
            channels.clear();
            final String tableName = AppConstants.serverUrl + "_" + "History";
            loadedChannels = channelStore.loadChannels(tableName);
            channels.addAll(loadedChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so helpers that hold only the activity can show the info panel; a visible panel only
     * gets a new touch time, which delays its hiding.
     */
    public static void showChannelInfo(TvBoxExoNormalTvPlayerActivity activity) {
        try {

            // If the panel is already visible, a hide loop is already running, so only the touch
            // time changes and no second loop is posted.
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.channelInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                activity.channelInfoHidden = false;
                (new Handler()).postDelayed(activity.hideChannelInfoTask, 1000L);
                activity.channelInfoTouchTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the EPG sample image after 700 ms without a new epgTouchTime, checking every 100 ms.
     */
    public Runnable hideEpgSampleTask = new Runnable() {
        public void run() {
            try {
                long touchTimeDif = SystemClock.uptimeMillis();
                if (touchTimeDif - epgTouchTime > 700L) {
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);

                    try {
                        if (channelList != null) {
                            if (channels != null && !channels.isEmpty()) {
                                Channel2 selected = channels.get(channelList.getSelectedPosition());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!epgHidden) {
                        new Handler().postDelayed(hideEpgSampleTask, 100L);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Hides the playing-channel sample image after 500 ms without a new playingTouchTime, checking
     * every 100 ms; playChannel shows it.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        public void run() {
            try {
                long touchTimeDif = SystemClock.uptimeMillis();
                if (touchTimeDif - playingTouchTime > 500L) {
                    playingHidden = true;
                    playingSampleImage.setVisibility(View.GONE);

                } else {
                    if (!playingHidden) {
                        new Handler().postDelayed(hidePlayingSampleTask, 100L);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Builds the player with adaptive track selection and default buffering, attaches it to the
     * surface and registers the state and video listeners; playSource calls it only when player is
     * null.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Renderer mode 2 is ExoPlayer's extension-renderer "prefer" mode, so extension decoders
        // are tried before the platform ones.
        player = new SimpleExoPlayer.Builder(TvBoxExoNormalTvPlayerActivity.this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // Scaling mode 1 is ExoPlayer's scale-to-fit mode for the video surface.
        player.setVideoScalingMode(1);
        player.setVideoSurfaceView(playerSurface);

        Player.EventListener eventListener = new Player.EventListener() {


            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering, ready and ended are handled; every other state is ignored.
                switch (playbackState) {
                    // Ready cancels any pending retry and hides the overlay layout.
                    case Player.STATE_READY: {

                        uiHandler.removeCallbacks(hideStatusTask);

                        if (videoViewLayout != null) {
                            videoViewLayout.setVisibility(View.GONE);
                        }

                        if (player != null && resolutionView != null) {
                            try {
                                // Shows the video size, for example "1920 x 1080"; a stream with
                                // no video format throws here, and the catch leaves the old text.
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionView.setText(resolutionText);

                                try {
                                    if (currentChannel != null) {
                                        StreamApi.qualityLabel(player.getVideoFormat().width);
                                        currentChannel.name.contains("HEVC");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        return;
                    }
                    // Buffering schedules a replay of the current channel after hideDelay.
                    // Reaching ready or drawing a first frame cancels it, because removeCallbacks
                    // drops every pending post of hideStatusTask.
                    case Player.STATE_BUFFERING: {
                        if (player != null && currentChannel != null) {
                            Log.d("NormalExoTvAPlayerct", "state buffer...: ");
                            uiHandler.postDelayed(hideStatusTask, hideDelay);
                        }

                        return;
                    }
                    // A live stream that ends gets the same delayed replay as one stuck buffering.
                    case Player.STATE_ENDED: {
                        if (player != null && currentChannel != null) {
                            Log.d("NormalExoTvAPlayerct", "state end...: ");
                            uiHandler.postDelayed(hideStatusTask, hideDelay);
                        }

                        return;
                    }
                    default:
                        return;
                }
            }

            @Override
            public void onSeekProcessed() {

            }


            @Override
            public void onPositionDiscontinuity(int shuffleModeEnabled) {

            }


            @Override
            public void onShuffleModeEnabledChanged(boolean isLoading) {

            }

            @Override
            public void onLoadingChanged(boolean playWhenReady) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            // On error the info panel flashes for two seconds when it was hidden, and a replay of
            // the current channel is scheduled after hideDelay.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    uiHandler.postDelayed(hideStatusTask, hideDelay);

                }

            }

        };

        // addListener keeps the same listener from being registered twice on the player's listener
        // list.
        player.addListener(eventListener);


        VideoListener trackSelectorListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("NormalExoTvAPlayerct", "play");

                // The first drawn frame proves playback works, so any pending retry is cancelled.
                uiHandler.removeCallbacks(hideStatusTask);

                if (videoViewLayout != null) {
                    videoViewLayout.setVisibility(View.GONE);
                }


                // Lists every track of every renderer from the mapped track info; the result is
                // null before any tracks are mapped, and then all three lists stay empty.
                MappingTrackSelector.MappedTrackInfo t = trackSelector.getCurrentMappedTrackInfo();

                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();
                subtitleTracks = new ArrayList<>();
                if (t != null) {
                    for (int rendererIndex = 0; rendererIndex < t.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackArray = t.getTrackGroups(rendererIndex);
                        for (int groupIndex = 0; groupIndex < trackArray.length; groupIndex++) {
                            TrackGroup trackGroup = trackArray.get(groupIndex);
                            for (int i = 0; i < trackGroup.length; i++) {
                                Format trackFormat = trackGroup.getFormat(i);
                                int trackType = player.getRendererType(rendererIndex);
                                // Renderer types 1, 2 and 3 are ExoPlayer's audio, video and text
                                // constants; audio and text tracks are labelled by language, video
                                // tracks by bitrate.
                                switch (trackType) {
                                    case 1:
                                        audioTracks.add(new TrackOption(groupIndex, trackArray, rendererIndex, trackFormat.language));
                                        break;
                                    case 2:
                                        videoTracks.add(new TrackOption(groupIndex, trackArray, rendererIndex, String.valueOf(trackFormat.bitrate)));
                                        break;
                                    case 3:
                                        // CEA-608 caption tracks are left out of the subtitle
                                        // list.
                                        if (!trackFormat.sampleMimeType.equals("application/cea-608"))
                                            subtitleTracks.add(new TrackOption(groupIndex, trackArray, rendererIndex, trackFormat.language));
                                        break;
                                }

                            }
                        }
                    }

                    // An entry with group and renderer index -1 and no group array is put at
                    // position 0 only when at least one subtitle track was found.
                    if (subtitleTracks.size() > 0) {
                        subtitleTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
                    }

                }


            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {


            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }
        };
        player.addVideoListener(trackSelectorListener);


    }

    /**
     * Set in onDestroy and read by updateTimeTask before it posts itself again.
     */
    public boolean destroyed;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // When this request code returns, playback of the current channel resumes, since onPause
        // released the player while the other screen was in front.
        if (requestCode == 12219) {
            resumeAllowed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onPause released the player, so coming back replays the current channel; resumeAllowed
        // is set here because onResume runs only after onRestart.
        if (currentChannel != null) {
            resumeAllowed = true;
            playChannel(currentChannel);
        }
        Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAllowed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen DPAD up moves to the next index and DPAD down to the previous one. At
        // index 9 of 10 channels, up keeps index 9 and replays the current channel.
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            try {
                Channel2 selected = currentChannel;
                int index = currentChannelIndex;
                // From the starting value -1, up moves to index 0.
                if (index + 1 < channels.size()) {
                    index = index + 1;
                    currentChannelIndex = index;
                    selected = channels.get(index);
                }

                playChannel(selected);

                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        channelInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        channelInfoHidden = false;
                        (new Handler()).postDelayed(hideChannelInfoTask, 1000L);
                        channelInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            try {
                Channel2 selected = currentChannel;
                int index = currentChannelIndex;
                if (index - 1 >= 0) {
                    index = index - 1;
                    currentChannelIndex = index;
                    selected = channels.get(index);
                }


                playChannel(selected);
                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        channelInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        channelInfoHidden = false;
                        (new Handler()).postDelayed(hideChannelInfoTask, 1000L);
                        channelInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;

            } else {

                // Leaving rearrange mode saves the new order in the background and keeps the
                // activity open.
                if (categoryList != null && categoryList.reArrangeMode) {
                    exitCategoryRearrange();
                    return true;
                }

                if (channelList != null && channelList.reArrangeMode) {
                    exitChannelRearrange();
                    return true;
                }

                // After finish() the key still goes on to the superclass handler below.
                finish();

            }


        }


        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clearing resumeAllowed means a resolve thread that finishes after pause creates a
            // player in playSource but never prepares or starts it.
            resumeAllowed = false;
            if (player != null) {
                player.stop(false);
                player.release();
                player = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replays the current channel; the player listeners post it after hideDelay and cancel it once
     * playback is ready.
     */
    public Runnable hideStatusTask = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Created while the activity object is constructed, on the main thread, so its posts run
     * there; all retry posts and cancels go through this one handler.
     */
    public Handler uiHandler = new Handler();
    /**
     * Holds the URL of the newest playChannel request; ResolveStreamRunnable plays its result only
     * when its own URL still equals this.
     */
    private String latestStreamUrl;

    /**
     * Starts playing a channel: saves it as the launch channel, adds it to history, updates the
     * favourite label, name and logo, and hands the stream URL to a background resolve thread.
     */
    public void playChannel(Channel2 selected) {


        // A null channel does nothing, which also covers replay calls made before any channel has
        // played.
        if (selected != null) {
            if (secondProgressBar != null) {
                secondProgressBar.setProgress(0);
            }
            // Cancels a replay left over from the previous channel so it cannot replace this one.
            uiHandler.removeCallbacks(hideStatusTask);
            String name = selected.name;

            try {


                if (settingsStore != null) {

                    if (currentCategoryId != null && currentCategoryName != null && name != null) {

                        // Categories whose name contains one of these listed spellings are never
                        // saved as the launch channel, so the app never reopens straight into such
                        // a category. The check ignores case.
                        if (!currentCategoryName.toLowerCase().contains("adults") && !currentCategoryName.toLowerCase().contains("adult") &&
                                !currentCategoryName.toLowerCase().contains("xxx") &&
                                !currentCategoryName.toLowerCase().contains("porn") &&
                                !currentCategoryName.contains("18+") && !currentCategoryName.equalsIgnoreCase("FOR ADULTS") &&
                                !currentCategoryName.equalsIgnoreCase("ADULTS")) {
                            Log.d("NormalExoTvAPlayerct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryId + " " + currentCategoryName + " " + name);
                            settingsStore.save(currentCategoryId, currentCategoryName, name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String streamId = selected.streamId;

            // The URL is baseUrl, the two account segments and the stream id joined by slashes:
            // base B, segments u and p and stream id 42 give "B/u/p/42".
            String streamUrl = AppConstants.baseUrl + "/" + streamBase + "/" + streamPath + "/" + streamId;

            // Setting the latest URL before starting the thread lets quick zapping drop older
            // results: if A resolves after B was requested, A's URL no longer matches and is
            // ignored.
            latestStreamUrl = streamUrl;
            Thread thread = new Thread(new ResolveStreamRunnable(this, streamUrl));
            thread.start();


            Log.d("Bala", "ijkVideoView Actually Starts ");

            // Set on the UI thread right after the thread starts; the thread uses only the URL it
            // was given, so this order does not affect the resolve.
            currentChannel = selected;

            try {
                // Shows the playing sample image; if it is already visible, only its touch time is
                // renewed so it stays up another 500 ms.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingTouchTime = SystemClock.uptimeMillis();
                } else {
                    playingHidden = false;
                    (new Handler()).postDelayed(hidePlayingSampleTask, 100L);
                    playingTouchTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // A channel goes into History only when its name is not already in that table, so
                // history keeps one row per channel name.
                final String tableName = AppConstants.serverUrl + "_" + "History";
                if (currentChannel != null && channelStore != null) {
                    if (!channelStore.loadChannelNames(tableName).contains(currentChannel.name)) {
                        channelStore.insertChannel(currentChannel, tableName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The favourite button label follows whether the new channel's name is in the
                // favourites table.
                final String tableName = AppConstants.serverUrl + "_" + "Favourite";
                if (currentChannel != null && channelStore != null) {
                    if (channelStore.loadChannelNames(tableName).contains(currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            channelFullName.setText(selected.number + ". " + name);
            try {
                // An empty icon URL loads the placeholder image directly; otherwise the
                // placeholder shows while loading and again on error.
                if (selected.streamIcon.isEmpty()) {
                    Glide.with(this)
                            .load(R.drawable.placefinal2)
                            .into(channelLogo);
                } else {
                    ((Glide.with(this)
                            .load(selected.streamIcon)
                            .placeholder(R.drawable.placefinal2))
                            .error(R.drawable.placefinal2))
                            .into(channelLogo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.d("Bala", "at the end of play NewLiveChannels ");
        }
    }

    /**
     * Grows the surface and the overlay layout to fill the parent, moves focus to the surface so
     * DPAD keys reach onKeyDown, and shows the info panel with its hide timer.
     */
    public void enterFullscreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerSurface.getLayoutParams();

        // Both views get MATCH_PARENT and zero margins, so they cover the whole parent.
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;

        playerSurface.setLayoutParams(layoutParams);
        playerSurface.setFocusable(true);
        playerSurface.requestFocus();

        layoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();

        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(layoutParams);

        // With both grids unfocusable, DPAD up and down are handled by onKeyDown as channel
        // changes, not as grid moves.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            channelInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            channelInfoHidden = false;
            (new Handler()).postDelayed(hideChannelInfoTask, 1000L);
            channelInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        HomeActivity.hideSystemUi(this);

    }

    /**
     * Puts the grid selection back on the current channel, shrinks the surface and overlay to the
     * windowed size, and returns focus to the channel grid.
     */
    public void exitFullscreen() {

        try {
            // Skipped when the index is beyond the shown list, for example after the list was
            // replaced by a shorter search result.
            if (currentChannelIndex < channels.size()) {
                channelList.setSelectedPosition(currentChannelIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams layoutParams;
        // The windowed size is 515 x 290 dp on TV and 622 x 350 dp elsewhere, both close to 16:9;
        // at density 2.0 the TV size is 1030 x 580 pixels.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            layoutParams = (RelativeLayout.LayoutParams) playerSurface.getLayoutParams();
            layoutParams.width = (int) (dm.density * 515);
            layoutParams.height = (int) (dm.density * 290);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            layoutParams = (RelativeLayout.LayoutParams) playerSurface.getLayoutParams();
            layoutParams.width = (int) (dm.density * 622);
            layoutParams.height = (int) (dm.density * 350);

        }

        // The info panel is hidden at once on leaving full screen, rather than waiting for its
        // timer.
        this.channelInfoLayout.setVisibility(View.GONE);
        this.playerSurface.setLayoutParams(layoutParams);


        playerSurface.clearFocus();
        playerSurface.setFocusable(false);


        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            layoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams.width = (int) (displayMetrics.density * 515);
            layoutParams.height = (int) (displayMetrics.density * 290);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams.width = (int) (displayMetrics.density * 622);
            layoutParams.height = (int) (displayMetrics.density * 350);
        }
        videoViewLayout.setLayoutParams(layoutParams);

        // The grids regain focus so normal DPAD navigation of the lists works again.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreen = false;
        channelList.requestFocus();

        HomeActivity.hideSystemUi(this);

    }

    /**
     * After a category is chosen, waits until 500 ms pass without a new sampleTouchTime, then
     * loads that category's channels by its name in currentUrl.
     */
    public Runnable loadChannelsTask = new Runnable() {
        public void run() {
            try {
                long touchTimeDif = SystemClock.uptimeMillis();
                // Checks every 100 ms, so a fast run of category moves loads only the category
                // where the selection stops.
                if (touchTimeDif - sampleTouchTime > 500L) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        // In full screen the category is not loaded; the sample image is still
                        // hidden.
                        if (fullscreen) {
                            return;
                        }

                        channels.clear();
                        // A name with no matching category throws on the lines below, and the
                        // catch returns without changing the count label.
                        Category2 category = DataStore.findChannelByName(currentUrl);

                        currentCategoryId = category.id;
                        currentCategoryName = category.name;
                        if (currentCategoryName != null) {

                            // Favourites and History have their own tables; every other category
                            // is looked up by id.
                            if (currentCategoryName.equals("Favourite")) {
                                favouriteMode = true;
                                showFavourites();

                            } else if (category.name.equals("History")) {
                                favouriteMode = false;
                                showHistory();
                            } else {
                                favouriteMode = false;

                                Log.d("NormalExoTvAPlayerct", "run: else called...");
                                // Names containing one of these spellings, in any case, ask for
                                // the parental PIN before loading, and the grid stays empty until
                                // a correct PIN is entered.
                                if (category.name.toLowerCase().contains("adults") ||
                                        category.name.toLowerCase().contains("adult") ||
                                        category.name.toLowerCase().contains("xxx") ||
                                        category.name.toLowerCase().contains("18+") ||
                                        category.name.toLowerCase().contains("porn")) {

                                    // Channels were cleared above, so this notification empties
                                    // the grid while the PIN dialog is up.
                                    channelAdapter.notifyDataSetChanged();
                                    showLockDialog(category);
                                } else {

                                    final String tableName = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                                    loadGroupChannels(tableName, true);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }


                    try {
                        if (!channels.isEmpty()) {
                            Channel2 ch = channels.get(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The label always starts at 1; a group of 12 channels shows "(1 / 12)".
                        channelCount = channels.size();
                        if (channelCountView != null) {
                            channelCountView.setText("(1 / " + channelCount + ")");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!sampleHidden) {
                        new Handler().postDelayed(loadChannelsTask, 100L);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Creates the stores, splits the saved categories into visible and blocked ones, fills and
     * sorts the shared category list, binds both grids and sets the DPAD-right hand-off from the
     * category grid to the channel grid.
     */
    public final void setupLists() {
        try {
            settingsStore = new RecentChannelStore(this);
            categoryDatabase = new CategoryDatabase(this);
            channelStore = new ChannelDatabase(this);

            hiddenCategoryNames.clear();
            hiddenCategories.clear();
            // DataStore.channels holds the shared Category2 list that the category adapter shows
            // and that the sort and save tasks read.
            DataStore.channels.clear();
            channels.clear();
            currentUrl = "";

            CategoryBlockStore categoryBlockStore = new CategoryBlockStore(this);
            // Blocked entries are stored with the server prefix; only entries for the current
            // server count, so with prefix S the entry "SNews" blocks the category "News".
            Vector<String> neededCategories = categoryBlockStore.getEntries("catptable");

            if (!neededCategories.isEmpty()) {
                for (String category : neededCategories) {
                    if (category.startsWith(AppConstants.serverUrl)) {
                        hiddenCategoryNames.add(category.substring(AppConstants.serverUrl.length()));
                    }
                }
            }


            categoryList = findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);

            channelList = findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // Long-click, click and focus listener objects are attached to each grid through
            // ListenerRegistry, and each one receives this activity.
            ListenerRegistry.of(categoryList).longClickListener = new ExoListAdapterListener(this);
            ListenerRegistry.of(categoryList).clickListener = new CategoryKeyListener(this, 4);
            ListenerRegistry.of(categoryList).focusListener = new NormalPlayerCategoryListener(this, 2);

            ListenerRegistry.of(channelList).longClickListener = new ChannelSelectListener(this, 4);
            ListenerRegistry.of(channelList).clickListener = new CategorySelectionListener(this, 2);
            ListenerRegistry.of(channelList).focusListener = new ExoListAdapterListener(this);


            // A category whose name is on the block list goes to hiddenCategories; every other one
            // joins the visible list.
            for (Category2 channel : categoryDatabase.loadCategories(AppConstants.serverUrl)) {
                if (channel != null && hiddenCategoryNames.contains(channel.name)) {
                    hiddenCategories.add(channel);
                } else {
                    DataStore.channels.add(channel);
                }
            }

            // Visible categories are shown in the order set by
            // MultiChannelComparator.groupIndexOrder.
            Collections.sort(DataStore.channels, MultiChannelComparator.groupIndexOrder);


            CategoryRecyclerAdapter categoryAdapter = new CategoryRecyclerAdapter(this, DataStore.channels, uiModeManager, displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);

            categoryList.requestFocus();
            // Position 2 is the default category, the same one loadDefaultChannel opens.
            categoryList.setSelectedPosition(2);

            try {
                categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent keyEvent) {
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // The buttons lose focusability for 500 ms so the right move from
                                // the category grid lands on the first channel instead of a
                                // button.
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);


                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false leaves the key marked as unhandled by this listener.
                        return false;
                    }
                });

                // Up or left from the buttons leads back to the channel grid.
                searchButton.setNextFocusLeftId(R.id.live_tv_channels_list_view);
                searchButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
                favouriteButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Follows a single redirect of the stream URL before starting playback on the UI thread.
    public class ResolveStreamRunnable implements Runnable {
        /**
         * The activity the result is posted to; run reaches it through runOnUiThread.
         */
        public TvBoxExoNormalTvPlayerActivity hostActivity;
        public String streamUrl;

        public ResolveStreamRunnable(TvBoxExoNormalTvPlayerActivity hostActivity, String streamUrl) {
            this.hostActivity = hostActivity;
            this.streamUrl = streamUrl;
        }

        /**
         * Runs on its own thread: asks for the URL once without following redirects, takes the
         * Location of a 301, 302 or 303, then hands the URL to playSource on the UI thread.
         */
        @Override
        public void run() {
            String resolvedUrl = this.streamUrl;
            try {
                URL url = new URL(resolvedUrl);
                // Each run opens its own connection and disconnects it once the status is read, so
                // the stream body is not read here.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "drydenting");
                // Redirects are not followed automatically, so only the first hop is resolved
                // here; the player follows any later ones.
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                conn.setReadTimeout(5000);

                int status = conn.getResponseCode();
                Log.v("NormalExoTvAPlayerct", " - Status: " + status);
                String location;
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        location = conn.getHeaderField("Location");
                        // A Location starting with "/" is resolved against the request URL, so
                        // "/live/x" keeps the original scheme and host.
                        if (location.startsWith("/")) {
                            location = new URL(url, location).toString();
                        }
                        break;
                    // Any other status, including 200, 307 and 308, keeps the original URL.
                    default:
                        location = resolvedUrl;
                        break;
                }
                conn.disconnect();
                resolvedUrl = location;
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String finalUrl = resolvedUrl;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the newest request plays; results for channels that were left before
                    // they resolved are dropped.
                    if (streamUrl.equals(latestStreamUrl)) {
                        playSource(finalUrl);
                    }
                }
            });
        }
    }

    /**
     * Builds a media source for the resolved URL and, if resumeAllowed, prepares the player with
     * it and starts it.
     */
    private void playSource(String sourceUrl) {

        try {
            // The player is created lazily, so the first play after onPause or onDestroy builds a
            // new one.
            if (player == null) {
                initPlayer();
            }


            // Stops the previous stream before the new source is prepared.
            player.stop(false);

            OkHttpClient.Builder client = new OkHttpClient.Builder();
            OkHttpClient httpClient = client.build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // HTTP requests go through OkHttp with a fixed User-Agent; DefaultDataSourceFactory
            // adds bandwidth metering and non-HTTP URIs on top of it.
            OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient, "drydenting");
            DefaultDataSourceFactory defaultHttpDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);

            String videoUrl = sourceUrl;
            BaseMediaSource mediaSourceMain;

            // The source type is chosen by the last path segment; a URL with no path segment gives
            // null, the contains call throws, and nothing plays.
            String lastPathSegment = Uri.parse(videoUrl).getLastPathSegment();
            // A segment containing m3u8 or m3u in all-lower or all-upper case goes to HLS; mixed
            // case such as "M3u8" does not match and falls through to the later checks.
            if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u") && !lastPathSegment.contains("M3U8") && !lastPathSegment.contains("M3U")) {
                if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                    Uri videoUri = Uri.parse(videoUrl);
                    // Anything that is neither HLS nor DASH plays as a progressive stream, for
                    // example a segment that is only a stream id such as "42".
                    mediaSourceMain = new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(videoUri);
                } else {
                    mediaSourceMain = (new DashMediaSource.Factory(defaultHttpDataSourceFactory)).createMediaSource(Uri.parse(videoUrl));
                }
            } else {
                DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(defaultHttpDataSourceFactory);
                hlsFactory.setPlaylistParserFactory(playlistParserFactory);
                mediaSourceMain = hlsFactory.createMediaSource(Uri.parse(videoUrl));
            }

            // While paused this stays false, so the source is built but never prepared.
            if (resumeAllowed) {
                player.prepare(mediaSourceMain);
                player.setPlayWhenReady(true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns off category rearranging and saves the new order on a background task.
     */
    public void exitCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveCategoriesTask().execute(new String[0]);
    }

    /**
     * Turns off channel rearranging and saves the shown channel order on a background task.
     */
    public void exitChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveSortOrderTask().execute(new String[0]);
    }

    /**
     * Saves the current channel order under the table of the category named by currentUrl and
     * records that category in SharedPreferences.
     */
    public class SaveSortOrderTask extends AsyncTask {

        /**
         * Becomes the table key: S_Favourite, S_History, or S_ plus the space-free category id,
         * for server prefix S.
         */
        public String lastSortKey = "";

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                if (channelStore != null) {
                    if (channels != null && !channels.isEmpty()) {
                        if (currentUrl != null) {

                            Category2 category = DataStore.findChannelByName(currentUrl);
                            if (category != null && category.name != null) {

                                if (category.name.equals("Favourite")) {
                                    lastSortKey = (AppConstants.serverUrl + "_" + "Favourite");

                                } else if (category.name.equals("History")) {
                                    lastSortKey = AppConstants.serverUrl + "_" + "History";
                                } else {
                                    lastSortKey = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                                }


                                // The whole shown list is written in its current order under the
                                // chosen key.
                                channelStore.saveOrder(channels, lastSortKey);

                                // The SortManagementPref entry maps the prefixed category id to
                                // the bare id, for example "S_123" to "123".
                                SharedPreferences.Editor editor = getSharedPreferences("SortManagementPref", MODE_PRIVATE).edit();
                                editor.putString(AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(), category.id.replace(" ", "").trim());
                                editor.apply();


                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }

    /**
     * Rewrites the server's categories: visible ones in their current grid order, followed by the
     * blocked ones, so blocked categories stay stored.
     */
    public class SaveCategoriesTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] objects) {
            try {
                if (categoryDatabase != null) {
                    if (DataStore.channels != null && !DataStore.channels.isEmpty()) {
                        // Clearing comes first so that inserting the visible list does not add
                        // duplicate rows.
                        categoryDatabase.clearCategories(AppConstants.serverUrl);
                        categoryDatabase.insertCategories(DataStore.channels, AppConstants.serverUrl);
                    }
                }


                if (categoryDatabase != null) {
                    if (hiddenCategories != null && !hiddenCategories.isEmpty()) {
                        categoryDatabase.insertCategories(hiddenCategories, AppConstants.serverUrl);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }


    /**
     * The base context is wrapped by LocaleContextWrapper before the activity reads any resources.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Keeps only channels of the last loaded list whose name contains the text, ignoring case, so
     * "news" matches "World NEWS HD".
     */
    private void searchChannelAsName(String targetName) {
        try {
            if (targetName.length() != 0) {

                channels.clear();
                // Filtering starts from loadedChannels each time, so a second search is not
                // limited to the results of the first.
                for (Channel2 channel : loadedChannels) {
                    String title = channel.name;
                    if (title.toLowerCase().contains(targetName.toLowerCase())) {
                        channels.add(channel);
                    }
                }

                // The adapter already holds the channels Vector, so notifying it shows the
                // results, and the selection moves to the first match.
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
