/*
 * Lists EpgEntry2 programmes in the phone layout short_epg_mobile_layout, each row showing time
 * and title. A ShortEpgMobileHolder stored as the row's tag lets recycled rows skip the view
 * lookups.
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

public class ShortEpgMobileAdapter extends ArrayAdapter<EpgEntry2> {

    public ShortEpgMobileAdapter(Vector<EpgEntry2> options, Context context) {
        super(context, R.layout.short_epg_mobile_layout, options);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry2 opt = getItem(position);
        ShortEpgMobileHolder holder = null;

        // A missing convertView means a fresh row: it is inflated and tagged with its holder so
        // the else branch can reuse it.
        if (convertView == null) {

            holder = new ShortEpgMobileHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.short_epg_mobile_layout,parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.prog_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.prog_name);
            convertView.setTag(holder);
        } else {

            holder = (ShortEpgMobileHolder) convertView.getTag();

        }



        // The "" prefix converts the time to a String of any type, so setText never receives a
        // number it would read as a resource id.
        holder.timeView.setText(""+opt.time);
        holder.nameView.setText(opt.title);
        return convertView;
    }

    public static class ShortEpgMobileHolder {
        public TextView timeView;
        public TextView nameView;
    }
}
