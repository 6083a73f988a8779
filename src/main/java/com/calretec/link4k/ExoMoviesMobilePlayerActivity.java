/*
 * Plays one stream URL full screen with ExoPlayer and draws its own overlay: a seek bar with time
 * labels, a play/pause image, a clock, a resolution label and, for series, an episode grid.
 * onCreate reads the Intent extras, builds the player through initPlayer, picks an HLS, DASH or
 * progressive source from the URL's last path segment, and starts repeating Handler runnables for
 * progress, clock and control hiding; these stop reposting once the released flag is set. Remote
 * keys toggle playback and build up ten-second jumps, which seekRunnable applies after a second
 * with no further key press. Watch positions over one minute go into RecentDatabase and are
 * offered back in a resume dialog on the first rendered frame. When an M3U series episode ends,
 * the activity replaces itself with a new instance for the next episode.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.AppConstants;
import app.ui.DataStore;
import app.ui.DialogDismissClickListener;
import app.ui.ExoPlayerCloseClickListener;
import app.ui.LocaleContextWrapper;
import app.ui.TrustAllHostnameVerifier2;
import app.ui.StreamApi;
import app.ui.TrackOption;
import app.ui.UrlHolderRunnable;

import app.adapter.TrackAdapter;

import app.storage.RecentDatabase;
import app.storage.SeriesDatabase;

import app.model.EpisodeItem;
import app.model.SeasonData;
import app.model.SeasonItem;

import app.util.ProgressCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;

/**
 * Player state lives in public fields, so the static helpers selectTrack and playNextEpisode, the
 * inner adapters and the Handler runnables all read and write the same activity instance.
 */
public class ExoMoviesMobilePlayerActivity extends Activity {

    /**
     * Both labels are written by progressRunnable every half second, by the seek bar listener on
     * user drags, and by the D-pad previews in onKeyDown.
     */
    public TextView songCurrentDurationLabel;
    public TextView songTotalDurationLabel;

    /**
     * Series history store; saveToHistory checks it for null before updating or inserting a row.
     */
    public SeriesDatabase seriesDatabase;
    /**
     * Created in onCreate before progressRunnable first fires at 500 ms, so every formatTime and
     * progressPercent call in the runnables finds it set.
     */
    public ProgressCalculator progressCalculator;

    public SurfaceView surfaceView;
    public SubtitleView subtitleView;
    /**
     * Null before initPlayer and after releasePlayer; the error retry path relies on this to
     * decide whether a fresh player must be built.
     */
    public SimpleExoPlayer player;
    /**
     * Replaced on every initPlayer call; selectTrack and both TrackAdapter instances read it, so
     * track choices always go to the current player's selector.
     */
    public DefaultTrackSelector trackSelector;

    /**
     * controlsLayout being GONE is the state that showControls tests and that the back key checks
     * before it offers the exit dialog; seekLayout being VISIBLE marks a D-pad seek in progress.
     */
    public LinearLayout controlsLayout, seekLayout;
    public RelativeLayout upperLayout;
    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it with the
     * kind of source it built, and onPlayerError reads it to choose which other source type to
     * retry.
     */
    public static String videoType = "videoextractor";
    public ImageView playButton, vodLogo, livePoster;
    /**
     * Set only when the player reaches STATE_READY, as "width x height", for example "1280 x 720".
     */
    public String resolution;
    public TextView resolutionText, dateTimeText, vodName, seekText;
    /**
     * Runs from 0 to 100; progressRunnable and the key previews map media positions onto that
     * range.
     */
    public IndicatorSeekBar seekBar;

    /**
     * Filled only when the Intent carries a "series" list; its focus state gates D-pad seeking in
     * onKeyDown.
     */
    public GridView episodesGrid;
    public LinearLayout vodLayout;
    public ImageView playPauseImage;
    public TrackAdapter audioAdapter, subtitleAdapter;
    /**
     * released stops clockRunnable and progressRunnable from reposting and is set by onDestroy and
     * saveWatchProgress; episodesFocused mirrors the grid's focus; isM3uSeries switches on the
     * season and episode loading.
     */
    public boolean released, episodesFocused, isM3uSeries;

    /**
     * Created with the activity on the main thread; it carries progressRunnable and
     * hideControlsRunnable, so onUserInteraction can cancel a pending hide through this same
     * handler.
     */
    public Handler handler = new Handler();

    /**
     * url is replaced by playNextEpisode before a restart; movieName is the key under which
     * RecentDatabase stores the watch position; playingEpisode is the title of the current M3U
     * episode.
     */
    public String url, vodOrSeries, orgName, movieName, playingEpisode;


    /**
     * forwardSeconds grows by 10 and rewindSeconds falls by 10 per key press, both counted in
     * seconds until seekRunnable scales them; episodePosition indexes episodes and seasonNumber is
     * the DataStore.channelsById key.
     */
    public int forwardSeconds, rewindSeconds, episodePosition, seasonNumber;
    /**
     * forwarding and rewinding record the direction of the pending jump for seekRunnable;
     * askResume limits the resume dialog to the first rendered frame.
     */
    public boolean forwarding, rewinding, askResume;

    /**
     * Static display size after the snapping in onCreate; shared by all instances of the class.
     */
    public static int screenHeight = 0, screenWidth = 0;
    /**
     * Copy of movieName taken at first render; the start-over button deletes the RecentDatabase
     * entry under this key.
     */
    public String resumeKey;

