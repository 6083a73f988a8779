/*
 * Lists TrackOption entries in item_track_box rows, numbering each row from 1 and marking the
 * selected one with an icon. getView inflates a row only when no recycled view is given and stores
 * the title and icon views in a holder set as the tag. Each option is read from the tracks list
 * handed to the constructor.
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

public class TrackAdapter extends ArrayAdapter<TrackOption> {


    public ArrayList<TrackOption> tracks;

    public TrackAdapter(Context context, TrackSelector trackSelector, ArrayList<TrackOption> data) {
        super(context, R.layout.item_track_box, data);
        tracks=data;
    }

    public static class TrackViewHolder {
        public TextView title;
        public ImageView selectedIcon;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final TrackAdapter.TrackViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        final TrackOption track=tracks.get(position);

        if (convertView == null) {
            viewHolder = new TrackAdapter.TrackViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_track_box, parent, false);
            viewHolder.title = convertView.findViewById(R.id.txtTitle);
            viewHolder.selectedIcon = convertView.findViewById(R.id.sel_track_iv);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrackAdapter.TrackViewHolder) convertView.getTag();
            result=convertView;
        }
        Log.d("AvAdapter", "getView: "+position);


        // Numbering starts at 1, so the option at position 0 named "English" shows as "1-
        // English".
        viewHolder.title.setText((position+1) + "- " + track.name);

        // The icon shows when the option's selected field equals this row's position; INVISIBLE
        // rather than GONE keeps the icon's space in the row.
        if (track.selected==position)
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);

        return result;



}


}
