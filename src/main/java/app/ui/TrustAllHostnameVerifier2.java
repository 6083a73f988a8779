/*
 * Hostname verifier whose result is always the platform default verifier's result, fetched fresh
 * on each call.
 */
package app.ui;

import com.calretec.link4k.ExoMoviesMobilePlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier2 implements HostnameVerifier {
    /**
     * The activity argument is ignored and no state is kept, so all instances behave the same.
     */
    public TrustAllHostnameVerifier2(ExoMoviesMobilePlayerActivity activity) {
    }

    // Delegates to the platform's default hostname check.
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
