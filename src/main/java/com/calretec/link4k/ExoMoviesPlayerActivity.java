/*
 * Plays a movie or series episode full screen through ExoPlayer and draws its own overlay
 * controls, since the built-in PlayerView controller is turned off. startPlayback builds a new
 * player each time and picks an HLS, DASH or progressive source from the URL's last path segment.
 * The error listener retries by switching between HLS and progressive sources. Handler runnables
 * refresh the clock and progress bar, hide idle controls and apply accumulated D-pad seeks. A back
 * press saves the position to a RecentDatabase keyed by contentName, and the first rendered frame
 * offers to resume from it. An episode grid drives automatic, next and previous episode playback.
 */
package com.calretec.link4k;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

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
import com.google.android.exoplayer2.ui.PlayerView;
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
import app.ui.LocaleContextWrapper;
import app.ui.RecentDatabase;
import app.ui.SharedState;
import app.ui.StreamApi;
import app.ui.TrackOption;
import app.ui.UrlHolderRunnable;

import app.adapter.RatioAdapter;
import app.adapter.RatioTvAdapter;
import app.adapter.TrackAdapter;
import app.adapter.TvTrackAdapter;

import okhttp3.OkHttpClient;

import app.model.EpisodeItem;
import app.model.RatioOption;
import app.model.SeasonData;

import app.util.ProgressCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;


public class ExoMoviesPlayerActivity extends Activity
{

    /**
     * Display height in pixels read in onCreate and snapped to 1080 when strictly between 1000 and
     * 1400, or to 720 when strictly between 650 and 800. Being static, it holds whatever the most
     * recent onCreate measured.
     */
    public static int screenHeightPx;
    /**
     * Display width in pixels from onCreate, snapped to 1920 when strictly between 1850 and 2000,
     * or to 1280 when strictly between 1200 and 1350. For example, a reported 1280 stays 1280 and
     * 1900 becomes 1920.
     */
    public static int screenWidthPx;
    /**
     * Current player instance. releasePlayer sets it to null and initPlayer creates a new one, so
     * every listener and key handler that reads it must allow for the null gap between those
     * calls.
     */
    public SimpleExoPlayer exoPlayer;
    /**
     * Recreated with every player in initPlayer. The track dialogs and selectTrack read and change
     * its parameters, so a choice applies only to the player that exists when the click happens.
     */
    public DefaultTrackSelector trackSelector;
    public TextView vodNameView;
    public ImageView vodLogoView;
    /**
     * Formatted playback position written by progressUpdater on each tick; it is also reused as
     * the seek bar indicator text.
     */
    public String currentTimeText = "";
    /**
     * Formatted total duration written by progressUpdater, or the formatted zero duration while
     * the duration is unknown.
     */
    public String totalTimeText = "";
    /**
     * Track lists rebuilt from empty lists by setUpTracks after each first rendered frame. The
     * subtitle list gets a leading "disable" entry only when it holds at least one real subtitle
     * track.
     */
    public ArrayList<TrackOption> videoTrackOptions, audioTrackOptions, subtitleTrackOptions;
    /**
     * Phone adapter for the audio dialog. Each dialog opening creates only this one or the TV
     * adapter below, depending on the device check.
     */
    public TrackAdapter audioTrackAdapter;
    public TvTrackAdapter audioTrackTvAdapter;

    /**
     * Subtitle counterparts of the audio adapters, created fresh by each showSubtitleDialog call.
     */
    public TrackAdapter subtitleTrackAdapter;
    public TvTrackAdapter subtitleTrackTvAdapter;
    public PlayerView playerView;
    /**
     * URL being played. The M3U episode click and FetchStreamTask replace it, and onResume and the
     * error retry read it again to rebuild the source.
     */
    public String streamUrl;
    /**
     * Key for resumeStore entries. For series it is rebuilt per episode, so each episode keeps its
     * own saved position.
     */
    public String contentName;
    /**
     * Value of the "vodOrSeries" extra, or "vod" when missing. Only "series" enables episode
     * navigation and lets grid focus block the seek keys.
     */
    public String contentType;
    public SubtitleView subtitleView;
    /**
     * Seek offset in seconds summed over rapid D-pad presses. seekCommitter converts it to
     * milliseconds, applies it and resets it to zero.
     */
    public int forwardSeekSeconds;
    /**
     * Negative running sum in seconds for rewind presses; for example, three 10 second steps leave
     * it at -30.
     */
    public int backwardSeekSeconds;
    /**
     * Direction flags for the current seek session. seekCommitter applies the offset matching
     * whichever flag is set, and each seek method clears the opposite flag.
     */
    public boolean forwardSeeking;
    public boolean backwardSeeking;
    /**
     * Overlay shown during a seek session. Its visibility marks whether a session is already
     * running and makes progressUpdater stop overwriting the preview.
     */
    public LinearLayout seekLayout;
    public TextView seekTimeView;
    public IndicatorSeekBar progressSeekBar;
    public ImageView udImageView;
    public ImageView playButtonView;
    public ImageView playPauseView;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public TextView dateTimeView;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView resolutionView;
    /**
     * Formats milliseconds as time text and converts between positions and 0 to 100 progress
     * values for the seek bar.
     */
    public ProgressCalculator timeFormatter;
    /**
     * Handler created with the activity on the main thread and used by progressUpdater. The other
     * runnables post through new Handler objects created on the same thread.
     */
    public Handler handler = new Handler();
    /**
     * Text in the form "width x height" set when the player reaches the ready state.
     */
    public String videoResolution;
    /**
     * True from onCreate until the first rendered frame is handled, so the resume prompt appears
     * at most once per activity instance.
     */
    public boolean resumePending;
    /**
     * Set by the first back press and by onDestroy. It stops clockUpdater and progressUpdater from
     * posting themselves again.
     */
    public boolean finishing;
    /**
     * Static store of saved positions keyed by content name, created once in onCreate and shared
     * by later instances.
     */
    public static RecentDatabase resumeStore;
    /**
     * contentName captured at the first rendered frame. Both resume dialog buttons act on this
     * key.
     */
    public String resumeKey;
    /**
     * Value of the "orgName" extra, or empty. It is shown as the title and used as the prefix of
     * series content names.
     */
    public String orgName;
    public int seasonNumber;
    /**
     * Position in the episode grid. Next, previous and end-of-content logic change it first and
     * then compare it with the list size before clicking.
     */
    public int episodeIndex;
    /**
     * Episode names from the "series" extra; they are the grid rows for series that are not M3U.
     */
    public List<String> seriesNames = new ArrayList<>();
    public GridView episodesGridView;
    /**
     * Mirrors the episode grid's focus. While it is true and the content is a series, the seek
     * methods do nothing, so left and right keys can move through the grid.
     */
    public boolean gridFocused;
    /**
     * Static tag for the kind of source last built: "hlsvideo", "dashvideo" or "mpegvideo".
     * onPlayerError picks its retry from it, and the starting value matches none of the retry
     * branches.
     */
    public static String currentExtractor = "videoextractor";
    /**
     * Errors since the last rendered frame. The first two errors trigger a retry, and the third
     * shows the offline toast and resets the count.
     */
    public int errorCount;
    /**
     * Value of the "cmd" extra. A non-empty value is required before series episodes are fetched
     * through FetchStreamTask.
     */
    public String episodeName = "";
    /**
     * Last non-zero position recorded by progressUpdater; onResume seeks the rebuilt player to it.
     */
    public long savedPosition = 0;
    /**
     * Value of the "vId" extra, sent with the playback start report.
     */
    public int vodIdNumber = 0;
    public EpisodeAdapter episodeAdapter;
    public String seasonLabel;
    /**
     * Episodes copied from the DataStore season for M3U series; they are the grid rows and the
     * source of episode URLs.
     */
    public Vector<EpisodeItem> m3uEpisodes = new Vector<>();
    /**
     * Set to true before each programmatic grid click. onCreate checks it to avoid a second
     * startPlayback when a grid click has already started or fetched the stream.
     */
    public boolean programmaticClick = false;
    /**
     * True from onCreate or onResume until onPause. startPlayback prepares the source only while
     * it is true. Because onCreate sets it first, the first onResume does not restart playback.
     */
    public boolean resumed;
    /**
     * PlayerView resize mode ids in aspect dialog order: 0, 3, 4, 1, 2. The dialog's click handler
     * uses the same position-to-mode order.
     */
    public Vector<Integer> aspectRatioModeIds = new Vector<>();
    public RatioAdapter aspectRatioAdapter;
    public RatioTvAdapter aspectRatioTvAdapter;
    /**
     * One RatioOption per mode id. The entry whose selected value equals its own position is the
     * chosen one; all others hold -1.
     */
    public Vector<RatioOption> aspectRatioItems = new Vector<>();
    /**
     * Elapsed-realtime of the last seek key press. A press less than keyRepeatThresholdMs after it
     * counts as a repeat and can grow the step.
     */
    public long lastKeyTime = 0;
    public long keyRepeatThresholdMs = 500;
    /**
     * Current step in seconds for each seek direction. It is recomputed on every press from
     * seekRepeatCount.
     */
    public int forwardStepSeconds = 10;
    public int backwardStepSeconds = 10;
    /**
     * Number of quick presses in a row. A press after more than 500 ms resets it to 0 before it is
     * incremented again.
     */
    public int seekRepeatCount = 0;
    /**
     * Resource flag. Only when it is set does the system UI listener hide the bars again after
     * they reappear.
     */
    public boolean isTablet;
    /**
     * Metrics filled in onCreate. Its densityDpi is passed to HomeActivity.isTvDevice to choose TV
     * or phone layouts for the screen and every dialog.
     */
    public DisplayMetrics displayMetrics;


