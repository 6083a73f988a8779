/*
 * Fills a list with one text row per AspectRatioItem, showing its ratio string in the
 * aspect_ratio_layout row. getView inflates a row only when the list passes no recycled view. It
 * keeps the title TextView in a holder stored as the view's tag, and on later calls reads the
 * holder back from the tag so findViewById is not run again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.AspectRatioItem;

public class AspectRatioAdapter extends ArrayAdapter<AspectRatioItem> {
    public AspectRatioAdapter(Vector<AspectRatioItem> items, Context context) {
        super(context, R.layout.aspect_ratio_layout,items);
    }

    /**
     * Holds the row's title view; it is attached with setTag when a row is first inflated and read
     * back with getTag whenever that row is reused.
     */
    public static class AspectRatioViewHolder {
        public TextView label;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        AspectRatioItem aspectRatio = getItem(position);

        AspectRatioViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new AspectRatioViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aspect_ratio_layout, parent, false);
            viewHolder.label = (TextView) convertView.findViewById(R.id.txtTitle);
            ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AspectRatioViewHolder) convertView.getTag();
            result=convertView;
        }
        // Populate the data into the template view using the data object

        viewHolder.label.setText(aspectRatio.ratio);

        // Return the completed view to render on screen
        return result;
    }
}
