package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.SubtitleTrackItem;

/**
 * Subtitle list adapter showing each track's id and name.
 */
public class SubtitleAdapter extends ArrayAdapter<SubtitleTrackItem> {
    public SubtitleAdapter(Vector<SubtitleTrackItem> items, Context context) {
        super(context, R.layout.subtitle_layout,items);
    }

    public static class SubtitleViewHolder {
        public TextView subId;
        public TextView subName;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        SubtitleTrackItem subTrack = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        SubtitleViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new SubtitleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.subtitle_layout, parent, false);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.subName = (TextView) convertView.findViewById(R.id.sub_name);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder stored in their tag, so the two text views are looked
            // up once per row.
            viewHolder = (SubtitleViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        viewHolder.subId.setText(""+subTrack.id);
        // A null name shows an empty row label.
        viewHolder.subName.setText(subTrack.subName);

        // Return the completed view to render on screen
        return result;
    }
}
