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
 * The phone layout of the VLC audio track list (AudioTrackAdapter2 is the TV one): each track's
 * id and name.
 */
public class AudioTrackAdapter extends ArrayAdapter<AudioTrackItem> {
    public AudioTrackAdapter(Vector<AudioTrackItem> items, Context context) {
        super(context, R.layout.audio_track_layout, items);
    }

    public static class AudioTrackViewHolder {
        public TextView audioId;
        public TextView audioName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioTrackItem track = getItem(position);
        AudioTrackViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AudioTrackViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.audio_track_layout, parent, false);
            viewHolder.audioId = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.audioName = (TextView) convertView.findViewById(R.id.audio_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AudioTrackViewHolder) convertView.getTag();
        }
        viewHolder.audioId.setText("" + track.id);
        viewHolder.audioName.setText(track.audioName);
        return convertView;
    }
}
