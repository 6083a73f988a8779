/*
 * Queues a GET string request whose URL is decrypted at run time with WeatherTask.decryptAes.
 * Results go to HomeBackgroundCallback and failures to HomeErrorListenerSecond. A new Volley queue
 * is created on each run, and any exception, including a decryption failure, is printed and no
 * request is sent.
 */
package app.ui;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.WeatherTask;

import java.util.Objects;

public class HomeLoadRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeLoadRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HomeActivity act = activity;
        @SuppressWarnings("UnusedVariable")
        int screenHeight = HomeActivity.screenHeight;
        // This sits outside the try, so a null activity throws to the caller instead of being
        // printed.
        Objects.requireNonNull(act);
        try {
            // Method 0 is Volley's GET.
            int method = 0;
            Volley.newRequestQueue(act).add(new StringRequest(method,
                    WeatherTask.decryptAes("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-cxe-MHSWBCk9C-PLddJYPT8kqyWrF43Ro68Egypqm76kA==",
                            "whatIsTheMeaning".getBytes()),
                    new HomeBackgroundCallback(act),
                    new HomeErrorListenerSecond(act)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
