/*
 * Runs a live-channel browser made of a category list, a channel list and a small video surface
 * that can grow to fill the screen. A single ExoPlayer instance plays the streams: playChannel
 * creates it when it is null, and onPause and onDestroy release it and set it back to null.
 * Clicking a category clears and refills the shared channelItems vector, then notifies
 * channelAdapter. The vector is filled from favourites, from recents (both stores hold keys made
 * of serverUrl plus channel name), or from one DataStore category. Channel clicks, the next/prev
 * buttons and the D-pad all end in playChannel, with selectedIndex tracking the position in
 * channelItems. showControls and hideControls switch isFullScreen, resize the surface and move
 * focus, while three Runnables compare uptime timestamps to hide the sample image, the info panel
 * and the overlay buttons.
 */
package com.calretec.link4k;

import com.google.android.exoplayer2.Player;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import app.adapter.CategoryAdapter;
import app.adapter.ChannelNameAdapter;
import app.adapter.ShortEpgMobileAdapter;
import app.model.ChannelCategory;
import app.model.ChannelItem;
import app.model.EpgEntry2;
import app.storage.FavouritesStore;
import app.storage.HistoryStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.ExoPlayerEventListener;
import app.ui.ExoTrackSelectionListener;
import app.ui.LocaleContextWrapper;
import app.ui.TrackOption;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;


/**
 * ExoPlayerEventListener and ExoTrackSelectionListener get this activity as their constructor
 * argument, and every piece of state here is a public field.
 */
public class ExoMobileChannelsActivity extends Activity {
  private static final String TAG = "ExoMobileChannelsAct";

  /**
   * Null until the first playChannel call, and set back to null by onPause and onDestroy, so the
   * next playChannel builds a fresh player and attaches it to the surface again.
   */
  public SimpleExoPlayer player;
  public DefaultTrackSelector trackSelector;
  /**
   * Decides whether playChannel prepares and starts the new source. onPause clears it; onCreate,
   * onResume and onActivityResult set it. While it is false, playChannel still updates
   * currentChannel, history and the info views but leaves the player idle.
   */
  public boolean shouldAutoPlay;

  public SurfaceView surfaceView;
  public TextView viewingChannelText;

  public RelativeLayout backgroundLayout;

  /**
   * Static, so the values snapped in onCreate are shared by every instance; showSearchDialog
   * passes screenHeight on to doLiveSearch.
   */
  public static int screenHeight, screenWidth;
  public TextClock textClock;

