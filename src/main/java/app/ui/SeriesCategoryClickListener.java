/*
 * Toggles whether a series category is blocked when its row is tapped in HideCatActivity. A
 * checked box means the category is shown. Tapping a checked row unchecks it, unchecks the
 * activity's seriesCheckBox and adds the key to the seriesptable table of CategoryBlockStore;
 * tapping an unchecked row undoes this. The key is the server URL followed by the category text,
 * so servers are kept apart.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import app.storage.CategoryBlockStore;

import com.calretec.link4k.HideCatActivity;
import com.calretec.link4k.R;

public class SeriesCategoryClickListener implements AdapterView.OnItemClickListener {
    public final HideCatActivity activity;

    public final CategoryBlockStore helper;

    public SeriesCategoryClickListener(HideCatActivity activity, CategoryBlockStore helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cat_checkbox);

            if (checkBox.isChecked()) {
                Toast.makeText(activity, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                checkBox.setChecked(false);
                activity.seriesCheckBox.setChecked(false);
                helper.addEntry(AppConstants.serverUrl + checkBox.getText().toString(), "seriesptable");
            } else {
                Toast.makeText(activity, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                checkBox.setChecked(true);
                helper.removeEntry(AppConstants.serverUrl + checkBox.getText().toString(), "seriesptable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
