/*
 * Renders ChannelItem rows showing a logo and a label made of the channel number and name, in the
 * layout passed to the constructor. getView reuses recycled rows through a ChannelNameHolder kept
 * in the view tag and loads logos with Glide, falling back to a placeholder drawable.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.model.ChannelItem;

import java.util.Vector;

public class ChannelNameAdapter extends ArrayAdapter<ChannelItem> {
    public Context context;
    public int layoutRes;
    public Vector<ChannelItem> items = new Vector<>();

    public ChannelNameAdapter(Context context, int layoutRes, Vector<ChannelItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelNameHolder ch = null;
        if (convertView == null) {
            // Requires an Activity context, as the inflater is taken from it by cast; another
            // Context type throws ClassCastException.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(this.layoutRes, parent, false);
            ch = new ChannelNameHolder();
            ch.logoView = (ImageView) convertView.findViewById(R.id.chan_logo);
            ch.nameView = (TextView) convertView.findViewById(R.id.chan_name);
            convertView.setTag(ch);
        } else {
            ch = (ChannelNameHolder) convertView.getTag();
        }

        ChannelItem url = (ChannelItem) items.get(position);
        try {

            // Number and name are joined with two spaces, e.g. number 7 and name "News" give "7
            // News"; any exception here is printed and binding goes on to the logo.
            ch.nameView.setText(url.number + "  " + url.name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty logoUrl loads the placeholder directly; otherwise the URL loads with the
            // placeholder shown meanwhile, and a null logoUrl is caught and printed.
            RequestBuilder<Drawable> pendingRequest = url.logoUrl.isEmpty() ? Glide.with(context).load(R.drawable.placefinal2) : Glide.with(context).load(url.logoUrl).placeholder(R.drawable.placefinal2);
            pendingRequest.into(ch.logoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Boolean isTs = url.archive.equals("0");


        return convertView;
    }

    public static class ChannelNameHolder {
        public ImageView logoView;
        public TextView nameView;
    }
}
