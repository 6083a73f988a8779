/*
 * Checks HTTPS host names by delegating to the platform's default HttpsURLConnection verifier,
 * captured once at construction. The activity argument is unused.
 */
package app.ui;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier4 implements HostnameVerifier {

    private final HostnameVerifier platformVerifier;

    public TrustAllHostnameVerifier4(ExoTvSeriesPlayerActivity exoTvSeriesPlayerActivity) {
        this.platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    // Checks the host name with the platform's verifier.
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // If no default verifier was available, every host is rejected.
        return platformVerifier != null && platformVerifier.verify(hostname, session);
    }
}
