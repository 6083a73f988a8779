package app.ui;

import com.calretec.link4k.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the activity's category names from a JSON array and rebuilds the adapters.
 */
public class HideCatCategoriesListener implements h1.q_2.b_2 {
    public final HideCatActivity activity;

    public HideCatCategoriesListener(HideCatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(Object result) {
        String response = (String) result;
        try {
            // The indicator is hidden on both success and parse failure, so it never stays on
            // screen.
            activity.hideConnectingIndicator();
            // Cleared before parsing, so a failed parse leaves a partial or empty list and no
            // adapter refresh.
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                activity.seriesCategories.add(jsonObject.getString("category_name"));
            }
            HideCatActivity.setupAdapters(activity);
        }catch (Exception e){
            activity.hideConnectingIndicator();
            e.printStackTrace();
        }
    }
}
