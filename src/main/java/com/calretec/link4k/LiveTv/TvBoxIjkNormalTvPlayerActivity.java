/*
 * Plays live TV streams in an IjkVideoView next to a category list and a channel list, with timed
 * overlays for channel info and sample images. onCreate builds the views, calls
 * loadInitialChannels and loadCategories, then tries to resume the channel last saved by
 * playChannel. playChannel records resume and history data, bumps playGeneration and resolves one
 * redirect of the stream address on a background thread; the result is played on the UI thread
 * only if no newer play or pause came in between. The player's info, error and completion
 * callbacks schedule replayRunnable on the shared handler, and the overlay runnables poll touch
 * times to decide when to hide. Rearranged lists are written back by two AsyncTasks.
 */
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
import app.ui.StreamApi;

import app.adapter.CategoryRecyclerAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.ShortEpgAdapter;
import app.adapter.ShortEpgTvAdapter;

import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.RecentChannelStore;

import app.livetv.ChannelOrderComparator;
import app.livetv.ChannelOrderComparator2;
import app.livetv.IjkChannelListListener;
import app.livetv.IjkConfigLoader;
import app.livetv.IjkFavouriteClickListener2;
import app.livetv.IjkPlayButtonListener;
import app.livetv.MultiChannelComparator;
import app.livetv.ShowControlsRunnable;

import app.livetv.listeners.CategorySelectionListener;
import app.livetv.listeners.ChannelSelectListener;
import app.livetv.listeners.TvPlayerCategoryListener;

import app.livetv.listeners.CategoryKeyListener;

import app.widget.ListenerRegistry;

import com.bumptech.glide.Glide;

import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;

import app.model.Category2;
import app.model.Channel2;
import app.model.EpgEntry2;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Live TV player screen with category and channel lists.
 */
public class TvBoxIjkNormalTvPlayerActivity extends BaseActivity {
    /**
     * Static, so a single list is shared by every instance of this activity and outlives each of
     * them.
     */
    public static final LinkedList<Channel2> LIVETVCHANNELLIST = new LinkedList<Channel2>();
    /**
     * Category names read from the block store's catptable entries that begin with
     * AppConstants.serverUrl, with that prefix cut off; loadCategories sends categories named here
     * to pinnedCategories instead of the visible list.
     */
    public Vector<String> categoryNames = new Vector<String>();
    /**
     * Categories kept out of the category adapter; SaveCategoriesTask writes them after the
     * visible ones so they stay stored.
     */
    public Vector<Category2> pinnedCategories = new Vector<Category2>();
    /**
     * The list the channel adapters are built over. Loaders clear and refill this same instance
     * and then notify the adapter, so an adapter built earlier sees the new contents; assigning a
     * new vector here would leave that adapter showing the old ones.
     */
    public Vector<Channel2> currentChannels = new Vector<Channel2>();
    public boolean isTablet;
    public RearrangeLiveTvCat categoryList;
    public RearrangeLiveTvChannels channelList;
    public LinearLayout rearrangeInfoLayout;
    public ChannelRecyclerAdapter channelAdapter;
    /**
     * The full channel set last read from the store for the active category; the search dialog
     * filters from here, so each search starts from the whole category rather than from the
     * previous result.
     */
    public Vector<Channel2> allChannels;
    /**
     * Id and name of the category being shown; playChannel stores them as the resume point and
     * onCreate reads them back through the playback store.
     */
    public String currentCategoryId;
    public String currentCategoryName;

    public RecentChannelStore playbackStore;
    public ChannelDatabase channelStore;
    public CategoryDatabase categoryDatabase;
    /**
     * Display size in pixels, snapped by onCreate to 1920 or 1280 wide and 1080 or 720 high when
     * close to those values; static, so the most recently created instance sets them.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    private SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
    private SimpleDateFormat sdf2 = new SimpleDateFormat(timePattern);
    public ZoneId zoneId;
    public ZoneId zoneId2;
    public String basePath;
    public String baseUrl;
    public IjkVideoView videoView;
    public boolean destroyed;
    /**
     * Index in currentChannels of the channel being played, or -1 before anything has been chosen;
     * the remote's up and down keys step it in fullscreen, and exitFullscreen selects that row
     * again.
     */
    public int channelIndex = -1;
    public boolean loadingFlag;
    public ImageView sampleImage;
    public ImageView playingSampleImage, epgSampleImage;
    public ListView shortEpgList;
    public Vector<EpgEntry2> shortEpgItems = new Vector<EpgEntry2>();
    public TextView channelFullName, channelsCountText;
    public TextView categoryLabel, viewingChannelTitle;
    public ImageView channelLogo;
    public View channelInfoLayout;
    /**
     * Each overlay pairs a hidden flag with a last-touch time below: its hide runnable keeps
     * re-posting itself while the flag is false and the last touch is recent, and sets the flag
     * once it hides the view.
     */
    public boolean infoHidden = false;
    public boolean seekHidden, sampleHidden, playingSampleHidden, epgSampleHidden;
    /**
     * Only replayRunnable goes through this handler, so handler.removeCallbacks can cancel a
     * pending replay; delays posted on the new Handler instances used elsewhere have other targets
     * and are not removed by it.
     */
    public Handler handler = new Handler();
    /**
     * Seek amounts for the forward/backward overlay; hideSeekRunnable sets both back to zero when
     * it hides that overlay.
     */
    public int forwardSeconds, backwardSeconds;
    public String settingsTag = "SettingActivity1";
    public String encodedValue = "hmqXqG5hhDh3yyUSyjZMhj8oqr1e4U7aP53U3XAj7AS6OBu0yhgrk6WFzHbLg9l5L0aKXslmGFL2Khh0NhGX_oyKTjcDQ5HcsLxeyKzzdOo=";

