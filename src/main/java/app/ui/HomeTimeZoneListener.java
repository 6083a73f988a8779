package app.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.calretec.link4k.HomeActivity;

import org.json.JSONObject;

/**
 * Sets the device time zone from a JSON response when its status is "ok".
 */
public class HomeTimeZoneListener implements h1.q_2.b_2 {
    public final HomeActivity homeActivity;

    public HomeTimeZoneListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void a(Object result) {
        JSONObject response = (JSONObject) result;
        try{
            String status = (String) response.get("status");
            // The status match ignores case; any other status leaves the time zone unchanged.
            if(status.equalsIgnoreCase("ok")){
                AlarmManager am =  (AlarmManager)homeActivity.getSystemService(Context.ALARM_SERVICE);
                // A missing or invalid timeZoneId throws and is only logged.
                am.setTimeZone((String) response.get("timeZoneId"));
                Log.d("HomeActivity", "time zone set");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
