package com.calretec.link4k;

import com.android.volley.Request;

import com.google.android.exoplayer2.Player;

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
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import app.base.BaseActivity;
import app.livetv.listeners.CategoryKeyListener;

import app.ui.LocaleContextWrapper;
import app.ui.PlayerEventListener;
import app.ui.ExoTrackListener;
import app.ui.EpgListingCallback;
import app.ui.ErrorPrinter;
import app.ui.EpgResponseListener;
import app.ui.XExoPlayerErrorListener;
import app.ui.SearchClickListener;
import app.ui.ExoPlayerDialogDismissListener;
import app.ui.PlayerEpgListener;
import app.ui.PlayerErrorListener;
import app.ui.PlayerEpgDetailListener;
import app.ui.XPlayerErrorListener;
import app.ui.TrackOption;
import app.ui.AppConstants;
import app.ui.DataStore;

import app.adapter.ChannelAdapter2;
import app.adapter.ShortEpgTvAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.CategoryItemAdapter;
import app.adapter.TextItemAdapter;

import app.model.ChannelCategory;
import app.model.ChannelItem;
import app.model.EpgEntry2;

import app.storage.FavouritesStore;
import app.storage.HistoryStore;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class XExoPlayerM3UActivity extends BaseActivity {

    private static final String TAG = "XExoPlayerM3UActivity";

    /**
     * Screen size in pixels, written in onCreate and snapped to common TV sizes there. For
     * example, a reported height of 1200 becomes 1080 and a width of 1300 becomes 1280. Values
     * outside the snap ranges are kept as reported.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so one store outlives a single activity instance; onCreate creates it only while it
     * is still null, and refreshFavourites skips the rebuild when it is null.
     */
    public static FavouritesStore favouriteStore = null;
    /**
     * Patterns shared by dateFormat, timeFormat, the EPG time parsers and, on API 26 and up, the
     * java.time formatters built in onCreate. Start and end times from EPG entries must match
     * timePattern for parsing to succeed.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Together with epgHideRequested this is the debounce state for the EPG preview: each up or
     * down key refreshes the time, and epgSampleRunnable waits until it is more than 500 ms old.
     */
    public long lastKeyTime;
    public String epgKey;
    public boolean epgHideRequested;
    public TextView resolutionText;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImage;
    /**
     * Debounce time for category selection, read by categorySampleRunnable together with
     * categoryHideRequested.
     */
    public long lastCategoryTime;
    public ImageView playingSampleImage;
    public boolean categoryHideRequested;
    /**
     * Debounce time for channel changes, read by playingSampleRunnable together with
     * channelHideRequested.
     */
    public long lastChannelTime;
    /**
     * Row of the category list: 0 stands for favourites, 1 for recents, and any n of 2 or more
     * maps to DataStore.favorites.get(n - 2).
     */
    public int categoryIndex;
    public boolean channelHideRequested;
    public TextView viewingProgramText;
    public boolean destroyed;
    public SeekBar progressBar;
    /**
     * Uptime of the last time the channel info panel was shown or extended; infoHideRunnable hides
     * the panel once this is more than 5 seconds old.
     */
    public long lastInfoTouchTime;
    public TextView viewingDescText;
    public TextView currentProgramTimeText;
    public TextView nextFullProgramText;
    public RelativeLayout categoryListLayout;
    public TextView nextProgramTimeText;
    public ListView categoryList;
    /**
     * Gates playback: StreamResolver prepares the player only while this is true, so a resolve
     * that ends after onPause leaves the player idle.
     */
    public boolean resumed;
    public ListView channelList;
    public SimpleExoPlayer player;
    public ChannelAdapter2 channelAdapter;
    public SurfaceView surfaceView;
    public DefaultTrackSelector trackSelector;
    public TextView viewingChannelText;
    public ArrayList<TrackOption> catalogItems;
    public ImageView channelLogo;
    public ArrayList<TrackOption> featuredItems;
    public TextView channelNameText;
    public ArrayList<TrackOption> categoryItems;
    public TextView channelProgramText;
    public ListView shortEpgList;
    public View channelInfoLayout;
    public ShortEpgAdapter epgAdapter;
    public SeekBar bottomProgressBar;
    public ShortEpgTvAdapter epgTvAdapter;
    public LinearLayout forwardBackwardLayout;
    public TextView secondsForwardText;
    public RequestQueue requestQueue;
    /**
     * Seek offsets shown in the forward/backward panel; in this class they are only reset to zero,
     * in onCreate and by forwardHideRunnable.
     */
    public int forwardSeconds;
    public ZoneId zoneId;
    public int backwardSeconds;
    public ZoneId zoneIdDefault;
    public boolean forwardHideRequested;
    public DateTimeFormatter timeFormatter;
    public ProgressCalculator progressCalculator;
    public DateTimeFormatter dateFormatter;
    public TextView categoryText;
    public String currentDateText;
    public TextView clockText;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /**
     * Both calendars are set to the current time by each requestShortEpg variant just before its
     * request is queued.
     */
    public Calendar requestCalendar;
    public RelativeLayout videoViewLayout;
    public Calendar lastCalendar;
    /**
     * Switches key and click handling: in full screen, up and down change the channel and the
     * lists lose focus, while otherwise they move through the lists.
     */
    public boolean fullScreen;
    /**
     * The channel that playChannel last started; selectedChannel, by contrast, follows the
     * highlighted row in channelList.
     */
    public ChannelItem currentChannel;
    /**
     * These cached EPG fields are set to null by requestShortEpg and requestShortEpgLegacy before
     * every request.
     */
    public String cachedStartTime;
    public ChannelItem selectedChannel;
    public String cachedNowTime;
    public String username;
    public String cachedEndTime;
    public String password;
    public String cachedTitle;
    public String cachedDescription;
    public String cachedSubtitle;
    public RelativeLayout topLayout;
    public String epgTitle;
    /**
     * Stays false until the category list's first selection callback, which only arms it, so the
     * initial selection does not reload the channels that showCategories already loaded.
     */
    public boolean categoryReady;
    public String epgNowTime;
    public HistoryStore recentStore;
    public TextView channelsCountText;
    public String epgEndTime;
    public UiModeManager uiModeManager;
    public String epgLabel;
    public ImageView epgSampleImage;
    /**
     * Denominator of the "(position / count)" text, set whenever channelItems is refilled.
     */
    public int channelCount;
    /**
     * Marker strings put in lastKeyAction by the channel list key listener, so that
     * epgSampleRunnable can tell whether the last move was down or up.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    public String lastKeyAction = "";
    /**
     * Debounced EPG preview for the highlighted channel: it runs after the up or down keys on
     * channelList and sends a short EPG request once the keys have been idle for over 500 ms.
     */
    public Runnable epgSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms while keys are still coming. Example: with presses at 0 and
                // 300 ms, a check at 800 ms sees 500 ms and reposts, and the check at 900 ms sees
                // 600 ms and goes on.
                if ((SystemClock.uptimeMillis() - lastKeyTime) <= 500) {
                    if (!epgHideRequested) {
                        new Handler().postDelayed(epgSampleRunnable, 100);
                    }
                    return;
                }
                // Set before the work, so a pending repost cannot start a second poll loop; the
                // key listener sets it back to false only when the preview image is hidden.
                epgHideRequested = true;
                epgSampleImage.setVisibility(View.GONE);
                try {
                    int itemPosition;
                    // After a down key the position is checked against the upper bound only, and
                    // after an up key against zero only.
                    if (lastKeyAction.equals(keyDownAction)) {
                        if (channelList == null) {
                            return;
                        }
                        itemPosition = channelList.getSelectedItemPosition();
                        // Devices with API 26 or higher use requestShortEpgPlain and older ones
                        // use requestShortEpgAlt; the URL is the same and only the response and
                        // error listeners differ.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (channelItems == null) {
                                return;
                            }
                            // An empty list or a position past the end stops the request, so get()
                            // below is not called with an out-of-range index in that case.
                            if (channelItems.isEmpty() || (itemPosition >= channelItems.size())) {
                                return;
                            }
                            // Short EPG query for the channel's stream id, limited to 50 entries,
                            // with the account name and password as query parameters.
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + channelItems.get(itemPosition).streamId + "&limit=50";
                            requestShortEpgPlain(XExoPlayerM3UActivity.this, url, channelItems.get(itemPosition));
                        } else {
                            if (channelItems == null) {
                                return;
                            }
                            if (channelItems.isEmpty() || (itemPosition >= channelItems.size())) {
                                return;
                            }
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + channelItems.get(itemPosition).streamId + "&limit=50";
                            requestShortEpgAlt(XExoPlayerM3UActivity.this, url, channelItems.get(itemPosition));
                        }
                    } else {
                        if (channelList == null) {
                            return;
                        }
                        itemPosition = channelList.getSelectedItemPosition();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (channelItems == null) {
                                return;
                            }
                            if (channelItems.isEmpty()) {
                                return;
                            }
                            // getSelectedItemPosition returns -1 when no row is selected, so that
                            // case stops here before get() is called.
                            if (itemPosition < 0) {
                                return;
                            }
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + channelItems.get(itemPosition).streamId + "&limit=50";
                            requestShortEpgPlain(XExoPlayerM3UActivity.this, url, channelItems.get(itemPosition));
                        } else {
                            if (channelItems == null) {
                                return;
                            }
                            if (channelItems.isEmpty()) {
                                return;
                            }
                            if (itemPosition < 0) {
                                return;
                            }
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + channelItems.get(itemPosition).streamId + "&limit=50";
                            requestShortEpgAlt(XExoPlayerM3UActivity.this, url, channelItems.get(itemPosition));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex0) {
                ex0.printStackTrace();
            }
        }
    };
    /**
     * Debounced EPG fetch for the channel now playing: playChannel shows playingSampleImage and
     * posts this, and the request goes out once channel changes have paused for over 500 ms.
     */
    public Runnable playingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastChannelTime) <= 500) {
                    if (!channelHideRequested) {
                        new Handler().postDelayed(playingSampleRunnable, 100);
                    }
                    return;
                }
                channelHideRequested = true;
                playingSampleImage.setVisibility(View.GONE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Uses currentChannel, not the highlighted row, so the EPG follows what is
                        // playing even while the user browses.
                        String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + currentChannel.streamId + "&limit=50";
                        requestShortEpg(XExoPlayerM3UActivity.this, url, currentChannel);
                    } else {
                        String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + currentChannel.streamId + "&limit=50";
                        requestShortEpgLegacy(XExoPlayerM3UActivity.this, url, currentChannel);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex0) {
                ex0.printStackTrace();
            }
        }
    };
    /**
     * Backing list for channelAdapter, handed to it in showCategories. Every change must be
     * followed by notifyDataSetChanged, and indexes such as channelIndex point into its current
     * contents.
     */
    public Vector<ChannelItem> channelItems = new Vector<>();
    public Handler handler = new Handler();
    /**
     * Newest StreamResolver, set in playChannel. A resolver whose UI callback finds that another
     * resolver has replaced it returns without touching the player.
     */
    private StreamResolver activeResolver;
    /**
     * Plays currentChannel again; playChannel removes any pending post of it from handler before
     * starting a new stream.
     */
    public Runnable playChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Index in channelItems of the channel playing from the list, or -1 before any. onKeyDown
     * moves it for channel up and down in full screen, and exitFullScreen uses it to restore the
     * list selection.
     */
    public int channelIndex = -1;
    /**
     * Set when a long press opens the favourites dialog and cleared by that dialog's buttons;
     * while it is set, channelList clicks are ignored.
     */
    public boolean longPressing = false;
    /**
     * favouritesMode and recentsMode tell the long-press dialog which list is on screen: remove
     * from favourites, remove from recents, or toggle favourite.
     */
    public boolean favouritesMode = false;
    public boolean recentsMode = false;
    public String selectedChannelName = "";
    /**
     * One-based position of the highlighted channel, shown as the numerator of the count text.
     */
    public int channelPosition = 0;
    /**
     * Debounced reload of channelItems for the category at categoryIndex; the category selection
     * listener starts it, and it acts once selection has been idle for over 500 ms.
     */
    public Runnable categorySampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastCategoryTime) <= 500) {
                    if (!categoryHideRequested) {
                        new Handler().postDelayed(categorySampleRunnable, 100);
                    }
                    return;
                }
                categoryHideRequested = true;
                sampleImage.setVisibility(View.GONE);
                try {
                    // Category changes are not applied in full screen, so the playing list stays
                    // as it is.
                    if (fullScreen) {
                        return;
                    }
                    // Cleared first so that each branch below refills it from scratch; for a
                    // locked category the list stays empty until the PIN dialog fills it.
                    channelItems.clear();
                    // Favourites are rebuilt from the store, and DataStore.favouriteIds is rebuilt
                    // with them so the names stay in step with the list shown.
                    if (categoryIndex == 0) {
                        DataStore.favouriteIds.clear();
                        favouritesMode = true;
                        recentsMode = false;
                        Vector<String> freshData = favouriteStore.getAll();
                        for (Iterator<String> iter = freshData.iterator(); iter.hasNext(); ) {
                            try {
                                String CH = iter.next();
                                if (CH.startsWith(AppConstants.serverUrl)) {
                                    // channelsByName is the static map on ChannelItem, reached
                                    // through currentChannel, so the lookup works even when
                                    // currentChannel is null. Entries stored for another server
                                    // URL fail startsWith and are skipped.
                                    if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                        channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                        DataStore.favouriteIds.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())).name);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    } else if (categoryIndex == 1) {
                        favouritesMode = false;
                        recentsMode = true;
                        Vector<String> freshData = recentStore.getAll();
                        for (int i = freshData.size() - 1; i >= 0; i--) {
                            String CH = freshData.get(i);
                            if (CH.startsWith(AppConstants.serverUrl)) {
                                if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                    channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                }
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    } else {
                        favouritesMode = false;
                        recentsMode = false;
                        Log.d(TAG, "run: else called...");
                        // Rows 0 and 1 are favourites and recents, so row 2 maps to
                        // DataStore.favorites index 0.
                        ChannelCategory categoryItem = DataStore.favorites.get(categoryIndex - 2);
                        // Categories that CategoryKeyListener.isAdult reports are not loaded here;
                        // showLockDialog adds their channels only after the correct PIN.
                        if (CategoryKeyListener.isAdult(categoryItem.name)) {
                            showLockDialog(categoryItem);
                        } else {
                            channelItems.addAll(categoryItem.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                // The first channel becomes selectedChannel, matching the setSelection(0) calls
                // above.
                try {
                    if (!channelItems.isEmpty()) {
                        selectedChannel = channelItems.get(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // The numerator is the channelPosition left from the last selection callback,
                    // while the count is the new list size.
                    channelCount = channelItems.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex0) {
                ex0.printStackTrace();
            }
        }
    };
    /**
     * Writes the current HH:mm into clockText and reposts itself every 20 seconds until destroyed
     * is set.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(simpleDateFormat.format(calendar.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };
    public boolean infoHidden = false;
    /**
     * Hides the channel info panel once it has gone untouched for more than 5 seconds, polling
     * once a second; showChannelInfo and the full-screen code start it.
     */
    public Runnable infoHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: if lastInfoTouchTime was refreshed 3 seconds ago the check fails, and
                // with infoHidden still false the runnable polls again a second later.
                if ((SystemClock.uptimeMillis() - lastInfoTouchTime) > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(infoHideRunnable, 1000);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Closes the seek panel: it zeroes both seek counters, hides forwardBackwardLayout and shows
     * the channel info panel in its place.
     */
    public Runnable forwardHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - 0) > 1000) {
                    forwardHideRequested = true;
                    if (secondsForwardText != null) {
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo(XExoPlayerM3UActivity.this);
                    }
                } else {
                    if (!forwardHideRequested) {
                        new Handler().postDelayed(forwardHideRunnable, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Short EPG entries shown by the EPG adapter built in onCreate; entry 0 is the programme whose
     * end time and progress epgRefreshRunnable checks.
     */
    public Vector<EpgEntry2> epgEntries = new Vector<>();
    public String cachedEpgTitle = null;
    public String cachedEpgDesc = null;
    /**
     * Parsing HH:mm text yields a Date on one fixed day, so subtracting two parsed times gives a
     * duration within a day. That is why the code below handles programmes that cross midnight
     * apart.
     */
    public SimpleDateFormat epgTimeParser = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);
    /**
     * Every 8 seconds, it asks for fresh EPG when the first entry has reached its end time and
     * redraws the bottom progress bar. onCreate starts the loop 3 seconds after launch.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((currentChannel != null) && (epgEntries != null) && !epgEntries.isEmpty()) {
                    Calendar cal = Calendar.getInstance();
                    // Text comparison at minute precision: when the end time of entry 0 equals the
                    // current HH:mm, a new short EPG is requested so the next programme takes its
                    // place.
                    if (epgEntries.get(0).endTime.equalsIgnoreCase(epgTimeFormat.format(cal.getTime()))) {
                        Log.d(TAG, "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + currentChannel.streamId + "&limit=50";
                            requestShortEpg(XExoPlayerM3UActivity.this, url, currentChannel);
                        } else {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg" + "&stream_id=" + currentChannel.streamId + "&limit=50";
                            requestShortEpgLegacy(XExoPlayerM3UActivity.this, url, currentChannel);
                        }
                    }
                    // The progress below is worked out from the old entries; the refreshed list
                    // only counts on a later pass.
                    if (!epgEntries.isEmpty()) {
                        epgTitle = String.valueOf(epgEntries.get(0).startTime);
                        epgNowTime = epgTimeFormat.format(cal.getTime());
                        epgEndTime = String.valueOf(epgEntries.get(0).endTime);
                        Date epgTitleTime = epgTimeFormat.parse(epgTitle);
                        Date epgNowTimeTime = epgTimeFormat.parse(epgNowTime);
                        Date epgEndTimeTime = epgTimeFormat.parse(epgEndTime);
                        int progress;
                        // Taken when the start text has PM and the current text has AM. Elapsed
                        // time is one day minus the gap from now back to the start, and one day is
                        // added to the programme length.
                        if ((epgTitle.contains("PM") || epgTitle.contains("pm")) && (epgNowTime.contains("AM") || epgNowTime.contains("am"))) {
                            // programme started before midnight and is still running after it
                            long diff = epgTitleTime.getTime() - epgNowTimeTime.getTime();
                            int hours = (int) (diff / 3600000L);
                            int minutes = (int) (diff / 60000L) % 60;
                            long seconds = (int) (diff / 1000L) % 60;
                            long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                            diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                            hours = (int) (diff / 3600000L);
                            minutes = (int) (diff / 60000L) % 60;
                            seconds = (int) (diff / 1000L) % 60;
                            long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;
                            progress = progressCalculator.progressPercent(elapsedSeconds * 1000L, totalMillis);
                        } else {
                            // Normal case. Example: start 20:00, now 20:45, end 21:30 gives 2,700
                            // elapsed seconds and a total of 5,400,000 ms, so progressCalculator
                            // receives 2,700,000 and 5,400,000. The hour, minute and second split
                            // rebuilds the difference to whole seconds.
                            long diff = epgNowTimeTime.getTime() - epgTitleTime.getTime();
                            int hours = (int) (diff / 3600000L);
                            int minutes = (int) (diff / 60000L) % 60;
                            long seconds = (int) (diff / 1000L) % 60;
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                            hours = (int) (diff / 3600000L);
                            minutes = (int) (diff / 60000L) % 60;
                            seconds = (int) (diff / 1000L) % 60;
                            long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;
                            long elapsedMillis = elapsedSeconds * 1000L;
                            // A negative total means the end time is earlier in the day than the
                            // start. Example: start 23:30, end 00:30 gives -82,800,000 ms.
                            if (totalMillis < 0L) {
                                // programme ends after midnight
                                Date midnight = epgTimeFormat.parse("24:00");
                                Date dayStart = epgTimeFormat.parse("00:00");
                                long beforeMidnight = midnight.getTime() - epgTitleTime.getTime();
                                long span = epgEndTimeTime.getTime() - dayStart.getTime() + beforeMidnight;
                                progress = progressCalculator.progressPercent(elapsedMillis, span);
                            } else {
                                progress = progressCalculator.progressPercent(elapsedMillis, totalMillis);
                            }
                        }
                        // Only the bottom bar is set here; updateEpgProgress sets both bars.
                        bottomProgressBar.setProgress(progress);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The repost sits outside the try, so the 8-second loop continues after an exception,
            // until onDestroy sets destroyed.
            if (!destroyed) {
                new Handler().postDelayed(epgRefreshRunnable, 8000);
            }
        }
    };

    /**
     * Queues a Volley GET for the short EPG at url, with PlayerEpgDetailListener handling the
     * reply for channelItem and XPlayerErrorListener handling failures. playingSampleRunnable and
     * epgRefreshRunnable use it below API 26.
     */
    public static void requestShortEpgLegacy(XExoPlayerM3UActivity activity, String url, ChannelItem channelItem) {
        // All four request methods lock the activity, so their field resets and request setup do
        // not interleave.
        synchronized (activity) {
            try {
                activity.lastCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                // Records the date of this request in datePattern form.
                activity.currentDateText = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                // The queue is created lazily by whichever request method runs first, and all of
                // them share it.
                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                // The previous channel's cached EPG text is cleared before the reply arrives, so
                // stale values are not shown in between.
                activity.cachedStartTime = null;
                activity.cachedNowTime = null;
                activity.cachedEndTime = null;
                activity.cachedTitle = null;
                activity.cachedDescription = null;
                activity.cachedSubtitle = null;
                activity.epgLabel = "";

                StringRequest jsonEpgRequest = new StringRequest(Request.Method.GET, url, new PlayerEpgDetailListener(activity, channelItem), new XPlayerErrorListener(activity));
                // Volley's policy with a 4,000 ms first timeout, one retry and a backoff
                // multiplier of 1.0, so the retry gets 8,000 ms. At most two attempts are made.
                jsonEpgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
                // Caching is turned off so each request reaches the server and the EPG stays
                // current.
                jsonEpgRequest.setShouldCache(false);
                activity.requestQueue.add(jsonEpgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the channel info panel and starts infoHideRunnable, or, when the panel is already
     * visible, only refreshes the touch time so the hide is put off.
     */
    public static void showChannelInfo(XExoPlayerM3UActivity activity) {
        try {
            // A visible panel already has a hide poll running, so posting another one is not
            // needed.
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.lastInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                activity.infoHidden = false;
                Handler infoHideHandler = new Handler();
                infoHideHandler.postDelayed(activity.infoHideRunnable, 1000);
                activity.lastInfoTouchTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Variant used by epgSampleRunnable on API 26 and up for the highlighted channel;
     * EpgResponseListener and XExoPlayerErrorListener handle the reply and any failure.
     */
    public static void requestShortEpgPlain(XExoPlayerM3UActivity activity, String url, ChannelItem channelItem) {
        synchronized (activity) {
            try {
                activity.lastCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.currentDateText = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                // Only the preview fields cachedEpgTitle and cachedEpgDesc are reset; the
                // now-playing cached fields are left as they are.
                activity.cachedEpgTitle = null;
                activity.cachedEpgDesc = null;
                activity.epgLabel = "";

                StringRequest jsonEpgRequest = new StringRequest(Request.Method.GET, url, new EpgResponseListener(activity, channelItem), new XExoPlayerErrorListener(activity));
                jsonEpgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
                jsonEpgRequest.setShouldCache(false);
                activity.requestQueue.add(jsonEpgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Variant used by epgSampleRunnable below API 26, with PlayerEpgListener and
     * PlayerErrorListener; otherwise the same as requestShortEpgPlain.
     */
    public static void requestShortEpgAlt(XExoPlayerM3UActivity activity, String url, ChannelItem channelItem) {
        synchronized (activity) {
            try {
                activity.lastCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.currentDateText = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.cachedEpgTitle = null;
                activity.cachedEpgDesc = null;
                activity.epgLabel = "";

                StringRequest jsonEpgRequest = new StringRequest(Request.Method.GET, url, new PlayerEpgListener(activity, channelItem), new PlayerErrorListener(activity));
                jsonEpgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
                jsonEpgRequest.setShouldCache(false);
                activity.requestQueue.add(jsonEpgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Computes the progress through entry with the same arithmetic as epgRefreshRunnable and
     * writes it to both progressBar and bottomProgressBar. Parse failures are caught and leave
     * both bars unchanged.
     */
    public static void updateEpgProgress(XExoPlayerM3UActivity activity, EpgEntry2 entry) {
        try {
            Calendar cal = Calendar.getInstance();
            activity.epgTitle = String.valueOf(entry.startTime);
            activity.epgNowTime = activity.epgTimeFormat.format(cal.getTime());
            activity.epgEndTime = String.valueOf(entry.endTime);
            Date epgTitleTime = activity.epgTimeFormat.parse(activity.epgTitle);
            Date epgNowTimeTime = activity.epgTimeFormat.parse(activity.epgNowTime);
            Date epgEndTimeTime = activity.epgTimeFormat.parse(activity.epgEndTime);
            int progress;
            // Same day-wrap branch as in epgRefreshRunnable, keyed on PM in the start text and AM
            // in the current text.
            if ((activity.epgTitle.contains("PM") || activity.epgTitle.contains("pm")) && (activity.epgNowTime.contains("AM") || activity.epgNowTime.contains("am"))) {
                long diff = epgTitleTime.getTime() - epgNowTimeTime.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                hours = (int) (diff / 3600000L);
                minutes = (int) (diff / 60000L) % 60;
                seconds = (int) (diff / 1000L) % 60;
                long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;
                progress = activity.progressCalculator.progressPercent(elapsedSeconds * 1000L, totalMillis);
            } else {
                long diff = epgNowTimeTime.getTime() - epgTitleTime.getTime();
                int hours = (int) (diff / 3600000L);
                int minutes = (int) (diff / 60000L) % 60;
                long seconds = (int) (diff / 1000L) % 60;
                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                hours = (int) (diff / 3600000L);
                minutes = (int) (diff / 60000L) % 60;
                seconds = (int) (diff / 1000L) % 60;
                long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;
                long elapsedMillis = elapsedSeconds * 1000L;
                if (totalMillis < 0L) {
                    Date midnight = activity.epgTimeFormat.parse("24:00");
                    Date dayStart = activity.epgTimeFormat.parse("00:00");
                    long beforeMidnight = midnight.getTime() - epgTitleTime.getTime();
                    long span = epgEndTimeTime.getTime() - dayStart.getTime() + beforeMidnight;
                    progress = activity.progressCalculator.progressPercent(elapsedMillis, span);
                } else {
                    progress = activity.progressCalculator.progressPercent(elapsedMillis, totalMillis);
                }
            }
            // Both bars are written, unlike epgRefreshRunnable, which writes only the bottom one.
            activity.progressBar.setProgress(progress);
            activity.bottomProgressBar.setProgress(progress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Computes progress for channelItem's entry and writes it to progressBar; nothing happens when
     * channelItem is null.
     */
    public static void updateChannelProgress(XExoPlayerM3UActivity activity, EpgEntry2 entry, ChannelItem channelItem) {
        if (channelItem != null) {
            try {
                Calendar cal = Calendar.getInstance();
                activity.epgTitle = String.valueOf(entry.startTime);
                activity.epgNowTime = activity.epgTimeFormat.format(cal.getTime());
                activity.epgEndTime = String.valueOf(entry.endTime);
                Date epgTitleTime = activity.epgTimeFormat.parse(activity.epgTitle);
                Date epgNowTimeTime = activity.epgTimeFormat.parse(activity.epgNowTime);
                Date epgEndTimeTime = activity.epgTimeFormat.parse(activity.epgEndTime);
                if ((activity.epgTitle.contains("PM") || activity.epgTitle.contains("pm")) && (activity.epgNowTime.contains("AM") || activity.epgNowTime.contains("am"))) {
                    long diff = epgTitleTime.getTime() - epgNowTimeTime.getTime();
                    int hours = (int) (diff / 3600000L);
                    int minutes = (int) (diff / 60000L) % 60;
                    long seconds = (int) (diff / 1000L) % 60;
                    long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                    diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                    hours = (int) (diff / 3600000L);
                    minutes = (int) (diff / 60000L) % 60;
                    seconds = (int) (diff / 1000L) % 60;
                    long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L) * 1000L;
                    int progress = activity.progressCalculator.progressPercent(elapsedSeconds * 1000L, totalMillis);
                    // On this day-wrap branch the bar is set but channelItem.progress is left
                    // unchanged.
                    activity.progressBar.setProgress(progress);
                } else {
                    long diff = epgNowTimeTime.getTime() - epgTitleTime.getTime();
                    int hours = (int) (diff / 3600000L);
                    int minutes = (int) (diff / 60000L) % 60;
                    long seconds = (int) (diff / 1000L) % 60;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                    diff = epgEndTimeTime.getTime() - epgTitleTime.getTime();
                    hours = (int) (diff / 3600000L);
                    minutes = (int) (diff / 60000L) % 60;
                    seconds = (int) (diff / 1000L) % 60;
                    long totalMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds) * 1000L;
                    long elapsedMillis = elapsedSeconds * 1000L;
                    int progress;
                    if (totalMillis < 0L) {
                        Date midnight = activity.epgTimeFormat.parse("24:00");
                        Date dayStart = activity.epgTimeFormat.parse("00:00");
                        long beforeMidnight = midnight.getTime() - epgTitleTime.getTime();
                        long span = epgEndTimeTime.getTime() - dayStart.getTime() + beforeMidnight;
                        progress = activity.progressCalculator.progressPercent(elapsedMillis, span);
                    } else {
                        progress = activity.progressCalculator.progressPercent(elapsedMillis, totalMillis);
                    }
                    activity.progressBar.setProgress(progress);
                    // Saves the percentage on the channel item as well as on the bar.
                    channelItem.progress = progress;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Variant used on API 26 and up by playingSampleRunnable and epgRefreshRunnable, with
     * EpgListingCallback and ErrorPrinter; it resets the same now-playing fields as
     * requestShortEpgLegacy.
     */
    public static void requestShortEpg(XExoPlayerM3UActivity activity, String url, ChannelItem channelItem) {
        synchronized (activity) {
            try {
                activity.lastCalendar = Calendar.getInstance();
                activity.requestCalendar = Calendar.getInstance();

                activity.currentDateText = activity.dateFormat.format(activity.requestCalendar.getTime());
                activity.timeFormat.format(activity.requestCalendar.getTime());

                if (activity.requestQueue == null) {
                    activity.requestQueue = Volley.newRequestQueue(activity);
                }

                activity.cachedStartTime = null;
                activity.cachedNowTime = null;
                activity.cachedEndTime = null;
                activity.cachedTitle = null;
                activity.cachedDescription = null;
                activity.cachedSubtitle = null;
                activity.epgLabel = "";

                // The reply is handed to EpgListingCallback for channelItem; the response body is
                // read by that class.
                StringRequest jsonEpgRequest = new StringRequest(Request.Method.GET, url, new EpgListingCallback(activity, channelItem), new ErrorPrinter(activity));
                jsonEpgRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
                jsonEpgRequest.setShouldCache(false);
                activity.requestQueue.add(jsonEpgRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes the video fill the window: the surface and its container get parent size with no
     * margins, the lists give up focus so key presses go to onKeyDown, and the info panel is
     * shown.
     */
    public void enterFullScreen() {
        DisplayMetrics newDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(newDisplayMetrics);
        RelativeLayout.LayoutParams svParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // -1 is MATCH_PARENT for width and height.
        svParams.width = -1;
        svParams.height = -1;
        svParams.alignWithParent = true;
        svParams.leftMargin = 0;
        svParams.topMargin = 0;
        svParams.rightMargin = 0;
        surfaceView.setLayoutParams(svParams);
        // The surface takes focus so D-pad keys no longer move through the channel list while in
        // full screen.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        rlParams.width = -1;
        rlParams.height = -1;
        rlParams.alignWithParent = true;
        rlParams.leftMargin = 0;
        rlParams.topMargin = 0;
        rlParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(rlParams);
        // With both lists unfocusable, up and down reach onKeyDown, where fullScreen turns them
        // into channel up and down.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;
        // Shows the info panel for 5 seconds, or extends its time when it is already up, in the
        // same way as showChannelInfo.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            Handler infoHideHandler = new Handler();
            infoHideHandler.postDelayed(infoHideRunnable, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Returns to the windowed layout: it restores the list selection to the playing channel, sets
     * the preview size by device type, hides the info panel and gives focus back to the channel
     * list.
     */
    public void exitFullScreen() {
        try {
            // channelIndex is -1 before any list click, so the bounds check does not stop a
            // negative index; the try catches what setSelection throws.
            if (channelIndex < channelItems.size()) {
                channelList.setSelection(channelIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices get a 515 by 290 dp preview and others 622 by 350 dp. Example: with density
        // 2.0 these become 1030 by 580 or 1244 by 700 pixels.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            rlParams.width = (int) (515 * metrics.density);
            rlParams.height = (int) (290 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(rlParams);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            rlParams.width = (int) (622 * metrics.density);
            rlParams.height = (int) (350 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(rlParams);
        }
        // The surface gives up focus so D-pad input goes back to the lists.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) videoViewLayout
                    .getLayoutParams();
            rlParams.width = (int) (515 * displayMetrics.density);
            rlParams.height = (int) (290 * displayMetrics.density);
            videoViewLayout.setLayoutParams(rlParams);
        } else {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) videoViewLayout
                    .getLayoutParams();
            rlParams.width = (int) (622 * displayMetrics.density);
            rlParams.height = (int) (350 * displayMetrics.density);
            videoViewLayout.setLayoutParams(rlParams);
        }
        // Focus is restored in this order so that requestFocus on channelList can succeed.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        channelList.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Initial load: it opens the category panel on the first real category, fills channelItems
     * with that category's channels, builds the adapter and starts playing the first channel.
     */
    public final void showCategories() {
        try {
            channelItems.clear();
            categoryListLayout.setVisibility(View.VISIBLE);
            Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.tvlist_zoom_in);
            Animation animBottomUp = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.bottom_up);
            categoryListLayout.startAnimation(animBottomUp);
            categoryList.requestFocus();
            // Row 2 is the first entry after favourites and recents, matching DataStore.favorites
            // index 0 below.
            categoryList.setSelection(2);
            // Throws when DataStore.favorites is empty; the catch then leaves the list empty and
            // nothing plays.
            ChannelCategory categoryItem = DataStore.favorites.get(0);
            channelItems.addAll(categoryItem.channels);
            channelCount = categoryItem.channels.size();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            // Only the row layout differs between TV and other devices; both adapters wrap the
            // same channelItems list.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter2(XExoPlayerM3UActivity.this, com.calretec.link4k.R.layout.text_item_androidtv, channelItems);
            } else {
                channelAdapter = new ChannelAdapter2(XExoPlayerM3UActivity.this, com.calretec.link4k.R.layout.text_item7, channelItems);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            // An empty first category skips playback, so channelIndex stays -1 and the player is
            // not built.
            if (categoryItem.channels != null && !categoryItem.channels.isEmpty()) {
                channelIndex = 0;
                playChannel(categoryItem.channels.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts playback of channelItem: it resolves the stream URL off the UI thread, marks the
     * channel current, schedules the debounced EPG fetch, records it in recents and updates the
     * name and logo. A null channelItem does nothing.
     */
    public void playChannel(ChannelItem channelItem) {
        if (channelItem != null) {
            if (bottomProgressBar != null) {
                bottomProgressBar.setProgress(0);
            }
            {
                // Removes any pending replay posted on handler, so it cannot override this
                // channel.
                handler.removeCallbacks(playChannelRunnable);
                // Stream path is server URL, account name, password and stream id joined with
                // slashes.
                String streamUrl = AppConstants.serverUrl + "/" + username + "/" + password + "/" + channelItem.streamId;
                StreamResolver streamResolver = new StreamResolver(XExoPlayerM3UActivity.this, streamUrl);
                // Set before the thread starts so that, when a previous resolver finishes later,
                // its UI callback sees it has been replaced and drops its URL.
                activeResolver = streamResolver;
                Thread thread = new Thread(streamResolver);
                thread.start();
                Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
                // Set after the thread starts; the resolver uses only its own url, and its UI
                // callback reads the player, surface and resumed flag, not currentChannel.
                currentChannel = channelItem;
                try {
                    // Quick channel changes only push lastChannelTime forward, so
                    // playingSampleRunnable fetches EPG once for the channel reached after the
                    // changes stop.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastChannelTime = SystemClock.uptimeMillis();
                    } else {
                        channelHideRequested = false;
                        new Handler().postDelayed(playingSampleRunnable, 100);
                        lastChannelTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // The recent entry is added before the view updates; a store failure is caught
                    // so the name and logo still change.
                    addRecent(channelItem.name);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                channelNameText.setText(channelItem.number + ". " + channelItem.name);
                // An empty logo URL loads the placeholder drawable directly; otherwise Glide loads
                // the URL and shows the same drawable while loading and on error. A null logoUrl
                // throws and is caught, leaving the old logo.
                try {
                    (channelItem.logoUrl.isEmpty()
                            ? Glide.with(this).load(Integer.valueOf(com.calretec.link4k.R.drawable.placefinal2))
                            : (RequestBuilder) ((RequestBuilder) Glide.with(this)
                            .load(channelItem.logoUrl)
                            .placeholder(com.calretec.link4k.R.drawable.placefinal2))
                            .error(com.calretec.link4k.R.drawable.placefinal2))
                            .into(channelLogo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.d("PlayerDebug", "at the end of play LiveChannels ");
            }
        }
    }

    /**
     * Rebuilds DataStore.favouriteIds from the store. Pass "yes" to also redraw the channel
     * list; any other value only updates the names.
     */
    public final void refreshFavourites(String refresh) {
        try {
            // When no store exists yet, favouriteIds is left as it is, but the redraw below can
            // still run.
            if (favouriteStore != null) {
                DataStore.favouriteIds.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                Vector<String> freshData = favouriteStore.getAll();
                for (Iterator<String> iter = freshData.iterator(); iter.hasNext(); ) {
                    try {
                        String CH = iter.next();
                        // Store keys are server URL plus channel name, so only entries for the
                        // current server whose name is still in channelsByName are kept.
                        if (CH.startsWith(AppConstants.serverUrl)) {
                            if ((ChannelItem.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                DataStore.favouriteIds.add(ChannelItem.channelsByName.get(CH.substring(AppConstants.serverUrl.length())).name);
                                Log.d(TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Callers that have not built channelAdapter yet, such as onCreate, pass "no" so that
            // notifyDataSetChanged is not called.
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + DataStore.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the whole screen: it picks a TV or phone layout, sets window flags, finds the views,
     * creates the stores and formatters, sets up the list listeners, loads the first category
     * through showCategories and starts the EPG refresh loop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a boolean resource and only decides the window flags below; the TV
        // check uses the UI mode and density.
        isTablet = getResources().getBoolean(com.calretec.link4k.R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(com.calretec.link4k.R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(com.calretec.link4k.R.layout.activity_x_exo_player_m3_u);
        }
        // Both paths keep the screen on and request full screen; tablets also hide the action bar
        // and system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Sets the background colour; if findViewById returns null the first call throws, and the
        // catch then calls the same method again on null.
        try {
            topLayout = (RelativeLayout) findViewById(com.calretec.link4k.R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, com.calretec.link4k.R.color.colorSettingBackground));
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, com.calretec.link4k.R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        DisplayMetrics metricsGetDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsGetDisplayMetrics);
        Log.d(TAG, "metrics density: " + metricsGetDisplayMetrics.density);
        WindowManager screenDimens = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenHeight = screenDimens.getDefaultDisplay().getHeight();
        Log.d("XExoPlayerM3UActivity", "Height: " + screenHeight);
        // Height snapping: values between 1000 and 1400 become 1080, and between 650 and 800
        // become 720. Width below uses 1850 to 2000 for 1920 and 1200 to 1350 for 1280.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = screenDimens.getDefaultDisplay().getWidth();
        Log.d("XExoPlayerM3UActivity", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        // Both EPG adapters receive epgEntries itself, so changes to that vector show once the
        // adapter is notified.
        shortEpgList = (ListView) findViewById(com.calretec.link4k.R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metricsGetDisplayMetrics.densityDpi)) {
            epgTvAdapter = new ShortEpgTvAdapter(epgEntries, this);
            shortEpgList.setAdapter(epgTvAdapter);
        } else {
            epgAdapter = new ShortEpgAdapter(epgEntries, this);
            shortEpgList.setAdapter(epgAdapter);
        }
        shortEpgList.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(com.calretec.link4k.R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(com.calretec.link4k.R.id.epg_sample_img);
        viewingProgramText = (TextView) findViewById(com.calretec.link4k.R.id.viewing_channel_program);
        viewingDescText = (TextView) findViewById(com.calretec.link4k.R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(com.calretec.link4k.R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(com.calretec.link4k.R.id.channels_count);
        channelInfoLayout = findViewById(com.calretec.link4k.R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(com.calretec.link4k.R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(com.calretec.link4k.R.id.channel_full_name);
        channelProgramText = (TextView) findViewById(com.calretec.link4k.R.id.channel_full_program);
        categoryText = (TextView) findViewById(com.calretec.link4k.R.id.channels_category);
        currentProgramTimeText = (TextView) findViewById(com.calretec.link4k.R.id.current_program_date_time);
        nextFullProgramText = (TextView) findViewById(com.calretec.link4k.R.id.channel_next_full_program);
        nextProgramTimeText = (TextView) findViewById(com.calretec.link4k.R.id.next_program_date_time);
        // A maximum of 100 means the bars take progress as a percentage from progressCalculator.
        progressBar = (SeekBar) findViewById(com.calretec.link4k.R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        bottomProgressBar = (SeekBar) findViewById(com.calretec.link4k.R.id.progressBar2);
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();
        forwardSeconds = 0;
        backwardSeconds = 0;
        secondsForwardText = (TextView) findViewById(com.calretec.link4k.R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(com.calretec.link4k.R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            username = AppConstants.username;
            password = AppConstants.password;
            favouritesMode = false;
            resumed = true;
            categoryReady = false;
            // The static store is created once and reused by later instances of this activity.
            if (favouriteStore == null) {
                favouriteStore = new FavouritesStore(XExoPlayerM3UActivity.this);
            }
            recentStore = new HistoryStore(XExoPlayerM3UActivity.this);
            // Runs before showCategories builds channelAdapter, so "no" keeps it from touching the
            // adapter.
            refreshFavourites("no");
            surfaceView = (SurfaceView) findViewById(com.calretec.link4k.R.id.surfaceView);
            Log.d(TAG, "onCreate: " + (screenWidth * 9) / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // A tap on the video toggles between the windowed preview and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(com.calretec.link4k.R.id.cat_list);
            channelList = (ListView) findViewById(com.calretec.link4k.R.id.chan_list);
            categoryListLayout = (RelativeLayout) findViewById(com.calretec.link4k.R.id.cat_list_layout);
            sampleImage = (ImageView) findViewById(com.calretec.link4k.R.id.sample_img);
            resolutionText = (TextView) findViewById(com.calretec.link4k.R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(com.calretec.link4k.R.id.video_view_rl);
            // VOD info date time
            try {
                // Shows the time at once, then clockRunnable takes over every 20 seconds.
                clockText = (TextView) findViewById(com.calretec.link4k.R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String TimeW = simpleDateFormat.format(calendar.getTime());
                clockText.setText(TimeW);
                Handler starttime = new Handler();
                starttime.postDelayed(clockRunnable, 20000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            // java.time needs API 26, so zoneId, zoneIdDefault and the DateTimeFormatters stay
            // null on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                zoneId = ZoneId.of(AppConstants.timeZoneId);
                zoneIdDefault = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d(TAG, "onCreate: " + AppConstants.timeZoneId + " " + zoneId + " " + zoneIdDefault);
            }
            // Right on the category list closes the panel and moves focus to the first channel.
            // Returning false lets the list handle the key as well.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.tvlist_zoom_out);
                            Animation animBottomDown = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.bottom_down);
                            categoryListLayout.startAnimation(animBottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Not consuming the key keeps the list's own D-pad handling in place.
                    return false;
                }
            });
            // Up and down on the channel list start the debounced EPG preview for the row that
            // becomes highlighted; returning false lets the list still move its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                                             @Override
                                             public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                 if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                     try {
                                                         ChannelItem selectedCh = selectedChannel;
                                                     } catch (Exception ex) {
                                                         ex.printStackTrace();
                                                     }
                                                 } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                     try {
                                                         // Recorded before the debounce so that
                                                         // epgSampleRunnable picks the bounds check for a
                                                         // downward move.
                                                         lastKeyAction = keyDownAction;
                                                         if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                                             lastKeyTime = SystemClock.uptimeMillis();
                                                         } else {
                                                             epgHideRequested = false;
                                                             new Handler().postDelayed(epgSampleRunnable, 100);
                                                             lastKeyTime = SystemClock.uptimeMillis();
                                                             epgSampleImage.setVisibility(View.VISIBLE);
                                                         }
                                                     } catch (Exception ex) {
                                                         ex.printStackTrace();
                                                     }
                                                 } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                     try {
                                                         lastKeyAction = keyUpAction;
                                                         if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                                             lastKeyTime = SystemClock.uptimeMillis();
                                                         } else {
                                                             epgHideRequested = false;
                                                             new Handler().postDelayed(epgSampleRunnable, 100);
                                                             lastKeyTime = SystemClock.uptimeMillis();
                                                             epgSampleImage.setVisibility(View.VISIBLE);
                                                         }
                                                     } catch (Exception ex) {
                                                         ex.printStackTrace();
                                                     }
                                                 }
                                                 return false;
                                             }
                                         }
            );
            // Cleared before showCategories fills it for the first time.
            channelItems.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metricsGetDisplayMetrics.densityDpi)) {
                // Labels from getFavoriteAndRecentLabels fill the category list; rows 0 and 1 must
                // be favourites and recents for the categoryIndex mapping to hold.
                categoryList.setAdapter(new TextItemAdapter(this, DataStore.getFavoriteAndRecentLabels(), 0));
            } else {
                categoryList.setAdapter(new CategoryItemAdapter(this, DataStore.getFavoriteAndRecentLabels(), 0));
            }
            Log.d(TAG, "Fresh Load: 5");
            // Loads the first category and starts playing it before the selection listeners below
            // are attached.
            showCategories();
            // First EPG progress pass after 3 seconds; it then repeats every 8 seconds.
            new Handler().postDelayed(epgRefreshRunnable, 3000);
            // Moving over categories updates the heading text and, after the first callback,
            // starts the debounced reload in categorySampleRunnable.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");
                        TextView textCategory = (TextView) view.findViewById(com.calretec.link4k.R.id.cat_name);
                        if (textCategory != null && categoryText != null) {
                            // Row 0 is always labelled "Favourite"; other rows copy the text of
                            // the row's cat_name view.
                            categoryText.setText(position == 0 ? "Favourite" : "" + textCategory.getText().toString());
                        }
                        // The first callback after onCreate only sets categoryReady below, so the
                        // list that showCategories loaded is not replaced.
                        if (categoryReady) {
                            categoryIndex = position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryTime = SystemClock.uptimeMillis();
                            } else {
                                categoryHideRequested = false;
                                new Handler().postDelayed(categorySampleRunnable, 100);
                                lastCategoryTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryReady = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // A click in full screen leaves full screen; clicking the channel already playing
            // enters full screen once the player is ready; any other channel is played.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            exitFullScreen();
                        } else if (longPressing) {  // keep the condition to fix double click on longpress
                        } else {
                            ChannelItem newChannel = channelItems.get(position);
                            if (newChannel != null) {
                                if (currentChannel != null) {
                                    // Same-channel test: the numbers match and the current name
                                    // contains the new name, ignoring case, or the names are
                                    // equal. Example: current 12 "News HD" and new 12 "News" count
                                    // as the same.
                                    if ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(newChannel.number) &&
                                            currentChannel.name.toLowerCase().contains(newChannel.name.toLowerCase())) ||
                                            currentChannel.name.equalsIgnoreCase(newChannel.name)) {
                                        // 3: player is ready
                                        if (player.getPlaybackState() == Player.STATE_READY) {
                                            enterFullScreen();
                                        }
                                        return;
                                    }
                                }
                            }
                            Log.d("PlayerDebug", "ijkVideoView Starts ");
                            // channelIndex is updated before playback so that channel up and down
                            // in full screen start from this row.
                            channelIndex = position;
                            ChannelItem item = channelItems.get(position);
                            playChannel(item);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Tracks the highlighted row: it updates selectedChannel, the one-based count text and
            // the channel name shown beside the list.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ChannelItem selected = channelItems.get(position);
                        selectedChannel = selected;
                        // Example: the third row, position 2, shows "(3 / 20)" when the list holds
                        // 20 channels.
                        int nPosition = position + 1;
                        try {
                            channelPosition = nPosition;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ChannelItem asset = selectedChannel;
                        viewingChannelText.setText(selected.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Opens a confirm dialog whose action depends on the list shown: remove from recents,
            // remove from favourites, or add or remove the favourite in a regular category.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    longPressing = true;
                    final ChannelItem item = channelItems.get(position);
                    if (item != null) {
                        selectedChannelName = item.name;
                        final Dialog g = new Dialog(XExoPlayerM3UActivity.this);
                        final View x = getLayoutInflater().inflate(com.calretec.link4k.R.layout.app_fav_dialog, null);
                        g.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        g.setContentView(x);
                        try {
                            g.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        TextView fav_text = (TextView) x.findViewById(com.calretec.link4k.R.id.fav_text);
                        Button ok = (Button) x.findViewById(com.calretec.link4k.R.id.dialog_okay);
                        Button cancel = (Button) x.findViewById(com.calretec.link4k.R.id.dialog_cancel);
                        // recentsMode is tested first, so it wins if both mode flags were ever
                        // set.
                        if (recentsMode) {
                            ok.setText("Remove");
                            fav_text.setText("Do you want to remove channel " + selectedChannelName + " from Recents?");
                            // The dialog cannot be closed by back or by touching outside, so one
                            // of its buttons always runs and clears longPressing.
                            g.setCancelable(false);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes by the same server URL plus name key that
                                        // addRecent stores, then rebuilds the recents list from
                                        // the last stored element to the first.
                                        recentStore.remove(AppConstants.serverUrl + selectedChannelName);
                                        channelItems.clear();
                                        Vector<String> freshData = recentStore.getAll();
                                        for (int i = freshData.size() - 1; i >= 0; i--) {
                                            String CH = freshData.get(i);
                                            if (CH.startsWith(AppConstants.serverUrl)) {
                                                if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                                    channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        try {
                                            channelPosition = 1;
                                            channelCount = channelItems.size();
                                            if (channelsCountText != null) {
                                                // After a removal the count text is written without
                                                // parentheses, and the position resets to 1 to match
                                                // setSelection(0).
                                                channelsCountText.setText(channelPosition + " / " + channelCount);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        longPressing = false;
                                        if (g.isShowing())
                                            g.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressing = false;
                                        if (g.isShowing())
                                            g.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            if (favouritesMode) {
                                ok.setText("Remove");
                                fav_text.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                                g.setCancelable(false);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // After removal, both channelItems and
                                            // DataStore.favouriteIds are rebuilt from the store so
                                            // the list and the names stay in step.
                                            favouriteStore.remove(AppConstants.serverUrl + selectedChannelName);
                                            channelItems.clear();
                                            DataStore.favouriteIds.clear();
                                            Vector<String> freshData = favouriteStore.getAll();
                                            for (Iterator<String> iter = freshData.iterator(); iter.hasNext(); ) {
                                                String CH = iter.next();
                                                if (CH.startsWith(AppConstants.serverUrl)) {
                                                    if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                                        channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                                        DataStore.favouriteIds.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())).name);
                                                    }
                                                }
                                            }
                                            Log.d(TAG, "onClick: " + channelItems.size());
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                            longPressing = false;
                                            if (g.isShowing())
                                                g.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressing = false;
                                            if (g.isShowing())
                                                g.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Reads the store when the dialog opens so the button says Add or
                                // Remove; the click handler reads it again before acting.
                                Vector<String> freshData = favouriteStore.getAll();
                                if (freshData.contains(AppConstants.serverUrl + selectedChannelName)) {
                                    ok.setText("Remove");
                                    fav_text.setText("Do you want to remove channel " + selectedChannelName + " from Favourite?");
                                } else {
                                    ok.setText("Add");
                                    fav_text.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                                }
                                g.setCancelable(false);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Vector<String> freshData = favouriteStore.getAll();
                                            Toast toast;
                                            if (freshData.contains(AppConstants.serverUrl + selectedChannelName)) {
                                                favouriteStore.remove(AppConstants.serverUrl + selectedChannelName);
                                                toast = Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG);
                                            } else {
                                                Log.d("PlayerDebug", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                                favouriteStore.add(AppConstants.serverUrl + selectedChannelName);
                                                toast = Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG);
                                            }
                                            toast.show();
                                            // Passing "yes" rebuilds favouriteIds and redraws the
                                            // current list so any favourite marks in the rows
                                            // update.
                                            refreshFavourites("yes");
                                            longPressing = false;
                                            if (g.isShowing())
                                                g.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressing = false;
                                            if (g.isShowing())
                                                g.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        g.show();
                    }
                    // Returning false leaves the event unconsumed, which is why longPressing
                    // blocks the click that can follow.
                    return false;
                }
            });
            // A direct click on a category applies it at once, with the same branches as
            // categorySampleRunnable but without the 500 ms debounce and without the ready check.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        try {
                                                            if (!fullScreen) {
                                                                // Stored so that later selection callbacks and the
                                                                // favourites and recents handling use the row that
                                                                // was clicked.
                                                                categoryIndex = position;
                                                                channelItems.clear();
                                                                if (categoryIndex == 0) {
                                                                    DataStore.favouriteIds.clear();
                                                                    favouritesMode = true;
                                                                    recentsMode = false;
                                                                    Vector<String> freshData = favouriteStore.getAll();
                                                                    for (Iterator<String> iter = freshData.iterator(); iter.hasNext(); ) {
                                                                        try {
                                                                            String CH = iter.next();
                                                                            if (CH.startsWith(AppConstants.serverUrl)) {
                                                                                if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                                                                    channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                                                                    DataStore.favouriteIds.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())).name);
                                                                                }
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }
                                                                    channelAdapter.notifyDataSetChanged();
                                                                    channelList.invalidate();
                                                                    channelList.setSelection(0);
                                                                } else if (categoryIndex == 1) {
                                                                    favouritesMode = false;
                                                                    recentsMode = true;
                                                                    Vector<String> freshData = recentStore.getAll();
                                                                    for (int i = freshData.size() - 1; i >= 0; i--) {
                                                                        String CH = freshData.get(i);
                                                                        if (CH.startsWith(AppConstants.serverUrl)) {
                                                                            if ((currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length()))) != null) {
                                                                                channelItems.add(currentChannel.channelsByName.get(CH.substring(AppConstants.serverUrl.length())));
                                                                            }
                                                                        }
                                                                    }
                                                                    channelAdapter.notifyDataSetChanged();
                                                                    channelList.invalidate();
                                                                    channelList.setSelection(0);
                                                                } else {
                                                                    favouritesMode = false;
                                                                    recentsMode = false;
                                                                    Log.d(TAG, "run: else called...");
                                                                    ChannelCategory categoryItem = DataStore.favorites.get(position - 2);
                                                                    if (CategoryKeyListener.isAdult(categoryItem.name)) {
                                                                        showLockDialog(categoryItem);
                                                                    } else {
                                                                        channelItems.addAll(categoryItem.channels);
                                                                        channelAdapter.notifyDataSetChanged();
                                                                        channelList.invalidate();
                                                                        channelList.setSelection(0);
                                                                    }
                                                                }
                                                                try {
                                                                    if (!channelItems.isEmpty()) {
                                                                        selectedChannel = channelItems.get(0);
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                try {
                                                                    channelCount = channelItems.size();
                                                                    if (channelsCountText != null) {
                                                                        channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setting destroyed stops the clock and EPG refresh loops at their next run; the player is
     * stopped and released so its decoders and surface are let go.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * In full screen, up and down step through channelItems and play the result; left outside full
     * screen toggles the category panel; back closes overlays in order; menu opens the search
     * dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {  // Channel UP
            try {
                ChannelItem newChannel;
                // At the last channel the index stays put and currentChannel is played again, so
                // the stream restarts.
                if (channelIndex + 1 < channelItems.size()) {
                    newChannel = channelItems.get(++channelIndex);
                } else {
                    newChannel = currentChannel;
                }
                playChannel(newChannel);
                if (fullScreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        Handler infoHideHandler = new Handler();
                        infoHideHandler.postDelayed(infoHideRunnable, 1000);
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {  // Channel Down
            try {
                ChannelItem newChannel;
                // At index 0 the previous channel is currentChannel, so the first channel restarts
                // instead of wrapping.
                if (channelIndex - 1 >= 0) {
                    newChannel = channelItems.get(--channelIndex);
                } else {
                    newChannel = currentChannel;
                }
                playChannel(newChannel);
                if (fullScreen) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        Handler infoHideHandler = new Handler();
                        infoHideHandler.postDelayed(infoHideRunnable, 1000);
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !fullScreen) {
            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                categoryListLayout.setVisibility(View.GONE);
                Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.tvlist_zoom_out);
                Animation animBottomDown = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.bottom_down);
                categoryListLayout.startAnimation(animBottomDown);
            } else {
                categoryListLayout.setVisibility(View.VISIBLE);
                Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.tvlist_zoom_in);
                Animation animBottomUp = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.bottom_up);
                categoryListLayout.startAnimation(animBottomUp);
                categoryList.requestFocus();
            }
        }
        // Back first hides the info panel, then leaves full screen, then closes the category
        // panel, and only after that finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                // A visible info panel takes the first back press, so a second press is needed to
                // leave full screen.
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;  // fullscreen exit...
            } else if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d(TAG, "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();
                    categoryListLayout.setVisibility(View.GONE);
                    Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.tvlist_zoom_out);
                    Animation animBottomDown = AnimationUtils.loadAnimation(getApplicationContext(), com.calretec.link4k.R.anim.bottom_down);
                    categoryListLayout.startAnimation(animBottomDown);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            } else {
                // finish runs and the code then falls through to super.onKeyDown.
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The dialog layout depends on the device type; SearchClickListener receives the text
            // field and the dialog, and ExoPlayerDialogDismissListener handles cancel.
            try {
                final Dialog dialog = new Dialog(this);
                final View dialog_view;
                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                    dialog_view = getLayoutInflater().inflate(com.calretec.link4k.R.layout.live_tv_search_dialog, null);
                } else {
                    dialog_view = getLayoutInflater().inflate(com.calretec.link4k.R.layout.live_search_dialog, null);
                }
                final EditText search_et = (EditText) dialog_view.findViewById(com.calretec.link4k.R.id.search_et);
                final Button ok = (Button) dialog_view.findViewById(com.calretec.link4k.R.id.search_ok_button);
                final Button cancel = (Button) dialog_view.findViewById(com.calretec.link4k.R.id.search_cancel_button);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialog_view);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ok.setOnClickListener(new SearchClickListener(this, search_et, dialog));
                cancel.setOnClickListener(new ExoPlayerDialogDismissListener(this, dialog));
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode != AppConstants.ignoredKeyCode) {
            int secondaryKey = AppConstants.secondaryKeyCode;
        }
        // The key is still passed to the base class after the handling above, except for the back
        // cases that return true.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback stops on pause: the player is released and set to null, and resumed is cleared so a
     * resolve that ends later does not prepare a new source.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resumed = false;
            if (player != null) {
                player.stop(false);
                player.release();
                player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds server URL plus name to the recents store only when that key is missing, so replaying a
     * channel does not make a duplicate or move its entry.
     */
    public final void addRecent(final String name) {
        try {
            if (recentStore != null) {
                Vector<String> freshData = recentStore.getAll();
                if (!freshData.contains(AppConstants.serverUrl + name)) {
                    recentStore.add(AppConstants.serverUrl + name);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before showing a locked category. An empty or blank entry and a
     * wrong PIN only show a message; the matching PIN appends the category's channels to
     * channelItems and closes the dialog.
     */
    public void showLockDialog(final ChannelCategory categoryItem) {
        try {
            final Dialog g = new Dialog(XExoPlayerM3UActivity.this);
            final View x = getLayoutInflater().inflate(com.calretec.link4k.R.layout.lock_dialog, null);
            final EditText e = (EditText) x.findViewById(com.calretec.link4k.R.id.lock_et);
            final Button ok = (Button) x.findViewById(com.calretec.link4k.R.id.lock_ok_button);
            final Button cancel = (Button) x.findViewById(com.calretec.link4k.R.id.lock_cancel_button);
            g.requestWindowFeature(Window.FEATURE_NO_TITLE);
            g.setContentView(x);
            try {
                g.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input is rejected before the PIN comparison, so whitespace never
                    // reaches equals.
                    if (e.getText().toString().equals("") || e.getText().toString().trim().isEmpty()) {
                        Toast.makeText(XExoPlayerM3UActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (e.getText().toString().equals(AppConstants.parentalPin)) {
                        channelItems.addAll(categoryItem.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (g.isShowing()) {
                            g.dismiss();
                        }
                    } else {
                        Toast.makeText(XExoPlayerM3UActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (g.isShowing()) {
                        g.dismiss();
                    }
                }
            });
            g.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The base context is wrapped by LocaleContextWrapper before it is attached, so the resources
     * of this activity use the context that wrapper returns.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        newBase = LocaleContextWrapper.wrap(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * A result with request code 12219 resumes and replays currentChannel; other codes are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("XExoPlayerM3UActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            resumed = true;
            playChannel(currentChannel);
        }
    }

    /**
     * Coming back from the stopped state rebuilds playback, since onPause released the player;
     * nothing plays when no channel has been chosen yet.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            resumed = true;
            playChannel(currentChannel);
        }
        Log.d(TAG, "onRestart: called");
    }

    /**
     * Sets resumed again after a pause; onRestart and onActivityResult also set it before they
     * replay.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Resolves a stream URL on a worker thread by following at most one redirect, then builds the
     * media source and starts playback on the UI thread. Each playChannel call creates one
     * resolver.
     */
    public class StreamResolver implements Runnable {
        public XExoPlayerM3UActivity activity;
        public String url;

        public StreamResolver(XExoPlayerM3UActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // On any network failure the original url is used as it is.
            String streamUrl = url;
            // follow a single redirect by hand to get the final stream address
            try {
                URL link = new URL(streamUrl);
                HttpURLConnection con = (HttpURLConnection) link.openConnection();
                con.setRequestProperty("User-Agent", "drydenting");
                // Redirects are read by hand so that the Location header can be resolved into the
                // final address, which then picks the media source type by its file name.
                con.setInstanceFollowRedirects(false);
                con.connect();
                con.setReadTimeout(5000);
                int responseCode = con.getResponseCode();
                Log.v(TAG, " - Status: " + responseCode);
                String location;
                // Only 301, 302 and 303 are followed; any other status, including other redirect
                // codes, keeps the original url.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                            location = con.getHeaderField("Location");
                            if (location.startsWith("/")) {
                                location = link.getProtocol() + "://" + link.getAuthority() + location;
                            }
                            break;
                        // Any other non-200 status keeps the original address and leaves the
                        // player to report the failure.
                        default:
                            Log.d(TAG, "- default call...");
                            location = streamUrl;
                            break;
                    }
                } else {
                    location = streamUrl;
                }
                con.disconnect();
                streamUrl = location;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final String resolvedUrl = streamUrl;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A newer playChannel call has replaced this resolver, so its URL is dropped;
                    // this stops quick channel changes from playing out of order.
                    if (activity.activeResolver != StreamResolver.this) {
                        return;
                    }
                    // The player is built once and reused, with adaptive track selection, the
                    // default load control and the surface view; onPause and onDestroy set it back
                    // to null so a later resolve builds it again.
                    if (activity.player == null) {
                        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
                        activity.trackSelector = new DefaultTrackSelector(selectionFactory);
                        DefaultLoadControl loadControl = new DefaultLoadControl();
                        activity.player = new SimpleExoPlayer.Builder(activity, new DefaultRenderersFactory(activity, 2)).setTrackSelector(activity.trackSelector).setLoadControl(loadControl).build();
                        activity.player.setVideoScalingMode(1);
                        activity.player.setVideoSurfaceView(activity.surfaceView);
                        SimpleExoPlayer newPlayer = activity.player;
                        PlayerEventListener eventListener = new PlayerEventListener(activity);
                        // addListener stops the same listener from being registered twice.
                        newPlayer.addListener(eventListener);
                        activity.player.addVideoListener(new ExoTrackListener(activity));
                    }
                    // Stops the current stream before a new source is prepared, so the old channel
                    // stops even when resumed is false and no new source is started.
                    activity.player.stop(false);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    OkHttpClient client = builder.build();
                    DefaultBandwidthMeter trackFactory = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client, "drydenting");
                    DefaultDataSourceFactory dataSourceProvider = new DefaultDataSourceFactory(activity, trackFactory, dataSourceFactory);
                    final int MAX_BUFFER_BYTES = 1024 * 1024;
                    BaseMediaSource videoSource;
                    String currentUrl = resolvedUrl;
                    // The source type is picked from the last path segment: m3u or m3u8 means HLS,
                    // mpd means DASH, and anything else is played as progressive media.
                    String segment = Uri.parse(currentUrl).getLastPathSegment();
                    // The checks are substring tests on the segment, so a name such as "list.m3u8"
                    // or "file.m3u" matches HLS in either case.
                    if (segment.contains("m3u8") || segment.contains("m3u") || segment.contains("M3U8") || segment.contains("M3U")) {
                        DefaultHlsPlaylistParserFactory hlsExtractorFactory = new DefaultHlsPlaylistParserFactory();
                        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceProvider);
                        factory.setPlaylistParserFactory(hlsExtractorFactory);
                        videoSource = factory.createMediaSource(Uri.parse(currentUrl));
                    } else if (segment.contains("mpd") || segment.contains("MPD")) {
                        videoSource = new DashMediaSource.Factory(dataSourceProvider).createMediaSource(Uri.parse(currentUrl));
                    } else {
                        // Progressive sources use the default extractors and load error policy,
                        // and check whether to keep loading every 1 MiB.
                        DefaultExtractorsFactory streamExtractorsFactory = new DefaultExtractorsFactory();
                        DefaultLoadErrorHandlingPolicy extractorsFactory = new DefaultLoadErrorHandlingPolicy();
                        Uri uri = Uri.parse(currentUrl);
                        videoSource = new ProgressiveMediaSource.Factory(dataSourceProvider, streamExtractorsFactory).setLoadErrorHandlingPolicy(extractorsFactory).setContinueLoadingCheckIntervalBytes(MAX_BUFFER_BYTES).createMediaSource(uri);
                    }
                    // Prepared only while the activity is resumed; otherwise the player stays
                    // stopped until onRestart or onActivityResult calls playChannel again.
                    if (activity.resumed) {
                        activity.player.prepare(videoSource);
                        activity.player.setPlayWhenReady(true);
                    }
                }
            });
        }
    }
}
