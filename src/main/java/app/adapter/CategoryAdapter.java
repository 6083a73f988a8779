package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import app.ui.Category;

import java.util.Vector;

/**
 * Any viewType other than 0 is treated like 1: items must then be Category objects, while type 0
 * expects items to be strings.
 */
public class CategoryAdapter extends ArrayAdapter {
    public Context context;
    public final int viewType;
    public Vector items;

    public CategoryAdapter(Context context, Vector items,int viewType){
        // The layout passed to the superclass only matters for ArrayAdapter defaults, since
        // getView inflates its own layout.
        super(context, (viewType==1)?R.layout.category_text_item21:R.layout.text_item221, items);
        this.viewType = viewType;
        this.context=context;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
// Inflate the layout according to the view type
    switch (viewType){
            // convertView is ignored, so every call inflates a fresh row.
            case 0:
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The cast to String throws ClassCastException if a Category is stored while
                // viewType is 0.
                Log.d("ChannelCustomArrayAdapt",  "getView: "+ (String)items.get(position) );
                View view = inflater.inflate(R.layout.text_item221, parent, false);

            TextView nameView = (TextView) view.findViewById(R.id.cat_name);
            nameView.setText((CharSequence)items.get(position));

            return view;
        default:
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.category_text_item21, parent, false);

            TextView labelView = (TextView) view.findViewById(R.id.label);
            ImageView lockView = (ImageView) view.findViewById(R.id.movie_lock);
            labelView.setText(((Category)items.get(position)).name);
            // A locked value of 0 hides the lock icon, and any other value shows it.
            if((((Category)items.get(position)).locked)==0){
                lockView.setVisibility(View.GONE);
            }else {
                lockView.setVisibility(View.VISIBLE);
            }

            return view;
    }
    }


}
