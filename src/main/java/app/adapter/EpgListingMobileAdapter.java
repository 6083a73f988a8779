/*
 * Lists EpgEntry programmes in the mobile row layout, each row showing the title and a time range
 * built from the entry's start and end strings. Rows are recycled through an
 * EpgListingMobileHolder kept in the view tag, so view lookups happen only on first inflation.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretec.link4k.R;

import app.model.EpgEntry;

import java.util.Vector;

public class EpgListingMobileAdapter extends ArrayAdapter<EpgEntry> {

    public EpgListingMobileAdapter(Vector<EpgEntry> options, Context context) {
        super(context, R.layout.epg_listing_row_item_mobile, options);

    }
    /**
     * Rebuilt from scratch on every getView call; it only carries the text for the row being
     * bound.
     */
    public String subtitle;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry opt = getItem(position);
        EpgListingMobileHolder holder = null;

        if (convertView == null) {

            holder = new EpgListingMobileHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item_mobile,parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.program_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(holder);
        } else {

            holder = (EpgListingMobileHolder) convertView.getTag();

        }

        // Keep only the part after the first space of start and end
        subtitle="";
        int i=opt.startTime.indexOf(" ");
        // An index of 0 or -1 (leading space or none) adds nothing: start "X 20:00" and end "X
        // 21:30" give "20:00 - 21:30", while an end with no space gives "20:00 - ".
        if(i>0){
            subtitle=opt.startTime.substring(i+1);
        }
        subtitle=subtitle+" - ";
        i=opt.endTime.indexOf(" ");
        if(i>0){
            subtitle=subtitle+opt.endTime.substring(i+1);
        }

        holder.nameView.setText(opt.title);
        holder.dateView.setText(subtitle);
        return convertView;
    }

    public static class EpgListingMobileHolder {
        public TextView nameView;
        public TextView dateView;
    }
}
