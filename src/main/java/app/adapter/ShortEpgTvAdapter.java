/*
 * Lists EpgEntry2 programmes in the TV layout short_epg_layout_tv, one row per entry with its time
 * and title. Recycled rows reuse a ShortEpgTvHolder from the view tag instead of looking the views
 * up again.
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

public class ShortEpgTvAdapter extends ArrayAdapter<EpgEntry2> {

    public ShortEpgTvAdapter(Vector<EpgEntry2> options, Context context) {
        super(context, R.layout.short_epg_layout_tv, options);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry2 opt = getItem(position);
        ShortEpgTvHolder holder = null;

        // Only new rows are inflated; each is tagged with its holder for the else branch on later
        // calls.
        if (convertView == null) {

            holder = new ShortEpgTvHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.short_epg_layout_tv,parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.prog_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.prog_name);
            convertView.setTag(holder);
        } else {

            holder = (ShortEpgTvHolder) convertView.getTag();

        }



        // Concatenating with "" makes the time a String, so setText never takes a number as a
        // resource id.
        holder.timeView.setText(""+opt.time);
        holder.nameView.setText(opt.title);
        return convertView;
    }

    public static class ShortEpgTvHolder {
        public TextView timeView;
        public TextView nameView;
    }
}
