/*
 * Plays live channels from a loaded playlist through LibVLC in a SurfaceView placed beside a
 * category list and a channel list. onCreate loads the playlist and picks a TV or handheld layout.
 * It then wires the list listeners and calls loadInitialChannels, which fills the channel list
 * from the first group and starts its first channel. playChannel raises resolveGeneration and
 * starts a StreamUrlResolver thread, which follows at most one redirect and then rebuilds the
 * player on the UI thread. Resolvers whose generation is stale are dropped. Several Runnables poll
 * shared timestamp fields and hide an overlay once the last key or change is old enough.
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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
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

import app.adapter.CategoryItemAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;
import app.adapter.TextItemAdapter;

import app.livetv.M3uFavouriteClickListener;
import app.livetv.M3uVlcTvClickListener;
import app.livetv.M3uVlcTvKeyListener;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.adapter.SimpleChannelAdapter;

import app.model.Channel;
import app.m3u.PlaylistLoader;
import app.model.ChannelGroup;
import app.model.EpgEntry2;

import app.util.ProgressCalculator;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as the LibVLC video-output callback and layout listener; vout.addCallback registers it in
 * the resolver and releasePlayer removes it again.
 */
public class M3uTvBoxVlcTvPlayerActivity  extends BaseActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener
{


    public RelativeLayout topLayout;
    public ListView catList, chanList;
    public RelativeLayout categoryListLayout;
    public ImageView sampleImg;

    public RelativeLayout videoViewLayout;
    public SurfaceView surfaceView;
    /**
     * True from enterFullscreen until exitFullscreen. While set, the surface fills the screen,
     * both lists are unfocusable, up/down in onKeyDown switch channels, and list clicks only leave
     * full screen.
     */
    public boolean fullscreen;


    /**
     * Pair with hideCatSampleRunnable: catLastChangeTime is refreshed on each category selection,
     * and catSampleHidden stops the 100 ms re-posting once the sample image has been hidden.
     */
    public boolean catSampleHidden;
    public long catLastChangeTime;
    /**
     * Reset to false in onCreate, so the first onItemSelected from catList (caused by the initial
     * setSelection) only arms this flag and does not reload channels.
     */
    public boolean categorySelected;
    /**
     * Position in catList: 0 is favourites, 1 is history, and any n of 2 or more maps to
     * DataStore.channelGroups at n - 2.
     */
    public int selectedCategory;


    /**
     * Index into visibleChannels of the playing channel, or -1 before anything plays. playChannel
     * shows it plus one as the channel number, and full-screen up/down step it.
     */
    public int currentIndex = -1;


    /**
     * visibleChannels backs channelAdapter and is what the list shows; searchChannel refills it
     * from allChannels, which keeps the full content of the current category.
     */
    public Vector<Channel> visibleChannels = new Vector<>();
    public Vector<Channel> allChannels = new Vector<>();
    /**
     * Created in loadInitialChannels; it wraps visibleChannels directly, so changes to that vector
     * appear after notifyDataSetChanged.
     */
    public SimpleChannelAdapter channelAdapter;


    public boolean favouritesCategory = false;
    public Button searchButton;
    public Button favouriteButton;
    public HistoryStore channelHistory;


    public ListView shortEpgList;

    /**
     * Backing list of the short EPG adapter; progressRunnable treats its first entry as the
     * programme now on air.
     */
    public Vector<EpgEntry2> epgPrograms = new Vector<>();

    /**
     * Shared across instances; onCreate snaps near-standard display sizes to 1080/720 and
     * 1920/1280, and enterFullscreen uses them as the video window size.
     */
    public static int screenHeight;
    public static int screenWidth;

    public TextView viewingChannelText;
    public TextView channelsCount;
    public int channelsTotal;
    /**
     * One-based position of the highlighted channel, shown in the "(position / total)" counter.
     */
    public int selectedPosition = 0;
    public Channel selectedChannel;

    public TextView channelFullName;
    public TextView categoryName;
    public Channel currentChannel;

    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public ImageView playingSampleImg;

    public TextView channelResolution;

    /**
     * lastKeyTag records whether the last vertical key on the channel list was up or down;
     * hideEpgRunnable branches on it.
     */
    public String keyUpTag = "keyUpPress";
    public String keyDownTag = "keyDownPress";
    public String lastKeyTag = "";
    /**
     * Pair with hideEpgRunnable: epgLastKeyTime is refreshed on each up/down key, and epgHidden
     * stops the re-posting once the EPG sample image is hidden.
     */
    public boolean epgHidden;
    public long epgLastKeyTime;

    public ImageView epgSampleImg;

    /**
     * Pair with hideControlsRunnable: controlsShowTime is refreshed whenever the channel info
     * panel is shown or re-shown in full screen.
     */
    public boolean controlsHidden = false;
    public long controlsShowTime;

    public View channelInfoLayout;
    public ImageView channelFullLogo;

    /**
     * Static, so it is created once in onCreate and reused by later instances of this activity.
     */
    public static FavouritesStore favourites = null;


    public TextView clockText;

    /**
     * Set in onDestroy. Stops the clock and progress runnables from re-posting and makes a
     * resolver that finishes later skip building a player.
     */
    public boolean destroyed;
    public int videoWidth=0;
    public int videoHeight=0;
    /**
     * Pair with hideSampleRunnable: playChannel refreshes sampleLastTime each time a channel is
     * started.
     */
    public boolean sampleHidden;
    public long sampleLastTime;


    public static String dateFormat = "yyyy-MM-dd";
    public static String timeFormat = "HH:mm";


    /**
     * playChannel removes any pending reloadRunnable from this handler before starting a new
     * stream.
     */
    public Handler handler = new Handler();

    /**
     * Raised by playChannel before each resolver is built; a resolver only starts playback if its
     * captured value still equals this when it reaches the UI thread.
     */
    private int resolveGeneration;


