/*
 * Runs HomeActivity.displayWeather and logs any exception under the Kestrel tag instead of
 * throwing it to the thread that runs this.
 */
package app.ui;

import android.util.Log;

import com.calretec.link4k.HomeActivity;

public class HomeDataRunnable implements Runnable {
    public final HomeActivity activity;
    public HomeDataRunnable(HomeActivity homeActivity)
    {
        this.activity = homeActivity;
    }
    @Override
    public void run() {
        try {
activity.displayWeather();
        } catch (Exception e)
        {
            Log.d("Kestrel","Exception in dowork"+e.getLocalizedMessage());
        }
    }

}
