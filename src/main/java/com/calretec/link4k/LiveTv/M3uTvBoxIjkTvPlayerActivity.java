/*
 * Runs a live-TV screen that lists playlist channels by category, plays the chosen channel in an
 * IjkVideoView, and switches between a windowed player beside the lists and a fullscreen player.
 * Picking a category (list position 0 for favourites, 1 for history, 2 onward for a playlist
 * group) refills the shared visibleChannels and allChannels vectors, which the channel adapter
 * shows. playChannel bumps resolveGeneration and resolves the stream URL on a worker thread, and
 * only the newest resolution reaches playFinalUrl on the UI thread. Several Runnables share one
 * debounce pattern: an event stamps a last-time field and shows an indicator, and the Runnable
 * polls until that time is old enough, then hides it. Player info, error and completion callbacks
 * schedule retryRunnable, and a repeating epgRunnable turns the first EPG entry's times into a
 * percentage on progressBar2.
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

import app.livetv.IjkControlClickListener;
import app.livetv.IjkDpadFocusListener;
import app.livetv.M3uIjkFavouriteClickListener;

import app.adapter.SimpleChannelAdapter;

import com.bumptech.glide.Glide;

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
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Keeps all player, list and timer state in instance fields that the anonymous listeners and
 * Runnables read and write; screenHeight, screenWidth, favouritesStore and the two date patterns
 * are static and outlive a single instance.
 */
public class M3uTvBoxIjkTvPlayerActivity extends BaseActivity {
    private static final String TAG = "IjkClassicTvPlayerAct";

    static {
        new LinkedList<String>();
    }

    /**
     * Set in onCreate from the default display and snapped to common sizes; screenHeight is also
     * handed to search.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so the first instance's onCreate creates one store and later instances of this
     * activity reuse it.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * Date pattern for the formatters built in onCreate; TIME_PATTERN "HH:mm" is also the format
     * of dateFormat, which epgRunnable uses to parse EPG start and end times and the current
     * clock.
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String TIME_PATTERN = "HH:mm";
    /**
     * One-based index of the highlighted channel, set to position + 1 by the channel list's
     * selection listener and shown as the first number of the "(position / count)" label.
     */
    public int selectedPosition = 0;
    public ProgressCalculator progressCalculator;
    /**
     * upKeyTag and downKeyTag are the two values the channel list's DPAD handler writes to lastKey
     * to record the last vertical direction pressed.
     */
    public String upKeyTag = "keyUpPress";
    public String downKeyTag = "keyDownPress";
    public boolean isTablet;
    /**
     * epgHidden, playingHidden and seekHidden stop their matching hide Runnables from
     * rescheduling: each is cleared when its indicator is shown and set once the Runnable hides
     * it.
     */
    public boolean epgHidden;
    public boolean playingHidden;
    public boolean seekHidden;
    /**
     * True only while the favourites category (list position 0) is loaded; both category rebuild
     * paths set it.
     */
    public boolean favouriteMode = false;
    public TextView viewingChannelText;
    public TextView channelsCountText;
    /**
     * Channel info overlay; showControls and enterFullscreen show it, while hideControlsRunnable,
     * BACK in fullscreen, exitFullscreen and the error flash hide it.
     */
    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView categoryText;
    public TextView timeText;
    /**
     * Captured once in onCreate; exitFullscreen, showCategories and showSearchDialog reuse its
     * densityDpi for the TV check, and exitFullscreen also uses its density to turn the windowed
     * size from dp into pixels.
     */
    public DisplayMetrics displayMetrics;
    /**
     * progressBar2 shows the EPG progress of the current programme from 0 to 100; playChannel
     * resets it to 0 on each channel change.
     */
    public SeekBar progressBar2;
    public SeekBar progressBar;
    public LinearLayout forwardBackwardLayout;
    public TextView secForward;
    /**
     * seekOffset and seekStep start at 0 in onCreate, and hideSeekRunnable puts them back to 0
     * when the seek overlay hides.
     */
    public int seekOffset;
    public int seekStep;
    public UiModeManager uiModeManager;
    /**
     * Uptime of the last seek action; hideSeekRunnable hides the forward/backward overlay once
     * this is more than 1000 ms old.
     */
    long seekLastTime;

