/*
 * Plays live channels through LibVLC in a preview surface beside a category list and a channel
 * list, and switches that surface to full screen on touch. onCreate builds the views, fills the
 * shared channels vector from the first catalogue category and starts its first channel. Category
 * clicks refill that vector from favourites, recents or a catalogue category, and categories with
 * adult-sounding names are gated behind a PIN dialog. List clicks, the next and previous buttons
 * and the D-pad keys all end in playChannel, which discards the previous LibVLC instance and
 * builds a new one for each stream. Delayed runnables compare timestamps to hide the sample image,
 * info panel and overlay buttons.
 */
package com.calretec.link4k.VlcPlayer;

import android.view.Window;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import app.adapter.CategoryAdapter;
import app.adapter.ChannelNameAdapter;
import app.adapter.ShortEpgMobileAdapter;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.LocaleContextWrapper;
import app.dialog.DismissLiveDialogListener;
import app.dialog.SearchListClickListener;
import com.bumptech.glide.Glide;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;

import app.model.ChannelCategory;
import app.model.ChannelItem;
import app.model.EpgEntry2;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcMobileLivePlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Static, so the value is shared by every instance of this activity. onCreate writes it after
     * snapping it to a standard size, and the end-of-stream branch of PlayerEventListener reads
     * it.
     */
    public static int displayHeight = 0;
    public static int displayWidth = 0;
    /**
     * Static and created only when null, so one store outlives each activity instance. Its keys
     * are AppConstants.serverUrl followed directly by a channel name. The same key format is used
     * for adding, removing and looking up entries.
     */
    public static FavouritesStore favourites = null;

    static {
        new LinkedList<>();
    }

    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * True while the video surface fills the window. Taps, list clicks, the back key and D-pad up
     * and down all branch on it, and hideOverlayTask does nothing once it is false.
     */
    public boolean fullScreen;
    /**
     * The item most recently passed to playChannel. Channel clicks compare against it, and next
     * and previous fall back to it at the ends of the list. replayTask and onActivityResult
     * restart it.
     */
    public ChannelItem currentChannel;
    public String username;
    public String password;
    public HistoryStore recents;
    public RelativeLayout topLayout;
    public boolean isTablet;
    public TextView resolutionText;
    /**
     * Uptime in milliseconds of the last time the info panel was shown or refreshed. hideInfoTask
     * measures its five-second timeout from this value, so resetting it postpones the hide.
     */
    public long lastInfoTouchTime;
    public ImageView backArrow;
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public TextClock clock;
    public ListView epgList;
    /**
     * serverZone and localZone are set only on API 26 and above, where java.time exists. Below
     * that they stay null.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    public SurfaceView videoSurface;
    public SurfaceHolder surfaceHolder;
    public LibVLC libVlc;
    public ImageView sampleImage;
    /**
     * lastShowTime is the uptime of the last channel start that showed the sample image.
     * sampleHidden stops the polling chain once the image has been hidden.
     */
    public long lastShowTime;
    public boolean sampleHidden;
    public ListView categoryList;
    public ListView channelList;
    public SeekBar progressBar;
    public ChannelNameAdapter channelAdapter;
    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelNameText;
    public View channelInfoLayout;
    /**
     * Follows the D-pad highlight in the channel list. Nothing here plays it; only clicks start
     * playback.
     */
    public ChannelItem selectedChannel;
    /**
     * Set together with libVlc in playChannel. releasePlayer tests libVlc instead of this field
     * before touching it.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * videoWidth and videoHeight hold the visible size last reported to onNewVideoLayout. Zero
     * means no size is known yet.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    // Hides the sample image once no new channel has been started for 500 ms.
    public Runnable sampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: playChannel shows the image at t=0 and posts this task at 100 ms. The
                // runs at 100 to 500 ms see 500 or less elapsed and repost after 100 ms. The run
                // at about 600 ms hides the image. A channel change at 300 ms resets lastShowTime
                // and pushes the hide to about 900 ms.
                if (SystemClock.uptimeMillis() - VlcMobileLivePlayerActivity.this.lastShowTime > 500) {
                    VlcMobileLivePlayerActivity.this.sampleHidden = true;
                    VlcMobileLivePlayerActivity.this.sampleImage.setVisibility(View.GONE);
                } else if (!VlcMobileLivePlayerActivity.this.sampleHidden) {
                    new Handler().postDelayed(VlcMobileLivePlayerActivity.this.sampleHideTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The vector backing channelAdapter. Every list rebuild clears it and refills it before
     * notifyDataSetChanged. Click positions and currentIndex are indexes into it, so it must match
     * what the list shows.
     */
    public Vector<ChannelItem> channels = new Vector<>();
    /**
     * Used here only by playChannel, which cancels any pending replayTask before it starts a new
     * stream.
     */
    public Handler handler = new Handler();
    /**
     * Restarts whatever currentChannel holds at the moment it runs, not the channel that was
     * current when it was posted.
     */
    public Runnable replayTask = new Runnable() {
        @Override
        public void run() {
            VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
            vlcMobileLivePlayerActivity.playChannel(vlcMobileLivePlayerActivity.currentChannel);
        }
    };
    /**
     * Position of the playing channel in channels, or -1 before any list play. Next and previous
     * step from it. It is not reset when a category click refills channels, so after a switch it
     * points into the new list.
     */
    public int currentIndex = -1;
    /**
     * Set by a long press and cleared by every button of the favourites dialog. While it is true,
     * channel clicks are ignored, so a long press does not also start playback.
     */
    public boolean longPressActive = false;
    /**
     * inFavourites and inRecents record which virtual category the channel list shows. They decide
     * whether a long press offers removal from recents, removal from favourites, or adding to
     * favourites.
     */
    public boolean inFavourites = false;
    public boolean inRecents = false;
    public String selectedName = "";
    /**
     * Stops the hideInfoTask chain once the panel is hidden. Code that shows the panel clears it
     * before posting a new chain.
     */
    public boolean infoHidden = false;
    // Hides the channel info panel once it has not been refreshed for 5 seconds.
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Posted one second after the panel is shown and then polled every second.
                // Example: shown at t=0, the checks at 1000 to 5000 ms see 5000 or less elapsed,
                // so the panel hides at the 6000 ms check. A refresh at 3000 ms moves the hide to
                // about 9000 ms.
                if (SystemClock.uptimeMillis() - VlcMobileLivePlayerActivity.this.lastInfoTouchTime > 5000) {
                    VlcMobileLivePlayerActivity.this.infoHidden = true;
                    View view = VlcMobileLivePlayerActivity.this.channelInfoLayout;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else if (!VlcMobileLivePlayerActivity.this.infoHidden) {
                    new Handler().postDelayed(VlcMobileLivePlayerActivity.this.hideInfoTask, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * fadeOutAnimation, fadeInAnimation and overlayHandler are created in onCreate's setup. If
     * that setup throws earlier they stay null, and the overlay code would fail.
     */
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public Handler overlayHandler = null;
    /**
     * Posted with a 5 s delay on the overlayHandler by the next and previous buttons and by
     * surface touches. Those paths remove the pending post first, except when the overlay is first
     * faded in. The fullScreen check makes a post that is still pending after exitFullScreen
     * harmless.
     */
    public Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Kato", "here");
            if (VlcMobileLivePlayerActivity.this.fullScreen) {
                VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
                vlcMobileLivePlayerActivity.nextButton.startAnimation(vlcMobileLivePlayerActivity.fadeOutAnimation);
                VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity2 = VlcMobileLivePlayerActivity.this;
                vlcMobileLivePlayerActivity2.prevButton.startAnimation(vlcMobileLivePlayerActivity2.fadeOutAnimation);
                VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity3 = VlcMobileLivePlayerActivity.this;
                vlcMobileLivePlayerActivity3.backArrowLayout.startAnimation(vlcMobileLivePlayerActivity3.fadeOutAnimation);
                VlcMobileLivePlayerActivity.this.nextButton.setVisibility(View.GONE);
                VlcMobileLivePlayerActivity.this.prevButton.setVisibility(View.GONE);
                VlcMobileLivePlayerActivity.this.backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The backing data of the short EPG list adapter. This class only hands it to
     * ShortEpgMobileAdapter and never fills it.
     */
    public Vector<EpgEntry2> epgItems = new Vector<>();
    /**
     * One listener shared by every MediaPlayer that playChannel creates, so events from each new
     * player reach the same handler.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    public VlcMobileLivePlayerActivity() {
        new Handler();
        new SimpleDateFormat(timePattern);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_vlc_mobile_live_player);
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the drawable asynchronously into the top layout background. While it is
            // loading or after it fails, a solid setting colour is shown instead. The catch
            // applies the same colour at once if the request cannot be started.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    VlcMobileLivePlayerActivity.this.topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
                    vlcMobileLivePlayerActivity.topLayout.setBackgroundColor(ContextCompat.getColor(vlcMobileLivePlayerActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
                    vlcMobileLivePlayerActivity.topLayout.setBackgroundColor(ContextCompat.getColor(vlcMobileLivePlayerActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            RelativeLayout relativeLayout = this.topLayout;
            relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Both device kinds get a full-screen window that keeps the screen on. Only tablets also
        // set a system UI flag, hide the action bar and go through applyTabletLayout.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyTabletLayout();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("VlcMobileLivePlay", "metrics density: " + metrics.density);
        WindowManager mgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Display height in pixels. It is snapped before being stored so that sizes near a
        // standard height compare equal elsewhere.
        displayHeight = mgr.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + displayHeight);
        // Snap the reported display size to the nearest standard resolution.
        if (displayHeight > 1000 && displayHeight < 1400) {
            // The bounds are exclusive. Example: 1200 becomes 1080 and 700 becomes 720, while
            // 1000, 1400 or 1440 pass through unchanged.
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = mgr.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + displayWidth);
        // Same snapping for the width. Example: 1900 becomes 1920 and 1300 becomes 1280. 2000 and
        // 1350 fall outside the open ranges and are kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        this.epgList = (ListView) findViewById(R.id.short_epg);
        // The adapter wraps the epgItems vector itself, so changes to that vector appear after the
        // adapter is notified.
        this.epgList.setAdapter(new ShortEpgMobileAdapter(this.epgItems, this));
        this.sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        // The bar runs from 0 to 100. playChannel puts it back to 0 on every channel start.
        this.progressBar = (SeekBar) findViewById(R.id.progressBar2);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        TextView channelFullProgramTitle = (TextView) findViewById(R.id.channel_full_program);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgramTitle = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        this.viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelNameText = (TextView) findViewById(R.id.channel_full_name);
        // ZoneId.of throws for an id it does not recognise. This block sits outside the try below,
        // so such an exception from AppConstants.timeZoneId ends onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            new SimpleDateFormat(datePattern);
            new SimpleDateFormat(timePattern);
            this.serverZone = ZoneId.of(AppConstants.timeZoneId);
            this.localZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter.ofPattern(datePattern);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onCreate: ");
            sb3.append(AppConstants.timeZoneId);
            sb3.append(" ");
            sb3.append(this.serverZone);
            sb3.append(" ");
            sb3.append(this.localZone);
            Log.d("VlcMobileLivePlay", sb3.toString());
        }
        // Any exception in this block is printed and the rest of the setup is skipped. Views and
        // listeners assigned later, such as the overlay buttons and animations, then stay null or
        // unwired.
        try {
            this.username = AppConstants.username;
            this.password = AppConstants.password;
            this.inFavourites = false;
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            this.recents = new HistoryStore(this);
            this.videoSurface = (SurfaceView) findViewById(R.id.surface);
            this.surfaceHolder = this.videoSurface.getHolder();
            // The surface is kept out of focus in list mode so that D-pad navigation stays on the
            // two lists. enterFullScreen makes it focusable and exitFullScreen reverses that.
            this.videoSurface.clearFocus();
            this.videoSurface.setFocusable(false);
            this.videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!VlcMobileLivePlayerActivity.this.fullScreen) {
                        VlcMobileLivePlayerActivity.this.enterFullScreen();
                    } else {
                        VlcMobileLivePlayerActivity.this.exitFullScreen();
                    }
                }
            });
            this.categoryList = (ListView) findViewById(R.id.cat_list);
            this.channelList = (ListView) findViewById(R.id.chan_list);
            this.resolutionText = (TextView) findViewById(R.id.channel_resolution);
            // Positions 0 and 1 are the favourites and recents entries, and position n from 2
            // upward maps to DataStore.favorites index n-2. Selecting 2 highlights the first
            // catalogue category, which matches the channels loaded just below.
            this.categoryList.setAdapter(new CategoryAdapter(this, DataStore.getFavoriteAndRecentLabels(), 0));
            this.categoryList.setSelection(2);
            this.channels.clear();
            // get(0) throws on an empty catalogue. The catch then skips every later step of this
            // setup, including the list listeners.
            ChannelCategory category = DataStore.favorites.get(0);
            this.channels.addAll(category.channels);
            // The adapter is given the channels vector itself, not a copy. Every later change to
            // channels therefore only needs notifyDataSetChanged.
            this.channelAdapter = new ChannelNameAdapter(this, R.layout.text_item49, this.channels);
            this.channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);
            this.channelList.requestFocus();
            this.channelList.setSelection(0);
            // Autoplay of the first channel. currentIndex is set to 0 first so that next and
            // previous start from this position.
            if (category.channels != null && !category.channels.isEmpty()) {
                this.currentIndex = 0;
                playChannel(category.channels.get(0));
            }
            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    try {
                        // Category clicks are ignored while in full screen. Otherwise channels is
                        // cleared here, and each branch refills it.
                        if (!VlcMobileLivePlayerActivity.this.fullScreen) {
                            VlcMobileLivePlayerActivity.this.channels.clear();
                            if (arg2 == 0) {
                                VlcMobileLivePlayerActivity.this.inFavourites = true;
                                VlcMobileLivePlayerActivity.this.inRecents = false;
                                // Only keys that start with the current serverUrl count. The rest
                                // of the key is looked up as a name in ChannelItem.channelsByName.
                                // Example: with serverUrl "S", the key "SNews" yields "News". Keys
                                // for another server, or names that are not found, are skipped.
                                for (String k : VlcMobileLivePlayerActivity.favourites.getAll()) {
                                    try {
                                        if (k.startsWith(AppConstants.serverUrl)) {
                                            if (ChannelItem.channelsByName.get(k.substring(AppConstants.serverUrl.length())) != null) {
                                                VlcMobileLivePlayerActivity.this.channels.add(ChannelItem.channelsByName.get(k.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                            } else if (arg2 == 1) {
                                VlcMobileLivePlayerActivity.this.inFavourites = false;
                                VlcMobileLivePlayerActivity.this.inRecents = true;
                                Vector<String> keys2 = VlcMobileLivePlayerActivity.this.recents.getAll();
                                // Keys are walked from last to first, so the list shows the
                                // store's order reversed. The same prefix stripping and name
                                // lookup as for favourites applies.
                                for (int i = keys2.size() - 1; i >= 0; i--) {
                                    String k2 = keys2.get(i);
                                    if (k2.startsWith(AppConstants.serverUrl) && ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())) != null) {
                                        VlcMobileLivePlayerActivity.this.channels.add(ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                                VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                            } else {
                                VlcMobileLivePlayerActivity.this.inFavourites = false;
                                VlcMobileLivePlayerActivity.this.inRecents = false;
                                // Example: clicking position 3 loads DataStore.favorites.get(1).
                                // Positions beyond the catalogue throw, and the outer catch prints
                                // the exception.
                                ChannelCategory category2 = DataStore.favorites.get(arg2 - 2);
                                // The name is lowercased and tested for any of the keywords, so
                                // "Adult" also matches through "adult". On a match channels stays
                                // cleared, and the list is refreshed only after checkParentalPin
                                // accepts the PIN.
                                if (!category2.name.toLowerCase().contains("adults") && !category2.name.toLowerCase().contains("adult") && !category2.name.toLowerCase().contains("18+") && !category2.name.toLowerCase().contains("xxx") && !category2.name.toLowerCase().contains("porn")) {
                                    VlcMobileLivePlayerActivity.this.channels.addAll(category2.channels);
                                    VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                    VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                    VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                                } else {
                                    VlcMobileLivePlayerActivity.this.checkParentalPin(category2);
                                }
                            }
                            try {
                                if (!VlcMobileLivePlayerActivity.this.channels.isEmpty()) {
                                    VlcMobileLivePlayerActivity.this.channels.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    try {
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
                        // In full screen a list click only returns to list mode and plays nothing.
                        if (vlcMobileLivePlayerActivity.fullScreen) {
                            vlcMobileLivePlayerActivity.exitFullScreen();
                        } else if (!vlcMobileLivePlayerActivity.longPressActive) {
                            // The click position is stored as currentIndex before any playback
                            // decision, so next and previous continue from the clicked row.
                            ChannelItem item = vlcMobileLivePlayerActivity.channels.get(arg2);
                            vlcMobileLivePlayerActivity.currentIndex = arg2;
                            // Counts as the current channel when the numbers match ignoring case
                            // and the current name contains the clicked name, or when the names
                            // match ignoring case. Example: current "5"/"News HD" and clicked
                            // "5"/"News" match. A null name throws and is caught below.
                            if (item != null && currentChannel != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(item.number) && currentChannel.name.toLowerCase().contains(item.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(item.name))) {
                                // libVlc is null after releasePlayer, for example after onPause or
                                // end of stream, so the stream is rebuilt. A live player goes to
                                // full screen, and a stopped one is resumed with play().
                                if (libVlc == null) {
                                    playChannel(item);
                                } else if (mediaPlayer.isPlaying()) {
                                    enterFullScreen();
                                } else {
                                    mediaPlayer.play();
                                }
                            } else {
                                Log.d("Mira", "ijkVideoView Starts ");
                                // Any other channel is started with playChannel, which tears down
                                // the current player first.
                                ChannelItem mySelectedChannel = channels.get(arg2);
                                playChannel(mySelectedChannel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> advAdapt, View v, int pos, long id) {
                    try {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        // D-pad highlight changes only update the "viewing" caption and
                        // selectedChannel. No stream starts until a click.
                        VlcMobileLivePlayerActivity.this.selectedChannel = VlcMobileLivePlayerActivity.this.channels.get(pos);
                        VlcMobileLivePlayerActivity.this.viewingChannelText.setText(VlcMobileLivePlayerActivity.this.selectedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Log.d("Mira", "long click pressed");
                    // Returning false leaves the event unconsumed. Setting this flag first makes
                    // the click handler ignore any item click until a dialog button clears it
                    // again.
                    VlcMobileLivePlayerActivity.this.longPressActive = true;
                    ChannelItem channel = VlcMobileLivePlayerActivity.this.channels.get(arg2);
                    if (channel != null) {
                        VlcMobileLivePlayerActivity.this.selectedName = channel.name;
                        // The dialog built here depends on the current mode: remove from recents,
                        // remove from favourites, or add to favourites. Each mode uses the key
                        // serverUrl plus selectedName.
                        View dialog_layout = VlcMobileLivePlayerActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, (ViewGroup) null);
                        final Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialog_layout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        TextView favText = (TextView) dialog_layout.findViewById(R.id.fav_text);
                        Button okay_button = (Button) dialog_layout.findViewById(R.id.dialog_okay);
                        Button cancel_button = (Button) dialog_layout.findViewById(R.id.dialog_cancel);
                        View.OnClickListener cancelListener = null;
                        if (VlcMobileLivePlayerActivity.this.inRecents) {
                            okay_button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.remove));
                            favText.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + VlcMobileLivePlayerActivity.this.selectedName + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.from_recents));
                            // The dialog cannot be cancelled, so only its two buttons close it.
                            // Both buttons clear longPressActive; a back-key dismissal would leave
                            // channel clicks blocked.
                            dialog.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After the removal the recents list is rebuilt newest
                                        // first, exactly as the category click builds it, so the
                                        // visible rows keep the same order.
                                        VlcMobileLivePlayerActivity.this.recents.remove(AppConstants.serverUrl + VlcMobileLivePlayerActivity.this.selectedName);
                                        VlcMobileLivePlayerActivity.this.channels.clear();
                                        Vector<String> keys2 = VlcMobileLivePlayerActivity.this.recents.getAll();
                                        for (int i = keys2.size() - 1; i >= 0; i--) {
                                            String k2 = keys2.get(i);
                                            if (k2.startsWith(AppConstants.serverUrl) && ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())) != null) {
                                                VlcMobileLivePlayerActivity.this.channels.add(ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                        VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                        VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                        VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            };
                        } else if (VlcMobileLivePlayerActivity.this.inFavourites) {
                            okay_button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.remove));
                            favText.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_remove_channels) + VlcMobileLivePlayerActivity.this.selectedName + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes the key and rebuilds the favourites list from
                                        // the store, so the removed channel disappears
                                        // immediately. currentIndex is not adjusted, so it may now
                                        // point to a different row.
                                        VlcMobileLivePlayerActivity.favourites.remove(AppConstants.serverUrl + VlcMobileLivePlayerActivity.this.selectedName);
                                        VlcMobileLivePlayerActivity.this.channels.clear();
                                        for (String k2 : VlcMobileLivePlayerActivity.favourites.getAll()) {
                                            // The store holds movie and series favourites too: only channels are listed, as on the category click
                                            if (k2.startsWith(AppConstants.serverUrl) && ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())) != null) {
                                                VlcMobileLivePlayerActivity.this.channels.add(ChannelItem.channelsByName.get(k2.substring(AppConstants.serverUrl.length())));
                                            }
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + k2);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + VlcMobileLivePlayerActivity.this.channels.size());
                                        VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                        VlcMobileLivePlayerActivity.this.channelList.invalidate();
                                        VlcMobileLivePlayerActivity.this.categoryList.clearFocus();
                                        Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            };
                        } else {
                            okay_button.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.add));
                            favText.setText(VlcMobileLivePlayerActivity.this.getResources().getString(R.string.do_you_want_to_add_channel) + VlcMobileLivePlayerActivity.this.selectedName + VlcMobileLivePlayerActivity.this.getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A key that is already present only triggers the "already
                                        // added" toast, so duplicates never enter the store.
                                        if (VlcMobileLivePlayerActivity.favourites.getAll().contains(AppConstants.serverUrl + VlcMobileLivePlayerActivity.this.selectedName)) {
                                            Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Mira", "exists");
                                        } else {
                                            Log.d("Mira", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + VlcMobileLivePlayerActivity.this.selectedName);
                                            VlcMobileLivePlayerActivity.favourites.add(AppConstants.serverUrl + VlcMobileLivePlayerActivity.this.selectedName);
                                            Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), VlcMobileLivePlayerActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        VlcMobileLivePlayerActivity.this.longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            };
                        }
                        // Every branch assigns an identical cancel listener, so the button always
                        // just clears longPressActive and dismisses the dialog.
                        cancel_button.setOnClickListener(cancelListener);
                        dialog.show();
                    }
                    return false;
                }
            });
            this.nextButton = (ImageView) findViewById(R.id.next);
            this.prevButton = (ImageView) findViewById(R.id.prev);
            this.backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            this.backArrow = (ImageView) findViewById(R.id.back_arrow_iv);
            this.clock = (TextClock) findViewById(R.id.text_clock);
            this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            this.overlayHandler = new Handler();
            // Has an effect only in full screen, where it behaves like a single back press that
            // returns to list mode.
            this.backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (VlcMobileLivePlayerActivity.this.fullScreen) {
                            VlcMobileLivePlayerActivity.this.exitFullScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing before posting restarts the 5 s countdown on each press, so the
                    // overlay stays up while the user keeps zapping.
                    VlcMobileLivePlayerActivity.this.overlayHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideOverlayTask);
                    VlcMobileLivePlayerActivity.this.overlayHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideOverlayTask, 5000L);
                    VlcMobileLivePlayerActivity.this.playNextChannel();
                }
            });
            this.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VlcMobileLivePlayerActivity.this.overlayHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideOverlayTask);
                    VlcMobileLivePlayerActivity.this.overlayHandler.postDelayed(VlcMobileLivePlayerActivity.this.hideOverlayTask, 5000L);
                    VlcMobileLivePlayerActivity.this.playPreviousChannel();
                }
            });
            System.currentTimeMillis();
            // Runs for every MotionEvent, not only taps, and returning true consumes them all. In
            // list mode, a tap's down event enters full screen, and its up event then finds the
            // buttons hidden and fades them in. So one tap both enlarges the video and shows the
            // overlay.
            this.videoSurface.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!VlcMobileLivePlayerActivity.this.fullScreen) {
                        VlcMobileLivePlayerActivity.this.enterFullScreen();
                    } else if (VlcMobileLivePlayerActivity.this.nextButton.isShown()) {
                        Log.d("Kato", "it is visible");
                        VlcMobileLivePlayerActivity.this.overlayHandler.removeCallbacks(VlcMobileLivePlayerActivity.this.hideOverlayTask);
                        Handler handler = VlcMobileLivePlayerActivity.this.overlayHandler;
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity = VlcMobileLivePlayerActivity.this;
                        handler.postDelayed(vlcMobileLivePlayerActivity.hideOverlayTask, 5000L);
                    } else {
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity2 = VlcMobileLivePlayerActivity.this;
                        vlcMobileLivePlayerActivity2.nextButton.startAnimation(vlcMobileLivePlayerActivity2.fadeInAnimation);
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity3 = VlcMobileLivePlayerActivity.this;
                        vlcMobileLivePlayerActivity3.prevButton.startAnimation(vlcMobileLivePlayerActivity3.fadeInAnimation);
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity4 = VlcMobileLivePlayerActivity.this;
                        vlcMobileLivePlayerActivity4.backArrowLayout.startAnimation(vlcMobileLivePlayerActivity4.fadeInAnimation);
                        VlcMobileLivePlayerActivity.this.nextButton.setVisibility(View.VISIBLE);
                        VlcMobileLivePlayerActivity.this.prevButton.setVisibility(View.VISIBLE);
                        VlcMobileLivePlayerActivity.this.backArrowLayout.setVisibility(View.VISIBLE);
                        Handler handler2 = VlcMobileLivePlayerActivity.this.overlayHandler;
                        VlcMobileLivePlayerActivity vlcMobileLivePlayerActivity5 = VlcMobileLivePlayerActivity.this;
                        handler2.postDelayed(vlcMobileLivePlayerActivity5.hideOverlayTask, 5000L);
                    }
                    return true;
                }
            });
            // Pixel overrides apply only to densities of 480 and 560 dpi; every other density
            // keeps the XML layout. dp values are multiplied by density and truncated. Example: at
            // 480 dpi (density 3.0), 200 becomes 600 px and a 395 left margin becomes 1185 px.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == 480) {
                // At 480 dpi the channel list is resized, and the clock, preview surface and
                // caption are placed in a 200 dp column at a 395 dp left margin.
                ViewGroup.LayoutParams categoryListParams = this.channelList.getLayoutParams();
                categoryListParams.width = (int) (metrics.density * 200.0f);
                this.channelList.setLayoutParams(categoryListParams);
                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) this.clock.getLayoutParams();
                infoParams.width = (int) (metrics.density * 200.0f);
                infoParams.leftMargin = (int) (metrics.density * 395.0f);
                this.clock.setLayoutParams(infoParams);
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
                viewParams.width = (int) (metrics.density * 200.0f);
                viewParams.height = (int) (metrics.density * 106.0f);
                viewParams.leftMargin = (int) (metrics.density * 395.0f);
                this.videoSurface.setLayoutParams(viewParams);
                RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
                channelNameParams.width = (int) (metrics.density * 200.0f);
                channelNameParams.leftMargin = (int) (metrics.density * 395.0f);
                this.viewingChannelText.setLayoutParams(channelNameParams);
            }
            // Example at 560 dpi (density 3.5): the 270 dp preview becomes 945 by 476 px at a 1750
            // px left margin. The lists sit to its left at 190 dp and 275 dp wide.
            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams layoutParams = this.categoryList.getLayoutParams();
                layoutParams.width = (int) (metrics.density * 190.0f);
                this.categoryList.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) this.clock.getLayoutParams();
                infoLayoutParams.width = (int) (metrics.density * 270.0f);
                infoLayoutParams.leftMargin = (int) (metrics.density * 500.0f);
                this.clock.setLayoutParams(infoLayoutParams);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.channelList.getLayoutParams();
                layoutParams2.width = (int) (metrics.density * 275.0f);
                layoutParams2.leftMargin = (int) (metrics.density * 215.0f);
                this.channelList.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
                surfaceParams.width = (int) (metrics.density * 270.0f);
                surfaceParams.height = (int) (metrics.density * 136.0f);
                surfaceParams.leftMargin = (int) (metrics.density * 500.0f);
                this.videoSurface.setLayoutParams(surfaceParams);
                RelativeLayout.LayoutParams viewNameParams = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
                viewNameParams.width = (int) (metrics.density * 270.0f);
                viewNameParams.leftMargin = (int) (metrics.density * 500.0f);
                viewNameParams.topMargin = (int) (metrics.density * 190.0f);
                this.viewingChannelText.setLayoutParams(viewNameParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((ImageButton) findViewById(R.id.live_search_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    View dialog = VlcMobileLivePlayerActivity.this.getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, (ViewGroup) null);
                    EditText searchEditText = (EditText) dialog.findViewById(R.id.search_et);
                    Button searchBtn = (Button) dialog.findViewById(R.id.search_ok_button);
                    Button cancelSearchButton = (Button) dialog.findViewById(R.id.search_cancel_button);
                    Dialog searchDialog = new Dialog(VlcMobileLivePlayerActivity.this);
                    searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    searchDialog.setContentView(dialog);
                    try {
                        searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    searchBtn.setOnClickListener(new SearchListClickListener(VlcMobileLivePlayerActivity.this, searchEditText, searchDialog));
                    cancelSearchButton.setOnClickListener(new DismissLiveDialogListener(VlcMobileLivePlayerActivity.this, searchDialog));
                    searchDialog.show();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        });
    }

    public void playChannel(ChannelItem channelItem) {
        // A null item is ignored. Nothing is released, and currentChannel stays as it was.
        if (channelItem != null) {
            if (this.progressBar != null) {
                this.progressBar.setProgress(0);
            }
            this.handler.removeCallbacks(this.replayTask);
            // The URL is serverUrl, username, password and streamId joined with "/". Example: "S",
            // "u", "p" and 42 give "S/u/p/42". username and password are copied from AppConstants
            // in onCreate.
            String channelUrl = new StringBuilder().append(AppConstants.serverUrl).append("/").append(username).append("/").append(password).append("/").append(channelItem.streamId).toString();
            if (channelUrl != null) {
                // The old player must be released before the new LibVLC instance is built, so that
                // only one player holds the surface at a time.
                releasePlayer();
                ArrayList<String> options = new ArrayList<>();
                // Standard VLC options: OpenSL ES audio output, audio time stretching, verbose
                // logging and the Android display video output. A fresh LibVLC instance is built
                // with them for every channel.
                options.add("--aout=opensles");
                options.add("--audio-time-stretch");
                options.add("-vvv");
                options.add("--vout=android-display");
                libVlc = new LibVLC(this, options);
                // Keeps the screen on while the holder's surface is shown, in addition to the
                // window flag set in onCreate.
                surfaceHolder.setKeepScreenOn(true);
                libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
                // LibVLC sends a single User-Agent and no other header, so the browser agent is
                // set last and is the one sent.
                libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                mediaPlayer = new MediaPlayer(libVlc);
                mediaPlayer.setEventListener(this.eventListener);
                // Forces 16:9 whatever the source's own aspect ratio is.
                mediaPlayer.setAspectRatio("16:9");
                IVLCVout vlcOut = mediaPlayer.getVLCVout();
                vlcOut.setVideoView(videoSurface);
                vlcOut.setWindowSize(0, 0);
                // Registering this activity as callback and layout listener is what routes surface
                // and video size changes to onSurfacesCreated, onSurfacesDestroyed and
                // onNewVideoLayout.
                vlcOut.addCallback(this);
                vlcOut.attachViews(this);
                Media media = new Media(libVlc, Uri.parse(channelUrl));
                mediaPlayer.setMedia(media);
                // The local Media is released once it has been given to the player, following the
                // usual LibVLC for Android pattern of the player keeping what it was handed.
                media.release();
                mediaPlayer.play();
            }
            Log.d("Mira", "ijkVideoView Actually Starts ");
            // currentChannel is updated only after the new stream has been started, so the
            // same-channel test in the click handler compares against the channel now playing.
            this.currentChannel = channelItem;
            try {
                // The sample image is used only on API 26 and above. If it is already visible,
                // only lastShowTime moves forward, and the running chain keeps waiting. Otherwise
                // a new hide chain is started and the image is shown.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (this.sampleImage.getVisibility() == View.VISIBLE) {
                        this.lastShowTime = SystemClock.uptimeMillis();
                    } else {
                        this.sampleHidden = false;
                        new Handler().postDelayed(this.sampleHideTask, 100L);
                        this.lastShowTime = SystemClock.uptimeMillis();
                        this.sampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Each play records the channel in recents. A failure there is printed and does
                // not stop the logo update below.
                addToRecents(channelItem.name);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Example: number "7" and name "News" show "7. News". A null number shows as "null.
            // News".
            this.channelNameText.setText(channelItem.number + ". " + channelItem.name);
            try {
                // An empty logoUrl loads the placeholder directly. A null logoUrl throws here and
                // is caught, which leaves the previous logo in place.
                if (channelItem.logoUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(this.channelLogo);
                } else {
                    Glide.with(this).load(channelItem.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(this.channelLogo);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    public final void addToRecents(String name) {
        try {
            // The membership check keeps recents free of duplicates. Replaying a channel that is
            // already present adds nothing, so it keeps its old place in the store.
            if (this.recents != null && !this.recents.getAll().contains(AppConstants.serverUrl + name)) {
                this.recents.add(AppConstants.serverUrl + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context before any resources load makes every string and layout below
        // use the wrapped locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the surface fills its parent with zeroed
        // left, top and right margins.
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        this.videoSurface.setLayoutParams(params);
        // Focus moves to the surface and both lists are made unfocusable, so the lists do not take
        // D-pad focus in full screen.
        this.videoSurface.setFocusable(true);
        this.videoSurface.requestFocus();
        this.categoryList.setFocusable(false);
        this.channelList.setFocusable(false);
        this.fullScreen = true;
        // Entering full screen shows the info panel. If it is already up, only its timestamp is
        // refreshed, so the running hide chain waits another five seconds.
        if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
            this.lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            this.infoHidden = false;
            new Handler().postDelayed(this.hideInfoTask, 1000L);
            this.lastInfoTouchTime = SystemClock.uptimeMillis();
            this.channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyTabletLayout();
    }

    public void exitFullScreen() {
        try {
            // Puts the list highlight back on the playing row when currentIndex is inside the
            // current list. An index past the end of a refilled list is skipped.
            if (this.currentIndex < this.channels.size()) {
                this.channelList.setSelection(this.currentIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The 480 and 560 dpi branches restore the same sizes as onCreate and also set a 50 dp top
        // margin. Other densities use 230 by 116 dp at a 430 dp margin, for example 460 by 232 px
        // at density 2.0, and hide the info panel at once.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams categoryListParams = this.channelList.getLayoutParams();
            categoryListParams.width = (int) (metrics.density * 200.0f);
            this.channelList.setLayoutParams(categoryListParams);
            RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
            viewParams.width = (int) (metrics.density * 200.0f);
            viewParams.height = (int) (metrics.density * 106.0f);
            viewParams.leftMargin = (int) (metrics.density * 395.0f);
            viewParams.topMargin = (int) (metrics.density * 50.0f);
            this.videoSurface.setLayoutParams(viewParams);
            RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
            channelNameParams.width = (int) (metrics.density * 200.0f);
            channelNameParams.leftMargin = (int) (metrics.density * 395.0f);
            this.viewingChannelText.setLayoutParams(channelNameParams);
        } else if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams layoutParams = this.categoryList.getLayoutParams();
            layoutParams.width = (int) (metrics.density * 190.0f);
            this.categoryList.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.channelList.getLayoutParams();
            layoutParams2.width = (int) (metrics.density * 275.0f);
            layoutParams2.leftMargin = (int) (metrics.density * 215.0f);
            this.channelList.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
            surfaceParams.width = (int) (metrics.density * 270.0f);
            surfaceParams.height = (int) (metrics.density * 136.0f);
            surfaceParams.leftMargin = (int) (metrics.density * 500.0f);
            surfaceParams.topMargin = (int) (metrics.density * 50.0f);
            this.videoSurface.setLayoutParams(surfaceParams);
            RelativeLayout.LayoutParams viewNameParams = (RelativeLayout.LayoutParams) this.viewingChannelText.getLayoutParams();
            viewNameParams.width = (int) (metrics.density * 270.0f);
            viewNameParams.leftMargin = (int) (metrics.density * 500.0f);
            viewNameParams.topMargin = (int) (metrics.density * 190.0f);
            this.viewingChannelText.setLayoutParams(viewNameParams);
        } else {
            RelativeLayout.LayoutParams paramsNotFullscreen = (RelativeLayout.LayoutParams) this.videoSurface.getLayoutParams();
            paramsNotFullscreen.width = (int) (metrics.density * 230.0f);
            paramsNotFullscreen.height = (int) (metrics.density * 116.0f);
            paramsNotFullscreen.leftMargin = (int) (metrics.density * 430.0f);
            paramsNotFullscreen.topMargin = (int) (metrics.density * 50.0f);
            this.channelInfoLayout.setVisibility(View.GONE);
            this.videoSurface.setLayoutParams(paramsNotFullscreen);
        }
        this.videoSurface.clearFocus();
        this.videoSurface.setFocusable(false);
        this.categoryList.setFocusable(true);
        this.channelList.setFocusable(true);
        // Cleared before the overlay is hidden, so a hideOverlayTask still pending from full
        // screen finds fullScreen false and does nothing.
        this.fullScreen = false;
        this.channelList.requestFocus();
        ImageView imageView = this.nextButton;
        if (imageView != null && this.prevButton != null && this.backArrowLayout != null) {
            imageView.setVisibility(View.GONE);
            this.prevButton.setVisibility(View.GONE);
            this.backArrowLayout.setVisibility(View.GONE);
        }
        applyTabletLayout();
    }

    public void applyTabletLayout() {
        if (this.isTablet) {
            // Called after every switch between list and full screen, because those layout changes
            // are followed by hiding the system UI again on tablets.
            HomeActivity.hideSystemUi(this);
        }
    }

    public void playNextChannel() {
        try {
            ChannelItem mySelectedChannel = this.currentChannel;
            // Moves forward only while a next row exists. Example: with 3 channels and
            // currentIndex 2, the index stays at 2 and currentChannel is restarted. From -1 it
            // moves to row 0.
            if (this.currentIndex + 1 < this.channels.size()) {
                Vector<ChannelItem> vector = this.channels;
                int i = this.currentIndex + 1;
                this.currentIndex = i;
                mySelectedChannel = vector.get(i);
            }
            playChannel(mySelectedChannel);
            // In full screen each zap shows the info panel for the new channel, or refreshes its
            // timestamp if it is already shown.
            if (this.fullScreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoTask, 1000L);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPreviousChannel() {
        try {
            ChannelItem mySelectedChannel = this.currentChannel;
            // Moves back only from index 1 or higher. At 0 or -1 the index is unchanged and
            // currentChannel is restarted from scratch.
            if (this.currentIndex - 1 >= 0) {
                this.currentIndex--;
                mySelectedChannel = this.channels.get(this.currentIndex);
            }
            playChannel(mySelectedChannel);
            if (this.fullScreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.hideInfoTask, 1000L);
                    this.lastInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the player and its views. It checks libVlc rather than mediaPlayer. The two are
     * set together in playChannel, but mediaPlayer is not nulled here, so it still points to the
     * released player afterwards.
     */
    public final void releasePlayer() {
        if (this.libVlc != null) {
            // The order matters: stop playback, unhook the callbacks and views from the surface,
            // then release the player before the LibVLC instance it was created from.
            this.mediaPlayer.stop();
            IVLCVout vout = this.mediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            this.mediaPlayer.release();
            this.libVlc.release();
            this.libVlc = null;
        }
    }

    public void checkParentalPin(final ChannelCategory category) {
        try {
            // The PIN dialog adds the category's channels to channels without clearing it, because
            // the category click has already cleared the list.
            View dialog = getLayoutInflater().inflate(R.layout.lock_dialog, (ViewGroup) null);
            final EditText lockEditText = (EditText) dialog.findViewById(R.id.lock_et);
            Button lockBtn = (Button) dialog.findViewById(R.id.lock_ok_button);
            Button cancelLockButton = (Button) dialog.findViewById(R.id.lock_cancel_button);
            final Dialog lockDialog = new Dialog(this);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(dialog);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or whitespace-only input only shows a toast. The dialog stays open for
                    // another try.
                    if (lockEditText.getText().toString().equals("") || lockEditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, VlcMobileLivePlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lockEditText.getText().toString().equals(AppConstants.parentalPin)) {
                        VlcMobileLivePlayerActivity.this.channels.addAll(category.channels);
                        VlcMobileLivePlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        VlcMobileLivePlayerActivity.this.channelList.invalidate();
                        VlcMobileLivePlayerActivity.this.channelList.setSelection(0);
                        if (lockDialog.isShowing()) {
                            lockDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, VlcMobileLivePlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelLockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("VlcMobileLivePlay", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only this request code restarts the current channel, through playChannel, which rebuilds
        // the player.
        if (requestCode == 12219) {
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        this.surfaceHolder = null;
        // Because onPause has already released the player, libVlc is normally null here and the
        // call does nothing.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 19 and 20 are KeyEvent.KEYCODE_DPAD_UP and KEYCODE_DPAD_DOWN. They zap only in full
        // screen and still fall through to super.onKeyDown below.
        if (keyCode == 19 && this.fullScreen) {
            playNextChannel();
        } else if (keyCode == 20 && this.fullScreen) {
            playPreviousChannel();
        }
        // 4 is KeyEvent.KEYCODE_BACK. In full screen, a first press hides a visible info panel,
        // the next press returns to list mode, and both are consumed. In list mode the activity
        // finishes.
        if (keyCode == 4) {
            if (this.fullScreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onSurfacesCreated and onSurfacesDestroyed are required by IVLCVout.Callback. The player
     * needs no action on surface changes.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (this.resolutionText != null) {
                // The visible size is used rather than the full buffer size. A zero in either
                // dimension clears the label. Example: 1920 by 1080 shows "1920 x 1080". The
                // Playing event in PlayerEventListener writes the same label, so whichever runs
                // last wins.
                this.videoWidth = visibleWidth;
                this.videoHeight = visibleHeight;
                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + this.videoWidth + " " + this.videoHeight);
                if (this.videoWidth != 0 && this.videoHeight != 0) {
                    this.resolutionText.setText(this.videoWidth + " x " + this.videoHeight);
                } else {
                    this.resolutionText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Every pause tears down the player, and nothing here restarts it on return. A later
            // channel click finds libVlc null and rebuilds the stream.
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the activity in a weak reference. The end-of-stream and error branches use that
     * reference, while the Playing branch reads the activity's fields directly.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileLivePlayerActivity> activityRef;

        public PlayerEventListener(VlcMobileLivePlayerActivity instance) {
            this.activityRef = new WeakReference<>(instance);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            MediaPlayer.Event aEvent = (MediaPlayer.Event) event;
            VlcMobileLivePlayerActivity player = this.activityRef.get();
            switch (aEvent.type) {
                case 260:
                    // Playing: show the resolution of the current video track.
                    try {
                        // Reads the track size from the player that is current at the time of the
                        // event. A null track clears the resolution label.
                        Media.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                        if (track != null) {
                            int resolutionWidth = track.width;
                            int resolutionHeight = track.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + track.width);
                            resolutionText.setText(resolutionWidth + " x " + resolutionHeight);
                        } else {
                            resolutionText.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case 265:
                    // End of stream reached.
                    int currentHeight = VlcMobileLivePlayerActivity.displayHeight;
                    // Releasing here nulls libVlc, so tapping the same channel in the list
                    // rebuilds the stream instead of calling play() on a released player.
                    player.releasePlayer();
                    return;
                case 266:
                    // Playback error.
                    Toast.makeText(player, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
    }
}
