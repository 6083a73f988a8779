/*
 * Serves as the app's home screen for live TV, movies and series. It picks a TV, tablet or phone
 * layout and clears the static content caches. It shows clock, date, network and login details,
 * and routes clicks on the live TV, movies, series and settings tiles to the right screens.
 * Content loads on demand through chains of Volley form POSTs to AppConstants.baseUrl plus
 * apiPath; each step rebuilds the shared requestParams map before it queues the next request, and
 * background tasks also store live categories and channels in SQLite. Timers on the main looper
 * wait for a connection, send device details to remote endpoints, refresh the clock and ask for
 * time zone data, while a separate path downloads an APK to external storage and passes it to the
 * package installer.
 */
package com.calretec.link4k;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.calretec.link4k.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxIjkNormalTvPlayerActivity;
import com.calretec.link4k.LiveTv.TvBoxVlcNormalTvPlayerActivity;
import com.calretec.link4k.VlcPlayer.VlcMobileLivePlayerActivity;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.DeviceIdentity;
import app.ui.HomeDataCallback;
import app.ui.HomeDataRunnable;
import app.ui.HomeErrorListener;
import app.ui.HomeErrorListener2;
import app.ui.HomeErrorListener3;
import app.ui.HomeErrorListener4;
import app.ui.HomeErrorListener5;
import app.ui.HomeErrorListenerAlt;
import app.ui.HomeFocusAnimationListener;
import app.ui.HomeFocusListener;
import app.ui.HomeFocusZoomListener;
import app.ui.HomeFormRequest;
import app.ui.HomeFormRequest2;
import app.ui.HomeInfoCallback;
import app.ui.HomeLoadRunnable;
import app.ui.HomeRequest;
import app.ui.HomeRequest2;
import app.ui.HomeResponseListener;
import app.ui.HomeSilentErrorListener;
import app.ui.HomeTimeZoneListener;
import app.ui.HomeVolleyErrorListener;
import app.ui.LocaleContextWrapper;
import app.ui.PublicIpListener;
import app.ui.TvSeriesLoadListener;
import app.ui.UrlHolderRunnable;
import app.ui.VolleyErrorListener;

import app.storage.AuthStore;
import app.storage.CategoryBlockStore;
import app.storage.CategoryDatabase;
import app.storage.ChannelDatabase;
import app.storage.SettingStore;

import app.net.NetworkStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.model.Category;
import app.model.Category2;
import app.model.Channel;
import app.model.Channel2;
import app.model.ChannelCategory;
import app.model.ChannelGroup;
import app.model.ChannelGroup2;
import app.model.ChannelItem;
import app.model.ChannelMeta;
import app.model.Movie;
import app.model.SeriesCategory;
import app.model.SeriesItem;

import org.json.JSONArray;

/**
 * Implements WeatherTask.WeatherListener so displayWeather can register this activity as the
 * weather result listener, and View.OnClickListener so one onClick handles all home tiles. Nearly
 * every field is public, and the app.ui callbacks built with this activity in their constructors
 * are handed a reference to it.
 */