    /**
     * Looked up with DataStore.findChannelByName by hideSampleRunnable and SaveSortOrderTask to
     * find the category to load or save; loadCategories resets it.
     */
    public String currentPlaylistKey;

    public String resolutionText;
    public TextView resolutionLabel;
    public RelativeLayout videoViewLayout, topLayout;
    public boolean fullscreenMode;
    public Button searchButton, favouriteButton;
    public boolean favouritesMode = false;
    /**
     * Times from SystemClock.uptimeMillis, compared by the matching hide runnable against its
     * quiet period.
     */
    public long lastInfoTouchTime, lastSampleTouchTime, lastPlayingTouchTime, lastEpgTouchTime;
    public TextView dateTimeView;
    public UiModeManager uiModeManager;
    /**
     * channelsCount and the 1-based currentPosition fill the "(position / count)" label, e.g.
     * channelIndex 4 in a list of 30 shows "(5 / 30)".
     */
    public int channelsCount, currentPosition = 0;
    public DisplayMetrics displayMetrics;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardText;
    public SeekBar secondaryProgressBar, progressBar;
    public TextView nextProgramView;
    /**
     * Last channel handed to playChannel, set before its stream is resolved; replayRunnable,
     * onRestart and onActivityResult play it again.
     */
    public Channel2 currentChannel;

    //To track if last playback was aborted by an error. if yes then no replay.
    public boolean errorOccurred;

    /**
     * Incremented by every playChannel and by onPause. Each ResolveStreamRunnable copies the value
     * when built and plays only if it is unchanged once resolution ends. E.g. two quick channel
     * changes give generations 5 and 6; if the thread for 5 finishes last it sees 6 and drops its
     * address.
     */
    private int playGeneration;