    /**
     * Wires views, reads the Intent extras, loads series data, builds and prepares the player, and
     * starts the periodic runnables; the steps run in this order because the player listeners and
     * runnables read the fields set above them.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_exo_movies_mobile_player);

        // Tablets also hide the action bar and system UI; both branches keep the screen on and use
        // the full-screen window flag.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The view lookups must come before the listeners and runnables below, which touch these
        // fields without null checks.
        seekBar = (IndicatorSeekBar) this.findViewById(R.id.progressBar);
        playPauseImage = (ImageView) this.findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) this.findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) this.findViewById(R.id.player_controls_layout);
        playButton = (ImageView) this.findViewById(R.id.btnply);
        songCurrentDurationLabel = (TextView) this.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) this.findViewById(R.id.songTotalDurationLabel);

        seekLayout = (LinearLayout) this.findViewById(R.id.forward_backward_layout);
        // Starts hidden because its visibility is the signal that a D-pad seek preview is active:
        // progressRunnable skips its update and onKeyDown takes the repeat-press branch while it
        // is VISIBLE.
        seekLayout.setVisibility(View.GONE);
        seekText = (TextView) this.findViewById(R.id.sec_forward);
        resolutionText = (TextView) this.findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) this.findViewById(R.id.vod_layout);
        livePoster = (ImageView) this.findViewById(R.id.live_poster);

        // Resets the seek accumulators and flags so the first D-pad press starts a new jump from
        // zero and the first rendered frame may ask to resume.
        forwardSeconds = 0;
        rewindSeconds = 0;
        forwarding = false;
        rewinding = false;
        askResume = true;
        orgName = "";
        episodesFocused = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float density = metrics.density;
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + density);
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = window.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        // Snaps near-standard heights to a nominal value: 768 becomes 720 and 1200 becomes 1080,
        // while a value such as 900 stays as measured.
        if ((screenHeight > 650) && (screenHeight < 800)) {
            screenHeight = 720;
        } else if ((screenHeight > 1000) && (screenHeight < 1400)) {
            screenHeight = 1080;
        }
        screenWidth = window.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);

        // Width is snapped the same way: 1300 becomes 1280 and 1900 becomes 1920; anything outside
        // both windows is kept.
        if ((screenWidth > 1200) && (screenWidth < 1350)) {
            screenWidth = 1280;
        } else if ((screenWidth > 1850) && (screenWidth < 2000)) {
            screenWidth = 1920;
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        // Subtitles stay hidden until the subtitle dialog picks a track other than the first
        // entry.
        subtitleView.setVisibility(View.GONE);

        // White text with transparent background and window colours, edge type 0 and a null
        // typeface, so only the glyphs are drawn over the video.
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 0, Color.WHITE, null);
        subtitleView.setStyle(captionStyleCompat);

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + screenWidth * 9 / 16);

        // The clock text is set once right away, and clockRunnable then refreshes it every 20
        // seconds until released is set.
        try {
            dateTimeText = this.findViewById(R.id.vod_date_time);
            Calendar cc = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(simpleDateFormat.format(cc.getTime()) + " | " + dateFormat.format(cc.getTime()));
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The recent-positions store must exist before the first rendered frame, where
        // onRenderedFirstFrame looks up the resume time.
        if (recentDatabase == null) {
            recentDatabase = new RecentDatabase(this);
        }
        seriesDatabase = new SeriesDatabase(this);
        episodesGrid = (GridView) this.findViewById(R.id.series_episodes_gridview);
        try {
            // These extras are read inside the try block so that missing extras skip the series
            // setup without stopping the rest of onCreate.
            if (this.getIntent().getExtras().containsKey("vivaCatId")) {
                this.getIntent().getExtras().getString("vivaCatId");
            }
            if (this.getIntent().getExtras().containsKey("vivaChId")) {
                this.getIntent().getExtras().getInt("vivaChId");
            }
            if (this.getIntent().getExtras().containsKey("cmd")) {
                this.getIntent().getExtras().getString("cmd");
            }
            if (this.getIntent().getExtras().containsKey("epPos")) {
                episodePosition = this.getIntent().getExtras().getInt("epPos");
            }
            if (this.getIntent().getExtras().containsKey("seasonNo")) {
                this.getIntent().getExtras().getInt("seasonNo");
            }
            if (this.getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = this.getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            // The "series" extra is a list of display strings shown one per cell in the episode
            // grid.
            if (this.getIntent().getExtras().containsKey("series")) {
                seriesList = this.getIntent().getExtras().getStringArrayList("series");
                seriesList.size();
                EpisodeAdapter adapter = new EpisodeAdapter(ExoMoviesMobilePlayerActivity.this, R.layout.series_player_listitems, seriesList);
                episodesGrid.setAdapter(adapter);

                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });

                // Tracks the grid's focus in episodesFocused so that D-pad left and right switch
                // episodes in the grid instead of seeking while the grid has focus.
                episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            episodesFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            // While the grid has focus the seek bar is redrawn in its focused
                            // state through hideThumb and cleared again on focus loss.
                            episodesGrid.requestFocus();
                            episodesGrid.setSelection(0);
                            seekBar.hideThumb(true);
                            seekBar.invalidate();
                        } else {
                            episodesFocused = false;
                            seekBar.hideThumb(false);
                            seekBar.invalidate();
                        }
                    }
                });
            }

            // Bundle.getBoolean yields false when the key is absent, so playback counts as a plain
            // video unless the extra is sent.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodLogo = this.findViewById(R.id.player_vod_logo);
        vodName = this.findViewById(R.id.player_vod_name);
        // The stream URL is required: the source selection below parses it and reads its last path
        // segment.
        url = this.getIntent().getStringExtra("url");
        videoId = this.getIntent().getIntExtra("vId", 0);
        this.getIntent().getStringExtra("description");
        // Without a "name" extra, movieName is empty, and that empty string is then the resume key
        // used with RecentDatabase.
        if (this.getIntent().getExtras().containsKey("name")) {
            movieName = this.getIntent().getStringExtra("name");
        } else {
            movieName = "";
        }
        if (this.getIntent().getExtras().containsKey("orgName")) {
            vodName.setText(this.getIntent().getStringExtra("orgName"));
            orgName = this.getIntent().getStringExtra("orgName");
        } else {
            vodName.setText("");
            orgName = "";
        }
        // Defaults to "vod"; only the value "series", compared ignoring case, lets the
        // end-of-stream handler advance to the next episode.
        if (this.getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = this.getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrSeries = "vod";
        }
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);
        try {
            // Live content shows only a poster loaded from the "logo" extra and hides the VOD info
            // block; other content shows the VOD block with the logo or a placeholder.
            if (this.getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String url = this.getIntent().getExtras().getString("logo");
                Glide.with(this).load(url).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (this.getIntent().getExtras().containsKey("logo")) {
                    String url = this.getIntent().getExtras().getString("logo");
                    Glide.with(this).load(url).placeholder(R.drawable.placeholderblue1).into(vodLogo);
                } else {
                    Glide.with(this).load(R.drawable.placeholderblue1).into(vodLogo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // For an M3U series, the season's episodes are copied from DataStore.channelsById
            // under the seasonNumber key into both episodes and episodeBackup, and seasons gets
            // one SeasonItem per key with its episode count.
            if (isM3uSeries) {
                // Clearing first keeps the vectors from holding duplicates if this block runs
                // again on the same instance.
                episodes.clear();
                episodeBackup.clear();
                SeasonData sData = DataStore.channelsById.get(seasonNumber);
                for (int j = 0; j < sData.episodes.size(); j++) {
                    episodes.add(sData.episodes.get(j));
                    episodeBackup.add(sData.episodes.get(j));
                }

                seasons.clear();

                Iterator iterator = DataStore.channelsById.keySet().iterator();

                while (iterator.hasNext()) {
                    // The map keys are unboxed to int season numbers; each season entry's count
                    // becomes the SeasonItem episode total.
                    int x = (int) iterator.next();
                    int ep = DataStore.channelsById.get(x).count;
                    seasons.add(new SeasonItem(x, ep));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An episodePosition outside the list throws here and is caught, which leaves
            // playingEpisode null.
            if (isM3uSeries) playingEpisode = episodes.get(episodePosition).title;

            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The counter restarts at zero so hideIndicatorRunnable runs six times in all: once after
        // 100 ms, then five more times 50 ms apart.
        hideIndicatorCount = 0;
        new Handler().postDelayed(hideIndicatorRunnable, 100);
        // The sample image is hidden one second after start; the back key also hides it when it
        // closes the controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sample100_img = (ImageView) findViewById(R.id.sample100_img);
                sample100_img.setVisibility(View.GONE);
            }
        }, 1000);

        progressCalculator = new ProgressCalculator();
        // Clears any previous player before a new one is built; on a fresh activity player is
        // still null, so nothing happens here.
        releasePlayer();
        String url = this.url;
        if (player == null) {
            initPlayer();
        }

        // The HTTP stack for this first attempt is an OkHttpClient built with
        // TrustAllHostnameVerifier2 as its hostname verifier, wrapped by ExoPlayer data source
        // factories; the string argument to the OkHttp factory is the user agent.
        TrustAllHostnameVerifier2 hostnameVerifier = new TrustAllHostnameVerifier2(this);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.hostnameVerifier(hostnameVerifier);
        OkHttpClient client = clientBuilder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client, "drydenting");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);
        // The source type is chosen from the last path segment only, so query strings do not take
        // part; the URL is expected to have at least one path segment.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        MediaSource mediaSource = null;
        // Matches "m3u8", "m3u", "M3U8" or "M3U" anywhere in the segment, so "index.m3u8" selects
        // HLS, while a mixed-case name like "Index.M3u8" falls through to the progressive branch.
        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u") || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            videoType = "hlsvideo";
            DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            factory.setPlaylistParserFactory(playlistParserFactory);
            mediaSource = factory.createMediaSource(Uri.parse(url));
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
            videoType = "dashvideo";
            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
            mediaSource = dashFactory.createMediaSource(Uri.parse(url));
        } else {
            videoType = "mpegvideo";
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            ProgressiveMediaSource progressiveSource = new
                    ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).createMediaSource(Uri.parse(url));
            mediaSource = progressiveSource;
        }
        // The source must be attached before playback is enabled; setPlayWhenReady(true) starts
        // playing once the source is ready.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);


        //we set initial progress and max for our seek bar
        seekBar.setProgress(0);
        // The bar works on a 0 to 100 scale that progressRunnable fills from the player position.
        seekBar.setMax(100);
        //we are calling progress change liistener on our seek bar
        handler.postDelayed(progressRunnable, 500);
        //this method will hide our controls after 5 seconds
        scheduleControlsHide();
        //We are calling on seek change listener which has three methods and through this, when we change the progress of this seek bar, we will forward or backward the track
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekEvent) {
                if (seekEvent.fromUser) {
                    long totalDuration = player.getDuration();
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekEvent.progress);
                    // The bar value runs from 0 to 100 and is shifted by one before conversion;
                    // the seek reacts only to user changes, flagged by seekEvent.fromUser.
                    int currentPos = progressCalculator.toPosition(seekEvent.progress + 1, totalDuration);
                    player.seekTo(currentPos);
                    long totalDuration2 = player.getDuration();
                    long currentDuration2 = player.getCurrentPosition();
                    songTotalDurationLabel.setText("" + progressCalculator.formatTime(totalDuration2));
                    // After a seek the reported position can exceed the duration, so the label is
                    // clamped to the total time.
                    if(currentDuration2>totalDuration2){
                        songCurrentDurationLabel.setText("" + progressCalculator.formatTime(totalDuration2));
                    } else {
                        songCurrentDurationLabel.setText("" + progressCalculator.formatTime(currentDuration2));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(

                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                    }

                });

        // Leaving the bar unfocusable keeps D-pad left and right flowing to onKeyDown, which runs
        // its own ten-second jump logic instead of moving the bar.
        seekBar.setFocusable(false);

        try {
            // Sends the stream-start report off the main thread; any failure to start the task is
            // only logged.
            LinkFetchTask task = new LinkFetchTask();
            // Parameters go in as strings, the video id first and then the url.
            task.execute(String.valueOf(videoId), this.url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background task that reports playback start through StreamApi with the holder URL, the video
     * id and the stream URL; its result is always an empty string and nothing uses it.
     */
    public class LinkFetchTask extends AsyncTask<String, Object, Object> {


