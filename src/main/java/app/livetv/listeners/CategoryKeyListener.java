/*
 * Routes the list events that ListenerRegistry reports for the live TV screens to the screen held
 * in target, casting it to the activity class that kind selects. A category click reads the row's
 * label, looks the category up in DataStore, and sends it to favourites, history, the parental PIN
 * dialog or a channel load. A channel click plays, resumes or goes fullscreen, and a long press
 * starts rearranging. A focus change updates the label and delays the category load until focus
 * rests. The listener reads and writes the screens' public fields directly, so those fields and
 * this code must change together.
 */
package app.livetv.listeners;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

import app.model.Category2;
import app.model.Channel2;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.widget.ListenerRegistry;

/**
 * The list callbacks of the TV player screens that the sibling listeners in this package do not
 * cover, chosen by kind like theirs: clicks 4 (Exo normal categories), 6 (Ijk normal channels) and
 * 8 (VLC normal categories); long click 5 (Exo channels); focus 7 (Ijk categories) and 9 (VLC
 * categories).
 */
public final class CategoryKeyListener implements
        ListenerRegistry.OnItemClickListener,
        ListenerRegistry.OnItemLongClickListener,
        ListenerRegistry.OnItemFocusListener {

    /**
     * Picks the branch in each callback; target must be an instance of the screen class that the
     * chosen branch casts to, or the cast throws ClassCastException before any try is entered.
     */
    public final int kind;
    public final Object target;
    // The Ijk screen has no flag of its own for this: the first focus, when the list is first
    // shown, only arms the delayed channel reload.
    private boolean focusArmed;

    public CategoryKeyListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // The names that the live screens put behind the parental PIN.
    public static boolean isAdult(String name) {
        // Matching is case-insensitive on substrings, so "Adult XXX", "XXX Night" and "Movies 18+"
        // all match, as does any name that merely contains one of the words; a null name throws
        // NullPointerException here.
        String lower = name.toLowerCase();
        return lower.contains("adults") || lower.contains("adult")
                || lower.contains("xxx") || lower.contains("18+") || lower.contains("porn");
    }

    /**
     * position is the adapter position ListenerRegistry resolved; the category branches ignore it
     * and go by the row's visible label, while the channel branch uses it as an index into
     * currentChannels.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View itemView) {
        switch (kind) {
            case 4: {
                TvBoxExoNormalTvPlayerActivity activity = (TvBoxExoNormalTvPlayerActivity) target;
                // While rearranging, a click only ends rearrange mode.
                if (activity.categoryList.reArrangeMode) {
                    activity.exitCategoryRearrange();
                    return;
                }
                // Everything after the rearrange check runs inside one try, so a failed lookup or
                // load is only printed and the screen stays as far as the click got.
                try {
                    // Category clicks act only outside fullscreen.
                    if (activity.fullscreen) {
                        return;
                    }
                    // The category is found by the row's displayed text rather than by position,
                    // so the label the adapter binds must match the name DataStore knows.
                    String key = ((TextView) itemView.findViewById(R.id.cat_name)).getText().toString();
                    if (activity.categoryNameView != null) {
                        activity.categoryNameView.setText(key);
                    }
                    // The list is emptied before any branch refills it; the adult branch only
                    // calls notifyDataSetChanged, so an empty list shows behind the PIN dialog.
                    activity.channels.clear();
                    Category2 category = DataStore.findChannelByName(key);
                    // A null category would throw here and end in the catch, with the channel list
                    // already cleared.
                    activity.currentCategoryId = category.id;
                    activity.currentCategoryName = category.name;
                    // Favourite and History are matched exactly and case-sensitively;
                    // favouriteMode is set in every branch, so the flag from an earlier Favourite
                    // click does not stay on.
                    if (category.name.equals("Favourite")) {
                        activity.favouriteMode = true;
                        activity.showFavourites();
                    } else if (category.name.equals("History")) {
                        activity.favouriteMode = false;
                        activity.showHistory();
                    } else {
                        activity.favouriteMode = false;
                        if (isAdult(category.name)) {
                            activity.channelAdapter.notifyDataSetChanged();
                            activity.showLockDialog(category);
                        } else {
                            // The key is serverUrl, an underscore and the id with its spaces
                            // removed: with serverUrl "S" and id "1 2" it becomes "S_12".
                            activity.loadGroupChannels(AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(), true);
                        }
                    }
                    // The count is read from channels as the chosen branch left it, and the label
                    // always starts at 1: three channels give "(1 / 3)", and an empty list gives
                    // "(1 / 0)".
                    activity.channelCount = activity.channels.size();
                    if (activity.channelCountView != null) {
                        activity.channelCountView.setText("(1 / " + activity.channelCount + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case 6: {
                TvBoxIjkNormalTvPlayerActivity activity = (TvBoxIjkNormalTvPlayerActivity) target;
                if (activity.channelList.reArrangeMode) {
                    activity.finishChannelRearrange();
                    return;
                }
                try {
                    // In fullscreen a click only leaves fullscreen, so the first click after that
                    // never switches channel.
                    if (activity.fullscreenMode) {
                        activity.exitFullscreen();
                        return;
                    }
                    // An out-of-range position throws here inside the try and is only printed.
                    Channel2 selected = activity.currentChannels.get(position);
                    // channelIndex is updated before the comparison, so it follows the clicked row
                    // whether or not the channel changes.
                    activity.channelIndex = position;
                    // For example, a current "City News HD" on stream 1002 and a clicked "City
                    // News" on 1002 count as the same channel. The reverse, current "City News"
                    // and clicked "City News HD", does not, because the names also differ ignoring
                    // case.
                    Channel2 current = activity.currentChannel;
                    // The same channel as the siblings decide it: equal streams with the current
                    // name containing the selected one, or equal names.
                    if (selected != null && current != null
                            && ((current.streamId != null && current.streamId.equalsIgnoreCase(selected.streamId)
                            && current.name.toLowerCase().contains(selected.name.toLowerCase()))
                            || current.name.equalsIgnoreCase(selected.name))) {
                        // A playing current channel goes fullscreen; a stopped one starts again.
                        if (activity.videoView.isPlaying()) {
                            activity.enterFullscreen();
                        } else {
                            activity.videoView.start();
                        }
                    } else {
                        // Any other row, including one whose stream id differs, goes through
                        // playChannel with the clicked channel.
                        activity.playChannel(selected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Same flow as kind 4, but on the VLC screen's own fields and with no favouriteMode to
            // set.
            case 8: {
                TvBoxVlcNormalTvPlayerActivity activity = (TvBoxVlcNormalTvPlayerActivity) target;
                if (activity.rearrange_live_tv_cat_list_view.reArrangeMode) {
                    activity.disableCatRearrange();
                    return;
                }
                try {
                    if (activity.fullscreen) {
                        return;
                    }
                    String key = ((TextView) itemView.findViewById(R.id.cat_name)).getText().toString();
                    if (activity.channels_category != null) {
                        activity.channels_category.setText(key);
                    }
                    activity.arrChannels.clear();
                    Category2 category = DataStore.findChannelByName(key);
                    activity.catId = category.id;
                    activity.categoryName = category.name;
                    if (category.name.equals("Favourite")) {
                        activity.reloadFavourites();
                    } else if (category.name.equals("History")) {
                        activity.reloadHistory();
                    } else if (isAdult(category.name)) {
                        activity.channelAdapter.notifyDataSetChanged();
                        activity.showLockDialog(category);
                    } else {
                        activity.loadChannels(AppConstants.serverUrl + "_" + category.id.replace(" ", "").trim(), true);
                    }
                    activity.channel_count = activity.arrChannels.size();
                    if (activity.channels_category_count != null) {
                        activity.channels_category_count.setText("(1 / " + activity.channel_count + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Any other kind, including 5, 7 and 9, has no click handling here.
            default:
                Log.d("CategoryKeyListener", "no click for kind " + kind);
        }
    }

    /**
     * The Exo cast runs whatever kind is, so this listener may be installed for long clicks only
     * with an Exo screen as target. Returning true reports the press as consumed, so the row's
     * click does not also fire when the key is released.
     */
    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, int position, View itemView) {
        // Only kind 5, the Exo screen's channel list: a long press turns on rearrange mode and
        // consumes the press.
        TvBoxExoTvPlayerActivity activity = (TvBoxExoTvPlayerActivity) target;
        // Both toasts are LENGTH_LONG and are queued one after the other.
        Toast.makeText(activity, activity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(activity, activity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        activity.channelsListView.setReArrangeMode(true);
        activity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }

    // A focused category is shown in the label at once; its channels load from the screen's
    // delayed loader, which waits until the focus has rested for a moment.
    @Override
    public void onItemSelected(RecyclerView recyclerView, int position, View itemView, boolean hasFocus) {
        // Runs on both focus gain and loss; only a gain updates the screen, and a loss only clears
        // the row's selected state at the end.
        TextView categoryName = (TextView) itemView.findViewById(R.id.cat_name);
        if (hasFocus) {
            try {
                String key = categoryName.getText().toString();
                // Kind 7 uses the Ijk screen and every other kind uses the VLC screen, so this
                // else branch receives every kind that is not 7.
                if (kind == 7) {
                    TvBoxIjkTvPlayerActivity activity = (TvBoxIjkTvPlayerActivity) target;
                    if (activity.categoryNameText != null) {
                        activity.categoryNameText.setText(key);
                    }
                    activity.selectedCategory = key;
                    // After the first focus, a visible sampleImg means a load is already posted,
                    // so only lastSampleTouch moves forward. Otherwise one load is posted 100 ms
                    // out, sampleScheduled is cleared, the time is stamped and sampleImg is shown
                    // to mark the load pending. Three quick focus moves therefore post at most
                    // once and stamp three times.
                    if (focusArmed) {
                        if (activity.sampleImg.getVisibility() == View.VISIBLE) {
                            activity.lastSampleTouch = SystemClock.uptimeMillis();
                        } else {
                            activity.sampleScheduled = false;
                            // new Handler() binds to the calling thread's Looper, here the UI
                            // thread that delivers focus changes.
                            new Handler().postDelayed(activity.loadCategoryRunnable, 100L);
                            activity.lastSampleTouch = SystemClock.uptimeMillis();
                            activity.sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check, so the very first focus on this listener only updates
                    // the label and the stored key.
                    focusArmed = true;
                } else {
                    TvBoxVlcTvPlayerActivity activity = (TvBoxVlcTvPlayerActivity) target;
                    if (activity.channelsCategoryText != null) {
                        activity.channelsCategoryText.setText(key);
                    }
                    activity.selectedCatKey = key;
                    // The VLC screen keeps its arming flag on the activity rather than in this
                    // listener, where the screen itself can reset it; the delay, stamping and
                    // pending marker match the Ijk branch.
                    if (activity.channelFreshLoad) {
                        if (activity.sampleImage.getVisibility() == View.VISIBLE) {
                            activity.lastSampleTime = SystemClock.uptimeMillis();
                        } else {
                            activity.sampleScheduled = false;
                            new Handler().postDelayed(activity.categoryLoader, 100L);
                            activity.lastSampleTime = SystemClock.uptimeMillis();
                            activity.sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    activity.channelFreshLoad = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The selected state lets the row's marquee follow focus.
        categoryName.setSelected(hasFocus);
    }
}