    /**
     * Wraps the incoming context with LocaleContextWrapper before the activity is attached, so
     * every resource lookup goes through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Shows the channel info overlay or, when it is already up, only refreshes the touch time so
     * hideInfoRunnable waits longer. The same logic is repeated inline in onKeyDown and
     * enterFullscreen. Any exception is printed and ignored.
     */
    public static void showChannelInfo(TvBoxIjkNormalTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.lastInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                activity.infoHidden = false;
                // A new hide poll is started only when the overlay was hidden; while it is
                // visible, the poll already running picks up the fresh touch time.
                new Handler().postDelayed(activity.hideInfoRunnable, 1000);
                activity.lastInfoTouchTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel: clears the secondary progress, cancels any pending replay, saves the
     * resume point, records history, starts stream resolution, flashes the playing sample and
     * updates the favourite label, name and logo. A null channel returns before anything changes.
     * The stream itself starts later, when ResolveStreamRunnable hands the resolved address to
     * playStream on the UI thread.
     */
    public void playChannel(Channel2 channelInfo) {
        if (channelInfo == null) {
            return;
        }
        if(secondaryProgressBar != null){
            secondaryProgressBar.setProgress(0);
        }

        // Cleared first so onCompletion may schedule replays again, and a retry queued for the
        // previous channel is cancelled so it cannot restart that one over this one.
        errorOccurred = false;
        handler.removeCallbacks(replayRunnable);

        String chNo = channelInfo.name;
        //For Resume option..
        try {
            // The resume point is saved only when category id, category name and channel name are
            // all set, and not for categories whose lowercased name contains adults, adult, xxx,
            // porn or 18+, so playChannel never stores such a category as the one to restore at
            // start-up.
            if(playbackStore != null && currentCategoryId != null && currentCategoryName != null && chNo != null) {
                String lowerCategoryName = currentCategoryName.toLowerCase();
                if (!lowerCategoryName.contains("adults") && !lowerCategoryName.contains("adult") && !lowerCategoryName.contains("xxx") && !lowerCategoryName.contains("porn") && !lowerCategoryName.contains("18+")) {
                    Log.d("NormalExoTvAPlayerct", "savePlayerChannelAndCatInfoToDB: " + currentCategoryId +" "+ currentCategoryName +" "+ chNo);
                    playbackStore.save(currentCategoryId, currentCategoryName, chNo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Bumped before the runnable is built, because its constructor captures the current
        // generation; this invalidates any resolution still running for an earlier call.
        playGeneration++;
        // The address is serverUrl/username/password/streamId, since onCreate puts
        // AppConstants.username in baseUrl and AppConstants.password in basePath; the blocking
        // network request runs on its own thread.
        Runnable resolveRunnable = new ResolveStreamRunnable(this, AppConstants.serverUrl + "/" + baseUrl + "/" + basePath + "/" + channelInfo.streamId);
        Thread resolveThread = new Thread(resolveRunnable);
        resolveThread.start();


        Log.d("Tarvin","ijkVideoView Actually Starts ");
        currentChannel = channelInfo;

        try {
            // Shows the playing sample image; hidePlayingSampleRunnable, first run 100 ms later,
            // hides it 500 ms after the last call, so rapid zapping keeps it up.
            if (playingSampleImage.getVisibility() == View.VISIBLE) {
                lastPlayingTouchTime = SystemClock.uptimeMillis();
            } else {
                playingSampleHidden = false;
                new Handler().postDelayed(hidePlayingSampleRunnable, 100);
                lastPlayingTouchTime = SystemClock.uptimeMillis();
                playingSampleImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // History is de-duplicated by channel name: a channel whose name is already stored
            // under the _History key is not inserted again.
            String playListHistoryKey = AppConstants.serverUrl + "_History";
            if (currentChannel != null && channelStore != null) {
                Vector<String> channelNames = channelStore.loadChannelNames(playListHistoryKey);
                if (!channelNames.contains(currentChannel.name)) {
                    channelStore.insertChannel(currentChannel, playListHistoryKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The favourite button's label follows whether this channel's name is in the
            // _Favourite table.
            String favouritesKey = AppConstants.serverUrl + "_Favourite";
            if (currentChannel != null && channelStore != null) {
                Vector<String> favouriteChannelsNames = channelStore.loadChannelNames(favouritesKey);
                if (favouriteChannelsNames.contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown as "number. name", e.g. "12. News".
        channelFullName.setText(channelInfo.number + ". " + channelInfo.name);

        try {
            // Channels with an empty icon address get the bundled placeholder directly; otherwise
            // the placeholder shows while loading and again if the load fails. A null icon throws
            // here, and only the logo update is skipped.
            if(channelInfo.streamIcon.isEmpty()){
                RequestBuilder<Drawable> imageRequest = Glide.with(this).load(R.drawable.placefinal2);
                imageRequest.into(channelLogo);
            }else{
                RequestBuilder<Drawable> imageRequest = (RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(this)
                        .load(channelInfo.streamIcon)
                        .placeholder(R.drawable.placefinal2))
                        .error(R.drawable.placefinal2);
                imageRequest.into(channelLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Tarvin","at the end of play NewLiveChannels ");

    }

    /**
     * Hides the EPG sample once 700 ms pass without a new touch; otherwise checks again every 100
     * ms while the image is still marked visible.
     */
    public Runnable hideEpgSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                if (currentTouchTime - lastEpgTouchTime > 700) {
                    epgSampleHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (channelList != null && currentChannels != null && !currentChannels.isEmpty()) {
                            Channel2 viewingChannel = currentChannels.get(channelList.getSelectedPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (epgSampleHidden == false) {
                        new Handler().postDelayed(hideEpgSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same polling as the EPG sample but with a 500 ms quiet period; playChannel starts it.
     */
    public Runnable hidePlayingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                if (currentTouchTime - lastPlayingTouchTime > 500) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else {
                    if (playingSampleHidden == false) {
                        new Handler().postDelayed(hidePlayingSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * After 500 ms without a new touch, hides the sample image and, unless in fullscreen, reloads
     * the channel list for the category named by currentPlaylistKey: Favourite and History come
     * from their own tables, adult-looking names go through promptPin, and any other category is
     * loaded from its table with the list moved to the top. The count label is then reset to the
     * first row.
     */
    public Runnable hideSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                if (currentTouchTime - lastSampleTouchTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        // In fullscreen the list is left untouched, so channelIndex still points
                        // at the channel being watched.
                        if(fullscreenMode){
                            return;
                        }
                        currentChannels.clear();
                        if (channelAdapter != null) {
                            channelAdapter.notifyDataSetChanged();
                        }
                        // A null result throws on the next line; the catch below then returns
                        // before the count label is changed.
                        Category2 category = DataStore.findChannelByName(currentPlaylistKey);
                        currentCategoryId = category.id;
                        currentCategoryName = category.name;
                        if (currentCategoryName != null) {
                            if (currentCategoryName.equals("Favourite")) {
                                favouritesMode = true;
                                showFavourites();
                            } else if (category.name.equals("History")) {
                                favouritesMode = false;
                                showHistory();
                            }else {
                                favouritesMode = false;
                                Log.d("NormalExoTvAPlayerct", "run: else called...");
                                // Adult categories ask for the PIN first
                                if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("xxx") || category.name.toLowerCase().contains("18+") || category.name.toLowerCase().contains("porn")) {
                                    promptPin(category);
                                } else {
                                    // Channel tables are keyed by serverUrl, an underscore and the
                                    // category id with spaces removed, e.g. id "4 2" gives
                                    // serverUrl + "_42".
                                    String key = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                                    loadChannels(key, true);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        if(!currentChannels.isEmpty()){
                            Channel2 channel = currentChannels.get(0);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The reload paths move the selection to row 0, so the label reads "(1 /
                        // n)"; while a PIN dialog waits, the list is still empty and it reads "(1
                        // / 0)".
                        channelsCount = currentChannels.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText("(1 / " + channelsCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (sampleHidden == false) {
                        new Handler().postDelayed(hideSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the time as HH:mm every 20 seconds and stops re-posting once onDestroy sets
     * destroyed, so the loop ends with the activity.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
                if (dateTimeView != null) {
                    dateTimeView.setText(timeformat.format(currentTime.getTime()));
                }
                if (destroyed) return;
                new Handler().postDelayed(
                        clockRunnable,
                        20000);
            } catch (Exception e) {
                Log.d("Tarvin", "Exception in setTime");
            }
        }
    };
    /**
     * Hides the info overlay once more than 5 s pass since the last touch, checking once per
     * second. E.g. shown at t=0 and touched again at t=3000 ms, the checks from 1000 to 8000 find
     * at most 5000 ms and re-post; the one at 9000 finds 6000 and hides it.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                if (currentTouchTime - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (infoHidden == false) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted on the shared handler so playChannel, onPause and the info listener can cancel it; it
     * replays whatever currentChannel is when it fires.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When it hides the seek overlay it zeroes both seek amounts and brings up the channel info
     * overlay instead; nothing is hidden when secForwardText was not found.
     */
    public Runnable hideSeekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTouchTime = SystemClock.uptimeMillis();
                long lastTouchTime = 0;
                if (currentTouchTime - lastTouchTime > 1000) {
                    seekHidden = true;
                    if (secForwardText != null) {
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo(TvBoxIjkNormalTvPlayerActivity.this);
                    }
                } else {
                    if (seekHidden == false) {
                        new Handler().postDelayed(hideSeekRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for the parental PIN before loading a category's channels. An empty entry or a wrong
     * PIN shows a toast and leaves the dialog open for another try; only input equal to
     * AppConstants.parentalPin loads the category's table with the list moved to the top and then
     * closes the dialog. Cancel only closes it, so when reached from hideSampleRunnable the list
     * it cleared stays empty.
     */
    public void promptPin(Category2 category) {
        try {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText pinInput = (EditText) view.findViewById(R.id.lock_et);
            Button okBtn = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinInput.getText().toString().equals("") || pinInput.getText().toString().isEmpty()) {
                        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (pinInput.getText().toString().equals(AppConstants.parentalPin)) {
                        String key = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                        loadChannels(key, true);
                        if (dialog.isShowing()) dialog.dismiss();
                    } else {
                        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Filters the current category by name. The layout differs on TV devices, and the dialog
     * closes only on a non-empty entry. Matching is a case-insensitive substring test against
     * allChannels, e.g. "news" keeps "World News HD" and "Newsroom"; the list is then redrawn and
     * row 0 selected, and a search with no match leaves it empty.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = null;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            EditText nameInput = (EditText) view.findViewById(R.id.search_et);
            Button okBtn = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameInput != null && nameInput.getText().toString().isEmpty()) {
                        Toast.makeText(TvBoxIjkNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) dialog.dismiss();
                    String searchText = nameInput.getText().toString();
                    try {
                        if (searchText.length() != 0) {
                            currentChannels.clear();
                            for (Channel2 channelItem : allChannels) {
                                if (channelItem.name.toLowerCase().contains(searchText.toLowerCase())) {
                                    currentChannels.add(channelItem);
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelectedPosition(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * In fullscreen, up plays the next channel in currentChannels and down the previous one; at
     * either end currentChannel is played again, e.g. with 10 channels and channelIndex 9, up
     * restarts the current stream. Each step re-shows or extends the info overlay. Back hides that
     * overlay first and exits fullscreen on a second press; outside fullscreen it ends category
     * rearranging, then channel rearranging, and only then finishes the activity. Every path
     * except the back presses that return true also reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP && fullscreenMode) {
            try {
                Channel2 chosen;
                if (channelIndex + 1 < currentChannels.size()) {
                    chosen = currentChannels.get(++channelIndex);
                } else {
                    chosen = currentChannel;
                }
                playChannel(chosen);
                if (fullscreenMode) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && fullscreenMode) {
            try {
                Channel2 chosen;
                if (channelIndex - 1 >= 0) {
                    chosen = currentChannels.get(--channelIndex);
                } else {
                    chosen = currentChannel;
                }
                playChannel(chosen);
                if (fullscreenMode) {
                    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                    } else {
                        infoHidden = false;
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                        lastInfoTouchTime = SystemClock.uptimeMillis();
                        channelInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (fullscreenMode) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                if (categoryList != null && categoryList.reArrangeMode) {
                    finishCategoryRearrange();
                    return true;
                }
                if (channelList != null && channelList.reArrangeMode) {
                    finishChannelRearrange();
                    return true;
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stretches the video view and its container over the whole screen with no margins, gives the
     * video focus and makes both lists unfocusable so remote keys are not taken by them, then
     * shows or extends the info overlay and hides the system bars again.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.alignWithParent = true;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
        }
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        {
            params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params2.alignWithParent = true;
            params2.leftMargin = 0;
            params2.topMargin = 0;
            params2.rightMargin = 0;
        }
        videoViewLayout.setLayoutParams(params2);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreenMode = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Reselects the playing row, then shrinks the video back to a fixed size in
     * density-independent units: 515 x 290 on TV devices and 622 x 350 elsewhere, e.g. density 2.0
     * gives 1244 x 700 pixels off TV. The video view uses freshly read metrics and its container
     * the ones saved in onCreate. The info overlay is hidden, both lists become focusable again
     * and the channel list takes focus.
     */
    public void exitFullscreen() {
        try {
            // The row is selected only when the index is still below the size of the current list.
            if (channelIndex < currentChannels.size()) {
                channelList.setSelectedPosition(channelIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            {
                params.width = (int) (515 * metrics.density);
                params.height = (int) (290 * metrics.density);
            }
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            {
                params2.width = (int) (515 * displayMetrics.density);
                params2.height = (int) (290 * displayMetrics.density);
            }
            videoViewLayout.setLayoutParams(params2);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            {
                params.width = (int) (622 * metrics.density);
                params.height = (int) (350 * metrics.density);
            }

            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params);
            videoView.clearFocus();
            videoView.setFocusable(false);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            {
                params2.width = (int) (622 * displayMetrics.density);
                params2.height = (int) (350 * displayMetrics.density);
            }
            videoViewLayout.setLayoutParams(params2);
        }
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreenMode = false;
        channelList.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Opens the Favourite pseudo-category and starts the named channel in fullscreen. The
     * _Favourite table is loaded, its names refresh DataStore.favouriteIds, the list is sorted
     * with channelNumberOrderAlt and bound to a new adapter, and the first channel with exactly
     * that name is selected and played. If the store is missing, the table is empty or no name
     * matches, it falls back to loadInitialChannels.
     */
    public final void showFavouriteChannel(String channelName) {
        try {
            favouritesMode = true;
            // Id "0" and name "Favourite" make playChannel save Favourite as the resume category,
            // which onCreate sends back to this method.
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryLabel.setText(currentCategoryName);
            if (channelStore != null) {
                currentChannels.clear();
                DataStore.favouriteIds.clear();
                String favouritesKey = AppConstants.serverUrl + "_Favourite";
                allChannels = channelStore.loadChannels(favouritesKey);
                currentChannels.addAll(allChannels);
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(favouritesKey));

                Collections.sort(currentChannels, ChannelOrderComparator2.channelNumberOrderAlt);
                if (currentChannels != null && !currentChannels.isEmpty()) {
                    channelAdapter = new ChannelRecyclerAdapter(this, currentChannels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);
                    // The local index shadows the field; the field is set only when a match is
                    // found, so a miss leaves its previous value.
                    int channelIndex = -1;
                    for (int i = 0; i < currentChannels.size(); i++) {
                        if (currentChannels.get(i).name.equals(channelName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        this.channelIndex = channelIndex;
                        // Favourites are shown with row 0 of the category list selected.
                        categoryList.setSelectedPosition(0);
                        Channel2 chosen = currentChannels.get(channelIndex);
                        if (chosen != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(chosen);
                            try {
                                currentPosition = channelIndex + 1;
                                channelsCount = currentChannels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentPosition + " / " + channelsCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }else {
                            Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 1");
                        }
                    }else {
                        Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                    }
                }else {
                    Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 2");
                }
            }else {
                Log.d("NormalExoTvAPlayerct", "Fav Fresh Load: 5");
            }
            loadInitialChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the _History table in stored order, without sorting, reusing the existing adapter; a
     * missing store or adapter throws and the list stays cleared.
     */
    public final void showHistory() {
        try {
            currentChannels.clear();
            String playListHistoryKey = AppConstants.serverUrl + "_History";
            allChannels = channelStore.loadChannels(playListHistoryKey);
            currentChannels.addAll(allChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reloads the favourite names the adapter uses; the list redraws only when refresh equals
     * "yes" in any letter case, and any other value, such as the "no" passed by onCreate, only
     * updates the names.
     */
    public final void refreshFavourites(String refresh) {
        try {
            if(channelStore != null){
                String key = AppConstants.serverUrl + "_Favourite";
                DataStore.favouriteIds.clear();
                DataStore.favouriteIds.addAll(channelStore.loadChannelNames(key));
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
     * Like showFavouriteChannel but without choosing a channel: refills the list from _Favourite,
     * sorts it with ChannelOrderComparator.ijkNormalOrder rather than channelNumberOrderAlt, and
     * moves the selection to the top of the existing adapter.
     */
    public final void showFavourites() {
        try {
            currentChannels.clear();
            DataStore.favouriteIds.clear();
            String favouritesKey = AppConstants.serverUrl + "_Favourite";
            allChannels = channelStore.loadChannels(favouritesKey);
            currentChannels.addAll(allChannels);
            DataStore.favouriteIds.addAll(channelStore.loadChannelNames(favouritesKey));
            Collections.sort(currentChannels, ChannelOrderComparator.ijkNormalOrder);
            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the visible list with the stored channels of the table, sorted by number; the
     * list view is refreshed and moved to the top only when clearIt is true.
     */
    public final void loadChannels(String channelTable, boolean clearIt) {
        try {
            // A missing store or a null table result leaves currentChannels as it was. With
            // clearIt false the adapter is not told, so the caller must bind or notify it, as
            // loadInitialChannels and onCreate do by building a new adapter.
            if(channelStore != null){
                allChannels = channelStore.loadChannels(channelTable);
                if(allChannels != null){
                    currentChannels.clear();
                    currentChannels.addAll(allChannels);
                    Collections.sort(currentChannels, ChannelOrderComparator2.channelNumberOrderAlt);
                    if(clearIt) {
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
     * Opens the three stores, resets the category and channel lists, wires the list listeners,
     * splits stored categories into visible and pinned ones, sorts the visible ones by group
     * index, binds them and selects the third row. playbackStore and channelStore are created
     * here, so resume saving and history in playChannel do nothing before this runs.
     */
    public final void loadCategories() {
        try {
            playbackStore = new RecentChannelStore(this);
            categoryDatabase = new CategoryDatabase(this);
            channelStore = new ChannelDatabase(this);

            categoryNames.clear();
            pinnedCategories.clear();
            // Cleared and refilled in place; loadInitialChannels, onCreate and the save task read
            // category rows from it.
            DataStore.channels.clear();
            currentChannels.clear();
            currentPlaylistKey = "";

            CategoryBlockStore pinCategoryDB = new CategoryBlockStore(this);
            String catKey = "catptable";
            Vector<String> names = pinCategoryDB.getEntries(catKey);
            if (!names.isEmpty()) {
                for (String nm : names) {
                    if (nm.startsWith(AppConstants.serverUrl)) {
                        // Cuts the server prefix, e.g. an entry made of serverUrl followed by
                        // "Sports" yields "Sports"; entries for other servers are skipped.
                        String sequencedCategoryName = nm.substring(AppConstants.serverUrl.length());
                        categoryNames.add(sequencedCategoryName);
                    }
                }
            }
            categoryList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            categoryList.setNumColumns(1);
            channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            ListenerRegistry.of(categoryList).longClickListener = new IjkChannelListListener(this);
            ListenerRegistry.of(categoryList).clickListener = new ChannelSelectListener(this, 5);
            ListenerRegistry.of(categoryList).focusListener = new CategorySelectionListener(this, 4);

            ListenerRegistry.of(channelList).longClickListener = new TvPlayerCategoryListener(this, 4);
            ListenerRegistry.of(channelList).clickListener = new CategoryKeyListener(this, 6);
            ListenerRegistry.of(channelList).focusListener = new IjkChannelListListener(this);

            Vector<Category2> tempCategories = categoryDatabase.loadCategories(AppConstants.serverUrl);
            for (Category2 category : tempCategories) {
                // Name matching decides pinning; null entries fail the test and go into
                // DataStore.channels.
                if (category != null && categoryNames.contains(category.name)) {
                    pinnedCategories.add(category);
                } else {
                    DataStore.channels.add(category);
                }
            }
            Collections.sort(DataStore.channels, MultiChannelComparator.groupIndexOrder);
            CategoryRecyclerAdapter categoryAdapter = new CategoryRecyclerAdapter(this, DataStore.channels, uiModeManager, displayMetrics.densityDpi);
            categoryList.setAdapter(categoryAdapter);
            categoryList.requestFocus();
            categoryList.setSelectedPosition(2);//default select the third category (array index 2)
            try {
                // Right on the category list sends focus to row 0 of the channel list. The search
                // and favourite buttons are made unfocusable for 500 ms so the move cannot land on
                // them, then restored. Returning false leaves the key to the list's normal
                // handling as well.
                categoryList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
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
                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });
                // Left and up from the search button, and up from the favourite button, lead back
                // to the channel list.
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
    /**
     * Loads the third category of DataStore.channels when more than two exist, binds a new adapter
     * over currentChannels, keeps the list invisible for 1.5 s, fills the count and title from the
     * first row and plays it. With two or fewer categories the list keeps its previous contents,
     * and nothing plays when allChannels is null or empty.
     */
    public final void loadInitialChannels() {
        try {
            if (DataStore.channels.size() > 2) {
                // E.g. with categories A, B, C and D, the table for C is read, keyed by serverUrl
                // + "_" + C's id without spaces.
                String tableName = AppConstants.serverUrl + "_" + DataStore.channels.get(2).id.replace(" ", "").trim();
                loadChannels(tableName, false);
                currentCategoryId = DataStore.channels.get(2).id;
                currentCategoryName = DataStore.channels.get(2).name;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);
            channelAdapter = new ChannelRecyclerAdapter(this, currentChannels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            // Hidden right after binding; the runnable posted above shows it again 1.5 s later.
            channelList.setVisibility(View.INVISIBLE);

            try {
                if (currentChannels != null && !currentChannels.isEmpty()) {
                    channelsCount = currentChannels.size();
                    if (channelsCountText != null) {
                        channelsCountText.setText("(" + 1 + " / " + channelsCount + ")");
                    }
                    // The title uses the same "number. name" form as the fullscreen info.
                    viewingChannelTitle.setText(currentChannels.get(0).number + ". " + currentChannels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts playback of the first row shown, the first of the sorted channels.
            if (allChannels != null && !allChannels.isEmpty()) {
                channelIndex = 0;
                playChannel(currentChannels.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses the layout, sets up overlays, player callbacks and the clock, then loads channels
     * and categories and tries to resume. An exception inside the main try block skips every
     * loading step after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "onCreate 11: " + isTablet + " "+ displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices get their own layout; the same HomeActivity.isTvDevice test on UI mode and
        // density also picks the search dialog and the EPG adapter.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_tv_box_ijk_normal_tv_player_tv : R.layout.activity_tv_box_ijk_normal_tv_player);

        // Both branches keep the screen on and request fullscreen; only tablets also hide the
        // action bar and system bars here.
        if (isTablet) {
            final int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().addFlags(flags);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            final int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().addFlags(flags);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            int backgroundResId = R.drawable.live_tv_back;
            RequestBuilder<Drawable> imageRequest = Glide.with(this).load(backgroundResId);
            // The background shows a plain colour while the drawable loads or if it fails, and the
            // drawable once it is ready.
            imageRequest.into(new CustomTarget() {
                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvBoxIjkNormalTvPlayerActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = ((Drawable) resource);
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height snaps to 1080 from 1001 to 1399 and to 720 from 651 to 799; e.g. 1200 becomes
        // 1080 while 900 stays 900.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("NormalExoTvAPlayerct", "Height: " + screenHeight);

        // Snap to the nearest standard resolution
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("NormalExoTvAPlayerct", "Width: " + screenWidth);

        // Width snaps to 1920 from 1851 to 1999 and to 1280 from 1201 to 1349; e.g. 2560 is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        ArrayAdapter adapter = null;
        // The short EPG list uses the TV adapter on TV devices; both adapters are built over
        // shortEpgItems, which is what fills the list. It is made unfocusable so remote navigation
        // skips it.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            adapter = new ShortEpgTvAdapter(shortEpgItems, TvBoxIjkNormalTvPlayerActivity.this);
        } else {
            adapter = new ShortEpgAdapter(shortEpgItems, TvBoxIjkNormalTvPlayerActivity.this);
        }
        shortEpgList.setAdapter(adapter);
        shortEpgList.setFocusable(false);


        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            // IjkConfigLoader runs 25 s after start; the two buttons start invisible and
            // ShowControlsRunnable is posted for 1.3 s later.
            new Handler().postDelayed(new IjkConfigLoader(this), 25000);
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new ShowControlsRunnable(this), 1300);
            searchButton.setOnClickListener(new IjkPlayButtonListener(this));
            String key = AppConstants.serverUrl + "_Favourite";
            // At this point nothing has been played and loadCategories has not run, so both are
            // still null and the label is left for playChannel to set.
            if (currentChannel != null && channelStore != null) {
                Vector<String> favouriteChannelsNames = channelStore.loadChannelNames(key);
                if (favouriteChannelsNames.contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new IjkFavouriteClickListener2(this, key));

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelTitle = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView currentFullProgram = (TextView) findViewById(R.id.channel_full_program);
        categoryLabel = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramDateTimeLabel = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTimeLabel = (TextView) findViewById(R.id.next_program_date_time);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);

        forwardSeconds = 0;
        backwardSeconds = 0;
        secForwardText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            // Username and password become the two path segments between serverUrl and the stream
            // id in playChannel's address.
            baseUrl = AppConstants.username;
            basePath = AppConstants.password;
            favouritesMode = false;
            loadingFlag = false;
            refreshFavourites("no");

            videoView = (IjkVideoView) findViewById(R.id.video_window);
            videoView.clearFocus();
            videoView.setFocusable(false);
            // For each prepared stream, shows its size as "W x H", e.g. "1920 x 1080", and
            // installs a fresh info listener on that player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionLabel != null) {
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionLabel.setText(resolutionText);
                        }
                        try {
                            StreamApi.qualityLabel(mp.getVideoWidth());
                            currentChannel.name.contains("HEVC");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            // Rendering start and buffering end hide videoViewLayout and cancel
                            // any pending replay. Buffering start schedules a replay 20 s later,
                            // so a longer stall restarts the channel: buffering from t=0 that ends
                            // at t=12 s cancels it, one still going at t=20 s triggers
                            // playChannel. Both are run through runOnUiThread.
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewLayout != null) {
                                                videoViewLayout.setVisibility(View.GONE);
                                            }
                                            handler.removeCallbacks(replayRunnable);
                                        }
                                    });
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // Replay the channel if buffering does not finish in time
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(replayRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });

                }
            });

            // On an error: marks it so onCompletion does not schedule its own replay, retries the
            // channel after 4 s, flashes the info overlay for 2 s if it was hidden, and hides the
            // system bars again after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    errorOccurred = true;
                    handler.postDelayed(replayRunnable, 4000);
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
                                public void run() {
                                    HomeActivity.hideSystemUi(TvBoxIjkNormalTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });

                    return false;
                }
            });

            // A stream that ends without an error is restarted after 200 ms; after an error only
            // the retry from onError is queued.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);
                    if (!errorOccurred) {
                        handler.postDelayed(replayRunnable, 200);
                    }
                }
            });
            // Tapping the video toggles between fullscreen and the windowed layout.
            videoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!fullscreenMode) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            sampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            rearrangeInfoLayout = (LinearLayout) findViewById(R.id.rearrange_info_layout);
            // The rearrange hint starts hidden; finishCategoryRearrange and finishChannelRearrange
            // hide it again when leaving that mode.
            rearrangeInfoLayout.setVisibility(View.GONE);

            try {
                // The time is shown at once and then refreshed by clockRunnable every 20 s.
                dateTimeView = (TextView) findViewById(R.id.vod_date_time);
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
                dateTimeView.setText(timeformat.format(currentTime.getTime()));
                new Handler().postDelayed(
                        clockRunnable,
                        20000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
            SimpleDateFormat sdf2 = new SimpleDateFormat(timePattern);
            // Zone ids need API 26. ZoneId.of throws for an id it does not accept, and the outer
            // catch then skips all channel loading below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                zoneId = ZoneId.of(AppConstants.timeZoneId);
                zoneId2 = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter.ofPattern(datePattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConstants.timeZoneId +" "+zoneId +" "+ zoneId2);
            }

            Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            // Channels for the third category are loaded and played before the categories are
            // read, so on a fresh start DataStore.channels may still hold the previous list
            // here.
            loadInitialChannels();
            loadCategories();
            // Resume the last watched channel when one was saved
            String catId = playbackStore.getCatId();
            String catName = "";
            String chName = "";
            // playbackStore exists only because loadCategories ran just above. With no saved
            // category id the code goes to the second loadInitialChannels call at the end; if any
            // of the three saved values is missing, onCreate returns and the earlier initial
            // playback stays.
            if (catId != null && !catId.isEmpty()) {
                Log.d("NormalExoTvAPlayerct", "onCreate: reload...");
                catId = playbackStore.getCatId();
                catName = playbackStore.getCatName();
                chName = playbackStore.getChName();
                if (catId == null || catId.isEmpty() || catName == null || catName.isEmpty() || chName == null || chName.isEmpty()) {
                    return;
                }
                Log.d("NormalExoTvAPlayerct", "onCreate1: " + catId);
                Log.d("NormalExoTvAPlayerct", "onCreate2: " + catName);
                Log.d("NormalExoTvAPlayerct", "onCreate4: " + chName);
                // A saved Favourite category is reopened by showFavouriteChannel, which plays the
                // saved channel or falls back to the initial load.
                if (catName.equalsIgnoreCase("Favourite")) {
                    showFavouriteChannel(chName);
                    return;
                }
                // The saved category's table is loaded only when more than two categories exist;
                // otherwise currentChannels keeps what loadInitialChannels left.
                if (DataStore.channels.size() > 2) {
                    String tableName = AppConstants.serverUrl + "_" + catId.replace(" ", "").trim();
                    loadChannels(tableName, false);
                    currentCategoryId = catId;
                    currentCategoryName = catName;
                }
                // A new adapter is bound because loadChannels ran with clearIt false and did not
                // notify the old one.
                channelAdapter = new ChannelRecyclerAdapter(this, currentChannels, uiModeManager, metrics.densityDpi);
                channelList.setAdapter(channelAdapter);

                // Finds the saved channel by exact name; the local index shadows the field until a
                // match is found.
                int channelIndex = -1;
                if (currentChannels != null) {
                    for (int i = 0; i < currentChannels.size(); i++) {
                        if (currentChannels.get(i).name.equals(chName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        Log.d("NormalExoTvAPlayerct", "onCreate channel index: " + channelIndex);
                        this.channelIndex = channelIndex;
                        categoryLabel.setText("" + catName);
                        try {
                            currentPosition = channelIndex + 1;
                            channelsCount = currentChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentPosition + " / " + channelsCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The category row defaults to the third one when the saved name is not in
                        // DataStore.channels.
                        int index = 2;
                        for (int i = 0; i < DataStore.channels.size(); i++) {
                            if (DataStore.channels.get(i).name.equals(currentCategoryName)) {
                                index = i;
                                break;
                            }
                        }
                        Log.d("NormalExoTvAPlayerct", "onCreate: cat index: " + index);
                        if (index != -1) {
                            categoryList.setSelectedPosition(index);
                        }

                        // On success the saved row is selected, playback goes fullscreen and
                        // onCreate returns; if the channel is not found, the final
                        // loadInitialChannels call loads and plays the third category's first
                        // channel again.
                        Channel2 chosen = currentChannels.get(channelIndex);
                        if (chosen != null) {
                            channelList.setSelectedPosition(channelIndex);
                            enterFullscreen();
                            playChannel(chosen);
                            return;
                        } else {
                            Log.d("NormalExoTvAPlayerct", "Fresh Load: 1");
                        }
                    } else {
                        Log.d("NormalExoTvAPlayerct", "Fresh Load: 2");
                    }
                } else {
                    Log.d("NormalExoTvAPlayerct", "Fresh Load: 3");
                }
            } else {
                Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            }
            loadInitialChannels();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Saves the reordered categories in the background.
     */
    public class SaveCategoriesTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // Replaces this server's stored categories: visible ones are written first in
                // their current order, pinned ones after. With an empty visible list nothing is
                // cleared and the pinned ones are inserted on top of the existing rows.
                if (categoryDatabase != null && DataStore.channels != null && !DataStore.channels.isEmpty()) {
                    categoryDatabase.clearCategories(AppConstants.serverUrl);
                    categoryDatabase.insertCategories(DataStore.channels, AppConstants.serverUrl);
                }
                if (categoryDatabase != null && pinnedCategories != null && !pinnedCategories.isEmpty()) {
                    categoryDatabase.insertCategories(pinnedCategories, AppConstants.serverUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Saves the reordered channels in the background.
     */
    public class SaveSortOrderTask extends AsyncTask {
        /**
         * Table key chosen from the category name; empty until doInBackground sets it.
         */
        public String sortKey = "";

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                if (channelStore != null && currentChannels != null && !currentChannels.isEmpty() && currentPlaylistKey != null) {
                    // The category comes from currentPlaylistKey, so Favourite and History map to
                    // their own tables and any other category to serverUrl + "_" + id without
                    // spaces.
                    Category2 category = DataStore.findChannelByName(currentPlaylistKey);
                    if (category != null && category.name != null) {
                        if (category.name.equals("Favourite")) {
                            sortKey = AppConstants.serverUrl + "_Favourite";
                        } else if (category.name.equals("History")) {
                            sortKey = AppConstants.serverUrl + "_History";
                        } else {
                            sortKey = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                        }
                        channelStore.saveOrder(currentChannels, sortKey);
                        // Also records the category in SortManagementPref under serverUrl + "_" +
                        // id with the bare id as value, e.g. id "7" stores "7" under serverUrl +
                        // "_7"; this happens for Favourite and History too, with their ids.
                        SharedPreferences sortPref = getSharedPreferences("SortManagementPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sortPref.edit();
                        String itemKey = AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim();
                        String itemValue = category.id.replace(" ", "").trim();
                        editor.putString(itemKey, itemValue);
                        editor.apply();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Resolves a redirect of the stream address off the main thread, then plays it.
     */
    public class ResolveStreamRunnable implements Runnable {

        public TvBoxIjkNormalTvPlayerActivity activity;
        public String streamUrl;
        /**
         * Value of playGeneration when this runnable was built; compared on the UI thread before
         * playing.
         */
        public int generation;

        @Override
        public void run() {

            // Runs on the background thread; resolveStreamUrl returns the original address when
            // there is no redirect or the request fails.
            String idUrl = activity.resolveStreamUrl(streamUrl);

            final String finalUrl = idUrl;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, where playChannel and onPause change the counter,
                    // so the check and playStream cannot interleave with them.
                    if (generation == activity.playGeneration) {
                        activity.playStream(finalUrl);
                    }
                }
            });
        }

        public ResolveStreamRunnable(TvBoxIjkNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.streamUrl = url;
            this.generation = activity.playGeneration;
        }
    }


    /**
     * Makes one request without following redirects. For 301, 302 or 303 it returns the Location
     * header, turning a path that starts with "/" into an absolute address from the request's
     * protocol, host and port, leaving the port out when the URL has none. Any other status, a
     * missing Location header or any exception returns the input unchanged, and only one hop is
     * resolved.
     */
    private String resolveStreamUrl(String url) {

        try {
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            conn.setRequestProperty("User-Agent", AppConstants.userAgent);
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = conn.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        location = url2.getProtocol() + "://" + url2.getHost() + (url2.getPort() != -1 ? ":" + url2.getPort() : "") + location;
                    }
                    url = location;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Stops the current stream if one is playing, then sets the new address with the same
     * User-Agent header used for resolution and starts it.
     */
    private void playStream(String url) {
        try {
            if (this.videoView.isPlaying()) {
                this.videoView.stopPlayback();
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", AppConstants.userAgent);
            videoView.setVideoURI(Uri.parse(url), headers);
            videoView.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d("NormalExoTvAPlayerct", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // For this request code the current channel is started again on return; other results are
        // only logged.
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    /**
     * Leaves category rearrange mode and saves the new order in the background with
     * SaveCategoriesTask.
     */
    public void finishCategoryRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        categoryList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveCategoriesTask().execute();
    }

    /**
     * Leaves channel rearrange mode; SaveSortOrderTask stores the order of currentChannels under
     * the active category's table.
     */
    public void finishChannelRearrange() {
        Toast.makeText(this, getResources().getString(R.string.rearrange_mode_is_disabled), Toast.LENGTH_LONG).show();
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        new SaveSortOrderTask().execute();
    }

    /**
     * Setting destroyed first stops clockRunnable from re-posting; the other delayed runnables are
     * not removed here.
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
     * Cancels a pending replay and bumps playGeneration so a stream resolution still running
     * cannot start playback while paused, then stops the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(replayRunnable);
        playGeneration++;
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the last channel again when the activity returns after being stopped, since onPause
     * stopped playback.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
        Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
