/*
 * Takes a response body holding the device's public IP address, trims it and passes an ip-api JSON
 * lookup URL for it to HomeActivity.requestJson. Any exception is only logged at debug level.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.calretec.link4k.HomeActivity;

public class PublicIpListener implements Response.Listener<String> {

    public final HomeActivity activity;

    public PublicIpListener(HomeActivity activity) {

        this.activity= activity;
    }

    @Override
    public void onResponse(String response) {

        try {


            // Trimming drops surrounding whitespace such as a trailing newline. For example,
            // "a.b.c.d\n" yields a URL ending in "/json/a.b.c.d".
            String publicIPaddress= response.trim();

            String publicIpUrl = "http://ip-api.com/json/"+publicIPaddress;

            HomeActivity.requestJson(activity, publicIpUrl);

        }
        catch (Exception ex) {

            Log.d("Rowan", "Exception in onPublicIpPostConcluded " + ex.getLocalizedMessage());
        }
    }
}
