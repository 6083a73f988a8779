package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.AudioTrackItem;

/**
 * Audio track list adapter showing each track's id and name.
 */
public class AudioTrackAdapter2 extends ArrayAdapter<AudioTrackItem> {
    public final int layoutRes;

    public AudioTrackAdapter2(Vector<AudioTrackItem> items, Context context) {
        this(items, context, R.layout.vlc_audio_track_tv_layout);
    }

    // The phone twin, AudioTrackAdapter, shows the same rows in its own layout.
    public AudioTrackAdapter2(Vector<AudioTrackItem> items, Context context, int layoutRes) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    public static class AudioTrackViewHolder {
        public TextView audioId;
        public TextView audioName;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        AudioTrackItem track = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AudioTrackViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new AudioTrackViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutRes, parent, false);
            viewHolder.audioId = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.audioName = (TextView) convertView.findViewById(R.id.audio_name);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder kept in their tag, avoiding repeat lookups.
            viewHolder = (AudioTrackViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        viewHolder.audioId.setText(""+track.id);
        // A null name leaves the label empty.
        viewHolder.audioName.setText(track.audioName);

        // Return the completed view to render on screen
        return result;
    }
}
