/*
 * Parses a JSON array reply from a Volley request, replaces the activity's vodCategories list with
 * each element's category_name, then calls HideMobileCatActivity.loadSeriesCategories with the
 * activity.
 */
package app.ui;

import com.android.volley.Response;

import com.calretec.link4k.HideMobileCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListCallback implements Response.Listener<String> {
    public final HideMobileCatActivity categoryActivity;

    @Override
    public void onResponse(String response) {
        try {
            // The list is cleared first so a repeated reply does not add duplicates; if parsing
            // fails midway, the list keeps only the names read so far and loadSeriesCategories is
            // skipped.
            categoryActivity.vodCategories.clear();
            JSONArray jsonArry = new JSONArray(response);
            for (int i = 0; i<jsonArry.length();i++){
                JSONObject object = jsonArry.getJSONObject(i);
                categoryActivity.vodCategories.add(object.getString("category_name"));
            }
            HideMobileCatActivity.loadSeriesCategories(categoryActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CategoryListCallback(HideMobileCatActivity categoryActivity) {
        this.categoryActivity = categoryActivity;
    }
}
