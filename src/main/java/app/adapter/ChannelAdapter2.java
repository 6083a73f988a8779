/*
 * Renders ChannelItem rows in the layout passed in: logo, number, name, current EPG title, a
 * progress bar and a favourite marker. getView reuses recycled rows through a ChannelHolder in the
 * view tag, then sets each field from the item at that position. Logos load through Glide with a
 * placeholder drawable, and the favourite marker depends on the shared DataStore.favouriteIds
 * collection and on the static imageLoader being set.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretec.link4k.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.model.ChannelItem;
import app.storage.FavouritesStore;
import app.ui.DataStore;

import java.util.Vector;

public class ChannelAdapter2 extends ArrayAdapter<ChannelItem> {
    /**
     * Static, so each new ChannelAdapter2 replaces the one instance shared by all of them; getView
     * only tests it for null.
     */
    public static FavouritesStore imageLoader;
    public Context context;
    public int layoutRes;
    public Vector<ChannelItem> items = new Vector<>();

    public ChannelAdapter2(Context context, int layoutRes, Vector<ChannelItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
        imageLoader = new FavouritesStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is taken by cast; any
            // other Context throws ClassCastException here.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(this.layoutRes, parent, false);

            holder = new ChannelHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.chan_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.chan_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.chan_number);
            final ImageView timeShiftIv = (ImageView) convertView.findViewById(R.id.timeshift_clock);
            holder.favIconView = (ImageView) convertView.findViewById(R.id.fav_icon);

            holder.epgView = (TextView) convertView.findViewById(R.id.chan_epg);
            holder.progressView = (SeekBar) convertView.findViewById(R.id.ch_progressBar);

            convertView.setTag(holder);
        } else {

            holder = (ChannelHolder) convertView.getTag();

        }
        ChannelItem url = items.get(position);
        holder.nameView.setText(url.name);
        // Prefixing "" turns the number into a String, so setText never gets a number it would
        // read as a resource id.
        holder.numberView.setText("" + url.number);
        try {
            // An empty logoUrl loads the placeholder itself; otherwise the URL loads with the
            // placeholder shown until it arrives. A null logoUrl throws here and is only printed,
            // so no load starts for that row.
            RequestBuilder<Drawable> pendingRequest = url.logoUrl.isEmpty() ? Glide.with(context).load(R.drawable.placefinal2) : Glide.with(context).load(url.logoUrl).placeholder(R.drawable.placefinal2);
            pendingRequest.into(holder.logoView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Boolean isTs = url.archive.equals("0");

        // A null label leaves the EPG text untouched; an empty one shows "  - No Epg".
        if (url.epgLabel != null) {
            holder.epgView.setText(url.epgLabel.isEmpty() ? "  - No Epg" : "  - " + url.epgLabel);
        }
        // Negative progress, e.g. -1, is shown as 0 on the SeekBar.
        if (url.progress < 0) {
            holder.progressView.setProgress(0);
        } else {
            holder.progressView.setProgress(url.progress);
        }
        // Each path sets the icon's visibility explicitly, because a recycled row would otherwise
        // keep the previous channel's state. Favourites are matched by channel name: a row named
        // "News" shows the icon only when favouriteIds contains "News".
        if (imageLoader != null) {
            if (DataStore.favouriteIds != null && !DataStore.favouriteIds.isEmpty()) {
                if (DataStore.favouriteIds.contains(url.name))
                    holder.favIconView.setVisibility(View.VISIBLE);
                else
                    holder.favIconView.setVisibility(View.GONE);
            } else {
                holder.favIconView.setVisibility(View.GONE);
            }
        } else {
            holder.favIconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ChannelHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView numberView;
        public ImageView favIconView;
        public TextView epgView;
        public SeekBar progressView;
    }
}