        @Override
        public Object doInBackground(String... paramsIs) {
            try {
                // paramsIs[0] is the video id and paramsIs[1] the stream URL, in the order
                // onCreate passes them.
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, paramsIs[0], paramsIs[1]
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Adapter for the episode grid: each String in the list becomes the text of one
     * series_player_listitems cell.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {

        public List<String> movieList;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);
            this.movieList = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when one is given, reading its ViewHolder from the tag so
            // findViewById runs only when a cell is first inflated.
            View v = convertView;
            ViewHolder holder = null;

            if (v == null) {
                holder = new ViewHolder();
                // The layout is inflated without a parent, so the grid applies its own layout
                // parameters to the new cell.
                v = inflater.inflate(R.layout.series_player_listitems, null);

                holder.episodeText = (TextView) v.findViewById(R.id.episode_tv);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            String obj = movieList.get(position);

            holder.episodeText.setText("" + obj.toString());

            return v;
        }
    }

    /**
     * Caches the episode TextView of a grid cell in the view's tag for reuse.
     */
    public class ViewHolder {

        public TextView episodeText;

    }

    /**
     * Builds a new SimpleExoPlayer with a fresh DefaultTrackSelector, binds it to the surface and
     * subtitle views, and attaches the state, error and render listeners; onCreate and the retry
     * paths in onPlayerError call it only after releasePlayer has set player to null.
     */
    public final void initPlayer() {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The selector is handed to the builder so that selectTrack's parameter changes reach this
        // player.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setVideoScalingMode(1);
        player.setVideoSurfaceView(surfaceView);
        // Subtitle cues from the player are drawn by subtitleView, which stays hidden until a
        // subtitle track is chosen.
        player.addTextOutput(subtitleView);

        Player.EventListener mPlayerEventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only STATE_ENDED and STATE_READY do work; buffering and idle only log.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    // At stream end, only a series whose Intent has isM3uSeries set to true moves
                    // on to the next episode; films and other content just stop.
                    case Player.STATE_ENDED:
                        Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State end called...");
                        try {
                            if (vodOrSeries.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")) {
                                    isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
                                    if (isM3uSeries) {
                                        // The "naturalepisode" tag is passed on to the restarted
                                        // activity as its "sFocus" extra.
                                        playNextEpisode(ExoMoviesMobilePlayerActivity.this, "naturalepisode");
                                    }
                                }
                                getIntent().getExtras().containsKey("series");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case Player.STATE_IDLE:
                        Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: State idle called " + lastPosition + " " + player.getDuration());
                        break;
                    // At STATE_READY, the resolution label shows the video format size; if no
                    // video format is known, the exception is caught and the label keeps its old
                    // text.
                    case Player.STATE_READY:
                        if (player == null || resolutionText == null) {
                            return;
                        }
                        try {
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.getVideoFormat().width);
                            Log.d("ExoMoviesMobilePlayerA", "onPlayerStateChanged: " + player.getVideoFormat().height);
                            resolution = player.getVideoFormat().width
                                    + " x " + player.getVideoFormat().height;
                            resolutionText.setText(resolution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean isPlaying) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A failed progressive stream is retried once as HLS, and a failed HLS stream as
                // progressive. Only one retry is made, so a later failure, like DASH or other
                // types, only shows a toast.
                Log.d("ExoMoviesMobilePlayerA", "onPlayerError: called " + videoType);
                // formatRetried belongs to the activity, so it survives the releasePlayer and
                // initPlayer pair below and limits this instance to a single format switch.
                if (!formatRetried && videoType.equals("mpegvideo")) {
                    formatRetried = true;
                    // The URL is captured before releasePlayer, and the new player built by
                    // initPlayer gets fresh listeners, including this error handler.
                    String url = ExoMoviesMobilePlayerActivity.this.url;
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client, "drydenting");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this, bandwidthMeter, httpDataSourceFactory);
                    // videoType is updated before prepare so that a second failure finds
                    // "hlsvideo"; formatRetried then sends it to the toast branch.
                    videoType = "hlsvideo";
                    DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
                    HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                    factory.setPlaylistParserFactory(playlistParserFactory);
                    HlsMediaSource mediaSource = factory.createMediaSource(Uri.parse(url));

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else if (!formatRetried && videoType.equals("hlsvideo")) {
                    formatRetried = true;
                    String url = ExoMoviesMobilePlayerActivity.this.url;
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client, "drydenting");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMoviesMobilePlayerActivity.this, bandwidthMeter, httpDataSourceFactory);
                    videoType = "mpegvideo";
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                            extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .createMediaSource(Uri.parse(url));
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    // Reached after the one retry has been used, or at once for a DASH source.
                    Toast.makeText(ExoMoviesMobilePlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

        };
        // Each player gets its own listener, so a player built for a retry reports its errors to a
        // fresh copy of this handler.
        player.addListener(mPlayerEventListener);

        // Runs when the first frame is drawn: it offers to resume a saved position once, then
        // collects the audio, subtitle and video track lists that the menu dialogs show.
        VideoListener mRenderListener = new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("ExoMoviesMobilePlayerA", "player render first time...");
                // askResume is set to false after the first check, so later first-frame callbacks
                // on this instance skip the resume lookup.
                if (askResume) {
                    resumeKey = movieName;
                    if (recentDatabase.getRecentNames().contains(resumeKey)) {
                        // Positions are stored as strings and parsed back to milliseconds; a
                        // stored value that is not a number throws out of this callback.
                        long channelTime = Long.parseLong(recentDatabase.getRecentTime(resumeKey));
                        Log.d("Orin", "channelTime: " + channelTime + " " + player.getDuration());
                        // The dialog appears only when the saved time fits in the current
                        // duration, for example 600000 ms saved against a 5400000 ms film.
                        if (channelTime <= player.getDuration()) {
                            showControls();
                            // Playback waits paused while the dialog is up; if the dialog is
                            // cancelled without a button press, the player stays paused.
                            player.setPlayWhenReady(false);
                            playPauseImage.setImageResource(R.drawable.startplay);

                            Dialog m = new Dialog(ExoMoviesMobilePlayerActivity.this);
                            LayoutInflater mlayoutInflator = getLayoutInflater();
                            final View mView = mlayoutInflator.inflate(R.layout.app_player_dialog, null);
                            m.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            m.setContentView(mView);
                            try {
                                m.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button resume_bt = (Button) mView.findViewById(R.id.dialog_resume);
                            Button start_over_bt = (Button) mView.findViewById(R.id.dialog_start);

                            m.setCancelable(true);

                            // Resume restarts playback, hides the overlays, then shows the
                            // controls with a fresh five-second hide timer and seeks to the saved
                            // position.
                            resume_bt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleControlsHide();
                                        player.seekTo(channelTime);
                                        if (m.isShowing()) {
                                            m.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Start over deletes the saved position so later first frames do not
                            // ask again, and plays on from the current position.
                            start_over_bt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        recentDatabase.deleteRecent(resumeKey);
                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleControlsHide();
                                        if (m.isShowing()) {
                                            m.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            m.show();
                        }
                    }
                    askResume = false;
                }
                final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                // The three lists are rebuilt from scratch each time this callback runs, so
                // TrackOption indices always refer to the current mapping.
                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();
                if (mappedTrackInfo != null) {
                    // Walks renderer i, track group j within it and track k within the group; each
                    // TrackOption stores j, the renderer's group array and i, which selectTrack
                    // later needs.
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
                        for (int j = 0; j < rendererTrackGroups.length; j++) {
                            TrackGroup trackGroup = rendererTrackGroups.get(j);
                            for (int k = 0; k < trackGroup.length; k++) {
                                Format f = trackGroup.getFormat(k);
                                // The renderer type picks the list; a track of any other type is
                                // left out.
                                int trackType = player.getRendererType(i);
                                switch (trackType) {
                                    case 1: // audio
                                        audioTracks.add(
                                                new TrackOption(
                                                        j,
                                                        rendererTrackGroups,
                                                        i,
                                                        f.language));
                                        break;
                                    case 3: // text
                                        // CEA-608 caption tracks are not listed as subtitle
                                        // choices.
                                        if (!f.sampleMimeType.equals("application/cea-608")) {
                                            subtitleTracks.add(
                                                    new TrackOption(
                                                            j,
                                                            rendererTrackGroups,
                                                            i,
                                                            f.language));
                                        }
                                        break;
                                    case 2: // video
                                        // Video choices are labelled with their bitrate as a
                                        // string instead of a language.
                                        videoTracks.add(
                                                new TrackOption(
                                                        j,
                                                        rendererTrackGroups,
                                                        i,
                                                        String.valueOf(f.bitrate)));
                                        break;
                                }
                            }
                        }
                    }
                    // When any subtitle track exists, a "disable" entry with group index -1 and no
                    // group array is put first; for two tracks the list becomes disable, first
                    // track, second track, and position 0 in the dialog turns subtitles off.
                    if (subtitleTracks.size() > 0) {
                        subtitleTracks.add(0, new TrackOption(-1, null, -1, "disable"));
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

        };
        player.addVideoListener(mRenderListener);
    }

    /**
     * Stops and releases the player and sets the field to null, the state initPlayer callers test
     * for; calling it with no player does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Applies a track choice through the activity's DefaultTrackSelector by building new
     * parameters from the current ones, so earlier overrides for other renderers are kept.
     */
    public static void selectTrack(ExoMoviesMobilePlayerActivity appPlayerMoviesMobileActivity, int groupIndex, TrackGroupArray mTrackGroups, int renderId) {
        DefaultTrackSelector.ParametersBuilder parametersBuilder;
        // A group index of -1, which the "disable" entry carries, turns off the given renderer
        // instead of picking a track.
        if (groupIndex == -1) {
            parametersBuilder = appPlayerMoviesMobileActivity.trackSelector.buildUponParameters();
            parametersBuilder.setRendererDisabled(renderId, true);
        } else {
            // The override always selects track 0 of the chosen group.
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            parametersBuilder = appPlayerMoviesMobileActivity.trackSelector.buildUponParameters();
            parametersBuilder.setSelectionOverride(renderId, mTrackGroups, override);
        }
        appPlayerMoviesMobileActivity.trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Lists the audio tracks collected at first render in a dialog and applies the tapped one
     * through selectTrack.
     */
    public void showAudioTrackDialog() {
        try {
            Dialog m = new Dialog(ExoMoviesMobilePlayerActivity.this);
            LayoutInflater mlayoutInflator = getLayoutInflater();
            final View mView = mlayoutInflator.inflate(R.layout.audio_track_listview, null);
            ListView channelListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            m.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m.setContentView(mView);
            try {
                m.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter receives the track selector and the same list object whose selected
            // markers the click handler changes.
            audioAdapter = new TrackAdapter(ExoMoviesMobilePlayerActivity.this, trackSelector, audioTracks);
            channelListView.setAdapter(audioAdapter);
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    try {
                        if (audioTracks != null && !audioTracks.isEmpty()) {
                            TrackOption elem = audioTracks.get(pos);
                            TrackGroupArray tGA = elem.trackGroups;
                            TrackGroup mTrackGroups = null;
                            // Only an entry without a group array leads to the disable path; every
                            // entry built for audio carries one.
                            if (tGA == null) {
                                mTrackGroups = null;
                            } else {
                                int groupIndex = elem.groupIndex;
                                mTrackGroups = tGA.get(groupIndex);
                            }
                            String name = null;
                            if (mTrackGroups == null) {
                                selectTrack(ExoMoviesMobilePlayerActivity.this, -1, null, -1);
                            } else {
                                selectTrack(ExoMoviesMobilePlayerActivity.this, elem.groupIndex, elem.trackGroups, elem.rendererIndex);
                                name = mTrackGroups.getFormat(0).id;
                            }

                            // The tapped entry stores its own position and every other entry is
                            // reset to -1, so at most one row is marked when the adapter redraws.
                            elem.selected = pos;

                            for (int i = 0; i < audioTracks.size(); i++) {
                                elem = audioTracks.get(i);
                                if (i != pos) {
                                    elem.selected = -1;
                                }
                            }

                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            m.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the audio dialog but for subtitle tracks, and it also shows or hides the
     * subtitle view to match the choice.
     */
    public void showSubtitleDialog() {
        try {
            Dialog m = new Dialog(ExoMoviesMobilePlayerActivity.this);
            LayoutInflater mlayoutInflator = getLayoutInflater();
            final View mView = mlayoutInflator.inflate(R.layout.subtitle_listview, null);
            ListView channelListView = (ListView) mView.findViewById(R.id.series_ep_listview);
            m.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m.setContentView(mView);
            try {
                m.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // subtitleTracks is null until the first frame has been rendered.
            subtitleAdapter = new TrackAdapter(ExoMoviesMobilePlayerActivity.this, trackSelector, subtitleTracks);
            channelListView.setAdapter(subtitleAdapter);
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    try {
                        if (subtitleTracks != null && !subtitleTracks.isEmpty()) {
                            TrackOption elem = subtitleTracks.get(pos);
                            TrackGroupArray tGA = elem.trackGroups;
                            TrackGroup mTrackGroups = null;
                            if (tGA == null) {
                                mTrackGroups = null;
                            } else {
                                int groupIndex = elem.groupIndex;
                                mTrackGroups = tGA.get(groupIndex);
                            }
                            String name = null;
                            if (mTrackGroups == null) {
                                selectTrack(ExoMoviesMobilePlayerActivity.this, -1, null, -1);
                                Log.d("ExoMoviesMobilePlayerA", "onItemClick: if called...");
                            } else {
                                Log.d("ExoMoviesMobilePlayerA", "onItemClick: else called..." + elem.groupIndex + " " + elem.trackGroups + " " + elem.rendererIndex);
                                selectTrack(ExoMoviesMobilePlayerActivity.this, elem.groupIndex, elem.trackGroups, elem.rendererIndex);
                                name = mTrackGroups.getFormat(0).id;
                            }

                            elem.selected = pos;

                            for (int i = 0; i < subtitleTracks.size(); i++) {
                                elem = subtitleTracks.get(i);
                                if (i != pos) {
                                    elem.selected = -1;
                                }
                            }

                            // Position 0 is the "disable" entry whenever any subtitle track
                            // exists, so choosing it hides the subtitle view and any other choice
                            // shows it.
                            if (pos == 0) {
                                subtitleView.setVisibility(View.GONE);
                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }

                            if (subtitleAdapter != null) {
                                subtitleAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            m.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when the controls are GONE, so repeated calls do not move focus again; the seek
     * bar is asked for focus when the controls appear.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * Each call posts another hide on handler; onUserInteraction removes pending hides before it
     * posts a new one.
     */
    public void scheduleControlsHide() {
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Hides the seek bar's indicator bubble, reposting itself every 50 ms while hideIndicatorCount
     * is below 5, for six runs in total.
     */
    public Runnable hideIndicatorRunnable = new Runnable() {
        public void run() {
            IndicatorSeekBar mSeekBar = seekBar;
            if (mSeekBar != null) mSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            if (hideIndicatorCount < 5) new Handler().postDelayed(hideIndicatorRunnable, 50);
            hideIndicatorCount++;
        }
    };

    /**
     * Run counter for hideIndicatorRunnable; onCreate resets it before the first post.
     */
    public int hideIndicatorCount = 0;
    /**
     * Set when a pending jump is applied, which stops seekRunnable from polling again; onKeyDown
     * clears it on the first press of a new seek.
     */
    public boolean seekDone = false;
    /**
     * Set once an error has switched the source format; a second error then only shows the stream
     * error toast.
     */
    private boolean formatRetried;
    /**
     * Records in onPause whether playback was running, so onResume restarts only a stream that was
     * playing.
     */
    private boolean resumeOnReturn;

    // applies the pending forward/rewind once no seek key was pressed for a second
    public Runnable seekRunnable = new Runnable() {
        // Polls every 100 ms while seek keys keep arriving and applies the built-up jump once more
        // than 1000 ms have passed since the last press.
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if ((now - lastSeekKeyTime) > 1000) {
                    // Marking the seek done first stops the polling, since the repost branch
                    // requires seekDone to be false.
                    seekDone = true;

                    if (seekText != null) {

                        // Example: at 120000 ms with forwardSeconds 30, the target 150000 ms is
                        // within the duration, so forwardSeconds becomes 30000 and the player
                        // seeks there; a target past the end seeks to the end.
                        if (forwarding) {
                            if (player != null) {
                                long currentDuration = player.getCurrentPosition();
                                // forwardSeconds is still in seconds here, so the bound scales it;
                                // it is converted to milliseconds on the next line.
                                if ((currentDuration + forwardSeconds * 1000) <= player.getDuration()) {
                                    forwardSeconds *= 1000;
                                    player.seekTo(currentDuration + forwardSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        // rewindSeconds holds a negative count of seconds; scaled by 1000, -20
                        // becomes -20000, and a position of 60000 ms seeks to 40000 ms.
                        if (rewinding) {
                            if (player != null) {
                                long currentDuration = player.getCurrentPosition();
                                if ((currentDuration + rewindSeconds) <= player.getDuration()) {
                                    rewindSeconds *= 1000;
                                    player.seekTo(currentDuration + rewindSeconds);
                                } else {
                                    player.seekTo(player.getDuration());
                                }
                            }
                        }

                        // Both counters and direction flags are cleared, so the next key press
                        // starts a new jump from zero.
                        forwardSeconds = 0;
                        rewindSeconds = 0;

                        forwarding = false;
                        rewinding = false;

                        // Hiding the seek overlay lets progressRunnable resume its updates, since
                        // it skips them while this layout is visible.
                        seekLayout.setVisibility(View.GONE);
                        if (seekBar != null)
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!seekDone) {
                    // A new Handler is created for each repost; polling continues only while the
                    // last key press is under a second old.
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last non-zero playback position seen by progressRunnable, in milliseconds; the idle-state
     * log prints it.
     */
    public long lastPosition = 0;

    /**
     * Uptime in milliseconds of the latest D-pad left or right press, the timestamp seekRunnable
     * measures its one-second wait against.
     */
    public long lastSeekKeyTime = 0;
    /**
     * Read from the "vId" extra with 0 as default and sent as text to the start report.
     */
    public int videoId = 0;

    /**
     * Posted on handler by scheduleControlsHide so that onUserInteraction can remove it.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Writes the time and date into the header as "HH:mm | weekday, day. month year" and reposts
     * itself every 20 seconds until released is set.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar cc = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null)
                    dateTimeText.setText(simpleDateFormat.format(cc.getTime()) + " | " + dateFormat.format(cc.getTime()));
                if (!released) new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                Log.d("Orin", "Exception in setTime");
            }
        }
    };

    /**
     * Filled only for M3U series: seasons holds one entry per DataStore key, episodes is the
     * current season's list that playNextEpisode walks, and episodeBackup is a second copy of it.
     */
    public Vector<SeasonItem> seasons = new Vector<SeasonItem>();
    public Vector<EpisodeItem> episodes = new Vector<EpisodeItem>();
    public Vector<EpisodeItem> episodeBackup = new Vector<EpisodeItem>();
    /**
     * Display strings for the episode grid, taken from the "series" extra.
     */
    public List<String> seriesList = new ArrayList<>();

    /**
     * Takes a View so it can act as a click handler; pause or resume goes through togglePlayPause
     * with any exception logged.
     */
    public void bigPlayButton(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPause(View v) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getPlayWhenReady as the playing state; pausing shows the upper bar and the controls,
     * resuming hides both and swaps both play images to match.
     */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        int visibility;
        // getPlayWhenReady() is read as the playing state: a playing stream is paused and the overlays are shown,
        // otherwise playback resumes and the overlays are hidden.
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            visibility = View.VISIBLE;
        } else {
            player.setPlayWhenReady(true);
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            visibility = View.GONE;
        }
        upperLayout.setVisibility(visibility);
        controlsLayout.setVisibility(visibility);
    }


    //playback task
    public String currentTimeText = "", totalTimeText = "";
    /**
     * Updates the time labels and seek bar every 500 ms from the player position, and reposts
     * itself until released is set.
     */
    public Runnable progressRunnable = new Runnable() {

        public void run() {
            try {
                // While a D-pad seek preview is visible, the preview values on the labels and bar
                // are left alone.
                if (seekLayout.getVisibility() == View.VISIBLE) {
                } else {

                    long totalDuration = player.getDuration();
                    long currentDuration = player.getCurrentPosition();

                    // An unknown duration is reported as a negative value and is shown as zero.
                    if (player.getDuration() < 0) {
                        totalDuration = 0;
                    }
                    currentTimeText = progressCalculator.formatTime(currentDuration);
                    totalTimeText = progressCalculator.formatTime(totalDuration);

                    songTotalDurationLabel.setText("" + totalTimeText);
                    // The position can run past the reported duration, so the current label is
                    // clamped to the total.
                    if(currentDuration>totalDuration){
                        songCurrentDurationLabel.setText("" + totalTimeText);
                    } else {
                        songCurrentDurationLabel.setText("" + currentTimeText);
                    }

                    try {
                        // A zero position, as at start or after a reset, does not overwrite the
                        // last known position.
                        if (player.getCurrentPosition() != 0) {
                            lastPosition = player.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The position is mapped to the 0 to 100 bar through progressCalculator, and
                    // the indicator text is the ${PROGRESS} token followed by the formatted time.
                    int currentProgress = progressCalculator.progressPercent(currentDuration, totalDuration);
                    seekBar.setProgress(currentProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                //Running this thread after 500 milliseconds
                if (!released)
                    handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created in onCreate if still null; stores resume positions keyed by movieName.
     */
    public RecentDatabase recentDatabase = null;

    /**
     * Null until the first rendered frame builds them; each TrackOption carries what selectTrack
     * needs.
     */
    public ArrayList<TrackOption> audioTracks, subtitleTracks, videoTracks;

    /**
     * Request code passed when the next episode's activity is started with startActivityForResult.
     */
    private static final int REQUEST_CODE2 = 1002;

    /**
     * Setting released first stops the clock and progress loops from reposting before the player
     * is released.
     */
    @Override
    public void onDestroy() {
        released = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Reports the stop through StreamApi off the main thread; failures are only logged.
     */
    public class PauseReportTask extends AsyncTask<Integer, Integer, String> {
        @Override
        public String doInBackground(Integer... noise) {
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Pauses playback while the activity is hidden and sends the stop report each time the
     * activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            // Playback is paused while the activity is in the background and continues in
            // onResume; the player itself is released in onDestroy.
            if (player != null) {
                resumeOnReturn = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }
            new PauseReportTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only if playback was running at pause time, then clears the flag so a later resume
     * does not restart a stream the user paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null && resumeOnReturn) {
            player.setPlayWhenReady(true);
        }
        resumeOnReturn = false;
    }

    /**
     * Back and menu are consumed here; up and down show the controls; centre toggles playback;
     * left and right build up a ten-second jump preview that seekRunnable applies later.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only closes visible controls; with controls hidden it opens the
        // exit dialog, whose buttons use the app's close and dismiss listeners.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sample100_img = (ImageView) this.findViewById(R.id.sample100_img);
                sample100_img.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
            } else {
                try {
                    Dialog m = new Dialog(ExoMoviesMobilePlayerActivity.this);
                    LayoutInflater mlayoutInflator = getLayoutInflater();
                    final View mView = mlayoutInflator.inflate(R.layout.exit_player_dialog, null);

                    Button exit_ok_button = (Button) mView.findViewById(R.id.exit_ok_button);
                    Button exit_cancel_button = (Button) mView.findViewById(R.id.exit_cancel_button);

                    m.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m.setContentView(mView);
                    try {
                        m.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exit_ok_button.setOnClickListener(new ExoPlayerCloseClickListener(ExoMoviesMobilePlayerActivity.this, m));
                    exit_cancel_button.setOnClickListener(new DialogDismissClickListener(ExoMoviesMobilePlayerActivity.this, m));

                    try {
                        m.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        }

        // The centre key toggles playback on key down, and onKeyUp then consumes its release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        }

        // While the episode grid has focus in series mode, left is left to the grid and no seek
        // starts.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (episodesFocused && vodOrSeries.equals("series")) return true;
            // Switching to rewind drops any pending forward amount, so one jump never mixes both
            // directions.
            forwardSeconds = 0;

            forwarding = false;
            rewinding = true;
            showControls();

            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            // A repeat press while the overlay is already visible only extends the jump and
            // refreshes the preview; the poller started by the first press is still running.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                long now = SystemClock.uptimeMillis();
                lastSeekKeyTime = now;
                // Each press subtracts 10 seconds: three presses give -30, and at 25000 ms the
                // preview target is 25000 - 30000 = -5000 ms, which the branch below shows as
                // 0:00.
                rewindSeconds -= 10;
                long currentDuration2 = player.getCurrentPosition() + (rewindSeconds * 1000);

                // A target at or below zero shows 0:00 and an empty bar instead of a negative
                // time.
                if (currentDuration2 > 0) {
                    seekText.setText(progressCalculator.formatTime(currentDuration2) + " / " + progressCalculator.formatTime(player.getDuration()));
                    int currentProgress = progressCalculator.progressPercent(currentDuration2, player.getDuration());
                    seekBar.setProgress(currentProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(currentDuration2));
                    songCurrentDurationLabel.setText("" + progressCalculator.formatTime(currentDuration2));
                } else {
                    seekText.setText("0:00" + " / " + progressCalculator.formatTime(player.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }
            } else {
                // The first press of a seek clears seekDone, starts the 100 ms poller and shows
                // the overlay before adding the first ten seconds.
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                long now = SystemClock.uptimeMillis();
                lastSeekKeyTime = now;
                seekLayout.setVisibility(View.VISIBLE);
                rewindSeconds -= 10;
                long currentDuration2 = player.getCurrentPosition() + (rewindSeconds * 1000);

                if (currentDuration2 > 0) {
                    seekText.setText(progressCalculator.formatTime(currentDuration2) + " / " + progressCalculator.formatTime(player.getDuration()));
                    int currentProgress = progressCalculator.progressPercent(currentDuration2, player.getDuration());
                    seekBar.setProgress(currentProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(currentDuration2));
                    songCurrentDurationLabel.setText("" + progressCalculator.formatTime(currentDuration2));
                } else {
                    seekText.setText("0:00" + " / " + progressCalculator.formatTime(player.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }
            }
        }
        // Forward mirrors rewind: grid focus in series mode blocks it, and any pending rewind
        // amount is dropped.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (episodesFocused && vodOrSeries.equals("series")) return true;
            rewindSeconds = 0;

            forwarding = true;
            rewinding = false;
            showControls();

            if (seekBar != null)
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

            if (seekLayout.getVisibility() == View.VISIBLE) {
                long now = SystemClock.uptimeMillis();
                lastSeekKeyTime = now;
                // Each press adds 10 seconds; at 120000 ms, two presses preview 120000 + 20000 =
                // 140000 ms.
                forwardSeconds += 10;
                long currentDuration2 = player.getCurrentPosition() + (forwardSeconds * 1000);

                // проверка на возможность пере-перемотки
                if (currentDuration2 <= player.getDuration()) {
                    seekText.setText(progressCalculator.formatTime(currentDuration2) + " / " + progressCalculator.formatTime(player.getDuration()));
                    int currentProgress = progressCalculator.progressPercent(currentDuration2, player.getDuration());
                    seekBar.setProgress(currentProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(currentDuration2));
                    songCurrentDurationLabel.setText(""+progressCalculator.formatTime(currentDuration2));
                } else {
                    // A target beyond the duration previews the end: both times show the duration
                    // and the bar shows 100.
                    seekText.setText(progressCalculator.formatTime(player.getDuration()) + " / " + progressCalculator.formatTime(player.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(player.getDuration()));
                    songCurrentDurationLabel.setText(""+progressCalculator.formatTime(player.getDuration()));
                }
            } else {
                // Same first-press setup as rewind: the poller starts and the overlay becomes
                // visible before the first ten seconds are added.
                seekDone = false;
                new Handler().postDelayed(seekRunnable, 100);
                long now = SystemClock.uptimeMillis();
                lastSeekKeyTime = now;
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds += 10;
                long currentDuration2 = player.getCurrentPosition() + (forwardSeconds * 1000);
                if (currentDuration2 <= player.getDuration()) {
                    seekText.setText(progressCalculator.formatTime(currentDuration2) + " / " + progressCalculator.formatTime(player.getDuration()));
                    int currentProgress = progressCalculator.progressPercent(currentDuration2, player.getDuration());
                    seekBar.setProgress(currentProgress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(currentDuration2));
                    songCurrentDurationLabel.setText(""+progressCalculator.formatTime(currentDuration2));
                } else {
                    seekText.setText(progressCalculator.formatTime(player.getDuration()) + " / " + progressCalculator.formatTime(player.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + progressCalculator.formatTime(player.getDuration()));
                    songCurrentDurationLabel.setText(""+progressCalculator.formatTime(player.getDuration()));
                }
            }
        }
        // Keys not consumed above, including centre, left, right, up and down, also reach the
        // default Activity handling.
        return super.onKeyDown(keyCode,
                event);
    }

    /**
     * Consumes the centre key's release so only the key-down toggle takes effect.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A touch-down shows the controls and schedules their hide; the event is still passed on to
     * the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Any key or touch event the activity dispatches cancels pending hides on handler and starts a
     * new five-second timer, so controls hide five seconds after the last interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(hideControlsRunnable);
        scheduleControlsHide();
    }

    /**
     * The base context passes through LocaleContextWrapper.wrap before the activity uses it.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }


    /**
     * Moves an M3U series to the next episode: it saves the current episode's progress, builds the
     * next stream URL and restarts the activity with it; at the last episode nothing happens.
     */
    public static void playNextEpisode(ExoMoviesMobilePlayerActivity activity, String s) {
        try {
            if (activity.episodes != null && !activity.episodes.isEmpty()) {
                // The position is increased before the bounds check and put back if it runs past
                // the end, so with 5 episodes and position 4 it goes to 5, fails 5 < 5 and returns
                // to 4.
                activity.episodePosition += 1;
                if (activity.episodePosition < activity.episodes.size()) {
                    // The next stream URL is the server URL, "/series/", username and password
                    // from AppConstants, then the episode id and extension joined by a dot.
                    activity.url = AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" + activity.episodes.get(activity.episodePosition).id +
                            "." + activity.episodes.get(activity.episodePosition).extension;
                    // The progress key is built from the original name, the season number and the
                    // current title; for instance "Show", 2 and "Pilot" give "Show2Pilot".
                    activity.movieName = (activity.orgName + activity.seasonNumber + activity.playingEpisode);
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + activity.movieName);
                    try {
                        // Progress must be saved before movieName is changed to the next episode's
                        // key below.
                        activity.saveWatchProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.movieName = (activity.orgName + activity.seasonNumber + activity.episodes.get(activity.episodePosition).title);
                    Log.d("ExoMoviesMobilePlayerA", "playNextM3uPlease: " + activity.movieName);
                    // restartWithEpisode then hands the new URL, name and episode position to a
                    // fresh instance of this activity.
                    activity.restartWithEpisode(s, activity.seasonNumber);
                } else {
                    activity.episodePosition -= 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current position under movieName in RecentDatabase and, for M3U series, records
     * the episode in the series history; setting released also stops this instance's clock and
     * progress loops.
     */
    public final void saveWatchProgress() {
        try {
            released = true;
            String name = movieName;
            long channelTime = player.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + name + " " + channelTime + " " + player.getDuration());

            // A negative duration means the length is unknown, and no resume time is stored then.
            if (player.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                if (recentDatabase.getRecentNames().contains(name)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + channelTime);
                    // Only positions past one minute are stored: 45000 ms is skipped and 90000 ms
                    // is saved; an existing entry gets only a new time, while a new entry also
                    // stores the duration.
                    if (channelTime > 60000)
                        recentDatabase.updateRecentTime(name, String.valueOf(channelTime));
                } else {
                    if (channelTime > 60000) {
                        recentDatabase.insertRecent(name, String.valueOf(channelTime), String.valueOf(player.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(channelTime) + " " + String.valueOf(player.getDuration()));
                    }
                }
            }
            // The series history is written whatever the position, with the season number as text
            // and playingEpisode as the episode.
            if (isM3uSeries) {
                saveToHistory(orgName, String.valueOf(seasonNumber), playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored season and episode when the series name is already known, otherwise
     * inserts a new row; nothing happens without a database.
     */
    public final void saveToHistory(String name, String seasson, String episode) {
        try {
            if (seriesDatabase != null) {
                if (seriesDatabase.hasSeries(name)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + name + " " + seasson + " " + episode);
                    seriesDatabase.updateSeason(name, seasson, episode);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + name + " " + seasson + " " + episode);
                    seriesDatabase.insertEpisode(name, seasson, episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity for the episode in url and movieName, then finishes
     * this one; the new instance rebuilds the episode list from DataStore using the season number
     * and position passed here.
     */
    public final void restartWithEpisode(String naturalepisode, int i) {
        try {
            Intent mIntent = new Intent(this, ExoMoviesMobilePlayerActivity.class);
            mIntent.putExtra("url", url);
            mIntent.putExtra("description", "");
            // The logo is copied from this activity's own extras so the next episode shows the
            // same artwork.
            mIntent.putExtra("logo", this.getIntent().getExtras().getString("logo"));
            mIntent.putExtra("name", movieName);
            mIntent.putExtra("orgName", orgName);
            mIntent.putExtra("vodOrSeries", "series");
            mIntent.putExtra("epPos", episodePosition);
            mIntent.putExtra("seasonNameNumberIs", i);
            mIntent.putExtra("isM3uSeries", true);
            // The tag from playNextEpisode, such as "naturalepisode", travels as the "sFocus"
            // extra.
            mIntent.putExtra("sFocus", naturalepisode);

            mIntent.putExtra("mGenre", "movieGenre");
            mIntent.putExtra("mYear", "movieYear");
            mIntent.putExtra("series_stream_id", "");

            // finish right after starting means the finished activity never receives the result
            // for REQUEST_CODE2.
            startActivityForResult(mIntent, REQUEST_CODE2);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog whose buttons open the audio or subtitle track dialogs or close the menu;
     * both track dialogs rely on lists built at first render.
     */
    public void showPlayerMenu() {
        try {
            Dialog menuDialog = new Dialog(ExoMoviesMobilePlayerActivity.this);
            LayoutInflater mlayoutInflower = getLayoutInflater();
            final View mView = mlayoutInflower.inflate(R.layout.player_mobile_menu, null);

            Button audio_track_bt = (Button) mView.findViewById(R.id.audio_track_bt);
            Button subtitle_track_bt = (Button) mView.findViewById(R.id.subtitle_track_bt);
            Button exit_bt = (Button) mView.findViewById(R.id.exit_bt);

            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            menuDialog.setContentView(mView);
            try {
                menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audio_track_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitle_track_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The exit button only dismisses this menu; playback goes on.
            exit_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (menuDialog != null && menuDialog.isShowing()) {
                            menuDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            menuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it opens the same menu as the menu key.
     */
    public void languageOptions(View view) {
        try {
            showPlayerMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
