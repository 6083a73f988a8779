package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.Channel;
import app.ui.DataStore;

/**
 * The poster grid of the M3U movie and series screens, in the same row layouts as ChannelAdapter3
 * (label, movie_logo, rating, fav_icon). M3U entries have a name but no poster or rating.
 */
public class VodGridAdapter extends ArrayAdapter<Channel> {
    public final int layoutRes;

    public VodGridAdapter(Context context, int layoutRes, Vector<Channel> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    public static class GridViewHolder {
        public ImageView logo;
        public TextView title;
        public TextView rating;
        public ImageView favIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in its tag. Every view is set again
        // on each bind, so a recycled row keeps nothing from its previous entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new GridViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.label);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            viewHolder.rating = (TextView) convertView.findViewById(R.id.rating);
            viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        Channel channel = getItem(position);
        viewHolder.title.setText(channel.name);
        // M3U entries carry no rating, so the field is emptied on every bind and the layout's own
        // text never shows.
        viewHolder.rating.setText("");
        viewHolder.logo.setImageResource(R.drawable.placeholderblue1);
        // The screens fill favouriteIds with the ids of the favourite entries they show.
        boolean favourite = DataStore.favouriteIds != null && DataStore.favouriteIds.contains(channel.id);
        // GONE instead of INVISIBLE, so a row without the mark gives up its space.
        viewHolder.favIcon.setVisibility(favourite ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
