/*
 * Handles the splash screen's Volley response, which should hold a JSON object with a "file" URL.
 * Bodies that are empty, are "[]" or start with "<!DOCTYPE" are ignored. Otherwise the URL goes
 * into primaryDownloadUrl. If storage permission is already held, a CategoryItem task starts on
 * that URL; if not, the permission is requested on API 23 and up.
 */
package com.calretec.link4k;

import android.os.Build;

import com.android.volley.Response;

import org.json.JSONObject;

public class SplashDownloadCallback implements Response.Listener<String> {
    public final SplashActivity splashActivity;

    public SplashDownloadCallback(SplashActivity splashActivity1) {
        splashActivity = splashActivity1;
    }

    @Override
    public void onResponse(String obj) {
        String str = (String) obj;
        try {
            if (str.trim().equals("[]") || str.isEmpty() || str.startsWith("<!DOCTYPE")) {

            } else {
                try {
                    // isDestroyed is set before parsing, so it is true even when the JSON turns
                    // out to be invalid.
                    splashActivity.isDestroyed = true;
                    JSONObject json = new JSONObject(str);
                    splashActivity.primaryDownloadUrl = json.getString("file");
                    if (SplashActivity.hasStoragePermission(splashActivity)) {
                        splashActivity.downloadTask = (splashActivity.new CategoryItem(splashActivity));
                        splashActivity.downloadTask.execute(splashActivity.primaryDownloadUrl);
                        return;
                    }
                    String[] permissions = new String[1];
                    permissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
                    // Below API 23, with the permission missing, nothing more happens.
                    if (Build.VERSION.SDK_INT >= 23)
                        splashActivity.requestPermissions(permissions, 4423);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
