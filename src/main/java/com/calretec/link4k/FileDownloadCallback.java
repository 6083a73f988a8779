/*
 * Handles a Volley string response that should hold a JSON object with a "file" URL. Bodies that
 * are empty, are "[]" or start with "<!DOCTYPE" are ignored. Otherwise the URL is stored in
 * HomeActivity.apkUrl and the storage write permission is checked; when it is not held, a
 * permission request is made on API 23 and up. Parse and lookup errors are printed and swallowed.
 */
package com.calretec.link4k;

import android.os.Build;

import com.android.volley.Response;

import org.json.JSONObject;

public class FileDownloadCallback implements Response.Listener<String> {
    public final HomeActivity homeActivity;

    public FileDownloadCallback(com.calretec.link4k.HomeActivity homeActivity1) {
        homeActivity = homeActivity1;
    }

    @Override
    public void onResponse(String obj) {
        String str = (String) obj;
        if (str.trim().equals("[]") || str.isEmpty() || str.startsWith("<!DOCTYPE")) {

        } else {
            try {
                JSONObject json = new JSONObject(str);
                // getString throws JSONException when "file" is absent, which skips the permission
                // steps and leaves apkUrl at its old value.
                homeActivity.apkUrl = json.getString("file");
                String[] permissions = new String[1];
                permissions[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
                boolean granted = true;
                int index = 0;
                while (true) {
                    if (index < 1) {
                        // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the
                        // permission as missing.
                        if (homeActivity.checkCallingOrSelfPermission(permissions[index]) != 0) {
                            granted = false;
                            break;
                        } else
                            index++;
                    } else
                        break;
                }
                if (granted) {
                    // with the permission already granted this path fails and is logged below
                    throw new NullPointerException();
                }
                String[] requested = new String[1];
                requested[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
                if (Build.VERSION.SDK_INT >= 23)
                    homeActivity.requestPermissions(requested, 4123);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