  public ImageView nextButton, prevButton, backArrowIv;
  public LinearLayout backArrowLayout;
  // Hides the sample image once no new frame has been reported for 500 ms
  public Runnable sampleHideRunnable =
          new Runnable() {
            @Override
            public void run() {
              try {
                // Polls every 100 ms against lastFrameTime, which playChannel sets. Example:
                // lastFrameTime is 1000 and a run at 1400 sees 400, not above 500, so it posts
                // itself again; a run at 1600 sees 600 and hides the image. Once sampleHidden is
                // true, the loop stops posting.
                long curTime = SystemClock.uptimeMillis();
                if (curTime - lastFrameTime > 500) {
                  sampleHidden = true;
                  sampleImage.setVisibility(View.GONE);
                } else if (!sampleHidden) {
                  // A new Handler is made on each repost; it binds to the looper of the thread
                  // running the Runnable, which is the main thread here.
                  new Handler().postDelayed(sampleHideRunnable, 100);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          };
  public ImageView sampleImage;
  /**
   * Uptime milliseconds of the last time playChannel touched the sample image; sampleHideRunnable
   * measures its 500 ms window from it.
   */
  public long lastFrameTime;
  /**
   * Ends the sampleHideRunnable poll loop once true; playChannel clears it before starting a new
   * loop.
   */
  public boolean sampleHidden;

  public ListView categoryList, channelList, shortEpgList;
  /**
   * The one list behind channelAdapter. Every category switch, favourite/recent edit, PIN unlock
   * and search clears and refills this same instance, then calls notifyDataSetChanged.
   */
  public Vector<ChannelItem> channelItems = new Vector<ChannelItem>();
  public ChannelNameAdapter channelAdapter;

  /**
   * playChannel only uses it to cancel a pending playCurrentRunnable before it starts a new
   * stream.
   */
  public Handler handler = new Handler();
  /**
   * Replays whatever currentChannel holds when it runs; it is a no-op while currentChannel is
   * null, because playChannel ignores null.
   */
  public Runnable playCurrentRunnable =
          new Runnable() {

            @Override
            public void run() {
              playChannel(currentChannel);
            }
          };

  /**
   * Position in channelItems of the entry last played from the list; -1 until the first play.
   * playNext and playPrevious step from it, and hideControls scrolls the list back to it.
   */
  public int selectedIndex = -1;
  /**
   * Set by a long press so that the item click that can follow is ignored; every button in the
   * favourites dialog clears it again.
   */
  public boolean isLongPressing = false;

  /**
   * Together with showingRecents this tells the long-press dialog which list is on screen: recents
   * gives "remove from recents", favourites gives "remove from favourites", and neither gives "add
   * to favourites".
   */
  public boolean showingFavourites = false;
  public boolean showingRecents = false;
  /**
   * Name of the long-pressed channel, read later by the dialog's button handlers to build the
   * serverUrl + name store key.
   */
  public String selectedChannelName = "";
  public String pendingUrl;
  public TextView channelNameText, resolutionText;
  public ImageView channelLogo;
  public SeekBar progressBar;

  // Hides the channel info layout after 5 seconds without interaction
  public Runnable hideInfoRunnable =
          new Runnable() {
            @Override
            public void run() {
              try {
                // Polls once a second. lastInfoInteraction is refreshed by showControls, playNext
                // and playPrevious, so each channel change in full screen moves the hide time
                // forward. Example: with the last interaction at 10000, a run at 14000 sees 4000
                // and posts again; a run at 15001 sees 5001, which is above 5000, and hides the
                // panel.
                long curTime = SystemClock.uptimeMillis();
                if (curTime - lastInfoInteraction > 5000) {
                  infoHidden = true;
                  View infoLayout = channelInfoLayout;
                  if (infoLayout != null) {
                    infoLayout.setVisibility(View.GONE);
                  }
                } else if (!infoHidden) {
                  new Handler().postDelayed(hideInfoRunnable, 1000);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          };
  /**
   * Info panel with the channel number, name and logo. In full screen the back key hides it first
   * and only leaves full screen on the next press.
   */
  public View channelInfoLayout;

  /**
   * Ends the hideInfoRunnable loop once true; each place that starts a new loop clears it first.
   */
  public boolean infoHidden = false;
  public long lastInfoInteraction;

  public ArrayList<TrackOption> trackOptions;
  public ArrayList<TrackOption> trackOptionsB;
  public ArrayList<TrackOption> trackOptionsC;
  /**
   * The row that has focus through onItemSelected, not the playing channel; it only feeds
   * viewingChannelText.
   */
  public ChannelItem selectedChannel;

  /**
   * Credentials copied from AppConstants in onCreate and placed as path segments in every stream
   * URL that playChannel builds.
   */
  public String username;
  public String password;
  /**
   * Last channel handed to playChannel. playNext and playPrevious replay it at the list ends, and
   * onActivityResult and playCurrentRunnable replay it.
   */
  public ChannelItem currentChannel;
  /**
   * Read from the isTablet boolean resource; only when it is true does applyFullscreen hide the
   * system UI and onCreate hide the action bar.
   */
  public boolean isTablet;
  /**
   * True after showControls and false after hideControls. It changes what surface touches, list
   * clicks, the D-pad and the back key do.
   */
  public boolean isFullScreen;

  /**
   * Static and created only when null, so later instances of this activity reuse the first store.
   */
  public static FavouritesStore favouritesStore;
  public HistoryStore historyStore;

  public Animation mFadeOutAnimation = null;
  public Animation mFadeInAnimation = null;

  /**
   * Created in onCreate. The next/prev clicks and surface touches cancel and repost
   * hideControlsRunnable on it, with a 5000 ms delay each time.
   */
  public Handler hideControlsHandler = null;
  public Runnable hideControlsRunnable =
          new Runnable() {
            @Override
            public void run() {
              // Acts only while still in full screen; if hideControls ran first, the buttons are
              // already gone and this run does nothing.
              Log.d("ControlsLog", "here");
              if (isFullScreen) {
                // Remove the controls from the UI.
                nextButton.startAnimation(mFadeOutAnimation);
                prevButton.startAnimation(mFadeOutAnimation);
                backArrowLayout.startAnimation(mFadeOutAnimation);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
              }
            }
          };

  /**
   * Both stay null below API 26, because onCreate fills them only inside its ZoneId version check.
   */
  public ZoneId timeZone, deviceZone;

  /**
   * Starts empty and is handed to ShortEpgMobileAdapter as its backing list in onCreate.
   */
  public Vector<EpgEntry2> epgEntries = new Vector<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_exo_mobile_channels);

    try {
      // The background image loads through Glide; clearing, load failure, or an exception while
      // starting the load all fall back to the solid colorSettingBackground colour.
      backgroundLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
      Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
        @Override
        public void onResourceReady(Object resource, Transition transition) {
          Drawable drawable = (Drawable) resource;
          backgroundLayout.setBackground(drawable);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
          backgroundLayout.setBackgroundColor(
                  ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
          backgroundLayout.setBackgroundColor(
                  ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
        }
      });
    } catch (Exception e) {
      backgroundLayout.setBackgroundColor(
              ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
      e.printStackTrace();
    }

    // Both branches keep the screen on and set the fullscreen window flag; tablets also hide the
    // action bar and call applyFullscreen.
    isTablet = getResources().getBoolean(R.bool.isTablet);
    if (isTablet) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow()
              .getDecorView()
              .setSystemUiVisibility(8);

      ActionBar bar = this.getActionBar();
      if (bar != null) {
        bar.hide();
      }
      applyFullscreen();
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Log.d(TAG, "metrics density: " + metrics.density);

    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    // Raw display sizes are snapped to common values. A height above 1000 and below 1400 becomes
    // 1080, and one above 650 and below 800 becomes 720; for example 1200 becomes 1080, 760
    // becomes 720 and 900 stays 900.
    screenHeight = wm.getDefaultDisplay().getHeight();
    Log.d(TAG, "Height: " + screenHeight);
    if (screenHeight > 1000 && screenHeight < 1400) {
      screenHeight = 1080;
    } else if (screenHeight > 650 && screenHeight < 800) {
      screenHeight = 720;
    }

    screenWidth = wm.getDefaultDisplay().getWidth();
    Log.d(TAG, "Width: " + screenWidth);
    // Same snapping for width: above 1850 and below 2000 gives 1920, above 1200 and below 1350
    // gives 1280, so 1280 stays 1280 and 1500 is left as is.
    if (screenWidth > 1850 && screenWidth < 2000) {
      screenWidth = 1920;
    } else if (screenWidth > 1200 && screenWidth < 1350) {
      screenWidth = 1280;
    }
    shortEpgList = (ListView) findViewById(R.id.short_epg);
    // Create adapter for EPG Entries
    ShortEpgMobileAdapter adapter = new ShortEpgMobileAdapter(epgEntries, this);

    shortEpgList.setAdapter(adapter);

    sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
    progressBar = (SeekBar) findViewById(R.id.progressBar2);

    // Progress runs from 0 to 100; playChannel sets it back to 0 on each new channel.
    progressBar.setProgress(0);
    progressBar.setMax(100);

    TextView channel_full_program = (TextView) findViewById(R.id.channel_full_program);
    TextView channel_date_time = (TextView) findViewById(R.id.current_program_date_time);
    TextView channel_next_full_program = (TextView) findViewById(R.id.channel_next_full_program);
    TextView channel_next_date_time = (TextView) findViewById(R.id.next_program_date_time);
    viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);

    channelInfoLayout = findViewById(R.id.channel_info_layout);
    channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
    channelNameText = (TextView) findViewById(R.id.channel_full_name);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      new SimpleDateFormat(DATE_FORMAT_PATTERN);
      new SimpleDateFormat(TIME_FORMAT_PATTERN);
      // AppConstants.timeZoneId has to be a valid zone ID, because ZoneId.of throws on a bad one
      // and this block sits outside any try.
      timeZone = ZoneId.of(AppConstants.timeZoneId);
      deviceZone = ZoneId.of(TimeZone.getDefault().getID());
      DateTimeFormatter.ofPattern(TIME_FORMAT_PATTERN);
      DateTimeFormatter.ofPattern(DATE_FORMAT_PATTERN);
      Log.d(
              "ExoMobileChannelsAct",
              "onCreate: " + AppConstants.timeZoneId + " " + timeZone + " " + deviceZone);
    }

    try {
      // Copied once per onCreate, so credentials changed in AppConstants later take effect only in
      // a new instance of this activity.
      username = AppConstants.username;
      password = AppConstants.password;

      showingFavourites = false;
      shouldAutoPlay = true;

      if (favouritesStore == null) {
        favouritesStore = new FavouritesStore(this);
      }
      // A fresh HistoryStore is made for each onCreate, unlike the static favouritesStore.
      historyStore = new HistoryStore(this);

      surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
      Log.d(TAG, "onCreate: " + (screenWidth * 9 / 16));
      // The surface starts unfocusable, so D-pad focus stays on the lists in the windowed layout;
      // showControls makes it focusable and hideControls undoes that.
      surfaceView.clearFocus();
      surfaceView.setFocusable(false);

      surfaceView.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  if (!isFullScreen) {
                    showControls();
                  } else {
                    hideControls();
                  }
                }
              });
      categoryList = (ListView) findViewById(R.id.cat_list);
      channelList = (ListView) findViewById(R.id.chan_list);
      resolutionText = (TextView) findViewById(R.id.channel_resolution);

      // Row 0 is favourites and row 1 is recents; row n from 2 onward maps to
      // DataStore.favorites.get(n - 2). Selecting row 2 therefore highlights the first real
      // category, which is the one loaded just below.
      categoryList.setAdapter(
              new CategoryAdapter(
                      this, DataStore.getFavoriteAndRecentLabels(), 0));
      categoryList.setSelection(0 + 2);

      int firstCategoryIndex = 0;

      channelItems.clear();
      // DataStore.favorites must have at least one entry. Otherwise get(0) throws, the outer catch
      // takes it, and every listener set up after this point is never attached.
      ChannelCategory cc = DataStore.favorites.get(firstCategoryIndex);
      channelItems.addAll(cc.channels);

      channelAdapter =
              new ChannelNameAdapter(
                      this, R.layout.text_item49, channelItems);
      channelAdapter.notifyDataSetChanged();
      channelList.setAdapter(channelAdapter);

      channelList.requestFocus();
      channelList.setSelection(0);

      // Plays the first channel of that category at once and marks it as selectedIndex 0; an empty
      // category leaves nothing playing and selectedIndex at -1.
      if (cc.channels != null && !cc.channels.isEmpty()) {
        selectedIndex = 0;
        playChannel(cc.channels.get(0));
      }
      categoryList.setOnItemClickListener(
              new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> arg, View arg1, final int index, long arg3) {

                  try {
                    // Category clicks are ignored in full screen, so the channel list cannot
                    // change under the enlarged video.
                    if (isFullScreen) {
                      return;
                    }

                    // The list is cleared before branching, so a category that takes the PIN
                    // branch stays empty until the correct PIN is entered.
                    channelItems.clear();
                    if (index == 0) {
                      showingFavourites = true;
                      showingRecents = false;
                      for (String favKey : favouritesStore.getAll()) {
                        try {
                          // Stored keys carry the stream prefix and are stripped before lookup in
                          // ChannelItem.channelsByName. Keys without the prefix are skipped, and so
                          // are names no longer in channelsByName. Each key is guarded on its own, so
                          // one bad entry does not stop the rest.
                          if (favKey.startsWith(AppConstants.serverUrl)
                                  && ChannelItem.channelsByName.get(favKey.substring(AppConstants.serverUrl.length()))
                                  != null) {
                            channelItems.add(
                                    ChannelItem.channelsByName.get(favKey.substring(AppConstants.serverUrl.length())));
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }

                      channelAdapter.notifyDataSetChanged();
                      channelList.invalidate();
                      channelList.setSelection(0);

                    } else if (index == 1) {
                      showingFavourites = false;
                      showingRecents = true;
                      // Walks the history vector from its last element to its first, so the most
                      // recently stored entry ends up at the top. Keys without the serverUrl
                      // prefix, and names missing from channelsByName, are skipped, as in the
                      // favourites branch.
                      Vector<String> historyList = historyStore.getAll();
                      for (int i = historyList.size() - 1; i >= 0; i--) {
                        String hist = historyList.get(i);
                        if (hist.startsWith(AppConstants.serverUrl)
                                && ChannelItem.channelsByName.get(hist.substring(AppConstants.serverUrl.length())) != null) {
                          channelItems.add(
                                  ChannelItem.channelsByName.get(hist.substring(AppConstants.serverUrl.length())));
                        }
                      }

                      channelAdapter.notifyDataSetChanged();
                      channelList.invalidate();
                      channelList.setSelection(0);

                    } else {
                      showingFavourites = false;
                      showingRecents = false;
                      // Offsets by the two special rows. Example: clicking row 5 loads
                      // DataStore.favorites.get(3).
                      ChannelCategory cc = DataStore.favorites.get(index - 2);

                      // Category names are lowercased and matched against the keywords, so
                      // "Adults", "18+ Movies" and "XXX" all go to showPinDialog; that dialog adds
                      // the channels itself once the PIN matches.
                      if (cc.name.toLowerCase().contains("adults")
                              || cc.name.toLowerCase().contains("adult")
                              || cc.name.toLowerCase().contains("18+")
                              || cc.name.toLowerCase().contains("xxx")
                              || cc.name.toLowerCase().contains("porn")) {

                        showPinDialog(cc);

                      } else {
                        channelItems.addAll(cc.channels);

                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                      }
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });

      channelList.setOnItemClickListener(
              new AdapterView.OnItemClickListener() { // to play a channel

                @Override
                public void onItemClick(
                        AdapterView<?> arg, View arg1, final int position, final long arg3) {

                  try {

                    // In full screen a list click returns to the windowed layout instead of
                    // switching channel.
                    if (isFullScreen) {
                      hideControls();
                      return;
                    }

                    // Drops the click that can follow a long press while the favourites dialog is
                    // open.
                    if (isLongPressing) {
                      return;
                    }

                    ChannelItem channel = channelItems.get(position);
                    // selectedIndex is updated before the same-channel check, so even when
                    // playback is not restarted, next/prev step from the row that was clicked.
                    selectedIndex = position;
                    // Same channel again, matched by number and name or by name alone: playback is
                    // not restarted. Full screen is entered only when the player reports ready.
                    if (channel != null && currentChannel != null && player != null) {
                      // Same channel again: just switch to full screen when it is ready
                      if (currentChannel.number != null
                              && currentChannel.number.equalsIgnoreCase(channel.number)
                              && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase())
                              || currentChannel.name.equalsIgnoreCase(channel.name)) {

                        // The match above groups as (numbers equal and current name contains the
                        // clicked name) or names equal ignoring case. For example, clicking "News"
                        // while "7. News HD" with the same number is playing counts as the same
                        // channel. If the player is still buffering, the click does nothing at
                        // all.
                        if (player.getPlaybackState() == Player.STATE_READY) {

                          showControls();
                        }
                        return;
                      }
                    }

                    Log.d("PlayerLog", "ijkVideoView Starts ");
                    ChannelItem playingChannel = channelItems.get(position);

                    // A different channel replaces the stream on the existing player.
                    playChannel(playingChannel);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });

      channelList.setOnItemSelectedListener(
              new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(
                        AdapterView<?> arg0, View arg1, final int index, long arg3) {
                  try {
                    Log.d(TAG, "onItemSelected: called...");
                    // Focus moves only update the preview label and never start playback.
                    selectedChannel = channelItems.get(index);
                    viewingChannelText.setText(selectedChannel.name);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
              });

      channelList.setOnItemLongClickListener(
              new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(
                        AdapterView<?> parent, View view, int position, final long id) {
                  Log.d("PlayerLog", "long click pressed");
                  // Every dialog branch below calls setCancelable(false), so the dialog can only
                  // close through its buttons, and those clear this flag again.
                  isLongPressing = true;
                  ChannelItem channel = channelItems.get(position);
                  if (channel != null) {
                    selectedChannelName = channel.name;
                    final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);

                    final View view1;

                    LayoutInflater inflater = getLayoutInflater();
                    view1 = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view1);

                    try {
                      dialog
                              .getWindow()
                              .setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    final TextView favText = (TextView) view1.findViewById(R.id.fav_text);
                    final Button okay_btn = (Button) view1.findViewById(R.id.dialog_okay);
                    final Button cancel_btn = (Button) view1.findViewById(R.id.dialog_cancel);

                    // Which dialog appears depends on the list being shown: recents offers removal
                    // from history, favourites offers removal from favourites, and any other list
                    // offers adding to favourites.
                    if (showingRecents) {

                      okay_btn.setText(getResources().getString(R.string.remove));
                      favText.setText(
                              getResources().getString(R.string.do_you_want_to_remove_channels)
                                      + selectedChannelName
                                      + getResources().getString(R.string.from_recents));
                      dialog.setCancelable(false);

                      okay_btn.setOnClickListener(
                              new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                  try {

                                    // The removal key is serverUrl + name, the same form
                                    // addToHistory writes. The recents list is then rebuilt
                                    // newest-first exactly as the category click does.
                                    historyStore.remove(
                                            AppConstants.serverUrl + selectedChannelName);
                                    channelItems.clear();
                                    Vector<String> historyList = historyStore.getAll();
                                    for (int i = historyList.size() - 1; i >= 0; i--) {
                                      String hist = historyList.get(i);
                                      if (hist.startsWith(AppConstants.serverUrl)
                                              && ChannelItem.channelsByName.get(hist.substring(AppConstants.serverUrl.length()))
                                              != null) {
                                        channelItems.add(
                                                ChannelItem.channelsByName.get(
                                                        hist.substring(AppConstants.serverUrl.length())));
                                      }
                                    }

                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                    isLongPressing = false;

                                    if (dialog.isShowing()) {
                                      dialog.dismiss();
                                    }
                                  } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                                }
                              });
                      cancel_btn.setOnClickListener(
                              new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                  try {
                                    isLongPressing = false;
                                    if (dialog.isShowing()) {
                                      dialog.dismiss();
                                    }
                                  } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                                }
                              });

                    } else {
                      if (showingFavourites) {

                        okay_btn.setText(getResources().getString(R.string.remove));
                        favText.setText(
                                getResources().getString(R.string.do_you_want_to_remove_channels)
                                        + selectedChannelName
                                        + getResources().getString(R.string.from_favourites));
                        dialog.setCancelable(false);

                        okay_btn.setOnClickListener(
                                new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                    try {
                                      // Removes the favourite, then rebuilds the favourites list
                                      // from the store with the same prefix and channelsByName
                                      // filtering as the category click.
                                      favouritesStore.remove(
                                              AppConstants.serverUrl + selectedChannelName);

                                      channelItems.clear();
                                      for (String favKey : favouritesStore.getAll()) {
                                        if (favKey.startsWith(AppConstants.serverUrl)
                                                && ChannelItem.channelsByName.get(
                                                        favKey.substring(AppConstants.serverUrl.length()))
                                                != null) {
                                          channelItems.add(
                                                  ChannelItem.channelsByName.get(
                                                          favKey.substring(AppConstants.serverUrl.length())));
                                        }
                                        Log.d(TAG, "onClick:1 " + favKey);
                                      }
                                      Log.d(TAG, "onClick: " + channelItems.size());
                                      channelAdapter.notifyDataSetChanged();
                                      channelList.invalidate();
                                      categoryList.clearFocus();
                                      Toast.makeText(
                                                      getBaseContext(),
                                                      getResources()
                                                              .getString(R.string.removed_from_favourites),
                                                      Toast.LENGTH_LONG)
                                              .show();
                                      isLongPressing = false;
                                      if (dialog.isShowing()) {
                                        dialog.dismiss();
                                      }
                                    } catch (Exception e) {
                                      e.printStackTrace();
                                    }
                                  }
                                });

                        cancel_btn.setOnClickListener(
                                new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                    try {
                                      isLongPressing = false;
                                      if (dialog.isShowing()) {
                                        dialog.dismiss();
                                      }
                                    } catch (Exception e) {
                                      e.printStackTrace();
                                    }
                                  }
                                });
                      } else {
                        okay_btn.setText(getResources().getString(R.string.add));
                        favText.setText(
                                getResources().getString(R.string.do_you_want_to_add_channel)
                                        + selectedChannelName
                                        + getResources().getString(R.string.to_favourite));
                        dialog.setCancelable(false);

                        okay_btn.setOnClickListener(
                                new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                    try {
                                      // The store is searched for the exact serverUrl + name key
                                      // first, so adding a channel twice shows "already added" and
                                      // stores nothing.
                                      if (favouritesStore
                                              .getAll()
                                              .contains(
                                                      AppConstants.serverUrl + selectedChannelName)) {
                                        Toast.makeText(
                                                        getBaseContext(),
                                                        getResources()
                                                                .getString(R.string.channel_already_added),

                                                        Toast.LENGTH_LONG)
                                                .show();
                                        Log.d("PlayerLog", "exists");

                                      } else {
                                        Log.d(
                                                "PlayerLog",
                                                "channel is added to Db "
                                                        + AppConstants.serverUrl.length()
                                                        + " "
                                                        + AppConstants.serverUrl
                                                        + selectedChannelName);
                                        favouritesStore.add(
                                                AppConstants.serverUrl + selectedChannelName);

                                        Toast.makeText(
                                                        getBaseContext(),
                                                        getResources()
                                                                .getString(R.string.added_to_favourites),
                                                        Toast.LENGTH_LONG)
                                                .show();
                                      }
                                      isLongPressing = false;
                                      if (dialog.isShowing()) {
                                        dialog.dismiss();
                                      }

                                    } catch (Exception e) {
                                      e.printStackTrace();
                                    }
                                  }
                                });

                        cancel_btn.setOnClickListener(
                                new View.OnClickListener() {

                                  @Override
                                  public void onClick(View v) {
                                    try {
                                      isLongPressing = false;
                                      if (dialog.isShowing()) {
                                        dialog.dismiss();
                                      }
                                    } catch (Exception e) {
                                      e.printStackTrace();
                                    }
                                  }
                                });
                      }
                    }

                    dialog.show();
                  }
                  // Returning false leaves the event unconsumed, so the list may still deliver an
                  // item click; isLongPressing makes onItemClick ignore it.
                  return false;
                }
              });

      // Create UI components
      nextButton = (ImageView) findViewById(R.id.next);
      prevButton = (ImageView) findViewById(R.id.prev);
      backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
      backArrowIv = (ImageView) findViewById(R.id.back_arrow_iv);
      textClock = (TextClock) findViewById(R.id.text_clock);

      // Both animations are shared by all three overlay views: fade-out in hideControlsRunnable
      // and fade-in on a touch in full screen.
      mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
      mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

      // Set onClick listeners for each UI component
      hideControlsHandler = new Handler();
      // The back arrow only acts in full screen, where it returns to the windowed layout.
      backArrowIv.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    if (isFullScreen) {
                      hideControls();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
      nextButton.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // reset timer
                  hideControlsHandler.removeCallbacks(hideControlsRunnable);
                  hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                  // Each press also restarts the 5-second hide timer, so the buttons stay up while
                  // the user keeps switching channels.
                  playNext();
                }
              });

      prevButton.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // reset timer
                  hideControlsHandler.removeCallbacks(hideControlsRunnable);
                  hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                  playPrevious();
                }
              });

      // The same 5-second delay the next/prev buttons use for hiding the overlay.
      long hideDelay = 5 * 1000;
      surfaceView.setOnTouchListener(
              new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                  // In the windowed layout a touch enlarges the video. In full screen, visible
                  // buttons only get their hide timer restarted, while hidden buttons fade in and
                  // get a fresh 5-second timer. Returning true consumes every touch on the
                  // surface.
                  if (!isFullScreen) {
                    showControls();
                  } else {

                    if (nextButton.isShown()) {
                      Log.d("ControlsLog", "it is visible");
                      hideControlsHandler.removeCallbacks(hideControlsRunnable);
                      hideControlsHandler.postDelayed(hideControlsRunnable, hideDelay);
                    } else {
                      nextButton.startAnimation(mFadeInAnimation);
                      prevButton.startAnimation(mFadeInAnimation);
                      backArrowLayout.startAnimation(mFadeInAnimation);

                      nextButton.setVisibility(View.VISIBLE);
                      prevButton.setVisibility(View.VISIBLE);
                      backArrowLayout.setVisibility(View.VISIBLE);
                      hideControlsHandler.postDelayed(hideControlsRunnable, hideDelay);
                    }
                  }

                  return true;
                }
              });
      // Layouts for densityDpi 480 and 560 are set in dp times density, matching what hideControls
      // applies, so the windowed layout looks the same at start and after leaving full screen.
      // Example: at 480 dpi, density is 3.0, so 200 dp gives 600 px and the 395 dp margin gives
      // 1185 px.
      getWindowManager().getDefaultDisplay().getMetrics(metrics);

      int currentDeviceDPI = metrics.densityDpi;

      if (currentDeviceDPI == 480) {

        ViewGroup.LayoutParams pp1 = channelList.getLayoutParams();
        pp1.width = (int) (200 * metrics.density);
        channelList.setLayoutParams(pp1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
        params.width = (int) (200 * metrics.density);
        params.leftMargin = (int) (395 * metrics.density);
        textClock.setLayoutParams(params);
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        pp.width = (int) (200 * metrics.density);
        pp.height = (int) (106 * metrics.density);
        pp.leftMargin = (int) (395 * metrics.density);
        surfaceView.setLayoutParams(pp);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
        param.width = (int) (200 * metrics.density);
        param.leftMargin = (int) (395 * metrics.density);
        viewingChannelText.setLayoutParams(param);
      }
      // At 560 dpi, density is 3.5, so the 270 dp by 136 dp surface becomes 945 by 476 px at a
      // 1750 px left margin. Other densities keep the XML layout.
      if (currentDeviceDPI == 560) {

        ViewGroup.LayoutParams pp1 = categoryList.getLayoutParams();
        pp1.width = (int) (190 * metrics.density);
        categoryList.setLayoutParams(pp1);
        RelativeLayout.LayoutParams p_params = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
        p_params.width = (int) (270 * metrics.density);
        p_params.leftMargin = (int) (500 * metrics.density);
        textClock.setLayoutParams(p_params);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
        params.width = (int) (275 * metrics.density);
        params.leftMargin = (int) (215 * metrics.density);
        channelList.setLayoutParams(params);
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        pp.width = (int) (270 * metrics.density);
        pp.height = (int) (136 * metrics.density);
        pp.leftMargin = (int) (500 * metrics.density);
        surfaceView.setLayoutParams(pp);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
        param.width = (int) (270 * metrics.density);
        param.leftMargin = (int) (500 * metrics.density);
        param.topMargin = (int) (190 * metrics.density);
        viewingChannelText.setLayoutParams(param);
      }

    } catch (Exception e) {

      e.printStackTrace();
    }
    // Attached after the large try block, so search stays reachable even if part of the setup
    // above threw.
    ImageButton searchBtn = (ImageButton) findViewById(R.id.live_search_button);
    searchBtn.setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                showSearchDialog();
              }
            });
  }

  /**
   * Does nothing for null. Otherwise it stops the current stream, builds a new media source from
   * the channel's streamId, prepares it when shouldAutoPlay is set, records the channel as
   * currentChannel and in history, and refreshes the sample image, name text and logo.
   */
  public void playChannel(ChannelItem playingChannel) {

    if (playingChannel != null) {
      if (progressBar != null) {
        progressBar.setProgress(0);
      }
      // Cancels a queued replay so it cannot override the channel started here.
      handler.removeCallbacks(playCurrentRunnable);

      String streamId = playingChannel.streamId;

      // The URL is serverUrl followed by the path segments username, password and streamId.
      // Example: user u, password p and streamId 42 give serverUrl + "/u/p/42".
      String videoUrl =
              AppConstants.serverUrl + "/" + username + "/" + password + "/" + streamId;

      // Create the player once and attach it to the surface
      if (player == null) {
        AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(adaptiveFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setVideoScalingMode(1);
        // The player is attached to the surface and gets its listeners only when it is created, so
        // a reused player keeps the same ones.
        player.setVideoSurfaceView(surfaceView);

        SimpleExoPlayer ee = player;
        ExoPlayerEventListener eventListener = new ExoPlayerEventListener(ExoMobileChannelsActivity.this);
        ee.addListener(eventListener);

        ee = player;
        ExoTrackSelectionListener listener = new ExoTrackSelectionListener(ExoMobileChannelsActivity.this);

        ee.addVideoListener(listener);
      }

      // Stops the previous stream on the same player before a new source is prepared on it.
      player.stop(false);
      // New bandwidth meter, OkHttp client and data source factories are built on every call, and
      // all of them feed the media source chosen below.
      DefaultBandwidthMeter sourceFactory = new DefaultBandwidthMeter();
      OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
      OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, "drydenting");
      DefaultDataSourceFactory mediaSourceFactory = new DefaultDataSourceFactory(this, sourceFactory, httpDataSourceFactory);

      BaseMediaSource mediaSource;
      // The source type comes from the last path segment. A segment containing m3u or m3u8 (lower
      // or upper case) gives HLS, mpd or MPD gives DASH, and anything else gives a progressive
      // source. Example: streamId "42.m3u8" goes to HLS, "42.ts" and plain "42" go to progressive.
      String uri_last_segment = Uri.parse(videoUrl).getLastPathSegment();
      if (uri_last_segment.contains("m3u8")
              || uri_last_segment.contains("m3u")
              || uri_last_segment.contains("M3U8")
              || uri_last_segment.contains("M3U")) {
        DefaultHlsPlaylistParserFactory hlsExtractorFactory = new DefaultHlsPlaylistParserFactory();
        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(mediaSourceFactory);
        hlsFactory.setPlaylistParserFactory(hlsExtractorFactory);
        mediaSource = hlsFactory.createMediaSource(Uri.parse(videoUrl));

      } else if (uri_last_segment.contains("mpd") || uri_last_segment.contains("MPD")) {
        mediaSource = new DashMediaSource.Factory(mediaSourceFactory).createMediaSource(Uri.parse(videoUrl));
      } else {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
        // Progressive streams check whether to keep loading every 1048576 bytes, which is 1024 ×
        // 1024.
        mediaSource =
                new ProgressiveMediaSource.Factory(
                        mediaSourceFactory,
                        extractorsFactory)
                        .setLoadErrorHandlingPolicy(errorPolicy)
                        .setContinueLoadingCheckIntervalBytes(1048576)
                        .createMediaSource(Uri.parse(videoUrl));
      }

      // After onPause has cleared autoplay, the source is built but never prepared, so the player
      // stays idle until autoplay is back on and playChannel runs again.
      if (shouldAutoPlay) {
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
      }

      Log.d("PlayerLog", "ijkVideoView Actually Starts ");
      // Set even when nothing was prepared, so onActivityResult and the next/prev fallbacks replay
      // this channel.
      currentChannel = playingChannel;
      try {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
          // If the sample image is already showing, a poll loop is assumed to be running and only
          // its deadline moves forward. Otherwise a new 100 ms loop starts and the image appears.
          // Example: a switch at 5000 while visible pushes hiding to after 5500.
          if (sampleImage.getVisibility() == View.VISIBLE) {
            lastFrameTime = SystemClock.uptimeMillis();
          } else {

            sampleHidden = false;

            new Handler().postDelayed(sampleHideRunnable, 100);

            lastFrameTime = SystemClock.uptimeMillis();
            sampleImage.setVisibility(View.VISIBLE);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        // Records the channel in recents under serverUrl + name; failures are logged and do not
        // stop the rest of the update.
        addToHistory(playingChannel.name);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Shows "number. name", for example "7. News".
      channelNameText.setText(playingChannel.number + ". " + playingChannel.name);

      try {
        // An empty logoUrl loads the placeholder directly. A null logoUrl throws here, the catch
        // takes it, and the previous logo stays.
        if (playingChannel.logoUrl.isEmpty()) {
          Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
        } else {
          ((Glide.with(this)
                  .load(playingChannel.logoUrl)
                  .placeholder(R.drawable.placefinal2))
                  .error(R.drawable.placefinal2))
                  .into(channelLogo);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }


    }
  }

  /**
   * Enters full screen: the surface fills its parent with zero margins and takes focus, both lists
   * become unfocusable, and the info panel is shown with a 5-second hide loop.
   */
  public void showControls() {

    // changing surfaceView params
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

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

    categoryList.setFocusable(false);
    channelList.setFocusable(false);

    isFullScreen = true;

    // If the panel is already visible, only the timestamp is refreshed and no second poll loop is
    // posted; otherwise the loop is restarted with infoHidden cleared.
    if (channelInfoLayout.getVisibility() == View.VISIBLE) {
      lastInfoInteraction = SystemClock.uptimeMillis();
    } else {
      infoHidden = false;

      new Handler().postDelayed(hideInfoRunnable, 1000);

      lastInfoInteraction = SystemClock.uptimeMillis();
      channelInfoLayout.setVisibility(View.VISIBLE);
    }

    applyFullscreen();
  }

  public void hideControls() {
    try {
      // Scrolls the list back to the playing row, if that index still fits the current contents.
      if (selectedIndex < channelItems.size()) {
        channelList.setSelection(selectedIndex);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // changing surfaceView params
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int currentDeviceDPI = metrics.densityDpi;
    // Restores the windowed sizes that onCreate set for 480 and 560 dpi, and also sets a 50 dp top
    // margin on the surface. Example: at 480 dpi the surface returns to 600 by 318 px.
    if (currentDeviceDPI == 480) {
      ViewGroup.LayoutParams pp1 = channelList.getLayoutParams();
      pp1.width = (int) (200 * metrics.density);
      channelList.setLayoutParams(pp1);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
      params.width = (int) (200 * metrics.density);
      params.height = (int) (106 * metrics.density);
      params.leftMargin = (int) (395 * metrics.density);
      params.topMargin = (int) (50 * metrics.density);
      surfaceView.setLayoutParams(params);

      RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
      param.width = (int) (200 * metrics.density);
      param.leftMargin = (int) (395 * metrics.density);
      viewingChannelText.setLayoutParams(param);

    } else if (currentDeviceDPI == 560) {

      ViewGroup.LayoutParams pp1 = categoryList.getLayoutParams();
      pp1.width = (int) (190 * metrics.density);
      categoryList.setLayoutParams(pp1);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
      params.width = (int) (275 * metrics.density);
      params.leftMargin = (int) (215 * metrics.density);
      channelList.setLayoutParams(params);

      RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
      pp.width = (int) (270 * metrics.density);
      pp.height = (int) (136 * metrics.density);
      pp.leftMargin = (int) (500 * metrics.density);
      pp.topMargin = (int) (50 * metrics.density);
      surfaceView.setLayoutParams(pp);
      RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
      param.width = (int) (270 * metrics.density);
      param.leftMargin = (int) (500 * metrics.density);
      param.topMargin = (int) (190 * metrics.density);
      viewingChannelText.setLayoutParams(param);

    } else {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
      params.width = (int) (230 * metrics.density);
      params.height = (int) (116 * metrics.density);
      params.leftMargin = (int) (430 * metrics.density);
      params.topMargin = (int) (50 * metrics.density);
      channelInfoLayout.setVisibility(View.GONE);
      surfaceView.setLayoutParams(params);
    }
    // Gives focus back to the lists so the D-pad drives them again; a still-pending
    // hideControlsRunnable then does nothing, because isFullScreen is false.
    surfaceView.clearFocus();
    surfaceView.setFocusable(false);

    categoryList.setFocusable(true);
    channelList.setFocusable(true);

    isFullScreen = false;
    channelList.requestFocus();
    if (nextButton != null && prevButton != null && backArrowLayout != null) {
      // The overlay buttons are hidden at once, without the fade used when the timer hides them.
      nextButton.setVisibility(View.GONE);
      prevButton.setVisibility(View.GONE);
      backArrowLayout.setVisibility(View.GONE);
    }

    applyFullscreen();
  }

  /**
   * Only tablets have their system UI hidden, through HomeActivity.hideSystemUi; phones rely on
   * the window flags set in onCreate.
   */
  public void applyFullscreen() {
    if (isTablet) {
      HomeActivity.hideSystemUi(this);
    }
  }

  public void playNext() {

    try {
      ChannelItem channel;
      // Steps forward in channelItems. Past the end it replays currentChannel. Example: with 5
      // items and selectedIndex 4, 5 < 5 fails, so the current channel restarts and the index
      // stays 4. With selectedIndex at -1, item 0 plays.
      if (selectedIndex + 1 < channelItems.size()) {
        channel = channelItems.get(++selectedIndex);
      } else {
        channel = currentChannel;
      }
      playChannel(channel);

      // In full screen the info panel is shown again, or its hide deadline moved forward, so the
      // new channel's details appear.
      if (isFullScreen) {

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
          lastInfoInteraction = SystemClock.uptimeMillis();
        } else {
          infoHidden = false;

          new Handler().postDelayed(hideInfoRunnable, 1000);

          lastInfoInteraction = SystemClock.uptimeMillis();
          channelInfoLayout.setVisibility(View.VISIBLE);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void playPrevious() {
    try {
      ChannelItem channel;
      // Steps back in channelItems. At index 0 or -1, currentChannel is replayed and the index is
      // not changed.
      if (selectedIndex - 1 >= 0) {
        channel = channelItems.get(--selectedIndex);
      } else {
        channel = currentChannel;
      }
      playChannel(channel);

      if (isFullScreen) {

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
          lastInfoInteraction = SystemClock.uptimeMillis();
        } else {
          infoHidden = false;

          new Handler().postDelayed(hideInfoRunnable, 1000);

          lastInfoInteraction = SystemClock.uptimeMillis();
          channelInfoLayout.setVisibility(View.VISIBLE);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    // Stops and releases the player before the activity goes away; playChannel would build a new
    // one if it ran afterwards.
    if (player != null) {
      player.stop(false);
      player.release();
      player = null;
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

    try {
      // Clearing autoplay and releasing the player means onResume only turns autoplay back on;
      // playback does not restart until a channel is chosen again or onActivityResult replays one.
      shouldAutoPlay = false;

      if (player != null) {
        player.stop(false);
        player.release();
        player = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void addToHistory(String name) {
    try {
      // Keys have the form serverUrl + name, and a key already in the store is not added again.
      if (historyStore != null && !historyStore.getAll().contains(AppConstants.serverUrl + name)) {
        historyStore.add(AppConstants.serverUrl + name);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Asks for the parental PIN before showing a protected category. Blank input gets a toast. A
   * match with AppConstants.parentalPin, compared as typed without trimming, fills the cleared
   * channel list and closes the dialog. A wrong PIN gets a toast and keeps the dialog open. Cancel
   * leaves the list empty.
   */
  public void showPinDialog(final ChannelCategory cc) {

    try {

      final Dialog dialog = new Dialog(this);

      final View view1;

      LayoutInflater inflater = getLayoutInflater();
      view1 = inflater.inflate(R.layout.lock_dialog, null);
      final EditText pin_et = (EditText) view1.findViewById(R.id.lock_et);

      final Button okay_btn = (Button) view1.findViewById(R.id.lock_ok_button);
      final Button cancel_btn = (Button) view1.findViewById(R.id.lock_cancel_button);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(view1);
      try {
        dialog
                .getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
      } catch (Exception e) {
        e.printStackTrace();
      }

      okay_btn.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  if (pin_et.getText().equals("")
                          || TextUtils.isEmpty(pin_et.getText().toString().trim())) {
                    Toast.makeText(
                                    ExoMobileChannelsActivity.this,
                                    getResources().getString(R.string.field_cannot_empty),
                                    Toast.LENGTH_SHORT)
                            .show();
                  } else {
                    String actualPin = AppConstants.parentalPin;

                    if (pin_et.getText().toString().equals(actualPin)) {
                      // The caller already cleared channelItems, so the list holds only this
                      // category's channels.
                      channelItems.addAll(cc.channels);
                      channelAdapter.notifyDataSetChanged();
                      channelList.invalidate();
                      channelList.setSelection(0);
                      if (dialog.isShowing()) {
                        dialog.dismiss();
                      }
                    } else {
                      Toast.makeText(
                                      ExoMobileChannelsActivity.this,
                                      getResources().getString(R.string.incorrect_pin),
                                      Toast.LENGTH_SHORT)
                              .show();
                    }
                  }
                }
              });
      cancel_btn.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  try {
                    if (dialog.isShowing()) {
                      dialog.dismiss();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });

      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the search dialog. Blank or whitespace-only text gets a toast and keeps the dialog open;
   * any other text closes it and filters the channel list through doLiveSearch.
   */
  public void showSearchDialog() {
    try {

      final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);

      final View view1;

      LayoutInflater inflater = getLayoutInflater();
      view1 = inflater.inflate(R.layout.live_mobile_search_dialog, null);
      final EditText search_edit_text = (EditText) view1.findViewById(R.id.search_et);

      final Button okay_btn = (Button) view1.findViewById(R.id.search_ok_button);
      final Button cancel_btn = (Button) view1.findViewById(R.id.search_cancel_button);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(view1);
      try {
        dialog
                .getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      okay_btn.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  if (search_edit_text != null
                          && TextUtils.isEmpty(search_edit_text.getText().toString().trim())) {
                    Toast.makeText(
                            ExoMobileChannelsActivity.this,
                            getResources().getString(R.string.no_text_found_to_search),
                            Toast.LENGTH_SHORT)
                            .show();
                  } else {
                    if (dialog.isShowing()) {
                      dialog.dismiss();
                    }
                    doLiveSearch(search_edit_text.getText().toString(), dialog, screenHeight);
                  }
                }
              });
      cancel_btn.setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  try {
                    if (dialog.isShowing()) {
                      dialog.dismiss();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void doLiveSearch(String toString, Dialog dialog, int height) {
    try {
      // Case-insensitive substring match over every channel in DataStore.liveItems; for example
      // "spo" matches "Sports HD". An empty string leaves the current list untouched.
      if (toString.length() != 0) {
        channelItems.clear();

        for (ChannelItem channel : DataStore.liveItems) {
          if (channel.name.toLowerCase().contains(toString.toLowerCase())) {
            channelItems.add(channel);
          }
        }
        // The list is refilled in place, but the selection is not reset and the favourites/recents
        // flags are not changed.
        channelAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void attachBaseContext(Context context) {
    // Wraps the incoming context with LocaleContextWrapper before the activity uses it, so later
    // resource lookups go through the wrapped context.
    super.attachBaseContext(LocaleContextWrapper.wrap(context));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
    // Only request code 12219 is handled: autoplay is turned back on and currentChannel replayed.
    // If no channel has played yet, currentChannel is null and playChannel does nothing.
    if (requestCode == 12219) {
      shouldAutoPlay = true;
      playChannel(currentChannel);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // In full screen, D-pad up plays the next channel and down the previous one; the event still
    // reaches the superclass afterwards.
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullScreen) {
      playNext();
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullScreen) {
      playPrevious();
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      // In full screen the first back press hides the info panel and the second leaves full
      // screen, and both consume the key. In the windowed layout back finishes the activity.
      if (isFullScreen) {
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
          channelInfoLayout.setVisibility(View.GONE);
        } else {
          hideControls();
        }
        return true;
      } else {
        finish();
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {

      // The menu key opens the same search dialog as the search button.
      showSearchDialog();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only turns autoplay back on; the player released in onPause is recreated on the next
    // playChannel call.
    shouldAutoPlay = true;
  }

  /**
   * Static and not final, so one value is shared by every instance; onCreate and the constructor
   * pass these patterns to the date formatters they build.
   */
  public static String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
  public static String TIME_FORMAT_PATTERN = "HH:mm";

  public ExoMobileChannelsActivity() {
    new SimpleDateFormat(TIME_FORMAT_PATTERN);
  }
}
