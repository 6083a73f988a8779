/*
 * Runs the live TV screen: a category list, a channel list and a small IjkVideoView preview that
 * can be switched to fullscreen. onCreate wires every view and listener, loads the first category
 * from DataStore.favorites and plays its first channel. All playback goes through playChannel, and
 * the player's error, completion and buffering callbacks schedule retries of the current channel
 * through handler1. The lists, the search and the favourites dialogs all refill the shared
 * channelItems vector in place and then notify cna. The fields full, selectedChannelIndex and
 * currentChannelItem are shared by the key, touch and click handlers and decide what the next
 * action does.
 */
package com.calretec.link4k;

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
import android.view.MotionEvent;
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

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.ui.LocaleContextWrapper;
import app.ui.DataStore;
import app.ui.AppConstants;
import app.ui.StreamApi;

import app.adapter.ShortEpgMobileAdapter;
import app.adapter.ChannelNameAdapter;
import app.adapter.CategoryAdapter;

import app.storage.HistoryStore;
import app.storage.FavouritesStore;

import app.model.ChannelCategory;
import app.model.ChannelItem;
import app.model.EpgEntry2;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Most state lives in public fields that the anonymous listeners created in onCreate read and
 * write. Those fields are only valid after onCreate has looked up the views.
 */
public class IjkMobileTvSectionActivity extends Activity {
    public IjkVideoView ijkVideoView;
    public ImageView placeholderImageView;
    /**
     * Set to uptimeMillis whenever the placeholder image is shown or refreshed; hideInfoRunnable
     * measures the 500 ms from this point.
     */
    public long mStartTime;
    /**
     * Set once hideInfoRunnable has hidden the placeholder; while it is false, that runnable keeps
     * posting itself every 100 ms.
     */
    public boolean mTooShortToBeVisible;
    public ListView categoryList;
    public ListView channelList;
    public SeekBar seekBar;
    public ChannelNameAdapter cna;
    public TextView currentChannelTextView;
    public ImageView iv_full_channel_logo;
    public TextView tv_full_channel_name;
    public View mInfoLayout;
    public ChannelItem selectedChannelItem;
    /**
     * True while the video fills the screen. Key, touch, category and channel handlers all branch
     * on it.
     */
    public boolean full;
    /**
     * Set by the error listener and cleared by playChannel. The completion listener reads it so
     * that an error does not also get the 200 ms replay.
     */
    public boolean mVideoError;
    public ChannelItem currentChannelItem;
    public String resolution;
    public HistoryStore historyStore;
    /**
     * Index into channelItems of the channel being played; -1 until something is chosen. playNext
     * and playPrevious step from it, and exitFullscreen scrolls the channel list back to it.
     */
    public int selectedChannelIndex = -1;
    public RelativeLayout mainLayout;
    public TextView resolutionTextView;
    public boolean tabletLayout;
    /**
     * Static, so the values survive across instances; onCreate fills both and snaps near-standard
     * sizes.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Start of the current five-second info display; callers refresh it to extend the time without
     * posting another check.
     */
    public long mInfoShownMillis;
    /**
     * Stops mHideInfoRunnable from rescheduling itself once it has hidden the layout. It is reset
     * only when a new chain of checks is started.
     */
    public boolean mInfoHideTimeExpired = false;
    public ImageView backImageView;
    public LinearLayout linearLayoutBackArrow;
    public TextClock textClock;
    public Animation fadeOut;
    public Animation fadeIn;
    public Handler handler;
    public ZoneId sourceTimeZone, clientTimeZone;
    public ListView liveStreamingEpgListView;
    /**
     * Starts empty and is handed to the short EPG adapter in onCreate; nothing shown here adds to
     * it.
     */
    public Vector<EpgEntry2> groupEpgs = new Vector();
    /**
     * Patterns used only in the SDK 26+ block of onCreate.
     */
    public static String dateFormatDayMonth = "yyyy-MM-dd";
    public static String timeFormat = "HH:mm";



