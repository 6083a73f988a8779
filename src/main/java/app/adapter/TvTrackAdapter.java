/*
 * Lists TrackOption entries in item_track rows, prefixing each name with its number counted from 1
 * and showing an icon on the selected entry. A row is inflated only when the list supplies no
 * recycled view, and its title and icon views are kept in a holder stored as the tag. Options are
 * read from the tracks list given at construction.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.ArrayList;

import com.google.android.exoplayer2.trackselection.TrackSelector;
import app.ui.TrackOption;

public class TvTrackAdapter extends ArrayAdapter<TrackOption> {


    public ArrayList<TrackOption> tracks;

    public TvTrackAdapter(Context context, TrackSelector trackSelector, ArrayList<TrackOption> data) {
        super(context, R.layout.item_track, data);
        tracks=data;
    }

    public static class TvTrackViewHolder {
        public TextView title;
        public ImageView selectedIcon;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final TvTrackAdapter.TvTrackViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        final TrackOption track=tracks.get(position);

        if (convertView == null) {
            viewHolder = new TvTrackAdapter.TvTrackViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            viewHolder.title = convertView.findViewById(R.id.txtTitle);
            viewHolder.selectedIcon = convertView.findViewById(R.id.sel_track_iv);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TvTrackAdapter.TvTrackViewHolder) convertView.getTag();
            result=convertView;
        }
        Log.d("AvAdapterTv", "getView: "+position);


        // Position 2 with the name "Spanish" becomes "3- Spanish", since the count starts at 1.
        viewHolder.title.setText((position+1) + "- " + track.name);

        // The icon is visible only when the option's selected value matches this row's position;
        // INVISIBLE keeps the icon's space so the row width stays the same.
        if (track.selected==position)
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);

        return result;



}


}
