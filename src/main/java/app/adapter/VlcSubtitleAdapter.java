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
 * TV subtitle list adapter showing each track's id and name.
 */
public class VlcSubtitleAdapter extends ArrayAdapter<SubtitleTrackItem> {
    public VlcSubtitleAdapter(Vector<SubtitleTrackItem> items, Context context) {
        super(context, R.layout.vlc_subtitle_tv_layout,items);
    }

    public static class VlcSubtitleViewHolder {
        public TextView subId;
        public TextView subName;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        SubtitleTrackItem subtitle = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        VlcSubtitleViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new VlcSubtitleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.vlc_subtitle_tv_layout, parent, false);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.subName = (TextView) convertView.findViewById(R.id.sub_name);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows carry the holder set in their tag on first inflation.
            viewHolder = (VlcSubtitleViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        viewHolder.subId.setText(""+subtitle.id);
        // A null name leaves the label blank.
        viewHolder.subName.setText(subtitle.subName);

        // Return the completed view to render on screen
        return result;
    }
}