public class HomeActivity extends AppCompatActivity implements WeatherTask.WeatherListener, View.OnClickListener {
    /**
     * Static, so the values outlive this instance; onCreate fills them from the default display's
     * pixel height and width.
     */
    public static int screenHeight,screenWidth;
    /**
     * Form fields for the next POST. Each request's getParams copies this map when Volley builds
     * the body, not when the request is queued, so whatever map is assigned at send time is what
     * goes out. For that reason each caller assigns a fresh map right before it calls a load
     * method.
     */
    public HashMap<String, String> requestParams;
    public RelativeLayout tvLayout, moviesLayout, seriesLayout;
    public ImageView weatherIcon, connectionIcon;
    public TextView cityText, maxTempText, minTempText, weatherConditionText, timeText, dateText;
    public TextView connectingMessage,pinText,macIdText;
    /**
     * onCreate takes macId from DeviceIdentity and sets timeString and dateString to the launch
     * time in 'HH : mm' and 'dd - MM - yyyy' form for the device report. apkUrl is the download
     * source used when storage permission request 4123 is granted.
     */
    public String macId="", timeString="",dateString="",apkUrl="";
    /**
     * Assigned right before execute. The progress dialog's Cancel button cancels this field, so it
     * must point to the running task.
     */
    public DownloadApkTask downloadTask = null;
    /**
     * Created in onCreate. loadLiveTv asks it for the categories stored under the current server
     * URL, and SaveLiveCategoriesTask writes them.
     */
    public CategoryDatabase liveDbHelper;
    /**
     * Holds one channel table per category, named from the server URL and category id, and
     * SaveLiveChannelsTask fills those tables.
     */
    public ChannelDatabase channelDbHelper;
    /**
     * Built in onCreate as version, SDK level, the literal 'ibo' and model joined by underscores,
     * e.g. version 2.1, SDK 29 and model X1 give '2.1_29_ibo_X1'.
     */
    public String deviceInfo="";
    public Thread workerThread;
    /**
     * Read from the R.bool.isTablet resource. Together with isTvDevice it chooses the layout, the
     * target activities and whether the system bars are kept hidden.
     */
    public boolean isTablet;
    public RelativeLayout backgroundLayout;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    /**
     * Registered in onCreate for ACTION_SCREEN_ON and unregistered in onDestroy. Each time the
     * screen turns on, it starts this activity again with NEW_TASK and CLEAR_TASK, which drops
     * every activity stacked above home and runs onCreate on a new instance, so the caches are
     * emptied again.
     */
    public BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    Log.d("HomeActivity", "onReceive: screen off ho gai..." );
                try{
                    Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(i, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Posted 500 ms after onCreate. While no network is connected it posts itself again every 800
     * ms, and the first time one is found it calls postInfo once and stops. Example: a connection
     * that comes up 2 s after launch fails the checks at about 0.5 s and 1.3 s and passes at 2.1
     * s.
     */
    public Runnable internetCheckRunnable = new Runnable() {
        @Override
        public void run() {
                boolean isNetwrokOn=isNetworkConnected(getApplication());
                if(!isNetwrokOn) {
                    // new Handler() binds to the looper of the current thread, which is the main
                    // thread here, so each retry also runs on the UI thread.
                    new Handler().postDelayed(internetCheckRunnable, 800);
                }
                if(isNetwrokOn){
                    Log.d("Bala","1 execute");
                    postInfo(HomeActivity.this);
                }
        }
    };

    /**
     * Sends the startup reports, each on a new Volley queue of its own. The first is a GET to a
     * decoded base URL plus a decoded path plus the app version, handled by FileDownloadCallback.
     * The second fetches the public IP as plain text. The third is a JSON GET from the same base
     * with another decoded path, handled by HomeInfoCallback. Last, fetchEpgData POSTs the device
     * fields. Separate queues give no ordering, so the responses may arrive in any order.
     */
    private void postInfo(final HomeActivity context){
        try{
            StringBuilder requestFullUrl = new StringBuilder();
            // Both parts come from WeatherTask.decryptAes with the given key bytes. The same base
            // string is decoded again below for the JSON request and again in fetchEpgData.
            final String connecting_indic=WeatherTask.decryptAes("KqagD2E13BB1rmDGCzc4pkq8s0mw3tLhRGyjzkiT8zQ=","connecting_indic".getBytes());
            final String track_10=WeatherTask.decryptAes("","trackGroupIndex9".getBytes());
            requestFullUrl.append(connecting_indic);
            requestFullUrl.append(track_10);
            // AppConstants.appVersion was read from the package info in onCreate, well before this
            // runnable can run.
            requestFullUrl.append(AppConstants.appVersion);
            StringRequest urlStrReq = null;
            try {
                urlStrReq = new StringRequest(0, requestFullUrl.toString(), new FileDownloadCallback(context), new HomeErrorListenerAlt(context));
                RequestQueue postReVlc = Volley.newRequestQueue(context);
                postReVlc.add(urlStrReq);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // PublicIpListener receives the response body as text, and HomeErrorListener4 handles
            // failures.
            StringRequest urlstrReqApp = new StringRequest(Request.Method.GET, "http://checkip.amazonaws.com", new PublicIpListener(context), new HomeErrorListener4(context));
            RequestQueue urlreqApp = Volley.newRequestQueue(context);
            urlreqApp.add(urlstrReqApp);

            String baseurlHome = WeatherTask.decryptAes("KqagD2E13BB1rmDGCzc4pkq8s0mw3tLhRGyjzkiT8zQ=","connecting_indic".getBytes());
            final String uri_home=WeatherTask.decryptAes("YauX1SGJ5ZjXThunrZlr2qVpk0coPTi023GASJdYYJM=","getserialization".getBytes());
            String url_home = baseurlHome +  uri_home;
            JsonObjectRequest request = new JsonObjectRequest(0, url_home, null, new HomeInfoCallback(context), new HomeErrorListener3(context));
            RequestQueue queue3 = Volley.newRequestQueue(context);
            queue3.add(request);

            try{
                // Replaced right before fetchEpgData, whose getParams reads this field only when
                // Volley builds the body. If another flow assigns requestParams before that send,
                // the device report carries that flow's fields instead.
                requestParams = new HashMap<>();
                requestParams.put("macid", macId);
                requestParams.put("date",dateString);
                requestParams.put("time",timeString);
                requestParams.put("deviceinfo", deviceInfo);
                fetchEpgData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Redraws the on-screen clock every 20 s until onDestroy sets isDestroyed. The pattern 'HH:mm
     * a' prints a 24-hour hour followed by an AM/PM marker, so two in the afternoon shows as 14:00
     * PM.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat hourMin = new SimpleDateFormat("HH:mm a");
                final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
                timeText.setText(hourMin.format(currentTime.getTime()));
                dateText.setText(day.format(currentTime.getTime()));
                // The loop stops here after destruction. Without this check it would keep posting
                // itself forever and writing into the views of a finished screen.
                if (!isDestroyed){
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala","Exception in setTime");
            }
        }
    };
    /**
     * Posted once, 15 s after onCreate, and never posted again. It runs only when
     * AppConstants.latitude and longitude are both set: it asks the Google time zone API about
     * that point at the current Unix time, passes the JSON to HomeTimeZoneListener and sends
     * failures to HomeSilentErrorListener.
     */
    public Runnable timezoneRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Seconds, not milliseconds, because the API expects a Unix timestamp: 1234567 ms
                // becomes 1234.
                Long tsLong = System.currentTimeMillis()/1000;
                String ts = tsLong.toString();
                Log.d("Bala","in setTime runnable timestamp is ");
                if(AppConstants.latitude != null && AppConstants.longitude != null) {
                    String TIMEZONE_REQUEST = "https://maps.googleapis.com/maps/api/timezone/json?location=" + AppConstants.latitude + "," + AppConstants.longitude + "&timestamp=" + ts + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    JsonObjectRequest timezoneRequest = new JsonObjectRequest(Request.Method.GET, TIMEZONE_REQUEST, null, new HomeTimeZoneListener(HomeActivity.this), new HomeSilentErrorListener(HomeActivity.this));
                    Volley.newRequestQueue(HomeActivity.this).add(timezoneRequest);
                }
            } catch (Exception e) {
                Log.d("Bala","Exception in setTime");
            }
        }
    };

    // Counts up to five one-second ticks
    public int tickCount = 0;
    /**
     * If started once, it runs with tickCount at 0, 1, 2, 3 and 4 and posts itself again each
     * time, then runs once more at 5 without posting. That is six runs, which leave tickCount at
     * 6.
     */
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (tickCount < 5) {
                    new Handler().postDelayed(tickRunnable, 1000);
                }
                tickCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static helper that GETs a JSON object from url on a new queue, passes the result to
     * LocationCallback and sends errors to HomeErrorListener5.
     */
    public static void requestJson(HomeActivity activity, String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new LocationCallback(activity), new HomeErrorListener5(activity));
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Builds an OpenWeatherMap current-weather URL from the stored coordinates and runs
     * WeatherTask with this activity as its listener. String concatenation turns a null coordinate
     * into the text null, so both should be set before this call.
     */
    public void displayWeather() {
        try {
            String lat = AppConstants.latitude;
            String lon = AppConstants.longitude;
            String weatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lon
                    + "&APPID=YOUR_OPENWEATHERMAP_API_KEY";
            WeatherTask weatherTask = new WeatherTask();
            Log.d("Bala", "set listener called weather task");
            weatherTask.listener = this;
            weatherTask.execute(new String[]{weatherUrl});
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Bala", "Exception in display weather in else");
        }
    }

    /**
     * Returns true only when the UI mode is television and the density is exactly 213 or 320 dpi.
     * A TV-mode device at 240 dpi, any device not in TV mode, or any exception returns false. The
     * result selects the TV layouts and the TV screens for movies, series and live TV.
     */
    public static boolean isTvDevice(UiModeManager uiModeManager,int density) {
        try {
            if ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && density == 213) ||(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && density == 320)){
                return true;
            } else {
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hides the navigation and status bars and the framework ActionBar of the given activity, then
     * sets the same flags again. These flags do not include an immersive flag, so the system
     * clears them when the user interacts. The visibility listener in onCreate calls this again on
     * tablets.
     */
    public static void hideSystemUi(Activity ta) {
        ta.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = ta.getActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        ta.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Hides the connecting indicator. On a layout without R.id.connecting_indicator, findViewById
     * returns null and the try absorbs the resulting exception.
     */
    public void hideConnecting() {
        try {
            View item = findViewById(R.id.connecting_indicator);
            item.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of hideConnecting. The load paths call it before a network chain starts, and
     * their error listeners hide the indicator again.
     */
    public void showConnecting() {
        try {
            View item = findViewById(R.id.connecting_indicator);
            item.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the message with spaces on both sides and appends four dots, so 'Loading' becomes a
     * padded 'Loading....'. It does nothing until onCreate has found connectingMessage. AsyncTask
     * progress callbacks call it on the UI thread.
     */
    public final void setLoadingText(String message) {
        try {
            if (connectingMessage != null)
                connectingMessage.setText("                   " + message + "....              ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every resource this activity resolves, including the toast strings, comes from the context
     * returned by LocaleContextWrapper.wrap.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    //back press home
    public Boolean backPressedFlag = false;

    /**
     * Two presses within 3 s exit the app. The first press shows a toast and sets backPressedFlag,
     * and a timer clears the flag 3 s later. A second press while the flag is set finishes the
     * activity, and 1.5 s later killAppRunnable ends the whole process, with every other activity
     * and service of the app.
     */
    @Override
    public void onBackPressed() {
        if (backPressedFlag) {
            finish();
            new Handler().postDelayed(killAppRunnable, 1500);
        } else {
            Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            backPressedFlag = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedFlag = false;
                }
            }, 3000);
        }
    }

    // Runnable to kill application
    public Runnable killAppRunnable = new Runnable() {
        // killProcess normally ends the process at once; System.exit is only reached if that call
        // returns, and the empty catch ignores anything thrown.
        @Override
        public void run() {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Dispatches by view id, and every branch first sets the loading text. Live TV requires a
     * connection: phones, meaning neither TV nor tablet, go through openLive, which keeps
     * categories in memory, while TV and tablet devices go through loadLiveTv and its SQLite
     * cache. Movies and series do not check connectivity here; when offline, their request error
     * listeners hide the indicator.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_layout:
                    try {
                        setLoadingText(getResources().getString(R.string.loading_please_wait));
                        if (isNetworkConnected(getApplication())) {
                            if (!(isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) && !isTablet) {
                                openLive("live");
                            }else{
                                loadLiveTv();
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.make_sure_you_are_connected_to_network), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try {
                        setLoadingText(getResources().getString(R.string.loading_please_wait));
                        openMovies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.series_layout:
                    try {
                        setLoadingText(getResources().getString(R.string.loading_please_wait));
                        openSeries();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.settings_ll:
                    try {
                        setLoadingText(getResources().getString(R.string.loading_please_wait));
                        // Request code 7777 makes onActivityResult reapply the background, which
                        // may have changed in settings.
                        Intent setIntent = new Intent(HomeActivity.this, SettingActivity.class);
                        startActivityForResult(setIntent, 7777);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try{
            // Set first so the pending clockRunnable stops posting itself. Both receivers were
            // registered in onCreate, and the try makes sure super.onDestroy runs even if
            // unregistering throws.
            isDestroyed = true;
            if (networkReceiver != null){
                unregisterReceiver(networkReceiver);
            }

            if (screenOnReceiver != null){
                unregisterReceiver(screenOnReceiver);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("HomeActivity", "in onresume of home");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("HomeActivity", "onKeyDown: "+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only clockRunnable reads this flag. onCreate sets it to false and onDestroy sets it to true.
     */
    public boolean isDestroyed = false;

    /**
     * Registered for Wi-Fi state and connectivity broadcasts. It maps NetworkStatus.getType to an
     * icon: 'wifi' and 'eth' match ignoring case, and any other value shows the no-network icon. A
     * null type, or an icon view not yet found, leaves the icon as it is.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String status = NetworkStatus.getType(HomeActivity.this);
                if (status != null && connectionIcon != null) {
                    if (status.equalsIgnoreCase("wifi"))
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    else if (status.equalsIgnoreCase("eth"))
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    else connectionIcon.setImageResource(R.drawable.nonetwork);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            isNetworkConnected(HomeActivity.this);
        }
    };

    /**
     * Returns true as soon as any entry from getAllNetworkInfo reports CONNECTED, whatever its
     * type. A null manager, a null array or an empty array returns false. The live TV click and
     * the startup poll both depend on it.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] niArray = cm.getAllNetworkInfo();
            if (niArray != null) {
                for (int i = 0; i < niArray.length; i++) {
                    if (niArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and the static caches
     * are emptied before any content load so the tiles fetch fresh data. macId and deviceInfo are
     * filled before internetCheckRunnable is posted, because postInfo sends them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HomeActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        SharedPreferences prefs222 = getSharedPreferences("MainScreenPreferences", MODE_PRIVATE);
        final String defaultLayout = prefs222.getString("stbmainscreen", "stbmainscreengrid");
        // The TV check comes first, then tablet, then phone. Each layout must contain every id
        // looked up below, because views that are not found come back null.
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_newhome_androidtv);
        } else if(isTablet){
            setContentView(R.layout.activity_newhome);
        }else{
            setContentView(R.layout.activity_mobile_newhome);
        }
        // serverUrl prefixes the stored category tables, the hidden-category keys and the sort
        // keys, and it is reset to baseUrl each time home is created.
        AppConstants.serverUrl = AppConstants.baseUrl;
        try {
            // Emptying these static caches makes openLive, openMovies and openSeries fetch again
            // instead of opening screens with data from an earlier session.
            ChannelCategory.categoryCache.clear();
            ChannelItem.channelsByName.clear();
            ChannelGroup2.groupCache.clear();
            Movie.moviesById.clear();
            SeriesItem.itemsById.clear();
            SeriesCategory.categoryCache.clear();

            DataStore.clearAll();

            DataStore.movies.clear();
            DataStore.movieItems.clear();

            Channel.channelMap.clear();
            ChannelGroup.groupCache.clear();
            DataStore.series.clear();
            DataStore.seriesItems.clear();

            //LiveTV
            Channel.channelMap.clear();
            Category.categoryCache.clear();
            DataStore.favorites.clear();
            DataStore.liveItems.clear();
            Channel.channelMap.clear();
            ChannelMeta.metaCache.clear();
            Category2.labelCache.clear();
        }catch (Exception e){
            e.printStackTrace();
        }


        connectingMessage = (TextView) findViewById(R.id.connecting_msg);
        pinText =(TextView) findViewById(R.id.pin_tv);
        macIdText =(TextView) findViewById(R.id.macid_tv);

        weatherIcon = (ImageView) findViewById(R.id.weather_icon2);
        cityText = (TextView) findViewById(R.id.city2);
        maxTempText = (TextView) findViewById(R.id.max_weather_temp2);
        minTempText = (TextView) findViewById(R.id.min_weather_temp2);
        weatherConditionText = (TextView) findViewById(R.id.weather_con2);
        timeText = (TextView) findViewById(R.id.showtime);
        dateText = (TextView) findViewById(R.id.showdate);
        tvLayout = (RelativeLayout) findViewById(R.id.tv_layout);
        moviesLayout = (RelativeLayout) findViewById(R.id.movies_layout);
        seriesLayout = (RelativeLayout) findViewById(R.id.series_layout);

        tvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);

        // Moving left from the live TV tile goes to series, and moving right from series returns
        // to live TV, so D-pad focus wraps around the row of tiles.
        tvLayout.setNextFocusLeftId(R.id.series_layout);
        seriesLayout.setNextFocusRightId(R.id.tv_layout);

        tvLayout.setOnFocusChangeListener(new HomeFocusAnimationListener(this));
        moviesLayout.setOnFocusChangeListener(new HomeFocusListener(this));
        seriesLayout.setOnFocusChangeListener(new HomeFocusZoomListener(this));

        connectionIcon = (ImageView) findViewById(R.id.connection_icon);

        // Sets the first icon with the same mapping networkReceiver uses later.
        String status = NetworkStatus.getType(HomeActivity.this);
        if (status.equalsIgnoreCase("wifi")){
            connectionIcon.setImageResource(R.drawable.wifi_net);
        }else if(status.equalsIgnoreCase("eth")){
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        }else{
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        // networkReceiver updates the icon whenever any of these three broadcast actions arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat hourMin = new SimpleDateFormat("HH:mm a");
        final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        // The time and date are drawn at once, and clockRunnable takes over 20 s later.
        timeText.setText(hourMin.format(currentTime.getTime()));
        dateText.setText(day.format(currentTime.getTime()));
        new Handler().postDelayed(clockRunnable,20000);

        try {
            // These patterns use spaced separators, so half past nine becomes '09 : 30'. The
            // strings are sent with the device report, not displayed.
            Calendar currentTime1 = Calendar.getInstance();
            SimpleDateFormat hourMin1 = new SimpleDateFormat("HH : mm");
            final SimpleDateFormat day1 = new SimpleDateFormat("dd - MM - yyyy");
            timeString = hourMin1.format(currentTime1.getTime());
            dateString = day1.format(currentTime1.getTime());
        } catch (Exception p) {
            p.printStackTrace();
        }



        final LinearLayout settingslayout = (LinearLayout) findViewById(R.id.settings_ll);
        settingslayout.setOnClickListener(this);

        // The settings tile stays hidden for the first second and then appears.
        settingslayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingslayout.setVisibility(View.VISIBLE);
            }
        }, 1000);

        try{
            // The background drawable name comes from backgroundPref, with back116 as the default,
            // and getIdentifier turns it into a resource id by name. setBackgroundImage uses a
            // plain color if loading fails.
            backgroundLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            SharedPreferences backPref = getSharedPreferences("backgroundPref", MODE_PRIVATE);
            String backpref = backPref.getString("backgroundis", "back116");
            int backreso=getResources().getIdentifier(backpref, "drawable", getPackageName());
            setBackgroundImage(backreso);
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // versionName is used in deviceInfo and in the first postInfo URL. If the lookup
            // fails, the previous value is kept.
            AppConstants.appVersion=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // Both branches keep the screen on and run full screen. Tablets also hide the action bar
        // and the system bars, and the listener at the end of onCreate hides them again whenever
        // they reappear.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Handler h = new Handler();
        // HomeLoadRunnable runs once on the main looper, 4 s after creation, with this activity.
        h.postDelayed(new HomeLoadRunnable(this), 4000);

        // First-run defaults. Until home_prefs_3094 holds 'good' under home_pref_2024, each launch
        // writes default values for boot, sort order, screens, STB model and hardware, player
        // choices and the parental PIN. Once the marker is saved, later launches leave the user's
        // choices alone.
        SharedPreferences sharedPreferencesnewb = getSharedPreferences("home_prefs_3094", MODE_PRIVATE);
        String good = sharedPreferencesnewb.getString("home_pref_2024", "");
        if (!good.equals("good")){
            SharedPreferences sharedPreferences212 = getSharedPreferences("setautobootoption", MODE_PRIVATE);
            SharedPreferences.Editor editor121 = sharedPreferences212.edit();
            editor121.putString("currentbootornot", "setno").apply();

            SharedPreferences sharedPreferences11212 = getSharedPreferences("sortContentPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor1211 = sharedPreferences11212.edit();
            editor1211.putString("contenttype", "loadallinone").apply();

            SharedPreferences prefs2222 = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor22 = prefs2222.edit();
            editor22.putString("Livemainscreen", "Livescreennormal").apply();

            SharedPreferences sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("stbmodelis", "mag250").apply();

            SharedPreferences sharedPreferences_1 = getSharedPreferences("StbHwPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor_v = sharedPreferences_1.edit();
            editor_v.putString("stbhwis", "hw17").apply();

            SharedPreferences prefsss = getSharedPreferences("livetvPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editortvlive= prefsss.edit();
            editortvlive.putString("tvlivestyle","tvsmartstyle").apply();

            SharedPreferences prefs = getSharedPreferences("vodPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putString("vodstyle","gridstyle").apply();

            SharedPreferences prefagt = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE);
            SharedPreferences.Editor editoragt = prefagt.edit();
            editoragt.putString("liveappplayer1","liveexoplayer1").apply();

            SharedPreferences sharedPreferencesffff = getSharedPreferences("playerPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editorffff = sharedPreferencesffff.edit();
            editorffff.putString("appplayer","vodexoplayer").apply();

            SharedPreferences sharedpasss = getSharedPreferences("Preferences", MODE_PRIVATE);
            SharedPreferences.Editor editpass = sharedpasss.edit();
            // Default parental PIN. It is read back further down into AppConstants.parentalPin.
            editpass.putString("portalpass","0000").apply();

            SharedPreferences sharedPreferencesnew = getSharedPreferences("home_prefs_3094", MODE_PRIVATE);
            SharedPreferences.Editor editornew = sharedPreferencesnew.edit();
            editornew.putString("home_pref_2024", "good").apply();

            SharedPreferences preppp = getSharedPreferences("MainScreenPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editoppp = preppp.edit();
            editoppp.putString("stbmainscreen","stbmainscreengrid").apply();
        }

        AppConstants.defaultSelection=-1;

        isDestroyed = false;



        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        try {
            // The first address is used whether DeviceIdentity returns one or several. An empty
            // array throws inside the try, and macId then keeps its empty default.
            final String[] macIds = DeviceIdentity.getMacAddresses(HomeActivity.this);
            if (macIds.length > 1) {
                macId = macIds[0];
            } else {
                macId = macIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceInfo =AppConstants.appVersion+"_"+android.os.Build.VERSION.SDK_INT + "_ibo_" + android.os.Build.MODEL;
        }catch (Exception e){
            e.printStackTrace();
        }
        macIdText.setText(macId);

        // Shows the stored login beside the MAC address: the PIN in PIN mode, which is the
        // default, otherwise the username. A stored value of 'no' means nothing is saved, so the
        // field is left blank.
        SharedPreferences authPref = getSharedPreferences("mainAppPref", MODE_PRIVATE);
        String isUsernameOrPin = authPref.getString("isUsernameOrPin", "PIN_TYPE");
        if (isUsernameOrPin.equals("PIN_TYPE")) {
            SharedPreferences sharedPref = this.getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
            String userpinget = sharedPref.getString("loguserpin", "no");
            if (userpinget.equals("no")) {
                pinText.setText("");
            } else {
                pinText.setText(userpinget);
            }
        }else{
            SharedPreferences sharedPref = this.getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
            String userpinget = sharedPref.getString("usernameauth", "no");
            if (userpinget.equals("no")) {
                pinText.setText("");
            } else {
                pinText.setText(userpinget);
            }
        }

        SharedPreferences s_portlpass = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Copied into AppConstants so other code can read the PIN without opening these
        // preferences.
        String portalPass = s_portlpass.getString("portalpass","0000");
        AppConstants.parentalPin=portalPass;

        IntentFilter filterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, filterScreenOn);

        // Both timers are posted only after every device field above is filled, and being posted
        // they run after onCreate returns.
        new Handler().postDelayed(internetCheckRunnable,500);
        new Handler().postDelayed(timezoneRunnable,15000);

        try{
            Intent intent=getIntent();
            if(intent!=null) {
                Bundle bundle = intent.getExtras();
                if(bundle!=null){
                    String fourkplayer = bundle.getString("playlist", "");
                    if (fourkplayer != null && !fourkplayer.isEmpty()) {
                        fourkplayer.equals("yes");
                    }
                }else{
                    Log.d("HomeActivity", "onCreate: bundle null");
                }
            }else{
                Log.d("HomeActivity", "onCreate: intent null");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // These stores are created once per process and reused when home is created again.
        if(AuthStore.instance==null){
            AuthStore.instance = new AuthStore(this);
        }

        if(SettingStore.instance==null){
            SettingStore.instance = new SettingStore(this);
        }

        // Each new home instance gets new database helpers.
        liveDbHelper=new CategoryDatabase(this);
        channelDbHelper =new ChannelDatabase(this);

        // When the user brings back the status or navigation bar, tablets hide the bars again
        // after 2 s. Other devices leave them visible.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility&View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isTablet){
                                hideSystemUi(HomeActivity.this);
                            }
                        }
                    },2000);
                }
            }
        });
    }

    /**
     * Loads the drawable by resource id with Glide, skipping both the memory and the disk cache,
     * and sets it as the root layout's background once it is ready. If the load fails, is cleared,
     * or throws while it is set up, the background becomes the plain colorSettingBackground color
     * instead.
     */
    public void setBackgroundImage(final int backregpass) {
        try {
            Glide.with(this).load(backregpass).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Drawable res = (Drawable) resource;
                    backgroundLayout.setBackground(res);
                }
                @Override
                public void onLoadCleared(Drawable errorDrawable){
                    backgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    backgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder){}
            });
        } catch (Exception e) {
            try {
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception ef) {
                ef.printStackTrace();
            }
        }
    }

    /**
     * Request 7777 returns from SettingActivity and reapplies the background, which may have
     * changed there. Request 79 returns from the unknown-sources settings screen opened by
     * installApk, and the install is then tried again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch (requestCode) {
            case 7777:
                try {
                    SharedPreferences backPref = getSharedPreferences("backgroundPref", MODE_PRIVATE);
                    String backpref = backPref.getString("backgroundis", "back116");
                    int backreso=getResources().getIdentifier(backpref, "drawable", getPackageName());
                    setBackgroundImage(backreso);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 79:
                Log.d("HomeActivity", "onActivityResult: called ");
                installApk();
                break;
        }
    }

    /**
     * Lets a background thread schedule HomeDataRunnable, which then runs on the UI thread with
     * this activity.
     */
    public class UiThreadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                HomeActivity.this.runOnUiThread(new HomeDataRunnable(HomeActivity.this));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Phone path to live TV. If live categories are already in memory, the screen opens at once.
     * Otherwise it shows the indicator and starts the chain of categories followed by streams,
     * passing the screen type along as pass, for example 'live'.
     */
    public void openLive(String pass){
        try {
            if(!ChannelCategory.categoryCache.isEmpty()){
                openLiveScreen(pass);
            }else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_live_categories");
                loadLiveCategoryStreams(pass);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If movie groups are cached, it opens the TV or tablet movies screen, or the mobile screen on
     * phones. Otherwise it starts the chain of VOD categories followed by streams, and loadMovies
     * then fills DataStore.movies.
     */
    public void openMovies(){
        try {
            if (!ChannelGroup2.groupCache.isEmpty()) {
                Intent moviesIntent;
                if (isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                    moviesIntent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                    startActivity(moviesIntent);
                }else if(isTablet){
                    moviesIntent = new Intent(HomeActivity.this, MoviesOneActivity.class);
                    startActivity(moviesIntent);
                }else {
                    moviesIntent = new Intent(HomeActivity.this, MoviesMobileActivity.class);
                    startActivity(moviesIntent);
                }

            } else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_vod_categories");
                loadMovies();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as openMovies, for series: cached categories open TvSeriesOneActivity on TV and
     * tablet or TvSeriesMobileActivity on phones, and an empty cache starts the chain of
     * categories followed by series.
     */
    public void openSeries(){
        try {
            if (!SeriesCategory.categoryCache.isEmpty()) {
                Intent seriesIntent;
                if (isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                    seriesIntent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                    startActivity(seriesIntent);
                }else if(isTablet){
                    seriesIntent = new Intent(HomeActivity.this, TvSeriesOneActivity.class);
                    startActivity(seriesIntent);
                }else {
                    seriesIntent = new Intent(HomeActivity.this, TvSeriesMobileActivity.class);
                    startActivity(seriesIntent);
                }
            } else {
                showConnecting();
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_series_categories");
                loadSeriesList();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The type 'catchup' opens the catch-up screen. Any other type goes to the TV-box player
     * chooser on TV and tablet devices, or to the mobile player chooser on phones.
     */
    public final void openLiveScreen(String type) {
        try {
            if (type.equals("catchup")){
                Intent catchUpIntent = new Intent(HomeActivity.this, CatchUpTvActivity.class);
                startActivity(catchUpIntent);
            }else if (isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                SharedPreferences prefs1 = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE);
                String playerget1 = prefs1.getString("Livemainscreen", "Livescreenclassic");
                if (playerget1.equals("Livescreenclassic")) {
                    openTvBoxPlayer();
                }else {
                    openTvBoxPlayer();
                }
            }else if(isTablet){
                SharedPreferences prefs1 = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE);
                String playerget1 = prefs1.getString("Livemainscreen", "Livescreenclassic");
                if (playerget1.equals("Livescreenclassic")) {
                    openTvBoxPlayer();
                }else {
                    openTvBoxPlayer();
                }
            }else {
                SharedPreferences prefs1 = getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE);
                String playerget1 = prefs1.getString("Livemainscreen", "Livescreenclassic");
                if (playerget1.equals("Livescreenclassic")) {
                    openLivePlayer();
                }else {
                    openLivePlayer();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles three storage permission requests. After a grant, 1192 does nothing, 4123 downloads
     * apkUrl and 1122 downloads AppConstants.fallbackApkUrl. After a denial, a toast appears only
     * when the system would still show a rationale, so a permanent 'don't ask again' denial stays
     * silent.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1192) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 4123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A new task is needed for each download, since an AsyncTask can execute only
                // once. Storing it in downloadTask lets the dialog's Cancel button reach it.
                downloadTask = new DownloadApkTask(HomeActivity.this);
                downloadTask.execute(apkUrl);
            } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 1122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadTask = new DownloadApkTask(HomeActivity.this);
                downloadTask.execute(AppConstants.fallbackApkUrl);
            } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads an APK over HTTP while a progress dialog is shown, saves it as app.apk in the
     * download folder of external storage and starts installApk when the file is complete. The
     * result string reports the outcome to onPostExecute.
     */
    public class DownloadApkTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public Context context;

        /**
         * context is the owner of the progress dialog and of the failure toast.
         */
        public DownloadApkTask(Context context) {
            this.context = context;
        }
        /**
         * After cancel(true), AsyncTask calls this instead of onPostExecute, so this is where the
         * dialog is dismissed on that path.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk "+ e.getLocalizedMessage());
            }
        }

        /**
         * Uses only url[0]. It returns 'shut' when the server sends no length, null on any
         * exception, and the download directory on success, including a download cut short by
         * Cancel.
         */
        @Override
        public String doInBackground(String... url) {
            String downldcode=null;
            try {

                URL myDwnUrl = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection) myDwnUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int fileLength = connection.getContentLength();

                // A length of -1 means the server sent none. Percentages cannot be computed
                // without it, so the download is refused and onPostExecute shows the failure
                // toast.
                if (fileLength == -1) {
                    return "shut";
                }

                // Kept in a field so installApk, including its retry through request code 79, can
                // find the file.
                downloadDir = Environment.getExternalStorageDirectory() + "/download/";
                Log.d("app Path", downloadDir);

                File filePath = new File(downloadDir);
                filePath.mkdirs();

                // The file always has the fixed name app.apk, and each download replaces the
                // previous one.
                File myAPK = new File(filePath, "app.apk");
                if (myAPK.exists()) {
                    myAPK.delete();
                }

                // download the file
                FileOutputStream fos = new FileOutputStream(myAPK);
                InputStream is = connection.getInputStream();

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                // isCancelled is checked on each 1 KB chunk, so the loop ends soon after Cancel.
                // The partial file is left in place and installation is skipped.
                while ((count = is.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    // The percent is computed in long arithmetic: 500,000 of 2,000,000 bytes gives
                    // 50,000,000 / 2,000,000 = 25.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) (total * 100 / fileLength));
                    // writing data to file
                    fos.write(data, 0, count);
                }
                fos.close();
                is.close();

                // The installer is started directly from this background thread, before
                // onPostExecute runs.
                if (!isCancelled()){
                    installApk();
                }


                return downloadDir;

            } catch (Exception e) {
                downldcode=null;
            }
            return downldcode;
        }

        /**
         * Runs on the UI thread before the download starts. It shows a horizontal 0–100 progress
         * dialog that back and outside touches cannot close; only its Cancel button can, and that
         * button also cancels downloadTask.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.downloading_application));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadTask.cancel(true);
                }
            });
            try{
                progressDialog.show();
            }catch (Exception m){

            }
            super.onPreExecute();
        }

        /**
         * Each value is the whole-number percent published in the loop above.
         */
        @Override
        public void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Dismisses the dialog and shows a failure toast for a null, 'null', empty or 'shut'
         * result. A successful result shows nothing here, because installation has already
         * started.
         */
        @Override
        public void onPostExecute(String downldcode) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception p) {
                Log.d("Bala", "Exception in on post execute . "+ p.getLocalizedMessage());
            }
            if (downldcode == null || downldcode.equalsIgnoreCase("null") || downldcode.isEmpty() || downldcode.equals("shut")){
                Toast.makeText(context, getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The folder, ending in a slash, that holds app.apk. It stays empty until a download has
     * reached the path step.
     */
    public String downloadDir = "";
    /**
     * Opens the system installer for app.apk. On Android 8 and above, if this app may not install
     * packages, it opens the unknown-sources settings page with request 79 and returns, and
     * onActivityResult calls this method again. Android 7.x and the versions below 7.0 each build
     * their own intent. Exceptions are only logged.
     */
    public final void installApk() {
        try{
            Log.d("HomeActivity", "installApkProgramatically: "+downloadDir);
            Intent intentvl=new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse(String.format("package:%s", getPackageName())));
            Intent install;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                Log.d("HomeActivity", "installApkProgramatically: called0");
                boolean b=getPackageManager().canRequestPackageInstalls();
                if(!b){
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    this.startActivityForResult(intentvl,79);
                    return;
                }else {
                    Log.d("HomeActivity", "installApkProgramatically: called2");
                    // The authority is the package name plus '.provider', and it must match a
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri apkUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".provider", new File(downloadDir + "app.apk"));
                    install = new Intent(Intent.ACTION_VIEW, apkUri);
                    install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // On Android 7.0 and 7.1, file URIs cannot be shared with other apps. This branch
                // builds a FileProvider URI with a fixed authority string, grants read access,
                // starts the installer itself and returns.
                Intent intents = new Intent(Intent.ACTION_VIEW);
                intents.setDataAndType(FileProvider.getUriForFile(HomeActivity.this, "com.calretec.link4k.provider",
                        new File(downloadDir + "app.apk")),
                        "application/vnd.android.package-archive");
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intents, 0);
                return;
            }
            else{
                // Below Android 7.0, a plain file URI is still accepted by the installer.
                Uri path = Uri.fromFile(new File(downloadDir, "app.apk"));
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(path, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Reached from the Android 8+ branch once install permission is granted, and from the
            // branch below 7.0.
            startActivityForResult(install, 0);
        } catch (Exception e) {
            Log.i("HomeActivity", "" + e.getMessage());
        }
    }

    /**
     * Categories shared by the two save tasks. SaveLiveCategoriesTask rebuilds the list, and
     * SaveLiveChannelsTask reads it to write one channel table per category.
     */
    public Vector<Category2> channelList = new Vector<>();

    /**
     * Parses the live streams JSON and writes the channels of each real category to its own table,
     * then opens the live screen. Parse or database errors are only printed, and the screen opens
     * anyway.
     */
    public class SaveLiveChannelsTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... files) {
            try {
                JSONArray jArray2 = new JSONArray(files[0]);
                int newccta=0;
                // Each stream object goes to Channel2.fromJson with a running 1-based number, so
                // the first object gets 1 and the tenth gets 10.
                for (int l = 0; l < jArray2.length(); l++) {
                    newccta=newccta+1;
                    Channel2 channelItem = Channel2.fromJson(jArray2.getJSONObject(l),newccta);
                }

                if(channelList !=null){
                    for (int i = 0; i < channelList.size(); i++) {
                        publishProgress(getResources().getString(R.string.saving_live_channels_of_cat) + (i + 1) + "/" + channelList.size() + ")");
                        // The Favourite and History entries have no table of their own and are
                        // skipped.
                        if(!channelList.get(i).id.equals("Favourite") && !channelList.get(i).id.equals("History")) {
                            String tName=AppConstants.serverUrl + "_" + channelList.get(i).id.replace(" ", "").trim();
                            SharedPreferences prefs121 = getSharedPreferences("SortManagementPref", MODE_PRIVATE);
                            String sourtedOr=prefs121.getString(tName,"");
                            // A saved sort order for this table in SortManagementPref means the
                            // stored order must survive. Only channels whose names are not yet in
                            // the table are appended, so a new channel whose name is already
                            // stored is skipped.
                            if (sourtedOr!=null && !sourtedOr.isEmpty()) {
                                Log.d("HomeActivity", "sort applied in: "+sourtedOr+" "+channelList.get(i).id);
                                Vector<String> chchId = channelDbHelper.loadChannelNames(tName);
                                Vector<Channel2> channel2Vector=channelList.get(i).channelItems;
                                for(Channel2 channel2 : channel2Vector){
                                    if (chchId.contains(channel2.name)){
                                    }else{
                                        channelDbHelper.insertChannel(channel2,tName);
                                    }
                                }
                            } else {
                                // When no sort is saved, the table is emptied and rewritten in
                                // server order.
                                channelDbHelper.clearChannels(tName);
                                channelDbHelper.insertChannels(channelList.get(i).channelItems,tName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onProgressUpdate(String... progress) {
            setLoadingText(progress[0]);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                hideConnecting();
                openLiveScreen("live");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the live categories JSON into channelList and stores it in the category database under
     * the current server URL. Once done, it requests the live streams.
     */
    public class SaveLiveCategoriesTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... files) {
            try {
                channelList.clear();
                // Two local entries are placed first, with numbers 1 and 2, ahead of every server
                // category.
                channelList.add(new Category2("Favourite", "Favourite","0",1));
                channelList.add(new Category2("History", "History","0",2));

                JSONArray jArray = new JSONArray(files[0]);
                // Server categories are numbered from 3 upward: the first gets 3 and the fifth
                // gets 7.
                int newcat=2;
                int y = jArray.length();
                for (int i = 0; i < y; i++) {
                    // For 12 categories, the third step shows the saving text followed by '3/12)'.
                    publishProgress(getResources().getString(R.string.saving_live_cat) + (i + 1) + "/" + y + ")");
                    newcat=newcat+1;
                    Category2 categories = Category2.fromJson(jArray.getJSONObject(i),newcat);
                    channelList.add(categories);
                }
                if(liveDbHelper!=null){
                    liveDbHelper.insertCategories(channelList,AppConstants.serverUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onProgressUpdate(String... progress) {
            setLoadingText(progress[0]);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Next step in the chain: it sets the form fields for the live streams action
                // before loadLiveChannels queues the request that reads them.
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_live_streams");
                setLoadingText(getResources().getString(R.string.loading_live_tv_channel));
                loadLiveChannels(HomeActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Chooses the phone live player from liveappplayer1, ignoring case: 'liveandroidplayer1' opens
     * the Ijk screen, 'liveexoplayer1', the default, opens the Exo screen, and any other value
     * opens the VLC screen.
     */
    public final void openLivePlayer(){
        try {
            SharedPreferences preferences = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE);
            String playerget = preferences.getString("liveappplayer1", "liveexoplayer1");
            Intent playerIntent=null;
            if (playerget.equalsIgnoreCase("liveandroidplayer1")) {
                playerIntent = new Intent(HomeActivity.this, IjkMobileTvSectionActivity.class);
                startActivity(playerIntent);
            }else if (playerget.equalsIgnoreCase("liveexoplayer1")) {
                playerIntent = new Intent(HomeActivity.this, ExoMobileChannelsActivity.class);
                startActivity(playerIntent);
            }else {
                playerIntent = new Intent(HomeActivity.this, VlcMobileLivePlayerActivity.class);
                startActivity(playerIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as openLivePlayer, but it opens the TV-box versions of the Ijk, Exo and VLC
     * players.
     */
    public final void openTvBoxPlayer(){
        try {
            SharedPreferences preferences = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE);
            String playerget = preferences.getString("liveappplayer1", "liveexoplayer1");
            Intent playerIntent=null;
            if (playerget.equalsIgnoreCase("liveandroidplayer1")) {
                playerIntent = new Intent(HomeActivity.this, TvBoxIjkNormalTvPlayerActivity.class);
                startActivity(playerIntent);
            }else if (playerget.equalsIgnoreCase("liveexoplayer1")) {
                playerIntent = new Intent(HomeActivity.this, TvBoxExoNormalTvPlayerActivity.class);
                startActivity(playerIntent);
            }else{
                playerIntent = new Intent(HomeActivity.this, TvBoxVlcNormalTvPlayerActivity.class);
                startActivity(playerIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First step of the movies chain: it POSTs the form in requestParams and adds each returned
     * group to DataStore.movies unless it is hidden, then asks for the VOD streams. A parse error
     * stops the chain with the indicator still visible, while a network error hides it.
     */
    public final void loadMovies() {
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Vector hiddenCategories = new CategoryBlockStore(HomeActivity.this).getEntries("movieptable");
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        ChannelGroup2 movieGroup = ChannelGroup2.fromJson(jArray.getJSONObject(i));
                        if (!(hiddenCategories.contains(AppConstants.serverUrl + movieGroup.name))) {
                            DataStore.movies.add(movieGroup);
                        }
                    }
                    // The fields for the next action are set before loadVodStreams queues its
                    // request, because that request reads requestParams when it is sent.
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_streams");
                    loadVodStreams(HomeActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
            }
        }) {
            // Declares the body as URL-encoded form data for the server.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            // Copies requestParams at send time. A null map returns null, and Volley then sends no
            // body.
            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;
                else {
                    HashMap<String, String> params = new HashMap<>();
                    for (String key : requestParams.keySet()) {
                        params.put(key, requestParams.get(key));
                    }
                    return params;
                }
            }
        };
        // 10 s timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits 10 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Live TV version of the chain used by openLive: it keeps the categories not hidden under
     * 'catptable' in DataStore.favorites, then asks for the live streams and passes pass along.
     */
    public final void loadLiveCategoryStreams(final String pass) {
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Vector hiddenCategories = new CategoryBlockStore(HomeActivity.this).getEntries("catptable");
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        ChannelCategory liveCategory = ChannelCategory.fromJson(jArray.getJSONObject(i));
                        if (!(hiddenCategories.contains(AppConstants.serverUrl + liveCategory.name))) {
                            DataStore.favorites.add(liveCategory);
                        }
                    }
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_live_streams");
                    loadLiveStreams(HomeActivity.this, pass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;
                else {
                    HashMap<String, String> params = new HashMap<>();
                    for (String key : requestParams.keySet()) {
                        params.put(key, requestParams.get(key));
                    }
                    return params;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Static so callbacks can start it with only an activity reference. HomeFormRequest supplies
     * the form, and HomeDataCallback receives the streams along with pass.
     */
    public static void loadLiveStreams(HomeActivity iptvDemoActivity, final String pass) {
        RequestQueue queue = Volley.newRequestQueue(iptvDemoActivity);
        Request<String> stringRequest = new HomeFormRequest(iptvDemoActivity, Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new HomeDataCallback(iptvDemoActivity, pass), new HomeVolleyErrorListener(iptvDemoActivity));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Series version of the chain: it keeps the categories not hidden under 'seriesptable' in
     * DataStore.series, then requests the 'get_series' action through loadSeriesStreams.
     */
    public final void loadSeriesList() {
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Vector hiddenCategories = new CategoryBlockStore(HomeActivity.this).getEntries("seriesptable");
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        SeriesCategory seriesList = SeriesCategory.fromJson(jArray.getJSONObject(i));
                        if (!(hiddenCategories.contains(AppConstants.serverUrl + seriesList.name))) {
                            DataStore.series.add(seriesList);
                        }
                    }
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_series");
                    loadSeriesStreams(HomeActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
                Log.e("mylog", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;
                else {
                    HashMap<String, String> params = new HashMap<>();
                    for (String key : requestParams.keySet()) {
                        params.put(key, requestParams.get(key));
                    }
                    return params;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public static void loadSeriesStreams(HomeActivity iptvDemoActivity) {
        RequestQueue queue = Volley.newRequestQueue(iptvDemoActivity);
        // Method 1 is Volley's POST. TvSeriesLoadListener receives the series list.
        Request<String> stringRequest = new HomeFormRequest2(iptvDemoActivity, 1, AppConstants.baseUrl + AppConstants.apiPath, new TvSeriesLoadListener(iptvDemoActivity), new VolleyErrorListener(iptvDemoActivity));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public static void loadLiveChannels(HomeActivity iptvDemoActivity) {
        RequestQueue queue = Volley.newRequestQueue(iptvDemoActivity);
        // Runs after SaveLiveCategoriesTask has set the 'get_live_streams' fields.
        // ExecuteTaskCallback receives the response.
        Request<String> stringRequest = new HomeRequest2(iptvDemoActivity, 1, AppConstants.baseUrl + AppConstants.apiPath, new ExecuteTaskCallback(iptvDemoActivity), new HomeErrorListener2(iptvDemoActivity));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public static void loadVodStreams(HomeActivity iptvDemoActivity) {
        RequestQueue queue = Volley.newRequestQueue(iptvDemoActivity);
        // Last step of the movies chain. HomeResponseListener receives the VOD streams.
        Request<String> stringRequest = new HomeRequest(iptvDemoActivity, Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new HomeResponseListener(iptvDemoActivity), new HomeErrorListener(iptvDemoActivity));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * TV and tablet path to live TV. It opens the screen from cached data when it can; otherwise
     * it deletes the category database and fetches everything again. If liveDbHelper is null, the
     * click does nothing.
     */
    public void loadLiveTv(){
        try {
            if (liveDbHelper != null) {
                SharedPreferences prefs_sort = getSharedPreferences("sortContentPreferences", MODE_PRIVATE);
                String condition = prefs_sort.getString("contenttype", "loadallinone");
                // && binds tighter than ||, so the check reads (stored categories and mode not
                // 'loadonruntime') or labels already in memory. In 'loadonruntime' mode with empty
                // labels, it always loads again.
                if (!(liveDbHelper.loadCategories(AppConstants.serverUrl).isEmpty()) && !condition.equals("loadonruntime") || !(Category2.labelCache.isEmpty())) {
                    openLiveScreen("live");
                } else {
                    try {
                        Context dbContext = liveDbHelper.context;
                        if (dbContext != null) {
                            // Deleting the database by name empties it before the new categories
                            // are stored.
                            dbContext.deleteDatabase("LiveTvCatDB11");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showConnecting();
                    setLoadingText(getResources().getString(R.string.loading_live_tv_categories));
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_live_categories");
                    loadLiveCategories();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches live categories with the form set by loadLiveTv and passes the raw JSON to
     * SaveLiveCategoriesTask, which parses it off the UI thread. A network error only hides the
     * indicator.
     */
    public final void loadLiveCategories() {
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, AppConstants.baseUrl + AppConstants.apiPath, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    new SaveLiveCategoriesTask().execute(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideConnecting();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestParams == null) return null;
                else {
                    HashMap<String, String> params = new HashMap<>();
                    for (String key : requestParams.keySet()) {
                        params.put(key, requestParams.get(key));
                    }
                    return params;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * POSTs the device fields from postInfo to a decoded endpoint. It uses Volley's default retry
     * policy and ignores the response; errors are only logged.
     */
    public final void fetchEpgData() {
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            final String epg_dec=WeatherTask.decryptAes("KqagD2E13BB1rmDGCzc4pkq8s0mw3tLhRGyjzkiT8zQ=","connecting_indic".getBytes());
            final String day_dec=WeatherTask.decryptAes("XHR0nrSQSXbagbZNKaPM9vA8ILyQj-fdxD7Fu7cwDIY=","umanhasdayofweek".getBytes());
            String REQUEST = epg_dec + day_dec;
            final StringRequest request = new StringRequest(1, REQUEST, new Response.Listener<String>() {
                @Override
                public void onResponse(String msg) {
                    // The reply is cast and then dropped; nothing reads it.
                    String response = (String) msg;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("mylog", "Volley error : " + error);
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    if (requestParams == null) return null;
                    else {
                        HashMap<String, String> params = new HashMap<>();
                        for (String key : requestParams.keySet()) {
                            params.put(key, requestParams.get(key));
                        }
                        return params;
                    }
                }
            };

            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