    /**
     * Builds a new track selector and player, attaches them to playerView and subtitleView, and
     * registers the state and video listeners. It needs the views from onCreate. startPlayback and
     * the error retry call it only after releasePlayer has left exoPlayer null.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        exoPlayer = new SimpleExoPlayer.Builder(
                this,
                new DefaultRenderersFactory(this, 2)).setTrackSelector(
                trackSelector).setLoadControl(
                loadControl).build();

        playerView.setPlayer(exoPlayer);
        // Resize mode 0 is the first entry of aspectRatioModeIds, so it matches the aspect
        // dialog's first item, which is marked selected when the dialog first opens.
        playerView.setResizeMode(0);
        exoPlayer.setVideoScalingMode(1);
        // Subtitle cues go to the separate SubtitleView, which stays hidden until a subtitle entry
        // other than "disable" is picked.
        exoPlayer.addTextOutput(subtitleView);
        final SimpleExoPlayer player = exoPlayer;
        Player.EventListener eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only ready, idle and ended are handled. Ready shows the video size once it is
                // known, idle is logged, and ended runs the end-of-content logic.
                switch (playbackState) {

                    // A format read before any video track is chosen can fail; the try block keeps
                    // that from leaving the listener, and the resolution text then stays as it
                    // was.
                    case Player.STATE_READY:
                        if (exoPlayer == null || resolutionView == null) {
                            break;
                        }
                        try {
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + exoPlayer.getVideoFormat().width);
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + exoPlayer.getVideoFormat().height);
                            videoResolution = exoPlayer.getVideoFormat().width + " x " + exoPlayer.getVideoFormat().height;
                            resolutionView.setText(videoResolution);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Player.STATE_IDLE:
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "State idle called " + savedPosition + " " + exoPlayer.getDuration());
                        break;
                    // Finished content has its saved position deleted, so it is not offered for
                    // resume again. The code then either closes the activity for "vivaVod"
                    // launches or, for series, clicks the next grid item as playNextEpisode does.
                    case Player.STATE_ENDED:
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "State end called...");
                        if (resumeStore
                                .getRecentNames()
                                .contains(contentName)) {
                            resumeStore.deleteRecent(contentName);
                        }

                        try {
                            // getExtras can be null for an intent without extras; the catch around
                            // this block absorbs that, and the series block below still runs.
                            if (getIntent().getExtras().containsKey("vivaVod")) {
                                Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "yes inside.");
                                HashMap<String, Integer> tagIndices = SharedState.tagIndices;
                                Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "End Reached....");
                                finish();
                            } else {
                                Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "Outer End Reached....");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (contentType.equalsIgnoreCase("series")) {
                                if (getIntent().getExtras().containsKey("isM3uSeries")
                                        && getIntent().getExtras().getBoolean("isM3uSeries")) {

                                    // M3U series: clicking the next index runs the M3U grid
                                    // listener, which builds the episode URL and calls
                                    // startPlayback.
                                    if (m3uEpisodes != null
                                            && !m3uEpisodes.isEmpty()) {
                                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                                        episodeIndex++;
                                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                                        if (episodeIndex < m3uEpisodes.size()) {
                                            try {
                                                if (episodesGridView != null) {

                                                    programmaticClick = true;
                                                    // getChildAt may return null for rows that are off
                                                    // screen, but both grid listeners read only the
                                                    // position, so the click still plays the right
                                                    // episode.
                                                    View v = episodesGridView.getChildAt(episodeIndex);
                                                    episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Series fetched by name: the click runs the series grid listener,
                                // which starts FetchStreamTask for the next name.
                                if (getIntent().getExtras().containsKey("series")
                                && ((episodeName.isEmpty()==false && episodeName!=null) ||
                                        seriesNames.isEmpty()==false)) {
                                    if (episodeName != null && !episodeName.isEmpty()) {
                                        if (seriesNames != null && !seriesNames.isEmpty()) {
                                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                                            episodeIndex++;
                                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                                            if (episodeIndex < seriesNames.size()) {
                                                try {
                                                    if (episodesGridView != null) {

                                                        programmaticClick = true;
                                                        View v = episodesGridView.getChildAt(episodeIndex);
                                                        episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Post-increment check: a count of 0 or 1 retries with the other source kind, and
                // a count of 2 shows the offline toast instead. The count then resets, so a fourth
                // error retries again.
                if (errorCount++ < 2) {

                    Log.d("ExoMoviesPlayerActivity", "onPlayerError: called " + currentExtractor + " " + errorCount);
                    // A progressive stream that fails is retried as HLS from the same URL, and a
                    // failing HLS stream is retried as progressive below.
                    if (currentExtractor.equals("mpegvideo")) {

                        // The URL is copied before the player is torn down and rebuilt; initPlayer
                        // registers fresh listeners, so this callback belongs to the player being
                        // discarded.
                        final String url1 = streamUrl;
                        releasePlayer();
                        if (exoPlayer == null) {
                            initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        OkHttpClient client = builder.build();

                        DefaultBandwidthMeter dfs = new DefaultBandwidthMeter();

                        String logTag = AppConstants.userAgent;
                        // The second argument is the user agent sent on every OkHttp request.
                        // DefaultDataSourceFactory uses this factory for network URIs and its own
                        // sources for local ones.
                        OkHttpDataSourceFactory csdf = new OkHttpDataSourceFactory(client, "drydenting");
                        DefaultDataSourceFactory dsf = new DefaultDataSourceFactory(ExoMoviesPlayerActivity.this, dfs, csdf);


                        // Updated before preparing, so an error from the new source takes the HLS
                        // branch and switches back to progressive.
                        currentExtractor = "hlsvideo";

                        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
                        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dsf);
                        factory.setPlaylistParserFactory(playlistParserFactory);
                        HlsMediaSource linearSource = factory.createMediaSource(Uri.parse(url1));

                        // While paused, the rebuilt player is left unprepared, as in
                        // startPlayback.
                        if (resumed) {
                            exoPlayer.prepare(linearSource);
                            exoPlayer.setPlayWhenReady(true);
                        }


                    } else if (currentExtractor.equals("hlsvideo")) {


                        final String url1 = streamUrl;
                        releasePlayer();
                        if (exoPlayer == null) {
                            initPlayer();
                        }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        OkHttpClient client = builder.build();

                        DefaultBandwidthMeter dfs = new DefaultBandwidthMeter();

                        OkHttpDataSourceFactory csdf = new OkHttpDataSourceFactory(client, "drydenting");
                        DefaultDataSourceFactory dsf = new DefaultDataSourceFactory(ExoMoviesPlayerActivity.this, dfs, csdf);


                        // Switching back to progressive lets a stream alternate between both kinds
                        // across the two retries.
                        currentExtractor = "mpegvideo";

                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                                dsf,
                                extractorsFactory).setLoadErrorHandlingPolicy(
                                new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(
                                1024 * 1024).createMediaSource(Uri.parse(url1)
                        );

                        if (resumed) {
                            exoPlayer.prepare(mediaSource);
                            exoPlayer.setPlayWhenReady(true);
                        }


                    } else {
                        // DASH sources and the initial tag have no alternative source, so only a
                        // short toast is shown and the count keeps rising toward the offline
                        // message.
                        Toast.makeText(ExoMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Resetting here lets a later error start a new two-retry cycle.
                    errorCount = 0;
                    Toast toast = Toast.makeText(ExoMoviesPlayerActivity.this, "This stream is currently offline. It will be back soon.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object tt, int i) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }
        };
        player.addListener(eventListener);

        // Video callbacks: the first rendered frame marks a working stream, shows the resume
        // prompt once and rebuilds the track lists.
        VideoListener playbackListener = new VideoListener() {
            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
            @Override
            public void onRenderedFirstFrame() {

                Log.e("ExoMoviesPlayerActivity", "player render first time...");
                // A frame on screen proves the source works, so the retry budget is restored.
                errorCount = 0;
                if (resumePending) {


                    // Taken at first frame, when contentName already carries the episode-specific
                    // series name.
                    resumeKey = contentName;

                    if (resumeStore
                            .getRecentNames()
                            .contains(resumeKey)) {

                        String s = resumeStore.getRecentTime(resumeKey);
                        // Stored times are millisecond strings written by the back key handler,
                        // such as "754000" for 12 minutes 34 seconds.
                        final long channelTime = Long.parseLong(s);
                        Log.d("Orlin", "channelTime: " + channelTime + " " + exoPlayer.getDuration());
                        // The prompt appears only when the saved time fits within the duration. An
                        // unknown duration is reported as a negative value, so no prompt appears
                        // until the length is known.
                        if (channelTime <= exoPlayer.getDuration()) {
                            // Playback pauses behind the dialog, and controlsHidden stops any
                            // running hide loop from posting itself again.
                            controlsHidden = true;
                            exoPlayer.setPlayWhenReady(false);
                            playPauseView.setImageResource(R.drawable.startplay);
                            final Dialog dialogBuilder = new Dialog(ExoMoviesPlayerActivity.this);
                            View dialogView = null;
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                                dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog_tv, null);
                            }else{
                                dialogView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            }
                            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogBuilder.setContentView(dialogView);
                            try {
                                dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            final Button resumeSeriesBt = (Button) dialogView.findViewById(R.id.dialog_resume);
                            final Button startFresh = (Button) dialogView.findViewById(R.id.dialog_start);
                            // Cancelling with back leaves playback paused and the saved entry in
                            // place; playback resumes on the center key.
                            dialogBuilder.setCancelable(true);

                            resumeSeriesBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Resume: playback restarts at the saved millisecond position
                                    // and the entry stays, so it is updated on the next back
                                    // press.
                                    try {
                                        exoPlayer.setPlayWhenReady(true);
                                        playPauseView.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        exoPlayer.seekTo(channelTime);
                                        if (dialogBuilder.isShowing()) {
                                            dialogBuilder.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            startFresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Start over: the saved entry is deleted and playback
                                        // continues from the current position.
                                        resumeStore.deleteRecent(resumeKey);
                                        exoPlayer.setPlayWhenReady(true);
                                        playPauseView.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        if (dialogBuilder.isShowing()) {
                                            dialogBuilder.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            dialogBuilder.show();
                        }
                    } else {
                        playPauseView.setImageResource(R.drawable.pauseplay);
                        showControls();
                    }
                    // Cleared on every path, including a saved time beyond the duration, so later
                    // frames never prompt.
                    resumePending = false;
                }
                // get track information from the tracker
                MappingTrackSelector.MappedTrackInfo trackInfoHolder = trackSelector.getCurrentMappedTrackInfo();
                setUpTracks(trackInfoHolder);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

        };
        exoPlayer.addVideoListener(playbackListener);
    }


    /**
     * Releases any current player, builds a new one with a source chosen by a substring match on
     * the last path segment, and prepares it only while the activity is resumed. For example,
     * ".../42.m3u8" becomes an HLS source, ".../manifest.mpd" a DASH source and ".../film.mkv" a
     * progressive source. The chosen tag goes into currentExtractor for onPlayerError.
     */
    public final void startPlayback(String url1) {
        releasePlayer();
        if (exoPlayer == null) {
            initPlayer();
        }


        // A new OkHttp client and data source factory are made for every call, so no connection
        // state carries over between episodes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        OkHttpClient client = builder.build();

        DefaultBandwidthMeter dfs = new DefaultBandwidthMeter();

        OkHttpDataSourceFactory csdf = new OkHttpDataSourceFactory(client, "drydenting");
        DefaultDataSourceFactory dsf = new DefaultDataSourceFactory(ExoMoviesPlayerActivity.this, dfs, csdf);




        final MediaSource mediaSource;
        String fileExtension = Uri.parse(url1).getLastPathSegment();
        // "m3u" also matches "m3u8". Only all-lowercase and all-uppercase forms are listed, so
        // mixed case goes to the progressive branch.
        if (fileExtension.contains("m3u8") || fileExtension.contains("m3u") || fileExtension.contains("M3U8") || fileExtension.contains("M3U")) {


            currentExtractor = "hlsvideo";

            DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dsf);
            factory.setPlaylistParserFactory(playlistParserFactory);
            mediaSource = factory.createMediaSource(Uri.parse(url1));

        } else if (fileExtension.contains("mpd") || fileExtension.contains("MPD")) {
            currentExtractor = "dashvideo";


            mediaSource = new DashMediaSource.Factory(
                    dsf)
                    .createMediaSource(Uri.parse(url1));

        } else {
            // Anything that is not HLS or DASH is handed to the default extractors, which detect
            // the container from the data.
            currentExtractor = "mpegvideo";

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(
                    dsf,
                    extractorsFactory).setLoadErrorHandlingPolicy(
                    new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(
                    1024 * 1024).createMediaSource(Uri.parse(url1)
            );

        }


        // Preparing is skipped while paused. onResume re-runs startPlayback after a pause.
        if (resumed) {
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }

    }


