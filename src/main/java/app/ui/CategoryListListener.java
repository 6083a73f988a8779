/*
 * Parses a Volley string response holding a JSON array of objects, each with a "category_name"
 * field, into the activity's vodCategories list in array order. Only after the whole list is
 * filled does it call HideCatActivity.loadSeriesCategories, so that step always sees a complete
 * category list. A parse failure hides the indicator and prints the error instead.
 */
package app.ui;

import com.android.volley.Response;
import com.calretec.link4k.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListListener implements Response.Listener<String> {

    public final HideCatActivity activity;

    public CategoryListListener(HideCatActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onResponse(String response) {
        try {


            activity.hideConnectingIndicator();
            // The list is cleared before parsing, so if an element fails to parse, the names added
            // before it stay in the list and the series step is skipped.
            activity.vodCategories.clear();
            JSONArray liveCategoryArray = new JSONArray(response);

            for (int i = 0; i < liveCategoryArray.length(); i++) {
                JSONObject object = liveCategoryArray.getJSONObject(i);
                String categoryname = object.getString("category_name");
                activity.vodCategories.add(categoryname);
            }

            HideCatActivity.loadSeriesCategories(activity);

        } catch (Exception e) {

            activity.hideConnectingIndicator();
            e.printStackTrace();
        }
    }
}
