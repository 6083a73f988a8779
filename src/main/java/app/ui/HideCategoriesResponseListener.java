/*
 * Parses a JSON array response, replaces the activity's series category list with each element's
 * category_name, then calls populateLists to refresh the screen. The list is cleared before
 * parsing. An exception therefore leaves it empty or partly filled, and populateLists is not
 * called.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;

import com.calretec.link4k.HideMobileCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCategoriesResponseListener implements Response.Listener<String> {
    public final HideMobileCatActivity activity;

    public HideCategoriesResponseListener(HideMobileCatActivity activity){this.activity=activity;}

    @Override
    public void onResponse(String rsp) {
        try {
            activity.seriesCategories.clear();
            JSONArray ja_data = new JSONArray(rsp);
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject js = ja_data.getJSONObject(i);
                activity.seriesCategories.add(js.getString("category_name"));
            }
            Log.d("HideMobileCatActivity", "onCreate: " + activity.liveCategories.size());
            Log.d("HideMobileCatActivity", "onCreate: " + activity.vodCategories.size());
            Log.d("HideMobileCatActivity", "onCreate: " + activity.seriesCategories.size());
            HideMobileCatActivity.populateLists(activity);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
