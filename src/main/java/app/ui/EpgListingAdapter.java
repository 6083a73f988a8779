/*
 * Renders EPG entries as list rows showing the programme title and a start-end time range. getView
 * reuses recycled row views through a tag-held view holder, so findViewById runs only when a row
 * is first inflated.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.EpgEntry;

import com.calretec.link4k.R;

import java.util.Vector;

public class EpgListingAdapter extends ArrayAdapter<EpgEntry> {

    public static final int defaultCode = 0;
    /**
     * Rebuilt on every getView call, so it only holds the text of the row built last.
     */
    public String displayText;
    public EpgListingAdapter(
            Vector<EpgEntry> list,
            Context context) {
        super(context, R.layout.epg_listing_row_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEntry epg = getItem(position);

        EpgRowViewHolder holder;
        // A null convertView means no recycled row exists; the new row stores its holder in its
        // tag for later reuse.
        if (convertView == null) {
            holder = new EpgRowViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item,
                    parent, false);
            holder.programName = (TextView) convertView.findViewById(R.id.program_name);
            holder.programDate = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(holder);
        } else {
            holder = (EpgRowViewHolder) convertView.getTag();
        }

        displayText = "";
        // Only the text after the first space of each time is kept: "day 20:00" and "day 21:30"
        // give "20:00 - 21:30". A time with no space, or a space in first position, leaves that
        // side blank, as in " - 21:30".
        int sp1 = epg.startTime.indexOf(" ");
        if (sp1 > 0)
            displayText = epg.startTime.substring(sp1+1);
        displayText += " - ";
        int sp2 = epg.endTime.indexOf(" ");
        if (sp2 > 0)
            displayText += epg.endTime.substring(sp2+1);
        holder.programName.setText(epg.title);
        holder.programDate.setText(displayText);
        return convertView;
    }

    public static class EpgRowViewHolder {
        public TextView programName;
        public TextView programDate;

    }
}
