/*
 * Toggles whether a series category is blocked when its list row is tapped. The row image's
 * content description holds the current state. The block store records a blocked category in its
 * seriesptable table, keyed by the server URL joined with the category name. A toast and the lock
 * or allow picture show the result.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.storage.CategoryBlockStore;

import com.calretec.link4k.HideMobileCatActivity;
import com.calretec.link4k.R;

public class SeriesCategoryClickListener2 implements android.widget.AdapterView.OnItemClickListener {
    public final HideMobileCatActivity activity;
    public final CategoryBlockStore blockStore;

    public SeriesCategoryClickListener2(HideMobileCatActivity activity, CategoryBlockStore blockStore) {
        this.activity = activity;
        this.blockStore = blockStore;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.cat_img);
            TextView textView = (TextView) view.findViewById(R.id.cat_name);
            String newContentDescription;
            // Only the exact text allowit counts as unblocked; any other description is taken as
            // blocked, so the tap unblocks it.
            if (imageView.getContentDescription().equals("allowit")) {
                newContentDescription = "lockit";
                Toast.makeText(activity, textView.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                // For a category shown as Drama, the key is AppConstants.serverUrl followed
                // directly by Drama, with no separator.
                blockStore.addEntry(AppConstants.serverUrl + textView.getText().toString(), "seriesptable");
                imageView.setBackgroundResource(R.drawable.lock_pic);
            } else {
                newContentDescription = "allowit";
                Toast.makeText(activity, textView.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                blockStore.removeEntry(AppConstants.serverUrl + textView.getText().toString(), "seriesptable");
                imageView.setBackgroundResource(R.drawable.allow_pic);
            }
            // Set last, so if any step above throws, the row keeps its old state marker.
            imageView.setContentDescription(newContentDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
