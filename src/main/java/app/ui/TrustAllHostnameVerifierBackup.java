/*
 * Hostname verifier that returns whatever the platform default verifier decides, looked up again
 * on every call.
 */
package app.ui;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifierBackup implements HostnameVerifier {
    /**
     * The activity argument is not stored, so each instance behaves identically.
     */
    public TrustAllHostnameVerifierBackup(ExoMoviesMobilePlayerActivity activity) {
    }

    // Delegates to the platform's default hostname check.
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
