/*
 * Fetches a weather response on a background thread and shows it on the home screen.
 * doInBackground GETs the first argument as a URL and returns the body as a string, or null on
 * failure. onPostExecute takes the icon code and condition from the "weather" array, the place
 * from "name" and "sys.country", and Celsius temperatures from the Kelvin values under "main". It
 * packs these into a small JSON object and writes them into the HomeActivity views. The public
 * fields keep the parsed values after the update.
 */
package com.calretec.link4k;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTask extends AsyncTask {

    public String weatherDesc = null;
    public String imageCode = null;
    public String location = null;
    public String currentTemp = null;
    public String minTemp = null;
    public String maxTemp = null;

    /**
     * This must be the HomeActivity itself, because onPostExecute casts it to that type; any other
     * implementation throws ClassCastException there, which is caught and logged.
     */
    public WeatherListener listener;

    public interface WeatherListener {}

    @Override
    public final void onPreExecute() {
        if (listener != null) {
        }
    }

    @Override
    public Object doInBackground(Object[] objects) {
        Log.d("Rowan", "doinBackground weather task");
        // Only the first argument is used as the URL.
        String[] urls = (String[]) objects;

        HttpURLConnection con = null;
        InputStream is = null;

        try {
            con = (HttpURLConnection) (new URL(urls[0])).openConnection();
            con.setRequestMethod("GET");
            // Only connecting is limited to 5 seconds; no read timeout is set.
            con.setConnectTimeout(5000);
            con.setDoInput(true);
            con.connect();
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so each line gets CRLF appended again.
                buffer.append(line + "\r\n");
            }

            is.close();
            con.disconnect();
            return buffer.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            // The finally block also runs after both returns, so the stream and connection are
            // closed a second time. When opening failed, is or con is still null, and the
            // resulting exception is only printed.
            try {is.close();}
            catch (Exception ex) {ex.printStackTrace();}
            try { con.disconnect();}
            catch (Exception ex) {ex.printStackTrace();}
        }
    }

    /**
     * Decodes URL-safe Base64 without line wrapping, decrypts the bytes with AES in ECB mode with
     * PKCS5 padding, and reads the result as UTF-8. The key must be 16, 24 or 32 bytes long, or
     * init throws InvalidKeyException.
     */
    public static String decryptAes(String encryptMsg, byte[] keyByte) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return new String(cipher.doFinal(Base64.decode(encryptMsg, Base64.URL_SAFE | Base64.NO_WRAP)), "UTF-8");
    }

    @Override
    public void onPostExecute(Object o) {
        String result = (String) o;
        // falls back to the raw response when it could not be converted
        String locationAndWeather = result;
        // A null response, or one of five characters or fewer, skips parsing, so
        // locationAndWeather remains the raw text.
        if (result != null && result.length() > 5) {
            try {
                Log.d("Rowan", result);
                JSONObject jsonResult = new JSONObject();
                imageCode = getWeatherField(result, "icon");
                weatherDesc =  getWeatherField(result, "main");
                if(weatherDesc==null){
                    // With no weather entry, the method returns before touching the listener, so
                    // the screen keeps its old values.
                    return;
                }

                JSONObject json = new JSONObject(result);

                location = getLocation(json);

                currentTemp = formatTemp("temp", json);
                minTemp = formatTemp("temp_min", json);
                maxTemp = formatTemp("temp_max", json);
                minTemp = ""+minTemp;
                maxTemp = ""+maxTemp;

                jsonResult.put("imageCode", imageCode);
                jsonResult.put("weather", weatherDesc);
                jsonResult.put("location", location);
                jsonResult.put("current_temp", currentTemp);
                jsonResult.put("min_temp", minTemp);
                jsonResult.put("max_temp", maxTemp);

                locationAndWeather = jsonResult.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            if (result!=null) {
                try {
                    JSONObject weatherObj = new JSONObject(locationAndWeather);
                    // After a parse failure this still holds the raw response. The views are
                    // filled only when "weather" is non-null, and a missing key or non-string
                    // value throws, is logged, and stops the remaining updates.
                    if(!weatherObj.isNull("weather")){
                        ((HomeActivity)listener).cityText.setText((String) weatherObj.get("location"));
                        ((HomeActivity)listener).maxTempText.setText((String) weatherObj.get("max_temp"));
                        ((HomeActivity)listener).minTempText.setText((String) weatherObj.get("min_temp"));
                        ((HomeActivity)listener).weatherConditionText.setText(((HomeActivity)listener).getResources().getString(R.string.feels_like)+(String) weatherObj.get("weather"));

                        Resources resources = ((HomeActivity)listener).getBaseContext().getResources();
                        Resources resourcesLocale = ((HomeActivity)listener).getResources();
                        String icon = (String) weatherObj.get("imageCode");
                        // The icon code maps to a drawable named "a" plus the code, so "10d" looks
                        // up a10d. A result of 0 means there is no such drawable, and the current
                        // icon is kept.
                        final int resourceId = resourcesLocale.getIdentifier("a" + icon, "drawable",
                                "com.calretec.link4k");
                        if (resourceId != 0) {
                            Drawable drawable = resources.getDrawable(resourceId);
                            ((HomeActivity)listener).weatherIcon.setImageDrawable(drawable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Rowan", "exception in update weather " + e.getLocalizedMessage());
                }
            }
        }
    }

    public String getLocation(JSONObject weatherJSON) {
        String location = null;
        try {
            JSONObject sysData = (JSONObject) weatherJSON.get("sys");
            // Produces "name, country", for example "Paris, FR". If either key is missing, the
            // result is null.
            location = weatherJSON.getString("name")+", "+ sysData.getString("country");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return location;
    }

    public String formatTemp(String degreeType, JSONObject weatherJSON) {
        String tempValue = null;
        try {
            JSONObject mainData = (JSONObject) weatherJSON.get("main");
            // Converts Kelvin to rounded Celsius: 293.65 minus 273.15 gives 20.5, which rounds to
            // 21, and "%.0f" then prints it without decimals.
            double floatTempValue = Math.round((mainData.getDouble(degreeType)) - 273.15);

            // For the calls in this class, the current temperature ends in " ℃" while min and max
            // get only a degree sign, for example "21 ℃" and "21°".
            if(degreeType == "temp"){
                tempValue = String.format("%.0f", floatTempValue)+" \u2103";}
            else{
                tempValue = String.format("%.0f", floatTempValue)+'\u00B0';}

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempValue;
    }

    public String getWeatherField(String data, String key) {
        String field = null;
        try {
            JSONObject json = new JSONObject(data);
            if(!json.isNull("weather")){
                JSONArray weatherArray = (JSONArray) json.get("weather");
                for (int i = 0; i < weatherArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) weatherArray.get(i);
                    // Each entry overwrites field, so when there are several weather entries the
                    // last one's value is returned.
                    field = (String) jsonObject.get(key);
                }
            }else{
                // A missing or null "weather" returns null here; data that does not parse also
                // yields null through the catch.
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }

}
