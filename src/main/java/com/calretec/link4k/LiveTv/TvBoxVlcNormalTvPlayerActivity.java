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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import app.base.BaseActivity;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;

import com.bumptech.glide.request.target.CustomTarget;

import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import com.bumptech.glide.request.transition.Transition;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.RecentChannelStore;

import com.bumptech.glide.Glide;

import app.livetv.ChannelOrderComparator2;
import app.livetv.MultiChannelComparator;
import app.livetv.OptionTextDecryptTask;
import app.livetv.VlcChannelListListener;
import app.livetv.VlcControlClickListener;
import app.livetv.VlcNormalFavouriteToggleListener;
import app.livetv.VlcShowControlsRunnable;

import app.livetv.listeners.CategorySelectionListener;
import app.livetv.listeners.ChannelSelectListener;
import app.livetv.listeners.NormalPlayerCategoryListener;

import app.livetv.listeners.CategoryKeyListener;

import app.model.Category2;
import app.model.Channel2;
import app.model.EpgEntry2;

import app.widget.ListenerRegistry;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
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

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class TvBoxVlcNormalTvPlayerActivity extends BaseActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    private static LinkedList<String[]> tracks = new LinkedList<String[]>();
    /**
     * Display height in pixels after onCreate snaps it near 720 or 1080; it is static, so every
     * instance of this activity shares it, and enterFullscreen passes it to VLC as the window
     * height.
     */
    public static int Height;
    /**
     * Display width in pixels after onCreate snaps it near 1280 or 1920; paired with Height as the
     * full-screen VLC window size.
     */
    public static int Width;
    private static final String TAG = "NormalExoTvAPlayerct";
    /**
     * Date and time patterns read by onCreate for its SimpleDateFormat and DateTimeFormatter
     * objects.
     */
    public static String currentDateFormat="yyyy-MM-dd";
    public static String currentTimeFormat="HH:mm";

    public boolean isAdultContentUnLocked;
    /**
     * Read from the isTablet resource in onCreate; only tablets get the action bar and system UI
     * hidden at startup.
     */
    public boolean isTablet;
    public UiModeManager uiModeManager;

    public LinearLayout rearrange_info_layout;
    public ListView short_epg_list_view;

    /**
     * Category and channel lists are looked up in initLists, so they stay null until that method
     * has run; both expose a reArrangeMode flag that onKeyDown checks on Back.
     */
    public RearrangeLiveTvCat rearrange_live_tv_cat_list_view;
    public RearrangeLiveTvChannels rearrange_live_tv_channels_list_view;
    /**
     * Adapter over arrChannels; it is rebuilt when a list is shown from scratch and otherwise only
     * notified after arrChannels changes in place.
     */
    public ChannelRecyclerAdapter channelAdapter;

    /**
     * Last list read from the database, in load order; performFilter searches this list, while
     * arrChannels holds the sorted or filtered rows that channelAdapter displays.
     */
    public Vector<Channel2> channels;
    public CategoryDatabase category_table;
    public ChannelDatabase channel_table;
    public String currentCategory;
    /**
     * Category names blocked for the current server, taken from CategoryBlockStore entries with
     * the server URL prefix removed.
     */
    public Vector<String> lockedCategories = new Vector<String>();
    /**
     * Categories whose names are in lockedCategories; they are kept out of the shown list, but
     * CategoryEditTask writes them back with the rest.
     */
    public Vector<Category2> arrLocked = new Vector<Category2>();
    /**
     * Backing list of channelAdapter; every loader clears and refills this same instance, so
     * notifyDataSetChanged reflects the change.
     */
    public Vector<Channel2> arrChannels = new Vector<Channel2>();

    /**
     * Used to drop pending posts of runnable at the start of playChannel.
     */
    public Handler handler = new Handler();
    public DisplayMetrics metrics;

    /**
     * Created in initLists; playChannel saves the category id, category name and channel name
     * here, and onCreate reads them back to resume.
     */
    public RecentChannelStore recentChannels;
    /**
     * Id and name of the category whose channels are listed; playChannel stores them with the
     * channel name, and the name decides whether the channel is saved for resume.
     */
    public String catId;
    public String categoryName;
    /**
     * Server and device time zones, set in onCreate only on API 26 and above because they use
     * java.time.
     */
    public ZoneId origZone;
    public ZoneId todayZone;

    /**
     * True while the list comes from the Favourite table; set by playFavouriteChannel and
     * showSampleImgRunnable.
     */
    public boolean playSwitched = false;
    public ImageView playing_sample_img;
    public ImageView epg_sample_img;
    public ImageView sample_img;

    /**
     * Uptime of the latest channel start; showPlayImgRunnable hides playing_sample_img once more
     * than 500 ms have passed since this value.
     */
    public long lastPlayedTimeMillis2;
    /**
     * Set when showPlayImgRunnable has hidden the image, which stops it from posting itself again.
     */
    public boolean showPlayImgFinished;

    /**
     * Same timestamp-and-finished pair for the EPG sample image, which showEpgImgRunnable hides
     * after 700 ms without a newer touch.
     */
    public long lastEpgTimeMillis;
    public boolean showEpgImgFinished;

    /**
     * Same pair for sample_img; once 500 ms pass without a newer touch, showSampleImgRunnable
     * hides the image and loads the category named by currentCategory.
     */
    public long lastSampleTimeMillis;
    public boolean showSampleImgFinished;

    public TextView viewing_channel_text;
    public View channel_info_layout;
    public ImageView channel_full_logo;
    public TextView channel_full_name;

    public TextView channels_category;
    public TextView channels_category_count;

    /**
     * Index into arrChannels of the playing channel, not of a category; it is -1 until one is
     * chosen, is stepped by the DPAD keys in fullscreen and is used by exitFullscreen to reselect
     * the row.
     */
    public int categoryIndex = -1;
    /**
     * One-based position and list size, shown as "(n / count)" in channels_category_count.
     */
    public int channel_number = 0;
    public int channel_count;

    public RelativeLayout top_relative_layout;
    public SeekBar progressBar;
    public SeekBar timerProgressBar;
    /**
     * True between enterFullscreen and exitFullscreen; only then do DPAD up and down change
     * channel, and Back hides the overlay or leaves fullscreen instead of closing the screen.
     */
    public boolean fullscreen;

    /**
     * Size passed to VLC as the window size: computeVideoSize sets the embedded box size and
     * enterFullscreen sets the snapped display size.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Visible video size reported by onNewVideoLayout; zero until VLC reports a layout.
     */
    public int mVisibleWidth = 0;
    public int mVisibleHeight = 0;
    public TextView tv_current_time;
    public TextView noticeText;
    /**
     * Set in onDestroy so that setTimeRunnable stops posting itself.
     */
    public boolean isActivityFinished;

    public SurfaceView mSurfaceView;
    /**
     * Created together in startPlayback and released and nulled together in releasePlayer; both
     * are null when nothing is playing.
     */
    public LibVLC libVLC;
    public MediaPlayer libmpvlc = null;
    /**
     * Holder of mSurfaceView, taken in onCreate and cleared in onDestroy; startPlayback asks it to
     * keep the screen on.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Channel most recently passed to playChannel; onRestart, onActivityResult, runnable and the
     * DPAD keys at the ends of the list replay it.
     */
    public Channel2 nowPlayingChannel;
    /**
     * Counter of play requests. Each ResolveStreamRunnable takes the next value, and its result is
     * played only if no later request has taken a newer one. Example: A gets 1 and B gets 2 before
     * A resolves, so A's callback compares 1 with 2 and is dropped.
     */
    private int playGeneration;

    public TextView resolution_va;
    public RelativeLayout videolayout;
    public TextView vod_date_time;

    /**
     * Panel credentials copied from AppConstants in onCreate and embedded in every stream URL
     * path.
     */
    public String panelUserName;
    public String panelPassword;

    public Button search_button;
    public Button favourite_button;
    /**
     * Backing list of the short EPG adapter built in onCreate.
     */
    public Vector<EpgEntry2> arrEPG = new Vector<EpgEntry2>();

    public String settingsTag = "SettingActivity1";
    public String settingsValue = "hmqXqG5hhDh3yyUSyjZMhj8oqr1e4U7aP53U3XAj7AS6OBu0yhgrk6WFzHbLg9l5L0aKXslmGFL2Khh0NhGX_oyKTjcDQ5HcsLxeyKzzdOo=";

    /**
     * One listener object, set on each new MediaPlayer in startPlayback.
     */
    public MediaPlayer.EventListener mVLCPlayerListener = new VlcEventListener(this);

    /**
     * Switches the list to the Favourite table and plays the channel named favouriteChannel. It
     * reloads the table into arrChannels, sorted by vlcNormalChannelOrder, and into
     * DataStore.favouriteIds. It then builds a fresh adapter, picks the first row whose name
     * matches exactly, selects it, goes fullscreen and plays it. A null channel_table, an empty
     * table or a missing name all fall back to showFirstChannel.
     */
    public final void playFavouriteChannel(String favouriteChannel) {
        try {

            playSwitched=true;
            catId="0";
            categoryName="Favourite";
            channels_category.setText("Favourite");

            if (channel_table!=null){
                arrChannels.clear();
                DataStore.favouriteIds.clear();
                // Table names follow serverUrl + "_" + name; Favourite, History and each category
                // id use the same pattern.
                String tablename= AppConstants.serverUrl+"_"+"Favourite";
                channels = channel_table.loadChannels(tablename);
                arrChannels.addAll(channels);
                // The favourite name set is rebuilt in the same pass, so channel rows can mark
                // favourites.
                DataStore.favouriteIds.addAll(channel_table.loadChannelNames(tablename));

                Collections.sort(arrChannels, MultiChannelComparator.vlcNormalChannelOrder);
                if(arrChannels!=null && !arrChannels.isEmpty()){

                    channelAdapter = new ChannelRecyclerAdapter(this,arrChannels,uiModeManager,metrics.densityDpi);
                    rearrange_live_tv_channels_list_view.setAdapter(channelAdapter);


                    // Linear search by exact name; the first match wins, and -1 means not found.
                    int channel_pos=-1;
                    for (int j = 0; j < arrChannels.size();j++){
                        if (arrChannels.get(j).name.equals(favouriteChannel)){

                            channel_pos=j;
                            break;
                        }
                    }
                    if(channel_pos!=-1){
                        categoryIndex=channel_pos;
                        // Row 0 of the category list is selected while the Favourite table is
                        // shown.
                        rearrange_live_tv_cat_list_view.setSelectedPosition(0);
                        Channel2 selectedChannel= arrChannels.get(channel_pos);
                        if(selectedChannel!=null){
                            rearrange_live_tv_channels_list_view.setSelectedPosition(channel_pos);
                            // Fullscreen comes first so that mVideoWidth and mVideoHeight already
                            // hold the display size when startPlayback builds the VLC window.
                            enterFullscreen();
                            playChannel(selectedChannel);

                            try {
                                // Example: the match at index 4 of 10 rows shows "(5 / 10)".
                                channel_number= channel_pos+1;
                                channel_count= arrChannels.size();

                                if (channels_category_count!=null){
                                    channels_category_count.setText( "("+channel_number +" / "+channel_count+")");
                                }

                            }catch (Exception e){e.printStackTrace();}

                        }
                        else {
                            Log.d(TAG, "Fav Fresh Load: "+1);
                            showFirstChannel();
                        }
                    }
                    else {
                        Log.d(TAG, "Fav Fresh Load: "+2);
                        showFirstChannel();
                    }
                }
                else {
                    Log.d(TAG, "Fav Fresh Load: "+2);
                    showFirstChannel();
                }
            }
            else {
                Log.d(TAG, "Fav Fresh Load: "+5);
                showFirstChannel();
            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Replaces arrChannels with the table catName, sorted by vlcNormalChannelOrder, and keeps the
     * unsorted result in channels for performFilter. With refresh true it notifies the existing
     * adapter and selects row 0; with false the caller must attach an adapter, as showFirstChannel
     * and onCreate do. A null channel_table or a null result leaves both lists as they were.
     */
    public final void loadChannels(String catName,boolean refresh)
    {
        try {
            if (channel_table != null) {
                channels = channel_table.loadChannels(catName);
                if (channels != null) {

                    arrChannels.clear();
                    arrChannels.addAll(channels);
                    Collections.sort(arrChannels, MultiChannelComparator.vlcNormalChannelOrder);
                    if (refresh) {
                        // Notifying is enough because the adapter wraps this same arrChannels
                        // instance.
                        channelAdapter.notifyDataSetChanged();
                        rearrange_live_tv_channels_list_view.invalidate();
                        rearrange_live_tv_channels_list_view.setSelectedPosition(0);
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Rebuilds DataStore.favouriteIds from the Favourite table, then redraws the channel list only
     * when refreshListView equals "yes" in any case. While channel_table is still null, the name
     * set is left unchanged.
     */
    public final void refreshFavourites(String refreshListView)
    {
        try {

            if (channel_table!=null){

                String tablename= AppConstants.serverUrl+"_"+"Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channel_table.loadChannelNames(tablename));
            }

            if (refreshListView.equalsIgnoreCase("yes")){
                channelAdapter.notifyDataSetChanged();
                rearrange_live_tv_channels_list_view.invalidate();
            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reloads the Favourite table into the existing adapter, sorted by channelNumberOrderVlc
     * rather than by the order playFavouriteChannel uses, and selects row 0 without playing. It
     * needs channel_table and channelAdapter; if either is null, the exception is caught after
     * both lists were already cleared.
     */
    public final void reloadFavourites()
    {
        try {

            arrChannels.clear();
            DataStore.favouriteIds.clear();

            String tablename= AppConstants.serverUrl+"_"+"Favourite";
            channels = channel_table.loadChannels(tablename);
            arrChannels.addAll(channels);
            DataStore.favouriteIds.addAll(channel_table.loadChannelNames(tablename));

            Collections.sort(arrChannels, ChannelOrderComparator2.channelNumberOrderVlc);
            channelAdapter.notifyDataSetChanged();
            rearrange_live_tv_channels_list_view.invalidate();
            rearrange_live_tv_channels_list_view.setSelectedPosition(0);

        }catch (Exception e){e.printStackTrace();}

    }


    /**
     * Loads the History table in stored order, without sorting, into the existing adapter and
     * selects row 0. playChannel adds each channel name to this table only the first time it
     * plays.
     */
    public final void reloadHistory()
    {
        try {

            arrChannels.clear();
            String tablename= AppConstants.serverUrl+"_"+"History";
            channels = channel_table.loadChannels(tablename);
            arrChannels.addAll(channels);

            channelAdapter.notifyDataSetChanged();
            rearrange_live_tv_channels_list_view.invalidate();
            rearrange_live_tv_channels_list_view.setSelectedPosition(0);

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Builds the screen and starts playback. initLists must run before the resume block, because
     * it creates recentChannels and channel_table, and the list views must exist before any
     * adapter is set. A saved channel is resumed when it can be found. A saved category id with a
     * missing category name or channel name returns without playing anything, and any other miss
     * falls back to showFirstChannel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate 11: "+ isTablet+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels );
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV layout is chosen from the UI mode and screen density; the same test later picks
        // the TV adapters, the dialog layouts and the embedded video size.
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)){
            setContentView(R.layout.activity_tv_box_vlc_normal_tv_player_tv);
        }else {
            setContentView(R.layout.activity_tv_box_vlc_normal_tv_player);
        }


        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);

        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {

            top_relative_layout=(RelativeLayout) findViewById(R.id.top_relative_layout);

            // Glide loads the background asynchronously; the plain setting colour is shown while
            // it loads and if it fails.
            Glide.with(this).load(R.drawable.live_tv_back).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable arg0, Transition<? super Drawable> arg1) {
                    top_relative_layout.setBackground(arg0);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    top_relative_layout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    top_relative_layout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable arg0) {}
            });
        }catch (Exception e){
            top_relative_layout.setBackgroundColor(ContextCompat.getColor(TvBoxVlcNormalTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: "+metrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Height = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: "+ Height);

        // Round near-standard display sizes to 720p/1080p values
        if(Height>1000 && Height<1400) {
            Height=1080;
        }else if (Height>650 && Height<800){
            Height=720;
        }

        // Width is snapped the same way with its own windows: 1851 to 1999 becomes 1920, and 1201
        // to 1349 becomes 1280. Example: a 1920 x 1200 display ends as Width 1920 and Height 1080;
        // sizes outside every window are kept as reported.
        Width = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: "+ Width);
        if(Width>1850 && Width<2000) {
            Width=1920;
        }
        else if(Width>1200 && Width<1350) {
            Width=1280;
        }

        short_epg_list_view = (ListView) findViewById(R.id.short_epg);

        // Both EPG adapters share arrEPG, so code that fills that vector feeds whichever layout is
        // active.
        ArrayAdapter adapter;
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            adapter = new ShortEpgTvAdapter(arrEPG, this);
        }else {
            adapter = new ShortEpgAdapter(arrEPG, this);
        }

        short_epg_list_view.setAdapter(adapter);
        short_epg_list_view.setFocusable(false);
        playing_sample_img=(ImageView) findViewById(R.id.playing_sample_img);
        epg_sample_img=(ImageView) findViewById(R.id.epg_sample_img);

        try {

            Handler h=new Handler();
            // Runs OptionTextDecryptTask once on the main thread, 25 seconds after start.
            h.postDelayed(new OptionTextDecryptTask(this), 25000);

            search_button =(Button)findViewById(R.id.search_button);
            favourite_button =(Button)findViewById(R.id.favourite_button);

            // Both buttons start invisible; VlcShowControlsRunnable is posted to run 1.3 seconds
            // later.
            search_button.setVisibility(View.INVISIBLE);
            favourite_button.setVisibility(View.INVISIBLE);

            h=new Handler();
            h.postDelayed(new VlcShowControlsRunnable(this), 1300);

            search_button.setOnClickListener(new VlcControlClickListener(this));

            String tableName=AppConstants.serverUrl+"_"+"Favourite";

            // playChannel sets the same add or remove favourite label each time a channel starts.
            if (nowPlayingChannel!=null){
                if (channel_table!=null){
                    Vector<String> favlist = channel_table.loadChannelNames(tableName);
                    String name = nowPlayingChannel.name;

                    if (favlist.contains(name)){
                        favourite_button.setText(getResources().getString(R.string.remove_from_favourites));
                    }else {
                        favourite_button.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            }


            // The favourite toggle listener is given the Favourite table name built above.
            favourite_button.setOnClickListener(new VlcNormalFavouriteToggleListener(this,tableName));

        }catch (Exception e){e.printStackTrace();}


        TextView viewing_channel_program = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewing_channel_desc = (TextView) findViewById(R.id.viewing_channel_desc);

        viewing_channel_text =(TextView)findViewById(R.id.viewing_channel_text);
        channels_category_count =(TextView)findViewById(R.id.channels_count);

        channel_info_layout = findViewById(R.id.channel_info_layout);

        channel_full_logo =(ImageView) findViewById(R.id.channel_full_logo);
        channel_full_name = (TextView)findViewById(R.id.channel_full_name);
        TextView channel_full_program = (TextView) findViewById(R.id.channel_full_program);

        channels_category = (TextView) findViewById(R.id.channels_category);

        TextView current_program_date_time = (TextView) findViewById(R.id.current_program_date_time);

        TextView channel_next_full_program = (TextView) findViewById(R.id.channel_next_full_program);
        TextView next_program_date_time = (TextView) findViewById(R.id.next_program_date_time);


        progressBar = (SeekBar)findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        timerProgressBar = (SeekBar)findViewById(R.id.progressBar2);
        timerProgressBar.setProgress(0);
        timerProgressBar.setMax(100);

        TextView seconds_forward = (TextView) findViewById(R.id.sec_forward);
        LinearLayout forward_backward_layout = (LinearLayout)findViewById(R.id.forward_backward_layout);

        forward_backward_layout.setVisibility(View.GONE);

        try{

            // Credentials are copied once here; every stream URL built by playChannel uses them.
            panelUserName= AppConstants.username;
            panelPassword= AppConstants.password;

            playSwitched=false;
            isAdultContentUnLocked =false;

            refreshFavourites("no");
            // Sets the embedded video size before any playback, so the first startPlayback has a
            // window size to pass to VLC.
            computeVideoSize();
            mSurfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = mSurfaceView.getHolder();
            mSurfaceView.clearFocus();
            mSurfaceView.setFocusable(false);

            // A tap on the video toggles between the embedded box and fullscreen.
            mSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!fullscreen){
                        enterFullscreen();
                    }else{
                        exitFullscreen();
                    }
                }
            });

            sample_img=(ImageView) findViewById(R.id.sample_img);

            resolution_va=(TextView) findViewById(R.id.channel_resolution);

            videolayout = (RelativeLayout)findViewById(R.id.video_view_rl);

            rearrange_info_layout = (LinearLayout) findViewById(R.id.rearrange_info_layout);

            rearrange_info_layout.setVisibility(View.GONE);
            try{

                vod_date_time=(TextView)findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String strDate = sdf.format(c.getTime());
                vod_date_time.setText(strDate);


                // The clock text is refreshed every 20 seconds by setTimeRunnable until onDestroy.
                Handler h=new Handler();
                h.postDelayed(setTimeRunnable, 20000);
            }catch (Exception e){e.printStackTrace();}

            SimpleDateFormat sdf = new SimpleDateFormat(currentDateFormat);
            SimpleDateFormat sdf2 = new SimpleDateFormat(currentTimeFormat);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // AppConstants.timeZoneId must be a valid zone id. ZoneId.of throws otherwise, and
                // the catch around this block then skips the rest of startup, including initLists.
                origZone = ZoneId.of(AppConstants.timeZoneId);
                todayZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter inputFormat = DateTimeFormatter.ofPattern(currentTimeFormat);


                DateTimeFormatter todayDateFormat = DateTimeFormatter.ofPattern(currentDateFormat);
                Log.d(TAG, "onCreate: "+AppConstants.timeZoneId+" "+origZone+" "+todayZone);

            }


            Log.d(TAG, "Fresh Load: "+5);
            showFirstChannel();

            // Creates recentChannels and channel_table, which the resume block below reads.
            initLists();

            String ch_catId = recentChannels.getCatId();

            // Resume path: the category and channel saved by the last playChannel are looked up
            // again.
            if(ch_catId!=null &&!ch_catId.isEmpty()){
                Log.d(TAG, "onCreate: "+"reload...");

                ch_catId = recentChannels.getCatId();
                String ch_categoryName = recentChannels.getCatName();
                String ch_channelName = recentChannels.getChName();

                if (ch_catId==null || ch_catId.isEmpty() || ch_categoryName==null || ch_categoryName.isEmpty()
                        || ch_channelName==null || ch_channelName.isEmpty()){
                    // Returning here also skips the showFirstChannel fallback at the end, so
                    // nothing starts playing.
                    return;
                }

                Log.d(TAG, "onCreate1: "+ch_catId);
                Log.d(TAG, "onCreate2: "+ch_categoryName);
                Log.d(TAG, "onCreate4: "+ch_channelName);

                // A saved Favourite category is handled entirely by playFavouriteChannel, which
                // loads its own table.
                if (ch_categoryName.equalsIgnoreCase("Favourite")){
                    playFavouriteChannel(ch_channelName);
                    return;
                }

                // Same more-than-two guard as in showFirstChannel. Spaces are removed from the id
                // to form the table name, so id "12 A" maps to serverUrl + "_12A".
                if(DataStore.channels.size()>2 ) {
                    String tableName=AppConstants.serverUrl+"_"+ch_catId.replace(" ", "").trim() ;
                    loadChannels(tableName,false);
                    catId=ch_catId;
                    categoryName=ch_categoryName;
                }

                // A fresh adapter over arrChannels. If the guard above failed, arrChannels is
                // still the list that initLists cleared, the search finds nothing and the fallback
                // below runs.
                channelAdapter = new ChannelRecyclerAdapter(this,arrChannels,uiModeManager,metrics.densityDpi);
                rearrange_live_tv_channels_list_view.setAdapter(channelAdapter);

                int channel_pos=-1;
                if (arrChannels!=null){

                    for (int j = 0; j < arrChannels.size();j++){
                        if (arrChannels.get(j).name.equals(ch_channelName)){

                            channel_pos=j;
                            break;
                        }
                    }


                    if(channel_pos!=-1){
                        Log.d(TAG, "onCreate channel index: "+channel_pos);
                        categoryIndex=channel_pos;
                        channels_category.setText(""+ch_categoryName);
                        try{

                            channel_number= channel_pos+1;
                            channel_count=arrChannels.size();

                            if (channels_category_count!=null){
                                channels_category_count.setText( "("+channel_number +" / "+channel_count+")");
                            }

                        }catch (Exception e){e.printStackTrace();}

                        // Row 2 is kept when no category name matches; it is the same row
                        // initLists selects by default.
                        int category_index=2;
                        for (int j = 0; j < DataStore.channels.size();j++){
                            if (DataStore.channels.get(j).name.equals(categoryName)){
                                category_index=j;
                                break;
                            }
                        }

                        Log.d(TAG, "onCreate: cat index: "+category_index);

                        if(category_index!=-1){
                            rearrange_live_tv_cat_list_view.setSelectedPosition(category_index);
                        }


                        Channel2 selectedChannel= arrChannels.get(channel_pos);
                        if(selectedChannel!=null){

                            rearrange_live_tv_channels_list_view.setSelectedPosition(channel_pos);
                            // Fullscreen is entered before playing for the same window-size reason
                            // as in playFavouriteChannel, and returning skips the fallback.
                            enterFullscreen();
                            playChannel(selectedChannel);
                            return;
                        }
                        else {
                            Log.d(TAG, "Fresh Load: "+1);
                        }
                    }
                    else {
                        Log.d(TAG, "Fresh Load: "+2);
                    }

                }else {
                    Log.d(TAG, "Fresh Load: "+3);
                }

            }else {
                Log.d(TAG, "Fresh Load: "+5);
            }

            // Reached when no saved channel was resumed; plays the first channel of category row
            // 2.
            showFirstChannel();

        }catch (Exception e){e.printStackTrace();}

    }


    /**
     * Literal values of KeyEvent.KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN and KEYCODE_BACK.
     */
    private static final int KEYCODE_DPAD_UP = 19;
    private static final int KEYCODE_DPAD_DOWN = 20;
    private static final int KEYCODE_BACK = 4;

    /**
     * In fullscreen, up plays the next row of arrChannels and down plays the previous one; at
     * either end the current channel is played again instead of wrapping. Example: with 10 rows
     * and categoryIndex 3, up plays row 4; at row 9, up replays nowPlayingChannel. Back is handled
     * in steps, and keys that do not return true here still reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KEYCODE_DPAD_UP && fullscreen)
        {
            try{

                Channel2 channel;
                if(categoryIndex + 1 <arrChannels.size()){
                    categoryIndex = categoryIndex + 1;
                    channel = arrChannels.get(categoryIndex);
                } else {
                    channel = nowPlayingChannel;
                }
                playChannel(channel);

                // If the info bar is showing, only its timestamp is refreshed, so the running
                // timer keeps it up longer; otherwise a new timer loop starts and the bar is
                // shown. channelInfoStillRunning is reset first so the new loop can post itself
                // again.
                if (fullscreen){
                    if (channel_info_layout.getVisibility()==View.VISIBLE){
                        channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
                    }else{
                        channelInfoStillRunning = false;
                        Handler h=new Handler();
                        h.postDelayed(showChannelInfoRunnable, 1000);
                        channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
                        channel_info_layout.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        else if (keyCode == KEYCODE_DPAD_DOWN && fullscreen)
        {
            try{

                Channel2 channel;
                int channel_pos = categoryIndex - 1;
                if(channel_pos >= 0){
                    categoryIndex = channel_pos ;
                    channel = arrChannels.get(channel_pos);
                } else {
                    channel = nowPlayingChannel;
                }
                playChannel(channel);

                if (fullscreen){
                    if (channel_info_layout.getVisibility()==View.VISIBLE){
                        channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
                    }else{
                        channelInfoStillRunning = false;
                        Handler h=new Handler();
                        h.postDelayed(showChannelInfoRunnable, 1000);
                        channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
                        channel_info_layout.setVisibility(View.VISIBLE);
                    }
                }


            }catch (Exception e){e.printStackTrace();}

        }else if(keyCode == KEYCODE_BACK)
        {

            // The first Back hides the info bar; the second leaves fullscreen.
            if (fullscreen){

                if(channel_info_layout.getVisibility()==View.VISIBLE){

                    channel_info_layout.setVisibility(View.GONE);
                }else{
                    exitFullscreen();
                }

                return true;
            }

            // Back ends rearrange mode before it closes the screen, and ending it saves the new
            // order.
            if(rearrange_live_tv_cat_list_view!=null &&rearrange_live_tv_cat_list_view.reArrangeMode){
                disableCatRearrange();
                return true;
            }
            if(rearrange_live_tv_channels_list_view!=null&&rearrange_live_tv_channels_list_view.reArrangeMode){
                disableChannelRearrange();
                return true;
            }
            // Reached only outside fullscreen and outside rearrange mode.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * the channel list layout is hided and the channel view is become fullscreen
     */
    public void enterFullscreen() {


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The surface and its container both fill the parent with zero margins.
        RelativeLayout.LayoutParams bk = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        bk.width=ViewGroup.LayoutParams.MATCH_PARENT;
        bk.height=ViewGroup.LayoutParams.MATCH_PARENT;
        bk.alignWithParent = true;
        bk.leftMargin = 0;
        bk.topMargin = 0;
        bk.rightMargin = 0;
        mSurfaceView.setLayoutParams(bk);
        // The surface takes focus and both lists lose it, so DPAD presses are not taken by list
        // navigation while in fullscreen.
        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();

        RelativeLayout.LayoutParams bk2 = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
        bk2.width=ViewGroup.LayoutParams.MATCH_PARENT;
        bk2.height=ViewGroup.LayoutParams.MATCH_PARENT;
        bk2.alignWithParent = true;
        bk2.leftMargin = 0;
        bk2.topMargin = 0;
        bk2.rightMargin = 0;
        videolayout.setLayoutParams(bk2);




        rearrange_live_tv_cat_list_view.setFocusable(false);
        rearrange_live_tv_channels_list_view.setFocusable(false);
        fullscreen=true;

        try{

            // The full-screen size is the snapped display size from onCreate, for example 1920 x
            // 1080.
            mVideoWidth = Width;
            mVideoHeight = Height;

        }catch (Exception e){e.printStackTrace();}

        // Without a player, the new size is picked up by the next startPlayback.
        if (libmpvlc !=null){
            final IVLCVout vout = libmpvlc.getVLCVout();
            if (vout!=null) {
                vout.setWindowSize(mVideoWidth, mVideoHeight);
            }
        }


        // The info bar is shown on entry and is hidden by showChannelInfoRunnable after 5 seconds
        // without a newer touch.
        if (channel_info_layout.getVisibility()==View.VISIBLE){

            channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
        }else{
            channelInfoStillRunning = false;
            Handler h=new Handler();
            h.postDelayed(showChannelInfoRunnable, 1000);
            channelInfoLastPlayedTimeMillis = SystemClock.uptimeMillis();
            channel_info_layout.setVisibility(View.VISIBLE);
        }


        HomeActivity.hideSystemUi(this);
    }

    /**
     * exit the full screen; make the channel list layout visibility to visible
     */
    public void exitFullscreen() {

        try {

            // Reselects the playing row so the list shows where playback is.
            if (categoryIndex < arrChannels.size()) {

                rearrange_live_tv_channels_list_view.setSelectedPosition(categoryIndex);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }


        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams bk;
        // The embedded size is 515 x 290 dp on TV and 622 x 350 dp otherwise, converted with the
        // display density. Example: a phone with density 2.0 gets 1244 x 700 pixels.
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            bk = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            bk.width = (int) (515 * metrics.density);
            bk.height = (int) (290 * metrics.density);

        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            bk = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            bk.width = (int) (622 * metrics.density);
            bk.height = (int) (350 * metrics.density);

        }

        channel_info_layout.setVisibility(View.GONE);
        mSurfaceView.setLayoutParams(bk);
        mSurfaceView.clearFocus();
        mSurfaceView.setFocusable(false);


        RelativeLayout.LayoutParams bk2;
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

            bk2 = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
            bk2.width = (int) (515 * metrics.density);
            bk2.height = (int) (290 * metrics.density);

        } else {

            bk2 = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
            bk2.width = (int) (622 * metrics.density);
            bk2.height = (int) (350 * metrics.density);

        }
        videolayout.setLayoutParams(bk2);

        rearrange_live_tv_cat_list_view.setFocusable(true);
        rearrange_live_tv_channels_list_view.setFocusable(true);
        fullscreen= false;
        // Focus returns to the channel list so the DPAD keys browse channels again.
        rearrange_live_tv_channels_list_view.requestFocus();
        HomeActivity.hideSystemUi(this);
        // computeVideoSize yields the same embedded size, which is then handed to VLC.
        computeVideoSize();

        if(libmpvlc!=null){
            final IVLCVout vout = libmpvlc.getVLCVout();
            if (vout!=null) {
                vout.setWindowSize(mVideoWidth, mVideoHeight);
            }
        }
    }

    /**
     * Uptime of the last show or refresh of the info bar.
     */
    public long channelInfoLastPlayedTimeMillis;
    /**
     * Set once the bar is hidden, to stop the loop; callers reset it before starting a new loop.
     */
    public boolean channelInfoStillRunning=false;
    /**
     * Polls once a second and hides the info bar once more than 5000 ms have passed since
     * channelInfoLastPlayedTimeMillis. Example: a bar shown at 0 ms and refreshed by a channel
     * change at 3000 ms is hidden on the first poll after 8000 ms, around 9000 ms.
     */
    public Runnable showChannelInfoRunnable=new Runnable() {
        public void run() {

            try{

                long currenttick=SystemClock.uptimeMillis();

                if((currenttick-channelInfoLastPlayedTimeMillis)>5000)  {
                    channelInfoStillRunning=true;
                    if (channel_info_layout!=null){
                        channel_info_layout.setVisibility(View.GONE);
                    }


                }
                else {
                    if(!channelInfoStillRunning) {
                        Handler h=new Handler();
                        h.postDelayed(showChannelInfoRunnable, 1000);
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * Rebuilds the category data and the list wiring. It opens the recent-channel store and both
     * databases and derives the locked category names. It attaches long-click, click and focus
     * listeners to both lists through ListenerRegistry, splits the server's categories into
     * arrLocked and DataStore.channels, sorts the shown ones by groupIndexOrder and selects row 2.
     * It also clears arrChannels, so any earlier channel list is lost.
     */
    public final void initLists() {

        try{

            recentChannels = new RecentChannelStore(this);
            category_table = new CategoryDatabase(this);
            channel_table = new ChannelDatabase(this);
            lockedCategories.clear();
            arrLocked.clear();
            DataStore.channels.clear();
            arrChannels.clear();

            currentCategory = "";

            CategoryBlockStore categoryBlockStore = new CategoryBlockStore(this);
            Vector<String> arrLocks = categoryBlockStore.getEntries("catptable");

            if (!arrLocks.isEmpty()) {

                for (String lock : arrLocks) {
                    // Entries are the server URL followed by a category name; only the current
                    // server's entries are kept, with the prefix removed. Example: with serverUrl
                    // S, the entry S + "Sports" becomes "Sports".
                    if (lock.startsWith(AppConstants.serverUrl)) {
                        lockedCategories.add(lock.substring(AppConstants.serverUrl.length()));
                    }
                }
            }

            rearrange_live_tv_cat_list_view = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            rearrange_live_tv_cat_list_view.setNumColumns(1);
            rearrange_live_tv_channels_list_view = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            rearrange_live_tv_channels_list_view.setNumColumns(1);

            ListenerRegistry.of(rearrange_live_tv_cat_list_view).longClickListener = new VlcChannelListListener(this);
            ListenerRegistry.of(rearrange_live_tv_cat_list_view).clickListener = new CategoryKeyListener(this, 8);
            ListenerRegistry.of(rearrange_live_tv_cat_list_view).focusListener = new NormalPlayerCategoryListener(this, 5);
            ListenerRegistry.of(rearrange_live_tv_channels_list_view).longClickListener = new ChannelSelectListener(this, 7);
            ListenerRegistry.of(rearrange_live_tv_channels_list_view).clickListener = new CategorySelectionListener(this, 5);
            ListenerRegistry.of(rearrange_live_tv_channels_list_view).focusListener = new VlcChannelListListener(this);

            // Locked categories go to arrLocked instead of the shown list; CategoryEditTask writes
            // both back.
            for (Category2 category : category_table.loadCategories(AppConstants.serverUrl)) {
                if (category != null && lockedCategories.contains(category.name)) {
                    arrLocked.add(category);
                } else {

                    DataStore.channels.add(category);
                }
            }

            // DataStore.channels is a static list, so this sorted category order is what
            // showFirstChannel and the resume path in onCreate read.
            Collections.sort(DataStore.channels, MultiChannelComparator.groupIndexOrder);

            CategoryRecyclerAdapter adapter = new CategoryRecyclerAdapter(this,DataStore.channels,uiModeManager,metrics.densityDpi);
            rearrange_live_tv_cat_list_view.setAdapter(adapter);


            rearrange_live_tv_cat_list_view.requestFocus();
            // Row 2 is also the category that showFirstChannel loads.
            rearrange_live_tv_cat_list_view.setSelectedPosition(2);

            try{

                // On DPAD right in the category list, the two buttons become unfocusable for 500
                // ms, so focus lands on row 0 of the channel list instead of a button. Returning
                // false lets the key be processed normally.
                rearrange_live_tv_cat_list_view.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent keyEvent) {

                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&keyEvent.getAction() == KeyEvent.ACTION_DOWN){

                            try{

                                search_button.setFocusable(false);
                                favourite_button.setFocusable(false);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        search_button.setFocusable(true);
                                        favourite_button.setFocusable(true);
                                    }
                                }, 500);

                                rearrange_live_tv_channels_list_view.setSelectedPosition(0);
                                rearrange_live_tv_channels_list_view.requestFocus();

                            }catch (Exception e){e.printStackTrace();}

                        }

                        return false;
                    }
                });
                // From the search button, left and up lead back to the channel list.
                search_button.setNextFocusLeftId(R.id.live_tv_channels_list_view);
                search_button.setNextFocusUpId(R.id.live_tv_channels_list_view);
                favourite_button.setNextFocusUpId(R.id.live_tv_channels_list_view);

            }catch (Exception e){e.printStackTrace();}

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Loads the category at row 2 of DataStore.channels, shows its channels and plays the first
     * sorted row. With fewer than three categories the load is skipped and arrChannels is left as
     * it was. The list is hidden now and shown again by a runnable posted for 1.5 seconds later.
     */
    public final void showFirstChannel() {

        try{

            if (DataStore.channels.size() > 2) {

                String tableName=AppConstants.serverUrl+"_"+DataStore.channels.get(2).id.replace(" ", "").trim() ;
                loadChannels(tableName,false);
                // catId and categoryName follow the loaded category, so playChannel saves the
                // right resume data.
                catId=DataStore.channels.get(2).id;
                categoryName=DataStore.channels.get(2).name;
            }


            Handler h=new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rearrange_live_tv_channels_list_view.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new ChannelRecyclerAdapter(this,arrChannels,uiModeManager,metrics.densityDpi);
            rearrange_live_tv_channels_list_view.setAdapter(channelAdapter);
            rearrange_live_tv_channels_list_view.setVisibility(View.INVISIBLE);

            try{
                if (arrChannels!=null && !arrChannels.isEmpty()){

                    channel_count= arrChannels.size();

                    if (channels_category_count!=null){

                        // The count always starts from the first row, which is the one played
                        // below.
                        channels_category_count.setText("(1 / "+channel_count+")");
                    }
                    // The title text is "number. name" of the first row, for example "1. News".
                    viewing_channel_text.setText(arrChannels.get(0).number+". "+arrChannels.get(0).name);

                }

            }catch (Exception e){e.printStackTrace();}


            // channels is the unsorted list from the database, while arrChannels is sorted; the
            // first row shown is the one played.
            if (channels !=null && channels.isEmpty()==false){

                // categoryIndex starts at 0 to match the row being played, so DPAD up then plays
                // row 1.
                categoryIndex = 0;
                playChannel(arrChannels.get(0));
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Starts the given channel; null does nothing. It cancels pending replays, saves resume data,
     * builds the stream URL and starts a resolver thread. It then updates nowPlayingChannel, the
     * play image, the History table, the favourite label and the info bar name and logo. Playback
     * itself begins later on the UI thread, once the redirect is resolved and only if no newer
     * request has been made.
     */
    public void playChannel(Channel2 channel_new) {

        if (channel_new != null) {


            if(timerProgressBar!=null){
                timerProgressBar.setProgress(0);
            }

            // runnable replays nowPlayingChannel; any posted copy is dropped so it cannot restart
            // a channel that was just replaced.
            handler.removeCallbacks(runnable);

            String channel_name = channel_new.name;

            try{

                if (recentChannels != null && catId!=null ) {
                    // Channels in categories whose name looks adult are never written to the
                    // recent-channel store, so onCreate never reopens them automatically. The
                    // check ignores case.
                    if (categoryName!=null && channel_name!=null && !categoryName.toLowerCase().contains("adults") && !categoryName.toLowerCase().contains("adult") && !categoryName.toLowerCase().contains("xxx") && !categoryName.toLowerCase().contains("porn") && !categoryName.toLowerCase().contains("18+") && !categoryName.equalsIgnoreCase("FOR ADULTS") && !categoryName.equalsIgnoreCase("ADULTS") ){
                        Log.d(TAG, "savePlayerChannelAndCatInfoToDB: "+catId+" "+categoryName+" "+channel_name);
                        // These are the three values onCreate reads back to resume this channel on
                        // the next launch.
                        recentChannels.save(catId, categoryName, channel_name);
                    }


                }
            }catch (Exception e){e.printStackTrace();}

            String url =channel_new.streamId;

            // The URL has the form serverUrl/user/password/streamId. Example: streamId "101.ts"
            // with credentials user and pass gives serverUrl + "/user/pass/101.ts".
            final String streamUrl= AppConstants.serverUrl+"/"+panelUserName+"/"+panelPassword+"/"+url;

            // The redirect lookup uses the network, so it runs on its own thread. The constructor
            // takes the next playGeneration number here, on the calling thread, before the thread
            // starts.
            new Thread(new ResolveStreamRunnable(this,streamUrl)).start();


            Log.d("PlayerTrace", "ijkVideoView Actually Starts ");

            // Set before the stream starts, so onRestart and the DPAD ends replay this channel
            // even if resolving fails.
            nowPlayingChannel = channel_new;

            try {

                // The playing image stays up until 500 ms pass without another channel start,
                // checked every 100 ms by showPlayImgRunnable.
                if (playing_sample_img.getVisibility()==View.VISIBLE){
                    lastPlayedTimeMillis2 = SystemClock.uptimeMillis();
                }else{
                    showPlayImgFinished=false;
                    Handler h=new Handler();
                    h.postDelayed(showPlayImgRunnable, 100);
                    lastPlayedTimeMillis2 = SystemClock.uptimeMillis();
                    playing_sample_img.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){e.printStackTrace();}

            try{

                String Playlist= AppConstants.serverUrl+"_"+"History";
                if(nowPlayingChannel!=null && channel_table!=null){
                    // History holds each channel name once; a replay does not add a second row.
                    if(!channel_table.loadChannelNames(Playlist).contains(nowPlayingChannel.name)) {
                        channel_table.insertChannel(nowPlayingChannel, Playlist);
                    }
                }
            }catch (Exception e){e.printStackTrace();}

            try{

                String tableName=AppConstants.serverUrl+"_"+"Favourite";

                if (nowPlayingChannel!=null){

                    if (channel_table!=null){

                        Vector<String> favlist = channel_table.loadChannelNames(tableName);
                        String name = nowPlayingChannel.name;

                        if (favlist.contains(name)){
                            favourite_button.setText(getResources().getString(R.string.remove_from_favourites));
                        }else {
                            favourite_button.setText(getResources().getString(R.string.add_to_favourite));
                        }
                    }
                }


            }catch (Exception e){e.printStackTrace();}

            // The info bar text is "number. name", for example "7. News".
            channel_full_name.setText(channel_new.number + ". " + channel_new.name);

            try{

                String imgUrl = channel_new.streamIcon;

                // An empty icon URL shows the placeholder; a null one throws and is caught,
                // leaving the previous logo in place.
                if (imgUrl.isEmpty()){

                    Glide.with(this).load(R.drawable.placefinal2).into(channel_full_logo);
                }else {

                    Glide.with(this).load(imgUrl)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2).into(channel_full_logo);
                }

            }catch (Exception e){e.printStackTrace();}
            Log.d("PlayerTrace", "at the end of play NewLiveChannels ");
        }

    }


    /**
     * Replays nowPlayingChannel when posted; playChannel removes its pending posts from handler.
     */
    public Runnable runnable=new Runnable() {
        public void run() {
            playChannel(nowPlayingChannel);
        }
    };

    /**
     * Stops VLC, removes this activity as output callback, detaches the surface and releases the
     * player and then the library, in that order, then nulls both. It returns at once when libVLC
     * is null, so repeated calls from onPause, onDestroy, startPlayback and EndReached do nothing
     * after the first.
     */
    public final void releasePlayer() {
        if (libVLC == null) return;
        libmpvlc.stop();
        final IVLCVout vout = libmpvlc.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libmpvlc.release();
        libmpvlc = null;
        libVLC.release();
        libVLC = null;
    }

    /**
     * computes the embedded video size in pixels for TV or phone layouts
     */
    public final void computeVideoSize() {
        try{

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Refreshes the shared uiModeManager field as a side effect.
            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

                // Example: a TV at density 1.5 gets 515 x 1.5 = 772 and 290 x 1.5 = 435 pixels,
                // because the casts drop the fraction.
                mVideoWidth= (int)(515 * metrics.density);
                mVideoHeight = (int)(290 * metrics.density);

            } else {

                mVideoWidth= (int)(622 * metrics.density);
                mVideoHeight = (int)(350 * metrics.density);

            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * shows the visible video size as the resolution text
     */
    @Override
    public void onNewVideoLayout(final IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum,
                                 int sarDen) {
        try {
            if (resolution_va != null) {
                // The visible size is stored, and a zero in either dimension clears the resolution
                // text. The Playing event also writes this text from the track size, so whichever
                // arrives last is shown.
                mVisibleWidth = visibleWidth;
                mVisibleHeight = visibleHeight;
                Log.d(TAG, "onNewVideoLayout: "+mVisibleWidth+" "+mVisibleHeight);

                if(mVisibleWidth!=0 && mVisibleHeight!=0){

                    resolution_va.setText(mVisibleWidth + " x " + mVisibleHeight);

                }else {

                    resolution_va.setText("");

                }

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Required by IVLCVout.Callback; surface creation and destruction need no action here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Polls every 100 ms and hides the EPG sample image once more than 700 ms have passed since
     * lastEpgTimeMillis; the finished flag stops further polls.
     */
    public Runnable showEpgImgRunnable =new Runnable() {
        public void run() {

            try{

                long currenttick=SystemClock.uptimeMillis();
                if((currenttick- lastEpgTimeMillis)>700)  {
                    showEpgImgFinished=true;
                    epg_sample_img.setVisibility(View.GONE);
                    try{
                        if (rearrange_live_tv_channels_list_view!=null && arrChannels!=null && !arrChannels.isEmpty()){
                            Channel2 channel = arrChannels.get(rearrange_live_tv_channels_list_view.getSelectedPosition());
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                else {
                    if(!showEpgImgFinished) {
                        Handler h = new Handler();
                        h.postDelayed(showEpgImgRunnable, 100);
                    }
                }

            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * Same pattern for the playing image, with a 500 ms quiet time.
     */
    public Runnable showPlayImgRunnable =new Runnable() {
        public void run() {

            try{

                long currenttick=SystemClock.uptimeMillis();
                if((currenttick- lastPlayedTimeMillis2)>500)  {
                    showPlayImgFinished=true;
                    playing_sample_img.setVisibility(View.GONE);
                }
                else {
                    if(!showPlayImgFinished) {
                        Handler h = new Handler();
                        h.postDelayed(showPlayImgRunnable, 100);
                    }
                }

            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * Delayed category load. While lastSampleTimeMillis is no more than 500 ms old, it re-posts
     * itself every 100 ms, so each newer touch of the timestamp pushes the load back. After that
     * it hides sample_img and, outside fullscreen, fills arrChannels from the Favourite table, the
     * History table or the category table, or asks for the PIN first for adult-looking names.
     */
    public Runnable showSampleImgRunnable =new Runnable() {
        public void run() {

            try{

                long currenttick=SystemClock.uptimeMillis();
                if((currenttick- lastSampleTimeMillis)<=500)  {
                    if(!showSampleImgFinished) {
                        Handler h = new Handler();
                        h.postDelayed(showSampleImgRunnable, 100);
                    }
                    return;
                }

                showSampleImgFinished=true;
                sample_img.setVisibility(View.GONE);

                try{

                    // In fullscreen the lists are hidden, so the list is not reloaded.
                    if (fullscreen){
                        return;
                    }

                    // The list is emptied first; if the category lookup fails, the catch returns
                    // with the list left empty.
                    arrChannels.clear();
                    channelAdapter.notifyDataSetChanged();
                    Category2 category = DataStore.findChannelByName(currentCategory);
                    catId = category.id;
                    categoryName = category.name;

                    if (categoryName != null){
                        if (categoryName.equals("Favourite")){
                            playSwitched = true;
                            reloadFavourites();
                        } else if (category.name.equals("History")){
                            playSwitched = false;
                            reloadHistory();
                        } else {
                            playSwitched = false;
                            Log.d(TAG, "run: else called...");
                            // Names containing adult, xxx, 18+ or porn, in any case, require the
                            // parental PIN before the table loads.
                            if (!category.name.toLowerCase().contains("adults") && !category.name.toLowerCase().contains("adult")
                                    && !category.name.toLowerCase().contains("xxx")
                                    && !category.name.toLowerCase().contains("18+")
                                    && !category.name.toLowerCase().contains("porn")){
                                String tableName = AppConstants.serverUrl+"_"+category.id.replace(" ", "").trim();
                                loadChannels(tableName, true);
                            } else {
                                showLockDialog(category);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }

                try{
                    if (!arrChannels.isEmpty()){
                        Channel2 firstChannel = arrChannels.get(0);
                    }
                }catch (Exception e){e.printStackTrace();}

                try{
                    channel_count = arrChannels.size();
                    if (channels_category_count!=null){
                        // The count always shows position 1 after a category load.
                        channels_category_count.setText("(1 / "+channel_count+")");
                    }
                }catch (Exception e){e.printStackTrace();}

            }catch (Exception e){e.printStackTrace();}
        }
    };

    /**
     * Writes the current HH:mm time and re-posts itself every 20 seconds until isActivityFinished
     * is set.
     */
    public Runnable setTimeRunnable =new Runnable() {
        public void run() {
            try{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vod_date_time!=null){
                    vod_date_time.setText(sdf.format(c.getTime()));
                }
                if (!isActivityFinished){
                    Handler h=new Handler();
                    h.postDelayed(setTimeRunnable, 20000);
                }
            }catch (Exception e){
                Log.d("PlayerTrace", "Exception in setTime");
            }
        }
    };

    /**
     * Asks for the parental PIN before showing a locked category. Blank input and a wrong PIN each
     * show a toast and keep the dialog open. A PIN equal to AppConstants.parentalPin loads the
     * category table with refresh and closes the dialog. Cancel closes it and leaves the list
     * empty, since showSampleImgRunnable cleared it before calling here.
     */
    public void showLockDialog(final Category2 category){
        try {
            final Dialog dialog = new Dialog(TvBoxVlcNormalTvPlayerActivity.this);

            View mView = getLayoutInflater().inflate(R.layout.lock_dialog,null);

            final EditText et = (EditText)mView.findViewById(R.id.lock_et);
            Button btn_ok = (Button)mView.findViewById(R.id.lock_ok_button);
            Button btn_cancel = (Button)mView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            try{
                // The window background is made transparent, leaving only the inflated layout
                // visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    if (et.getText().toString().equals("") || et.getText().toString().trim().isEmpty()) {

                        Toast.makeText(TvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();

                    } else {

                        if ( et.getText().toString().equals( AppConstants.parentalPin) ) {
                            String tableName=AppConstants.serverUrl+"_"+category.id.replace(" ", "").trim();

                            loadChannels(tableName,true);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } else {
                            Toast.makeText(TvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();

                        }

                    }

                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }



                }
            });

            dialog.show();


        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Asks for a search term using the TV or the phone dialog layout. Blank or whitespace-only
     * input shows a toast and keeps the dialog open; any other text closes it and filters the
     * channel list.
     */
    public void showSearchDialog(){
        try {

            final Dialog dialog = new Dialog(TvBoxVlcNormalTvPlayerActivity.this);
            View mView;

            if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)){
                mView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog,null);
            }else {
                mView = getLayoutInflater().inflate(R.layout.live_search_dialog,null);
            }

            final EditText et = (EditText)mView.findViewById(R.id.search_et);
            Button btn_ok = (Button)mView.findViewById(R.id.search_ok_button);
            Button btn_cancel = (Button)mView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);

            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception ex){
                ex.printStackTrace();
            }


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    if (et != null && et.getText().toString().trim().isEmpty()){

                        Toast.makeText(TvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    }
                    else {

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }

                        // The raw text, not trimmed, is the filter key, so leading or trailing
                        // spaces are part of the match.
                        performFilter(et.getText().toString());
                    }

                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }




                }
            });

            dialog.show();


        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Turns off category rearrange mode, hides the hint row and saves the category order on a
     * background task.
     */
    public void disableCatRearrange(){

        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();

        rearrange_live_tv_cat_list_view.setReArrangeMode(false);
        rearrange_info_layout.setVisibility(View.GONE);

        CategoryEditTask rearrangeTask =new CategoryEditTask();
        rearrangeTask.execute();

    }

    /**
     * Turns off channel rearrange mode, hides the hint row and saves the order of arrChannels on a
     * background task.
     */
    public void disableChannelRearrange(){

        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();

        rearrange_live_tv_channels_list_view.setReArrangeMode(false);
        rearrange_info_layout.setVisibility(View.GONE);

        RearrangeTask rearrangeTask =new RearrangeTask();
        rearrangeTask.execute();

    }


    /**
     * Keeps the rows of channels whose names contain key, ignoring case, in database order rather
     * than sorted order. Example: "news" keeps "World News" and "NEWS 24". An empty key leaves the
     * list unchanged, and no match leaves it empty. channels itself is not reduced, so a later
     * search starts again from the full list.
     */
    private void performFilter(final String key){
        try {

            if (key.length() != 0) {

                arrChannels.clear();

                for (Channel2 item : channels) {
                    if(item.name.toLowerCase().contains(key.toLowerCase())) {
                        arrChannels.add(item);
                    }
                }

                channelAdapter.notifyDataSetChanged();

                rearrange_live_tv_channels_list_view.invalidate();
                rearrange_live_tv_channels_list_view.setSelectedPosition(0);
            }

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Wraps the base context with the app locale before any resource lookups.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent resultIntent) {

        super.onActivityResult(request_code, result_code, resultIntent);

        Log.v(TAG, "onActivityResult req=" + request_code + ", res=" + result_code);

        // For request code 12219 the current channel is started again; with no current channel,
        // nothing plays.
        if(request_code == 12219) {

            playChannel(nowPlayingChannel);
        }
    }

    /**
     * Marks the activity finished so the clock loop stops, then frees the player.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        isActivityFinished=true;

        releasePlayer();
        super.onDestroy();
    }

    /**
     * Playback is released whenever the screen loses the foreground; onRestart starts it again
     * after a stop.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            releasePlayer();
        }
        catch (Exception x) {x.printStackTrace();}
    }

    /**
     * Replays the channel that was playing before the stop, resolving its URL again.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();

        if (nowPlayingChannel != null)
        {
            playChannel(nowPlayingChannel);
        }

        Log.d(TAG, "onRestart: called");
    }

    /**
     * Runs the redirect lookup off the UI thread and then starts playback on the UI thread. The
     * constructor takes the next playGeneration value, and the result is dropped if another
     * request has taken a newer value by the time the lookup returns.
     */
    public class ResolveStreamRunnable implements Runnable {
        public TvBoxVlcNormalTvPlayerActivity activity;
        public String url;
        public int generation;

        public ResolveStreamRunnable(TvBoxVlcNormalTvPlayerActivity a, String u)
        {
            activity = a;
            url = u;
            generation = ++a.playGeneration;
        }

        @Override
        public void run()
        {
            url = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // The check and the counter update both run on the UI thread, so the latest
                    // request wins whatever order the lookups finish in.
                    if (generation == activity.playGeneration) {
                        startPlayback(url);
                    }
                }
            });
        }
    }

    // Resolves a single HTTP redirect before handing the URL to VLC
    private String resolveRedirect(String inputUrl)
    {
        // Starts from the input, so any failure returns it unchanged.
        String url = inputUrl;
        URL u;
        HttpURLConnection con;

        try
        {
            u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            // The same fixed user agent is set on LibVLC in startPlayback.
            con.setRequestProperty("User-Agent", "drydenting");
            // Redirects are not followed automatically, so the Location header can be read. Only
            // 301, 302 and 303 replace the URL; any other status keeps the input.
            con.setInstanceFollowRedirects(false);
            con.connect();
            con.setReadTimeout(5000);
            int resp = con.getResponseCode();
            Log.v("NormalExoTvAPlayerct", " - Status: " + resp);
            switch (resp)
            {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String newUrl = con.getHeaderField("Location");
                    // A Location starting with "/" is made absolute by prefixing the request's
                    // protocol, "://" and authority; a full URL is used as is. A missing header
                    // ends in the catch with the input URL kept.
                    if (newUrl.startsWith("/"))
                    {
                        newUrl = u.getProtocol() + "://" + u.getAuthority() + newUrl;
                    }
                    url = newUrl;
                    break;
            }
            con.disconnect();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return url;
    }

    /**
     * Builds a new player for uri; null is ignored. The old player is released first. A LibVLC
     * instance is then created with the options below, and the media player gets the shared event
     * listener, a 16:9 aspect ratio and the surface sized to mVideoWidth by mVideoHeight. Play
     * starts last.
     */
    private void startPlayback(String uri)
    {
        if (uri != null)
        {
            try
            {
                releasePlayer();
                ArrayList<String> options = new ArrayList<String>();
                // The options select OpenSL ES audio output, audio time stretching, verbose
                // logging and the Android display video output.
                options.add("--aout=opensles");
                options.add("--audio-time-stretch");
                options.add("-vvv"); // verbosity
                options.add("--vout=android-display");
                libVLC = new LibVLC(this, options);
                surfaceHolder.setKeepScreenOn(true);
                libVLC.setUserAgent("User-Agent", "drydenting");
                libVLC.setUserAgent("X-User-Agent", "drydenting");
                libmpvlc = new MediaPlayer(libVLC);
                libmpvlc.setEventListener(mVLCPlayerListener);
                libmpvlc.setAspectRatio("16:9");
                final IVLCVout vout = libmpvlc.getVLCVout();
                vout.setVideoView(mSurfaceView);
                // The window size is the embedded or the full-screen size, whichever mode is
                // active when the lookup returns.
                vout.setWindowSize(mVideoWidth, mVideoHeight);
                // The activity receives surface callbacks and, through onNewVideoLayout, the
                // visible video size.
                vout.addCallback(this);
                vout.attachViews(this);
                Media m = new Media(libVLC, Uri.parse(uri));
                libmpvlc.setMedia(m);
                m.release();
                libmpvlc.play();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to player events. Playing writes the current video track size as "width x height", or
     * empty text when there is no track; EndReached frees the player; EncounteredError shows a
     * stream error toast. Other events are ignored. The activity is held through a WeakReference.
     */
    public class VlcEventListener implements MediaPlayer.EventListener
    {
        public WeakReference<TvBoxVlcNormalTvPlayerActivity> activityRef;

        public VlcEventListener(TvBoxVlcNormalTvPlayerActivity activity)
        {
            activityRef = new WeakReference<TvBoxVlcNormalTvPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event)
        {
            TvBoxVlcNormalTvPlayerActivity activity = activityRef.get();

            switch(event.type)
            {
                case MediaPlayer.Event.Playing:
                    try
                    {

                        String videoResolution = "";
                        Media.VideoTrack vt;

                        // Example: a 1280 x 720 track shows "1280 x 720".
                        if ((vt = libmpvlc.getCurrentVideoTrack()) != null) {
                            int width = vt.width;
                            int height = vt.height;
                            Log.d("NormalExoTvAPlayerct", "ssf: sdfa" + vt.width);
                            videoResolution = width + " x " + height;
                        }
                        resolution_va.setText(videoResolution);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;

                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;

                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Saves the current arrChannels order on a background thread. The table follows the category
     * named by currentCategory: the Favourite table, the History table, or serverUrl + "_" + id
     * with spaces removed. It also stores the category id, with spaces removed, under the key
     * serverUrl + "_" + that id in the SortManagementPref preferences. Nothing is saved when the
     * list is empty or the category is not found.
     */
    public class RearrangeTask extends AsyncTask<String, Void, String> {
        public String tableName = "";

        @Override
        public String doInBackground(String... params) {
            try {
                if (channel_table != null && arrChannels != null && !arrChannels.isEmpty() && currentCategory != null) {
                    Category2 category = DataStore.findChannelByName(currentCategory);
                    if (category != null && category.name != null) {
                        if (category.name.equals("Favourite")) {
                            tableName = AppConstants.serverUrl + "_Favourite";
                        } else if (category.name.equals("History")) {
                            tableName = AppConstants.serverUrl + "_History";
                        } else {
                            tableName = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                        }
                        channel_table.saveOrder(arrChannels, tableName);
                        SharedPreferences.Editor editor = getSharedPreferences("SortManagementPref", MODE_PRIVATE).edit();
                        editor.putString(AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(),
                                category.id.replace(" ", "").trim());
                        editor.apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Rewrites the server's categories on a background thread. The table is cleared and the shown
     * list is inserted in its current order, then arrLocked is added so locked categories are
     * kept. The clear happens only when the shown list is non-empty, so an empty list never wipes
     * the table.
     */
    public class CategoryEditTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                if (category_table != null && DataStore.channels != null && !DataStore.channels.isEmpty()) {
                    category_table.clearCategories(AppConstants.serverUrl);
                    category_table.insertCategories(DataStore.channels, AppConstants.serverUrl);
                }
                if (category_table != null && arrLocked != null && !arrLocked.isEmpty()) {
                    category_table.insertCategories(arrLocked, AppConstants.serverUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

}
