/*
 * Shows, as a dialog fragment, a grid of every activity the package manager reports for a
 * MAIN/LAUNCHER intent, and opens the app that is tapped. onCreateView reads the tablet flag and
 * the display metrics, picks a TV, tablet or mobile layout, fills launchableApps and attaches
 * AppListAdapter. The inner adapter reads launchableApps and metrics from the enclosing fragment,
 * so it works only after onCreateView has set them. A grid position is used directly as the list
 * index, both when a cell is drawn and when a click is handled.
 */
package app.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretec.link4k.HomeActivity;
import com.calretec.link4k.R;

import java.util.List;

public class AppListFragment extends androidx.fragment.app.DialogFragment {
    public GridView appGrid;
    public List<ResolveInfo> launchableApps;
    public boolean isTablet;
    /**
     * Stays null until onCreateView runs; the adapter's getView reads densityDpi from it whenever
     * it inflates a new cell.
     */
    public DisplayMetrics metrics=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        Activity context = getActivity();
        Display display= context.getWindowManager().getDefaultDisplay();

        display.getMetrics(metrics);
        Log.d("AppListFragment","onCreate: "+isTablet + " "+metrics.densityDpi+" "+metrics.density+" "
                +metrics.widthPixels
                +" "+metrics.heightPixels);
        // The layout is picked in the order TV, then tablet, then mobile, so a device that passes
        // the TV check gets the TV grid even when isTablet is true.
        View view = inflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi) ?
                R.layout.system_apps_grid_tv : isTablet ? R.layout.system_apps_grid : R.layout.system_apps_grid_mobile, container, false);

        try {
            // The title is looked up in the host activity's views, not in the layout just
            // inflated. If it is absent or the font asset fails to load, the exception is caught
            // and the grid still builds.
            TextView title = getActivity().findViewById(R.id.myapps1);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "santor.otf");
            title.setTypeface(font);
            title.setText(getResources().getString(R.string.system_apps));

        } catch (Exception e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Activity act = getActivity();
        launchableApps =
                act.getPackageManager().queryIntentActivities(intent, 0);
        appGrid = view.findViewById(R.id.apps_grid_id);
        AppListAdapter appsadapter = new AppListAdapter(view.getContext());
        appGrid.setAdapter(appsadapter);
        appGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes launchableApps directly because the adapter serves that
                // list in order with position as the id.
                ResolveInfo rInfo = launchableApps.get(position);
                String pkgName = rInfo.activityInfo.packageName;
                Activity ac = getActivity();
                PackageManager pm = ac.getPackageManager();
                // Opens the package's own launch intent rather than the resolved activity, so a
                // package with several launcher entries opens the same one from each cell.
                Intent Launch = pm.getLaunchIntentForPackage(pkgName);
                startActivityForResult(Launch, 9800);
            }

        });

        appGrid.requestFocus();

        return view;
    }

    public class AppListAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public AppListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return launchableApps.size();
        }

        @Override
        public Object getItem(int position) {
            return launchableApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells follow the same TV, tablet, mobile order as the fragment layout; a
            // recycled convertView keeps the layout it was first inflated with.
            if (convertView == null) {

                if(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi))
                {
                    convertView = inflater.inflate(R.layout.apps_grid_item_tv, null);
                }
               else if(isTablet){
                    convertView = inflater.inflate(R.layout.apps_grid_item, null);
                }
                else
                {
                    convertView = inflater.inflate(R.layout.apps_grid_item_mobile, null);
                }


            }

            // The icon and label are looked up by package name on every bind; a lookup failure is
            // only printed, and the cell is returned as it stands.
            try {
                ImageView logo = convertView.findViewById(R.id.app_logo);
                TextView name = convertView.findViewById(R.id.app_name);
                logo.setImageDrawable(context.getPackageManager().getApplicationIcon(launchableApps.get(position).activityInfo.packageName));
                logo.setContentDescription(launchableApps.get(position).activityInfo.packageName);
                name.setText(context.getPackageManager().getApplicationLabel(launchableApps.get(position).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
