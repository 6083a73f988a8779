/*
 * Reads a JSON reply and, when its status is ok in any letter case, sets the device time zone to
 * the reply's timeZoneId through the system AlarmManager.
 */
package app.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import com.calretec.link4k.HomeActivity;

import org.json.JSONObject;

public class HomeTimeZoneListener implements Response.Listener<JSONObject> {
    public final HomeActivity homeActivity;

    public HomeTimeZoneListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;
        try{
            // A missing or non-string status or timeZoneId throws into the catch below, and so
            // does a refused setTimeZone call, leaving the time zone unchanged.
            String status = (String) response.get("status");
            if(status.equalsIgnoreCase("ok")){
                AlarmManager am =  (AlarmManager)homeActivity.getSystemService(Context.ALARM_SERVICE);
                am.setTimeZone((String) response.get("timeZoneId"));
                Log.d("HomeActivity", "time zone set");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
