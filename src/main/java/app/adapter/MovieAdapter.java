/*
 * Shows SeriesItem objects in a layout chosen by the caller, with name, rating text, a logo loaded
 * by Glide and a favourite marker. getView inflates through the Activity's inflater only for new
 * rows and otherwise reuses the holder stored in the row's tag. Each item is read from the Vector
 * passed to the constructor. The favourite icon is visible only when DataStore.favouriteIds is
 * non-null, non-empty and contains the item's id, so changes to that shared collection show only
 * when rows are bound again.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.SeriesItem;
import app.storage.FavouritesStore;
import app.ui.DataStore;
import com.bumptech.glide.Glide;

public class MovieAdapter extends ArrayAdapter<SeriesItem> {
    public Context context;
    public int layoutId;
    public Vector<SeriesItem> items = new Vector<SeriesItem>();
    public FavouritesStore favourites;

    public MovieAdapter(Context context, int resource, Vector<SeriesItem> objects) {

        super(context, resource, objects);
        layoutId=resource;
        this.context=context;
        items=objects;
        // A FavouritesStore is built from the context for each adapter; getView only checks that
        // this field is non-null.
        favourites=new FavouritesStore(context);
    }
    public static class MovieViewHolder {
        public ImageView logo;
        public TextView title;
        public TextView rating;
        public ImageView favIcon;


    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MovieViewHolder viewHolder; // view lookup cache stored in tag
        final View result;

        // The context must be an Activity, or this cast throws.
        LayoutInflater inflater = (LayoutInflater)((Activity)context).getLayoutInflater();
        if (convertView == null) {
            result = inflater.inflate(layoutId, parent, false);
            viewHolder = new MovieViewHolder();
            viewHolder.title = (TextView)result.findViewById(R.id.label);
            viewHolder.logo = (ImageView)result.findViewById(R.id.movie_logo);
            viewHolder.rating = (TextView)result.findViewById(R.id.rating);
            viewHolder.favIcon=(ImageView) result.findViewById(R.id.fav_icon);
            result.setTag(viewHolder);
        } else {
            viewHolder =(MovieViewHolder) convertView.getTag();
            result=convertView;
        }
        SeriesItem mov=items.get(position);
        viewHolder.title.setText(mov.name);

        // A missing rating, including the literal text "null", shows as "n/a".
        if ((mov.rating == null) || mov.rating.equals("null") || mov.rating.isEmpty())
            viewHolder.rating.setText("n/a");
        else
            viewHolder.rating.setText(mov.rating);

        try {
            // The placeholderblue1 drawable covers loading, load errors and items with no logo.
            if (mov.logo != null && !mov.logo.isEmpty())
                Glide.with(context).load(mov.logo).placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(viewHolder.logo);
            else
                Glide.with(context).load(R.drawable.placeholderblue1).into(viewHolder.logo);
        } catch (Exception e) {e.printStackTrace();}

        //show fav
        if (favourites==null || DataStore.favouriteIds==null || DataStore.favouriteIds.isEmpty() || !DataStore.favouriteIds.contains(mov.id))
            viewHolder.favIcon.setVisibility(View.GONE);
        else
            viewHolder.favIcon.setVisibility(View.VISIBLE);

        return result;
    }
}
