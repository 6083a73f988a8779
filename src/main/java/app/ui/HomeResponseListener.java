/*
 * Handles the movies response on the home screen. It parses the JSON array, hands each object to
 * Movie.parse with one shared Calendar, hides the connecting indicator, and opens the movies
 * screen for the device type. TV devices and tablets open MoviesOneActivity; phones open
 * MoviesMobileActivity.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;

import app.model.Movie;

import com.android.volley.Response;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.MoviesMobileActivity;
import com.calretec.link4k.MoviesOneActivity;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used for the home activity movies response
 */
public class HomeResponseListener implements Response.Listener<String> {
    public final HomeActivity activity;

    /**
     * Constructor
     * @param homeActivity
     */
    public HomeResponseListener(HomeActivity homeActivity){
        activity = homeActivity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // One Calendar is created per response and shared across every Movie.parse call.
            Calendar lastCalendar = Calendar.getInstance(Locale.ENGLISH);
            JSONArray json = new JSONArray(response);
            // An exception in any element jumps to the catch, so hideConnecting and the navigation
            // below are skipped.
            for (int i = 0; i < json.length(); i++) {
                JSONObject jb = json.getJSONObject(i);
                Movie.parse(jb, lastCalendar);
            }
            activity.hideConnecting();
            // The TV check comes first; the tablet flag is only consulted on non-TV devices.
            if (HomeActivity.isTvDevice((UiModeManager) activity
                    .getSystemService(Context.UI_MODE_SERVICE), activity.displayMetrics.densityDpi)) {
                activity.startActivity(
                        new Intent(activity,
                                MoviesOneActivity.class));
            } else {
                if (activity.isTablet) {
                    activity.startActivity(
                            new Intent(activity,
                                    MoviesOneActivity.class));
                } else {
                    activity.startActivity(
                            new Intent(activity,
                                    MoviesMobileActivity.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
