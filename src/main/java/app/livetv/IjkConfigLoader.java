/*
 * Runnable that does nothing once the activity is destroyed. Otherwise it decrypts the activity's
 * encodedValue into a URL and queues a Volley GET for it. IjkInfoCallback handles the reply and
 * IjkNoOpErrorCallback handles errors. It first caches the current_option_tv view in
 * nextProgramView. Any failure, decryption included, is swallowed, and then no request is sent.
 */
package app.livetv;

import android.content.Context;
import android.util.Base64;
import android.widget.TextView;

import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IjkConfigLoader
implements Runnable
{
    public final TvBoxIjkNormalTvPlayerActivity activity;

    public IjkConfigLoader(TvBoxIjkNormalTvPlayerActivity outerActivity) {
        this.activity = outerActivity;
    }

    @Override
    public void run() {
        TvBoxIjkNormalTvPlayerActivity tvBoxIjkNormalTvPlayerActivity = this.activity;
        if (!tvBoxIjkNormalTvPlayerActivity.destroyed) {
            Objects.requireNonNull(tvBoxIjkNormalTvPlayerActivity);
            try {
                this.activity.nextProgramView = (TextView)this.activity.findViewById(R.id.current_option_tv);
                RequestQueue requestQueue = Volley.newRequestQueue((Context)this.activity);
                String encoded = this.activity.encodedValue;
                // The bytes of settingsTag are the AES key, so their length must be 16, 24 or 32,
                // or the cipher init throws.
                byte[] keyBytes = this.activity.settingsTag.getBytes();
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, secretKeySpec);
                // Flags 10 are Base64.URL_SAFE plus NO_WRAP, so the input uses '-' and '_' in
                // place of '+' and '/'.
                byte[] decrypted = cipher.doFinal(Base64.decode(encoded, 10));
                String url = new String(decrypted, "UTF-8");
                IjkInfoCallback ijkInfoCallback = new IjkInfoCallback(this.activity);
                IjkNoOpErrorCallback ijkNoOpErrorCallback = new IjkNoOpErrorCallback(this.activity);
                // Method 0 is Volley's GET.
                StringRequest request = new StringRequest(0, url, ijkInfoCallback, ijkNoOpErrorCallback);
                requestQueue.add(request);
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }
}
