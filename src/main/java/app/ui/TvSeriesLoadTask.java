package app.ui;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calretec.link4k.TvSeriesOneActivity;
import com.calretec.link4k.WeatherTask;

/**
 * Queues a request for the series screen, with the URL decrypted at run time, on the request queue
 * from Volley.
 */
public class TvSeriesLoadTask implements Runnable {
    public final TvSeriesOneActivity activity;
    public TvSeriesLoadTask(TvSeriesOneActivity activity){this.activity=activity;}

    @Override
    public void run() {
        try {
            Volley.newRequestQueue(activity).add(new StringRequest(0,
                    WeatherTask.decryptAes("vNPtdtDknb40fd8p8c4g8aIVu7KGZzzMcJWk1FTw9LP1Tr1oQ0h0CIXmTCyOafBaVz0Uh8qCHvNPg3LbTwdPUw==",
                            "REPLACE_WITH_KEY".getBytes()),
                    new TvSeriesBackCallback(activity), new TvSeriesErrorListener(activity)));
        } catch (Exception ex) {
            // Decryption or queueing failures are only logged, so the screen gets no response or
            // error callback.
            ex.printStackTrace();
        }
    }
}
