/*
 * Shows account status and offers logout. The layout is chosen by the same TV, tablet or phone
 * rule as the other settings pages. The login mode stored in mainAppPref decides which saved
 * credential counts as logged in: a PIN in PIN_TYPE mode, a username otherwise. When logged in,
 * the logout button and the date fields are shown. Logout clears all of loginauthprefs and
 * restarts at SplashActivity in a new task. onCreateView also sends a GET request whose results go
 * to LogoutEmailListener and ErrorListener.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.SplashActivity;
import com.calretec.link4k.WeatherTask;

public class LogoutFragment extends Fragment {
    public Button loginLogoutButton;
    public TextView loginMessage;

    public TextView regDateView;

    public TextView expiryDateView;
    public TextView supportEmailView;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public LogoutFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View view = inflater.inflate((HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) ? R.layout.fragment_logout_tv
                : (isTablet ? R.layout.fragment_logout : R.layout.fragment_logout_mobile), container,
                false);

        regDateView = view.findViewById(R.id.reg_date);
        expiryDateView = view.findViewById(R.id.expiry_date);
        loginLogoutButton = view.findViewById(R.id.login_logout_btn);
        loginMessage = view.findViewById(R.id.login_message);
        supportEmailView = view.findViewById(R.id.support_email);
        // All four views start hidden, and the branches below show only what the current login
        // state needs.
        loginLogoutButton.setVisibility(View.GONE);
        loginMessage.setVisibility(View.GONE);
        regDateView.setVisibility(View.GONE);
        expiryDateView.setVisibility(View.GONE);
        // "PIN_TYPE" is also the default value, so a missing mode setting is treated as PIN login.
        if (getActivity().getSharedPreferences("mainAppPref", 0).getString("isUsernameOrPin", "PIN_TYPE").equals("PIN_TYPE")) {
            // "no" is the default that marks an absent credential; any other stored value counts
            // as logged in.
            if (!getActivity().getSharedPreferences("loginauthprefs", 0).getString("loguserpin", "no").equals("no")) {
                loginLogoutButton.setVisibility(View.VISIBLE);
                loginMessage.setVisibility(View.GONE);
                regDateView.setVisibility(View.VISIBLE);
                expiryDateView.setVisibility(View.VISIBLE);
                // In PIN mode only the expiry date is filled, from AppConstants.expiryDate; the
                // registration view is shown with whatever text the layout gives it.
                expiryDateView.setText(AppConstants.expiryDate);
            } else {
                loginLogoutButton.setVisibility(View.GONE);
                loginMessage.setVisibility(View.VISIBLE);
            }
        } else if (!getActivity().getSharedPreferences("loginauthprefs", 0).getString("usernameauth", "no").equals("no")) {
            loginLogoutButton.setVisibility(View.VISIBLE);
            loginMessage.setVisibility(View.GONE);
            regDateView.setVisibility(View.VISIBLE);
            expiryDateView.setVisibility(View.VISIBLE);
            // Username mode reads the registration and expiry dates from two preference files,
            // both keyed by AppConstants.accountKey, and shows "n/a" when a key is missing.
            String ON_REG = getActivity().getSharedPreferences("M3URegPreferences", 0).getString(AppConstants.accountKey, "n/a");
            regDateView.setText("" + ON_REG);
            String k = getActivity().getSharedPreferences("M3UPreferences", 0).getString(AppConstants.accountKey, "n/a");
            expiryDateView.setText("" + k);
        } else {
            loginLogoutButton.setVisibility(View.GONE);
            loginMessage.setVisibility(View.VISIBLE);
        }

        loginLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences settings = getActivity().getSharedPreferences("loginauthprefs", 0);
                    SharedPreferences.Editor pEdit = settings.edit();
                    // The PIN and the username credentials are both stored in this one file, so
                    // clearing it logs out either mode; apply() writes in the background.
                    pEdit.clear();
                    pEdit.apply();
                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the current
                    // task, so Back cannot return to a logged-in screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String URL = "";
        try {
            // The request URL is built at run time from two parts decrypted by
            // WeatherTask.decryptAes; if this fails the request is skipped and the view is still
            // returned.
            String url1 = WeatherTask.decryptAes("KqagD2E13BB1rmDGCzc4pkq8s0mw3tLhRGyjzkiT8zQ=", "connecting_indic".getBytes());
            URL = url1 + WeatherTask.decryptAes("YauX1SGJ5ZjXThunrZlr2qVpk0coPTi023GASJdYYJM=", "getserialization".getBytes());

            // Method 0 is Volley's GET and the null body sends no JSON; both listeners are given
            // this fragment.
            JsonObjectRequest request = new JsonObjectRequest(0, URL,
                    null,
                    new LogoutEmailListener(this),
                    new ErrorListener(this));

            // A new request queue is created each time the view is created.
            Volley.newRequestQueue(getActivity()).add(request);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
