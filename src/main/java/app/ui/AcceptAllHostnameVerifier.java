/*
 * Decides whether an HTTPS host name matches its session by passing every call to the platform's
 * default verifier, read once when the class loads; the constructor argument is ignored.
 */
package app.ui;

import com.calretec.link4k.XExoPlayerM3UActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public AcceptAllHostnameVerifier(XExoPlayerM3UActivity xExoPlayerM3UActivity) {
    }

    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        return PLATFORM_VERIFIER.verify(str, sSLSession);
    }
}
