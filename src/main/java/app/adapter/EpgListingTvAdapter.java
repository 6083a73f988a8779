/*
 * Lists EpgEntry programmes in the TV row layout, each row showing the title and a time range cut
 * from the entry's start and end strings. Rows are recycled through an EpgListingTvHolder stored
 * as the view's tag, so findViewById runs only for newly inflated rows.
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

public class EpgListingTvAdapter extends ArrayAdapter<EpgEntry> {

    public EpgListingTvAdapter(Vector<EpgEntry> options, Context context) {
        super(context, R.layout.epg_listing_row_item_tv, options);

    }

    /**
     * Overwritten on each getView call and holds only the current row's time range.
     */
    public String subtitle;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry opt = getItem(position);
        EpgListingTvHolder holder = null;

        if (convertView == null) {

            holder = new EpgListingTvHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item_tv, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.program_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(holder);
        } else {

            holder = (EpgListingTvHolder) convertView.getTag();

        }

        // Keep only the part after the first space of start and end
        subtitle = "";
        int i = opt.startTime.indexOf(" ");
        // Only a space after the first character counts: start "X 20:00" and end "X 21:30" produce
        // "20:00 - 21:30", and a start without a space leaves just " - 21:30".
        if (i > 0) {
            subtitle = opt.startTime.substring(i + 1);
        }
        subtitle = subtitle + " - ";
        i = opt.endTime.indexOf(" ");
        if (i > 0) {
            subtitle = subtitle + opt.endTime.substring(i + 1);
        }

        holder.nameView.setText(opt.title);
        holder.dateView.setText(subtitle);
        return convertView;
    }

    public static class EpgListingTvHolder {
        public TextView nameView;
        public TextView dateView;
    }
}
