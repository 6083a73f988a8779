package app.adapter;

import android.content.Context;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.AudioTrackItem;

/**
 * The phone layout of the VLC audio track list (AudioTrackAdapter2 is the TV one): each track's
 * id and name.
 */
public class AudioTrackAdapter extends AudioTrackAdapter2 {
    public AudioTrackAdapter(Vector<AudioTrackItem> items, Context context) {
        // Only the row layout differs from the TV list; the row binding is the parent's.
        super(items, context, R.layout.audio_track_layout);
    }
}
