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

import app.model.Movie;
import app.ui.DataStore;

/**
 * The movie grid of the Xtream movie screens, the movies twin of MovieAdapter: title, rating and
 * a favourite mark. The layout must hold label, movie_logo, rating and fav_icon.
 */
public class ChannelAdapter3 extends ArrayAdapter<Movie> {
    /**
     * The row layout inflated for each new row; it must hold the four views the holder looks up.
     */
    public final int layoutRes;

    public ChannelAdapter3(Context context, int layoutRes, Vector<Movie> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    public static class MovieViewHolder {
        public ImageView logo;
        public TextView title;
        public TextView rating;
        public ImageView favIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieViewHolder viewHolder;
        // A new row looks up its views once and keeps them in its tag. A recycled row reuses that
        // holder, so every view below is set again on each call, or a reused row would keep the
        // previous movie's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder = new MovieViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.label);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            viewHolder.rating = (TextView) convertView.findViewById(R.id.rating);
            viewHolder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MovieViewHolder) convertView.getTag();
        }
        Movie movie = getItem(position);
        viewHolder.title.setText(movie.name);
        // A missing rating, or one stored as the text "null", shows "n/a".
        if (movie.rating == null || movie.rating.equals("null") || movie.rating.isEmpty()) {
            viewHolder.rating.setText("n/a");
        } else {
            viewHolder.rating.setText(movie.rating);
        }
        // The movie list replies carry no poster the screens keep, so every row shows the
        // placeholder.
        viewHolder.logo.setImageResource(R.drawable.placeholderblue1);
        // The screens fill favouriteIds with the ids of the favourite movies they show.
        boolean favourite = DataStore.favouriteIds != null && DataStore.favouriteIds.contains(movie.id);
        // GONE instead of INVISIBLE, so a row without the mark gives up its space.
        viewHolder.favIcon.setVisibility(favourite ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
