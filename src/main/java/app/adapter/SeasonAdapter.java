package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.SeasonItem;

/**
 * Season list adapter showing each season's number and its episode count.
 */
public class SeasonAdapter extends ArrayAdapter<SeasonItem> {
    public SeasonAdapter(Vector<SeasonItem> items, Context context) {
        super(context, R.layout.season_mobile_info_layout,items);
    }

    public static class SeasonViewHolder {
        public TextView seasonNumber;
        public TextView episodeCount;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        SeasonItem season = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        SeasonViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new SeasonViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_mobile_info_layout, parent, false);
            viewHolder.seasonNumber = (TextView) convertView.findViewById(R.id.season_number);
            viewHolder.episodeCount = (TextView) convertView.findViewById(R.id.season_episode_count);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            // Reused rows carry their holder in the tag set when they were first inflated.
            viewHolder = (SeasonViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        try{
            // Concatenating with an empty string turns a numeric season number into text; passing
            // an int to setText would be read as a resource id.
            viewHolder.seasonNumber.setText(""+season.seasonNumber);
            // Always says "Episodes", so a count of 1 reads "1 Episodes".
            viewHolder.episodeCount.setText(season.episodeCount+" Episodes");

        } catch (Exception e){e.printStackTrace();}

        // Return the completed view to render on screen
        return result;
    }
}
