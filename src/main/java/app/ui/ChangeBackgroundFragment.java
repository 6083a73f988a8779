/*
 * Shows a dialog of twelve wallpaper thumbnails and stores the one the user taps as the
 * main-screen background. onCreateView picks a layout for TV, tablet or phone, binds the twelve
 * tiles, makes the fragment their click listener and loads each preview with Glide. onClick maps
 * the tapped tile's id to a name and hands it to saveBackground, which writes it to shared
 * preferences. On a left key press from tile 1, 5 or 9, disableFocus and enableFocusDelayed make
 * every tile unfocusable for a moment while focus moves to the hosting SettingActivity's list.
 */
package app.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;
import com.calretec.link4k.SettingActivity;

public class ChangeBackgroundFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    /**
     * Filled from the default display in onCreateView; only its densityDpi is used, to help decide
     * whether the device is a TV.
     */
    public DisplayMetrics metrics;
    /**
     * Read from the isTablet boolean resource in onCreateView; it picks the tablet layout only
     * when the device is not detected as a TV.
     */
    public boolean isTablet;
    /**
     * The twelve thumbnail tiles are bound in onCreateView and stay null until then, so the focus
     * helpers do nothing useful before the view exists.
     */
    public ImageView bgImage1;
    public ImageView bgImage2;
    public ImageView bgImage3;
    public ImageView bgImage4;
    public ImageView bgImage5;
    public ImageView bgImage6;
    public ImageView bgImage7;
    public ImageView bgImage8;
    public ImageView bgImage9;
    public ImageView bgImage10;
    public ImageView bgImage11;
    public ImageView bgImage12;

    /**
     * Makes all twelve tiles neither focusable nor clickable. If a tile is still null, the
     * NullPointerException is caught and printed; tiles before it in this order stay disabled and
     * later ones are left as they were.
     */
    public static void disableFocus(ChangeBackgroundFragment fragment) {
        try {
            fragment.bgImage1.setFocusable(false);
            fragment.bgImage1.setClickable(false);
            fragment.bgImage2.setFocusable(false);
            fragment.bgImage2.setClickable(false);
            fragment.bgImage3.setFocusable(false);
            fragment.bgImage3.setClickable(false);
            fragment.bgImage4.setFocusable(false);
            fragment.bgImage4.setClickable(false);
            fragment.bgImage5.setFocusable(false);
            fragment.bgImage5.setClickable(false);
            fragment.bgImage6.setFocusable(false);
            fragment.bgImage6.setClickable(false);
            fragment.bgImage7.setFocusable(false);
            fragment.bgImage7.setClickable(false);
            fragment.bgImage8.setFocusable(false);
            fragment.bgImage8.setClickable(false);
            fragment.bgImage9.setFocusable(false);
            fragment.bgImage9.setClickable(false);
            fragment.bgImage10.setFocusable(false);
            fragment.bgImage10.setClickable(false);
            fragment.bgImage11.setFocusable(false);
            fragment.bgImage11.setClickable(false);
            fragment.bgImage12.setFocusable(false);
            fragment.bgImage12.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a FocusEnabler for the fragment to run 500 ms later on the calling thread's looper.
     * The no-argument Handler needs that thread to have a looper; without one the constructor
     * throws and the exception is only printed.
     */
    public static void enableFocusDelayed(ChangeBackgroundFragment fragment) {
        try {
            new Handler().postDelayed(new FocusEnabler(fragment), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() holds the fragment arguments. Both values are read and then discarded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        // Fills metrics with the default display's size and density; getActivity() must be
        // non-null here, which holds while the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        int layoutId = R.layout.fragment_change_background_mobile;
        // "uimode" is the UI mode service. The TV layout wins even when isTablet is true; a tablet
        // that is not a TV gets the plain layout, and every other device gets the mobile layout.
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService("uimode");
        if (HomeActivity.isTvDevice(uiModeManager, this.metrics.densityDpi)) {
            layoutId = R.layout.fragment_change_background_tv;
        } else if (this.isTablet) {
            layoutId = R.layout.fragment_change_background;
        }
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        View inflate = layoutInflater.inflate(layoutId, viewGroup, false);
        // Every layout variant must define all twelve ids; a missing one leaves its field null,
        // and the setOnClickListener calls below then throw with nothing here to catch it.
        this.bgImage1 = inflate.findViewById(R.id.bg_main1);
        this.bgImage2 = inflate.findViewById(R.id.bg_main2);
        this.bgImage3 = inflate.findViewById(R.id.bg_main3);
        this.bgImage4 = inflate.findViewById(R.id.bg_main4);
        this.bgImage5 = inflate.findViewById(R.id.bg_main5);
        this.bgImage6 = inflate.findViewById(R.id.bg_main6);
        this.bgImage7 = inflate.findViewById(R.id.bg_main7);
        this.bgImage8 = inflate.findViewById(R.id.bg_main8);
        this.bgImage9 = inflate.findViewById(R.id.bg_main9);
        this.bgImage10 = inflate.findViewById(R.id.bg_main10);
        this.bgImage11 = inflate.findViewById(R.id.bg_main11);
        this.bgImage12 = inflate.findViewById(R.id.bg_main12);
        this.bgImage1.setOnClickListener(this);
        this.bgImage2.setOnClickListener(this);
        this.bgImage3.setOnClickListener(this);
        this.bgImage4.setOnClickListener(this);
        this.bgImage5.setOnClickListener(this);
        this.bgImage6.setOnClickListener(this);
        this.bgImage7.setOnClickListener(this);
        this.bgImage8.setOnClickListener(this);
        this.bgImage9.setOnClickListener(this);
        this.bgImage10.setOnClickListener(this);
        this.bgImage11.setOnClickListener(this);
        this.bgImage12.setOnClickListener(this);
        try {
            // Schedules the same delayed FocusEnabler as enableFocusDelayed, once each time the
            // view is created.
            new Handler().postDelayed(new FocusEnabler(this), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only tiles 1, 5 and 9 react to the left key. Key code 21 is DPAD_LEFT and action 0 is
        // ACTION_DOWN, so the block runs once per press and not again on release. It disables
        // every tile so focus cannot land back on one, asks the host SettingActivity to focus its
        // list, then re-enables the tiles after the delay. Returning false lets normal key
        // handling go on. The host must be a SettingActivity, or the cast throws.
        this.bgImage1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 21 && keyEvent.getAction() == 0) {
                    ChangeBackgroundFragment.disableFocus(ChangeBackgroundFragment.this);
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).requestListFocus();
                    ChangeBackgroundFragment.enableFocusDelayed(ChangeBackgroundFragment.this);
                }
                return false;
            }
        });
        // Same left-key hand-off as tile 1.
        this.bgImage5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 21 && keyEvent.getAction() == 0) {
                    ChangeBackgroundFragment.disableFocus(ChangeBackgroundFragment.this);
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).requestListFocus();
                    ChangeBackgroundFragment.enableFocusDelayed(ChangeBackgroundFragment.this);
                }
                return false;
            }
        });
        // Same left-key hand-off as tile 1.
        this.bgImage9.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 21 && keyEvent.getAction() == 0) {
                    ChangeBackgroundFragment.disableFocus(ChangeBackgroundFragment.this);
                    ((SettingActivity) ChangeBackgroundFragment.this.getActivity()).requestListFocus();
                    ChangeBackgroundFragment.enableFocusDelayed(ChangeBackgroundFragment.this);
                }
                return false;
            }
        });
        try {
            int res1 = R.drawable.back111;
            // Each preview skips both Glide's memory cache and its disk cache and is decoded at
            // 300 by 169 pixels, so only thumbnail-sized bitmaps are made. An exception in one
            // call skips the tiles after it and is only printed.
            Glide.with(getActivity()).load(res1).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage1);
            int res2 = R.drawable.back112;
            Glide.with(getActivity()).load(res2).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage2);
            int res3 = R.drawable.back113;
            Glide.with(getActivity()).load(res3).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage3);
            int res4 = R.drawable.back114;
            Glide.with(getActivity()).load(res4).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage4);
            int res5 = R.drawable.back115;
            Glide.with(getActivity()).load(res5).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage5);
            int res6 = R.drawable.back116;
            Glide.with(getActivity()).load(res6).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage6);
            int res7 = R.drawable.back117;
            Glide.with(getActivity()).load(res7).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage7);
            int res8 = R.drawable.back118;
            Glide.with(getActivity()).load(res8).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage8);
            int res9 = R.drawable.back119;
            Glide.with(getActivity()).load(res9).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage9);
            int res10 = R.drawable.back120;
            Glide.with(getActivity()).load(res10).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage10);
            int res11 = R.drawable.back121;
            Glide.with(getActivity()).load(res11).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage11);
            Glide.with(getActivity()).load(R.drawable.back122).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(300, 169).into(this.bgImage12);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflate;
    }

    /**
     * Stores the given name under "backgroundis" in the "backgroundPref" file in private mode (0),
     * replacing any earlier choice, then shows a confirmation toast. commit() writes synchronously
     * and its boolean result is not checked, so the toast still shows if the write fails. When the
     * fragment is detached, getActivity() is null and the exception that follows is only printed.
     */
    public void saveBackground(String str) {
        try {
            Activity activity = getActivity();
            int i = SettingActivity.selectedIndex;
            SharedPreferences.Editor edit = activity.getSharedPreferences("backgroundPref", 0).edit();
            edit.putString("backgroundis", str);
            edit.commit();
            Toast.makeText(getActivity(), getResources().getString(R.string.you_have_changed_main_screen_wall), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            String background;
            // Maps the clicked tile's id to the value passed to saveBackground; an id not listed
            // returns without saving anything.
            switch (view.getId()) {
                case R.id.bg_main1:
                    background = "back111";
                    break;
                case R.id.bg_main10:
                    background = "back120";
                    break;
                case R.id.bg_main11:
                    background = "back121";
                    break;
                case R.id.bg_main12:
                    background = "back122";
                    break;
                case R.id.bg_main2:
                    background = "back112";
                    break;
                case R.id.bg_main3:
                    background = "back113";
                    break;
                case R.id.bg_main4:
                    background = "back114";
                    break;
                case R.id.bg_main5:
                    background = "back15";
                    break;
                case R.id.bg_main6:
                    background = "back116";
                    break;
                case R.id.bg_main7:
                    background = "back117";
                    break;
                case R.id.bg_main8:
                    background = "back118";
                    break;
                case R.id.bg_main9:
                    background = "back119";
                    break;
                default:
                    return;
            }
            saveBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
