/*
 * Takes a Volley string response and passes the raw body to a new SaveLiveChannelsTask of the
 * given HomeActivity; any exception while starting that task is only printed.
 */
package com.calretec.link4k;

import com.android.volley.Response;


public class ExecuteTaskCallback implements Response.Listener<String> {
    public final HomeActivity homeActivity;

    public ExecuteTaskCallback(com.calretec.link4k.HomeActivity homeActivity1) {
        homeActivity = homeActivity1;
    }

    @Override
    public void onResponse(String str) {
        try {
            homeActivity.new SaveLiveChannelsTask().execute(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
