/*
 * Host name check that hands every call to the platform's default HttpsURLConnection verifier, so
 * it accepts the same hosts that verifier accepts; the constructor argument is ignored.
 */
package app.ui;

import com.calretec.link4k.ExoMoviesPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllPlayerHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the class loads, so a default set later with setDefaultHostnameVerifier
     * is not used here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    public TrustAllPlayerHostnameVerifier(ExoMoviesPlayerActivity exoMoviesPlayerActivity) {
    }

    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
