package app.livetv;

import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.WeatherTask;

/**
 * The Exo screen's twin of IjkConfigLoader: fetches the info text shown over the player from the
 * address the activity keeps encrypted, through the app's own WeatherTask.decryptAes.
 */
public class ExoConfigLoader implements Runnable {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public ExoConfigLoader(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The callbacks would update dead views once the activity is gone.
        if (activity.destroyed) {
            return;
        }
        // If decryption or request setup fails, the run ends here and the info text stays as it
        // was.
        try {
            // Kept on the activity before the request is sent, so the reply callback finds the
            // view already set.
            activity.programTextView = (TextView) activity.findViewById(R.id.current_option_tv);
            String url = WeatherTask.decryptAes(activity.encodedPayload, activity.settingsTag.getBytes());
            // Each run makes a new request queue. The reply goes to ExoInfoCallback and failures
            // go to ExoNormalErrorListener, and both hold the activity.
            Volley.newRequestQueue(activity).add(new StringRequest(Request.Method.GET, url,
                    new ExoInfoCallback(activity), new ExoNormalErrorListener(activity)));
        } catch (Exception ignored) {
        }
    }
}
