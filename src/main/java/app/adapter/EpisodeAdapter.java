/*
 * Binds EpisodeItem objects to season_mobile_episode_info_layout rows with title, air date,
 * duration, plot, poster and a star rating. getView inflates a row only when none is recycled and
 * caches its six views in a holder kept as the tag. The poster comes through Picasso from the
 * episode's own URL, then from the fallbackUrl given to the constructor, then from a bundled
 * placeholder. The rating text is halved onto the RatingBar. Failures while binding are printed,
 * and the row is still returned.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.EpisodeItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class EpisodeAdapter extends ArrayAdapter<EpisodeItem> {
    public Context context;
    /**
     * Image used for every episode whose own poster is missing or fails to load; null or empty
     * means the bundled placeholder is used.
     */
    public String fallbackUrl;
    public EpisodeAdapter(String url,Vector<EpisodeItem> items, Context context) {
        super(context, R.layout.season_mobile_episode_info_layout,items);
        this.context=context;
        this.fallbackUrl=url;
    }

    public static class EpisodeViewHolder {
        public ImageView poster;
        public TextView title;
        public TextView airDate;
        public TextView plot;
        public RatingBar ratingBar;
        public TextView length;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        EpisodeItem episode = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final EpisodeViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new EpisodeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_mobile_episode_info_layout, parent, false);
            viewHolder.poster = (ImageView) convertView.findViewById(R.id.episode_poster);
            viewHolder.title = (TextView) convertView.findViewById(R.id.episode_title);
            viewHolder.airDate = (TextView) convertView.findViewById(R.id.episode_airdate);
            viewHolder.ratingBar=(RatingBar) convertView.findViewById(R.id.rating_bar);
            viewHolder.length=(TextView) convertView.findViewById(R.id.length);
            viewHolder.plot=(TextView) convertView.findViewById(R.id.episode_plot);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EpisodeViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        try{
            viewHolder.title.setText(episode.title);
            // A null airDate, duration or plot is skipped, so that view keeps whatever text it
            // already holds.
            if (episode.airDate!=null)
            viewHolder.airDate.setText(""+episode.airDate);

            if (episode.duration!=null)
                viewHolder.length.setText(episode.duration);
            if (episode.plot!=null)
                viewHolder.plot.setText(episode.plot);

            try {
                // Sources are tried in order: posterUrl if non-empty, with episode_placeholder
                // shown while it loads; on a load error, fallbackUrl if non-empty, else the
                // placeholder drawable.
                if (episode.posterUrl != null && !episode.posterUrl.isEmpty()) {
                    RequestCreator imageRequest=Picasso.with(context).load(episode.posterUrl);
                    imageRequest.placeholder(R.drawable.episode_placeholder);
                    // viewHolder is final so this callback can load the fallback into the same
                    // ImageView after the first request fails.
                    imageRequest.into(viewHolder.poster,new Callback() {
                        @Override
                        public void onError() {
                            if (fallbackUrl != null && !fallbackUrl.isEmpty())
                                Picasso.with(context).load(fallbackUrl).into(viewHolder.poster, null);
                            else
                                Picasso.with(context).load(R.drawable.episode_placeholder).into(viewHolder.poster, null);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    // With no poster URL, loading goes straight to fallbackUrl, or to the
                    // placeholder drawable when fallbackUrl is null or empty.
                    if (fallbackUrl!=null && !fallbackUrl.isEmpty())
                        Picasso.with(context).load(fallbackUrl).into(viewHolder.poster,null);
                    else
                        Picasso.with(context).load(R.drawable.episode_placeholder).into(viewHolder.poster,null);
                }
            }
            catch (Exception e) {e.printStackTrace();}

            // rating
            try {
                // null, the text "null", an empty string and any case of "N/A" all give 0 stars.
                if (episode.rating == null || episode.rating.equals("null") || episode.rating.isEmpty())
                    viewHolder.ratingBar.setRating(0);
                else if (episode.rating.equalsIgnoreCase("N/A"))
                    viewHolder.ratingBar.setRating(0);
                else {
                    // Halves the parsed score onto the bar, so "7.4" gives 3.7 stars; text that
                    // does not parse throws, is printed below and leaves the bar unchanged.
                    double ran = (double) (Float.parseFloat(episode.rating)) / (double) 2.0f;
                    viewHolder.ratingBar.setRating((float) ran);
                }
            }
            catch (Exception e) {e.printStackTrace();}
        } catch (Exception e){e.printStackTrace();}

        // Return the completed view to render on screen
        return result;
    }
}
