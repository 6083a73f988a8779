/*
 * Renders Channel rows with a name and a logo view in the layout passed to the constructor,
 * recycling rows through a SimpleChannelHolder in the view tag. Of the channel's own data only the
 * name is shown; the logo request never reads a channel field.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import com.bumptech.glide.Glide;
import app.model.Channel;

import java.util.Objects;
import java.util.Vector;

/**
 * This adapter shows a channel logo and name row; the logo is always set to the placeholder.
 */
public class SimpleChannelAdapter extends ArrayAdapter<Channel> {
    public Context context;
    public int layoutRes;
    public Vector<Channel> items = new Vector<Channel>();

    public SimpleChannelAdapter(Context context, int layoutRes, Vector<Channel> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleChannelHolder holder = null;
        if (convertView == null) {
            // The context is cast to Activity for its inflater, so the adapter needs an Activity
            // context; another type throws ClassCastException.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(this.layoutRes, parent, false);
            holder = new SimpleChannelHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.chan_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.chan_name);

            convertView.setTag(holder);
        } else {
            holder = (SimpleChannelHolder) convertView.getTag();
        }

        Channel chan = items.get(position);
        try {
            // A null channel throws here, and the exception is only printed.
            holder.nameView.setText(chan.name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Stops a null channel before the logo load: the thrown exception is caught below, so
            // such a row gets no Glide request.
            Objects.requireNonNull(chan);
            Glide.with(context)
                    .load(R.drawable.placefinal2)
                    .into(holder.logoView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return convertView;
    }
    public static class SimpleChannelHolder {
        public ImageView logoView;
        public TextView nameView;
    }
}
