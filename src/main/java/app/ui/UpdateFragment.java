/*
 * Settings dialog that shows the app version and the wlan0 and eth0 MAC addresses, checks the
 * server for an update and, if one exists, downloads and installs the APK. onCreateView sends a
 * Volley GET whose URL ends with the app version, and UpdateCheckCallback calls showNoUpdateState
 * or showUpdateAvailState and sets apkFileName. The update button checks write-storage permission,
 * asking for it with code 4123 when it is missing, and starts an ApkDownloadTask with apkFileName
 * as the URL. The task saves app.apk under downloadDir and calls installApk. On Android O and
 * later, installApk may first send the user to the unknown-sources settings and resumes through
 * onActivityResult.
 */
package app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.SettingActivity;
import com.calretec.link4k.WeatherTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class UpdateFragment extends androidx.fragment.app.DialogFragment  {

    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches it to retry
     * installApk.
     */
    protected static final int REQUEST_INSTALL = 79;
    public DisplayMetrics displayMetrics;

    public RelativeLayout loadingLayout;
    public TextView statusText;
    public Button updateButton;
    /**
     * Read from the isTablet boolean resource; it picks between the tablet and mobile layouts when
     * the device is not a TV.
     */
    public boolean isTablet;

    public UpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        int layoutToUse;

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

        // The TV layout comes first, then tablet, then mobile. Each layout needs the ids looked up
        // below; if one is missing, findViewById returns null, the next call throws into the outer
        // catch and the update request is never sent.
        if (HomeActivity.isTvDevice(uiModeManager, densityDpi)) {
            layoutToUse = R.layout.fragment_fragment_update_tv;
        } else {
            if (isTablet) {
                layoutToUse = R.layout.fragment_fragment_update;
            } else {
                layoutToUse = R.layout.fragment_fragment_update_mobile;
            }
        }
        View view = inflater.inflate(layoutToUse, container, false);
        try {
            updateButton = (Button) view.findViewById(R.id.getupdate_button);
            statusText = (TextView) view.findViewById(R.id.update_checking_text);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.update_loadinglayout);

            // Permission is checked on every click; without it the system prompt is shown, and
            // onRequestPermissionsResult starts the download once permission is granted.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (checkExternalPermission()) {
                            // Kept in the downloadTask field so the progress dialog's cancel
                            // button can stop it; a new task is made each time because an
                            // AsyncTask can run only once.
                            downloadTask = new ApkDownloadTask(getActivity());
                            downloadTask.execute(apkFileName);
                        } else {
                            requestStoragePermission(UpdateFragment.this);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            //App Version
            final TextView appVersion_txt = (TextView) view.findViewById(R.id.appversioninfo);
            final TextView mac1_txt = (TextView) view.findViewById(R.id.app_mac1);
            final TextView mac2_txt = (TextView) view.findViewById(R.id.app_mac2);
            try {
                PackageInfo pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    // Stored before the update URL below is built, since the URL ends with it; if
                    // getPackageInfo throws, the URL uses whatever appVersion held before.
                    AppConstants.appVersion = pInfo.versionName;

                    appVersion_txt.setText(getResources().getString(R.string.application_version) + AppConstants.appVersion);
                    // The MAC is shown only when getInterfaceMac returns a non-empty string; null
                    // and empty both show the no-MAC text. The same steps repeat for eth0.
                    if (DeviceIdentity.getInterfaceMac("wlan0") != null) {
                        if (!DeviceIdentity.getInterfaceMac("wlan0").isEmpty()) {
                            mac1_txt.setText("" + DeviceIdentity.getInterfaceMac("wlan0"));

                        } else {
                            mac1_txt.setText(getResources().getString(R.string.no_macid_available));
                        }
                    } else {
                        mac1_txt.setText(getResources().getString(R.string.no_macid_available));
                    }


                    if (DeviceIdentity.getInterfaceMac("eth0") != null) {
                        if (!DeviceIdentity.getInterfaceMac("eth0").isEmpty()) {
                            mac2_txt.setText("" + DeviceIdentity.getInterfaceMac("eth0"));
                        } else {
                            mac2_txt.setText(getResources().getString(R.string.no_macid_available));
                        }
                    } else {
                        mac2_txt.setText(getResources().getString(R.string.no_macid_available));
                    }

                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                updateButton.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down of DPAD_LEFT moves focus back to the settings list, so
                        // one press triggers it once; the host activity must be a SettingActivity
                        // for the cast. Returning false lets the view handle the key as well.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).requestListFocus();
                        }
                        return false;
                    }
                });

                // The encrypted base URL is decrypted at run time and the installed version is
                // appended, so the request carries that version.
                String updatecheck_url = WeatherTask.decryptAes(
                        "_-RMdsKA36l7meiPalXrEr6U1viBPHXUnt_ZQdPtIxyxtg-BCRRSV9bjHGYrbug2wPHvhww4E9PWOPRc2TZ6DQ==",
                        "YOUR_DECRYPT_KEY".getBytes()) + AppConstants.appVersion;
                // method 0 is GET
                StringRequest updateRequest = new StringRequest(0,
                        updatecheck_url,
                        new UpdateCheckCallback(this),
                        new UpdateErrorListener(this));
                // A new request queue is made for this one request. Volley delivers the reply on
                // the main thread to UpdateCheckCallback or UpdateErrorListener.
                Volley.newRequestQueue(getActivity()).add(updateRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Inner rather than static so it can use the fragment's resources, downloadDir, downloadTask
     * and installApk. onPreExecute shows the dialog, doInBackground downloads, onProgressUpdate
     * moves the bar, and onPostExecute or onCancelled closes the dialog.
     */
    public class ApkDownloadTask extends AsyncTask<String, String, String> {
        public Context context;
        public ProgressDialog progressDialog;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {

            // A determinate bar from 0 to 100 matches the percentages doInBackground publishes.
            // The dialog can't be closed with back or an outside touch, so the negative button is
            // the only way to stop the download.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(getResources().getString(R.string.downloading_application));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancels the fragment's current downloadTask, which is this task whether it
                    // was started by the button or by the permission result; the read loop sees
                    // isCancelled and stops before installing.
                    downloadTask.cancel(true);
                }
            });
            // A failed show is swallowed, so the download still runs without a visible dialog.
            try {
                this.progressDialog.show();

            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... sUrl) {

            // The return value tells onPostExecute what happened: the directory path after a full
            // download, "shut" when the server sends no content length, and null when any step
            // throws.
            String fullFilePath = "shut";
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            try {

                java.net.URL url = new java.net.URL(sUrl[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // -1 means the size is unknown; the download is skipped because progress is
                // computed from this length.
                int fileLength = connection.getContentLength();
                if (fileLength != -1) {

                    // Saved in the fragment field so installApk, whether called here or later from
                    // onActivityResult, finds the same directory; the path ends with a slash
                    // because installApk appends "app.apk".
                    downloadDir = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path", downloadDir);
                    File file = new File(downloadDir);
                    file.mkdirs();
                    fullFilePath = downloadDir;
                    File outputFile = new File(file, "app.apk");
                    // An older app.apk is deleted so the new download starts from an empty file.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    fileOutputStream = new FileOutputStream(outputFile);

                    inputStream = connection.getInputStream();
                    long total = 0;
                    byte[] buffer = new byte[1024];

                    int len1 = 0;
                    while ((len1 = inputStream.read(buffer)) != -1) {
                        // Checked before each write, so no bytes are written after a cancel; the
                        // partial file stays and the install below is skipped.
                        if (isCancelled()) {
                            break;
                        }
                        total += len1;
                        // Percent of bytes so far: for a 2048-byte file, the first 1024-byte read
                        // publishes 1024*100/2048 = 50. total is a long, so total*100 stays in
                        // range for large files.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        fileOutputStream.write(buffer, 0, len1);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    if (!isCancelled()) {
                        // Runs only when the loop ended without a cancel and nothing threw.
                        installApk();
                    }

                }
                else {
                    fullFilePath = "shut";
                }

            } catch (Exception e) {
                fullFilePath = null;
                e.printStackTrace();
            }

            return fullFilePath;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("UpdateTask", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }


        @Override
        public void onProgressUpdate(String... progress) {
            // Values are whole-number strings from doInBackground, so parseInt accepts them.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("UpdateTask", "Exception in on post execute . " + e.getLocalizedMessage());

            }
            // Shows a toast for null (an exception), "shut" (no content length) and the empty or
            // "null" text; a normal run returns the directory path and shows nothing.
            if ((result == null) || (result.equalsIgnoreCase("null")) || (result.isEmpty()) || (result.equals("shut"))) {
                Toast.makeText(context, context.getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * This Permission used for storage permission
     *
     * @param uf UpdateFragment
     */
    public static void requestStoragePermission(UpdateFragment uf) {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Run-time permissions exist only on API 23 and later, so below that nothing is asked
            // and the click does nothing more; 4123 is the code onRequestPermissionsResult checks.
            uf.requestPermissions(permissions, 4123);
        }
    }

    /**
     * Download URL of the apk file.
     */
    public String apkFileName = "";
    /**
     * Directory of the last download, set by doInBackground and read by installApk; empty until a
     * download starts.
     */
    public String downloadDir = "";
    /**
     * Used to download apk from server in background.
     */
    public ApkDownloadTask downloadTask = null;

    /**
     * Handles the result of the storage permission request.
     *
     * @param requestCode  4123
     * @param permissions  Write external storage
     * @param grantResults getPermission value
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only code 4123 from requestStoragePermission is handled; other codes are ignored.
        switch (requestCode) {
            case 4123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Starts the download the same way the update button does, using the
                    // apkFileName stored by the update check.
                    downloadTask = new ApkDownloadTask(getActivity());
                    downloadTask.execute(apkFileName);
                }
                else {
                    // toast only when the host says a rationale should be shown
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }
    }

    /**
     * This is to check above mentioned permission .
     *
     * @return true/false
     */
    private boolean checkExternalPermission() {

        String[] permArray = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        boolean allAccepted = true;
        for (String perm : permArray) {
            // Stops at the first permission that is not granted and returns false; with every
            // entry granted it returns true.
            if (getActivity().checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                allAccepted = false;
                break;
            }
        }

        return allAccepted;
    }

    /**
     * This method will invoke while return to the activity from install pop up screen.
     *
     * @param requestCode REQUEST_INSTALL
     * @param resultCode  for success or failure
     * @param data        Intent object
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_INSTALL comes only from the settings redirect in installApk. The install is
        // retried below Android O, or once the user has allowed installs from this app; otherwise
        // nothing happens.
        if (requestCode == REQUEST_INSTALL) {
            Log.d("FragmentUpdate", "onActivityResult: called ");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || getActivity().getPackageManager().canRequestPackageInstalls()) {
                installApk();
            }
        }

    }

    public final void installApk() {
        try {
            // programatically install apk file
            Log.d("FragmentUpdate", "installApkProgramatically: " + downloadDir);
            // Built on every version but used only on O and later, where it opens this app's page
            // in the unknown-sources settings.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse(String.format("package:%s", getActivity().getPackageName()))
                    );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("FragmentUpdate", "installApkProgramatically: called0");
                // Without the grant to install unknown apps, the user goes to settings first;
                // onActivityResult with REQUEST_INSTALL then calls installApk again.
                if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                    Log.d("FragmentUpdate", "installApkProgramatically: called1");
                    startActivityForResult(intent, REQUEST_INSTALL);
                } else {
                    Log.d("FragmentUpdate", "installApkProgramatically: called2");
                    // The APK is shared through a FileProvider under the authority packageName +
                    // ".provider", and the installer gets read access through
                    // FLAG_GRANT_READ_URI_PERMISSION.
                    Uri apkUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(downloadDir + "app.apk"));
                    Intent intentInstall = new Intent(Intent.ACTION_VIEW, apkUri);
                    intentInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intentInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // NEW_TASK together with CLEAR_TASK opens the installer in a fresh task.
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intentInstall, 0);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.calretec.link4k.provider", new File(downloadDir + "app.apk")), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(install, 0);
            } else {
                // Before N a plain file URI is accepted; File(downloadDir, "app.apk") gives the
                // same path as the string form used above.
                Uri apkUri = Uri.fromFile(new File(downloadDir, "app.apk"));
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent1, 0);
            }
        } catch (Exception e) {
            // Any exception is only logged, and no installer opens.
            Log.i("FragmentUpdate", "" + e.getMessage());
        }
    }


    /**
     * Called from UpdateCheckCallback; the null checks cover views that were never bound in
     * onCreateView.
     */
    public void showNoUpdateState() {
        try {

            if (statusText != null) {
                statusText.setText(getResources().getString(R.string.no_update_available));
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (updateButton != null) {
                updateButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view and shows the button, which downloads apkFileName when pressed.
     */
    public void showUpdateAvailState() {
        try {

            if (statusText != null) {
                statusText.setText(getResources().getString(R.string.update_is_available));
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (updateButton != null) {
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setText(getResources().getString(R.string.update_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
