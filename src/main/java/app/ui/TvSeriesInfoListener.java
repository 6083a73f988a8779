/*
 * Fills the series detail views of TvSeriesMobileActivity from a JSON reply. Each optional key
 * under info is stored in one of the activity's unusedText fields, with "n/a" when absent. The
 * cover is loaded into imageView1 with Glide, the text views are set from those fields, and the
 * rating is halved for the rating bar. A reply that is not JSON, or that lacks info, changes no
 * view.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.calretec.link4k.R;
import com.calretec.link4k.TvSeriesMobileActivity;

import org.json.JSONObject;

public class TvSeriesInfoListener implements Response.Listener<String> {
    public final TvSeriesMobileActivity activity;

    public TvSeriesInfoListener(TvSeriesMobileActivity tvSeriesMobileActivity) {
        this.activity = tvSeriesMobileActivity;
    }
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject info = jsonObject.getJSONObject("info");
            if (info.has("name")) {
                activity.unusedText0 = info.getString("name");
            } else {
                activity.unusedText0 = "n/a";
            }

            if (info.has("cover")) {
                activity.unusedText1 = info.getString("cover");
            } else {
                activity.unusedText1 = "n/a";
            }
            if (info.has("genre")) {
                activity.unusedText2 = info.getString("genre");
            } else {
                activity.unusedText2 = "n/a";
            }

            if (info.has("plot")) {
                activity.unusedText3 = info.getString("plot");
            } else {
                activity.unusedText3 = "n/a";
            }

            if (info.has("cast")) {
                activity.unusedText4 = info.getString("cast");
            } else {
                activity.unusedText4 = "n/a";
            }


            // Rating goes to unusedText7 and director to unusedText5, so the field numbers do not
            // follow key order.
            if (info.has("rating")) {
                activity.unusedText7 = info.getString("rating");
            } else {
                activity.unusedText7 = "n/a";
            }


            if (info.has("director")) {
                activity.unusedText5 = info.getString("director");
            } else {
                activity.unusedText5 = "n/a";
            }

            // The key looked up here is the camel-case releaseDate.
            if (info.has("releaseDate")) {
                activity.unusedText6 = info.getString("releaseDate");
            } else {
                activity.unusedText6 = "n/a";
            }
            // This has its own try, so an image-loading failure still lets the text views and
            // rating be set below.
            try {

                // An absent cover leaves n/a here, which is not empty, so Glide is asked to load
                // that text. Only an empty cover value takes the else branch.
                if (activity.unusedText1 != null && !(activity.unusedText1.isEmpty())) {
                    Glide.with(activity).load(activity.unusedText1).placeholder(R.drawable.placeholderblue1)
                            .into(activity.imageView1);
                } else {
                    Glide.with(activity).load(R.drawable.placeholderblue1).into(activity.imageView1);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // tv3 and tv5 are always set to empty text, so no info key reaches them.
            activity.tv1.setText(activity.unusedText0);
            activity.tv3.setText("");
            activity.tv2.setText(activity.unusedText2);
            activity.tv4.setText(activity.unusedText6);
            activity.tv5.setText("");
            activity.tv7.setText(""+activity.unusedText5);
            activity.tv8.setText(""+activity.unusedText4);
            activity.tv9.setText(activity.unusedText3);
            try{

                    Log.d("TvSeriesMobileActivity", "onCreateView: " + activity.unusedText7);
                    // Null, the text "null" or an empty value gives 0, and n/a in any case gives
                    // 0. Anything else is parsed and halved, so a reply of 8.4 shows 4.2. An
                    // unparsable value throws into the catch and leaves the bar unchanged.
                    if (activity.unusedText7 != null && !"null".equals(activity.unusedText7) && !(activity.unusedText7.isEmpty())) {
                        if (activity.unusedText7.equalsIgnoreCase("N/A")) {
                            activity.ratingBar.setRating(0);
                        } else {
                            float rating = Float.parseFloat(activity.unusedText7) / 2;
                            Log.d("TvSeriesMobileActivity", "onCreateView: " + rating);
                            activity.ratingBar.setRating(rating);
                        }
                    } else {
                        activity.ratingBar.setRating(0);
                    }


            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
