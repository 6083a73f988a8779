/*
 * Robolectric tests that drive each page of SettingActivity and check what the page stores, shows
 * or starts, and what the other screens then do. Each test first calls home(), which opens the
 * server through Gate and builds HomeActivity. It then opens a page by menu index through
 * settingsPage and acts on the page's views. Checks read the latest toast, SharedPreferences,
 * CategoryBlockStore, database and file lists, or the next started intent. The shared server field
 * is set only in home() and is stopped after every test, so each test must call home() before
 * anything else.
 */
package com.calretec.link4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.ChannelCategory;
import app.storage.CategoryBlockStore;
import app.storage.RecentChannelStore;
import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.DeviceIdentity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import standin.StandInServer;

/**
 * The settings pages, each opened from Home's settings tile as a user would: the menu selection
 * moves to the page and OK opens it. A TV unless the test says phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Assigned by home() and stopped in stop(); a test that skipped home() would leave it null
     * when stop() runs.
     */
    StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The server is opened before the device is switched to TV and before Home is built. Passing
     * false leaves out Gate.tv(), which gives the phone variant.
     */
    HomeActivity home(boolean tv) throws Exception {
        server = Gate.open();
        if (tv) {
            Gate.tv();
        }
        return Gate.home();
    }

    /**
     * Returns only the activity; tests that must pause or destroy the page use settingsPage to
     * keep the controller.
     */
    static SettingActivity settings(HomeActivity home, int page) throws Exception {
        return settingsPage(home, page).get();
    }

    static ActivityController<SettingActivity> settingsPage(HomeActivity home, int page) throws Exception {
        // The settings activity is built from the intent Home itself produces for its tile, so it
        // gets whatever extras Home puts there.
        Intent intent = Gate.click(home, R.id.settings_ll);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // Setting the selection and then clicking the same position copies a remote moving to a
        // menu row and pressing OK. The indices the tests use are 0 player, 1 background, 2
        // parental PIN, 3 hidden categories, 4 clear cache, 5 apps, 6 update, 7 app info, 8 system
        // settings and 9 account.
        controller.get().menuList.setSelection(page);
        controller.get().menuList.performItemClick(null, page, page);
        // Gives the chosen page 300 ms of queued work to fill its views before the test touches
        // them.
        Gate.idle(300);
        return controller;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        // Only the most recent toast can be read, so each check follows straight after the action
        // that should raise it.
        return ShadowToast.getTextOfLatestToast();
    }

    // The label of each row a list shows: a check box on TV, a name beside a lock on a phone.
    static List<String> rows(AdapterView<?> list) {
        // Nothing draws under Robolectric, so the list is measured and laid out at 600 by 2000 to
        // make the adapter create its child rows. Without this, getChildCount is 0. Only rows that
        // fit in the 2000 px height are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.cat_name);
            // TV rows carry their label on the check box itself, so the check box text is read
            // when there is no separate cat_name view.
            names.add((label != null ? label : (TextView) row.findViewById(R.id.cat_checkbox)).getText().toString());
        }
        return names;
    }

    static List<Boolean> checked(AdapterView<?> list) {
        // Called only for its layout pass; the labels it returns are dropped.
        rows(list);
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            states.add(((CheckBox) list.getChildAt(i).findViewById(R.id.cat_checkbox)).isChecked());
        }
        return states;
    }

    static void tap(AdapterView<?> list, String name) {
        // The name must be one of the laid-out rows, or indexOf gives -1 and the click goes to
        // position -1.
        int i = rows(list).indexOf(name);
        // Child index, position and id are the same number because the laid-out list starts at its
        // first item.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void vlcChosenAsLivePlayerMakesTheLiveTileOpenTheVlcScreen() throws Exception {
        HomeActivity home = home(true);
        SettingActivity settings = settings(home, 0);
        // ExoPlayer is the default choice. Ticking VLC clears it, so the two boxes act as one
        // choice.
        assertTrue(((CheckBox) settings.findViewById(R.id.exo_player_checkbox)).isChecked());
        click(settings, R.id.vlc_player_checkbox);
        assertFalse(((CheckBox) settings.findViewById(R.id.exo_player_checkbox)).isChecked());
        settings.finish();
        // The choice outlives the settings screen: after finish, Home's live tile now targets the
        // VLC player.
        assertEquals(TvBoxVlcNormalTvPlayerActivity.class.getName(),
                Gate.click(home, R.id.tv_layout).getComponent().getClassName());
    }

    @Test
    public void chosenBackgroundShowsOnHomeWhenSettingsReturn() throws Exception {
        HomeActivity home = home(true);
        SettingActivity settings = settings(home, 1);
        // The fifth thumbnail, whose stored name is back15
        click(settings, R.id.bg_main5);
        assertEquals(settings.getString(R.string.you_have_changed_main_screen_wall), toast());
        settings.finish();
        // Delivers the return from settings with RESULT_CANCELED. The test expects Home to repaint
        // even though no OK result comes back.
        shadowOf(home).receiveResult(new Intent(home, SettingActivity.class), Activity.RESULT_CANCELED, null);
        Gate.idle(300);
        // Drawable objects can't be compared directly, so one pixel of the shown bitmap is checked
        // against the same pixel of the decoded back115 resource.
        int shown = ((BitmapDrawable) home.backgroundLayout.getBackground()).getBitmap().getPixel(1, 1);
        assertEquals(BitmapFactory.decodeResource(home.getResources(), R.drawable.back115).getPixel(1, 1), shown);
    }

    @Test
    public void parentalPinChangesOnlyWithTheRightOldPinAndThenUnlocksTheAdultMovies() throws Exception {
        HomeActivity home = home(true);
        SettingActivity settings = settings(home, 2);
        type(settings, R.id.parent_pass_et, "1111");
        type(settings, R.id.new_pass_et, "2468");
        click(settings, R.id.req_send_button);
        // The old PIN is checked first; 1111 is rejected even though a new PIN was given.
        assertEquals(settings.getString(R.string.enter_correct_parent_password), toast());
        type(settings, R.id.parent_pass_et, "0000");
        type(settings, R.id.new_pass_et, "");
        click(settings, R.id.req_send_button);
        assertEquals(settings.getString(R.string.field_cannot_empty), toast());
        // The correct old PIN 0000 with an empty new PIN is rejected, and portalpass keeps 0000.
        assertEquals("0000", settings.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("portalpass", ""));
        // A new PIN of spaces only is treated like an empty field, and again nothing is stored.
        type(settings, R.id.new_pass_et, "   ");
        click(settings, R.id.req_send_button);
        assertEquals(settings.getString(R.string.field_cannot_empty), toast());
        assertEquals("0000", settings.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("portalpass", ""));
        type(settings, R.id.new_pass_et, "2468");
        click(settings, R.id.req_send_button);
        assertEquals(settings.getString(R.string.password_updated_successfully), toast());
        assertEquals("2468", settings.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("portalpass", ""));
        settings.finish();

        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class,
                Gate.click(home, R.id.movies_layout)).setup().get();
        // The row position is taken from DataStore's label order, on the assumption that the movie
        // category list shows the same order.
        int adult = DataStore.getHistoryLabels().indexOf("Adult XXX");
        movies.categoryList.performItemClick(null, adult, adult);
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_et)).setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        // After the change the old PIN 0000 no longer opens the locked category; the new PIN 2468
        // closes the dialog and fills displayedChannels.
        assertEquals(movies.getString(R.string.incorrect_pin), toast());
        ((EditText) lock.findViewById(R.id.lock_et)).setText("2468");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(lock.isShowing());
        assertFalse(MoviesOneActivity.displayedChannels.isEmpty());
    }

    @Test
    public void hiddenMovieCategoryIsGoneFromTheMoviesScreen() throws Exception {
        HomeActivity home = home(true);
        // Live TV watched before: its categories are cached
        Gate.click(home, R.id.tv_layout);
        SettingActivity settings = settings(home, 3);
        type(settings, R.id.parent_pass_et, "1234");
        click(settings, R.id.req_send_button);
        // A wrong password only raises a toast; no hide screen is started.
        assertEquals(settings.getString(R.string.please_enter_correct_password), toast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        type(settings, R.id.parent_pass_et, "0000");
        click(settings, R.id.req_send_button);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HideCatActivity.class.getName(), intent.getComponent().getClassName());
        HideCatActivity hide = Robolectric.buildActivity(HideCatActivity.class, intent).setup().get();
        // Waits up to 5 s until the series list has an adapter, which is the signal that the
        // category lists are loaded.
        assertTrue(Gate.idleUntil(() -> hide.seriesList.getAdapter() != null, 5000));
        assertEquals(Arrays.asList("News", "Sports", "Kids", "Adult XXX"), rows(hide.tvList));
        assertEquals(Arrays.asList("Action", "Comedy", "Documentary", "Adult XXX"), rows(hide.moviesList));
        tap(hide.moviesList, "Comedy");
        // Unticking a single movie category also clears the section's own check box.
        assertFalse(hide.vodCheckBox.isChecked());
        // A section's tile hides all its categories, and shows them all again
        CategoryBlockStore blocked = new CategoryBlockStore(hide);
        click(hide, R.id.man_series_cat_layout);
        // The four block entries appear only after queued work runs, so the test polls for up to 3
        // s instead of checking at once.
        assertTrue(Gate.idleUntil(() -> blocked.getEntries("seriesptable").size() == 4, 3000));
        assertEquals(Arrays.asList(false, false, false, false), checked(hide.seriesList));
        click(hide, R.id.man_series_cat_layout);
        // Clicking the tile a second time removes the entries without any wait, and the section
        // box is ticked again.
        assertTrue(blocked.getEntries("seriesptable").isEmpty());
        assertTrue(hide.seriesCheckBox.isChecked());
        hide.finish();

        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class,
                Gate.click(home, R.id.movies_layout)).setup().get();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < movies.categoryList.getAdapter().getCount(); i++) {
            shown.add(movies.categoryList.getAdapter().getItem(i));
        }
        // ALL, FAVORITE and History lead the list. Comedy, hidden above, is missing, while the
        // series changes have no effect here.
        assertEquals(Arrays.asList("ALL", "FAVORITE", "History", "Action", "Documentary", "Adult XXX"), shown);
    }

    @Test
    public void onAPhoneTheChosenPlayerAndTheMobileHideScreenTakeEffect() throws Exception {
        HomeActivity home = home(false);
        SettingActivity settings = settings(home, 3);
        type(settings, R.id.parent_pass_et, "0000");
        click(settings, R.id.req_send_button);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // On a phone the correct password opens the mobile hide screen instead of HideCatActivity.
        assertEquals(HideMobileCatActivity.class.getName(), intent.getComponent().getClassName());
        HideMobileCatActivity hide = Robolectric.buildActivity(HideMobileCatActivity.class, intent).setup().get();
        assertTrue(Gate.idleUntil(() -> hide.seriesListView.getAdapter() != null, 5000));
        tap(hide.liveListView, "Sports");
        // A blocked live category is stored under the server URL followed by the category name,
        // e.g. server.url() + "Sports".
        assertEquals(Arrays.asList(server.url() + "Sports"), new CategoryBlockStore(hide).getEntries("catptable"));
        hide.finish();
        settings.finish();

        settings = settings(home, 0);
        click(settings, R.id.android_player_checkbox);
        // Choosing the Android player on a phone sends the live tile to the Ijk section screen.
        assertEquals(IjkMobileTvSectionActivity.class.getName(), Gate.click(home, R.id.tv_layout).getComponent().getClassName());
        List<String> live = new ArrayList<>();
        for (ChannelCategory category : DataStore.favorites) {
            live.add(category.name);
        }
        // The live categories DataStore keeps leave out Sports, which was blocked on the hide
        // screen.
        assertEquals(Arrays.asList("News", "Kids", "Adult XXX"), live);
    }

    @Test
    public void clearCacheWithItsPasswordEmptiesTheStores() throws Exception {
        HomeActivity home = home(true);
        // Visiting live TV first creates LiveTvCatDB11, and the check after opening the page
        // depends on it. A recent channel, a downloaded apk and a glide cache folder are added so
        // the clear has something to remove.
        Gate.click(home, R.id.tv_layout);
        new RecentChannelStore(home).save("1", "News", "Channel");
        File apk = new File(Environment.getExternalStorageDirectory() + "/download/app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        new File(home.getCacheDir(), "glide").mkdirs();
        SettingActivity settings = settings(home, 4);
        assertTrue(Arrays.asList(settings.databaseList()).contains("LiveTvCatDB11"));
        type(settings, R.id.clearcache_et, "1234");
        click(settings, R.id.clear_cache_btn);
        EditText field = settings.findViewById(R.id.clearcache_et);
        // A wrong password is reported as an error on the field, not as a toast, and the apk is
        // left in place.
        assertEquals(settings.getString(R.string.please_enter_correct_password), field.getError().toString());
        assertTrue(apk.exists());
        type(settings, R.id.clearcache_et, "0000");
        click(settings, R.id.clear_cache_btn);
        // The success toast and the removals are checked after 3.1 s of idling, so they happen
        // after a delay of about three seconds.
        Gate.idle(3100);
        assertEquals(settings.getString(R.string.all_data_refreshed), toast());
        assertFalse(Arrays.asList(settings.databaseList()).contains("LiveTvCatDB11"));
        assertFalse(Arrays.asList(settings.databaseList()).contains("LiveTvChannelsDB11"));
        assertEquals(0, settings.getFilesDir().list().length);
        assertFalse(new File(settings.getCacheDir(), "glide").exists());
        assertFalse(apk.exists());
        // Both preference files end up empty, including Preferences, which holds the parental PIN.
        assertTrue(settings.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(settings.getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void leavingSettingsRightAfterAClearStillShowsItsToast() throws Exception {
        ActivityController<SettingActivity> controller = settingsPage(home(true), 4);
        SettingActivity settings = controller.get();
        type(settings, R.id.clearcache_et, "0000");
        click(settings, R.id.clear_cache_btn);
        // The page is destroyed before the delay ends. The test still expects the toast, so the
        // delayed step must not depend on the activity staying alive.
        controller.pause().stop().destroy();
        Gate.idle(3100);
        assertEquals(settings.getString(R.string.all_data_refreshed), toast());
    }

    @Test
    public void updateOffersNoDownloadAndADownloadFailsPlainly() throws Exception {
        HomeActivity home = home(true);
        SettingActivity settings = settings(home, 6);
        // Gives the update check a second to get its answer from the backend.
        Gate.idle(1000);
        // The backend is refused: no update is offered
        assertEquals(settings.getString(R.string.check_for_update),
                ((TextView) settings.findViewById(R.id.getupdate_button)).getText().toString());
        assertEquals(settings.getString(R.string.application_version) + "1.0",
                ((TextView) settings.findViewById(R.id.appversioninfo)).getText().toString());
        // With storage permission granted, the click goes straight to a download attempt instead
        // of a permission request.
        shadowOf(settings.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(settings, R.id.getupdate_button);
        // Polls for up to 3 s for the failure toast.
        assertTrue(Gate.idleUntil(() -> settings.getString(R.string.sorry_app_cannot_download_at_moment).equals(toast()), 3000));
    }

    @Test
    public void appInfoShowsTheVersionAndTheMacAddresses() throws Exception {
        SettingActivity settings = settings(home(true), 7);
        // Version name 1.0 and version code 1 are read from the app's package info.
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());
        assertEquals("1", ((TextView) settings.findViewById(R.id.app_versioncode)).getText().toString());
        String[] interfaces = {"wlan0", "eth0"};
        int[] views = {R.id.app_mac1, R.id.app_mac2};
        for (int i = 0; i < 2; i++) {
            String mac = DeviceIdentity.getInterfaceMac(interfaces[i]);
            // Each MAC view shows the interface's address, or the no-MAC text when DeviceIdentity
            // returns an empty string. The first view is for wlan0 and the second for eth0.
            assertEquals(mac.isEmpty() ? settings.getString(R.string.no_macid_available) : mac,
                    ((TextView) settings.findViewById(views[i])).getText().toString());
        }
    }

    @Test
    public void appListShowsTheInstalledAppsAndLaunchesOne() throws Exception {
        HomeActivity home = home(true);
        PackageInfo player = new PackageInfo();
        player.packageName = "org.example.player";
        player.applicationInfo = new ApplicationInfo();
        player.applicationInfo.packageName = player.packageName;
        player.applicationInfo.nonLocalizedLabel = "Player";
        // A package with a label and an icon is registered with the shadow package manager. A
        // MAIN/LAUNCHER filter is then attached to one of its activities so the apps page will
        // list it.
        shadowOf(home.getPackageManager()).installPackage(player);
        shadowOf(home.getPackageManager()).setApplicationIcon(player.packageName, new ColorDrawable(Color.RED));
        ComponentName main = new ComponentName(player.packageName, player.packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        SettingActivity settings = settings(home, 5);
        // Page 5 is the apps grid; its title reads as system apps.
        assertEquals(settings.getString(R.string.system_apps), settings.pageTitle.getText().toString());
        GridView grid = settings.findViewById(R.id.apps_grid_id);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches on the item's toString, which has to contain the package name; when several
            // items match, the last one wins.
            if (grid.getAdapter().getItem(i).toString().contains(player.packageName)) {
                position = i;
            }
        }
        // The row is built straight from the adapter, so the check does not rely on the grid being
        // laid out.
        View item = grid.getAdapter().getView(position, null, grid);
        assertEquals("Player", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
        grid.performItemClick(item, position, position);
        // Clicking the item launches an activity of that package.
        assertEquals(player.packageName, shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void allSettingsOpensTheSystemSettings() throws Exception {
        SettingActivity settings = settings(home(true), 8);
        click(settings, R.id.open_all_settings_btn);
        // The button starts the platform settings action.
        assertEquals("android.settings.SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutClearsTheLoginAndTheSplashScreenAsksAgain() throws Exception {
        SettingActivity settings = settings(home(true), 9);
        // When there is no subscription data, the expiry field shows n/a.
        assertEquals("n/a", ((TextView) settings.findViewById(R.id.expiry_date)).getText().toString());
        click(settings, R.id.login_logout_btn);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Logout clears the whole task and starts the splash screen fresh, finishes settings and
        // empties loginauthprefs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(settings.isFinishing());
        assertTrue(settings.getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE).getAll().isEmpty());
        // Points activation at the server, so the splash screen with no saved login shows its
        // activate button and starts nothing.
        AppConstants.backendUrl = server.url() + "/activate";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Gate.idle(2000);
        assertEquals(View.VISIBLE, splash.activateButton.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leftFromEachPageHandsTheFocusBackToTheMenu() throws Exception {
        HomeActivity home = home(true);
        // Each row is a page index followed by the focusable views on that page. Pages 5, 7 and 9
        // are not included.
        int[][] pageViews = {
                {0, R.id.android_player_checkbox}, {1, R.id.bg_main1}, {2, R.id.parent_pass_et, R.id.new_pass_et, R.id.req_send_button},
                {3, R.id.parent_pass_et, R.id.req_send_button}, {4, R.id.clearcache_et, R.id.clear_cache_btn},
                {6, R.id.getupdate_button}, {8, R.id.open_all_settings_btn}};
        SettingActivity settings = settings(home, 0);
        for (int[] pageView : pageViews) {
            settings.menuList.setSelection(pageView[0]);
            Gate.idle(300);
            for (int i = 1; i < pageView.length; i++) {
                View view = settings.findViewById(pageView[i]);
                view.requestFocus();
                // The menu must have lost focus first, or the check after the key press would
                // prove nothing.
                assertFalse(settings.menuList.isFocused());
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
                // The view's resource name is the failure message, which shows which view kept the
                // focus.
                assertTrue(settings.getResources().getResourceEntryName(pageView[i]), settings.menuList.isFocused());
            }
        }
    }
}
