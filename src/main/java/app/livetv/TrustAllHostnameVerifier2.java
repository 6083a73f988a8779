/*
 * Hostname verifier whose verify passes the hostname and session to HttpsURLConnection's default
 * verifier and returns that verifier's answer.
 */
package app.livetv;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier2 implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

	public TrustAllHostnameVerifier2(TvBoxExoNormalTvPlayerActivity activity) {
	}
}
