/*
 * Runs device activation at launch. onCreate wires the form, shows the network type and the MAC,
 * posts the support-contact load, starts the update check and, when a login for the current mode
 * was saved earlier, calls activate at once. activate sends the MAC and either the PIN or the
 * username and password to AppConstants.backendUrl. The mode is never kept in a field: isPinMode
 * reads it back from pinField's visibility, so the visibility set in onCreate is the state
 * activate and checkSavedLogin rely on. checkSavedLogin and loadBackup are static and take the
 * activity as an argument, and activate itself calls loadBackup when no backend URL is set. A
 * granted storage permission for request code 4423 starts the CategoryItem download of
 * primaryDownloadUrl.
 */
package com.calretec.link4k;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.base.BaseActivity;
import app.net.NetworkStatus;
import app.ui.AppConstants;
import app.ui.DeviceIdentity;
import app.ui.SplashActivateButtonListener;
import app.ui.SplashErrorListener3;
import app.ui.SplashErrorListener4;
import app.ui.SplashLoadRunnable;
import app.ui.SplashLoginCallback;

/**
 * The launcher: asks the activation backend whether this device, with its PIN or its
 * username and password, may use the app, and opens the home screen once it may.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance of this screen and still holds the view of the
     * last one created; each onCreate overwrites it.
     */
    public static ImageView networkIcon;
    public Button alterButton, activateButton;
    public View upLayout;
    public EditText pinField, usernameField, passwordField;
    public TextView statusText, macText;
    /**
     * Stays empty when the MAC lookup in onCreate throws, and is then sent as an empty macid.
     */
    public String macId = "";
    /**
     * Set in onDestroy; checkSavedLogin reads it so a reply that arrives after the screen is gone
     * does not start the home screen or call finish.
     */
    public boolean isDestroyed = false;
    /**
     * The address CategoryItem downloads once the storage permission is granted; it is empty until
     * something assigns it.
     */
    public String primaryDownloadUrl = "";
    public CategoryItem downloadTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        networkIcon = findViewById(R.id.network_icon);
        alterButton = findViewById(R.id.alter_button);
        activateButton = findViewById(R.id.activate_button);
        upLayout = findViewById(R.id.up_layout);
        pinField = findViewById(R.id.pin_field);
        usernameField = findViewById(R.id.username_field);
        passwordField = findViewById(R.id.password_field);
        statusText = findViewById(R.id.status_text);
        macText = findViewById(R.id.mac_text);

        // The type is compared case-insensitively; any value other than wifi or eth shows the
        // no-network icon.
        String status = NetworkStatus.getType(this);
        if (status.equalsIgnoreCase("wifi")) {
            networkIcon.setImageResource(R.drawable.wifi_net);
        } else if (status.equalsIgnoreCase("eth")) {
            networkIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            networkIcon.setImageResource(R.drawable.nonetwork);
        }
        try {
            // Only the first address is used; an empty array or a failed lookup throws, is
            // printed, and leaves macId empty.
            macId = DeviceIdentity.getMacAddresses(this)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        macText.setText(macId);

        // The form opens in the mode of the last activation, PIN by default.
        boolean pinMode = getSharedPreferences("mainAppPref", MODE_PRIVATE)
                .getString("isUsernameOrPin", "PIN_TYPE").equals("PIN_TYPE");
        // INVISIBLE keeps the hidden group's layout space. Which group is visible is the stored
        // mode, because isPinMode tests pinField's visibility.
        upLayout.setVisibility(pinMode ? View.INVISIBLE : View.VISIBLE);
        pinField.setVisibility(pinMode ? View.VISIBLE : View.INVISIBLE);
        // The button is labelled with the other mode, the one a tap would switch to.
        alterButton.setText(getString(pinMode ? R.string.activate_with_up : R.string.activate_with_pin));
        alterButton.setOnClickListener(new SplashActivateButtonListener(this));
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });

        // The support contacts under the form come from the backend too.
        new Handler().post(new SplashLoadRunnable(this));
        checkForUpdate();

        // A device that was activated before asks again with its saved login.
        SharedPreferences saved = getSharedPreferences("loginauthprefs", MODE_PRIVATE);
        // "no" marks a value that was never saved; only the login of the current mode is checked,
        // so a saved PIN is ignored while the form opens in username mode.
        String pin = saved.getString("loguserpin", "no");
        String user = saved.getString("usernameauth", "no");
        if (pinMode && !pin.equals("no")) {
            pinField.setText(pin);
            activate();
        } else if (!pinMode && !user.equals("no")) {
            usernameField.setText(user);
            // A saved username with no saved password sends an empty password.
            passwordField.setText(saved.getString("passwordauth", ""));
            activate();
        }
    }

    /**
     * True only while pinField is VISIBLE, so INVISIBLE and GONE both count as username mode.
     */
    public boolean isPinMode() {
        return pinField.getVisibility() == View.VISIBLE;
    }

    /** Sends this device's MAC and the entered login to the activation backend. */
    public void activate() {
        statusText.setText(R.string.activating);
        // Without a backend URL no request is sent and the form reports not activated straight
        // away.
        if (AppConstants.backendUrl.isEmpty()) {
            loadBackup(this);
            return;
        }
        // The map is filled now, so the texts sent are the ones in the fields at the moment
        // activate runs, not later edits; it is final so the anonymous request can return it.
        final Map<String, String> params = new HashMap<>();
        params.put("macid", macId);
        if (isPinMode()) {
            params.put("pin", pinField.getText().toString());
        } else {
            params.put("username", usernameField.getText().toString());
            params.put("password", passwordField.getText().toString());
        }
        // Replies go to SplashLoginCallback and failures to SplashErrorListener3, both given this
        // activity.
        StringRequest request = new StringRequest(1, AppConstants.backendUrl,
                new SplashLoginCallback(this), new SplashErrorListener3(this)) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        // Each call builds its own Volley queue instead of sharing one.
        Volley.newRequestQueue(this).add(request);
    }

    /** Asks the backend for a newer build; SplashDownloadCallback fetches it when there is one. */
    public void checkForUpdate() {
        if (AppConstants.backendUrl.isEmpty()) {
            return;
        }
        // The version goes in the query string: an appVersion of 12 asks backendUrl?version=12.
        StringRequest request = new StringRequest(0, AppConstants.backendUrl + "?version=" + AppConstants.appVersion,
                new SplashDownloadCallback(this), new SplashErrorListener4(this));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * The backend gave no account for this device, or could not be reached: the device stays
     * unactivated and the form stays open with the reason.
     */
    public static void loadBackup(SplashActivity activity) {
        activity.statusText.setText(R.string.not_activated);
    }

    /** The backend accepted the login: it is saved for the next start and the home screen opens. */
    public static void checkSavedLogin(SplashActivity activity) {
        // The mode is read once, so the credentials stored and the isUsernameOrPin flag written
        // below agree; the next onCreate opens in this mode and retries with these values.
        boolean pinMode = activity.isPinMode();
        SharedPreferences.Editor auth = activity.getSharedPreferences("loginauthprefs", MODE_PRIVATE).edit();
        if (pinMode) {
            // In PIN mode the session username is AppConstants.login and the PIN doubles as the
            // password.
            AppConstants.username = AppConstants.login;
            AppConstants.password = activity.pinField.getText().toString();
            auth.putString("loguserpin", AppConstants.password);
        } else {
            AppConstants.username = activity.usernameField.getText().toString();
            AppConstants.password = activity.passwordField.getText().toString();
            auth.putString("usernameauth", AppConstants.username).putString("passwordauth", AppConstants.password);
        }
        // apply writes in the background; the values are already in the editor, so the following
        // startActivity does not wait for the disk.
        auth.apply();
        activity.getSharedPreferences("mainAppPref", MODE_PRIVATE).edit()
                .putString("isUsernameOrPin", pinMode ? "PIN_TYPE" : "USERNAME_TYPE").apply();
        activity.statusText.setText(R.string.activated);
        // An update download in progress keeps the splash screen open.
        if (!activity.isDestroyed) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        }
    }

    public static boolean hasStoragePermission(SplashActivity activity) {
        // Before API 23 the permission is granted at install, so no runtime check is made.
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or a cancelled dialog that returns empty arrays, starts nothing.
        if (requestCode == 4423 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadTask = new CategoryItem(this);
            downloadTask.execute(primaryDownloadUrl);
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so the flag is already true while the rest of the teardown
        // runs.
        isDestroyed = true;
        super.onDestroy();
    }

    /** Downloads the newer build and hands it to the package installer. */
    public class CategoryItem extends AsyncTask<String, Void, File> {
        public final Context context;

        public CategoryItem(Context context) {
            this.context = context;
        }

        @Override
        public File doInBackground(String... url) {
            try {
                // Only url[0] is read; any further arguments are ignored.
                HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
                File dir = new File(Environment.getExternalStorageDirectory() + "/download/");
                // The result of mkdirs is not checked; an existing folder is fine, and a failure
                // shows up as an exception when the file is opened.
                dir.mkdirs();
                File apk = new File(dir, "app.apk");
                // try-with-resources closes both streams even when a read throws, and an earlier
                // app.apk is overwritten.
                try (InputStream is = connection.getInputStream(); FileOutputStream fos = new FileOutputStream(apk)) {
                    byte[] data = new byte[4096];
                    int count;
                    // Copies 4096 bytes at a time; when the task is cancelled AsyncTask calls
                    // onCancelled instead of onPostExecute, so a partial file never reaches the
                    // installer.
                    while ((count = is.read(data)) != -1 && !isCancelled()) {
                        fos.write(data, 0, count);
                    }
                }
                return apk;
            } catch (Exception e) {
                Log.d("SplashActivity", "download failed: " + e);
                // null is the failure signal that onPostExecute turns into the cannot-download
                // message.
                return null;
            }
        }

        @Override
        public void onPostExecute(File apk) {
            if (apk == null) {
                statusText.setText(R.string.sorry_app_cannot_download_at_moment);
                return;
            }
            // The file is shared through a content URI from the FileProvider registered under the
            // package name plus .provider; the read grant lets the installer open it.
            Uri apkUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", apk);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        }
    }
}
