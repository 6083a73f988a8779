/*
 * Shows a channel's catch-up programme guide, with a list of days and, beside it, the archived
 * programmes of the selected day, and plays a chosen programme. onCreate picks one of three
 * layouts (TV, tablet, phone), wires the two lists and posts a form request. The response fills
 * allListings, copies it into SharedState.selected, sorts EpgEntry.dayNames and preselects the
 * last day. Changing day filters SharedState.selected into listings, the list behind whichever
 * programme adapter was built, and then notifies that adapter. D-pad selection waits for a 500 ms
 * quiet period in dayLoadPoller, while a click filters at once, and clicking a programme builds a
 * timeshift stream URL and opens IjkVideoPlayerActivity.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.adapter.EpgListingMobileAdapter;
import app.adapter.EpgListingTvAdapter;

import app.ui.AppConstants;
import app.ui.EpgListingAdapter;
import app.ui.LocaleContextWrapper;
import app.ui.SharedState;

import app.model.EpgEntry;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgListingsActivity extends AppCompatActivity {
    /**
     * Backing list of the one programme adapter created in loadEpgData; it is cleared and refilled
     * in place, so the adapter is notified after each change rather than rebuilt.
     */
    public Vector<EpgEntry> listings = new Vector<>();

    public ArrayAdapter<String> dayAdapter;
    /**
     * Form fields for the guide request, filled in onCreate before loadEpgData runs and copied out
     * again by the request's getParams.
     */
    public HashMap<String,String> requestParams;
    public String selectedDay;
    public String logo = "";
    public String channelId;
    public ListView dayList;
    public ListView catchupProgramList;
    public RelativeLayout loadingLayout;
    public boolean isTablet;
    public RelativeLayout topLayout;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public EpgListingTvAdapter tvProgramAdapter;
    public EpgListingMobileAdapter mobileProgramAdapter;
    public EpgListingAdapter tabletProgramAdapter;
    public ImageView sampleImage;
    /**
     * Quiet-period state: lastSelectTime is the uptime of the latest day selection, dayLoadDone
     * stops dayLoadPoller from reposting once it has loaded, and a visible sampleImage marks a
     * poll as pending.
     */
    public long lastSelectTime;
    public boolean dayLoadDone;
    /**
     * Index into EpgEntry.dayNames of the day whose programmes listings should hold.
     */
    public int selectedPosition;
    /**
     * False until the day list has reported its first selection; onItemSelected ignores that first
     * event.
     */
    public boolean selectionReady;
    /**
     * Minutes placed in the timeshift URL, derived from the clicked programme's length.
     */
    public int timeshiftOffsetMinutes;

    // Loads the programs of the selected day once the day selection has been still for 500 ms.
    public Runnable dayLoadPoller=new Runnable() {
        @Override
        public void run() {
            try{
            // More than 500 ms must pass. With selections at 0 and 300 ms and polls about every
            // 100 ms, the poll near 800 ms sees exactly 500 and waits, and the one near 900 ms
            // loads.
            if(SystemClock.uptimeMillis() - lastSelectTime > 500){
                // Set before loading so no further poll is posted; onItemSelected clears it when a
                // new wait starts.
                dayLoadDone=true;
                sampleImage.setVisibility(View.GONE);

                try{

                    // Reads selectedPosition as it is now, not as it was when the poll was posted,
                    // so the load follows the last selection made during the wait.
                    selectedDay = EpgEntry.dayNames.get(selectedPosition);
                    Log.d("EpgListingsActivity", "onItemClick: "+selectedDay);

                    listings.clear();

                    for (int i = 0; i< SharedState.selected.size(); i++) {
                        // The start time is split at the space and its date part, read as
                        // yyyy-MM-dd, is reformatted as "dd MMMM yyyy" so it can equal a day name;
                        // the month name follows the default locale. A parse failure jumps to the
                        // catch with listings only partly filled.
                        String arr[] = SharedState.selected.get(i).startTime.split(" ");

                        SimpleDateFormat formt = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = formt.parse(arr[0]);
                        formt=new SimpleDateFormat("dd MMMM yyyy");
                        arr[0]=formt.format(date);

                        if(arr.length==0)
                            continue;
                        if(!arr[0].equals(EpgEntry.dayNames.get(selectedPosition)))
                            continue;

                        listings.add(SharedState.selected.get(i));
                    }

                    // Only the adapter matching this TV/tablet/phone branch exists, so the branch
                    // order must stay the same as in loadEpgData; otherwise a null adapter is
                    // called and the exception ends in the catch.
                    if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                        tvProgramAdapter.notifyDataSetChanged();
                    else if(isTablet)
                        tabletProgramAdapter.notifyDataSetChanged();
                    else
                        mobileProgramAdapter.notifyDataSetChanged();

                    catchupProgramList.invalidate();
                    // Moves to the first programme of the newly loaded day.
                    catchupProgramList.setSelection(0);


                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }else{
                // Reposts itself every 100 ms until the quiet period has passed, unless a load has
                // already completed.
                if(!dayLoadDone)
                    new Handler().postDelayed(dayLoadPoller,100);
            }}catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Entries of this channel that have an archive. They are rebuilt from the guide response and
     * then copied into SharedState.selected, which every day filter reads.
     */
    public Vector<EpgEntry> allListings = new Vector<>();

    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isTablet= getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("EpgListingsActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);

        // The TV test comes before the tablet flag, so a TV that also has the tablet resource flag
        // gets the TV layout. loadEpgData and both day handlers repeat this order.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
            setContentView(R.layout.activity_epg_listings_tv);
        else if(isTablet)
            setContentView(R.layout.activity_epg_listings);
        else
            setContentView(R.layout.activity_epg_listings_mobile);

        isTablet= getResources().getBoolean(R.bool.isTablet);
        // Tablets also hide the action bar and the system UI, while phones only go fullscreen and
        // keep the screen on.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try{
            topLayout=findViewById(R.id.top_relative_layout);

            // Loads the background image asynchronously; if the load fails or is cleared, the
            // layout falls back to a plain colour.
            Glide.with(EpgListingsActivity.this)
                    .load(R.drawable.back1133)
                    .into(new CustomTarget<Drawable>() {
                           @Override
                           public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                               topLayout.setBackground((Drawable) resource);
                           }

                           @Override
                           public void onLoadCleared(Drawable placeholder) {
                               topLayout.setBackgroundColor(ContextCompat.getColor(EpgListingsActivity.this, R.color.colorSettingBackground));
                           }

                           @Override
                           public void onLoadFailed(Drawable error) {
                               topLayout.setBackgroundColor(ContextCompat.getColor(EpgListingsActivity.this, R.color.colorSettingBackground));
                           }

                           @Override
                           public void onLoadStarted(Drawable placeholder) {

                           }
                       });
        }catch (Exception e){
            // If Glide throws while the load is being set up, the same fallback colour is applied
            // directly.
            topLayout.setBackgroundColor(ContextCompat.getColor(EpgListingsActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        loadingLayout = findViewById(R.id.loading_layout);
        listings.clear();
        sampleImage=findViewById(R.id.sample_img);

        selectionReady=false;

        dayList = findViewById(R.id.day_list);
        catchupProgramList = findViewById(R.id.catchup_program_list);

        // D-pad right moves focus from the day list to the top of the programme list. Returning
        // false still lets the list handle the key itself.
        dayList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                    try{
                        catchupProgramList.setSelection(0);
                        catchupProgramList.requestFocus();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                return false;
            }
        });

        // D-pad left returns focus to the day list, also without consuming the key.
        catchupProgramList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                    try{
                        dayList.requestFocus();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                return false;
            }
        });

        // The launching intent must carry a "chid" extra, the stream id sent to the server; "logo"
        // is optional and defaults to an empty string.
        channelId = getIntent().getExtras().getString("chid");
        logo = getIntent().getExtras().containsKey("logo") ? getIntent().getExtras().getString("logo") : "";

        // A click loads its day at once, with the same filtering as dayLoadPoller but without the
        // wait.
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try{

                    // Stored so that a pending debounced poll also loads the clicked day, unless
                    // another selection follows.
                    selectedPosition=position;
                    selectedDay = EpgEntry.dayNames.get(position);
                    Log.d("EpgListingsActivity", "onItemClick: "+selectedDay);

                    listings.clear();

                    for (int i = 0; i< SharedState.selected.size(); i++) {
                        String arr[] = SharedState.selected.get(i).startTime.split(" ");

                        SimpleDateFormat formt = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = formt.parse(arr[0]);
                        formt=new SimpleDateFormat("dd MMMM yyyy");
                        arr[0]=formt.format(date);

                        if(arr.length==0)
                            continue;
                        if(!arr[0].equals(EpgEntry.dayNames.get(selectedPosition)))
                            continue;

                        listings.add(SharedState.selected.get(i));
                    }

                    if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                        tvProgramAdapter.notifyDataSetChanged();
                    else if(isTablet)
                        tabletProgramAdapter.notifyDataSetChanged();
                    else
                        mobileProgramAdapter.notifyDataSetChanged();

                    catchupProgramList.invalidate();
                    catchupProgramList.setSelection(0);


                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    Log.d("EpgListingsActivity", "onItemSelected: catList called...");

                    // The first selection event only sets selectionReady and loads nothing; each
                    // later one starts the wait or extends it.
                    if(selectionReady) {
                        selectedPosition=position;

                        // A visible sampleImage means a poll is already pending, so only its timer
                        // is pushed back.
                        if(sampleImage.getVisibility()==View.VISIBLE) {
                            lastSelectTime=SystemClock.uptimeMillis();
                        } else{
                            // Otherwise a new wait begins: dayLoadDone is reset so the poller
                            // keeps reposting, and the image stays shown until the load.
                            dayLoadDone=false;
                            new Handler().postDelayed(dayLoadPoller,100);
                            lastSelectTime=SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    selectionReady=true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        catchupProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes listings, so listings must hold exactly what the adapter shows.
                EpgEntry ee = listings.get(position);

                try{
                    String startDateString = ee.startTime;
                    String stopDateString = ee.endTime;

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The times are the server's: read in the device's zone, a programme across its
                    // daylight-saving change would get the wrong length.
                    formatter.setTimeZone(TimeZone.getTimeZone(AppConstants.timeZoneId));

                    Date start = formatter.parse(startDateString);
                    Date end = formatter.parse(stopDateString);
                    // The offset is the programme length in minutes once whole days are
                    // subtracted; a 90-minute programme gives 5,400,000 ms and an offset of 90.
                    long diff = end.getTime() - start.getTime();
                    diff -= ((int)(diff / 86400000L)) * 86400000;
                    diff -= ((int)(diff / 86400000L)) * 3600000;
                    timeshiftOffsetMinutes = (int) diff / 60000;

                    // A start time of "yyyy-MM-dd 20:05:00" becomes the path segment
                    // "yyyy-MM-dd:20-05".
                    String arr[] = ee.startTime.split(" ");
                    String arr2[] = arr[1].split(":");
                    String date = arr[0]+":"+arr2[0]+"-"+arr2[1];

                    // The path is the base URL, "/timeshift/", the user name, the password, the
                    // offset minutes, the start segment and the channel id with ".ts".
                    String catchUrl=  AppConstants.baseUrl+"/timeshift/"+ AppConstants.username+"/"+ AppConstants.password+"/"+timeshiftOffsetMinutes+"/"+date+"/"+channelId+".ts";

                    // Extras for the player: description and duration are sent empty and isTv is
                    // "yes".
                    Intent intent = new Intent(EpgListingsActivity.this, IjkVideoPlayerActivity.class);
                    intent.putExtra("url", catchUrl);
                    intent.putExtra("logo", logo);
                    intent.putExtra("description", "");
                    intent.putExtra("duration", "");
                    intent.putExtra("name",ee.title);
                    intent.putExtra("isTv","yes");
                    // onActivityResult reacts to every result, whatever the request code.
                    startActivityForResult(intent, 7645);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        catchupProgramList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try{

                    EpgEntry ee = listings.get(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            // Cleared before the request because the response sorts this shared list and shows it
            // as the days.
            EpgEntry.dayNames.clear();

            try{
                // The loading layout stays visible until either the response listener or the error
                // listener hides it.
                if(loadingLayout!=null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            requestParams = new HashMap<String, String>();
            requestParams.clear();
            requestParams.put("username", AppConstants.username);
            requestParams.put("password", AppConstants.password);
            requestParams.put("action", "get_simple_data_table");
            requestParams.put("stream_id", channelId);

            loadEpgData();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the guide request on a new Volley queue. Both listeners run later on the main thread,
     * so onCreate returns before any data is shown.
     */
    public final void loadEpgData(){
        RequestQueue requestQueue= Volley.newRequestQueue(this);

        Request<String> jsonArrayRequest=new StringRequest(Request.Method.POST,
                AppConstants.baseUrl+"/player_api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            try{
                                if(loadingLayout!=null) {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            JSONObject resp=new JSONObject(response);

                            JSONArray jsoncatArray=resp.getJSONArray("epg_listings");

                            // Keeps only entries whose has_archive is the string "1"; an empty
                            // array leaves allListings as it was.
                            if(jsoncatArray.length()>0){
                                allListings.clear();
                                for(int j=0;j<jsoncatArray.length();j++){
                                    if(jsoncatArray.getJSONObject(j).getString("has_archive").equals("1"))
                                        allListings.add(EpgEntry.fromJson(jsoncatArray.getJSONObject(j)));
                                }
                            }

                            if(allListings!=null) {
                                SharedState.selected.clear();
                                // The entries are added while holding SharedState.lock.
                                synchronized (SharedState.lock) {
                                    SharedState.selected.addAll(allListings);
                                }
                            }

                            // Days are ordered by DateStringComparator, and the last index in that
                            // order is the one preselected below.
                            Collections.sort(EpgEntry.dayNames, new DateStringComparator());

                            // The day list shows dayNames directly through an ArrayAdapter, with a
                            // row layout for each device kind.
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                                dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big_tv, EpgEntry.dayNames);
                            else if(isTablet)
                                dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big, EpgEntry.dayNames);
                            else
                                dayAdapter = new ArrayAdapter(EpgListingsActivity.this, R.layout.text_item3big_mobile, EpgEntry.dayNames);

                            dayList.setAdapter(dayAdapter);

                            try {
                                if(EpgEntry.dayNames!=null && !EpgEntry.dayNames.isEmpty()){
                                    int sz=EpgEntry.dayNames.size()-1;
                                    dayList.requestFocus();
                                    dayList.setSelection(sz);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Fills listings with the programmes of that last day, matching dates
                            // the same way dayLoadPoller does.
                            for (int i = 0; i< SharedState.selected.size(); i++) {
                                String arr[] = SharedState.selected.get(i).startTime.split(" ");

                                SimpleDateFormat formt = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = formt.parse(arr[0]);
                                formt=new SimpleDateFormat("dd MMMM yyyy");
                                arr[0]=formt.format(date);

                                if(arr.length==0)
                                    continue;
                                if(EpgEntry.dayNames==null || EpgEntry.dayNames.isEmpty())
                                    continue;
                                int sz=EpgEntry.dayNames.size()-1;
                                if(!arr[0].equals(EpgEntry.dayNames.get(sz)))
                                    continue;

                                listings.add(SharedState.selected.get(i));
                            }

                            // The programme adapter is created only here, over listings; later day
                            // changes only notify it.
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                                tvProgramAdapter=new EpgListingTvAdapter(listings,EpgListingsActivity.this);
                                catchupProgramList.setAdapter(tvProgramAdapter);
                            }else if(isTablet){
                                tabletProgramAdapter=new EpgListingAdapter(listings,EpgListingsActivity.this);
                                catchupProgramList.setAdapter(tabletProgramAdapter);
                            }else{
                                mobileProgramAdapter=new EpgListingMobileAdapter(listings,EpgListingsActivity.this);
                                catchupProgramList.setAdapter(mobileProgramAdapter);
                            }

                            try {
                                if(listings!=null && !listings.isEmpty()){
                                    int sz=listings.size()-1;
                                    catchupProgramList.requestFocus();
                                    // Preselects the last programme of the day and focuses the
                                    // programme list.
                                    catchupProgramList.setSelection(sz);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            if(loadingLayout!=null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        // On error only the loading layout is hidden, and both lists stay empty.
                        error.printStackTrace();
                    }
                }){
            @Override
            public Map<String, String> getParams(){
                // Returning null sends the POST without form parameters.
                if (requestParams==null)
                    return null;

                // Each call builds a fresh copy of requestParams.
                Map<String, String> params = new HashMap<String, String>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params=new HashMap<>();

                // The form content type matches the encoded parameters from getParams.
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };

        // 10 s timeout, with the arguments 1 and 1f passed to DefaultRetryPolicy. Caching is turned
        // off.
        int socketTimeout = 10000;
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1f));
        jsonArrayRequest.setShouldCache(false);

        // Each call to loadEpgData creates a new queue.
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Resources and strings are then read through the context that LocaleContextWrapper.wrap
        // returns.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On tablets, returning from the player hides the system UI again, as onCreate does.
        if(isTablet)
            HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
