/*
 * When run, starts the movies screen's data load. It creates a new Volley queue on the activity
 * and adds one string request whose reply goes to MoviesOneResponseListener and whose error goes
 * to MoviesOneErrorListener.
 */
package app.ui;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calretec.link4k.MoviesOneActivity;
import com.calretec.link4k.WeatherTask;

public class MoviesOneLoader implements Runnable {
    public final MoviesOneActivity activity;
    public MoviesOneLoader(MoviesOneActivity moviesOneActivity) {
        activity = moviesOneActivity;
    }

    @Override
    public void run() {
        try {
            // Queues a request (method 0) to the URL decrypted with the bundled key
            Volley.newRequestQueue(activity)
                    .add(new StringRequest(0,
                    WeatherTask.decryptAes("vNPtdtDknb40fd8p8c4g8aIVu7KGZzzMcJWk1FTw9LP1Tr1oQ0h0CIXmTCyOafBaVz0Uh8qCHvNPg3LbTwdPUw==",
                    "YOUR_KEY_HERE".getBytes()), new MoviesOneResponseListener(activity), new MoviesOneErrorListener(activity)));
        } catch (Exception e) {
            // A failure while decrypting the URL or queuing the request is only printed, and then
            // neither listener is called.
            e.printStackTrace();
        }

    }

}
