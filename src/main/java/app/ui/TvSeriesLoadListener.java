/*
 * Handles a Volley string response that holds a JSON array of series. Each element goes to
 * SeriesItem.parse with one shared Calendar; then the connecting indicator is hidden and the
 * series screen that suits the device is opened.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Intent;

import app.model.SeriesItem;

import com.android.volley.Response;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.TvSeriesMobileActivity;
import com.calretec.link4k.TvSeriesOneActivity;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class TvSeriesLoadListener implements Response.Listener<String> {
    public final HomeActivity activity;

    public TvSeriesLoadListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onResponse(String response) {
        try {
            Intent intent;
            HomeActivity homeActivity;
            Calendar instance = Calendar.getInstance(Locale.ENGLISH);
            // Throws if the response is not a JSON array, and the catch below only prints it, so
            // hideConnecting is never called and no screen opens. The same happens if any parse
            // call fails partway.
            JSONArray jSONArray = new JSONArray(response);
            for (int i = 0; i < jSONArray.length(); i++) {
                SeriesItem.parse(jSONArray.getJSONObject(i), instance);
            }
            this.activity.hideConnecting();
            UiModeManager uiModeManager = (UiModeManager) this.activity.getSystemService("uimode");
            // A TV opens TvSeriesOneActivity, a phone that is not a tablet opens
            // TvSeriesMobileActivity, and a tablet opens TvSeriesOneActivity.
            if (HomeActivity.isTvDevice(uiModeManager, this.activity.displayMetrics.densityDpi)) {
                homeActivity = this.activity;
                intent = new Intent(this.activity, TvSeriesOneActivity.class);
            } else if (!this.activity.isTablet) {
                this.activity.startActivity(new Intent(this.activity, TvSeriesMobileActivity.class));
                return;
            } else {
                homeActivity = this.activity;
                intent = new Intent(this.activity, TvSeriesOneActivity.class);
            }
            homeActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