    /**
     * Non-null only while a player exists; releasePlayer uses it as the marker that there is
     * something to release.
     */
    public LibVLC libVlc;
    public SurfaceHolder surfaceHolder;
    public String currentTime;

    public ZoneId serverZone;
    public ZoneId localZone;

    /**
     * Size handed to the LibVLC video output: the small-window size from computeVideoSize, or the
     * snapped screen size in full screen.
     */
    public int windowWidth;
    public int windowHeight;
    public UiModeManager uiModeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the lists below are built from DataStore.channelGroups and
        // Channel.channelMap, which loadInitialChannels reads at once.
        PlaylistLoader.load();


        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uClassicVlcLiveTvBoxA", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV layout and the handheld layout share view ids, so the rest of onCreate works the
        // same with either.
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player_tv);
        }else {
            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player);
        }



        // Both branches keep the screen on and go full screen; the tablet branch also hides the
        // action bar and the system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);


            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);

        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }



        try {

            topLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e2) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e2.printStackTrace();
        }

        DisplayMetrics displayMetrics_ = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics_);
        Log.d("M3uClassicVlcLiveTvBoxA", "metrics density: " + displayMetrics_.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight(); // deprecated
        Log.d("M3uClassicVlcLiveTvBoxA", "Height: " + screenHeight);


        // Snaps near-standard heights: a reported 1200 becomes 1080 and 700 becomes 720; values
        // outside both ranges are kept as reported.
        if( (screenHeight > 1000) && (screenHeight<1400)){
            screenHeight= 1080;
        }
        if( (screenHeight > 650) && (screenHeight<800)){
            screenHeight= 720;
        }


        screenWidth = wm.getDefaultDisplay().getWidth(); // deprecated
        Log.d("M3uClassicVlcLiveTvBoxA", "Width: " + screenWidth);


        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280.
        if( (screenWidth > 1850) && (screenWidth<2000)){
            screenWidth= 1920;
        }

        if( (screenWidth > 1200) && (screenWidth< 1350)){
            screenWidth= 1280;
        }



        // Prepare the ListView
        shortEpgList = (ListView)findViewById(R.id.short_epg);



        ArrayAdapter epgArrayAdapter = null;



        // The TV and handheld EPG adapters both read the same epgPrograms vector.
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics_.densityDpi)){

            epgArrayAdapter = new ShortEpgTvAdapter(epgPrograms, this);

        }else {

            epgArrayAdapter = new ShortEpgAdapter(epgPrograms, this);
        }



        shortEpgList.setAdapter(epgArrayAdapter);
        // The EPG list cannot take focus, so the D-pad moves only between the category list, the
        // channel list and the buttons.
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView)findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView)findViewById(R.id.epg_sample_img);



        try {
            searchButton = (Button)findViewById(R.id.search_button);
            favouriteButton = (Button)findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new M3uVlcTvClickListener(this));
            searchButton.setOnKeyListener(new M3uVlcTvKeyListener(this));

            // On a fresh activity currentChannel is still null here, so the label is first set by
            // playChannel.
            if ((currentChannel != null) && (favourites != null)) {
                favouriteButton.setText(favourites.getAll().contains(AppConstants.serverUrl + currentChannel.id) ? getResources().getString(R.string.remove_from_favourites) : getResources().getString(R.string.add_to_favourite));
            }

            favouriteButton.setOnClickListener(new M3uFavouriteClickListener(this));



        } catch (Exception exception) {
            exception.printStackTrace();
        }



        TextView channelProgram = (TextView)findViewById(R.id.viewing_channel_program);
        TextView channelProgramDesc = (TextView)findViewById(R.id.viewing_channel_desc);

        viewingChannelText = (TextView)findViewById(R.id.viewing_channel_text);
        channelsCount = (TextView)findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView)findViewById(R.id.channel_full_logo);
        channelFullName = (TextView)findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView)findViewById(R.id.channel_full_program);
        categoryName = (TextView)findViewById(R.id.channels_category);
        TextView channelFullProgramDateTime = (TextView)findViewById(R.id.current_program_date_time);

        TextView channelNextFullProgram = (TextView)findViewById(R.id.channel_next_full_program);
        TextView channelNextFullProgramDateTime = (TextView)findViewById(R.id.next_program_date_time);

        // Both bars run from 0 to 100; programProgress is driven by progressRunnable and reset to
        // 0 by playChannel.
        progressBar = (SeekBar)findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        programProgress = (SeekBar)findViewById(R.id.progressBar2);
        programProgress.setProgress(0);
        programProgress.setMax(100);


        progressCalculator = new ProgressCalculator();

        TextView forwardText = (TextView)findViewById(R.id.sec_forward);
        LinearLayout fbLayout = (LinearLayout)findViewById(R.id.forward_backward_layout);
        fbLayout.setVisibility(View.GONE);

        try {

            String movieFolderName = AppConstants.username;
            String showType = AppConstants.password;

            favouritesCategory = false;
            categorySelected = false;



            // Only created when no earlier instance made it.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            channelHistory = new HistoryStore(this);

            // Passing "no" rebuilds the favourite names without touching channelAdapter, which
            // does not exist until loadInitialChannels.
            updateFavouriteNames("no");



            /* To get resolution */

            computeVideoSize();

            surfaceView = (SurfaceView) findViewById(R.id.surface);


            surfaceHolder = surfaceView.getHolder();
            // In the small window the surface takes no focus; enterFullscreen makes it focusable
            // and focuses it.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // A tap toggles between the small window and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullscreen) {

                        exitFullscreen();
                    } else {
                        enterFullscreen();
                    }
                }
            });



            catList = (ListView)findViewById(R.id.cat_list);
            chanList = (ListView)findViewById(R.id.chan_list);
            categoryListLayout = (RelativeLayout)findViewById(R.id.cat_list_layout);
            sampleImg = (ImageView)findViewById(R.id.sample_img);
            channelResolution = (TextView)findViewById(R.id.channel_resolution);

            videoViewLayout = (RelativeLayout)findViewById(R.id.video_view_rl);

            try {

                clockText = (TextView)findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                clockText.setText(sdf.format(cal.getTime()));
                // First refresh after 20 s; clockRunnable then re-posts itself every 20 s until
                // destroyed.
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }



            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            SimpleDateFormat clockFormatter = new SimpleDateFormat(timeFormat);


            // java.time is only used on API 26 and above, so the zones stay null on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                serverZone = ZoneId.of(AppConstants.timeZoneId);
                localZone = ZoneId.of(TimeZone.getDefault().getID());

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(timeFormat);
                DateTimeFormatter dateFormatter1 = DateTimeFormatter.ofPattern(dateFormat);

                Log.d("M3uClassicVlcLiveTvBoxA", "onCreate: " + AppConstants.timeZoneId + " " + serverZone + " " + localZone);

            }



            // Right or left on the category list jumps to the top of the channel list and hides
            // the category panel. Returning false lets the list's own key handling run as well.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            // On a right press both buttons are unfocusable for 500 ms, so during
                            // that time focus can only land on the channel list.
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500);
                            Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryListLayout.startAnimation(animation);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    }
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            categoryListLayout.startAnimation(animation);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        return false;
                    }

                    return false;
                }
            });


            // Left toggles the category panel (ignored in full screen). Up and down show the EPG
            // sample image, and all three return false so the list still moves its selection.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {

                            if (fullscreen) {
                                return false;
                            }
                            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                categoryListLayout.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryListLayout.startAnimation(animation);
                            } else {
                                categoryListLayout.setVisibility(View.VISIBLE);

                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryListLayout.startAnimation(animation);
                                catList.requestFocus();
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    }
                    else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            lastKeyTag = keyDownTag;
                            // If the image is already showing, an earlier poll is still running,
                            // so refreshing the timestamp is enough. Otherwise a new 100 ms poll
                            // is started; the image hides about 500 ms after the last key.
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                epgLastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(hideEpgRunnable, 100);
                                epgLastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return false;
                    }

                    else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) { // KeyUp

                        try {
                            lastKeyTag = keyUpTag;

                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                epgLastKeyTime = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(hideEpgRunnable, 100);
                                epgLastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        return false;
                    }
                    return false;
                }
            });

            // Prepare the list of Categories
            visibleChannels.clear();
            allChannels.clear();

            ArrayAdapter adapter = null;

            // Both category adapters take the same placeholder items, whose order defines the
            // category positions used elsewhere.
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics_.densityDpi)){
                adapter = new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);
            }else {
                adapter = new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0);
            }



            catList.setAdapter(adapter);

            Log.d("M3uClassicVlcLiveTvBoxA", "Fresh Load: 5");
            // Fills the channel list from the first group and starts playback, so the screen is
            // never empty on entry.
            loadInitialChannels();

            Handler progressHandler = new Handler();
            // First progress update after 3 s; progressRunnable then re-posts every 8 s.
            progressHandler.postDelayed(progressRunnable, 3000);
            // Selecting a category only starts or refreshes the sample-image poll; the list is
            // reloaded by hideCatSampleRunnable 500 ms after the last change. Scrolling past three
            // categories 200 ms apart therefore loads only the last one.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> adview1, View layout, int p1, long p2)
                {
                    try {
                        Log.d("M3uClassicVlcLiveTvBoxA", "onItemSelected: catlist...");
                        TextView catName =(TextView) layout.findViewById(R.id.cat_name);
                        if(catName != null && categoryName != null){
                            // Position 0 is always labelled "Favourite"; other positions take the
                            // row's own text.
                            categoryName.setText(p1 == 0 ? "Favourite" : "" + catName.getText().toString());
                        }
                        if (categorySelected)
                        {
                            selectedCategory = p1;
                            if (sampleImg.getVisibility() == View.VISIBLE)
                            {
                                catLastChangeTime = SystemClock.uptimeMillis();

                            }
                            else
                            {
                                catSampleHidden = false;
                                new Handler().postDelayed(hideCatSampleRunnable, 100);
                                catLastChangeTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        categorySelected = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> p1)
                {
                }
            });

            // A click in full screen only returns to the small window. Otherwise the clicked
            // channel is compared with the one playing, and only a different channel is started.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener()


            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int p, long id)
                {
                    try {
                        if (fullscreen) {

                            exitFullscreen();
                            return;
                        }

                        Channel channel = visibleChannels.get(p);


                        // A tap on the channel that is already current does not restart the
                        // stream. It enters full screen if the stream is playing, otherwise it
                        // resumes playback. The match is a case-insensitive comparison of the
                        // whole name, so only the same name counts.
                        if (channel != null && currentChannel != null && channel.name.equalsIgnoreCase(currentChannel.name)) {
                            if (!channel.name.toLowerCase().contains(currentChannel.name.toLowerCase())) {
                            }
                            if (mediaPlayer.isPlaying()) {
                                enterFullscreen();
                            } else {
                                mediaPlayer.play();
                            }

                            return;
                        }
                        android.util.Log.d("Joran", "ijkVideoView Starts ");
                        // currentIndex is set before playChannel because playChannel reads it for
                        // the number shown before the channel name.
                        currentIndex = p;
                        channel = visibleChannels.get(p);
                        playChannel(channel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });



            // Keeps the counter and the highlighted-name text in step with the list focus;
            // position 4 in a list of 20 shows "(5 / 20)".
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> p1, View p2, int position, long id) {

                    try
                    {
                        Channel channel = visibleChannels.get(position);
                        selectedChannel = channel;
                        try
                        {
                            int pos = position;
                            selectedPosition = ++pos;
                            if(channelsCount !=null){
                                channelsCount.setText("(" + selectedPosition + " / " + channelsTotal + ")");
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }
                        if(viewingChannelText!=null && channel!=null){
                            viewingChannelText.setText("" + channel.name);
                        }


                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> p1)
                {
                }
            });


            // Long clicks are consumed and do nothing, so they do not also count as a click.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> p1, View p2, int p3, long p4)
                {
                    return true;
                }
            });

            // Loads a category at once on click, with the same rules as hideCatSampleRunnable: 0
            // favourites, 1 history, and n maps to group n - 2, so position 5 loads
            // DataStore.channelGroups[3].
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
                {
                    try {
                        if (fullscreen) {
                            return;
                        }


                        selectedCategory = p3;

                        visibleChannels.clear();
                        allChannels.clear();

                        if (p3 == 0) {
                            // Favourite names are rebuilt together with the list, so the adapter
                            // can mark exactly the channels shown.
                            DataStore.favouriteIds.clear();
                            // Current Favourites was chosen: prepare the array of favourites
                            favouritesCategory = true;

                            Vector<String> favouritesIds = favourites.getAll();
                            for (String value : favouritesIds) {
                                try {
                                    // Each stored value is AppConstants.serverUrl followed by the
                                    // channel id; stripping the prefix gives the key into
                                    // Channel.channelMap.
                                    if (value.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())) != null) {
                                        visibleChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));

                                        DataStore.favouriteIds.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())).name);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (p3 == 1) {
                            favouritesCategory = false;
                            // Recently watched channels, newest first
                            Vector<String> ids = channelHistory.getAll();
                            // Walks the stored ids from last to first, so the entry stored last
                            // appears at the top.
                            for (int i = ids.size() - 1; i >= 0; i--) {
                                String value = ids.get(i);
                                if (value.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())) != null) {
                                    visibleChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                    allChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favouritesCategory = false;
                            Log.d("M3uClassicVlcLiveTvBoxA", "run: else called...");
                            ChannelGroup group = DataStore.channelGroups.get(p3 - 2);
                            visibleChannels.addAll(group.channels);
                            allChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        try {
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }
                        try
                        {
                            // The total follows the rebuilt list; selectedPosition keeps its value
                            // until the next onItemSelected.
                            channelsTotal = visibleChannels.size();
                            if(channelsCount !=null){
                                channelsCount.setText("(" + selectedPosition + " / " + channelsTotal + ")");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception exception) {
            exception.printStackTrace();
        }

    } // OnCreate
    /**
     * Returns at once when no library exists. Otherwise it stops the player, detaches the callback
     * and views, releases the player and then the library, and nulls libVlc so a second call does
     * nothing.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Computes the small video window from density-independent sizes: 515 x 290 dp on TV and 622 x
     * 350 dp elsewhere. At density 2.0 the handheld size is 1244 x 700 px; at 1.5 the TV size is
     * 772 x 435 px (515 x 1.5 = 772.5, truncated).
     */
    public final void computeVideoSize() {
        try {


            DisplayMetrics displayMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){

                windowWidth = (int)(515 * displayMetrics.density);
                windowHeight = (int)(290 * displayMetrics.density);
            }else {

                windowWidth = (int)(622 * displayMetrics.density);
                windowHeight = (int)(350 * displayMetrics.density);
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context so resources resolve in the app's chosen locale.
     */
    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * A result for that request code restarts the stream of the current channel; other codes are
     * only logged.
     */
    @Override
    public void onActivityResult(int p1, int p2, Intent p3) {
        super.onActivityResult(p1, p2, p3);
        Log.d("M3uClassicVlcLiveTvBoxA", "onActivityResult req=" + p1 + ", res=" + p2);
        switch (p1) {
            case 12219:
                playChannel(currentChannel);
                return;
        }
    }


    /**
     * destroyed is set before releasing, so a resolver still on its way sees it and builds no new
     * player.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;

        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The player is torn down on every pause; a new one only appears when playChannel runs again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /* VLC Player begin */

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Shows the visible video size as "W x H", for example "1280 x 720", or an empty string while
     * either side is 0.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (channelResolution != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("M3uClassicVlcLiveTvBoxA", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                channelResolution.setText(videoWidth == 0 || videoHeight == 0 ? "" : videoWidth + " x " + videoHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to player events. The activity is reached through a weak reference, while the player
     * and the resolution label are read from the enclosing instance.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener  {
        public WeakReference<M3uTvBoxVlcTvPlayerActivity> activityRef;

        public PlayerEventListener(M3uTvBoxVlcTvPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uTvBoxVlcTvPlayerActivity activity = activityRef.get();
            switch (event.type) {
                // On Playing, the current video track's size is shown; with no video track the
                // label is cleared.
                case MediaPlayer.Event.Playing:
                    try {

                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();

                        if (videoTrack != null) {
                            int width = videoTrack.width;
                            int height = videoTrack.height;

                            Log.d("M3uClassicVlcLiveTvBoxA", "ssf: sdfa" + videoTrack.width);

                            channelResolution.setText(width + " x " + height);


                        } else {
                            channelResolution.setText("");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    break;
                // At the end of a stream the player is released and nothing else is started.
                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;
                // Playback errors are shown as a short toast; the player is left as it is.
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, M3uTvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Stays null until the first resolver reaches the UI thread; each later resolver replaces it
     * with a new player.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * One listener per activity, attached to every new MediaPlayer the resolver builds.
     */
    public MediaPlayer.EventListener playerListener = new PlayerEventListener(this);

    /**
     * Polls every 100 ms and hides the EPG sample image once 500 ms have passed since the last
     * up/down key. With keys at 0 ms and 300 ms, the first poll after 800 ms hides it.
     */
    public Runnable hideEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Hide the present EPG
                long deltaTime = SystemClock.uptimeMillis() - epgLastKeyTime;
                if (deltaTime > 500) {


                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (lastKeyTag.equals(keyDownTag)) {
                            // Key Press has been Down
                            if (chanList != null) {
                                int selItem = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels == null || visibleChannels.isEmpty()) {
                                        return;
                                    }
                                }else {
                                    if (visibleChannels == null || visibleChannels.isEmpty()) {
                                        return;
                                    }
                                }
                            }



                        } else {
                            // Key Press has been Up
                            if (chanList != null) {
                                int selItem = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels == null || visibleChannels.isEmpty()) {
                                        return;
                                    }
                                }else {
                                    if (visibleChannels == null || visibleChannels.isEmpty()) {
                                        return;
                                    }
                                }
                            }


                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }



                } else {
                    if (!epgHidden) {
                        // Look after further 100 msec
                        new Handler().postDelayed(hideEpgRunnable, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };




    /**
     * Polls every 100 ms and hides the playing sample image once 500 ms have passed since
     * playChannel last refreshed sampleLastTime.
     */
    public Runnable hideSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Hide the sample image for the selected item
                long deltaTime = SystemClock.uptimeMillis() - sampleLastTime;
                if (deltaTime > 500) {
                    // Haven't been selecting an item for a while
                    sampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                } else {
                    if (!sampleHidden) {
                        // Look after further 100 msec
                        new Handler().postDelayed(hideSampleRunnable, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };


    /**
     * Runs on its own thread. It resolves a channel URL over HTTP and then builds a fresh LibVLC
     * player for the result on the UI thread.
     */
    public class StreamUrlResolver implements Runnable {

        public M3uTvBoxVlcTvPlayerActivity activity;
        public String playUrl;
        public int generation;
        public StreamUrlResolver(M3uTvBoxVlcTvPlayerActivity activity, String playUrl) {
            this.activity = activity;
            this.playUrl = playUrl;
            // Captures the generation that playChannel has just raised. If A is started
            // (generation 1) and then B (generation 2) before A resolves, A's UI step sees 1 != 2
            // and does nothing.
            this.generation = activity.resolveGeneration;
        }

        @Override
        public void run() {


            String strActualUrl = playUrl;

            // Starts as the original URL, so any failure below still plays the address as given.
            String streamPath = strActualUrl;


            try {
                URL url = new URL(strActualUrl);
                HttpURLConnection connection = (HttpURLConnection)
                        url.openConnection();
                connection.setRequestProperty("User-Agent", "marlowfen");

                // Redirects are not followed automatically. A 301, 302 or 303 Location header
                // becomes the stream address. A relative Location ("/...") is prefixed with the
                // request's scheme, host and port.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                // Set after connect; it applies to the reads that follow, such as getResponseCode.
                connection.setReadTimeout(5000);
                int responseCode = connection.getResponseCode();
                Log.v("M3uClassicVlcLiveTvBoxA", " - Status: " + responseCode);

                // 200 keeps the URL as given. 301, 302 and 303 take the Location header, and any
                // other status keeps the original URL. Only one hop is followed, with no second
                // request.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        streamPath = strActualUrl;
                        break;

                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case 303:
                        String location = connection.getHeaderField("Location");
                        String baseUrl = "";
                        // A missing Location header makes startsWith throw, the catch logs it, and
                        // streamPath stays the original URL.
                        if (location.startsWith("/")) {
                            baseUrl = url.getProtocol() + "://" + url.getAuthority();
                        }

                        streamPath = baseUrl + location;

                        break;

                    default:
                        Log.d("M3uClassicVlcLiveTvBoxA", "- default call...");
                        break;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String finalUrl = streamPath; // Stream URL to play
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, so these reads do not race with playChannel raising
                    // the generation.
                    if (destroyed || generation != activity.resolveGeneration) {
                        return;
                    }
                    if (finalUrl != null) {

                        //Release if any Mediaplayer is there
                        releasePlayer();


                        ArrayList<String> options = new ArrayList<>();

                        options.add("--aout=opensles");
                        options.add("--audio-time-stretch"); // time stretching
                        options.add("-vvv"); // verbosity
                        options.add("--vout=android-display");


                        libVlc = new LibVLC(M3uTvBoxVlcTvPlayerActivity.this, options);

                        // surfaceHolder is nulled in onDestroy; the destroyed check above keeps
                        // this line from running after that.
                        surfaceHolder.setKeepScreenOn(true);
                        libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
                        // LibVLC sends a single User-Agent and no other header, so the browser agent is
                        // set last and is the one sent.
                        libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");



                        mediaPlayer = new MediaPlayer(libVlc);
                        mediaPlayer.setEventListener(playerListener);
                        // The picture is always forced to 16:9, whatever the stream's own aspect.
                        mediaPlayer.setAspectRatio("16:9");

                        final IVLCVout vout = mediaPlayer.getVLCVout();
                        vout.setVideoView(surfaceView);
                        // Uses the small-window or full-screen size current at this moment;
                        // enterFullscreen and exitFullscreen update it later on the live player.
                        vout.setWindowSize(windowWidth, windowHeight);
                        vout.addCallback((IVLCVout.Callback) M3uTvBoxVlcTvPlayerActivity.this);
                        vout.attachViews(M3uTvBoxVlcTvPlayerActivity.this);



                        Media newMedia = new Media(libVlc, Uri.parse(finalUrl));
                        mediaPlayer.setMedia(newMedia);
                        // The local Media reference is released once it has been handed to the
                        // player.
                        newMedia.release();

                        mediaPlayer.play();


                    }
                }
            });
        }
    }


    /**
     * Shows the local time as HH:mm and re-posts itself every 20 s until the activity is
     * destroyed; a failure is logged and ends the cycle.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(sdf.format(cal.getTime()));
                }

                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception ignored) {
                Log.d("Joran", "Exception in setTime");

            }
        }
    };


    /**
     * Polls once a second and hides the channel info panel once 5 s have passed since
     * controlsShowTime. Shown at 0 s, it is hidden at the first poll after 5 s, about 6 s.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Hide the channel Info Layout
                long deltaTime = SystemClock.uptimeMillis() - controlsShowTime;
                if (deltaTime > 5000) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (!controlsHidden) {
                        // Look after further 1 sec
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /*  KeyPress */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, up steps forward in visibleChannels. At the last index it replays the
        // current channel: with 10 channels and currentIndex 9, up restarts channel 9.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            try {
                Channel channel = null;

                if ((currentIndex + 1) < visibleChannels.size()) {
                    channel = visibleChannels.get(++currentIndex);
                }else {
                    channel = currentChannel;
                }

                playChannel(channel);

                // After each switch the info panel is shown or, if already visible, kept for
                // another 5 s.
                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        controlsShowTime = SystemClock.uptimeMillis();
                    } else {
                        controlsHidden = false;
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                        controlsShowTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            try {
                Channel channel = null;

                // Down steps back; at index 0 the current channel is replayed instead.
                if ((currentIndex - 1) >= 0 ) {
                    channel = visibleChannels.get(--currentIndex);
                }else {
                    channel = currentChannel;
                }

                playChannel(channel);
                if (fullscreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        controlsShowTime = SystemClock.uptimeMillis();
                    } else {
                        controlsHidden = false;
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                        controlsShowTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in full screen first hides the info panel, then on a second press leaves full
            // screen; both are consumed.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;

            } else {

                // Outside full screen, Back first closes an open category panel and focuses the
                // channel list. Only when the panel is already closed does it finish the activity.
                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                    try {
                        Log.d("M3uClassicVlcLiveTvBoxA", "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        categoryListLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        categoryListLayout.startAnimation(animation);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return true;
                }
                else {
                    finish();

                }

            }

        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Stretches both the surface and its container to the parent and makes the surface the only
     * focusable part, so the lists stop taking D-pad keys.
     */
    public void enterFullscreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoViewLayout.setLayoutParams(params);


        catList.setFocusable(false);
        chanList.setFocusable(false);


        // The flag is set before the window size changes, so the key and click handlers switch to
        // full-screen behaviour at once.
        fullscreen = true;
        try {
            // Full-screen rendering uses the snapped screen size from onCreate, for example 1920 x
            // 1080.
            windowWidth = screenWidth;
            windowHeight = screenHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // mediaPlayer is created only once a stream has been started.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        }

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsShowTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            controlsShowTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        // System bars are hidden again after the layout change.
        HomeActivity.hideSystemUi(this);

    }

    /**
     * Reverses enterFullscreen: it moves the list selection to the playing channel, shrinks
     * surface and container to the device's small size, hides the info panel and gives focus back
     * to the channel list.
     */
    public void exitFullscreen() {

        try {
            // The bound check keeps a currentIndex left over from a longer list from selecting
            // past the end.
            if (currentIndex < visibleChannels.size()) {
                chanList.setSelection(currentIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams params = null;

        UiModeManager uiModeManager_ = (UiModeManager) getSystemService(UI_MODE_SERVICE);



        if(HomeActivity.isTvDevice(uiModeManager_, displayMetrics.densityDpi)){

            DisplayMetrics displayMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int)(515 * displayMetrics.density);
            params.height = (int)(290 * displayMetrics.density);

            channelInfoLayout.setVisibility(View.GONE);

        }else {
            DisplayMetrics displayMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int)(622 * displayMetrics.density);
            params.height = (int)(350 * displayMetrics.density);

            channelInfoLayout.setVisibility(View.GONE);

        }

        surfaceView.setLayoutParams(params);

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        if(HomeActivity.isTvDevice(uiModeManager_, displayMetrics.densityDpi)){
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int)(515 * displayMetrics.density);
            params.height = (int)(290 * displayMetrics.density);
        }else {
            params = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            params.width = (int)(622 * displayMetrics.density);
            params.height = (int)(350 * displayMetrics.density);
        }


        videoViewLayout.setLayoutParams(params);

        catList.setFocusable(true);
        chanList.setFocusable(true);

        fullscreen =false;

        chanList.requestFocus();
        // Recomputes the small window size and hands it to the live player, so LibVLC renders at
        // the reduced size.
        computeVideoSize();

        mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        HomeActivity.hideSystemUi(this);


    }



    /////// KeyPress Ends



    public final void loadInitialChannels() {
        try {

            visibleChannels.clear();
            allChannels.clear();


            // The category panel opens on entry with focus on the category list.
            categoryListLayout.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottom_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListLayout.startAnimation(bottom_up);

            catList.requestFocus();
            // Position 2 is the first group, which matches DataStore.channelGroups[0] loaded just
            // below. Because categorySelected is still false, the resulting selection event does
            // not reload.
            catList.setSelection(2);

            // A category was selected: prepare the array of Channels
            ChannelGroup category = DataStore.channelGroups.get(0);

            visibleChannels.addAll(category.channels);
            allChannels.addAll(category.channels);

            channelsTotal = category.channels.size();

            UiModeManager uiModeManager_ = (UiModeManager) getSystemService(UI_MODE_SERVICE);


            if(HomeActivity.isTvDevice(uiModeManager_, displayMetrics.densityDpi)){
                // The adapter is created here, after the lists are filled, and wraps the same
                // visibleChannels vector that later code clears and refills.
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item_androidtv, visibleChannels);
            }else {
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item7, visibleChannels);
            }

            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);


            // An empty first group leaves currentIndex at -1 and starts nothing.
            if (category.channels != null && !category.channels.isEmpty()) {

                currentIndex = 0;
                playChannel(category.channels.get(0));
            }


        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


    /**
     * Opens a title-less search dialog with a transparent background. OK with only blank text
     * shows a toast and keeps the dialog open; otherwise it closes the dialog and filters the
     * channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = null;

            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            }else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }


            final EditText searchInput = (EditText)view.findViewById(R.id.search_et);
            Button okButton = (Button)view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button)view.findViewById(R.id.search_cancel_button);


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

                    if(searchInput!= null && searchInput.getText().toString().trim().isEmpty()){
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this , getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String inputString = searchInput.getText().toString();

                        searchChannel(inputString);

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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Filters by case-insensitive substring over allChannels into visibleChannels: "news" matches
     * "World NEWS HD". allChannels is left as is, so a later search again covers the whole
     * category.
     */
    private void searchChannel(String inputString) {
        try {
            if (inputString.length() == 0) {
                return; // Nothing has been entered: ignore...
            }
            // Search the channel on all channels
            visibleChannels.clear();
            for (Channel channel : allChannels) {
                if (channel.name.toLowerCase().contains(inputString.toLowerCase())) {
                    visibleChannels.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Rebuilds DataStore.favouriteIds from the stored favourite ids, dropping unknown ones. The
     * list is redrawn only when refreshChannels is "yes", compared ignoring case.
     */
    public final void updateFavouriteNames(String refreshChannels) {
        try {
            if (favourites != null) {
                DataStore.favouriteIds.clear();
                Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChNameList: clear...");
                Vector<String> ids = favourites.getAll();
                for (String clsChnlFavIds: ids) {
                    try
                    {

                        if (clsChnlFavIds.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(clsChnlFavIds.substring(AppConstants.serverUrl.length())) != null) {
                            DataStore.favouriteIds.add(Channel.channelMap.get(clsChnlFavIds.substring(AppConstants.serverUrl.length())).name);

                            Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChNameList: please...");

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                    }

                }
            }


            // Only "yes" refreshes the list; the call in onCreate passes "no" because
            // channelAdapter does not exist yet.
            if (refreshChannels.equalsIgnoreCase("yes")) {
                Log.d("M3uClassicVlcLiveTvBoxA", "updateFavouriteChIdsList: called... " +  DataStore.favouriteIds.size());
                // Refresh the Favourite channels and Reset
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Adds the prefixed id to channelHistory only when it is not already there, so a channel
     * watched again keeps its first position in the history.
     */
    public final void addFavourite(String programUrl) {
        try {
            if (channelHistory != null && !channelHistory.getAll().contains(AppConstants.serverUrl + programUrl)) {
                channelHistory.add(AppConstants.serverUrl + programUrl);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Restarts the current channel; playChannel removes any pending copy from handler before each
     * start.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Starts a channel. It raises the generation and launches a resolver thread, then updates
     * currentChannel, the sample image, history, the favourite label, the numbered name and the
     * logo. A null channel returns before anything changes.
     */
    public void playChannel(Channel channel) {

        if (channel == null) {
            return;
        }
        if (programProgress != null) {
            programProgress.setProgress(0);
        }

        // Displayed number is the one-based index: currentIndex 4 shows "5. " before the name.
        int indexPos = (currentIndex+1);

        handler.removeCallbacks(reloadRunnable);
        String playUrl = channel.url;


        // Raised before the resolver is built, because its constructor copies the current value.
        resolveGeneration++;
        Thread resolverThread = new Thread(new StreamUrlResolver(M3uTvBoxVlcTvPlayerActivity.this, playUrl));
        resolverThread.start();


        android.util.Log.d("Joran", "ijkVideoView Actually Starts ");
        currentChannel = channel;

        try {
            if (playingSampleImg.getVisibility() == View.VISIBLE) {
                sampleLastTime = SystemClock.uptimeMillis();
            } else {
                sampleHidden = false;
                new Handler().postDelayed(hideSampleRunnable, 100);
                sampleLastTime = SystemClock.uptimeMillis();
                playingSampleImg.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // Each start records the channel id in the watch history.
            addFavourite(currentChannel.id);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        try {
            if ((currentChannel != null) && (favourites != null)) {
                favouriteButton.setText(favourites.getAll().contains(AppConstants.serverUrl + currentChannel.id) ? getResources().getString(R.string.remove_from_favourites) : getResources().getString(R.string.add_to_favourite));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        channelFullName.setText(indexPos+ ". " + channel.name);

        try {
            // Always shows the same placeholder drawable as the logo.
            Glide.with(M3uTvBoxVlcTvPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }



        android.util.Log.d("Joran", "at the end of play LiveChannels ");

    }


    private Handler channelHandler = new Handler();
    /**
     * Formats and parses HH:mm; progressRunnable uses it for both the current time and the
     * programme start and end strings.
     */
    public SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat);

    /**
     * Every 8 s, sets programProgress from the first EPG entry's start and end times and the
     * current time, all parsed as HH:mm on the same day. It re-posts until destroyed, even after a
     * failure.
     */
    public Runnable progressRunnable = new Runnable() {
        public void run() {

            try
            {


                if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {

                    Calendar now = Calendar.getInstance();

                    if(epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormatter.format(now.getTime()))){
                        Log.d("M3uClassicVlcLiveTvBoxA", "run: update please...");

                    }
                    if (!epgPrograms.isEmpty()) {
                        programStart = String.valueOf((epgPrograms.get(0)).startTime);
                        currentTime = timeFormatter.format(now.getTime());
                        programEnd = String.valueOf((epgPrograms.get(0)).endTime);

                        Date dateProgramStart = timeFormatter.parse(programStart);
                        Date dateCurrentTime = timeFormatter.parse(currentTime);
                        Date dateProgramEnd = timeFormatter.parse(programEnd);

                        boolean isBetweenMidnight = programStart.contains("PM") || programStart.contains("pm");

                        boolean isBetweenMidnightCurrent = currentTime.contains("AM") || currentTime.contains("am");

                       if(isBetweenMidnight && isBetweenMidnightCurrent){
                           long timeDifference = dateProgramStart.getTime() - dateCurrentTime.getTime();
                           int hours = (int) ((timeDifference / (1000 * 60 * 60)));
                           int minutes = (int) ((timeDifference / (1000 * 60)) % 60);
                           long seconds = (int) ((timeDifference / 1000) % 60);

                           long diff = ((hours * 3600) + (minutes * 60) + seconds + 86400) * 1000;

                           long timeDifferenceStartStop = dateProgramEnd.getTime() - dateProgramStart.getTime();

                           int hoursStartStop = (int) ((timeDifferenceStartStop / (1000 * 60 * 60)) );
                           int minutesStartStop = (int) ((timeDifferenceStartStop / (1000 * 60)) % 60 );
                           long secondsStartStop = (int) ((timeDifferenceStartStop / 1000) % 60 );

                           long differenceFull = ((hoursStartStop * 3600) + (minutesStartStop * 60) + secondsStartStop + 86400) * 1000;
                           int progressPr = progressCalculator.progressPercent(diff, differenceFull);

                           programProgress.setProgress(progressPr);

                       }else {


                           // Elapsed time since the start, truncated to whole seconds: start 20:00
                           // and now 20:15 give 900000 ms against a 3600000 ms span for an end of
                           // 21:00.
                           long timeDifference = dateCurrentTime.getTime() - dateProgramStart.getTime();
                           int hours = (int) ((timeDifference / (1000 * 60 * 60)));
                           int minutes = (int) ((timeDifference / (1000 * 60)) % 60);
                           long seconds = (int) ((timeDifference / 1000) % 60);
                           long diff = ((hours * 3600) + (minutes * 60) + seconds) * 1000; // to milli

                           long timeDifferenceStartStop = dateProgramEnd.getTime() - dateProgramStart.getTime();
                           int hoursStartStop = (int) ((timeDifferenceStartStop / (1000 * 60 * 60)));
                           int minutesStartStop = (int) ((timeDifferenceStartStop / (1000 * 60)) % 60);
                           long secondsStartStop = (int) ((timeDifferenceStartStop / 1000) % 60);

                           long differenceFull = ((hoursStartStop * 3600) + (minutesStartStop * 60) + secondsStartStop) * 1000;
                           int progressPr;
                           // A negative span means the end time is numerically before the start.
                           // Start 23:30 and end 00:30 give 30 min to "24:00" (read by the lenient
                           // parser as the next midnight) plus 30 min after 00:00, a 3600000 ms
                           // span; at 23:45 the elapsed time is 900000 ms.
                           if (differenceFull < 0) {
                               // The programme runs past midnight
                               Date dateMidnight = timeFormatter.parse("24:00");
                               Date dateDayStart = timeFormatter.parse("00:00");
                               long untilMidnight = dateMidnight.getTime() - dateProgramStart.getTime();
                               long spanOverMidnight = dateProgramEnd.getTime() - dateDayStart.getTime() + untilMidnight;
                               progressPr = progressCalculator.progressPercent(diff, spanOverMidnight);
                           } else {
                               progressPr = progressCalculator.progressPercent(diff, differenceFull);
                           }

                           programProgress.setProgress(progressPr);
                       }



                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Re-posted with a new Handler each time, so only destroyed ends the cycle.
            if (!destroyed) {
                new Handler().postDelayed(progressRunnable, 8000);
            }

        }
    };

    public String programStart;
    public String programEnd;

    public ProgressCalculator progressCalculator;
    public SeekBar progressBar;
    public SeekBar programProgress;


    /**
     * Polls every 100 ms. Once 500 ms have passed since the last category change, it hides the
     * sample image and loads the chosen category with the same rules as a category click.
     */
    public Runnable hideCatSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Hide the sample image for the selected category
                long deltaTime = SystemClock.uptimeMillis() - catLastChangeTime;
                if (deltaTime > 500) {
                    // Haven't been selecting a category for a while
                    catSampleHidden = true;
                    sampleImg.setVisibility(View.GONE);


                    try {

                        // In full screen the image is still hidden, but the channel list is left
                        // untouched.
                        if (fullscreen)
                        {
                            return;
                        }

                        visibleChannels.clear();
                        allChannels.clear();

                        if (selectedCategory == 0) {
                            DataStore.favouriteIds.clear();
                            // Current Favourites was chosen: prepare the array of favourites
                            favouritesCategory = true;

                            // Stored ids carry AppConstants.serverUrl. Ids without the
                            // prefix, or whose channel is no longer in Channel.channelMap, are
                            // skipped. A failure on one entry is caught per entry, so the other
                            // entries still load.
                            Vector<String> favouritesIds = favourites.getAll();
                            for (String value : favouritesIds) {
                                try {
                                    if (value.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())) != null) {
                                        visibleChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));

                                        DataStore.favouriteIds.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())).name);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (selectedCategory == 1) {
                            favouritesCategory = false;
                            // Recently watched channels, newest first
                            Vector<String> ids = channelHistory.getAll();
                            for (int i = ids.size() - 1; i >= 0; i--) {
                                String value = ids.get(i);
                                if (value.startsWith(AppConstants.serverUrl) && Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())) != null) {
                                    visibleChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                    allChannels.add(Channel.channelMap.get(value.substring(AppConstants.serverUrl.length())));
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favouritesCategory = false;
                            Log.d("M3uClassicVlcLiveTvBoxA", "run: else called...");
                            // selectedCategory 2 loads DataStore.channelGroups[0], the same group
                            // loadInitialChannels shows on entry.
                            ChannelGroup group = DataStore.channelGroups.get(selectedCategory - 2);
                            visibleChannels.addAll(group.channels);
                            allChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                        try {
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }
                        try
                        {
                            // The counter total follows the rebuilt list, for example "(1 / 35)"
                            // after loading a 35-channel group with the first row highlighted.
                            channelsTotal = visibleChannels.size();
                            if(channelsCount !=null){
                                channelsCount.setText("(" + selectedPosition + " / " + channelsTotal + ")");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    if (!catSampleHidden) {
                        // Look after further 100 msec
                        new Handler().postDelayed(hideCatSampleRunnable, 100);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

}
