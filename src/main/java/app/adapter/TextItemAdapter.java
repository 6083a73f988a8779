/*
 * Shows text items in one of two row styles chosen by viewType: 0 gives a text_item_tv row with
 * its logo hidden, any other value a category_text_item24 row with a label. Each call inflates a
 * new row without reusing convertView, and items are cast to CharSequence, so the vector must hold
 * CharSequence values.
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

public class TextItemAdapter extends ArrayAdapter {
    public Context context;
    public final int viewType;
    public Vector items;

    public TextItemAdapter(Context context, Vector items,int viewType){
        // The superclass gets category_text_item24 only for viewType 1; getView inflates its own
        // rows regardless.
        super(context, (viewType==1)?R.layout.category_text_item24:R.layout.text_item_tv, items);
        this.viewType = viewType;
        this.context=context;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
// Inflate the layout according to the view type
    switch (viewType){
            case 0:
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.text_item_tv, parent, false);

            final TextView nameView = (TextView) view.findViewById(R.id.cat_name);
            final ImageView iv = (ImageView) view.findViewById(R.id.cat_logo);
            nameView.setText((CharSequence)items.get(position));
            iv.setVisibility(View.GONE);

            return view;
        // Covers viewType 1 and every other value besides 0.
        default:
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.category_text_item24, parent, false);

            TextView labelView = (TextView) view.findViewById(R.id.label);
            labelView.setText((CharSequence)items.get(position));


            return view;
    }
    }
}
