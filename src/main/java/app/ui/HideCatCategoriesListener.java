/*
 * Handles the category reply by hiding the connecting indicator and refilling seriesCategories
 * with each entry's category_name, in array order. It then has HideCatActivity build its lists. A
 * parse failure only logs.
 */
package app.ui;

import com.android.volley.Response;

import com.calretec.link4k.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatCategoriesListener implements Response.Listener<String> {
    public final HideCatActivity activity;

    public HideCatCategoriesListener(HideCatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(String response) {
        try {
            activity.hideConnectingIndicator();
            // Cleared before parsing, so a reply that fails midway leaves the names read so far
            // and never reaches setupCategoryLists.
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                activity.seriesCategories.add(jsonObject.getString("category_name"));
            }
            HideCatActivity.setupCategoryLists(activity);
        }catch (Exception e){
            activity.hideConnectingIndicator();
            e.printStackTrace();
        }
    }
}