    /**
     * hides the channel info layout once it has been shown for five seconds.
     */
    public Runnable mHideInfoRunnable = new Runnable() {
        public void run() {
            try {
                // Polls once per second. For example, shown at t=0: checks at 1000 to 5000 ms see
                // diff ≤ 5000 and repost, and the check at about 6000 ms hides the layout. Any
                // refresh of mInfoShownMillis in between pushes that point further out.
                long currentTime = SystemClock.uptimeMillis();
                long diff = currentTime - mInfoShownMillis;
                if (diff > 5000) {
                    mInfoHideTimeExpired = true;
                    if (mInfoLayout != null) {
                        mInfoLayout.setVisibility(View.GONE);
                    }
                } else if (diff <= 5000 && !mInfoHideTimeExpired) {
                    // A fresh Handler on the main thread re-queues this same runnable, so only one
                    // chain runs while mInfoHideTimeExpired stays false.
                    Handler handler = new Handler();
                    handler.postDelayed(IjkMobileTvSectionActivity.this.mHideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // hides the sample image once a channel has been starting for half a second
    public Runnable hideInfoRunnable = new Runnable() {
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // Checked every 100 ms from the first post in playChannel, so the placeholder goes
                // away at the first check after 500 ms, about 600 ms after the start.
                if (currentTime - mStartTime > 500) {
                    mTooShortToBeVisible = true;
                    placeholderImageView.setVisibility(View.GONE);
                } else if (!mTooShortToBeVisible) {
                    new Handler().postDelayed(IjkMobileTvSectionActivity.this.hideInfoRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Copied from AppConstants in onCreate and put into every stream URL built by playChannel.
     */
    public String username;
    public String password;
    /**
     * Queue for the automatic replays below. playChannel and onPause clear it first, so a pending
     * retry never fires after a manual channel change or after the screen is left.
     */
    public Handler handler1 = new Handler();
    /**
     * Replays whatever currentChannelItem holds when it fires, not the channel that was current
     * when it was posted.
     */
    public Runnable runnable = new Runnable() {
        public void run() {
            IjkMobileTvSectionActivity.this.playChannel(IjkMobileTvSectionActivity.this.currentChannelItem);
        }
    };
    /**
     * The single list shown by channelList through cna. Category, recents, favourites, PIN and
     * search all clear and refill this same vector, and playNext and playPrevious index into it.
     */
    public Vector<ChannelItem> channelItems = new Vector();
    /**
     * Static and created only when null, so every instance of this screen shares one store.
     */
    public static FavouritesStore favouritesStore;
    /**
     * Set by the category click for positions 0 and 1. The long-press dialog uses them to offer
     * removal instead of adding.
     */
    public boolean isFromFavourites = false;
    public boolean isFromRecents = false;
    /**
     * Name of the long-pressed channel, read later by the dialog buttons to build the store key
     * baseUrl + name.
     */
    public String channelNameTemp = "";
    /**
     * True from a long press until a dialog button resets it; while true, channel item clicks are
     * ignored.
     */
    public boolean isTyping = false;
    public ImageView nextImageView;
    public ImageView previousImageView;
    /**
     * Posted 5 s after the overlay arrows are shown or tapped. It fades them out only if
     * fullscreen is still on, because exitFullscreen hides them itself.
     */
    public Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Tavi", "here");
            if (IjkMobileTvSectionActivity.this.full) {
                nextImageView.startAnimation(fadeOut);
                previousImageView.startAnimation(fadeOut);
                linearLayoutBackArrow.startAnimation(fadeOut);
                nextImageView.setVisibility(View.GONE);
                previousImageView.setVisibility(View.GONE);
                linearLayoutBackArrow.setVisibility(View.GONE);
            }
        }
    };


    /**
     * set the fullscreen false and restore the list layout.
     */
    public void exitFullscreen() {
        try {
            // Keeps the list scrolled to the playing channel; the bound check skips this when a
            // search or category change has shortened channelItems. With index -1, setSelection
            // receives a negative position, and any exception is caught.
            if (selectedChannelIndex < this.channelItems.size()) {
                channelList.setSelection(selectedChannelIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Small-window geometry depends on the density bucket; dp values are scaled by
        // metrics.density. For example, at 480 dpi the density is 3.0, so the 200 dp width becomes
        // 600 px. This mirrors the sizes onCreate sets.
        switch (metrics.densityDpi) {
            case 480:
                ViewGroup.LayoutParams channel1LayoutParams = channelList.getLayoutParams();
                channel1LayoutParams.width = (int) (metrics.density * 200.0f);
                channelList.setLayoutParams(channel1LayoutParams);

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();
                rlp.width = (int) (metrics.density * 200.0f);
                rlp.height = (int) (metrics.density * 106.0f);
                rlp.leftMargin = (int) (metrics.density * 395.0f);
                rlp.topMargin = (int) (metrics.density * 50.0f);
                ijkVideoView.setLayoutParams(rlp);

                RelativeLayout.LayoutParams curChannelLayoutParams = (RelativeLayout.LayoutParams) currentChannelTextView.getLayoutParams();
                curChannelLayoutParams.width = (int) (metrics.density * 200.0f);
                curChannelLayoutParams.leftMargin = (int) (metrics.density * 395.0f);
                currentChannelTextView.setLayoutParams(curChannelLayoutParams);
                break;

            case 560:
                ViewGroup.LayoutParams category2LayoutParams = categoryList.getLayoutParams();
                category2LayoutParams.width = (int) (metrics.density * 190.0f);
                categoryList.setLayoutParams(category2LayoutParams);

                RelativeLayout.LayoutParams channelLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                channelLayoutParams.width = (int) (metrics.density * 275.0f);
                channelLayoutParams.leftMargin = (int) (metrics.density * 215.0f);
                channelList.setLayoutParams(channelLayoutParams);

                RelativeLayout.LayoutParams videoLayoutParams1 = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();

                videoLayoutParams1.width = (int) (metrics.density * 270.0f);
                videoLayoutParams1.height = (int) (metrics.density * 136.0f);
                videoLayoutParams1.leftMargin = (int) (metrics.density * 500.0f);
                videoLayoutParams1.topMargin = (int) (metrics.density * 50.0f);
                ijkVideoView.setLayoutParams(videoLayoutParams1);
                RelativeLayout.LayoutParams curChannelLayoutParams1 = (RelativeLayout.LayoutParams) currentChannelTextView.getLayoutParams();
                curChannelLayoutParams1.width = (int) (metrics.density * 270.0f);
                curChannelLayoutParams1.leftMargin = (int) (metrics.density * 500.0f);
                curChannelLayoutParams1.topMargin = (int) (metrics.density * 190.0f);
                currentChannelTextView.setLayoutParams(curChannelLayoutParams1);
                break;

            // Other densities get a 230 x 116 dp window, and only this branch hides the info
            // layout.
            default:
                RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();
                rlp2.width = (int) (metrics.density * 230.0f);
                rlp2.height = (int) (metrics.density * 116f);
                rlp2.leftMargin = (int) (metrics.density * 430.0f);
                rlp2.topMargin = (int) (metrics.density * 50.0f);
                mInfoLayout.setVisibility(View.GONE);
                ijkVideoView.setLayoutParams(rlp2);
                break;
        }

        // Focus moves back from the video to the lists so that the DPAD navigates channels again.
        // Focus moves the other way in enterFullscreen.
        ijkVideoView.clearFocus();
        ijkVideoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        // Cleared before the overlay is hidden, so a backRunnable that is still queued sees full
        // false and does nothing.
        full = false;
        channelList.requestFocus();
        if (nextImageView != null && previousImageView != null && linearLayoutBackArrow != null) {
            nextImageView.setVisibility(View.GONE);
            previousImageView.setVisibility(View.GONE);
            linearLayoutBackArrow.setVisibility(View.GONE);
        }
        // On tablets, relayouts can bring the system bars back, so they are hidden again after
        // every mode switch.
        goHomeIfTablet();
    }

    /**
     * use for single tap screen for full screen from small screen.
     */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();
        // MATCH_PARENT with zero margins overrides the dp margins set for the small window.
        // exitFullscreen has to restore those margins explicitly.
        rlp3.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp3.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp3.alignWithParent = true;
        rlp3.leftMargin = 0;
        rlp3.topMargin = 0;
        rlp3.rightMargin = 0;
        ijkVideoView.setLayoutParams(rlp3);

        // The video takes focus and both lists give it up, so onKeyDown receives the DPAD up and
        // down presses used for zapping.
        ijkVideoView.setFocusable(true);

        ijkVideoView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        full = true;
        // If the info is already showing, only its timestamp is refreshed and the running
        // mHideInfoRunnable keeps its five-second count from now. Otherwise a new chain is started
        // and the layout is shown.
        if (mInfoLayout.getVisibility() == View.VISIBLE) {
            mInfoShownMillis = SystemClock.uptimeMillis();
        } else {
            mInfoHideTimeExpired = false;
            Handler handler = new Handler();
            handler.postDelayed(this.mHideInfoRunnable, 1000);
            mInfoShownMillis = SystemClock.uptimeMillis();
            mInfoLayout.setVisibility(View.VISIBLE);
        }
        goHomeIfTablet();

    }

    /**
     * use for play one channel at a time.. used in fullscreen mode.
     */
    public void playPrevious() {
        try {
            // Falls back to the current channel, so at index 0 (or -1) the call replays the same
            // channel instead of wrapping to the end.
            ChannelItem n = currentChannelItem;

            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex = selectedChannelIndex - 1;
                n = channelItems.get(selectedChannelIndex);
            }
            playChannel(n);
            // The info layout appears only in fullscreen. The refresh-or-start logic matches
            // enterFullscreen, so repeated zapping keeps one hide chain running.
            if (full) {
                if (mInfoLayout.getVisibility() == View.VISIBLE) {
                    mInfoShownMillis = SystemClock.uptimeMillis();
                } else {
                    mInfoHideTimeExpired = false;
                    Handler h = new Handler();
                    h.postDelayed(this.mHideInfoRunnable, 1000);
                    mInfoShownMillis = SystemClock.uptimeMillis();
                    mInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * use for play one channel at a time.. used in fullscreen mode.
     */
    public void playNext() {

        try {
            // Example: with 10 channels and index 9 the index stays at 9 and the current channel
            // restarts. With index -1 (nothing chosen yet), the first call plays channel 0.
            ChannelItem n = currentChannelItem;

            if (selectedChannelIndex + 1 < channelItems.size()) {
                selectedChannelIndex = selectedChannelIndex + 1;
                n = channelItems.get(selectedChannelIndex);
            }
            playChannel(n);
            if (full) {
                if (mInfoLayout.getVisibility() == View.VISIBLE) {
                    mInfoShownMillis = SystemClock.uptimeMillis();
                } else {
                    mInfoHideTimeExpired = false;
                    Handler h = new Handler();
                    h.postDelayed(this.mHideInfoRunnable, 1000);
                    mInfoShownMillis = SystemClock.uptimeMillis();
                    mInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            final View dialog_view = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText search_et = dialog_view.findViewById(R.id.search_et);
            Button search_ok_button = dialog_view.findViewById(R.id.search_ok_button);
            Button search_cancel_button = dialog_view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialog_view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            search_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty query shows a toast and keeps the dialog open. Only non-empty text
                    // dismisses it and filters.
                    if (search_et != null && TextUtils.isEmpty(search_et.getText().toString() + "")) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The filter replaces channelItems, so playNext and playPrevious then step
                        // through the results, while selectedChannelIndex keeps its old value.
                        searchChannels(search_et.getText().toString(), screenHeight);
                    }

                }
            });

            search_cancel_button.setOnClickListener(new View.OnClickListener() {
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up plays the next list entry and down the previous one, and only in fullscreen. These
        // keys are not consumed, so they still reach super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (full) {
                playNext();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (full) {
                playPrevious();
            }
        }
        // In fullscreen, the first Back only hides the info layout and the second leaves
        // fullscreen; returning true keeps the activity open. Outside fullscreen the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (full) {

                if (mInfoLayout.getVisibility() == View.VISIBLE) {
                    mInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the same search dialog as the search button.
            showSearchDialog();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filters every channel in DataStore.liveItems by a case-insensitive substring of itemName.
     * The adapter's own backing vector is cleared and refilled in place, so cna sees the result
     * after notifyDataSetChanged. An empty search leaves the list as it was.
     */
    public void searchChannels(String search, int hSize) {
        try {
            // Comparison lowercases both sides. For example, "news" matches a name "World NEWS
            // HD". Names without the text are dropped, and an empty query returns before anything
            // is cleared.
            if (!search.isEmpty()) {
                this.channelItems.clear();

                for (ChannelItem data : DataStore.liveItems) {
                    if (data.name.toLowerCase().contains(search.toLowerCase())) {
                        channelItems.add(data);
                    }
                }
                cna.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addRecent(String v) {
        try {
            if (historyStore != null) {
                // Keys are baseUrl + channel name, the same form the recents list strips again. A
                // name already present is not added a second time, so replaying a channel does not
                // move it to the newest end.
                if (!historyStore.getAll().contains(AppConstants.baseUrl + v)) {
                    historyStore.add(AppConstants.baseUrl + v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every Context this activity uses goes through LocaleContextWrapper, so resources resolve
        // through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * use for play selected video channel and shows logo and and channel name.
     */
    public void playChannel(ChannelItem v) {
        // A null channel is ignored and playback is unchanged. The runnable and the restart paths
        // can pass null before any channel has played.
        if (v == null) return;
        if (seekBar != null)
            seekBar.setProgress(0);
        mVideoError = false;
        // Cancels any queued retry so that an old error or buffering timer cannot restart the
        // stream right after this switch.
        handler1.removeCallbacks(runnable);
        // Path form is base/user/password/streamId. For example, base B, user u, password p and
        // stream 42 give "B/u/p/42".
        String url = AppConstants.baseUrl
                + "/" + username + "/" + password + "/" + v.streamId;
        try {
            // Stops a running stream before setting the new URI; the User-Agent header from
            // AppConstants is sent with the request.
            if (ijkVideoView.isPlaying()) ijkVideoView.stopPlayback();
            HashMap<String, String> headers = new HashMap<>();
            String ua = AppConstants.userAgent;
            headers.put("User-Agent", ua);
            ijkVideoView.setVideoURI(Uri.parse(url), headers);
            ijkVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("Nilo", "ijkVideoView Actually Starts ");

        // Set even when starting the player threw, so retries and onRestart still target this
        // channel.
        currentChannelItem = v;
        try {

            // The placeholder image is used only on API 26 and up. If it is already visible its
            // start time is refreshed; otherwise a new 100 ms polling chain is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (placeholderImageView.getVisibility() == View.VISIBLE) {
                    mStartTime = SystemClock.uptimeMillis();
                } else {
                    mTooShortToBeVisible = false;
                    Handler h = new Handler();
                    h.postDelayed(this.hideInfoRunnable, 100);
                    mStartTime = SystemClock.uptimeMillis();
                    placeholderImageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Every played channel is recorded under its name, so the recents category lists it.
            addRecent(v.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_full_channel_name.setText(v.number + ". " + v.name);
        try {
            // Channels without a logo URL show the bundled image, which also serves as placeholder
            // and error image for remote logos.
            if (v.logoUrl.isEmpty()) {
                Glide.with(this).load(R.drawable.placefinal2).into(iv_full_channel_logo);
            } else {
                Glide.with(this)
                        .load(v.logoUrl)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(iv_full_channel_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void goHomeIfTablet() {
        // Set from the isTablet resource in onCreate.
        if (tabletLayout) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_mobile_tv_section);

        try {
            mainLayout = findViewById(R.id.top_relative_layout);
            // The background loads asynchronously; the settings colour is shown while it loads or
            // if it fails, and the drawable replaces it on success.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable bgDrawable, Transition<? super Drawable> transition) {
                            mainLayout.setBackground(bgDrawable);
                        }

                    });
        } catch (Exception e) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        final boolean b = getResources().getBoolean(R.bool.isTablet);
        tabletLayout = b;
        // Tablets also hide the action bar and system UI. Both branches keep the screen on and use
        // fullscreen window flags.
        if (b) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            if (this.getActionBar() != null) {
                this.getActionBar().hide();
            }
            this.goHomeIfTablet();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        Log.d("IjkMobileTvSectionAct", "metrics density: " + mMetrics.density);

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = window.getDefaultDisplay().getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: " + screenHeight);
        // snap near-standard sizes to 1080 / 720
        if (screenHeight > 1000 && screenHeight < 1400) {
            // For example, a reported height of 1200 becomes 1080 and 700 becomes 720. The bounds
            // are exclusive, so 1400 and 1000 stay unchanged.
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: " + screenWidth);
        // For example, 1900 becomes 1920 and 1300 becomes 1280; values outside both bands are kept
        // as reported.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        liveStreamingEpgListView = findViewById(R.id.short_epg);
        ShortEpgMobileAdapter shortEpgMobileAdapter = new ShortEpgMobileAdapter(groupEpgs, this);
        liveStreamingEpgListView.setAdapter(shortEpgMobileAdapter);

        placeholderImageView = findViewById(R.id.playing_sample_img);
        seekBar = findViewById(R.id.progressBar2);
        // Progress runs from 0 to 100 and playChannel resets it to 0 on each switch.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        TextView tv_full_logo_program = findViewById(R.id.channel_full_program);

        TextView tv_full_date_time = findViewById(R.id.current_program_date_time);
        TextView textView_channel_list_part_one = findViewById(R.id.channel_next_full_program);
        TextView textView_channel_list_part_two = findViewById(R.id.next_program_date_time);


        currentChannelTextView = (TextView) findViewById(R.id.viewing_channel_text);
        mInfoLayout = (View) findViewById(R.id.channel_info_layout);

        iv_full_channel_logo = findViewById(R.id.channel_full_logo);
        tv_full_channel_name = findViewById(R.id.channel_full_name);

        // ZoneId and DateTimeFormatter need API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatDayMonth);
            SimpleDateFormat sdfTime = new SimpleDateFormat(timeFormat);
            // ZoneId.of throws if AppConstants.timeZoneId is not a valid zone ID. This step is
            // not inside a try block, so that exception leaves onCreate.
            sourceTimeZone = ZoneId.of(AppConstants.timeZoneId);
            clientTimeZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter formatterTime = DateTimeFormatter.ofPattern(timeFormat);
            DateTimeFormatter formatterDayMonth = DateTimeFormatter.ofPattern(dateFormatDayMonth);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConstants.timeZoneId + " " + sourceTimeZone + " " + clientTimeZone);
        }
        try {
            // Copied once here; later playChannel calls use these copies, not the current
            // AppConstants values.
            username = AppConstants.username;
            password = AppConstants.password;

            isFromFavourites = false;

            if (favouritesStore == null)
                favouritesStore = new FavouritesStore(this);
            historyStore = new HistoryStore(this);

            ijkVideoView = findViewById(R.id.video_window);
            ijkVideoView.clearFocus();
            ijkVideoView.setFocusable(false);

            // Runs each time a stream is prepared. It writes the size as "width x height", for
            // example "1920 x 1080", and installs a new info listener on that player.
            ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final IMediaPlayer mp) {
                    try {
                        if (resolutionTextView != null) {
                            resolution = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionTextView.setText(resolution);
                        }
                        try {
                            StreamApi.qualityLabel(mp.getVideoWidth());
                            boolean isHevc = (currentChannelItem.name.contains("HEVC"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer imp, final int what, final int extra) {

                            switch (what) {
                                // A stall schedules a full replay of the current channel 20 s
                                // later, unless buffering ends or rendering starts first and
                                // removes it.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // retry the channel if buffering does not end
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler1.postDelayed(runnable, 20000);
                                        }
                                    });

                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler1.removeCallbacks(runnable);
                                        }
                                    });

                                    break;

                                // Rendering start and code 10002 both cancel the pending retry,
                                // because playback is taking place.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case 10002:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler1.removeCallbacks(runnable);
                                        }
                                    });

                                    break;
                            }

                            Log.d("CHANNEL", "\n\n========= onInfo what=" +
                                    what + " extra=" + extra);
                            // Returning false leaves the info event unconsumed.
                            return false;
                        }
                    });

                }

            });
            ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer arg0, int arg1, int arg2) {
                    // Flags the error before the completion callback can run, so completion does
                    // not add its 200 ms replay and the only retry is this one after 4 s.
                    mVideoError = true;
                    handler1.postDelayed(runnable, 4000);
                    // Shows the info layout for 2 s so the channel name stays visible during the
                    // failure; if it is already visible it is left as it is.
                    if (mInfoLayout.getVisibility() == View.GONE) {
                        mInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" +
                            arg1 + " extra=" + arg2);
                    // System bars are hidden again 3 s later on every error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(IjkMobileTvSectionActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });
            ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer arg0) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + mVideoError);
                    // A stream that ends without error is restarted after 200 ms, which keeps a
                    // live channel running.
                    if (!mVideoError) {
                        handler1.postDelayed(runnable, 200);
                    }
                }
            });
            // Toggles between the small window and fullscreen.
            ijkVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!full) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionTextView = (TextView) findViewById(R.id.channel_resolution);
            // Category list positions are fixed: 0 is favourites, 1 is recents, and position n at
            // 2 or above is DataStore.favorites.get(n - 2). Selecting position 2 here therefore
            // matches categories.get(0), which is loaded just below.
            categoryList.setAdapter(new CategoryAdapter(this, DataStore.getFavoriteAndRecentLabels(), 0));
            // Position 2 is highlighted to match the category loaded into channelItems just below.
            categoryList.setSelection(2);
            ChannelCategory c = null;
            channelItems.clear();
            // If DataStore.favorites is empty, get(0) throws and the catch at the end of this
            // block skips all the listener setup that follows.
            c = DataStore.favorites.get(0);
            channelItems.addAll(c.channels);

            cna = new ChannelNameAdapter(IjkMobileTvSectionActivity.this,
                    R.layout.text_item49, channelItems);
            cna.notifyDataSetChanged();
            channelList.setAdapter(cna);
            channelList.requestFocus();
            channelList.setSelection(0);
            // Autoplay starts only for a non-empty first category; the index is set first so that
            // playNext and playPrevious start from 0.
            if (c != null && c.channels != null && !c.channels.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(c.channels.get(0));
            }
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                        final int position, final long id) {

                    try {
                        // Category changes are ignored in fullscreen, because the lists are not
                        // focusable there.
                        if (full) return;

                        // Cleared before every branch. For a restricted category it stays empty
                        // until the PIN is accepted, and it stays empty if the PIN dialog is
                        // cancelled.
                        channelItems.clear();
                        if (position == 0) {
                            // favourites
                            isFromFavourites = true;
                            isFromRecents = false;
                            // Only entries that start with the current baseUrl are used. The rest
                            // of each key is looked up by name, and names missing from
                            // channelsByName are skipped.
                            for (String ss : favouritesStore.getAll()) {
                                try {
                                    if (ss.startsWith(AppConstants.baseUrl)) {
                                        ChannelItem c = ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length()));
                                        if (c != null) {
                                            channelItems.add(ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            cna.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            // recents, newest first
                            isFromRecents = true;
                            isFromFavourites = false;
                            Vector<String> v1 = historyStore.getAll();
                            // Iterates from the end of the history, so the most recently added
                            // channel is listed first.
                            for (int x = v1.size() - 1; x >= 0; x--) {
                                String ss = v1.get(x);
                                if (ss.startsWith(AppConstants.baseUrl)) {
                                    ChannelItem c = ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length()));
                                    if (c != null) {
                                        channelItems.add(ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length())));
                                    }
                                }
                            }
                            cna.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            isFromRecents = false;
                            isFromFavourites = false;
                            // Example: position 5 opens DataStore.favorites.get(3), following the
                            // fixed two-entry offset.
                            ChannelCategory category = DataStore.favorites.get(position - 2);
                            // adult categories are only opened after the PIN is entered
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase()
                                    .contains("adult") || category.name.toLowerCase()
                                    .contains("18+") || category.name.toLowerCase()
                                    .contains("xxx") || category.name.toLowerCase()
                                    .contains("porn")) {
                                showPinDialog(category);
                            } else {
                                channelItems.addAll(category.channels);
                                cna.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!channelItems.isEmpty()) {
                                ChannelItem tempChannelItem = channelItems.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                        final int position, final long id) {
                    try {
                        // In fullscreen any list click just leaves fullscreen and plays nothing.
                        if (full) {
                            exitFullscreen();
                            return;
                        }
                        if (isTyping) return;
                        ChannelItem n = channelItems.get(position);
                        // The index is taken before the same-channel check, so a repeat tap also
                        // sets the zapping position.
                        selectedChannelIndex = position;
                        if (n != null) {
                            if (currentChannelItem != null) {
                                // The same channel is recognised either by equal number plus a
                                // name containing the tapped name, or by equal names ignoring
                                // case. Tapping it again goes fullscreen if it is playing or
                                // restarts it if it has stopped, without rebuilding the stream.
                                if ((currentChannelItem.number != null && currentChannelItem.number
                                        .equalsIgnoreCase(n.number) && currentChannelItem.name
                                        .toLowerCase()
                                        .contains(n.name.toLowerCase())) || (currentChannelItem.name
                                        .equalsIgnoreCase(n
                                                .name))) {
                                    if (ijkVideoView.isPlaying()) {
                                        enterFullscreen();
                                    } else {
                                        ijkVideoView.start();
                                    }
                                    return;
                                }
                            }
                        }

                        Log.d("Nilo", "ijkVideoView Starts ");

                        // A different channel starts through playChannel, which records it in
                        // recents and updates the info layout.
                        n = channelItems.get(position);
                        playChannel(n);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, final View arg1,
                                           final int position, final long id) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        // DPAD highlighting only updates the label under the preview and plays
                        // nothing; a click is needed to play.
                        selectedChannelItem = channelItems.get(position);
                        ChannelItem n = selectedChannelItem;

                        currentChannelTextView.setText(selectedChannelItem.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long id) {
                    Log.d("Nilo", "long click pressed");
                    // Set before the dialog opens and cleared only by its buttons. The dialog is
                    // not cancelable, so one of those buttons always runs.
                    isTyping = true;
                    ChannelItem n = channelItems.get(position);
                    if (n != null) {
                        channelNameTemp = n.name;
                        final Dialog dialog1 = new Dialog(IjkMobileTvSectionActivity.this);
                        final View dialog_view = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(dialog_view);
                        try {
                            dialog1.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView fav_text = (TextView) dialog_view.findViewById(R.id.fav_text);
                        Button okay_button = (Button) dialog_view.findViewById(R.id.dialog_okay);
                        Button cancel_button = (Button) dialog_view.findViewById(R.id.dialog_cancel);
                        // The dialog action follows the list being shown. In recents it removes
                        // from history, in favourites it removes from favourites, and in any other
                        // category it adds to favourites.
                        if (isFromRecents) {
                            okay_button.setText(getResources().getString(R.string.remove));
                            fav_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + channelNameTemp + getResources().getString(R.string.from_recents));
                            dialog1.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After removal, the recents list is rebuilt from the
                                        // store in the same newest-first order as the category
                                        // click, then scrolled to the top.
                                        historyStore.remove(AppConstants.baseUrl + channelNameTemp);
                                        channelItems.clear();
                                        Vector<String> v1 = historyStore.getAll();
                                        for (int x = v1.size() - 1; x >= 0; x--) {
                                            String ss = v1.get(x);
                                            if (ss.startsWith(AppConstants.baseUrl)) {
                                                ChannelItem c = ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length()));
                                                if (c != null) {
                                                    channelItems.add(ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length())));
                                                }
                                            }
                                        }
                                        cna.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (isFromFavourites) {
                            okay_button.setText(getResources().getString(R.string.remove));
                            fav_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + channelNameTemp + getResources().getString(R.string.from_favourites));
                            dialog1.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The key is baseUrl + name, matching how it was added, so
                                        // removal only finds entries saved under the current
                                        // baseUrl.
                                        favouritesStore.remove(AppConstants.baseUrl + channelNameTemp);
                                        channelItems.clear();
                                        for (String ss : favouritesStore.getAll()) {
                                            // The store holds movie and series favourites too: only channels are listed, as on the category click
                                            if (ss.startsWith(AppConstants.baseUrl) && ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length())) != null) {
                                                channelItems.add(ChannelItem.channelsByName.get(ss.substring(AppConstants.baseUrl.length())));
                                            }
                                            Log.d("IjkMobileTvSectionAct", "onClick:1 " + ss);
                                        }
                                        Log.d("IjkMobileTvSectionAct", "onClick: " + channelItems.size());
                                        // The list is refreshed but, unlike the recents branch,
                                        // the scroll position is kept.
                                        cna.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            okay_button.setText(getResources().getString(R.string.add));
                            fav_text.setText(getResources().getString(R.string.do_you_want_to_add_channel) + channelNameTemp + getResources().getString(R.string.to_favourite));
                            dialog1.setCancelable(false);
                            okay_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A name already in the store only shows a toast, so each
                                        // channel is stored at most once.
                                        if (favouritesStore.getAll().contains(AppConstants.baseUrl + channelNameTemp)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Nilo", "exists");
                                        } else {
                                            Log.d("Nilo", "channel is added to Db " + AppConstants.baseUrl.length()
                                                    + " " + AppConstants.baseUrl + channelNameTemp);
                                            favouritesStore.add(AppConstants.baseUrl + channelNameTemp);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }

                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                            cancel_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        isTyping = false;
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        dialog1.show();
                    }
                    // Returning false leaves the long press unconsumed; the item click handler
                    // returns early while isTyping is true.
                    return false;
                }
            });

            nextImageView = (ImageView) findViewById(R.id.next);
            previousImageView = (ImageView) findViewById(R.id.prev);
            linearLayoutBackArrow = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backImageView = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock = (TextClock) findViewById(R.id.text_clock);
            // Both animations are loaded once and shared by the three overlay views and by
            // backRunnable.
            fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            handler = new Handler();
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (full) {
                            exitFullscreen();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            nextImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on an arrow removes the pending hide and posts it again, so the
                    // overlay stays up until 5 s after the last tap.
                    handler.removeCallbacks(backRunnable);
                    handler.postDelayed(backRunnable, 5000);
                    playNext();
                }
            });

            previousImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(backRunnable);
                    handler.postDelayed(backRunnable, 5000);
                    playPrevious();
                }
            });
            final long pressTime = System.currentTimeMillis();
            // Returning true consumes every touch event on the video. In one tap on the small
            // window, the down event calls enterFullscreen, and the up event then sees full true
            // and shows the arrows.
            ijkVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!full) {
                        enterFullscreen();
                    } else {
                        // If the arrows are already visible, touching the video only extends their
                        // 5 s timer. Otherwise they fade in and a hide is scheduled.
                        if (nextImageView.isShown()) {
                            Log.d("Tavi", "it is visible");
                            handler.removeCallbacks(backRunnable);
                            handler.postDelayed(backRunnable, 5000);

                        } else {
                            nextImageView.startAnimation(fadeIn);
                            previousImageView.startAnimation(fadeIn);
                            linearLayoutBackArrow.startAnimation(fadeIn);
                            nextImageView.setVisibility(View.VISIBLE);
                            previousImageView.setVisibility(View.VISIBLE);
                            linearLayoutBackArrow.setVisibility(View.VISIBLE);
                            // Unlike the visible branch, this post does not remove an earlier one;
                            // an older hide that is still queued can fade the arrows sooner.
                            handler.postDelayed(backRunnable, 5000);
                        }
                    }
                    return true;
                }
            });
            // Reuses the metrics object from earlier and refreshes it before switching on the
            // density.
            DisplayMetrics metrics = mMetrics;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            switch (metrics.densityDpi) {

                // Only the 480 and 560 dpi buckets are adjusted; other densities keep the layout
                // XML sizes. For example, at 560 dpi the density is 3.5, so the 275 dp channel
                // list becomes 962 px.
                case DisplayMetrics.DENSITY_XXHIGH:
                    ViewGroup.LayoutParams channel1LayoutParams = channelList.getLayoutParams();
                    channel1LayoutParams.width = (int) (metrics.density * 200.0f);
                    channelList.setLayoutParams(channel1LayoutParams);

                    RelativeLayout.LayoutParams clock1LayoutParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    clock1LayoutParams.width = (int) (metrics.density * 200.0f);
                    clock1LayoutParams.leftMargin = (int) (metrics.density * 395.0f);
                    textClock.setLayoutParams(clock1LayoutParams);

                    RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();
                    rlp1.width = (int) (metrics.density * 200.0f);
                    rlp1.height = (int) (metrics.density * 106f);
                    rlp1.leftMargin = (int) (metrics.density * 395.0f);
                    ijkVideoView.setLayoutParams(rlp1);

                    RelativeLayout.LayoutParams curChannelLayoutParams = (RelativeLayout.LayoutParams) currentChannelTextView.getLayoutParams();
                    curChannelLayoutParams.width = (int) (metrics.density * 200.0f);
                    curChannelLayoutParams.leftMargin = (int) (metrics.density * 395.0f);
                    currentChannelTextView.setLayoutParams(curChannelLayoutParams);
                    break;

                case DisplayMetrics.DENSITY_560:
                    ViewGroup.LayoutParams category2LayoutParams = categoryList.getLayoutParams();
                    category2LayoutParams.width = (int) (metrics.density * 190.0f);
                    categoryList.setLayoutParams(category2LayoutParams);

                    RelativeLayout.LayoutParams clockLayoutParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    clockLayoutParams.width = (int) (metrics.density * 270.0f);
                    clockLayoutParams.leftMargin = (int) (metrics.density * 500.0f);
                    textClock.setLayoutParams(clockLayoutParams);

                    RelativeLayout.LayoutParams channelLayoutParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                    channelLayoutParams.width = (int) (metrics.density * 275.0f);
                    channelLayoutParams.leftMargin = (int) (metrics.density * 215.0f);
                    channelList.setLayoutParams(channelLayoutParams);

                    RelativeLayout.LayoutParams videoLayoutParams1 = (RelativeLayout.LayoutParams) ijkVideoView.getLayoutParams();

                    videoLayoutParams1.width = (int) (metrics.density * 270.0f);
                    videoLayoutParams1.height = (int) (metrics.density * 136.0f);
                    videoLayoutParams1.leftMargin = (int) (metrics.density * 500.0f);
                    videoLayoutParams1.topMargin = (int) (metrics.density * 50.0f);
                    ijkVideoView.setLayoutParams(videoLayoutParams1);
                    RelativeLayout.LayoutParams curChannelLayoutParams1 = (RelativeLayout.LayoutParams) currentChannelTextView.getLayoutParams();
                    curChannelLayoutParams1.width = (int) (metrics.density * 270.0f);
                    curChannelLayoutParams1.leftMargin = (int) (metrics.density * 500.0f);
                    curChannelLayoutParams1.topMargin = (int) (metrics.density * 190.0f);
                    currentChannelTextView.setLayoutParams(curChannelLayoutParams1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set up outside the try block, so the search button is wired even when the channel setup
        // above failed.
        ImageButton liveSearchImageButton = findViewById(R.id.live_search_button);
        liveSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }



    /**
     * Shows the PIN dialog for a restricted category. Only an exact match with
     * AppConstants.parentalPin appends the category's streams to the already cleared channel list and
     * closes the dialog. A wrong or empty entry shows a toast and keeps the dialog open.
     */
    public void showPinDialog(final ChannelCategory category) {
        try {
            final Dialog dialog = new Dialog(this);
            final View dialog_view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lock_et = dialog_view.findViewById(R.id.lock_et);
            Button lock_ok_button = dialog_view.findViewById(R.id.lock_ok_button);
            Button lock_cancel_button = dialog_view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialog_view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lock_ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Blank input is rejected with a toast and the dialog stays open.
                    if (lock_et.getText().toString().equals("") || TextUtils.isEmpty(lock_et.getText().toString() + "")) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lock_et.getText().toString().equals(AppConstants.parentalPin)) {
                        // Appends to channelItems, which the category click has already cleared,
                        // so the list then holds only this category.
                        channelItems.addAll(category.channels);
                        cna.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            lock_cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without loading, leaving the channel list empty.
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


    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to the activity restarts the last channel, because onPause called stopPlayback()
        // on the video view.
        if (currentChannelItem != null) {
            playChannel(currentChannelItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending retries are removed first, so none can restart the stream while the activity is
        // in the background.
        handler1.removeCallbacks(runnable);
        try {
            if (ijkVideoView != null) {
                ijkVideoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Playback is stopped before the superclass teardown.
        if (ijkVideoView != null) {
            ijkVideoView.stopPlayback();
        }
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + req + ", res=" + res);
        // Only this request code replays the current channel; other results are just logged.
        if (req == 12219) {
            playChannel(currentChannelItem);
        }
    }
}
