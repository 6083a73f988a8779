package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.R;

import app.storage.CategoryBlockStore;
import app.ui.AppConstants;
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
    // Set only by the hide-categories constructor: the row layout and "live", "vod" or "series".
    public int layoutRes;
    public String type;
    public CategoryBlockStore blockStore;

    public CategoryAdapter(Context context, Vector items,int viewType){
        // The layout passed to the superclass only matters for ArrayAdapter defaults, since
        // getView inflates its own layout.
        super(context, (viewType==1)?R.layout.category_text_item21:R.layout.text_item221, items);
        this.viewType = viewType;
        this.context=context;
        this.items=items;
    }

    // The hide-categories screens' lists of category names, each row showing whether the name is
    // in its section's block table.
    public CategoryAdapter(Context context, int layoutRes, Vector<String> items, String type) {
        super(context, layoutRes, items);
        this.viewType = 2;
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.type = type;
        this.blockStore = new CategoryBlockStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
// Inflate the layout according to the view type
    switch (viewType){
            case 2:
                return getHideRow(position, parent);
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
            if((((Category)items.get(position)).height)==0){
                lockView.setVisibility(View.GONE);
            }else {
                lockView.setVisibility(View.VISIBLE);
            }

            return view;
    }
    }


    // Keys and tables as the hide-categories click listeners write them, so each row starts in
    // the state a tap would toggle from. The store is read on every bind because clearing a whole
    // section only calls notifyDataSetChanged.
    private View getHideRow(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        String name = (String) items.get(position);
        String table = type.equals("live") ? "catptable" : type.equals("vod") ? "movieptable" : "seriesptable";
        boolean blocked = blockStore.getEntries(table).contains(AppConstants.serverUrl + name);
        // HideCatActivity's rows toggle a check box, HideMobileCatActivity's a lock image.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);
        if (checkBox != null) {
            checkBox.setText(name);
            checkBox.setChecked(!blocked);
        }
        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
        if (nameView != null) {
            nameView.setText(name);
        }
        ImageView lockView = (ImageView) view.findViewById(R.id.cat_img);
        if (lockView != null) {
            lockView.setBackgroundResource(blocked ? R.drawable.lock_pic : R.drawable.allow_pic);
            lockView.setContentDescription(blocked ? "lockit" : "allowit");
        }
        return view;
    }
}
