/*
 * Shows a Vector of category names as rows, picking the row layout from the mode given at
 * construction. Mode 0 inflates text_item20 with the logo hidden. Any other mode inflates
 * text_item33 and shows a lock icon when the SharedState tagIndices map holds a non-zero value for
 * the name. Every call inflates a fresh row instead of reusing convertView, and each item is cast
 * to CharSequence when set as the title, so items must hold text.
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

import app.ui.SharedState;

public class CategoryItemAdapter extends ArrayAdapter {
    public Context context;
    public Vector items;

    // type 1 uses the text_item33 layout, any other value text_item20
    public CategoryItemAdapter(Context context, Vector items,int type) {
        // This layout id only goes to ArrayAdapter; getView picks its own layout from mode,
        // text_item20 for 0 and text_item33 for every other value.
        super(context, type!=1 ? R.layout.text_item20: R.layout.text_item33 , items);
        this.context = context;
        this.items = items;
        mode=type;
    }

    public final int mode;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (mode) {

            case 0:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.text_item20, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.cat_name);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.cat_logo);

                txtTitle.setText((CharSequence) items.get(position));
                imageView.setVisibility(View.GONE);
                return rowView;
            }

            default:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.text_item33, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.cat_name);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.movie_lock);

                txtTitle.setText((CharSequence) items.get(position));

                try {
                    // The lookup is keyed by the item itself: a missing key or a value of 0 hides
                    // the lock, and any other value shows it. An exception is printed and leaves
                    // the icon as the layout inflated it.
                    if (SharedState.tagIndices.get(items.get(position))==null || SharedState.tagIndices.get(items.get(position))==0)

                        imageView.setVisibility(View.GONE);
                    else
                        imageView.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {e.printStackTrace();}
                return rowView;
            }
        }
    }





}
