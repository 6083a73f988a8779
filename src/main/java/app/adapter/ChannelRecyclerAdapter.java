/*
 * Feeds a RecyclerView with Channel2 rows: logo, number, name, current EPG text, a progress bar
 * and a favourite icon. Holders are created with a TV or a standard layout depending on
 * HomeActivity.isTvDevice, and ChannelRecyclerHolder looks up the row's views once so binding only
 * sets values. Binding reads the shared DataStore.favouriteIds collection and the static
 * imageLoader, which the constructor sets.
 */
package app.adapter;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.model.Channel2;
import app.storage.FavouritesStore;
import app.ui.DataStore;

import java.util.List;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter {
    public List<Channel2> channels;
    public Context context;
    /**
     * Static, so constructing any ChannelRecyclerAdapter replaces the one instance shared by all
     * of them; binding only checks it for null.
     */
    public static FavouritesStore imageLoader;
    public UiModeManager uiModeManager;
    public int mode;

    public ChannelRecyclerAdapter(Context context, List<Channel2> channels, UiModeManager uiModeManager, int mode) {
        this.channels = channels;
        this.context = context;
        this.imageLoader = new FavouritesStore(context);
        this.uiModeManager = uiModeManager;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Both layouts must provide the view ids that ChannelRecyclerHolder looks up, since the
        // same holder serves either one.
        if (HomeActivity.isTvDevice(uiModeManager, mode))
            v = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_channels_tv, parent, false);
        else

            v = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_channels, parent, false);

        return new ChannelRecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChannelRecyclerHolder channelHolder = (ChannelRecyclerHolder) holder;

        // The whole bind runs in one try, so an exception from any step is printed and the
        // holder's later views keep what they showed before, which on a recycled holder is the
        // previous channel's values.
        try {
            final Channel2 url = channels.get(position);

            channelHolder.nameView.setText(url.name);
            // Prefixing "" turns the number into a String, so setText never gets a number it would
            // read as a resource id.
            channelHolder.numberView.setText("" + url.number);
            try {
                // An empty streamIcon loads the placeholder itself; otherwise the icon URL loads
                // with the placeholder until it arrives. A null streamIcon is caught by this inner
                // try, so the rest of the row still binds.
                RequestBuilder<Drawable> pendingRequest = url.streamIcon.isEmpty() ? Glide.with(context).load(R.drawable.placefinal2) : Glide.with(context).load(url.streamIcon).placeholder(R.drawable.placefinal2);
                pendingRequest.into(channelHolder.logoView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Boolean isTs = url.archive.equals("0");

            // A null EPG text leaves the view untouched; an empty one shows "  - No Epg", and
            // "Film" shows "  - Film".
            if (url.currentEpg != null) {
                channelHolder.epgView.setText(url.currentEpg.isEmpty() ? "  - No Epg" : "  - " + url.currentEpg);
            }
            // Negative progress, e.g. -1, is shown as 0.
            if (url.progress < 0) {
                channelHolder.progressView.setProgress(0);
            } else {
                channelHolder.progressView.setProgress(url.progress);
            }

            // Visibility is set on every path because holders are recycled. The icon shows only
            // when favouriteIds is non-null, non-empty and contains the channel's name.
            if (imageLoader != null) {
                if (DataStore.favouriteIds != null && !DataStore.favouriteIds.isEmpty()) {
                    if (DataStore.favouriteIds.contains(url.name))
                        channelHolder.favIconView.setVisibility(View.VISIBLE);
                    else
                        channelHolder.favIconView.setVisibility(View.GONE);
                } else {
                    channelHolder.favIconView.setVisibility(View.GONE);
                }
            } else {
                channelHolder.favIconView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ChannelRecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView numberView;
        public ImageView favIconView;
        public TextView epgView;
        public SeekBar progressView;

        public ChannelRecyclerHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.chan_logo);
            nameView = (TextView) itemView.findViewById(R.id.chan_name);
            numberView = (TextView) itemView.findViewById(R.id.chan_number);

            ImageView timeShiftIv = (ImageView) itemView.findViewById(R.id.timeshift_clock);
            favIconView = (ImageView) itemView.findViewById(R.id.fav_icon);

            epgView = (TextView) itemView.findViewById(R.id.chan_epg);
            progressView = (SeekBar) itemView.findViewById(R.id.ch_progressBar);
        }
    }

}
