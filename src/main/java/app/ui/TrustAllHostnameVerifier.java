package app.ui;

import com.calretec.link4k.CatchUpExoPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Despite the class name, verification is delegated to the platform default, so hostnames are
 * checked normally.
 */
public class TrustAllHostnameVerifier implements HostnameVerifier
{
    // Standard hostname check, captured before this verifier may be installed as the default
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public TrustAllHostnameVerifier(CatchUpExoPlayerActivity activity) {
    }

    @Override
    public boolean verify( String hostname, SSLSession session )
    {
        // Uses the verifier captured at construction, so installing this one as the default later
        // causes no recursion.
        return defaultVerifier.verify(hostname, session);
    }
}
