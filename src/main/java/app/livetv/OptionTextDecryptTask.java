/*
 * Builds and sends the EPG request for the VLC normal player while the activity is still running.
 * The request URL comes from settingsValue: it is decoded as URL-safe Base64, then AES-decrypted
 * with the bytes of settingsTag as key. The response goes to VlcNormalEpgResponseListener. Any
 * failure, from a bad key length to text that cannot be decoded, is swallowed, so no request is
 * sent and nothing is logged.
 */
package app.livetv;

import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.R;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OptionTextDecryptTask implements Runnable {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public OptionTextDecryptTask(TvBoxVlcNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TvBoxVlcNormalTvPlayerActivity activity = this.activity;
        // A finished activity gets no view lookup and no request.
        if (!activity.isActivityFinished) {
            Objects.requireNonNull(activity);

            try {
                activity.noticeText = activity.findViewById(R.id.current_option_tv);

                // A new request queue is created on each run.
                RequestQueue vollyRequest = Volley.newRequestQueue(activity);
                // The request URL is stored AES-encrypted and Base64 encoded
                String decodedSourceUrl = activity.settingsValue;
                // AES needs a key of 16, 24 or 32 bytes; any other length makes init throw, and
                // the empty catch ends the run.
                byte[] keyBytes = activity.settingsTag.getBytes();
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
                byte[] decodedBin = cipher.doFinal(Base64.decode(decodedSourceUrl, Base64.URL_SAFE | Base64.NO_WRAP));
                String epgUrl = new String(decodedBin, StandardCharsets.UTF_8);

                VlcNormalEpgResponseListener epgListener = new VlcNormalEpgResponseListener(activity);
                VlcNormalNoOpCallback requestErrorReporter = new VlcNormalNoOpCallback(activity);

                vollyRequest.add(new StringRequest(Request.Method.GET, epgUrl, epgListener, requestErrorReporter));
            } catch (Exception ignored) {

            }
        }
    }
}