    /**
     * The base context is wrapped before the activity uses it, so every resource lookup, including
     * layouts and strings, goes through LocaleContextWrapper.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Walks renderers, their track groups and the tracks inside each group, and adds one
     * TrackOption per track that points at the group index. A group with three audio formats
     * therefore gives three options that all target the same group. Video options are labeled by
     * bitrate, and audio and subtitle options by language.
     */
    private void setUpTracks(MappingTrackSelector.MappedTrackInfo trackInfoHolder) {
        videoTrackOptions = new ArrayList<>();
        audioTrackOptions = new ArrayList<>();
        subtitleTrackOptions = new ArrayList<>();
        if (trackInfoHolder != null) {
            // iterate through all renders for video, audio, subtitle
            for (int rendererIndex = 0; rendererIndex < trackInfoHolder.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = trackInfoHolder.getTrackGroups(rendererIndex);
                // iterate through the track groups
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    // iterate through tracks in the group
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format format = group.getFormat(trackIndex);
                        // renderer type: 1 audio, 2 video, 3 text
                        int rendererType = exoPlayer.getRendererType(rendererIndex);
                        switch (rendererType) {
                            case 2:
                                videoTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                                break;
                            case 1:
                                audioTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex,
                                        format.language));
                                break;
                            case 3:
                                // CEA-608 caption tracks are left out of the subtitle list.
                                if (!format.sampleMimeType.equals("application/cea-608")) {
                                    subtitleTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.language));
                                }
                                break;
                        }
                    }
                }
            }
            if (subtitleTrackOptions.size() > 0) {
                // The "disable" entry has group -1 and null groups, so the dialogs treat it as
                // switching the renderer off. Putting it at index 0 is what makes position 0 hide
                // the subtitle view.
                subtitleTrackOptions.add(0, new TrackOption(-1,null,-1,"disable"));
            }
        }
    }

    /**
     * Builds a new dialog on each call, with a TV or phone layout and adapter over
     * audioTrackOptions. A click applies the track through selectTrack, marks only the clicked
     * option as selected and refreshes the adapter that was created.
     */
    public void showAudioTrackDialog() {
        try {
            Dialog audioTrackDialog = new Dialog(ExoMoviesPlayerActivity.this);
            View audioTrackView = null;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                audioTrackView = getLayoutInflater().inflate(R.layout.audio_track_listview_tv, null);
            }else{
                audioTrackView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            }

            ListView audioTrackListView = (ListView) audioTrackView.findViewById(R.id.series_ep_listview);
            audioTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            audioTrackDialog.setContentView(audioTrackView);
            try {
                audioTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            ArrayAdapter adapter;
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                audioTrackTvAdapter = new TvTrackAdapter(this, trackSelector, audioTrackOptions);
                adapter = audioTrackTvAdapter;
            }else{
                audioTrackAdapter = new TrackAdapter(this, trackSelector, audioTrackOptions);
                adapter = audioTrackAdapter;
            }

            audioTrackListView.setAdapter(adapter);
            audioTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {


                        if (audioTrackOptions != null
                                && !audioTrackOptions.isEmpty()) {
                            TrackOption trackOption = audioTrackOptions.get(position);
                            TrackGroupArray trackGroups = trackOption.trackGroups;
                            // Only entries created with null track groups, such as the "disable"
                            // entry, give a null group here.
                            TrackGroup group = trackGroups == null ? null : trackGroups.get(trackOption.groupIndex);


                            if (group == null) {
                                selectTrack(ExoMoviesPlayerActivity.this, -1, null, -1);//disable track
                            } else {
                                selectTrack(ExoMoviesPlayerActivity.this, trackOption.groupIndex, trackGroups, trackOption.rendererIndex);
                                String trackName = group.getFormat(0).id;
                            }

                            // The clicked option stores its own position in selected and every
                            // other option stores -1.
                            trackOption.selected = position;
                            for (int i = 0; i < audioTrackOptions.size(); i++) {
                                TrackOption oo = audioTrackOptions.get(i);
                                if (i != position) {
                                    oo.selected = -1;
                                }
                            }
                            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                                // Returning here leaves the selection already applied and only
                                // skips the list refresh.
                                if (audioTrackTvAdapter == null) return;
                                audioTrackTvAdapter.notifyDataSetChanged();
                            }else {
                                if (audioTrackAdapter == null) return;
                                audioTrackAdapter.notifyDataSetChanged();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            audioTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Changes trackSelector parameters built from the current ones, so earlier overrides on other
     * renderers remain. groupIndex -1 disables the renderer. Otherwise the override selects track
     * 0 of the group; for example, group 2 on renderer 1 becomes SelectionOverride(2, 0). Options
     * for other tracks in the same group therefore also select that group's first track.
     */
    public static void selectTrack(ExoMoviesPlayerActivity activity, int groupIndex, TrackGroupArray trackGroups, int rendererIndex) {
        DefaultTrackSelector.ParametersBuilder parametersBuilder;
        if (groupIndex == -1) {//disable selection
            parametersBuilder = activity.trackSelector.buildUponParameters();
            parametersBuilder.setRendererDisabled(rendererIndex,true);
        }else{
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            parametersBuilder = activity.trackSelector.buildUponParameters();
            parametersBuilder.setSelectionOverride(rendererIndex,trackGroups,override);

        }
        activity.trackSelector.setParameters(parametersBuilder);



    }
    /**
     * Same flow as the audio dialog over subtitleTrackOptions. After applying the choice it also
     * shows or hides subtitleView, and clicking the "disable" row at position 0 hides it.
     */
    public void showSubtitleDialog() {
        try {
            Dialog subTrackDialog = new Dialog(ExoMoviesPlayerActivity.this);
            View subTrackListView = null;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                subTrackListView = getLayoutInflater().inflate(R.layout.subtitle_listview_tv, null);
            }else{
                subTrackListView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);
            }

            ListView subListView = (ListView) subTrackListView.findViewById(R.id.series_ep_listview);
            subTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subTrackDialog.setContentView(subTrackListView);
            try {
                subTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            ArrayAdapter adapter;

            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                subtitleTrackTvAdapter = new TvTrackAdapter(this, trackSelector, subtitleTrackOptions);
                adapter = subtitleTrackTvAdapter;
            }else{
                subtitleTrackAdapter = new TrackAdapter(this, trackSelector, subtitleTrackOptions);
                adapter = subtitleTrackAdapter;
            }


            subListView.setAdapter(adapter);
            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (subtitleTrackOptions != null
                                && !subtitleTrackOptions.isEmpty()) {
                            TrackOption trackOption = subtitleTrackOptions.get(position);
                            TrackGroupArray trackGroups = trackOption.trackGroups;
                            TrackGroup group = trackGroups == null ? null : trackGroups.get(trackOption.groupIndex);


                            if (group == null) {
                                selectTrack(ExoMoviesPlayerActivity.this, -1, null, -1);//disable track

                                Log.d("ExoMoviesPlayerActivity", "onItemClick: if called...");
                            } else {
                                Log.d("ExoMoviesPlayerActivity", "onItemClick: else called..."+trackOption.groupIndex+" "+trackOption.trackGroups+" "+trackOption.rendererIndex);
                                selectTrack(ExoMoviesPlayerActivity.this, trackOption.groupIndex, trackOption.trackGroups, trackOption.rendererIndex);
                                String trackName = group.getFormat(0).id;

                            }

                            trackOption.selected = position;
                            for (int i = 0; i < subtitleTrackOptions.size(); i++) {
                                TrackOption oo = subtitleTrackOptions.get(i);
                                if (i != position) {
                                    oo.selected = -1;
                                }
                            }


                            // Position 0 holds the "disable" entry inserted by setUpTracks, so the
                            // view is hidden instead of showing an empty subtitle area.
                            if (position == 0) {


                                subtitleView.setVisibility(View.GONE);
                            } else {

                                subtitleView.setVisibility(View.VISIBLE);
                            }
                            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                                if (subtitleTrackTvAdapter == null) return;
                                subtitleTrackTvAdapter.notifyDataSetChanged();
                            }else{
                                if (subtitleTrackAdapter == null) return;
                                subtitleTrackAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subTrackDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the stop report on a background thread. Failures are printed and the task result is
     * always the empty string.
     */
    public class PlaybackStopTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            Integer[] aa = (Integer[]) params;
            try {
                StreamApi.reportStop(null, null, UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * resumed is cleared before the release, so any startPlayback during the pause builds a player
     * without preparing it. savedPosition keeps the last tick's position for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resumed = false;
            Log.d("ExoMoviesPlayerActivity", "onPause: called");
            releasePlayer();
            new PlaybackStopTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Restarts only when returning from a pause. The first onResume after onCreate finds resumed
     * already true and does nothing, which avoids starting the stream twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean wasPaused = !resumed;
        resumed = true;
        if (wasPaused) {
            try {
                startPlayback(streamUrl);
                if (exoPlayer != null) {
                    // The seek is given to the new player right after the prepare call, so
                    // playback continues near where progressUpdater last recorded it.
                    exoPlayer.seekTo(savedPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDestroy() {
        // finishing is set before the release, so clockUpdater and progressUpdater stop posting
        // themselves on their next run.
        finishing = true;
        releasePlayer();
        super.onDestroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();

        return super.onTouchEvent(event);
    }

    /**
     * Sends the start report on a background thread. params must be a String array of the vod id
     * and the stream URL, in that order.
     */
    public class PlaybackStartTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            String[] aa = (String[]) params;
            try {
                StreamApi.reportStart(null, null, UrlHolderRunnable.url, aa[0], aa[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Uptime of the last showControls call; controlsHider hides the controls once 4000 ms pass
     * without a newer call.
     */
    public long lastControlTouchTime;
    /**
     * Adds a growing step to the forward offset and previews the target time without seeking. Each
     * press within 500 ms of the previous one counts as a repeat: the first six presses add 10 s
     * each and the seventh adds 30 s, so seven quick presses from 60 s preview 150 s. Only the
     * first press of a session schedules seekCommitter, which applies the seek after the keys have
     * been idle for a second.
     */
    public final void fastForward(){
        try {
            if (exoPlayer != null) {
                // Seeking is skipped only when a series has its episode grid focused, so left and
                // right keys move through the grid there.
                if (!gridFocused || !contentType.equals("series")) {
                    // The grid is taken out of focus for the session so the D-pad keeps seeking;
                    // seekCommitter makes it focusable again.
                    episodesGridView.setFocusable(false);
                    // Starting forward discards any pending rewind offset, so a direction change
                    // restarts the sum.
                    backwardSeekSeconds = 0;
                    forwardSeeking = true;
                    backwardSeeking = false;
                    showControls();
                    if (progressSeekBar != null) {
                        // The seek bar's value bubble is shown for the preview and hidden again
                        // when the seek is applied.
                        progressSeekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    // A repeat count of 0 to 5 gives 10 s, 6 to 10 gives 30 s and 15 to 20 gives
                    // 60 s. Any other count falls to the last branch.
                    if(SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatThresholdMs){
                        if(seekRepeatCount >=0 && seekRepeatCount <=5){
                            forwardStepSeconds = 10;
                        }else if(seekRepeatCount >=5 && seekRepeatCount <=10){
                            forwardStepSeconds = 30;
                        }else if(seekRepeatCount >=15 && seekRepeatCount <=20){
                            forwardStepSeconds = 60;
                        }else{
                            forwardStepSeconds = 120;
                        }
                    }else{
                        // A pause longer than the threshold starts over at 10 s with the repeat
                        // count at zero.
                        forwardStepSeconds = 10;
                        seekRepeatCount =0;
                    }
                    Log.d("ExoMoviesPlayerActivity", "fastForwardPlease: less then 0.5 seconds "+forwardStepSeconds+" "+seekRepeatCount);
                    seekRepeatCount+=1;
                    lastKeyTime = SystemClock.elapsedRealtime();
                    // A visible overlay means a session is running and seekCommitter is already
                    // polling, so this press only refreshes the idle timer and the preview.
                    if (seekLayout.getVisibility() == View.VISIBLE) {
                        lastSeekUptime = SystemClock.uptimeMillis();
                        forwardSeekSeconds+=forwardStepSeconds;
                        // Target in milliseconds; for example, 60000 + 30 * 1000 = 90000.
                        long stepPosition = exoPlayer.getCurrentPosition() + forwardSeekSeconds*1000;
                        // Targets past the end are shown as the full duration with the bar at 100.
                        if(stepPosition  <= exoPlayer.getDuration()) {
                            seekTimeView.setText(timeFormatter.formatTime(stepPosition) + " / " + timeFormatter.formatTime(exoPlayer.getDuration()));
                            int progress = timeFormatter.progressPercent(stepPosition, exoPlayer.getDuration());
                            progressSeekBar.setProgress(progress);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(stepPosition));
                            currentTimeView.setText(""+timeFormatter.formatTime(stepPosition));
                        }else{
                            seekTimeView.setText(timeFormatter.formatTime(exoPlayer.getDuration())+" / "+timeFormatter.formatTime(exoPlayer.getDuration()));
                            progressSeekBar.setProgress(100);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(exoPlayer.getDuration()));
                            currentTimeView.setText(""+timeFormatter.formatTime(exoPlayer.getDuration()));
                        }
                    } else {
                        // Opens a new session: clearing seekHandled lets seekCommitter keep
                        // posting itself every 100 ms until one second passes without a press.
                        seekHandled = false;
                        new Handler().postDelayed(seekCommitter, 100);
                        lastSeekUptime = SystemClock.uptimeMillis();
                        seekLayout.setVisibility(View.VISIBLE);
                        forwardSeekSeconds+=forwardStepSeconds;
                        long stepPosition = exoPlayer.getCurrentPosition() + forwardSeekSeconds*1000;
                        if(stepPosition  <= exoPlayer.getDuration()) {
                            seekTimeView.setText(timeFormatter.formatTime(stepPosition) + " / " + timeFormatter.formatTime(exoPlayer.getDuration()));
                            int progress = timeFormatter.progressPercent(stepPosition, exoPlayer.getDuration());
                            progressSeekBar.setProgress(progress);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(stepPosition));
                            currentTimeView.setText(""+timeFormatter.formatTime(stepPosition));
                        }else{
                            seekTimeView.setText(timeFormatter.formatTime(exoPlayer.getDuration())+" / "+timeFormatter.formatTime(exoPlayer.getDuration()));
                            progressSeekBar.setProgress(100);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}"+timeFormatter.formatTime(exoPlayer.getDuration()));
                            currentTimeView.setText(""+timeFormatter.formatTime(exoPlayer.getDuration()));
                        }
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Mirror of fastForward that subtracts steps into a negative offset. The preview stops at
     * "0:00" and progress 0 when the target would be at or before the start. For example, from 30
     * s, four 10 s steps give -40, a target of -10000 ms, so the preview shows "0:00".
     */
    public final void fastRewind(){
        try {
            if (exoPlayer != null) {
                if (!gridFocused || !contentType.equals("series")) {
                    episodesGridView.setFocusable(false);
                    // Starting a rewind discards any pending forward offset.
                    forwardSeekSeconds = 0;
                    forwardSeeking = false;
                    backwardSeeking = true;
                    showControls();
                    if (progressSeekBar != null) {
                        progressSeekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    if(SystemClock.elapsedRealtime() - lastKeyTime < keyRepeatThresholdMs){
                        if(seekRepeatCount >=0 && seekRepeatCount <=5){
                            backwardStepSeconds = 10;
                        }else if(seekRepeatCount >=5 && seekRepeatCount <=10){
                            backwardStepSeconds = 30;
                        }else if(seekRepeatCount >=15 && seekRepeatCount <=20){
                            backwardStepSeconds = 60;
                        }else{
                            backwardStepSeconds = 120;
                        }
                    }else{
                        backwardStepSeconds = 10;
                        seekRepeatCount =0;
                    }
                    Log.d("ExoMoviesPlayerActivity", "fastBackwardPlease: less then 0.5 seconds "+backwardStepSeconds+" "+seekRepeatCount);
                    seekRepeatCount+=1;
                    lastKeyTime = SystemClock.elapsedRealtime();

                    // Session already open: only the idle timer and the preview change, and no
                    // second commit is scheduled.
                    if (seekLayout.getVisibility() == View.VISIBLE) {
                        lastSeekUptime = SystemClock.uptimeMillis();
                        backwardSeekSeconds-=backwardStepSeconds;
                        // For example, 90000 + (-20) * 1000 = 70000 ms.
                        long stepPosition = exoPlayer.getCurrentPosition() + backwardSeekSeconds*1000;
                        if(stepPosition  >0) {
                            seekTimeView.setText(timeFormatter.formatTime(stepPosition) + " / " + timeFormatter.formatTime(exoPlayer.getDuration()));
                            int progress = timeFormatter.progressPercent(stepPosition, exoPlayer.getDuration());
                            progressSeekBar.setProgress(progress);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(stepPosition));
                            currentTimeView.setText(""+timeFormatter.formatTime(stepPosition));
                        }else{
                            seekTimeView.setText("0:00" +" / " +timeFormatter.formatTime(exoPlayer.getDuration()));
                            progressSeekBar.setProgress(0);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                            currentTimeView.setText("0:00");
                        }
                    } else {
                        // First rewind press of a session: seekCommitter starts polling 100 ms
                        // from now.
                        seekHandled = false;
                        new Handler().postDelayed(seekCommitter, 100);
                        lastSeekUptime = SystemClock.uptimeMillis();
                        seekLayout.setVisibility(View.VISIBLE);
                        backwardSeekSeconds-=backwardStepSeconds;
                        long stepPosition = exoPlayer.getCurrentPosition() + backwardSeekSeconds*1000;
                        if(stepPosition  >0) {
                            seekTimeView.setText(timeFormatter.formatTime(stepPosition) + " / " + timeFormatter.formatTime(exoPlayer.getDuration()));
                            int progress = timeFormatter.progressPercent(stepPosition, exoPlayer.getDuration());
                            progressSeekBar.setProgress(progress);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(stepPosition));
                            currentTimeView.setText(""+timeFormatter.formatTime(stepPosition));
                        }else{
                            seekTimeView.setText("0:00" +" / " +timeFormatter.formatTime(exoPlayer.getDuration()));
                            progressSeekBar.setProgress(0);
                            progressSeekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                            currentTimeView.setText("0:00");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Back first hides visible controls; a later back saves or clears the resume position and
     * falls through to the default handling. Menu opens the player menu and is consumed. Up and
     * down show the controls, center toggles play and pause, left and right seek, and the media
     * keys seek or change episode. Every key except back with controls showing, and menu, also
     * reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent
                .KEYCODE_BACK) {

            // While controls are showing, back only hides them and the splash image and is
            // consumed, so the player keeps running.
            if(controlsLayout.getVisibility()==View.VISIBLE){
                ImageView imageView = ((ImageView) ExoMoviesPlayerActivity.this.findViewById(R.id.sample100_img));
                imageView.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.GONE);
                controlsVisible = false;
                controlsHidden = true;
                return true;
            }
            try {
                // Setting finishing stops the clock and progress loops, since the default back
                // handling that follows closes the activity.
                finishing = true;

                String id = contentName;
                long current = exoPlayer.getCurrentPosition();
                Log.d("ExoMoviesPlayerActivity", "back: " + id + " " + current + " " + exoPlayer.getDuration());
                // A negative duration means the length is unknown, and nothing is saved or
                // deleted.
                if (exoPlayer.getDuration()< 0) {
                } else if (current >= exoPlayer.getDuration() - 60000
                        && exoPlayer.getDuration() != -1) {
                    // Within the last minute the content counts as watched and its entry is
                    // removed. For example, with a duration of 5400000 ms, any position from
                    // 5340000 ms deletes it.
                    if (resumeStore
                            .getRecentNames()
                            .contains(id)) {
                        resumeStore.deleteRecent(id);
                    }
                    Log.d("ExoMoviesPlayerActivity", "onKeyDown: last minute...");
                } else {
                    // Positions are stored only after the first minute. At 45000 ms nothing is
                    // added, and an existing entry keeps its older time.
                    if (resumeStore
                            .getRecentNames()
                            .contains(id)) {
                        Log.d("ExoMoviesPlayerActivity", "onKeyDown: update timing " + current);
                        if (current > 60000) {
                            resumeStore.updateRecentTime(id, String.valueOf(current));
                        }
                    } else {
                        Log.d("ExoMoviesPlayerActivity", "onKeyDown: add timing " + current);
                        if (current > 60000) {
                            resumeStore.addRecent(id, String.valueOf(current));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showPlayerMenu();
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            showControls();
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Playing: pause, show the play icon and pin both layouts visible. controlsHidden
            // keeps the hide loop from posting itself again.
            if(exoPlayer!=null && exoPlayer.getPlayWhenReady()){
                if(exoPlayer!=null){
                    controlsHidden = true;
                    exoPlayer.setPlayWhenReady(false);
                    playPauseView.setImageResource(R.drawable.startplay);
                    playButtonView.setBackgroundResource(R.drawable.startplay);
                    upperLayout.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }else{
                if(exoPlayer!=null){
                    exoPlayer.setPlayWhenReady(true);
                    playPauseView.setImageResource(R.drawable.pauseplay);
                    playButtonView.setBackgroundResource(R.drawable.pauseplay);
                    // Clearing controlsVisible forces showControls into its branch that shows the
                    // layout and restarts the hide loop.
                    controlsVisible = false;
                    showControls();
                }
            }
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            fastRewind();
        }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            fastForward();
        }else if (keyCode == AppConstants.KEY_PLAY||
                keyCode==AppConstants.KEY_PAUSE || keyCode==AppConstants.keyStop) {
            // these keys are left to the default handling
        }else if (keyCode == AppConstants.keyFastForward) {
            try {
                fastForward();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (keyCode == AppConstants.keyRewind) {
            try {
                fastRewind();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (keyCode == AppConstants.keyNext) {
            try {
                playNextEpisode();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (keyCode == AppConstants.keyPrevious) {
            try {
                playPreviousEpisode();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            int playPauseKey = AppConstants.KEYCODE_PLAY_PAUSE;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirror of playNextEpisode that moves one index back and clicks the grid only while the index
     * stays at 0 or above. The click runs the same listener as a user click, so it builds or
     * fetches the stream in the same way.
     */
    public final void playPreviousEpisode() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "yes inside.");
                HashMap<String, Integer> tagIndices = SharedState.tagIndices;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (contentType.equalsIgnoreCase("series")) {
                if (getIntent().getExtras().containsKey("isM3uSeries")
                        && getIntent().getExtras().getBoolean("isM3uSeries")) {

                    if (m3uEpisodes != null
                            && !m3uEpisodes.isEmpty()) {
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                        episodeIndex--;
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                        // The click is skipped below zero, but the index has already been
                        // decreased at this point.
                        if (episodeIndex >= 0) {
                            try {
                                if (episodesGridView != null) {

                                    programmaticClick = true;
                                    View v = episodesGridView.getChildAt(episodeIndex);
                                    episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Series played by name need both the "series" extra and a non-empty cmd before a
                // fetch can run.
                if (getIntent().getExtras().containsKey("series")
                        && ((episodeName.isEmpty()==false && episodeName!=null) ||
                        seriesNames.isEmpty()==false)) {
                    if (episodeName != null && !episodeName.isEmpty()) {
                        if (seriesNames != null && !seriesNames.isEmpty()) {
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                            episodeIndex--;
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                            if (episodeIndex >= 0) {
                                try {
                                    if (episodesGridView != null) {

                                        programmaticClick = true;
                                        View v = episodesGridView.getChildAt(episodeIndex);
                                        episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Same advance as the end-of-content branch of the state listener, without deleting the saved
     * position or finishing the activity. For M3U series and series played by name, it moves
     * episodeIndex forward and clicks that grid item when it is still within the list.
     */
    public final void playNextEpisode() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + "yes inside.");
                HashMap<String, Integer> tagIndices = SharedState.tagIndices;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (contentType.equalsIgnoreCase("series")) {
                if (getIntent().getExtras().containsKey("isM3uSeries")
                        && getIntent().getExtras().getBoolean("isM3uSeries")) {

                    if (m3uEpisodes != null
                            && !m3uEpisodes.isEmpty()) {
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                        episodeIndex++;
                        Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                        // For a 10-episode list at index 9 the index becomes 10 and no click
                        // happens, so playback stays on the last episode.
                        if (episodeIndex < m3uEpisodes.size()) {
                            try {
                                if (episodesGridView != null) {

                                    programmaticClick = true;
                                    View v = episodesGridView.getChildAt(episodeIndex);
                                    episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (getIntent().getExtras().containsKey("series")
                        && ((episodeName.isEmpty()==false && episodeName!=null) ||
                        seriesNames.isEmpty()==false)) {
                    if (episodeName != null && !episodeName.isEmpty()) {
                        if (seriesNames != null && !seriesNames.isEmpty()) {
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                            episodeIndex++;
                            Log.d("ExoMoviesPlayerActivity", "onPlayerStateChanged: " + episodeIndex);
                            if (episodeIndex < seriesNames.size()) {
                                try {
                                    if (episodesGridView != null) {

                                        programmaticClick = true;
                                        View v = episodesGridView.getChildAt(episodeIndex);
                                        episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Opens a menu dialog with audio, subtitle, aspect ratio and exit buttons. The first three
     * open their dialogs on top of the menu without closing it, and exit closes only the menu, not
     * the player.
     */
    public void showPlayerMenu() {
        try {
            final Dialog playerMenuDialog = new Dialog(ExoMoviesPlayerActivity.this);
            View aspectView = null;

            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                aspectView = getLayoutInflater().inflate(R.layout.player_menu_tv, null);
            }else{
                aspectView = getLayoutInflater().inflate(R.layout.player_menu, null);
            }

            Button audioTrackBt = (Button) aspectView.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = (Button) aspectView.findViewById(R.id.subtitle_track_bt);
            Button aspectBt = (Button) aspectView.findViewById(R.id.aspect_ratio_bt);
            Button exitBt = (Button) aspectView.findViewById(R.id.exit_bt);
            playerMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playerMenuDialog.setContentView(aspectView);
            try {
                playerMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (playerMenuDialog != null
                                && playerMenuDialog.isShowing()) {
                            playerMenuDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            playerMenuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True until the aspect dialog is first opened; that first opening builds the items and marks
     * the first one selected.
     */
    public boolean firstLaunch;
    /**
     * Clears the list and adds one RatioOption per mode id with selected set to -1, so repeated
     * calls never add duplicates.
     */
    public final void buildAspectRatioItems(){
        try {
            aspectRatioItems.clear();
            for (int i = 0; i < aspectRatioModeIds.size(); i++) {
                RatioOption m = new RatioOption(aspectRatioModeIds.get(i), -1);
                aspectRatioItems.add(m);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds a new dialog over aspectRatioItems on each call. A click resets every item, marks the
     * clicked position and sets the PlayerView resize mode for that position.
     */
    public void showAspectRatioDialog() {
        try {
            Dialog aspectDialog = new Dialog(ExoMoviesPlayerActivity.this);
            View aspectView = null;

            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                aspectView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview_tv, null);
            }else{
                aspectView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            }

            ListView aspectListView = (ListView) aspectView.findViewById(R.id.series_ep_listview);
            aspectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aspectDialog.setContentView(aspectView);
            try {
                aspectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            if (firstLaunch) {
                buildAspectRatioItems();
                // Item 0 is marked to match resize mode 0, which initPlayer sets.
                aspectRatioItems.get(0).selected = 0;
                firstLaunch = false;
            }
            ArrayAdapter aspectadapter;
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                aspectRatioTvAdapter = new RatioTvAdapter(aspectRatioItems, this);
                aspectadapter = aspectRatioTvAdapter;
            }else{
                aspectRatioAdapter = new RatioAdapter(aspectRatioItems, this);
                aspectadapter = aspectRatioAdapter;
            }
            aspectListView.setAdapter(aspectadapter);
            aspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {



                        // Rebuilding resets every item to -1 before the clicked one is marked, so
                        // only one item shows as selected.
                        buildAspectRatioItems();
                        aspectRatioItems.get(position).selected = position;

                        // Position to resize mode follows the same order as aspectRatioModeIds: 0,
                        // 3, 4, 1, 2. Positions outside 0 to 4 change nothing.
                        if (position == 0) {
                            playerView.setResizeMode(0);
                        } else if (position == 1) {
                            playerView.setResizeMode(3);
                        } else if (position == 2) {
                            playerView.setResizeMode(4);
                        } else if (position == 3) {
                            playerView.setResizeMode(1);
                        } else if (position == 4) {
                            playerView.setResizeMode(2);
                        }


                        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
                            if (aspectRatioTvAdapter == null) return;
                            aspectRatioTvAdapter.notifyDataSetChanged();
                        }else{
                            if (aspectRatioAdapter == null) return;
                            aspectRatioAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            aspectDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the controls are already showing, only the idle timer is pushed back. Otherwise the lower
     * controls are shown and a hide loop starts 200 ms later. Only the lower layout is made
     * visible here, while the hide loop hides both layouts.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsVisible) {
            lastControlTouchTime = SystemClock.uptimeMillis();
        } else {

            controlsHidden = false;
            controlsVisible = true;
            new Handler().postDelayed(controlsHider, 200);
            lastControlTouchTime = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);

        }
    }
    /**
     * controlsVisible records that showControls has a hide loop running. controlsHidden set to
     * true tells that loop to stop posting itself.
     */
    public boolean controlsVisible;
    public boolean controlsHidden = false;
    /**
     * Checks every 200 ms and hides both layouts once 4000 ms have passed since
     * lastControlTouchTime. For example, with showControls at 0 ms and again at 3000 ms, the
     * layouts disappear at the first check after 7000 ms. It stops posting itself when
     * controlsHidden is set.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("ExoMoviesPlayerActivity", "run: show info....");
                if (SystemClock.uptimeMillis() - lastControlTouchTime > 4000) {

                    controlsHidden = true;
                    upperLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    if (!controlsHidden) {
                        new Handler().postDelayed(controlsHider, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the time and date text every 20 seconds in the form "HH:mm | weekday, dd. month
     * yyyy", using the default locale. It stops posting itself once finishing is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                }
                if (!finishing) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Orlin", "Exception in setTime");
            }

        }
    };
    /**
     * Every 500 ms it updates the time labels and seek bar from the player. The labels and bar are
     * left alone while the seek overlay is showing, so the seek preview is not overwritten. It
     * stops posting itself once finishing is set.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    if (exoPlayer != null) {
                        long totalDuration = exoPlayer.getDuration();
                        long currentDuration = exoPlayer.getCurrentPosition();
                        // An unknown length, reported as a negative value, is shown as zero and
                        // gives a progress of zero.
                        if (exoPlayer.getDuration() < 0) {
                            totalDuration = 0;
                        }
                        currentTimeText = timeFormatter.formatTime(currentDuration);
                        totalTimeText = timeFormatter.formatTime(totalDuration);
                        totalTimeView.setText("" + totalTimeText);
                        // The shown position never exceeds the shown total.
                        if (currentDuration > totalDuration) {
                            currentTimeView.setText("" + totalTimeText);
                        } else {
                            currentTimeView.setText(""+currentTimeText);
                        }
                        try {
                            // Zero positions are skipped, so a newly built player at 0 does not
                            // overwrite the position onResume seeks to.
                            if (exoPlayer.getCurrentPosition() != 0) {
                                savedPosition = exoPlayer.getCurrentPosition();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }


                        int progress = timeFormatter.progressPercent(currentDuration, totalDuration);
                        progressSeekBar.setProgress(progress);

                        progressSeekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                    }

                }

                if (!finishing) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public int iconHideCount = 0;
    /**
     * Hides the seek bar's value bubble. Starting from a count of 0, runs that see a count of 0 to
     * 4 post again 50 ms later, giving six runs in total.
     */
    public Runnable iconHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressSeekBar != null) {
                progressSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (iconHideCount < 5) {
                new Handler().postDelayed(iconHideRunnable, 50);
            }
            iconHideCount++;
        }
    };
    /**
     * Stops the player without resetting it, releases it and drops the reference. When no player
     * exists it does nothing, so callers invoke it before every rebuild.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }
    /**
     * Finds the views and sets the starting state, then sets up the episode grid for series, reads
     * the content extras and starts playback unless a grid click already did. It then starts the
     * progress loop, reports the start and fills the aspect ratio mode ids. The views must be
     * found before anything reaches initPlayer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once from resources; it decides whether the system bars are hidden again when they
        // reappear.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMoviesPlayerActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi
                +" "+displayMetrics.density
                +" "+displayMetrics.widthPixels
                +" "+displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices get the TV variant of the player layout; the same check chooses dialog
        // layouts later.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_exo_movies_player_tv);
        }else{
            setContentView(R.layout.activity_exo_movies_player);
        }

        progressSeekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        udImageView = (ImageView) findViewById(R.id.ud_iv);
        udImageView.setVisibility(View.GONE);
        // After one second the seek bar is given full width and content height. The cast assumes
        // its parent is a LinearLayout.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressSeekBar.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        progressSeekBar.setLayoutParams(params);
                    }
                }, 1000);

        playPauseView = (ImageView) findViewById(R.id.play_pause_img);
        playPauseView.setImageResource(R.drawable.startplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButtonView = (ImageView) findViewById(R.id.btnply);
        currentTimeView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeView = (TextView) findViewById(R.id.songTotalDurationLabel);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekTimeView = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);


        // Starting state. resumed is true so the first startPlayback prepares and the first
        // onResume skips a restart. resumePending is true so the first frame checks for a saved
        // position.
        forwardSeekSeconds = 0;
        backwardSeekSeconds = 0;
        forwardSeeking = false;
        backwardSeeking = false;
        resumePending = true;
        orgName = "";
        gridFocused = false;
        programmaticClick = false;
        resumed = true;
        controlsVisible = false;
        firstLaunch = true;
        forwardStepSeconds = 10;
        backwardStepSeconds = 10;
        seekRepeatCount = 0;

        final String TAG = "ExoMoviesPlayerActivity";
        DisplayMetrics metrics = new DisplayMetrics();
        ExoMoviesPlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) ExoMoviesPlayerActivity.this.getSystemService(Context.WINDOW_SERVICE);
        screenHeightPx = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeightPx);
        // For example, a height of 1200 is stored as 1080, while 1440 stays as reported.
        if (screenHeightPx > 1000 && screenHeightPx < 1400) {
            screenHeightPx = 1080;
        } else if (screenHeightPx > 650 && screenHeightPx < 800) {
            screenHeightPx = 720;
        }
        screenWidthPx = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidthPx);
        if (screenWidthPx > 1850 && screenWidthPx < 2000) {
            screenWidthPx = 1920;
        } else if (screenWidthPx > 1200 && screenWidthPx < 1350) {
            screenWidthPx = 1280;
        }

        playerView = (PlayerView) findViewById(R.id.playerView);
        // The built-in controller is turned off; the overlay layouts and key handlers act as the
        // controls.
        playerView.setUseController(false);
        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        subtitleView.setVisibility(View.GONE);
        // Captions are drawn with white text and white edges on a transparent background and
        // window, with the default typeface.
        subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE,Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,Color.WHITE,null
        ));
        Log.d("ExoMoviesPlayerActivity", "onCreate: "+screenWidthPx*9/16);


        try {
            dateTimeView = ((TextView) findViewById(R.id.vod_date_time));
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
            // Starts the 20 second clock loop after showing the current time once.
            new Handler().postDelayed(clockUpdater, 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created only once; later instances reuse the same static store.
        if (resumeStore == null) {
            resumeStore = new RecentDatabase(this);
        }
        episodesGridView = ((GridView) ExoMoviesPlayerActivity.this.findViewById(R.id.series_episodes_gridview));
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                // "cmd" must be present and non-empty for any series fetch or series navigation.
                episodeName = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonLabel = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            // Series played by name: the grid lists the names, and a click fetches that episode's
            // URL in the background.
            if (getIntent().getExtras().containsKey("series")) {

                seriesNames = getIntent().getExtras().getStringArrayList("series");

                // More than 14 episodes shows the scroll hint icon.
                boolean showScrollIndicator = (seriesNames.size() > 14);
                if (showScrollIndicator) {
                    udImageView.setVisibility(View.VISIBLE);
                }

                SeriesNameAdapter adapter =
                        new SeriesNameAdapter(ExoMoviesPlayerActivity.this, R.layout.series_player_listitems1, seriesNames);
                episodesGridView.setAdapter(adapter);
                episodesGridView.setSelection(episodeIndex);
                episodesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d("ExoMoviesPlayerActivity", "onItemClick: "+seriesNames.get(position) );

                            if(episodeName!=null && !episodeName.isEmpty()){


                                episodeIndex = position;
                                // The task receives cmd and the episode name and plays the
                                // returned URL in onPostExecute.
                                new FetchStreamTask().execute(new String[]{episodeName, seriesNames.get(position)});
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                episodesGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // While the grid has focus, the seek bar thumb is hidden and the seek keys
                        // leave a series alone.
                        gridFocused = hasFocus;
                        progressSeekBar.hideThumb(hasFocus);
                        progressSeekBar.invalidate();
                    }
                });
                try {
                    // Starts the episode at epPos by running the click listener. programmaticClick
                    // then stops onCreate from also starting the intent URL. Exceptions here are
                    // ignored.
                    programmaticClick = true;
                    View v = episodesGridView.getChildAt(episodeIndex);
                    episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                } catch (Exception ee) {

                }
            }
            if (getIntent().getExtras().containsKey("isM3uSeries")
                    && getIntent().getExtras().getBoolean("isM3uSeries")) {
                m3uEpisodes.clear();
                // Episodes come from the season stored in DataStore under the "seasonNo" extra.
                SeasonData seasonData = DataStore.channelsById.get(getIntent().getExtras().getInt("seasonNo"));
                for (int i = 0; i < seasonData.episodes.size(); i++) {
                    EpisodeItem m = seasonData.episodes.get(i);
                    m3uEpisodes.add(m);
                }


                boolean showScrollIndicator = (m3uEpisodes.size() > 14);
                if (showScrollIndicator) {
                    udImageView.setVisibility(View.VISIBLE);
                }
                if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
                    episodeAdapter = new EpisodeAdapter(ExoMoviesPlayerActivity.this,
                            R.layout.series_player_listitems1_tv, m3uEpisodes);

                }else{
                    episodeAdapter = new EpisodeAdapter(ExoMoviesPlayerActivity.this,
                            R.layout.series_player_listitems1, m3uEpisodes);
                }

                episodesGridView.setAdapter(episodeAdapter);
                episodesGridView.setSelection(episodeIndex);
                episodesGridView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // The episode URL is built from the AppConstants base URL, the
                                    // account fields, the episode id and its extension.
                                    String newUrl = AppConstants.baseUrl + "/series/" + AppConstants.username + "/" + AppConstants.password + "/" +
                                            m3uEpisodes.get(position).id + "." + m3uEpisodes.get(position).extension;
                                    streamUrl = newUrl;
                                    episodeIndex = position;
                                    // The resume key joins the org name, season number and title.
                                    // For example, "Show", 2 and "Pilot" give "Show2Pilot".
                                    contentName = orgName + seasonNumber + m3uEpisodes.get(position).title;
                                    final String m3uUrl = streamUrl;
                                    startPlayback(m3uUrl);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                episodesGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        gridFocused = hasFocus;
                        progressSeekBar.hideThumb(hasFocus);
                        progressSeekBar.invalidate();
                    }
                });
                // Plays the episode at epPos right away through the M3U listener and marks the
                // click so onCreate does not start the intent URL as well.
                try {
                    programmaticClick = true;
                    View v = episodesGridView.getChildAt(episodeIndex);
                    episodesGridView.performItemClick(v, episodeIndex, episodeIndex);

                } catch (Exception ee) {

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        vodLogoView = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameView = (TextView) findViewById(R.id.player_vod_name);


        // The intent URL is the stream for movies and the starting URL for the start report.
        streamUrl = getIntent().getStringExtra("url");
        vodIdNumber = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // A missing "name" extra gives an empty resume key.
        if (getIntent().getExtras().containsKey("name")) {
            contentName = getIntent().getStringExtra("name");
        } else {
            contentName = "";
        }

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameView.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            vodNameView.setText("");
            orgName = "";
        }
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        } else {
            contentType = "vod";
        }
        Log.d("ExoMoviesPlayerActivity", "onCreate: "+episodeIndex);
        try {

            RequestBuilder<Drawable> vodLogoRequest;
            // With a "logo" extra, Glide loads that image and shows the placeholder until it
            // arrives; without it, only the placeholder is shown.
            if (getIntent().getExtras().containsKey("logo")) {
                String logoUrl = getIntent().getExtras().getString("logo");


                vodLogoRequest = (RequestBuilder<Drawable>) Glide.with(ExoMoviesPlayerActivity.this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placeholderblue1);
            } else {

                vodLogoRequest = Glide.with(ExoMoviesPlayerActivity.this)
                        .load(R.drawable.placeholderblue1);
            }
            vodLogoRequest.into(vodLogoView);
        } catch (Exception e) {
            e.printStackTrace();
        }



        iconHideCount = 0;
        // Begins the six-run loop that hides the seek bar bubble at startup.
        new Handler().postDelayed(iconHideRunnable, 100);
        // The image with id sample100_img is hidden one second after launch.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) ExoMoviesPlayerActivity.this.findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                    }
                }, 1000);
        timeFormatter = new ProgressCalculator();
        // Skipped when a grid click already started the stream or began fetching it.
        if (!programmaticClick) {

            startPlayback(streamUrl);
        }
        progressSeekBar.setProgress(0);
        progressSeekBar.setMax(100);
        Log.d("ExoMoviesPlayerActivity", "updateProgressBar: called...");
        // First progress tick after 500 ms; progressUpdater then reposts itself.
        handler.postDelayed(progressUpdater, 500);
        progressSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekParams) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekParams) {
            }


            @Override
            public void onSeeking(SeekParams event) {
                if (event.fromUser) {
                    long currentDuration = exoPlayer.getDuration();
                    Log.d("ExoMoviesPlayerActivity", "onProgressChanged: " + event.progress);
                    int seekPosition = timeFormatter.toPosition(event.progress
                            + 1, currentDuration);
                    exoPlayer.seekTo(seekPosition);
                    long totalDuration = exoPlayer.getDuration();
                    long currentDuration1 = exoPlayer.getCurrentPosition();
                    totalTimeView.setText("" + timeFormatter.formatTime(totalDuration));
                    if (currentDuration1 > totalDuration) {
                        currentTimeView.setText("" + timeFormatter.formatTime(totalDuration));
                    } else {
                        currentTimeView.setText("" + timeFormatter.formatTime(currentDuration1));
                    }
                }
            }
        });
        // On tablets, any change that shows the status bar or navigation bar triggers hiding them
        // again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if(isTablet) {
                        HomeActivity.hideSystemUi(ExoMoviesPlayerActivity.this);
                    }
                }
            }
        });
        try {
            // Reports the start with the "vId" value and the intent URL.
            new PlaybackStartTask().execute(new String[]{String.valueOf(vodIdNumber), streamUrl});
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Resize mode ids in the order the aspect dialog lists them.
            aspectRatioModeIds.clear();
            aspectRatioModeIds.add(0);
            aspectRatioModeIds.add(3);
            aspectRatioModeIds.add(4);
            aspectRatioModeIds.add(1);
            aspectRatioModeIds.add(2);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The center key's release is consumed because its press already toggled playback in
     * onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            Log.d("ExoMoviesPlayerActivity", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rows show the episode names passed in. Each new row uses the series_player_listitems1 layout
     * whatever resource id is passed, and recycled rows reuse their cached label.
     */
    public class SeriesNameAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> names;

        public SeriesNameAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            names = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExoMoviesPlayerActivity.ViewHolder holder;

            if (convertView == null) {
                holder = new ExoMoviesPlayerActivity.ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);
                holder.label = (TextView) convertView.findViewById(R.id.episode_tv);

                convertView.setTag(holder);
            } else {
                holder = (ExoMoviesPlayerActivity.ViewHolder) convertView.getTag();
            }
            holder.label.setText("" + names.get(position).toString());

            return convertView;
        }
    }

    /**
     * Caches a row's label TextView in the row tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView label;
    }

    /**
     * Resolves an episode's stream URL on a background thread from the show key and the episode
     * name, then plays it on the main thread. This task has its own episodeName, separate from the
     * activity field with the same name. If the fetch fails, episodeName stays empty and streamUrl
     * keeps its earlier value, which onPostExecute then plays.
     */
    public class FetchStreamTask extends AsyncTask {
        public String episodeName = "";
        @Override
        public Object doInBackground(Object[] arg0) {
            String[] args = (String[]) arg0;
            episodeName = "";
            try {
                String s = StreamApi.fetchStreamUrl(null, null, UrlHolderRunnable.url, args[0], args[1], "");
                // streamUrl is written on the background thread and read again in onPostExecute on
                // the main thread.
                streamUrl = s;
                episodeName = args[1];



            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(Object result) {
            String textResult = (String) result;
            try {

                // The resume key joins the org name, the season label and the fetched episode
                // name.
                contentName = orgName + seasonLabel + episodeName;
                Log.d("ExoMoviesPlayerActivity", "onPostExecute: " + contentName);
                Log.d("ExoMoviesPlayerActivity", "onPostExecute: " + streamUrl);
                startPlayback(streamUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rows show each episode's title, inflated from the layout id given to the constructor, so TV
     * and phone grids can use different row layouts.
     */
    public class EpisodeAdapter extends ArrayAdapter<EpisodeItem> {
        public int layoutResourceId;
        public Vector<EpisodeItem> episodes;

        public EpisodeAdapter(Context context, int layoutResourceId, Vector<EpisodeItem> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.episodes = objects;
            LayoutInflater.from(context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExoMoviesPlayerActivity.ViewHolder holder;

            if (convertView == null) {
                holder = new ExoMoviesPlayerActivity.ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.episode_tv);

                convertView.setTag(holder);
            } else {
                holder = (ExoMoviesPlayerActivity.ViewHolder) convertView.getTag();
            }
            holder.label.setText("" + episodes.get(position).title);
            return convertView;
        }
    }

    /**
     * Checks every 100 ms during a seek session. Once more than 1000 ms have passed since the last
     * seek key, it applies the accumulated offset, resets the session, hides the overlay and
     * bubble, makes the grid focusable again and shows the controls. For example, four forward
     * steps of 10 s from 100000 ms seek to 140000 ms.
     */
    public Runnable seekCommitter = new Runnable() {
        @Override
        public void run() {
            try {
                long elapsed = SystemClock.uptimeMillis() - lastSeekUptime;
                if (elapsed > 1000) {
                    seekHandled = true;

                    // apply the pending seek once the seek keys have been idle for a second
                    if (seekTimeView != null) {
                        if (forwardSeeking) {
                            if(exoPlayer!=null) {
                                long cp = exoPlayer.getCurrentPosition();
                                // A target past the end seeks to the duration instead.
                                if(cp+forwardSeekSeconds * 1000 <= exoPlayer.getDuration()) {
                                    forwardSeekSeconds = forwardSeekSeconds * 1000;
                                    exoPlayer.seekTo(cp + forwardSeekSeconds);
                                }else{
                                    exoPlayer.seekTo(exoPlayer.getDuration());
                                }
                            }
                        }
                        // The backward offset is negative seconds; multiplying by 1000 turns -30
                        // into -30000, a seek 30 s back.
                        if (backwardSeeking) {
                            if(exoPlayer!=null) {
                                long cp = exoPlayer.getCurrentPosition();
                                if(cp+backwardSeekSeconds <= exoPlayer.getDuration()) {
                                    backwardSeekSeconds = backwardSeekSeconds * 1000;
                                    exoPlayer.seekTo(cp + backwardSeekSeconds);
                                }else{
                                    exoPlayer.seekTo(exoPlayer.getDuration());
                                }
                            }
                        }
                        // The session state is reset so the next seek key press opens a new
                        // session with zero offsets.
                        episodesGridView.setFocusable(true);
                        forwardSeekSeconds = 0;
                        backwardSeekSeconds = 0;
                        forwardSeeking = false;
                        backwardSeeking = false;
                        seekLayout.setVisibility(View.GONE);
                        if (progressSeekBar != null) {
                            progressSeekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                    }
                } else {
                    // Keeps polling while the session is open; seekHandled set to true ends the
                    // loop.
                    if (!seekHandled) {
                        new Handler().postDelayed(seekCommitter, 100);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Cleared when a seek session opens and set when seekCommitter applies it; it decides whether
     * the committer posts itself again.
     */
    public boolean seekHandled=false;
    /**
     * Uptime of the most recent seek key press; seekCommitter measures the one second idle time
     * from it.
     */
    public long lastSeekUptime;
}
