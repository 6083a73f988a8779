/*
 * Plays one video stream, usually an episode of a series, in an IjkVideoView with its own overlay
 * controls, seek preview and resume prompt. onCreate reads the intent extras and, for series from
 * the playlist, copies the season's episodes out of DataStore. It then calls playChannel, which
 * sets the URI with fixed request headers. onPrepared starts playback, collects the audio tracks
 * and may offer to resume from a position stored in RecentDatabase. Two runnables refresh the
 * clock and the progress bar until isStopping is set. D-pad left and right add up a seek offset
 * that seekRunnable applies after a second without key presses. When an episode ends, the position
 * is saved and the activity restarts itself for the next episode.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.DialogDismissListener;
import app.ui.DismissAndFinishClickListener;
import app.ui.LocaleContextWrapper;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

import app.util.ProgressCalculator;

/**
 * Registers itself on videoView in onCreate for error, completion and prepared callbacks, so those
 * three overrides drive the playback flow.
 */
public class IjkSeriesMobilePlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener
{

   
	/**
	 * Replaced by the "series" string list extra when the intent carries one.
	 */
	public List<String> seriesNames = new ArrayList<String>();
	public IjkVideoView videoView;
	public MediaController mediaController;
	/**
	 * Assigned only inside the info listener once video rendering starts; the track switch in
	 * onInfo reads it.
	 */
	public IjkMediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, captured just before the stream is reloaded for a new
	 * audio track; onPrepared seeks back to it.
	 */
	public int resumePosition;
	/**
	 * Set by the track picker and never cleared here, so every later prepare in this instance
	 * seeks to resumePosition and reselects pendingAudioTrack.
	 */
	public boolean shouldSeekOnPrepare;

	
	/**
	 * Read from the display and snapped to 1080 or 720 when close; the video view is sized from
	 * HomeActivity's values instead.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public TextView currentTimeText;
	public TextView totalTimeText;
	public TextView vodNameText;
	public ImageView logoView;
	public LinearLayout vodLayout;

	public RelativeLayout upperLayout;
	public LinearLayout controlsLayout;
	public ImageView playButton;
	public ImageView playPauseImg;
	public IndicatorSeekBar progressBar;
	public TextView dateTimeText;
	public ProgressCalculator progressCalculator;
	public String url;
	
	public LinearLayout seekLayout;
	public TextView seekText;
	/**
	 * Seek offset in seconds built up by D-pad right in steps of 10, while seekBackwardSeconds
	 * goes down in steps of 10 and stays negative; a press in one direction zeroes the other, and
	 * seekRunnable zeroes both.
	 */
	public int seekForwardSeconds;
	public int seekBackwardSeconds;
	/**
	 * Uptime in milliseconds of the most recent seek key; seekRunnable waits until more than 1000
	 * ms have passed since it.
	 */
	public long lastKeyTime;
	/**
	 * Exactly one of these two flags is set while a seek is pending, and it tells seekRunnable
	 * which offset to apply.
	 */
	public boolean seekForward;
	public boolean seekBackward;
	public TextView resolutionText;
	/**
	 * Holds saved playback positions keyed by playingName; saveProgress writes them and onPrepared
	 * reads them.
	 */
	public RecentDatabase recentDb=null;
	public ImageView livePoster;
	/**
	 * Set by saveProgress and onDestroy; once true, the clock and progress runnables stop posting
	 * themselves again.
	 */
	public boolean isStopping;

	/**
	 * Audio track languages in track order, rebuilt at each rendering start. A repeated language
	 * shows up twice in this list, but the map keeps only the later index, so choosing either
	 * entry selects the later track.
	 */
	public ArrayList<String> languages = new ArrayList<String>();
	public HashMap<String, Integer> trackIndexByLanguage = new HashMap<>();
	/**
	 * Track index chosen in the picker; the info listener selects it after the reload.
	 */
	public int pendingAudioTrack;

	/**
	 * Series name shown on screen; it is the key in SeriesDatabase and the prefix of playingName.
	 */
	public String orgName;
	
	public boolean isM3uSeries;
	/**
	 * Filled in onCreate only for playlist series: seasons from every DataStore key, and episodes
	 * plus an identical allEpisodes copy from the current season.
	 */
	public Vector<SeasonItem> seasons = new Vector<SeasonItem>();
	public Vector<EpisodeItem> episodes = new Vector<EpisodeItem>();
	public Vector<EpisodeItem> allEpisodes = new Vector<EpisodeItem>();
	
	/**
	 * Index into episodes taken from the "epPos" extra; playNextEpisode moves it forward.
	 */
	public int episodePos;
	/**
	 * Key for the recent-position store, built as orgName, then season number, then episode title;
	 * for example "Show", 2 and "Ep 5" give "Show2Ep 5".
	 */
	public String playingName;
	public int seasonNumber;
	public String resumeKey;


	public SeriesDatabase seriesDb;
	
	/**
	 * Defaults to "vod"; onCompletion only moves to the next episode when this is "series".
	 */
	public String contentType;
	
	/**
	 * True from onCreate until the first onPrepared has run the resume lookup, so a reload after
	 * pause or a track change does not prompt again.
	 */
	public boolean resumeCheckPending;
	/**
	 * Set by onError and cleared by playChannel; a completion that follows an error does not
	 * advance to the next episode.
	 */
	public boolean hasError;
	
	// handler for refreshing progress and hiding controls
	public Handler handler = new Handler();
	
