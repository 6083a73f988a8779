/*
 * Checks HTTPS hostnames by passing each call to the platform's default HttpsURLConnection
 * hostname verifier, so it returns exactly what that default returns.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoTvPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier2 implements HostnameVerifier {
    /**
     * The activity argument is neither stored nor used.
     */
    public AcceptAllHostnameVerifier2(TvBoxExoTvPlayerActivity tvBoxExoTvPlayerActivity) {
    }

    @Override
    public boolean verify(String str, SSLSession sSLSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(str, sSLSession);
    }
}
