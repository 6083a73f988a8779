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

import app.model.RatioOption;

/**
 * The ExoPlayer resize modes in the phone layout of the track lists (TV screens use RatioTvAdapter), with a
 * mark on the chosen one.
 */
public class RatioAdapter extends ArrayAdapter<RatioOption> {
    // Indexed by the player view's resize mode (AspectRatioFrameLayout.RESIZE_MODE_*).
    static final String[] MODE_NAMES = {"Fit", "Fixed width", "Fixed height", "Fill", "Zoom"};

    public final int layoutRes;

    /**
     * Phone row layout; RatioTvAdapter passes the TV row layout through the three-argument
     * constructor.
     */
    public RatioAdapter(Vector<RatioOption> items, Context context) {
        this(items, context, R.layout.item_track_box);
    }

    public RatioAdapter(Vector<RatioOption> items, Context context, int layoutRes) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    public static class RatioViewHolder {
        public TextView title;
        public ImageView selectedIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatioOption option = getItem(position);
        RatioViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in its tag. A recycled row gets both
        // its title and its mark set again below.
        if (convertView == null) {
            viewHolder = new RatioViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RatioViewHolder) convertView.getTag();
        }
        // Modes outside the name table show as their number, e.g. mode 7 shows "7".
        viewHolder.title.setText(option.mode >= 0 && option.mode < MODE_NAMES.length ? MODE_NAMES[option.mode] : "" + option.mode);
        // The screens mark the chosen option by storing its own list position in it.
        viewHolder.selectedIcon.setVisibility(option.selected == position ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
