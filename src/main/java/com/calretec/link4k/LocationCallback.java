/*
 * Stores the latitude and longitude strings from a location JSON response in AppConstants, then
 * starts a fresh worker thread on HomeActivity that runs its UiThreadRunnable.
 */
package com.calretec.link4k;

import com.android.volley.Response;

import app.ui.AppConstants;

import org.json.JSONObject;

public class LocationCallback implements Response.Listener<JSONObject> {
    public final HomeActivity homeActivity;

    public LocationCallback(com.calretec.link4k.HomeActivity homeActivity1) {
        homeActivity = homeActivity1;
    }

    @Override
    public void onResponse(JSONObject obj) {
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // If "lat" is missing, nothing is stored; if only "lon" is missing, latitude is
            // updated but no thread starts.
            AppConstants.latitude = jsonObject.getString("lat");
            AppConstants.longitude = jsonObject.getString("lon");
            HomeActivity.UiThreadRunnable runnable = homeActivity.new UiThreadRunnable();
            homeActivity.workerThread = null;
            homeActivity.workerThread = new Thread(runnable);
            homeActivity.workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
