/*
 * Lists category names as text rows whose layout follows the mode given at construction. Mode 0
 * inflates text_item_mobile and toggles a lock icon from the SharedState tagIndices entry for the
 * name. Any other mode inflates category_text_item_tv with the label alone. getView inflates a
 * fresh row on every call rather than reusing convertView, and each item is cast to CharSequence
 * for the title.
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

public class CategoryTextAdapter extends ArrayAdapter {

    public Context context;
    public Vector items;

    // type 1 uses the TV layout, any other value the mobile one
    public CategoryTextAdapter(Context context, Vector items,int type) {
        // Type 1 passes the TV layout; any other type passes text_item_mobile, which getView
        // inflates only when mode is 0.
        super(context, type!=1 ? R.layout.text_item_mobile: R.layout.category_text_item_tv, items);
        mode=type;
        this.context = context;
        this.items = items;
    }

    public final int mode;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (mode) {

            default:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.category_text_item_tv, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
                txtTitle.setText((CharSequence) items.get(position));
                return rowView;
            }

            case 0:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.text_item_mobile, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.cat_name);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.movie_lock);

                txtTitle.setText((CharSequence) items.get(position));

                try {
                    // No entry or a value of 0 hides the lock, and anything else shows it; a
                    // thrown exception is printed and the icon stays as the layout set it.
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
