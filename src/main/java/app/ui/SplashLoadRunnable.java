/*
 * Sends a GET JSON object request with no body, whose URL joins two strings decrypted with
 * WeatherTask.decryptAes, each with its own key. LoginInfoResponseListener receives the result and
 * SplashErrorListener2 receives failures. A new Volley queue is made on each run, and any
 * exception during setup is printed without sending.
 */
package app.ui;

import android.widget.ImageView;

import com.calretec.link4k.SplashActivity;
import com.calretec.link4k.WeatherTask;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;

public class SplashLoadRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashLoadRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity act = activity;
        @SuppressWarnings("UnusedVariable")
        ImageView unused = SplashActivity.networkIcon;
        // This sits outside the try, so a null activity throws to the caller rather than being
        // printed.
        Objects.requireNonNull(act);
        try {
            // Method 0 is Volley's GET.
            int method = 0;
            JsonObjectRequest sr = new JsonObjectRequest(method,
                    WeatherTask.decryptAes("KqagD2E13BB1rmDGCzc4pkq8s0mw3tLhRGyjzkiT8zQ=", "connecting_indic".getBytes())
                    + WeatherTask.decryptAes("YauX1SGJ5ZjXThunrZlr2qVpk0coPTi023GASJdYYJM=", "getserialization".getBytes()),
                    null,
                    new LoginInfoResponseListener(act),
                    new SplashErrorListener2(act));
            Volley.newRequestQueue(act).add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
