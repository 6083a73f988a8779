/*
 * Feeds a RecyclerView with Category2 entries, showing each entry's name. The row layout is picked
 * when holders are created: a TV layout when HomeActivity.isTvDevice reports a TV for the given
 * UiModeManager and mode, otherwise a tablet or phone layout by the isTablet resource. Binding
 * only sets the name, so all three layouts need a cat_name TextView.
 */
package app.adapter;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import app.model.Category2;

import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter {
    public List<Category2> categories;
    public boolean isTablet;
    public Context context;
    public UiModeManager uiModeManager;
    public int mode;

    public CategoryRecyclerAdapter(Context context, List<Category2> list, UiModeManager uiModeManager, int mode) {
        this.categories = list;
        this.context = context;
        this.uiModeManager = uiModeManager;
        this.mode = mode;
        // Read once from the resources here, so the tablet choice stays fixed for the adapter's
        // lifetime.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // The TV check comes first, so a TV whose resources also set isTablet still gets the TV
        // layout.
        if (HomeActivity.isTvDevice(uiModeManager, mode))
            v = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat_tv, parent, false);
        else if (isTablet)

            v = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat, parent, false);
        else
            v = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat_mobile, parent, false);

        return new CategoryRecyclerHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryRecyclerHolder categoryRecyclerHolder = (CategoryRecyclerHolder) holder;

        categoryRecyclerHolder.nameView.setText(categories.get(position).name);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryRecyclerHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CategoryRecyclerHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.cat_name);


        }
    }

}
