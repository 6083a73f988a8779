/*
 * Lists EpgEntry2 programmes in short_epg_layout, each row showing the entry's time and title.
 * Rows are recycled through a ShortEpgHolder stored in the view tag, so view lookups happen only
 * on first inflation.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretec.link4k.R;

import app.model.EpgEntry2;

import java.util.Vector;

public class ShortEpgAdapter extends ArrayAdapter<EpgEntry2> {

    public ShortEpgAdapter(Vector<EpgEntry2> options, Context context) {
        super(context, R.layout.short_epg_layout, options);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry2 opt = getItem(position);
        ShortEpgHolder holder = null;

        // With no recycled row a new one is inflated and its holder attached as tag for later
        // reuse.
        if (convertView == null) {

            holder = new ShortEpgHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.short_epg_layout,parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.prog_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.prog_name);
            convertView.setTag(holder);
        } else {

            holder = (ShortEpgHolder) convertView.getTag();

        }



        // Prefixing "" makes the time a String whatever its type, so setText never gets a number
        // it would read as a resource id.
        holder.timeView.setText(""+opt.time);
        holder.nameView.setText(opt.title);
        return convertView;
    }

    public static class ShortEpgHolder {
        public TextView timeView;
        public TextView nameView;
    }
}
