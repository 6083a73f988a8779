package com.calretec.link4k;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.AllSettingsFragment;
import app.ui.AppInfoFragment;
import app.ui.AppListFragment;
import app.ui.ChangeBackgroundFragment;
import app.ui.ClearCacheFragment;
import app.ui.HideCategoryFragment;
import app.ui.LivePlayerOptionsFragment;
import app.ui.LocaleContextWrapper;
import app.ui.LogoutFragment;
import app.ui.ParentalControlFragment;
import app.ui.UpdateFragment;

/**
 * The settings screen: a menu of the settings pages on the left, the selected page on the right.
 * HomeActivity starts it for a result and reloads its background when it returns, since the
 * background page may have changed it. The pages pick their own TV, tablet or phone layout.
 */
public class SettingActivity extends AppCompatActivity {
    // The menu position of the page shown.
    public static int selectedIndex = -1;

    // Menu labels, in the order of newPage's cases.
    public static final int[] MENU_LABELS = {
            R.string.live_player_options, R.string.change_background, R.string.parental_control,
            R.string.hide_categories, R.string.clear_cache, R.string.my_apps, R.string.check_for_update,
            R.string.app_info, R.string.all_settings, R.string.log_out
    };

    public ListView menuList;
    public TextView pageTitle;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The index is static, so a value left by an earlier screen would otherwise make
        // showPage(0) return early as if that page were already shown.
        selectedIndex = -1;
        pageTitle = findViewById(R.id.myapps1);
        menuList = findViewById(R.id.setting_menu_list);

        String[] labels = new String[MENU_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getResources().getString(MENU_LABELS[i]);
        }
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));

        // D-pad moves select a page, touch clicks it; both show it.
        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });

        // The first page is shown before any selection event. A later select or click of row 0
        // then returns early in showPage.
        showPage(0);
        requestListFocus();
    }

    public static Fragment newPage(int position) {
        switch (position) {
            case 0:
                return new LivePlayerOptionsFragment();
            case 1:
                return new ChangeBackgroundFragment();
            case 2:
                return new ParentalControlFragment();
            case 3:
                return new HideCategoryFragment();
            case 4:
                return new ClearCacheFragment();
            case 5:
                return new AppListFragment();
            case 6:
                return new UpdateFragment();
            case 7:
                return new AppInfoFragment();
            case 8:
                return new AllSettingsFragment();
            default:
                // Position 9, and any other unmatched value, opens the logout page. showPage lets
                // only 0 to 9 through.
                return new LogoutFragment();
        }
    }

    public void showPage(int position) {
        // Selecting the row already shown does not rebuild its page. Positions outside the menu
        // are ignored.
        if (position == selectedIndex || position < 0 || position >= MENU_LABELS.length) {
            return;
        }
        try {
            // The index is set before the transaction, so a failed commit still leaves this
            // position marked as shown.
            selectedIndex = position;
            // The page title; the apps page puts its own title here.
            pageTitle.setText(MENU_LABELS[position]);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, newPage(position))
                    .commit();
        } catch (Exception e) {
            Log.d("SettingActivity", "showPage: " + e);
        }
    }

    // The pages call this on LEFT from their first column, to hand the focus back to the menu.
    public void requestListFocus() {
        try {
            menuList.requestFocus();
            // At -1 no page has been shown yet, so the list keeps its own selection.
            if (selectedIndex >= 0) {
                menuList.setSelection(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
