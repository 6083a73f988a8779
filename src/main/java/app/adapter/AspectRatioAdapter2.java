/*
 * Binds a list of AspectRatioItem options to rows of vlc_tv_aspect_ratio_layout, showing each
 * item's ratio text in the row's txtTitle view. getView reuses recycled rows through an
 * AspectRatioHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated.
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

import app.model.AspectRatioItem;

import java.util.Vector;

public class AspectRatioAdapter2 extends ArrayAdapter<AspectRatioItem> {

    public AspectRatioAdapter2(Vector<AspectRatioItem> options, Context context) {
        super(context, R.layout.vlc_tv_aspect_ratio_layout, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AspectRatioItem opt = getItem(position);
        AspectRatioHolder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and
        // given a holder as its tag, which lets the else branch cast it back on later calls.
        if (convertView == null) {

            holder = new AspectRatioHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vlc_tv_aspect_ratio_layout, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            final ImageView iv = (ImageView) convertView.findViewById(R.id.sel_track_iv);

            convertView.setTag(holder);
        } else {

            holder = (AspectRatioHolder) convertView.getTag();

        }


        holder.titleView.setText(opt.ratio);

        return convertView;
    }

    public static class AspectRatioHolder {
        public TextView titleView;
    }
}
