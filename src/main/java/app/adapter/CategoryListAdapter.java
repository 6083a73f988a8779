/*
 * Renders a Vector of category names as list rows in one of two styles, chosen by the mode passed
 * at construction. Mode 0 inflates text_item_tv_33 and shows a lock icon beside a name whose
 * SharedState tagIndices entry is non-zero. Any other mode inflates category_mobile_item_list with
 * only the label. Each getView call inflates a new row, and items are cast to CharSequence, so
 * they must hold text.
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

public class CategoryListAdapter extends ArrayAdapter {
    public Context context;
    public Vector items;

    // type 1 uses the category list layout, any other value the text layout
    public CategoryListAdapter(Context context, Vector items,int type) {
        // Type 1 passes the layout that getView inflates for any non-zero mode; other types pass
        // text_item_tv_33, which getView inflates only when mode is 0.
        super(context, type!=1 ? R.layout.text_item_tv_33: R.layout.category_mobile_item_list , items);
        this.context = context;
        this.items = items;
        mode=type;
    }

    public final int mode;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (mode) {
            default:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.category_mobile_item_list, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
                txtTitle.setText((CharSequence) items.get(position));
                return rowView;
            }

            case 0:
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.text_item_tv_33, parent, false);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.cat_name);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.movie_lock);

                txtTitle.setText((CharSequence) items.get(position));

                try {
                    // A name with no entry or an entry of 0 hides the lock, and any other value
                    // shows it; exceptions are printed and leave the icon as inflated.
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
