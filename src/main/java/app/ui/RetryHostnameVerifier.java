package app.ui;

import com.calretec.link4k.ExoNewMoviesPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The hostname check of the HLS and progressive retries in ExoNewMoviesPlayerActivity; like the
 * first attempt's, it defers to the platform's check.
 */
public class RetryHostnameVerifier implements HostnameVerifier {
    /**
     * The activity is not kept.
     */
    public RetryHostnameVerifier(ExoNewMoviesPlayerActivity activity) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The default is looked up on every call, so one set later through
        // HttpsURLConnection.setDefaultHostnameVerifier applies too.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
