/*
 * Toggles a category between blocked and allowed when its list row is tapped. The row image's
 * content description holds the current state, with "allowit" meaning allowed. A tap flips that
 * state, adds or removes the category in the store under table "catptable", swaps the image and
 * shows a toast.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calretec.link4k.HideMobileCatActivity;
import com.calretec.link4k.R;

import app.storage.CategoryBlockStore;

public class HideCategoryClickListener implements AdapterView.OnItemClickListener {
    public final HideMobileCatActivity activity;
    public final CategoryBlockStore categoryAdapter;

    public HideCategoryClickListener(HideMobileCatActivity activity, CategoryBlockStore categoryAdapter) {
        this.activity = activity;
        this.categoryAdapter = categoryAdapter;
    }

    /**
     * The store key is the server URL prefix followed by the displayed category name, so the same
     * name under another server is a separate entry. For example, prefix P and name "Sports" give
     * the key "PSports".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String keyPrefix = AppConstants.serverUrl;
            ImageView imageView = view.findViewById(R.id.cat_img);
            TextView textView = view.findViewById(R.id.cat_name);
            String state;
            // Any description other than "allowit", including "lockit", is treated as blocked, and
            // the tap then unblocks it.
            if (imageView.getContentDescription().equals("allowit")) {
                Toast.makeText(activity, textView.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                categoryAdapter.addEntry(keyPrefix + textView.getText().toString(), "catptable");
                imageView.setBackgroundResource(R.drawable.lock_pic);
                state = "lockit";
            } else {
                Toast.makeText(activity, textView.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                categoryAdapter.removeEntry(keyPrefix + textView.getText().toString(), "catptable");
                imageView.setBackgroundResource(R.drawable.allow_pic);
                state = "allowit";
            }
            // The new state is written last so the next tap reads the state this tap produced.
            imageView.setContentDescription(state);
        } catch (Exception e) {
            // Any failure, such as a missing view id, is only printed and the tap has no further
            // effect.
            e.printStackTrace();
        }
    }
}
