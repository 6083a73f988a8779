package app.livetv;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that delegates to the platform default. The activity argument is not used.
 */
public class StreamHostnameVerifier implements HostnameVerifier {

    // Captured at construction so the check still works if this instance becomes the default
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public StreamHostnameVerifier(M3uTvBoxExoNormalTvPlayerActivity activity) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
