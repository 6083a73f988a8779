/*
 * Fills the series details screen from the Volley response of a series-info request. It reads the
 * "info" object and stores each field as text in the activity's spareText fields, using "n/a" for
 * any missing key. It then loads the cover into posterView with Glide and copies the texts into
 * the title, genre, year, director, cast and plot views. The rating becomes a star value on the
 * rating bar.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.calretec.link4k.R;
import com.calretec.link4k.TvSeriesOneActivity;

import org.json.JSONObject;

public class TvSeriesInfoCallback implements Response.Listener<String> {

    public final TvSeriesOneActivity activity;

    public TvSeriesInfoCallback(TvSeriesOneActivity tvSeriesOneActivity) {
        this.activity = tvSeriesOneActivity;
    }

    @Override
    public void onResponse(String str) {
        try {
            // A response without an "info" object throws here, and the outer catch only logs it,
            // so no field or view changes.
            JSONObject jSONObject = new JSONObject(str).getJSONObject("info");
            if (jSONObject.has("name")) {
                // The mapping is fixed: name goes to spareText1, cover to 2, genre to 3, plot to
                // 4, cast to 5, director to 6, releaseDate to 7 and rating to 8. The view code
                // below reads the fields by these numbers.
                this.activity.spareText1 = jSONObject.getString("name");
            } else {
                this.activity.spareText1 = "n/a";
            }
            if (jSONObject.has("cover")) {
                this.activity.spareText2 = jSONObject.getString("cover");
            } else {
                this.activity.spareText2 = "n/a";
            }
            if (jSONObject.has("genre")) {
                this.activity.spareText3 = jSONObject.getString("genre");
            } else {
                this.activity.spareText3 = "n/a";
            }
            if (jSONObject.has("plot")) {
                this.activity.spareText4 = jSONObject.getString("plot");
            } else {
                this.activity.spareText4 = "n/a";
            }
            if (jSONObject.has("cast")) {
                this.activity.spareText5 = jSONObject.getString("cast");
            } else {
                this.activity.spareText5 = "n/a";
            }
            if (jSONObject.has("rating")) {
                this.activity.spareText8 = jSONObject.getString("rating");
            } else {
                this.activity.spareText8 = "n/a";
            }
            if (jSONObject.has("director")) {
                this.activity.spareText6 = jSONObject.getString("director");
            } else {
                this.activity.spareText6 = "n/a";
            }
            if (jSONObject.has("releaseDate")) {
                this.activity.spareText7 = jSONObject.getString("releaseDate");
            } else {
                this.activity.spareText7 = "n/a";
            }

            try {
                // An empty cover string loads only the placeholder drawable. Any other value is
                // loaded as the image source, with the placeholder shown until it arrives. A Glide
                // exception is logged, and the text views are still filled.
                if (this.activity.spareText2 == null || this.activity.spareText2.isEmpty()) {
                    Glide.with(this.activity).load(R.drawable.placeholderblue1).into(this.activity.posterView);
                } else {
                    Glide.with(this.activity).load(this.activity.spareText2).placeholder(R.drawable.placeholderblue1).into(this.activity.posterView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.activity.titleView.setText(this.activity.spareText1);
            // This response has no age or length, so those views are blanked instead of keeping
            // text from an earlier series.
            this.activity.ageView.setText("");
            this.activity.genreView.setText(this.activity.spareText3);
            this.activity.yearView.setText(this.activity.spareText7);
            this.activity.lengthView.setText("");
            this.activity.directorView.setText("" + this.activity.spareText6);
            this.activity.actorsView.setText("" + this.activity.spareText5);
            this.activity.descriptionView.setText(this.activity.spareText4);
            try {
                Log.d("TvSeriesOneActivity", "onCreateView: " + this.activity.spareText8);
                // Android's org.json returns a JSON null from getString as the text "null". That
                // value, an empty string and "n/a" in any letter case all give 0 stars.
                if (this.activity.spareText8 == null || "null".equals(this.activity.spareText8) || this.activity.spareText8.isEmpty()) {
                    this.activity.ratingBar.setRating(0.0f);
                } else if (this.activity.spareText8.equalsIgnoreCase("N/A")) {
                    this.activity.ratingBar.setRating(0.0f);
                } else {
                    // Ratings come on a 10-point scale; the bar shows 5 stars
                    float parseFloat = Float.parseFloat(this.activity.spareText8) / 2.0f;
                    Log.d("TvSeriesOneActivity", "onCreateView: " + parseFloat);
                    this.activity.ratingBar.setRating(parseFloat);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
