/*
 * Binds ChannelItem objects to rows of a layout chosen by the caller, showing each channel's name
 * and a logo loaded with Glide. getView inflates with the Activity's inflater only for a new row.
 * It keeps the logo and name views in a holder set as the row's tag and reuses that holder on
 * recycled rows. Each row reads its item from the Vector passed to the constructor.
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

import java.util.Vector;

import app.model.ChannelItem;
import com.bumptech.glide.Glide;

public class ChannelAdapter extends ArrayAdapter<ChannelItem> {

    public Context context;
    public int layoutId;
    public Vector<ChannelItem> channels = new Vector<ChannelItem>();
    public ChannelAdapter(Context context, int resource, Vector<ChannelItem> objects) {
        super(context, resource, objects);
        layoutId=resource;
        this.context=context;
        channels=objects;
    }
    public static class ChannelViewHolder {
        public ImageView logo;
        public TextView name;

    }
    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        final ChannelViewHolder viewHolder; // view lookup cache stored in tag
        final View result;

        // The context must be an Activity; any other Context makes this cast throw.
        LayoutInflater inflater = (LayoutInflater)((Activity)context).getLayoutInflater();
        if (convertView == null) {
            result = inflater.inflate(layoutId, parent, false);
            viewHolder = new ChannelViewHolder();
            viewHolder.logo = (ImageView)result.findViewById(R.id.chan_logo);
            viewHolder.name = (TextView)result.findViewById(R.id.chan_name);
            result.setTag(viewHolder);
        } else {
            viewHolder =(ChannelViewHolder) convertView.getTag();
            result=convertView;
        }
        ChannelItem chan=channels.get(position);

        viewHolder.name.setText(chan.name);

        try {

            // An empty logoUrl loads the placefinal2 drawable directly; otherwise that drawable is
            // the placeholder while the URL loads. A null logoUrl throws here and is only printed.
            if (chan.logoUrl.isEmpty()) {
                Glide.with(context).load(R.drawable.placefinal2).into(viewHolder.logo);
            } else
                Glide.with(context).load(chan.logoUrl).placeholder(R.drawable.placefinal2).into(viewHolder.logo);
        } catch (Exception e) {e.printStackTrace();}

        return result;
    }
}
