/*
 * Handles taps in the hide-category list by flipping the row's checkbox and updating the catptable
 * store. Each entry is keyed by AppConstants.serverUrl plus the checkbox label, so the same name
 * under another server is a separate entry. A checked box means the category is shown: tapping it
 * blocks the category and unchecks the box, and tapping an unchecked box unblocks the category and
 * checks it again.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import app.storage.CategoryBlockStore;
import com.calretec.link4k.HideCatActivity;
import com.calretec.link4k.R;

public class HideCatItemClickListener implements AdapterView.OnItemClickListener {
    public final CategoryBlockStore blocker;
    public final HideCatActivity activity;

    public HideCatItemClickListener(HideCatActivity hideCatActivity, CategoryBlockStore blocker) {

        activity = hideCatActivity;
        this.blocker = blocker;
    }

    @Override
    public void onItemClick (
            AdapterView<?> parent,
            View                          view,
            int                               position,
    long                               id )
    {
        try {
            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);

            if (checkBox.isChecked()) {
                Toast.makeText(activity, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                checkBox.setChecked(false);
                // Blocking any one category also clears the activity's tvCheckBox.
                activity.tvCheckBox.setChecked(false);
                blocker.addEntry(AppConstants.serverUrl + checkBox.getText().toString(), "catptable");
            } else {
                Toast.makeText(activity, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                checkBox.setChecked(true);
                blocker.removeEntry(AppConstants.serverUrl + checkBox.getText().toString(), "catptable");
            }
        }
        catch (Exception e)
        {
            // A row without cat_checkbox, or a failure in the store, is only printed.
            e.printStackTrace();
        }
    }
}
