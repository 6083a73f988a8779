/*
 * Shows a code-protected "clear cache" screen and, when the entered code matches, wipes the app's
 * local state. It deletes two databases and clears a fixed set of SharedPreferences files. It then
 * removes the cache directory tree, top-level .apk files in the external download folder, and
 * top-level entries of the internal files directory, and shows a three-second progress dialog
 * followed by a toast. onCreateView picks the layout, wires the key listeners that hand focus back
 * to the settings list, and installs the click handler that runs this sequence. deleteRecursive is
 * the helper used for the cache directory.
 */
package app.ui;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import java.io.File;

// ===========================================================
// Class ClearCacheFragment
// ===========================================================

public class ClearCacheFragment extends Fragment {


    public Button clearButton;

    public EditText cacheEditText;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public InputMethodManager inputManager;
    /**
     * Both database objects are opened in onCreateView and used here only to reach their context
     * for deleteDatabase.
     */
    public CategoryDatabase liveTvCatDb;
    public ChannelDatabase liveTvChannelsDb;
    public ClearCacheFragment() {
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
        // Inflate the layout for this fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        View view;
        UiModeManager uiManager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi))
            view = inflater.inflate(R.layout.fragment_clear_cache_tv, container, false);
        else {
            if (isTablet)
                view = inflater.inflate(R.layout.fragment_clear_cache, container, false);
            else
                view = inflater.inflate(R.layout.fragment_clear_cache_mobile, container, false);
        }
        liveTvCatDb = new CategoryDatabase(getActivity());
        liveTvChannelsDb = new ChannelDatabase(getActivity());
        inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        cacheEditText = (EditText) view
                .findViewById(R.id.clearcache_et);
        clearButton = (Button) view.findViewById(R.id.clear_cache_btn);
        // The key listeners only redirect left presses to the settings list; a failure here is
        // printed and the click handler is still installed.
        try {
            cacheEditText.setOnKeyListener(new ClearCacheEditKeyListener(this));
            clearButton.setOnKeyListener(new ClearCacheButtonKeyListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception anywhere in the handler is caught at the end and only printed,
                    // so a failure part way leaves the earlier deletions in place.
                    String inputPassword = cacheEditText.getText().toString();
                    // An empty field shows the "cannot be empty" error instead of the wrong-code
                    // error.
                    if (inputPassword != null
                            && !inputPassword.isEmpty()
                            && inputPassword.length() != 0) {
                        // Only an exact match with the fixed code starts the wipe; any other text
                        // goes to the wrong-code branch.
                        if (inputPassword == "0000"
                                || inputPassword.equals("0000")) {
                            try {
                                // Each database deletion has its own try block, so a failure
                                // deleting the category database does not stop the channel
                                // database from being deleted.
                                if (null != liveTvCatDb) {
                                    if (null != liveTvCatDb.context)
                                        liveTvCatDb.context.deleteDatabase("LiveTvCatDB11");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (null != liveTvChannelsDb) {
                                    if (null != liveTvChannelsDb.context)
                                        liveTvChannelsDb.context.deleteDatabase("LiveTvChannelsDB11");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The "Preferences" file is fetched twice under two names; clearing it
                            // twice has no extra effect.
                            SharedPreferences pref = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_livetv = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_xtream = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_stb = getActivity().getSharedPreferences("StbHwPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_livetv_sorting = getActivity().getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_vod_sorting = getActivity().getSharedPreferences("vodPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_livetv_output = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                            SharedPreferences pref_player = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                            SharedPreferences pref_sortmanagement = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences mainScreenPref = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
                            SharedPreferences sortMgtPref = getActivity().getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                            SharedPreferences stblang = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                            // clear() removes every key in the file, and apply() commits in memory
                            // at once while writing to disk in the background.
                            pref.edit().clear().apply();
                            pref_livetv.edit().clear().apply();
                            pref_xtream.edit().clear().apply();
                            pref_stb.edit().clear().apply();
                            pref_livetv_sorting.edit().clear().apply();
                            pref_vod_sorting.edit().clear().apply();
                            pref_livetv_output.edit().clear().apply();
                            pref_player.edit().clear().apply();
                            pref_sortmanagement.edit().clear().apply();
                            mainScreenPref.edit().clear().apply();
                            sortMgtPref.edit().clear().apply();
                            stblang.edit().clear().apply();
                            Context context = getActivity();
                            try {
                                // deleteRecursive also removes the cache directory itself; its
                                // failure is ignored so the download and files steps still run.
                                deleteRecursive(context.getCacheDir());
                            } catch (Exception e) {
                            }
                            try {
                                // Remove downloaded APK files
                                String path = Environment.getExternalStorageDirectory() + "/download/";
                                File dir = new File(path);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                } else {
                                    File[] files = dir.listFiles();
                                    if (files != null) {
                                        for (int i = 0; i < files.length; i++) {
                                            File file = files[i];
                                            if (file.getName().endsWith(".apk")) {
                                                file.delete();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            String pathdir = getActivity().getFilesDir().getAbsolutePath();
                            File dir = new File(pathdir);
                            if (dir.exists()) {
                                // Only direct children are deleted; a subdirectory that still
                                // holds files stays, because File.delete removes only empty
                                // directories.
                                File[] files = dir.listFiles();
                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        File file = files[i];
                                        file.delete();
                                    }
                                }
                            }

                            // The dialog is cancelable, so the user may close it before the 3000
                            // ms timer runs; the isShowing check in the runnable covers that case.
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getResources().getString(R.string.refreshing_please_wait));
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog.isShowing()) {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                    // The activity taken before the delay, so the toast still shows if the
                                    // fragment has left its host by then.
                                    Toast.makeText(context, context.getResources().getString(R.string.all_data_refreshed), Toast.LENGTH_LONG).show();
                                }
                            }, 3000);
                        } else {
                            // Wrong code: the field is emptied, focused and marked with an error,
                            // and the soft keyboard is requested so the user can type again.
                            cacheEditText.setText("");
                            cacheEditText.requestFocus();
                            cacheEditText.setError(getResources().getString(R.string.please_enter_correct_password));
                            inputManager.showSoftInput(cacheEditText,
                                    InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        // Same recovery as the wrong-code branch, with the empty-field message.
                        cacheEditText.setText("");
                        cacheEditText.requestFocus();
                        cacheEditText.setError(getResources().getString(R.string.field_cannot_empty));
                        inputManager.showSoftInput(cacheEditText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Deletes a file or a directory tree depth first and returns whether everything, including the
     * given directory, was removed. A null or non-existent path returns false. For a directory
     * holding sub/x.txt, x.txt goes first, then sub, then the directory itself.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean status = deleteRecursive(new File(fileOrDirectory, child));
                // The first child that fails stops the walk and returns false, leaving the
                // remaining children and the parent in place.
                if (!status) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }

        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

}
