package app.ui;

import com.calretec.link4k.StringCipher;
import com.calretec.link4k.TvSeriesOneActivity;

/**
 * Queues a request for the series screen, with the URL decrypted at run time, on the request queue
 * from i1.m.
 */
public class TvSeriesLoadTask implements Runnable {
    public final TvSeriesOneActivity activity;
    public TvSeriesLoadTask(TvSeriesOneActivity activity){this.activity=activity;}

    @Override
    public void run() {
        try {
            i1.m.a(activity).a(new i1.k_2(0,
                    StringCipher.decrypt("vNPtdtDknb40fd8p8c4g8aIVu7KGZzzMcJWk1FTw9LP1Tr1oQ0h0CIXmTCyOafBaVz0Uh8qCHvNPg3LbTwdPUw==",
                            "REPLACE_WITH_KEY".getBytes()),
                    new TvSeriesResponseListener(activity), new TvSeriesErrorListener(activity)));
        } catch (Exception ex) {
            // Decryption or queueing failures are only logged, so the screen gets no response or
            // error callback.
            ex.printStackTrace();
        }
    }
}