    /**
     * Stores the channel under the key serverUrl + id, the same key format that favourites use, so
     * the history category can strip the prefix back off. An id already present is not added
     * again: with prefix P, playing id 42 twice leaves one entry P42. Store errors are printed and
     * ignored so playback goes on.
     */
    public final void recordHistory(String channelId) {
        try {
            if (history != null && !history.getAll().contains(AppConstants.serverUrl + channelId)) {
                history.add(AppConstants.serverUrl + channelId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds upKeyTag or downKeyTag; empty until the first DPAD up or down on the channel list.
     */
    public String lastKey = "";
    /**
     * Debounced hide for the EPG indicator. The channel list's up/down handler shows epgSampleImg,
     * stamps epgLastKeyTime and posts this after 100 ms. Each run hides the indicator once more
     * than 500 ms have passed since the last key; otherwise it polls again in 100 ms. With one key
     * at t=0, the runs at 100 to 500 reschedule and the run at 600 hides. Further keys while the
     * indicator is visible only move the stamp.
     */
    public Runnable hideEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - epgLastKeyTime;

                if (diff > 500) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);

                    try {
                        if (lastKey.equals(downKeyTag)) {
                            if (chanList != null) {
                                int index = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels == null || visibleChannels.isEmpty())
                                        return;
                                    int total = visibleChannels.size();
                                } else {
                                    if (visibleChannels == null || visibleChannels.isEmpty())
                                        return;
                                    int total = visibleChannels.size();
                                }
                            }
                        } else {
                            if (chanList != null) {
                                int index = chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (visibleChannels == null)
                                        return;
                                    int total = visibleChannels.size();
                                } else {
                                    if (visibleChannels == null)
                                        return;
                                    int total = visibleChannels.size();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (!epgHidden) {
                    // Handler() with no arguments binds to the current thread's Looper; this runs
                    // on the UI thread because it was posted through a UI-thread Handler, so the
                    // poll stays there.
                    Handler handler = new Handler();
                    handler.postDelayed(hideEpgRunnable, 100);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Same debounce as hideEpgRunnable, for playingSampleImg: playChannel shows it and stamps
     * playingLastTime, and this hides it once 500 ms pass without another channel change, polling
     * every 100 ms.
     */
    public Runnable hidePlayingRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                long now = SystemClock.uptimeMillis();
                long diff = now - playingLastTime;

                if (diff > 500) {
                    playingHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                } else if (!playingHidden) {

                    Handler handler = new Handler();

                    handler.postDelayed(hidePlayingRunnable, 100);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    public RelativeLayout topLayout;
    /**
     * Backs channelAdapter directly, since showCategories passes this same Vector. Every refill
     * therefore clears and adds in place and then notifies; assigning a new Vector would leave the
     * adapter showing the old one.
     */
    public Vector<Channel> visibleChannels = new Vector<Channel>();
    /**
     * Unfiltered contents of the current category. search filters from here into visibleChannels,
     * so a search narrows the list without losing channels, and a later category pick brings them
     * back.
     */
    public Vector<Channel> allChannels = new Vector<Channel>();
    public ListView shortEpgList;
    public IjkVideoView videoView;
    public RelativeLayout videoViewLayout;
    public ListView catList;
    public ListView chanList;
    public Button searchButton;
    public Button favouriteButton;
    public RelativeLayout catListLayout;
    public SimpleChannelAdapter channelAdapter;
    /**
     * Busy indicators, each visible while its debounce is pending: sampleImg for the category
     * refresh, playingSampleImg after a channel change, and epgSampleImg after up/down on the
     * channel list.
     */
    public ImageView sampleImg;
    public ImageView playingSampleImg;
    public ImageView epgSampleImg;
    public boolean fullscreen;
    /**
     * Timestamps from SystemClock.uptimeMillis, compared by the hide Runnables; uptime does not
     * jump when the wall clock is changed.
     */
    public long controlsLastTouch;
    public long epgLastKeyTime;
    public long playingLastTime;
    public long catLastTime;
    /**
     * Position in the category list: 0 is favourites, 1 is history, and any position n from 2 maps
     * to DataStore.channelGroups index n - 2.
     */
    public int selectedCategory;
    public TextView channelResolution;
    public String resolutionText;
    /**
     * Assigned in onCreate only on API 26 and later; on older devices both stay null.
     */
    public ZoneId sourceZone;
    public ZoneId localZone;
    /**
     * Set by onError and cleared by playChannel. While it is set, onCompletion does not post its
     * own retry, so an error followed by a completion yields a single retry.
     */
    public boolean streamError;
    public SimpleDateFormat dateFormat;
    public HistoryStore history;
    public String firstStart;
    public String currentTimeText;
    public String firstEnd;
    /**
     * Shared with the short EPG adapter made in onCreate; epgRunnable reads only the first entry,
     * as the programme now airing.
     */
    public Vector<EpgEntry2> epgEntries = new Vector<>();
    public int channelCount;
    public boolean catHidden;
    /**
     * False until the category list reports its first selection. That first event comes from the
     * initial setup, so it only updates the category label and does not refill the channels that
     * showCategories already loaded.
     */
    public boolean catInitialized;
    /**
     * Debounced category refresh. The category selection listener sets selectedCategory, stamps
     * catLastTime and posts this. Once more than 500 ms pass without a new selection, it hides
     * sampleImg and rebuilds the channel lists for selectedCategory, so scrolling quickly through
     * several categories causes one rebuild. It applies the same rebuild as the category click
     * listener and does nothing while fullscreen.
     */
    public Runnable refreshListRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - catLastTime;

                if (diff > 500) {
                    catHidden = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        // In fullscreen the UP/DOWN keys step through visibleChannels by
                        // selectedIndex, so the list is left unchanged there.
                        if (fullscreen)
                            return;

                        visibleChannels.clear();
                        allChannels.clear();

                        // Favourite keys are serverUrl + channel id. Keys with another prefix are
                        // skipped, and the rest are looked up by id in Channel.channelMap: with
                        // prefix P, key P42 looks up id 42. The same loop rebuilds
                        // DataStore.favouriteIds with the names of the channels it finds.
                        if (selectedCategory == 0) {
                            DataStore.favouriteIds.clear();
                            favouriteMode = true;

                            Vector<String> itemList = M3uTvBoxIjkTvPlayerActivity.favouritesStore.getAll();
                            for (String favourite : itemList) {
                                try {
                                    if (favourite.startsWith(AppConstants.serverUrl)) {
                                        if (Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())) != null) {
                                            visibleChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failed entry is printed and skipped so the remaining
                                    // favourites still load.
                                    ex.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        } else if (selectedCategory == 1) {
                            favouriteMode = false;
                            // History is read from the last index down to 0, so the entry at the
                            // end of the stored list appears first; keys without the serverUrl
                            // prefix, or with unknown ids, are dropped.
                            Vector<String> historyList = history.getAll();
                            int i = historyList.size() - 1;
                            while (i >= 0) {
                                String favourite = historyList.get(i);

                                if (favourite.startsWith(AppConstants.serverUrl)) {
                                    if (Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())) != null) {
                                        visibleChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                                i--;
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        } else {
                            favouriteMode = false;

                            Log.d(TAG, "run: else called...");
                            // Positions 0 and 1 are the favourites and history entries, so
                            // position 2 maps to group 0 and position 5 to group 3.
                            ChannelGroup group = DataStore.channelGroups.get(selectedCategory - 2);
                            visibleChannels.addAll(group.channels);
                            allChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        }

                        // Puts the first channel back as the selection and refreshes the
                        // "(position / count)" label.
                        chanList.setSelection(0);

                        try {
                            // An empty category leaves selectedChannel pointing at the channel
                            // from the previous list.
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // The count is refreshed here; the first number keeps selectedPosition
                            // until the channel list reports a new selection.
                            channelCount = visibleChannels.size();
                            if (channelsCountText != null)
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!catHidden) {
                    // While the category indicator is still shown, polling continues every 100 ms;
                    // once catHidden is true the chain ends until the next selection posts it
                    // again.
                    Handler handler = new Handler();

                    handler.postDelayed(refreshListRunnable, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Shared Handler for retryRunnable. removeCallbacks only cancels posts made through the same
     * Handler, so every post and removal of retryRunnable goes through this field.
     */
    public Handler handler = new Handler();
    /**
     * Channel last passed to playChannel; retryRunnable, onRestart and onActivityResult replay it,
     * and fullscreen UP/DOWN fall back to it at either end of the list.
     */
    public Channel currentChannel;
    public boolean controlsHidden = false;
    /**
     * Updates the HH:mm clock and reposts itself every 20000 ms until destroyed is set, so the
     * shown minute can lag by up to 20 seconds.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                if (timeText != null)
                    timeText.setText(df.format(c.getTime()));

                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                Log.d("Corvin", "Exception in setTime");
            }

        }
    };
    /**
     * Hides the channel info overlay after 5000 ms without activity, polling every 1000 ms. Shown
     * at t=0, it checks at 1 to 5 s (5000 is not more than 5000) and hides at about 6 s. A
     * showControls call while the overlay is visible just moves controlsLastTouch forward.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - controlsLastTouch;

                if (diff > 5000) {
                    controlsHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else if (!controlsHidden) {
                    Handler handler = new Handler();
                    handler.postDelayed(hideControlsRunnable, 1000);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Set first in onDestroy; clockRunnable and epgRunnable check it and stop reposting, though a
     * run already posted still executes once.
     */
    public boolean destroyed;
    /**
     * Hides the forward/backward overlay 1000 ms after seekLastTime, resets the seek offset and
     * step, and brings up the channel info overlay; until then it polls every 100 ms. The reset is
     * skipped when the sec_forward view was not found.
     */
    public Runnable hideSeekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                long diff = now - seekLastTime;

                if (diff > 1000) {
                    seekHidden = true;
                    if (secForward != null) {
                        seekOffset = 0;
                        seekStep = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showControls(M3uTvBoxIjkTvPlayerActivity.this);
                    }

                } else if (!seekHidden) {
                    Handler handler = new Handler();
                    handler.postDelayed(hideSeekRunnable, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows the channel info overlay or, if it is already visible, only refreshes
     * controlsLastTouch so hideControlsRunnable waits another 5 s. When newly shown, it clears
     * controlsHidden and posts the first hide check. That check runs after this method returns, so
     * setting the timestamp after posting is fine.
     */
    public static void showControls(M3uTvBoxIjkTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.controlsLastTouch = SystemClock.uptimeMillis();

            } else {
                activity.controlsHidden = false;

                Handler handler = new Handler();
                handler.postDelayed(activity.hideControlsRunnable, 1000);

                activity.controlsLastTouch = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The setup order matters: the playlist loads, the window and views are bound, the favourites
     * and history stores open, player callbacks and list listeners attach, and showCategories then
     * fills the channel list and starts the first channel. Most of these steps sit in one try
     * block, so an exception there skips the rest of the setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any list setup. showCategories later reads DataStore.channelGroups.get(0);
        // if no group exists that call throws and is caught there, leaving the channel list
        // without an adapter.
        PlaylistLoader.load();

        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, new StringBuilder("onCreate 11: ").append(isTablet)
                .append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ")
                .append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices get the TV layout; isTvDevice also decides the adapters, the windowed video
        // size and the search dialog layout later on.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player_tv);
        else
            setContentView(R.layout.activity_m3u_tv_box_ijk_tv_player);

        // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
        // the system UI.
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
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + screenHeight);
        // Snaps near-standard heights to the nominal value: 1001 to 1399 becomes 1080 and 651 to
        // 799 becomes 720, so a reported 1032 becomes 1080. Any other height, such as 2160, is
        // kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        // Widths from 1851 to 1999 become 1920 and from 1201 to 1349 become 1280; other widths
        // stay as reported.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        ArrayAdapter adapter;

        // Both EPG adapters wrap the same epgEntries Vector, so entries added to it appear once
        // the adapter is notified.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
            adapter = new ShortEpgTvAdapter(epgEntries, this);
        else
            adapter = new ShortEpgAdapter(epgEntries, this);

        shortEpgList.setAdapter(adapter);
        // Not focusable, so DPAD navigation stays on the category and channel lists.
        shortEpgList.setFocusable(false);

        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);


        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new IjkControlClickListener(this));

            searchButton.setOnKeyListener(new IjkDpadFocusListener(this));

            // currentChannel is normally still null this early; playChannel sets the same
            // favourite label each time a channel starts.
            if (currentChannel != null && favouritesStore != null) {
                String id = currentChannel.id;
                Vector<String> itemList = favouritesStore.getAll();

                if (itemList.contains(AppConstants.serverUrl + id)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new M3uIjkFavouriteClickListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        categoryText = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars are percentages from 0 to 100.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        progressCalculator = new ProgressCalculator();

        seekOffset = 0;
        seekStep = 0;
        secForward = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);

        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            String key1 = AppConstants.username;
            String key2 = AppConstants.password;

            favouriteMode = false;
            catInitialized = false;

            if (favouritesStore == null)
                favouritesStore = new FavouritesStore(this);

            history = new HistoryStore(this);

            // Passes "no" because channelAdapter is only created later in showCategories; "yes"
            // would try to notify it.
            updateFavouriteNames("no");

            videoView = (IjkVideoView) findViewById(R.id.video_window);

            // In windowed mode the video view takes no focus, so DPAD keys go to the lists;
            // enterFullscreen makes it focusable and exitFullscreen reverses that.
            videoView.clearFocus();

            videoView.setFocusable(false);

            // On prepare, shows the stream's size as width x height, such as 1920 x 1080, and
            // attaches an info listener to that prepared player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer ijkMediaPlayer) {
                    try {
                        if (channelResolution != null) {
                            resolutionText = ijkMediaPlayer.getVideoWidth() + " x " + ijkMediaPlayer.getVideoHeight();
                            channelResolution.setText(resolutionText);
                        }
                        try {
                            StreamApi.qualityLabel(ijkMediaPlayer.getVideoWidth());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ijkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                            // A rendering start or buffering end means data is flowing, so the
                            // loading overlay hides and any pending retry is cancelled. The UI
                            // work is posted with runOnUiThread before it touches views or the
                            // shared handler.
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null)
                                                videoViewLayout.setVisibility(View.GONE);

                                            handler.removeCallbacks(retryRunnable);
                                        }
                                    });

                                }
                                break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                                    // retry the channel if buffering does not end in time
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A BUFFERING_END or rendering start within 20000 ms
                                            // removes this post; otherwise retryRunnable replays
                                            // the channel.
                                            handler.postDelayed(retryRunnable, 20000);
                                        }
                                    });

                                }
                                break;
                                default:
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);

                            return false;
                        }
                    });
                }
            });

            // Flags the error and schedules a retry in 4000 ms. If the info overlay is hidden, it
            // flashes it for 2000 ms, and it hides the system UI again after 3000 ms.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    streamError = true;
                    handler.postDelayed(retryRunnable, 4000);

                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uTvBoxIjkTvPlayerActivity.this);

                                }
                            }, 3000);

                        }
                    });

                    return false;
                }
            });

            // A stream that ends without an error is replayed after 200 ms; after an error,
            // onError has already scheduled the retry.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", new StringBuilder("\n\n========= onCompletion ").append(streamError).toString());

                    if (!streamError) {
                        handler.postDelayed(retryRunnable, 200);
                    }
                }
            });

            // when the video surface is clicked
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }

                }
            });

            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);

            catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            sampleImg = (ImageView) findViewById(R.id.sample_img);
            channelResolution = (TextView) findViewById(R.id.channel_resolution);

            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);


            try {
                timeText = (TextView) findViewById(R.id.vod_date_time);

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                timeText.setText(df.format(c.getTime()));

                // Starts the 20-second clock loop after the first immediate update.
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SimpleDateFormat datef = new SimpleDateFormat(DATE_PATTERN);
            SimpleDateFormat timef = new SimpleDateFormat(TIME_PATTERN);

            // java.time ZoneId needs API 26. ZoneId.of throws on an unknown
            // AppConstants.timeZoneId, and the outer catch would then skip all of the list setup
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sourceZone = ZoneId.of(AppConstants.timeZoneId);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern(TIME_PATTERN);
                DateTimeFormatter dtfDate = DateTimeFormatter.ofPattern(DATE_PATTERN);


                Log.d(TAG, "onCreate: " + AppConstants.timeZoneId + " " + sourceZone + " " + localZone);
            }

            // Left or right from the category list closes the category panel and moves focus to
            // the top of the channel list. Returning false lets the list run its default key
            // handling as well.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Right can also move focus to the search or favourite button, so both are
                        // unfocusable for 500 ms while focus is sent to the channel list.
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

                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation textViewOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation textViewOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }

                    return false;
                }
            });

            // Left toggles the category panel, except in fullscreen. Up and down set lastKey, show
            // the EPG indicator, and start or extend its 500 ms debounce; returning false lets the
            // ListView still move its selection.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (fullscreen)
                                return false;

                            if (catListLayout.getVisibility() == View.VISIBLE) {
                                catListLayout.setVisibility(View.GONE);
                                Animation textViewOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                                catListLayout.startAnimation(bottomDown);
                            } else {
                                catListLayout.setVisibility(View.VISIBLE);
                                Animation textViewInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

                                catListLayout.startAnimation(bottomUp);

                                catList.requestFocus();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKey = downKeyTag;

                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                epgLastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            } else {
                                epgHidden = false;
                                Handler handler = new Handler();
                                handler.postDelayed(hideEpgRunnable, 100);

                                epgLastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKey = upKeyTag;

                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                epgLastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            } else {
                                epgHidden = false;
                                Handler handler = new Handler();
                                handler.postDelayed(hideEpgRunnable, 100);

                                epgLastKeyTime = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });

            // Cleared before the category adapter is set; showCategories fills them again.
            visibleChannels.clear();
            allChannels.clear();
            // Category items come from DataStore's placeholder list; the selection listener
            // relabels position 0 as "Favourite".
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
                catList.setAdapter(new TextItemAdapter(this, DataStore.getPlaceholderItemsA(), 0));
            else
                catList.setAdapter(new CategoryItemAdapter(this, DataStore.getPlaceholderItemsA(), 0));

            Log.d(TAG, "Fresh Load: 5");

            // Loads group 0 into the lists, selects category position 2 and starts the first
            // channel.
            showCategories();

            // First EPG progress update after 3000 ms; epgRunnable then repeats every 8000 ms.
            new Handler().postDelayed(epgRunnable, 3000);


            // Updates the category label at once but debounces the list rebuild: each selection
            // stamps catLastTime, and refreshListRunnable rebuilds 500 ms after the last one.
            // Moving through three categories 200 ms apart gives one rebuild, for the last
            // category, about half a second after the final move.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");

                        TextView text = (TextView) selectedView.findViewById(R.id.cat_name);
                        if (text != null) {
                            if (categoryText != null) {
                                categoryText.setText(position == 0 ? "Favourite" : "" + text.getText().toString());
                            }
                        }

                        if (catInitialized) {
                            selectedCategory = position;
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                catLastTime = SystemClock.uptimeMillis();
                            } else {
                                catHidden = false;
                                Handler handler = new Handler();

                                handler.postDelayed(refreshListRunnable, 100);

                                catLastTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }

                        catInitialized = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            // In fullscreen a list click only leaves fullscreen. Otherwise selectedIndex records
            // the position so fullscreen UP and DOWN can step from it.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }

                        Channel clickedChannel = visibleChannels.get(position);

                        // A click on the current channel does not restart it. It goes fullscreen if
                        // playing, or resumes otherwise. Any other click starts the clicked channel.
                        if (clickedChannel != null && currentChannel != null
                                && clickedChannel.id.equalsIgnoreCase(currentChannel.id)) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                            return;
                        }

                        Log.d("Corvin", "ijkVideoView Starts ");

                        selectedIndex = position;
                        Channel firstItem = visibleChannels.get(position);
                        playChannel(firstItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Tracks the highlighted channel without playing it: position 0 shows "(1 / N)", and
            // the channel name goes into viewingChannelText.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                    try {
                        Channel channel = visibleChannels.get(position);
                        selectedChannel = channel;
                        try {
                            selectedPosition = position + 1;
                            if (channelsCountText != null)
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        viewingChannelText.setText(channel.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            // Returning true consumes long presses so they are not also handled as a click.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parentView, View selectedView, int position, long id) {
                    return true;
                }
            });

            // Immediate version of the refreshListRunnable rebuild, run on a click, with the same
            // position mapping: 0 is favourites, 1 is history, and n from 2 is channel group n -
            // 2. Ignored in fullscreen.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullscreen)
                            return;

                        selectedCategory = position;

                        visibleChannels.clear();
                        allChannels.clear();

                        if (position == 0) {
                            DataStore.favouriteIds.clear();
                            favouriteMode = true;

                            Vector<String> itemList = favouritesStore.getAll();
                            for (String favourite : itemList) {
                                try {
                                    if (favourite.startsWith(AppConstants.serverUrl)) {
                                        if (Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())) != null) {
                                            visibleChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                            allChannels.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())));
                                            DataStore.favouriteIds.add(Channel.channelMap.get(favourite.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        } else if (position == 1) {
                            favouriteMode = false;
                            Vector<String> historyList = history.getAll();
                            // Walks history from the last index to the first, as the debounced
                            // path does.
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                String entry = historyList.get(i);

                                if (entry.startsWith(AppConstants.serverUrl)) {
                                    if (Channel.channelMap.get(entry.substring(AppConstants.serverUrl.length())) != null) {
                                        visibleChannels.add(Channel.channelMap.get(entry.substring(AppConstants.serverUrl.length())));
                                        allChannels.add(Channel.channelMap.get(entry.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        } else {
                            favouriteMode = false;

                            Log.d(TAG, "run: else called...");
                            ChannelGroup group = DataStore.channelGroups.get(position - 2);
                            visibleChannels.addAll(group.channels);
                            allChannels.addAll(group.channels);
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                        }

                        chanList.setSelection(0);


                        try {
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            channelCount = visibleChannels.size();
                            if (channelsCountText != null)
                                channelsCountText.setText("(" + selectedPosition + " / " + channelCount + ")");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Highlighted channel in the list, which can differ from currentChannel, the one playing.
     */
    public Channel selectedChannel;

    /**
     * In fullscreen, UP plays the next channel in visibleChannels and DOWN the previous one, then
     * shows the info overlay. At either end the current channel replays: with 10 channels and
     * selectedIndex 9, UP finds 10 not below 10 and replays, and with selectedIndex -1, DOWN
     * replays too. BACK closes, in turn, the overlay, fullscreen, the category panel and then the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            try {

                Channel firstItem = null;

                if (selectedIndex + 1 < visibleChannels.size()) {
                    selectedIndex++;
                    firstItem = visibleChannels.get(selectedIndex);
                } else {
                    firstItem = currentChannel;
                }

                playChannel(firstItem);

                if (fullscreen)
                    showControls(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            try {

                Channel firstItem = null;

                if (selectedIndex - 1 >= 0) {
                    selectedIndex--;
                    firstItem = visibleChannels.get(selectedIndex);
                } else {
                    firstItem = currentChannel;
                }

                playChannel(firstItem);

                if (fullscreen)
                    showControls(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                // BACK in fullscreen first hides a visible overlay, and only a second press leaves
                // fullscreen; both return true so the activity stays open.
                if (channelInfoLayout.getVisibility() == View.VISIBLE)
                    channelInfoLayout.setVisibility(View.GONE);
                else
                    exitFullscreen();

                return true;
            }


            if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d(TAG, "onKey: calls");
                    chanList.setSelection(0);
                    chanList.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    Animation textViewOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(bottomDown);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }

                return true;
            }
            // With no panel or fullscreen to close, finish ends the activity and the key then goes
            // on to the superclass.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stretches both the video view and its overlay layout to MATCH_PARENT with zero margins,
     * moves focus to the video view and takes it from both lists, so DPAD keys reach onKeyDown for
     * channel stepping. The info overlay is then shown the same way showControls does it.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // make player fullscreen
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        l.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        l.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        l.alignWithParent = true;
        l.leftMargin = 0;
        l.topMargin = 0;
        l.rightMargin = 0;
        videoView.setLayoutParams(l);

        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        l2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        l2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        l2.alignWithParent = true;
        l2.leftMargin = 0;
        l2.topMargin = 0;
        l2.rightMargin = 0;
        videoViewLayout.setLayoutParams(l2);

        catList.setFocusable(false);
        chanList.setFocusable(false);

        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsLastTouch = SystemClock.uptimeMillis();

        } else {
            controlsHidden = false;

            Handler handler = new Handler();
            handler.postDelayed(hideControlsRunnable, 1000);

            controlsLastTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Restores the windowed player: reselects the playing channel in the list when selectedIndex
     * is below the list size, resizes both views back, hides the overlay and hands focus back to
     * the channel list.
     */
    public void exitFullscreen() {
        try {
            if (selectedIndex < visibleChannels.size())
                chanList.setSelection(selectedIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        RelativeLayout.LayoutParams layoutParams;

        // The windowed size is given in dp and scaled by density: 515 x 290 on TV, 622 x 350
        // otherwise. At density 1.5 the TV size is 772 x 435 pixels, since 772.5 is cast down to
        // 772.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (515 * metrics.density);
            layoutParams.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.width = (int) (622 * metrics.density);
            layoutParams.height = (int) (350 * metrics.density);
        }

        channelInfoLayout.setVisibility(View.GONE);

        videoView.setLayoutParams(layoutParams);
        videoView.clearFocus();
        videoView.setFocusable(false);

        // The overlay layout gets the same size, scaled with the density captured in onCreate
        // instead of a fresh reading.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            layoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams.width = (int) (515 * displayMetrics.density);
            layoutParams.height = (int) (290 * displayMetrics.density);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams.width = (int) (622 * displayMetrics.density);
            layoutParams.height = (int) (350 * displayMetrics.density);
        }

        videoViewLayout.setLayoutParams(layoutParams);

        catList.setFocusable(true);
        chanList.setFocusable(true);

        fullscreen = false;
        chanList.requestFocus();

        HomeActivity.hideSystemUi(this);
    }

    /**
     * Opens the category panel, selects category position 2, which is channel group 0, and loads
     * that group into both lists. It is the only place that creates channelAdapter, over
     * visibleChannels, so the other list code relies on it having run. It then starts the group's
     * first channel with selectedIndex 0.
     */
    public final void showCategories() {
        try {
            visibleChannels.clear();
            allChannels.clear();
            catListLayout.setVisibility(View.VISIBLE);
            Animation textViewInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

            catListLayout.startAnimation(bottomUp);

            catList.requestFocus();
            catList.setSelection(2);

            // Throws if no groups exist; the catch below then leaves channelAdapter unset and
            // nothing playing.
            ChannelGroup group = DataStore.channelGroups.get(0);

            visibleChannels.addAll(group.channels);
            allChannels.addAll(group.channels);
            channelCount = group.channels.size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item_androidtv, visibleChannels);
            else
                channelAdapter = new SimpleChannelAdapter(this, R.layout.text_item7, visibleChannels);

            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);

            if (group.channels != null && !group.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(group.channels.get(0));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index in visibleChannels of the playing channel, -1 before the first play; playChannel shows
     * this value plus one as the channel number.
     */
    public int selectedIndex = -1;
    public Runnable epgRunnable;
    /**
     * Incremented by playChannel on every start; resolvers compare against it so that only the
     * newest resolution is played.
     */
    private int resolveGeneration;

    /**
     * Resolves a channel URL off the UI thread and plays the result on it. It copies
     * resolveGeneration when built; if another playChannel has run by the time the result arrives,
     * the numbers differ and the result is dropped. For example, zapping to A (generation 1) and
     * then to B (generation 2) before A resolves means A's URL is ignored.
     */
    public class StreamUrlResolver implements Runnable {

        public M3uTvBoxIjkTvPlayerActivity activity;

        public String initialUrl;

        private final int generation;

        public StreamUrlResolver(M3uTvBoxIjkTvPlayerActivity activity, String initialUrl) {
            this.activity = activity;
            this.initialUrl = initialUrl;
            // Must be constructed after playChannel increments the counter; otherwise it would
            // carry the previous generation and its result would be dropped.
            this.generation = activity.resolveGeneration;
        }

        @Override
        public void run() {
            final String finalUrl = resolveUrl(initialUrl);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, where playChannel also changes the counter, so the
                    // comparison and the play cannot interleave with a new channel start.
                    if (generation == activity.resolveGeneration)
                        playFinalUrl(finalUrl);
                }
            });
        }
    }

    /**
     * Replays currentChannel; playChannel first removes any other pending retry, so retries do not
     * pile up.
     */
    public Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Starts a channel. It resets the EPG bar and the error flag, cancels pending retries and
     * starts URL resolution on a new thread, then updates the playing indicator, history,
     * favourite label, title and logo. A null channel does nothing. The stream itself starts
     * later, when the resolver posts its URL to playFinalUrl.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if (progressBar2 != null)
                progressBar2.setProgress(0);

            String id;
            // Channel number for the title, one more than selectedIndex; selectedIndex 4 gives "5.
            // " followed by the channel name.
            int index = selectedIndex + 1;
            streamError = false;
            handler.removeCallbacks(retryRunnable);

            // must be executed from a separate thread
            resolveGeneration++;
            // Network I/O on the UI thread throws NetworkOnMainThreadException on Android, hence
            // the worker thread; the increment just above comes first so the resolver captures the
            // new generation.
            new Thread(new StreamUrlResolver(this, channel.url)).start();

            Log.d("Corvin", "ijkVideoView Actually Starts ");

            currentChannel = channel;


            // Shows the playing indicator and starts or extends its 500 ms hide debounce.
            try {
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    playingLastTime = SystemClock.uptimeMillis();
                } else {
                    playingHidden = false;
                    Handler handler = new Handler();

                    handler.postDelayed(hidePlayingRunnable, 100);

                    playingLastTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                recordHistory(channel.id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The favourite button offers removal when the store holds serverUrl + id for this
                // channel, and adding otherwise.
                if (currentChannel != null && favouritesStore != null) {
                    id = currentChannel.id;
                    Vector<String> itemList = favouritesStore.getAll();

                    if (itemList.contains(AppConstants.serverUrl + id)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            channelFullName.setText(index + ". " + channel.name);

            try {
                // The logo always shows the bundled placeholder image.
                Glide.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d("Corvin", "at the end of play LiveChannels ");
        }
    }

    /**
     * Builds dateFormat with TIME_PATTERN and creates epgRunnable here, so the Runnable exists
     * before onCreate posts it.
     */
    public M3uTvBoxIjkTvPlayerActivity() {
        new SimpleDateFormat(TIME_PATTERN);
        dateFormat = new SimpleDateFormat(TIME_PATTERN);
        // Every 8000 ms, turns the first EPG entry's start and end times and the current clock,
        // all parsed as HH:mm on the same day, into a progress percentage for progressBar2.
        // Nothing is computed when no channel plays or the EPG list is empty, but the loop still
        // reposts.
        epgRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentChannel != null && epgEntries != null && (!epgEntries.isEmpty())) {
                        Calendar c = Calendar.getInstance();

                        if (epgEntries.get(0).endTime.equalsIgnoreCase(dateFormat.format(c.getTime()))) {
                            Log.d(TAG, "run: update please...");
                        }

                        if (!epgEntries.isEmpty()) {
                            firstStart = String.valueOf(epgEntries.get(0).startTime);
                            currentTimeText = dateFormat.format(c.getTime());
                            firstEnd = String.valueOf(epgEntries.get(0).endTime);

                            Date firstStartDate = dateFormat.parse(firstStart);
                            Date currentTime = dateFormat.parse(currentTimeText);
                            Date firstEndDate = dateFormat.parse(firstEnd);
                            int progress;
                            if ((firstStart.contains("PM") || firstStart.contains("pm"))
                                    && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                // programme started before midnight and now is after midnight
                                long diff = firstStartDate.getTime() - currentTime.getTime();
                                int firstDiffHours = (int) (diff / 3600000L);
                                int firstDiffMinutes = (int) (diff / 60000L) % 60;
                                long firstDiffSeconds = (int) (diff / 1000L) % 60;
                                long currentDiffForCalcWidthInSec = TimeUnit.HOURS.toSeconds(firstDiffHours)
                                        + TimeUnit.MINUTES.toSeconds(firstDiffMinutes) + firstDiffSeconds + 86400L;

                                long diff2 = firstEndDate.getTime() - firstStartDate.getTime();
                                int firstEndHours = (int) (diff2 / 3600000L);
                                int firstEndMinute = (int) (diff2 / 60000L) % 60;
                                long firstEndSecond = (int) (diff2 / 1000L) % 60;
                                long finalVal = (TimeUnit.HOURS.toSeconds(firstEndHours)
                                        + TimeUnit.MINUTES.toSeconds(firstEndMinute) + firstEndSecond + 86400L) * 1000L;

                                long finalCurValue = currentDiffForCalcWidthInSec * 1000L;
                                progress = progressCalculator.progressPercent(finalCurValue, finalVal);
                            } else {
                                // Computes the time elapsed since the programme began and the
                                // programme's length. Each is split into hours, minutes and
                                // seconds and recombined in milliseconds, which drops any
                                // sub-second part. For start 20:00, end 21:00 and now 20:15,
                                // progressPercent receives 900000 and 3600000.
                                long diff2 = currentTime.getTime() - firstStartDate.getTime();
                                int firstDiffHours = (int) (diff2 / 3600000L);
                                int firstDiffMinutes = (int) (diff2 / 60000L) % 60;
                                long firstDiffSeconds = (int) (diff2 / 1000L) % 60;

                                long currentDiffForCalcWidthInSec = TimeUnit.HOURS.toSeconds(firstDiffHours)
                                        + TimeUnit.MINUTES.toSeconds(firstDiffMinutes) + firstDiffSeconds;

                                long diff = firstEndDate.getTime() - firstStartDate.getTime();
                                int firstEndHours = (int) (diff / 3600000L);
                                int firstEndMinute = (int) (diff / 60000L) % 60;
                                long firstEndSecond = (int) (diff / 1000L) % 60;

                                long finalVal = (TimeUnit.HOURS.toSeconds(firstEndHours)
                                        + TimeUnit.MINUTES.toSeconds(firstEndMinute) + firstEndSecond) * 1000L;
                                long finalCurValue = currentDiffForCalcWidthInSec * 1000L;

                                // A negative length means the end time is earlier in the day than
                                // the start. Lenient SimpleDateFormat reads "24:00" as the next
                                // day's midnight, so the total is the time to midnight plus the
                                // time after it: start 23:30 and end 00:30 give 30 + 30 minutes,
                                // 3600000 ms.
                                if (finalVal < 0L) {
                                    // programme runs past midnight
                                    Date firstTime1 = dateFormat.parse("24:00");
                                    Date firstTime2 = dateFormat.parse("00:00");

                                    long diffFirst = firstTime1.getTime() - firstStartDate.getTime();
                                    long wholeRemaining = firstEndDate.getTime() - firstTime2.getTime() + diffFirst;

                                    progress = progressCalculator.progressPercent(finalCurValue, wholeRemaining);
                                } else {
                                    progress = progressCalculator.progressPercent(finalCurValue, finalVal);
                                }
                            }
                            progressBar2.setProgress(progress);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Reposts even after an exception, so a bad EPG entry does not stop the loop; only
                // destroyed ends it.
                if (!destroyed)
                    new Handler().postDelayed(epgRunnable, 8000);
            }
        };
    }

    /**
     * Shows a search dialog with the TV or standard layout and a transparent window background.
     * Searching with blank or whitespace-only text shows a toast and keeps the dialog open;
     * otherwise the dialog closes and search runs on the typed text.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            else
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);

            final EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
            Button search = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancel = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchText != null && searchText.getText().toString().trim().isEmpty()) {

                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        search(searchText.getText().toString(), screenHeight);
                    }

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filters allChannels into visibleChannels by a case-insensitive substring match on
     * channel.id: key "news" keeps a channel whose id is "NEWS1". visibleChannels is refilled in
     * place, so the adapter shows the result after the notify. allChannels is untouched, so
     * another category pick brings back the full list. An empty key leaves the list as it was.
     */
    private void search(String key, int screenHeight) {
        try {
            if (key.length() == 0)
                return;

            visibleChannels.clear();
            for (Channel channel : allChannels) {
                if (channel.id.toLowerCase().contains(key.toLowerCase())) {
                    visibleChannels.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds DataStore.favouriteIds from the favourites store, keeping the names of channels
     * whose key has the current serverUrl prefix and whose id is in Channel.channelMap. Only
     * "yes", in any letter case, also notifies the adapter and redraws the channel list; any other
     * value, as in onCreate before the adapter exists, skips that step.
     */
    public final void updateFavouriteNames(String forceUpdate) {
        try {
            if (favouritesStore != null) {
                DataStore.favouriteIds.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");

                Vector<String> itemList = favouritesStore.getAll();

                for (String favouriteChannelId : itemList) {
                    try {
                        if (favouriteChannelId.startsWith(AppConstants.serverUrl)) {
                            if (Channel.channelMap.get(favouriteChannelId.substring(AppConstants.serverUrl.length())) != null) {
                                DataStore.favouriteIds.add(Channel.channelMap.get(favouriteChannelId.substring(AppConstants.serverUrl.length())).name);
                                Log.d(TAG, "updateFavouriteChNameList: please...");

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (forceUpdate.equalsIgnoreCase("yes")) {

                Log.d(TAG, "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the base context through LocaleContextWrapper before onCreate runs, so every resource
     * lookup in this activity goes through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * Request code 12219 restarts the current channel when its result returns; other codes are
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    /**
     * Marks the activity destroyed so the clock and EPG loops stop reposting, then stops playback
     * before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Drops any pending retry and stops playback while paused; onRestart later replays
     * currentChannel.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(retryRunnable);
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
        Log.d(TAG, "onRestart: called");
    }

    /**
     * Stops any playing stream, sets the resolved URI with the same User-Agent header that
     * resolveUrl sends, and starts playback. Runs on the UI thread, posted by StreamUrlResolver.
     */
    private void playFinalUrl(final String channelUrl) {
        try {
            if (this.videoView.isPlaying()) {
                this.videoView.stopPlayback();
            }

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("User-Agent", "drydenting");

            this.videoView.setVideoURI(Uri.parse(channelUrl), headerMap);

            this.videoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request with redirects off. Status 200 returns the URL unchanged; 301, 302 and 303
     * return the Location header, and a path starting with "/" is joined to the original protocol
     * and authority. Only one hop is followed; any other status or an exception returns finalUrl
     * unchanged from its initial value. It blocks on the network, so it runs only from
     * StreamUrlResolver on a worker thread.
     */
    private String resolveUrl(String initialUrl) {
        String finalUrl = "";

        try {
            URL url = new URL(initialUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", "drydenting");
            // With automatic following off, 3xx responses reach the switch below, including
            // redirects between http and https, which HttpURLConnection does not follow on its
            // own.
            con.setInstanceFollowRedirects(false);
            con.connect();
            con.setReadTimeout(5 * 1000);

            int status = con.getResponseCode();
            Log.v(TAG, " - Status: " + status);

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    finalUrl = initialUrl;
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:

                    // relative redirect support
                    String redirectUrl = con.getHeaderField("Location");

                    // A relative Location such as /live/stream keeps the original scheme and host:
                    // protocol, then "://", then authority (host and port), then the path.
                    if (redirectUrl.startsWith("/")) {
                        URL originalUrl = url;
                        redirectUrl = originalUrl.getProtocol() + "://" + originalUrl.getAuthority() + redirectUrl;
                    }

                    finalUrl = redirectUrl;
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }

            // Releases the connection after the status and header are read; the body is never
            // read.
            con.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return finalUrl;
    }

}
