/*
 * HostnameVerifier that passes every check to HttpsURLConnection's default verifier. The
 * constructor's activity argument is unused.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads, so a later change to the default verifier does not affect
     * this class.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    public TrustAllHostnameVerifier(M3uTvBoxExoTvPlayerActivity activity) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);

    }
}
