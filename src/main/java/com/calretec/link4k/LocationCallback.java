package com.calretec.link4k;

import app.ui.AppConstants;

import h1.q_2;

import org.json.JSONObject;

public class LocationCallback implements q_2.b_2 {
    public final HomeActivity homeActivity;

    public LocationCallback(com.calretec.link4k.HomeActivity homeActivity1) {
        homeActivity = homeActivity1;
    }

    @Override
    public void a(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        try {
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
