/*
 * Handles category-row events for the live TV player screens. A click outside rearrange and
 * fullscreen modes shows the category label, looks the category up in DataStore, clears the
 * current channel list and refills it: favourites, history, a PIN prompt for adult categories, or
 * a load keyed by server URL and category id. It then writes the list size into a "(1 / n)" count
 * label. Focus always targets the ExoPlayer screen and may post a delayed category load; long
 * click always targets the normal Ijk screen and turns on rearrange mode. Any thrown exception is
 * printed and leaves the screen partly updated.
 */
package app.livetv.listeners;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Category2;
import app.model.Channel2;
import app.widget.ListenerRegistry;
import app.ui.AppConstants;
import app.ui.DataStore;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcTvPlayerActivity;
import com.calretec.link4k.R;

public final class TvPlayerCategoryListener implements ListenerRegistry.OnItemClickListener, ListenerRegistry.OnItemLongClickListener, ListenerRegistry.OnItemFocusListener {
    /**
     * Only clicks read this: 5 selects the Ijk screen, any other value the VLC screen.
     */
    public final int activityType;
    public final Object target;

    public TvPlayerCategoryListener(Object obj, int i) {
        this.activityType = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(RecyclerView recyclerView, int i, View view) {
        switch (this.activityType) {
            case 5:
                TvBoxIjkTvPlayerActivity tvBoxIjkTvPlayerActivity = (TvBoxIjkTvPlayerActivity) this.target;
                // A click while categories are being rearranged saves the new category order and
                // does nothing else.
                if (tvBoxIjkTvPlayerActivity.categoryList.reArrangeMode) {
                    tvBoxIjkTvPlayerActivity.saveCategoryOrder();
                    return;
                }
                try {
                    // In fullscreen the whole click is skipped, so no category change and no count
                    // update happen.
                    if (!tvBoxIjkTvPlayerActivity.fullscreenMode) {
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (!(textView == null || tvBoxIjkTvPlayerActivity.categoryNameText == null)) {
                            tvBoxIjkTvPlayerActivity.categoryNameText.setText("" + textView.getText().toString());
                            // selectedCategory is only updated when both views exist; otherwise the
                            // lookup below uses the previously selected key.
                            tvBoxIjkTvPlayerActivity.selectedCategory = textView.getText().toString();
                        }
                        // The list is emptied before the lookup, so a failed lookup or a null
                        // group still leaves no stale channels from the previous category.
                        tvBoxIjkTvPlayerActivity.channels.clear();
                        // If the lookup returns null, reading id throws and the outer catch prints
                        // it, leaving channels empty and the count label unchanged.
                        Category2 category = DataStore.findChannelByName(tvBoxIjkTvPlayerActivity.selectedCategory);
                        tvBoxIjkTvPlayerActivity.categoryName = category.id;
                        String groupName = category.name;
                        tvBoxIjkTvPlayerActivity.categoryGroup = groupName;
                        // A null group name loads nothing, yet the count below is still written,
                        // giving "(1 / 0)".
                        if (groupName != null) {
                            // Favourites and history are matched by exact, case-sensitive name;
                            // any other name goes to the adult or keyed load path.
                            if (groupName.equals("Favourite")) {
                                tvBoxIjkTvPlayerActivity.favouriteMode = true;
                                tvBoxIjkTvPlayerActivity.loadFavourites();
                            } else if (category.name.equals("History")) {
                                tvBoxIjkTvPlayerActivity.favouriteMode = false;
                                tvBoxIjkTvPlayerActivity.loadHistory();
                            } else {
                                tvBoxIjkTvPlayerActivity.favouriteMode = false;
                                Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                // For an adult category the cleared list is pushed to the adapter
                                // so it shows empty while the PIN dialog is open; channels come
                                // only after that dialog.
                                if (CategoryKeyListener.isAdult(category.name)) {
                                    tvBoxIjkTvPlayerActivity.channelAdapter.notifyDataSetChanged();
                                    tvBoxIjkTvPlayerActivity.showPinDialog(category);
                                } else {
                                    StringBuilder keyBuilder = new StringBuilder();
                                    keyBuilder.append(AppConstants.serverUrl);
                                    keyBuilder.append("_");
                                    // All spaces are stripped, then trim removes other edge
                                    // whitespace; e.g. serverUrl "srv" and id " 12 A" give the key
                                    // "srv_12A".
                                    keyBuilder.append(category.id.replace(" ", "").trim());
                                    tvBoxIjkTvPlayerActivity.loadChannelsByKey(keyBuilder.toString(), true);
                                }
                            }
                        }
                        try {
                            if (!tvBoxIjkTvPlayerActivity.channels.isEmpty()) {
                                Channel2 firstChannel = tvBoxIjkTvPlayerActivity.channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The count reflects whatever the loaders put into channels
                            // synchronously; a load that completes later leaves it at 0.
                            tvBoxIjkTvPlayerActivity.channelCount = tvBoxIjkTvPlayerActivity.channels.size();
                            TextView countView = tvBoxIjkTvPlayerActivity.channelsCountText;
                            if (countView != null) {
                                // The position shown is always 1, whichever channel plays; e.g. 25
                                // loaded channels show "(1 / 25)".
                                countView.setText("(1 / " + tvBoxIjkTvPlayerActivity.channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                // The VLC screen uses its own field names, and a click in rearrange mode calls
                // exitCategoryRearrange rather than saving the order.
                TvBoxVlcTvPlayerActivity tvBoxVlcTvPlayerActivity = (TvBoxVlcTvPlayerActivity) this.target;
                if (tvBoxVlcTvPlayerActivity.catList.reArrangeMode) {
                    tvBoxVlcTvPlayerActivity.exitCategoryRearrange();
                    return;
                }
                try {
                    if (!tvBoxVlcTvPlayerActivity.isFullscreen) {
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (!(textView == null || tvBoxVlcTvPlayerActivity.channelsCategoryText == null)) {
                            tvBoxVlcTvPlayerActivity.channelsCategoryText.setText("" + textView.getText().toString());
                            // The label text becomes the DataStore lookup key below; if either
                            // view is missing, the previous key is reused.
                            tvBoxVlcTvPlayerActivity.selectedCatKey = textView.getText().toString();
                        }
                        tvBoxVlcTvPlayerActivity.currentChannels.clear();
                        Category2 category = DataStore.findChannelByName(tvBoxVlcTvPlayerActivity.selectedCatKey);
                        tvBoxVlcTvPlayerActivity.currentCategory = category.id;
                        String groupName = category.name;
                        tvBoxVlcTvPlayerActivity.currentGroup = groupName;
                        if (groupName != null) {
                            if (groupName.equals("Favourite")) {
                                tvBoxVlcTvPlayerActivity.favouriteMode = true;
                                tvBoxVlcTvPlayerActivity.loadFavourites();
                            } else if (category.name.equals("History")) {
                                tvBoxVlcTvPlayerActivity.favouriteMode = false;
                                tvBoxVlcTvPlayerActivity.loadHistory();
                            } else {
                                tvBoxVlcTvPlayerActivity.favouriteMode = false;
                                Log.d("TvBoxExoTvPlayerAct", "run: else called...");
                                if (CategoryKeyListener.isAdult(category.name)) {
                                    tvBoxVlcTvPlayerActivity.channelAdapter.notifyDataSetChanged();
                                    tvBoxVlcTvPlayerActivity.showPinDialog(category);
                                } else {
                                    // Builds the same server-URL-plus-id key as the Ijk branch and
                                    // hands it to loadCategoryChannels.
                                    StringBuilder keyBuilder = new StringBuilder();
                                    keyBuilder.append(AppConstants.serverUrl);
                                    keyBuilder.append("_");
                                    keyBuilder.append(category.id.replace(" ", "").trim());
                                    tvBoxVlcTvPlayerActivity.loadCategoryChannels(keyBuilder.toString(), true);
                                }
                            }
                        }
                        try {
                            if (!tvBoxVlcTvPlayerActivity.currentChannels.isEmpty()) {
                                Channel2 firstChannel = tvBoxVlcTvPlayerActivity.currentChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Like the Ijk branch, this counts only channels placed synchronously
                            // by the calls above.
                            tvBoxVlcTvPlayerActivity.totalChannels = tvBoxVlcTvPlayerActivity.currentChannels.size();
                            TextView countView = tvBoxVlcTvPlayerActivity.channelsCountText;
                            if (countView != null) {
                                countView.setText("(1 / " + tvBoxVlcTvPlayerActivity.totalChannels + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    @Override
    public final void onItemSelected(RecyclerView recyclerView, int i, View view, boolean z) {
        // Always casts to the ExoPlayer screen, whatever activityType holds; focus loss is ignored
        // entirely here.
        TvBoxExoTvPlayerActivity tvBoxExoTvPlayerActivity = (TvBoxExoTvPlayerActivity) this.target;
        if (z) {
            try {
                Log.d("TvBoxExoTvPlayerAct", "categoryItemSelected: " + i);
                TextView textView = (TextView) view.findViewById(R.id.cat_name);
                if (!(textView == null || tvBoxExoTvPlayerActivity.channelsCategoryText == null)) {
                    tvBoxExoTvPlayerActivity.channelsCategoryText.setText("" + textView.getText().toString());
                    // The label text is kept as currentCategoryKey for later use by the screen.
                    tvBoxExoTvPlayerActivity.currentCategoryKey = textView.getText().toString();
                }
                // The first focus after hasCatFocus is cleared only arms the flag; later focuses
                // schedule a reload.
                if (tvBoxExoTvPlayerActivity.hasCatFocus) {
                    // While the sample image is showing, only sampleShownAt moves forward, so no
                    // second load is posted.
                    if (tvBoxExoTvPlayerActivity.sampleImg.getVisibility() == View.VISIBLE) {
                        tvBoxExoTvPlayerActivity.sampleShownAt = SystemClock.uptimeMillis();
                    } else {
                        tvBoxExoTvPlayerActivity.sampleShown = false;
                        // loadCategoryRunnable runs 100 ms later on the calling thread's Looper;
                        // the image is made visible right after, so focus changes within that
                        // window take the timestamp-only path.
                        new Handler().postDelayed(tvBoxExoTvPlayerActivity.loadCategoryRunnable, 100);
                        tvBoxExoTvPlayerActivity.sampleShownAt = SystemClock.uptimeMillis();
                        tvBoxExoTvPlayerActivity.sampleImg.setVisibility(View.VISIBLE);
                    }
                }
                tvBoxExoTvPlayerActivity.hasCatFocus = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onItemLongClick(RecyclerView recyclerView, int i, View view) {
        // Always targets the normal Ijk screen regardless of activityType; returning true consumes
        // the long press.
        TvBoxIjkNormalTvPlayerActivity tvBoxIjkNormalTvPlayerActivity = (TvBoxIjkNormalTvPlayerActivity) this.target;
        Toast.makeText(tvBoxIjkNormalTvPlayerActivity, tvBoxIjkNormalTvPlayerActivity.getResources().getString(R.string.edit_mode_is_on), Toast.LENGTH_LONG).show();
        Toast.makeText(tvBoxIjkNormalTvPlayerActivity, tvBoxIjkNormalTvPlayerActivity.getResources().getString(R.string.rearrange_mode_ok), Toast.LENGTH_LONG).show();
        tvBoxIjkNormalTvPlayerActivity.channelList.setReArrangeMode(true);
        tvBoxIjkNormalTvPlayerActivity.rearrangeInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