	// on key down event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		
		// The first Back only hides visible controls; a second one opens the exit dialog. Both
		// paths return true, so the default Back handling never finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(controlsLayout.getVisibility()==View.VISIBLE){
				
				ImageView bgimg=(ImageView) findViewById(R.id.sample100_img);
				bgimg.setVisibility(View.GONE);
				
				controlsLayout.setVisibility(View.GONE);
				
				return true;
			}
			
			try {
				Dialog dialog = new Dialog(this);

				LayoutInflater inflater = getLayoutInflater();

				// Any failure while building or showing the dialog is logged, and the key is still
				// consumed.
				View exit_dialog = inflater.inflate(R.layout.exit_player_dialog, null);
				Button btn_dismiss = (Button) exit_dialog.findViewById(R.id.exit_ok_button);
				Button btn_dismiss1 = (Button) exit_dialog.findViewById(R.id.exit_cancel_button);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(exit_dialog);
				
				try{
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				}catch(Exception ee){
					ee.printStackTrace();
				}
				
				btn_dismiss.setOnClickListener(new DismissAndFinishClickListener(this, dialog));

				btn_dismiss1.setOnClickListener(new DialogDismissListener(this, dialog));

				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu is swallowed so it has no effect during playback.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Up and down only reveal the controls and restart the five-second hide timer, then
			// fall through to super.
			Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
			showControls();
			scheduleControlsHide();

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// The matching key-up is consumed in onKeyUp, so a single press toggles only once.
			togglePlayPause();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

			// Each left press moves the offset down 10 s from the current position; for example at
			// 95 000 ms, three presses give -30 and a preview of 65 000 ms.
			seekForwardSeconds = 0;
			seekForward = false;
			seekBackward = true;
			showControls();
			if(progressBar!=null){
				progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
			}
			// While the overlay is already showing, a press only updates the preview; the first
			// press also shows the overlay and starts seekRunnable polling.
			if (seekLayout.getVisibility() == View.VISIBLE) {
				lastKeyTime = SystemClock.uptimeMillis();
				seekBackwardSeconds = seekBackwardSeconds - 10;

				long seekTime = (long) videoView.getCurrentPosition() + seekBackwardSeconds * 1000;
				// Previews at or below zero are shown as 0:00 with progress 0; for example at 15
				// 000 ms, two presses give -5 000 ms, which displays as 0:00.
				if (seekTime > 0) {
					// update existing view
					seekText.setText(progressCalculator.formatTime(seekTime)
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));

					int progress = progressCalculator.progressPercent(seekTime, videoView
							.getDuration());
					progressBar.setProgress(progress);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(seekTime));

					currentTimeText.setText("" + progressCalculator.formatTime(seekTime));

				} else {
					// update existing view
					seekText.setText("0:00" + " / "
							+ progressCalculator.formatTime(videoView.getDuration()));
					progressBar.setProgress(0);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
					currentTimeText.setText("0:00");
				}
			} else {
				// Clearing seekApplied lets seekRunnable keep posting itself every 100 ms until
				// the keys go quiet.
				seekApplied = false;
				new Handler().postDelayed(seekRunnable, 100);
				

				lastKeyTime = SystemClock.uptimeMillis();
				seekLayout.setVisibility(View.VISIBLE);
				seekBackwardSeconds = seekBackwardSeconds - 10;

				long seekTime = (long) videoView.getCurrentPosition() + seekBackwardSeconds * 1000;
				if (seekTime > 0) {
					// update existing view
					seekText.setText(progressCalculator.formatTime(seekTime)
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));

					int progress = progressCalculator.progressPercent(seekTime, videoView
							.getDuration());
					progressBar.setProgress(progress);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(seekTime));

					currentTimeText.setText("" + progressCalculator.formatTime(seekTime));

				} else {
					// update existing view
					seekText.setText("0:00" + " / "
							+ progressCalculator.formatTime(videoView.getDuration()));
					progressBar.setProgress(0);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
					currentTimeText.setText("0:00");
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Mirror of the left branch: each press adds 10 s, and the preview is capped at the
			// duration.
			seekBackwardSeconds = 0;
			seekForward = true;
			seekBackward = false;
			showControls();
			if(progressBar!=null){
				progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
			}
			if (seekLayout.getVisibility() == View.VISIBLE) {
				lastKeyTime = SystemClock.uptimeMillis();
				seekForwardSeconds = seekForwardSeconds + 10;
				// if seekForwardSeconds is within time then proceed
				long seekTime = (long) videoView.getCurrentPosition() + seekForwardSeconds * 1000;
				// Past the end the preview shows the duration and progress 100; for example at 590
				// 000 ms of 600 000, two presses reach 610 000, which is capped.
				if (seekTime <= videoView.getDuration()) {
					// update existing view
					seekText.setText(progressCalculator.formatTime(seekTime)
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));

					int progress = progressCalculator.progressPercent(seekTime, videoView
							.getDuration());
					progressBar.setProgress(progress);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(seekTime));
					currentTimeText.setText("" + progressCalculator.formatTime(seekTime));

				} else {
					// update existing view

					seekText.setText(progressCalculator.formatTime(videoView
							.getDuration())
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));
					progressBar.setProgress(100);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(videoView
							.getDuration()));
					currentTimeText.setText("" + progressCalculator.formatTime(videoView
							.getDuration()));

				}
			} else {
				seekApplied = false;
				new Handler().postDelayed(seekRunnable, 100);
				
				
				lastKeyTime = SystemClock.uptimeMillis();
				seekLayout.setVisibility(View.VISIBLE);
				seekForwardSeconds = seekForwardSeconds + 10;
				// if seekForwardSeconds is within time then proceed
				long seekTime = (long) videoView.getCurrentPosition() + seekForwardSeconds * 1000;
				if (seekTime <= videoView.getDuration()) {
					// update existing view
					seekText.setText(progressCalculator.formatTime(seekTime)
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));

					int progress = progressCalculator.progressPercent(seekTime, videoView
							.getDuration());
					progressBar.setProgress(progress);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(seekTime));
					currentTimeText.setText("" + progressCalculator.formatTime(seekTime));

				} else {
					// update existing view

					seekText.setText(progressCalculator.formatTime(videoView
							.getDuration())
							+ " / "
							+ progressCalculator.formatTime(videoView
									.getDuration()));
					progressBar.setProgress(100);
					progressBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(videoView
							.getDuration()));
					currentTimeText.setText("" + progressCalculator.formatTime(videoView
							.getDuration()));

				}
			}
		}

		// D-pad keys reach here after being handled, so the default handling still sees them; Back
		// and Menu returned earlier.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refreshes the date and time label every 20 s until isStopping; an exception skips the next
	 * post, which ends the refreshing.
	 */
	public Runnable clockRunnable =  new Runnable(){
		public void run() {
			try{
		        Calendar cal = Calendar.getInstance();
		        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
		        if(dateTimeText!=null) {
					dateTimeText.setText(sdf.format(cal.getTime()) + " | " + sdf1.format(cal.getTime()));
				}
				if(!isStopping) {
					new Handler().postDelayed(clockRunnable, 20000);
				}
			}catch(Exception ee){
				Log.d("PlayerLog", "Exception in setTime");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ijk_series_mobile_player);

		// The tablet resource flag chooses the fuller system UI hiding, which also hides the
		// action bar; other devices get only the fullscreen and keep-screen-on flags.
		if (getResources().getBoolean(R.bool.isTablet)) {
			// Do tablet lyout things
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().getDecorView().setSystemUiVisibility(8);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			HomeActivity.hideSystemUi(this);
		}
		else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}


		progressBar=(IndicatorSeekBar) findViewById(R.id.progressBar);

		playPauseImg=(ImageView)findViewById(R.id.play_pause_img);
		playPauseImg .setImageResource(R.drawable.pauseplay);

		upperLayout=(RelativeLayout) findViewById(R.id.player_upper_layout);
		controlsLayout=(LinearLayout) findViewById(R.id.player_controls_layout);
		playButton=(ImageView) findViewById(R.id.btnply);

		currentTimeText=(TextView) findViewById(R.id.songCurrentDurationLabel);
		totalTimeText=(TextView) findViewById(R.id.songTotalDurationLabel);
		
		seekLayout=(LinearLayout) findViewById(R.id.forward_backward_layout);
		seekLayout.setVisibility(View.GONE);
		
		seekText=(TextView) findViewById(R.id.sec_forward);
		
		resolutionText=(TextView) findViewById(R.id.channel_resolution);
		
		vodLayout =(LinearLayout) findViewById(R.id.vod_layout);
		
		livePoster=(ImageView) findViewById(R.id.live_poster);
		
		
		seekForwardSeconds=0;
		seekBackwardSeconds=0;
		seekForward=false;
		seekBackward=false;
		
		resumeCheckPending=true;
		
		orgName="";
		
		String baseUrl = AppConstants.baseUrl;
		
		// Initialize the player page
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d("ExoMoviesMobilePlayerA", "metrics density: " + metrics.density);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenHeight =  wm.getDefaultDisplay().getHeight();
		Log.d("ExoMoviesMobilePlayerA", "Height: "+screenHeight);
		
		// Heights near the common sizes are snapped, for example 1200 to 1080 and 768 to 720;
		// values outside both ranges stay as read.
		if(screenHeight>1000 && screenHeight<1400){
			screenHeight=1080;
		}else if(screenHeight>650 && screenHeight<800){
			screenHeight=720;
		}
		
		screenWidth =  wm.getDefaultDisplay().getWidth();
		Log.d("ExoMoviesMobilePlayerA", "Width: "+screenWidth);
		// Widths are snapped the same way, for example 1900 to 1920 and 1300 to 1280.
		if(screenWidth>1850 && screenWidth<2000){
			screenWidth=1920;
		}else if(screenWidth>1200 && screenWidth<1350){
			screenWidth=1280;
		}
		videoView = (IjkVideoView) findViewById(R.id.movie);
		
		
		
		DisplayMetrics metrics1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
				.getLayoutParams();
		
		// The size uses HomeActivity's screen values times the density; for example 1920 at
		// density 1.5 gives 2880 px.
		params.width = (int) (HomeActivity.screenWidth * metrics1.density);
		
		params.height = (int) (HomeActivity.screenHeight * metrics1.density);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;
		videoView.setLayoutParams(params);
		// No built-in controller is attached; the overlay layouts and key handlers act as the
		// controls.
		videoView.setMediaController(null);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);

		videoView.setOnPreparedListener(this);
		
		videoView.requestFocus();
		
		try {
			dateTimeText = (TextView) findViewById(R.id.vod_date_time);

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
			dateTimeText.setText(sdf.format(cal.getTime())+" | "+sdf1.format(cal.getTime()));
			// The label is filled at once, and clockRunnable takes over after 20 s.
			new Handler().postDelayed(clockRunnable, 20000);

		}catch(Exception ee){
			ee.printStackTrace();
		}



		if(recentDb==null){
			recentDb = new RecentDatabase(this);
		}

		seriesDb= new SeriesDatabase(this);
		
		// If the intent has no extras, getExtras() is null and the exception is caught, so
		// episodePos, seasonNumber and isM3uSeries keep their defaults of 0, 0 and false.
		try{
			if(getIntent().getExtras().containsKey("vivaCatId")) {
				String channelName = getIntent().getExtras().getString("vivaCatId");
			}
			if(getIntent().getExtras().containsKey("vivaChId")) {
				int channelNo = getIntent().getExtras().getInt("vivaChId");
			}
			
			if(getIntent().getExtras().containsKey("cmd")) {
				String channelCmd = getIntent().getExtras().getString("cmd");
			}
			
			if(getIntent().getExtras().containsKey("epPos")) {
				int categoryNo = getIntent().getExtras().getInt("epPos");
				episodePos = categoryNo;
			}
			
			if(getIntent().getExtras().containsKey("seasonNo")) {
				int categoryNo = getIntent().getExtras().getInt("seasonNo");
			}
			
			if(getIntent().getExtras().containsKey("seasonNameNumberIs")) {
				int categoryNo = getIntent().getExtras().getInt("seasonNameNumberIs");
				seasonNumber = categoryNo;
			}

			if(getIntent().getExtras().containsKey("series")) {
				seriesNames = getIntent().getExtras().getStringArrayList("series");
				int size = seriesNames.size();
			}
			// A missing "isM3uSeries" extra reads as false, so the episode list is not built.
			isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
		}catch(Exception e){
			e.printStackTrace();
		}
		

		logoView =(ImageView) findViewById(R.id.player_vod_logo);
		vodNameText =(TextView) findViewById(R.id.player_vod_name);
		
		url = getIntent().getStringExtra("url");
		int mId = getIntent().getIntExtra("vId",0);
		
		String description=getIntent().getStringExtra("description");
		
		if(getIntent().getExtras().containsKey("name")) {
			playingName = getIntent().getStringExtra("name");;
		}else{
			playingName="";
		}

		if(getIntent().getExtras().containsKey("orgName")) {
			vodNameText .setText(getIntent().getStringExtra("orgName"));
			orgName = getIntent().getStringExtra("orgName");
		}else{
			vodNameText .setText("");
			orgName ="";
		}
		
		if(getIntent().getExtras().containsKey("vodOrSeries")) {
			contentType = getIntent().getStringExtra("vodOrSeries");;
		}else{
			contentType = "vod";
		}

		Log.d("ExoMoviesMobilePlayerA", "onCreate: "+ episodePos);
		try{
			// Live channels show only the poster loaded from "logo"; everything else shows the
			// series panel with the logo or a placeholder.
			if(getIntent().getExtras().containsKey("isTv")){
				livePoster.setVisibility(View.VISIBLE);
				vodLayout.setVisibility(View.GONE);
				String logoUrl = getIntent().getExtras().getString("logo");
				Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal).into(livePoster);
			}else{
				livePoster.setVisibility(View.GONE);
				vodLayout.setVisibility(View.VISIBLE);
				if(getIntent().getExtras().containsKey("logo")) {
					String logoUrl = getIntent().getExtras().getString("logo");
					Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1).into(logoView);
				}else{
					Glide.with(this).load(R.drawable.placeholderblue1).into(logoView);
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
		try {
			if (isM3uSeries) {

				// Clearing first keeps the lists free of duplicates. If seasonNumber has no
				// DataStore entry, data is null, the exception is caught and both lists stay
				// empty.
				episodes.clear();
				allEpisodes.clear();

				SeasonData data = DataStore.channelsById.get(seasonNumber);
				for (int i = 0; i < data.episodes.size(); i++) {
					episodes.add(data.episodes.get(i));
					allEpisodes.add(data.episodes.get(i));
				}

				seasons.clear();
				// One SeasonItem per DataStore key, carrying that season's count.
				for (int sId : DataStore.channelsById.keySet()) {
					seasons.add(new SeasonItem(sId, DataStore.channelsById.get(sId).count));
				}

			}
		}catch(Exception ee){
			ee.printStackTrace();
		}

		
		try{
			if(isM3uSeries){
				// An episodePos outside the list throws here; the exception is caught and
				// playingEpisode stays null.
				playingEpisode=episodes.get(episodePos).title;
			}
			Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: "+playingEpisode);
		}catch(Exception ee){
			ee.printStackTrace();
		}

		indicatorHideCount=0;
		// Counting 0 through 5, hideIndicatorRunnable runs six times, at 100 ms and then every 50
		// ms.
		new Handler().postDelayed(hideIndicatorRunnable, 100);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ImageView bgimg=(ImageView) findViewById(R.id.sample100_img);
				bgimg.setVisibility(View.GONE);
			}
		}, 1000);



		// Must exist before playChannel and before progressRunnable first runs, because the key
		// handlers and the refresh use it to format times.
		progressCalculator = new ProgressCalculator();


		playChannel(url, true);

		progressBar.setProgress(0);
		progressBar.setMax(100);
		// Starts the 500 ms refresh loop on the shared handler; hideControlsRunnable is posted on
		// that handler too.
		handler.postDelayed(progressRunnable, 500);
		scheduleControlsHide();

		progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {

				// Only drags by the user seek. The progress plus one is turned into a position
				// against the current duration, and the label is capped at the duration.
				if(seekParams.fromUser) {
					long duration = videoView.getDuration();
					Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.progress);
					int position = progressCalculator.toPosition(seekParams.progress + 1, duration);
					videoView.seekTo(position);
					duration = videoView.getDuration();
					long cTime = videoView.getCurrentPosition();
					totalTimeText.setText("" + progressCalculator.formatTime(duration));
					if ((cTime) > duration)
						currentTimeText.setText("" + progressCalculator.formatTime(duration));
					else
						currentTimeText.setText("" + progressCalculator.formatTime(cTime));
				}

			}
			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

			}
		});

		getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(
									int visibility) {
							}
						});


		// With focus turned off for the seek bar, the D-pad keys stay with onKeyDown and its own
		// seek preview.
		progressBar.setFocusable(false);
	};


	/**
	 * Counts runs of hideIndicatorRunnable; it is reset to zero just before the first post.
	 */
	public int indicatorHideCount=0;
	// hides the seek bar indicator a few times while the layout settles
	public Runnable hideIndicatorRunnable= new Runnable() {
		@Override
		public void run() {
			if(progressBar!=null){
				progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
			}
			if(indicatorHideCount<5) {
				new Handler().postDelayed(hideIndicatorRunnable, 50);
			}
			indicatorHideCount++;
		}
	};

	/**
	 * Android calls this before dispatching each key or touch to the activity, so any pending hide
	 * is cancelled before the handlers schedule a fresh one.
	 */
	@Override
	public void onUserInteraction() {
	    
	    super.onUserInteraction();
	    
	    

	    
		handler.removeCallbacks(hideControlsRunnable);
	    	scheduleControlsHide();
	    
	}

	/** Starts playing the given stream with set-top-box request headers. */
	public void playChannel(final String source, boolean onPauseCall) {
		try {
			Log.d("ExoMoviesMobilePlayerA", "playChannel: " + onPauseCall);

			// Cleared for each new stream so that its completion can advance to the next episode.
			hasError = false;

			 String userAgent="Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
			String xUserAgent="Model: MAG254; Link: Ethernet";

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", userAgent);
			headers.put("X-User-Agent", xUserAgent);

			// Created once; show() is overridden to hide, so this controller never appears on
			// screen.
			if (mediaController == null) {
				mediaController = new MediaController(IjkSeriesMobilePlayerActivity.this, true) {
					@Override
					public void show() {
						hide();
					}
				};

				mediaController.hide();

			}

			// Loading continues asynchronously and ends in onPrepared or onError; any exception
			// here is only logged.
			videoView.setVideoURI(Uri.parse(source), headers);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void attachBaseContext(Context newBase) {
		// The base context is passed through LocaleContextWrapper.wrap before any resources are
		// loaded.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}


	// progress refresh state
	public String currentPositionText = "";
	public String durationText = "";

	public Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {

				// Skipped while the seek overlay is visible, so the refresh does not overwrite the
				// seek preview.
				if (seekLayout.getVisibility() == View.VISIBLE) {

				} else {
					long duration = videoView.getDuration();
					long cTime = videoView.getCurrentPosition();
					// A negative duration, as reported before the stream knows its length, is
					// shown as 0.
					if (videoView.getDuration() < 0) {
						duration = 0;
					}

					currentPositionText = "" + progressCalculator.formatTime(cTime);

					durationText = "" + progressCalculator.formatTime(duration);

					totalTimeText.setText("" + durationText);

					// A position past the duration is shown as the duration.
					if ((cTime) > duration)
						currentTimeText.setText(""+ durationText);
					else
						currentTimeText.setText(""+ currentPositionText);
					try {
						if (videoView.getCurrentPosition() != 0) {
							videoView.getCurrentPosition();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Updating progress bar
					int progress = progressCalculator.progressPercent(cTime, duration);
					progressBar.setProgress(progress);

					progressBar.setIndicatorTextFormat("${PROGRESS}" + currentPositionText);
				}
				// Stops posting once isStopping is set; an exception also skips the post and ends
				// the loop.
				if(!isStopping) {
					handler.postDelayed(this, 500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set when seekRunnable applies a seek; while false, each idle check posts seekRunnable again.
	 */
	public boolean seekApplied=false;
	// applies the accumulated seek once no key was pressed for a second
	public Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				long uptime = SystemClock.uptimeMillis();


				// For example, with the last key at 10 000 ms, a run at 10 600 posts again and a
				// run at 11 100 applies the seek.
				if ((uptime-lastKeyTime)>1000) {

					seekApplied = true;

					if (seekText != null) {
						if (seekForward) {
							if (videoView != null) {
								long channelTime = videoView.getCurrentPosition();

								// The offset is still in seconds, so the bound check scales it to
								// milliseconds; the offset itself is converted on the next line.
								if (channelTime + seekForwardSeconds * 1000 <= videoView.getDuration()) {
									// For example, an offset of 30 becomes 30 000, so playback
									// moves from 95 000 to 125 000 ms; a target past the end goes
									// to the duration.
									seekForwardSeconds = seekForwardSeconds * 1000;
									videoView.seekTo((int) (channelTime + seekForwardSeconds));
								} else {
									videoView.seekTo(videoView.getDuration());
								}
							}
						}
						if (seekBackward) {
							if (videoView != null) {
								long channelTime = videoView.getCurrentPosition();

								if (channelTime + seekBackwardSeconds <= videoView.getDuration()) {
									// The negative offset becomes milliseconds and is added to the
									// position; for example -20 from 95 000 ms seeks to 75 000 ms.
									seekBackwardSeconds = seekBackwardSeconds * 1000;
									videoView.seekTo((int) (channelTime + seekBackwardSeconds));
								} else {
									videoView.seekTo(videoView.getDuration());
								}

							}
						}

						// All seek state is reset so that the next arrow press starts a new offset
						// from the new position.
						seekForwardSeconds = 0;
						seekBackwardSeconds = 0;
						seekForward = false;
						seekBackward = false;
						seekLayout.setVisibility(View.GONE);

						if(progressBar!=null){
							progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
						}

						// After the jump the controls reappear and the hide timer is restarted.
						showControls();
						scheduleControlsHide();
					}
				}else{
					if(!seekApplied) {
						new Handler().postDelayed(seekRunnable, 100);
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	};

	public void togglePlayPause(){
		// Pausing shows both overlay layouts with the start icon; resuming hides both and restores
		// the pause icon.
		if (videoView.isPlaying()) {
			if (videoView == null)
				return;
			videoView.pause();
			playPauseImg.setImageResource(R.drawable.startplay);
			playButton.setBackgroundResource(R.drawable.startplay);
			upperLayout.setVisibility(View.VISIBLE);
			controlsLayout.setVisibility(View.VISIBLE);

		} else {
			if (videoView == null)
				return;
			videoView.start();

			playPauseImg.setImageResource(R.drawable.pauseplay);
			playButton.setBackgroundResource(R.drawable.pauseplay);

			upperLayout.setVisibility(View.GONE);
			controlsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps togglePlayPause and logs any exception.
	 */
	public void bigPlayButton(View v) {
		try {
			togglePlayPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title of the episode now playing, set in onCreate for playlist series; saveProgress stores
	 * it in SeriesDatabase.
	 */
	public String playingEpisode;
	public final void playNextEpisode(String focus) {
		try {
			// Past the last episode the index is moved back and nothing happens. For example, with
			// 10 episodes at index 9, it goes to 10 and back to 9.
			if (episodes != null && !episodes.isEmpty()) {
				episodePos++;
				if (episodePos < episodes.size()) {
					// Built as server, "/series/", username, password, then episode id, a dot and
					// the extension; for example id 123 with extension mkv ends in "/123.mkv".
					url = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + episodes.get(episodePos).id + "." + episodes.get(episodePos).extension;
					// The name is briefly set back to the finished episode so saveProgress stores
					// its position under the same key this instance was given.
					playingName = orgName + seasonNumber + playingEpisode;


					Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+playingName);
					try {
						// saveProgress also sets isStopping, which stops this instance's refresh
						// loops before the relaunch.
						saveProgress();
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Now the key for the next episode, passed on as the new instance's "name"
					// extra.
					playingName = orgName + seasonNumber + episodes.get(episodePos).title;

					Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: "+playingName);

					relaunchEpisode(focus, seasonNumber);
				} else {
					episodePos--;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}


	// restarts this activity for the selected episode
	public final void relaunchEpisode(String focus,int seasonNo) {
		try {
			// The new instance rebuilds its episode list from DataStore using "epPos" and
			// "seasonNameNumberIs". finish() closes this one, so only one player stays open.
			Intent intent = new Intent(IjkSeriesMobilePlayerActivity.this, IjkSeriesMobilePlayerActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("description", "");
			
			// The logo comes from this instance's own extras, so every relaunch keeps the same
			// image.
			String logoUrl = getIntent().getExtras().getString("logo");
			intent.putExtra("logo", logoUrl);
			intent.putExtra("name", playingName);
			intent.putExtra("orgName", orgName);
			intent.putExtra("vodOrSeries", "series");
			intent.putExtra("epPos", episodePos);

			intent.putExtra("seasonNameNumberIs", seasonNo);

			intent.putExtra("isM3uSeries", true);

			intent.putExtra("sFocus", focus);

			intent.putExtra("mGenre", "movieGenre");

			intent.putExtra("mYear", "movieYear");
			
			intent.putExtra("series_stream_id", "");
			startActivityForResult(intent, 1002);
			finish();
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	public final void saveProgress() {
		try{

			// Set first, so the periodic runnables stop; call this only when leaving the current
			// episode.
			isStopping = true;

			String paymentName = playingName;
			long channelTime = videoView.getCurrentPosition();
			Log.d("ExoMoviesMobilePlayerA", "back: " + paymentName + " "
					+ channelTime + " "
					+ videoView.getDuration());

			// A negative duration means the length is unknown, so no position is stored.
			if (videoView.getDuration() < 0) {
				Log.d("ExoMoviesMobilePlayerA",
						"saveMovieLastTime: do nothing...");

			} else {


				Vector<String> recents = recentDb.getRecentNames();
				if (recents.contains(paymentName)) {
					Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing "
							+ channelTime);
					// Only positions beyond one minute are saved; for example 45 000 ms is
					// skipped, while 61 000 ms updates an existing entry or inserts a new one with
					// the duration.
					if (channelTime > 60000) {
						recentDb.updateRecentTime(paymentName,
								String.valueOf(channelTime));
					}

				} else {

					if (channelTime > 60000) {
						recentDb.insertRecent(
								paymentName,
								String.valueOf(channelTime),
								String.valueOf(videoView.getDuration()));
						String temp="onKeyDown: add timing "
								+ String.valueOf(channelTime)
								+ " "
								+ String.valueOf(videoView.getDuration());

						Log.d("ExoMoviesMobilePlayerA", temp);

					}
				}
			}

			// Also records the last season and episode title for the series name, whether or not a
			// position was stored.
			if(isM3uSeries){
				saveSeriesEntry(orgName,String.valueOf(seasonNumber), playingEpisode);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Lists the audio track languages collected in onInfo; before rendering starts that list is
	 * empty and so is the dialog.
	 */
	public final void showEpisodeList() {
		try {
			Dialog dialog = new Dialog(this);
			LayoutInflater layoutInflater = getLayoutInflater();
			View audio_dialog = layoutInflater.inflate(R.layout.series_episode_listview, null);

			ListView langListview = (ListView) audio_dialog.findViewById(R.id.series_ep_listview);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(audio_dialog);
			
			try{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch(Exception ee){
				ee.printStackTrace();
			}

			LangAdapter adapter = new LangAdapter(this, R.layout.series_episode_listitems, languages);

			langListview.setAdapter(adapter);


			langListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					try {
						// The current position and the chosen track are saved, and the same URL is
						// reloaded with the same headers; onPrepared then seeks back and the info
						// listener switches the audio track.
						resumePosition = videoView.getCurrentPosition();
						shouldSeekOnPrepare = true;

						// A language with no entry in the map unboxes null and throws; the
						// exception is caught and the dialog is still cancelled.
						pendingAudioTrack = trackIndexByLanguage.get(languages.get(position));
						videoView.stopPlayback();

						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
						headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

						videoView.setAspectRatio(0);
						videoView.setVideoURI(Uri.parse(url), headers);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					dialog.cancel();
				}
			});



			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows one text row per language string, and rows reuse their views through ViewHolder tags.
	 */
	public class LangAdapter extends ArrayAdapter<String> {

		public List<String> items;
		public LayoutInflater inflater;

		public LangAdapter(Context context, int listKey, List<String> listObjects) {
			super(context, listKey, listObjects);
			this.items = listObjects;
			this.inflater = LayoutInflater.from(context);
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.series_episode_listitems, null);

				holder.text = (TextView) convertView.findViewById(R.id.tvtext_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(items.get(position).toString());
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView text;
	}

	/**
	 * Hides only the bottom controls; upperLayout keeps its visibility.
	 */
	public Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			controlsLayout.setVisibility(View.GONE);
		}
	};

	public void showControls(){
		// Acts only when the controls are hidden, so a repeated call does not move focus again.
		if(controlsLayout.getVisibility() == View.GONE){
			controlsLayout.setVisibility(View.VISIBLE);
			progressBar.requestFocus();
		}
	}

	public void scheduleControlsHide(){
		// Earlier posts are not removed here; onUserInteraction removes them before new input is
		// handled.
		handler.postDelayed(hideControlsRunnable, 5000);
	}

	/**
	 * Stores the season and episode per series name, updating an existing entry or inserting a new
	 * one; with no database nothing is written.
	 */
	public final void saveSeriesEntry(String key,String sNo,String epNo) {
		try {
			if(seriesDb!=null) {
				// Check if the series already exists
				if (seriesDb.hasSeries(key)) {
					// Key already exists, update the value
					Log.d("ExoMoviesMobilePlayerA", "update please..."+key+" "+sNo+" "+epNo);
					seriesDb.updateSeason(key, sNo,epNo);
				} else {
					// Key does not exist, insert a new entry
					Log.d("ExoMoviesMobilePlayerA", "add please..."+key+" "+sNo+" "+epNo);
					seriesDb.insertEpisode(key, sNo,epNo);
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Wraps showEpisodeList and logs any exception.
	 */
	public void languageOptions(View v) {

		try {
			showEpisodeList();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		try {
			// A completion after an error does nothing. Otherwise playback stops and, for series
			// content whose intent says it is from the playlist, the next episode starts.
			if (!hasError) {
				hasError = false;
				if (videoView != null) {
					videoView.stopPlayback();
				}
				try {

					if (contentType.equalsIgnoreCase("series") && getIntent().getExtras().containsKey("isM3uSeries")) {
						isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");

						if(isM3uSeries) {
							// The focus tag is carried to the new instance as the "sFocus" extra.
							playNextEpisode("naturalepisode");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}




	// The exit dialog frees the stream here before it finishes the screen.
	public final void releasePlayer() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onDestroy() {

		// Set before stopping, so runnables already queued do not post themselves again.
		isStopping = true;



		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}


	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Flags the failure so that a following completion does not advance, and tells the user
		// with a short toast.
		hasError=true;
		
		try{
			Toast.makeText(this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return false;
	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{

		// Consumes the center key-up that pairs with the toggle in onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			Log.d("ExoMoviesMobilePlayerA", "center button is pressed");

			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * True when onPause stopped the stream; onResume then reloads the URL through playChannel.
	 */
	private boolean stoppedOnPause;

	@Override
	public void onResume(){
		super.onResume();
		// Because resumeCheckPending was cleared by the first prepare, this reload does not show
		// the resume dialog again.
		if(stoppedOnPause){
			stoppedOnPause = false;
			playChannel(url, true);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		try{
			if(videoView!=null) {
				stoppedOnPause = true;
				videoView.stopPlayback();
			}
			// Every pause also reports a stop on a background thread for the URL held in
			// UrlHolderRunnable.
			new StreamCallTask().execute(new Integer[0]);
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		try{
			if(resolutionText!=null) {
				// For example a 1920 by 1080 stream shows as "1920 * 1080".
				String resString = iMediaPlayer.getVideoWidth() + " * " + iMediaPlayer.getVideoHeight();
				resolutionText.setText(resString);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}

		// Setting info listener for fetching language list
		iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what != IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					return true;
				}

				mediaPlayer = (IjkMediaPlayer) mp;
				IjkTrackInfo trackInfo[] = mediaPlayer.getTrackInfo();
				languages.clear();
				trackIndexByLanguage.clear();
				Log.d(
						"ExoMoviesMobilePlayerA",
						"onInfoooo: " + trackInfo.length);
				for (int index = 0; index < trackInfo.length; ++index) {
					Log.d(
							"ExoMoviesMobilePlayerA",
							"onInfo inside: " + trackInfo[index].getLanguage() + " " + trackInfo[index].getTrackType() + " " + trackInfo[index].getInfoInline());
					if (trackInfo[index].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
						languages.add(trackInfo[index].getLanguage());
						trackIndexByLanguage.put(trackInfo[index].getLanguage(), index);
					}
				}
				if (shouldSeekOnPrepare) {

					Log.d("ExoMoviesMobilePlayerA", "onPrepared: on info" + pendingAudioTrack + " " + mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
					// After a track-switch reload, the currently selected audio track is dropped
					// and the chosen one is selected.
					mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
					mediaPlayer.selectTrack(pendingAudioTrack);
				}
				return true;
			}
		});


		Log.d("ExoMoviesMobilePlayerA", "onPrepared: "+resumePosition+" "+videoView.getDuration());
		// The saved position is used only when it is within the new duration and a track switch
		// asked for it; every path starts playback.
		if(resumePosition<= videoView.getDuration()) {
			if(shouldSeekOnPrepare){
				videoView.start();
				videoView.seekTo(resumePosition);
			}else{
				videoView.start();
			}
		}
		else{
			videoView.start();
		}



		scheduleControlsHide();

		// Runs once per instance. A stored position for playingName that fits in the duration
		// pauses playback and offers resume or restart; for example "125000" against 2 400 000 ms
		// shows the dialog.
		if(resumeCheckPending){
			resumeKey =  playingName;
			// Checking whether the recent entry already exists or not
			Vector<String> recents =  recentDb.getRecentNames();
			if(recents.contains(resumeKey)) {
				final String channelTime = recentDb.getRecentTime(resumeKey);

				// The stored time is a string written by saveProgress and is parsed back to
				// milliseconds here.
				int cTime = Integer.parseInt(channelTime);
				Log.d("PlayerLog", "channelTime: "+cTime+" "+videoView.getDuration());



				if(cTime<=videoView.getDuration()) {
					showControls();
					videoView.pause();
					playPauseImg.setImageResource(R.drawable.startplay);

					Dialog dialog = new Dialog(IjkSeriesMobilePlayerActivity.this);
					LayoutInflater inflater = getLayoutInflater();

					View dialog_layout = inflater.inflate(R.layout.app_player_dialog, null);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(dialog_layout);
					
					try{
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					}catch(Exception ee){
						ee.printStackTrace();
					}

					Button btResume= (Button)dialog_layout.findViewById(R.id.dialog_resume);
					Button btStart= (Button)dialog_layout.findViewById(R.id.dialog_start);
					
					// Cancelling the dialog leaves playback paused with the controls shown.
					dialog.setCancelable(true);

					btResume.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try{

								videoView.start();
								upperLayout.setVisibility(View.GONE);
								controlsLayout.setVisibility(View.GONE);
								playPauseImg.setImageResource(R.drawable.pauseplay);
								showControls();
								scheduleControlsHide();
								// Resume seeks to the stored time after starting playback.
								videoView.seekTo(cTime);
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}catch(Exception ee){
								ee.printStackTrace();
							}
						}
					});

					btStart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// Restart deletes the stored entry, so this episode no longer
								// prompts.
								recentDb.deleteRecent(resumeKey);
								videoView.start();
								upperLayout.setVisibility(View.GONE);
								controlsLayout.setVisibility(View.GONE);
								playPauseImg.setImageResource(R.drawable.pauseplay);
								showControls();
								scheduleControlsHide();
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}catch(Exception ee){
								ee.printStackTrace();
							}
						}
					});
					dialog.show();
				}
			}

			// Cleared whether or not a dialog was shown.
			resumeCheckPending=false;
		}

	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
			// When finger touch occurs
			case MotionEvent.ACTION_DOWN:
				try {
					showControls();
					scheduleControlsHide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

			case MotionEvent.ACTION_MOVE:

			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_POINTER_UP:

			case MotionEvent.ACTION_CANCEL:
				break;

			default:
				break;
		}
		return super.onTouchEvent(event);
	}


	/**
	 * Wraps togglePlayPause and logs any exception.
	 */
	public void playPause(View view) {
		try {
			togglePlayPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the stop report off the main thread; its empty result is not used.
	 */
	public class StreamCallTask extends AsyncTask {

		@Override
		public Object doInBackground(Object[] objects) {

			try {
				StreamApi.reportStop(null, null, UrlHolderRunnable.url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

}
