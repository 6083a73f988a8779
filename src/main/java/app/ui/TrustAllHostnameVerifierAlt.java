package app.ui;

import com.calretec.link4k.CatchUpExoPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates to the platform default verifier; the name notwithstanding, hostnames are checked
 * normally.
 */
public class TrustAllHostnameVerifierAlt implements HostnameVerifier
{
    // Standard hostname check, captured before this verifier may be installed as the default
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public TrustAllHostnameVerifierAlt( CatchUpExoPlayerActivity activity) {

    }

    @Override
    public boolean verify( String hostname, SSLSession session )
    {
        // Delegates to the verifier captured at construction, so installing this as the default
        // causes no self-recursion.
        return defaultVerifier.verify(hostname, session);
    }
}
