/*
 * Plays one stream URL taken from the launching intent with ExoPlayer on a SurfaceView. It adds
 * remote-key seeking, an auto-hiding control bar, and audio and subtitle track pickers. onCreate
 * reads the extras, finds the views and calls playUrl. playUrl builds a progressive, DASH or HLS
 * source from the URL's last path segment, and onPlayerError retries once with the other of
 * progressive and HLS. The static resumeStore keeps one saved position per channelName: back
 * stores it, the end of playback deletes it, and the first rendered frame offers to resume from
 * it. For series, an episode click or the end of playback resolves the next URL in UrlResolveTask
 * before calling playUrl, while Handler-posted runnables refresh the progress bar, clock, seek
 * overlay and control hiding until the finishing flag stops them.
 */
package com.calretec.link4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.warkiz.widget.IndicatorSeekBar;

import app.ui.TrustAllHostnameVerifier;
import app.ui.LocaleContextWrapper;
import app.ui.TrustAllHostnameVerifierAlt;
import app.ui.RecentDatabase;
import app.ui.StreamApi;
import app.ui.UrlHolderRunnable;
import app.ui.TrackOption;

import app.adapter.TrackAdapter;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import okhttp3.OkHttpClient;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Full-screen player activity driven mostly by remote keys. It keeps one SimpleExoPlayer at a time
 * in player; releasePlayer discards it and initPlayer or playUrl builds a new one.
 */
public class CatchUpExoPlayerActivity extends Activity {
    /**
     * Static, so one value is shared by every instance. playUrl sets it to "mpegvideo",
     * "dashvideo" or "hlsvideo", and onPlayerError rewrites it when it retries. Its value decides
     * which retry, if any, a playback error gets.
     */
    public static String streamType = "videoextractor";
    /**
     * Filled in onCreate from the default display, with sizes close to 1080 or 720 rows snapped to
     * exactly those values.
     */
    public static int screenHeight;
    public static int screenWidth;
    public GridView episodesGrid;
    public ImageView playPauseImage;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout, seekLayout;
    public ImageView playButton;
    public IndicatorSeekBar progressBar;
    public TextView titleLabel, currentTimeLabel, totalTimeLabel, timeLabel, seekLabel;
    public Handler handler = new Handler();
    public ProgressCalculator timeFormatter;
    public SubtitleView subtitleView;

    /**
     * finishing stops the repeating runnables once back or onDestroy sets it. The two seeking
     * flags say which direction seekFinisher applies, and at most one is true after a D-pad press.
     * firstRender lets the resume dialog appear only on the first rendered frame of this activity.
     */
    public boolean finishing, isSeekingForward, isSeekingBackward, firstRender;
    /**
     * forwardSeconds grows by 10 and rewindSeconds shrinks by 10 on each D-pad press, both counted
     * in seconds until seekFinisher applies and zeroes them. episodeIndex is the position in
     * episodeList of the episode now playing.
     */
    public int forwardSeconds, rewindSeconds, episodeIndex;

    /**
     * Sent with streamUrl to ResourceCallTask at the end of onCreate; it stays 0 when the "vId"
     * extra is absent.
     */
    public int vodId = 0;
    /**
     * streamUrl is the URL replayed by onResume and the error retries. channelName is the key
     * under which resumeStore keeps this stream's saved position. orgName and seasonName are
     * prefixed to an episode name to build that key for series.
     */
    public String streamUrl, channelName, lastChannel, orgName, seasonName;
    public String currentTimeText = "", totalTimeText = "";

    public SurfaceView surfaceView;
    public String vodOrSeries;

    public DefaultTrackSelector trackSelector;
    public SimpleExoPlayer player;

    public TrackAdapter audioTrackAdapter, subtitleTrackAdapter;
    public ArrayList<TrackOption> audioTracks, subtitleTracks, videoTracks;
    /**
     * Episode names from the "series" extra. Each name is passed as the second argument to
     * UrlResolveTask and shown in the episode grid.
     */
    public List<String> episodeList = new ArrayList<>();
    /**
     * Passed as the first argument to UrlResolveTask. While it is empty, neither episode clicks
     * nor auto-advance resolve anything.
     */
    public String seriesCommand = "";
    /**
     * Static and created only if still null in onCreate, so later instances reuse the same store.
     */
    public static RecentDatabase resumeStore;
    /**
     * Last non-zero position seen by progressUpdater. onResume seeks to it after onPause has
     * released the player.
     */
    public long lastPosition = 0;
    /**
     * Set when onPlayerError starts its one retry and cleared by playUrl, so each newly played URL
     * gets one retry again.
     */
    private boolean errorRetried = false;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * With groupIndex -1 it disables the renderer numbered rendererIndex. Otherwise it overrides
     * that renderer to track 0 of group groupIndex in trackGroups. The builder starts from the
     * selector's current parameters, so earlier overrides and disabled renderers on other
     * renderers stay in force.
     */
    public static void selectTrack(CatchUpExoPlayerActivity activity, int groupIndex, TrackGroupArray trackGroups, int rendererIndex) {
        DefaultTrackSelector selector;
        DefaultTrackSelector.ParametersBuilder builder;
        if (groupIndex == -1) {
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.setRendererDisabled(rendererIndex, true);
        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            selector = activity.trackSelector;
            builder = selector.buildUponParameters();
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        selector.setParameters(builder);
    }

    /**
     * Builds a fresh adaptive track selector and player and binds them to surfaceView and
     * subtitleView. It must run only while player is null, since it replaces both trackSelector
     * and player without releasing the old player. Both listeners are attached again to each new
     * player because the released one takes its listeners with it.
     */
    public final void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, 2);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.setVideoScalingMode(1);
        player.setVideoSurfaceView(surfaceView);
        player.addTextOutput(subtitleView);

        // Only the ended, idle and error callbacks do anything; the other overrides are empty.
        Player.EventListener eventListener = new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // On the natural end, the resume entry for the current key is deleted so a
                    // finished stream does not offer to resume next time.
                    case Player.STATE_ENDED:
                        Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State end called...");
                        String currentChannelKey = channelName;
                        if (resumeStore.getRecentNames().contains(currentChannelKey)) {
                            resumeStore.deleteRecent(currentChannelKey);
                        }
                        try {
                            if (vodOrSeries.equalsIgnoreCase("series")) {
                                // Auto-advance needs the "series" extra and a non-empty
                                // seriesCommand and episodeList. Any exception here, including a
                                // missing extras bundle, is caught and only printed, leaving
                                // playback ended.
                                if ((getIntent().getExtras().containsKey("series"))&&((!seriesCommand.isEmpty() && seriesCommand != null)||!episodeList.isEmpty())) {
                                    if (seriesCommand != null && !seriesCommand.isEmpty()) {
                                        if (episodeList != null && !episodeList.isEmpty()) {
                                            Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: "+episodeIndex);
                                                // Example: with 5 episodes and episodeIndex 2, the
                                                // index becomes 3 and episode 3 is resolved. From
                                                // index 4 it becomes 5, which is not below 5, so
                                                // nothing further plays.
                                                episodeIndex++;
                                            Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: "+episodeIndex);
                                            if ((episodeIndex < episodeList.size()))
                                                new UrlResolveTask().execute(seriesCommand, episodeList.get(episodeIndex));
                                        }


                                    }


                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        break;

                    // Idle is only logged; lastPosition and the duration are written out for
                    // inspection.
                    case Player.STATE_IDLE:
                        Log.d("CatchUpExoPlayerAct", "onPlayerStateChanged: State idle called "+lastPosition+" "+player.getDuration());
                        break;
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            // On a playback error, the stream is retried once in the other container type:
            // progressive becomes HLS and HLS becomes progressive. A second failure of the same
            // stream only shows a toast. DASH, and any other type, only shows a toast.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("CatchUpExoPlayerAct", "onPlayerError: called " + streamType);
                // Retry the current stream with the other container type
                if (!errorRetried && streamType.equals("mpegvideo")) {
                    // The flag is set before the new source is prepared. A failure of the retried
                    // source therefore reaches the toast branch and is not retried again.
                    errorRetried = true;
                    String url = streamUrl;
                    // releasePlayer always leaves player null, so the check is always true here
                    // and a new player with both listeners is built.
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.hostnameVerifier(new TrustAllHostnameVerifier(com.calretec.link4k.CatchUpExoPlayerActivity.this));
                    OkHttpClient httpClient = builder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory mediaDataSourceFactory = new OkHttpDataSourceFactory(httpClient, "drydenting");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(com.calretec.link4k.CatchUpExoPlayerActivity.this, bandwidthMeter, mediaDataSourceFactory);
                    // streamType now names the container in use, so the toast branch handles a
                    // second error of this stream whatever its type.
                    streamType = "hlsvideo";
                    HlsMediaSource.Factory hlsFac = new HlsMediaSource.Factory(dataSourceFactory);
                    DefaultHlsPlaylistParserFactory hlsPalylistParserFactory = new DefaultHlsPlaylistParserFactory();
                    hlsFac.setPlaylistParserFactory(hlsPalylistParserFactory);
                    HlsMediaSource hlsSource = hlsFac.createMediaSource(Uri.parse(url));
                    // The same streamUrl is prepared as an HLS playlist with a playlist parser
                    // factory. Playback starts from the beginning because the new player has no
                    // position.
                    player.prepare(hlsSource);
                    player.setPlayWhenReady(true);
                } else if (!errorRetried && streamType.equals("hlsvideo")) {
                    errorRetried = true;
                    String url = streamUrl;
                    releasePlayer();
                    if (player == null) {
                        initPlayer();
                    }
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.hostnameVerifier(new TrustAllHostnameVerifierAlt(com.calretec.link4k.CatchUpExoPlayerActivity.this));
                    OkHttpClient httpClient = builder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory mediaDataSourceFactory = new OkHttpDataSourceFactory(httpClient, "drydenting");
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(com.calretec.link4k.CatchUpExoPlayerActivity.this, bandwidthMeter, mediaDataSourceFactory);
                    // An HLS stream that failed is retried as a plain progressive file, using the
                    // default extractors and the default load-error policy.
                    streamType = "mpegvideo";
                    ProgressiveMediaSource progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                            new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(Uri.parse(url));
                    player.prepare(progressiveSource);
                    player.setPlayWhenReady(true);
                } else {
                    // Reached for a second error after a retry, and for DASH or any other
                    // streamType on the first error.
                    Toast.makeText(com.calretec.link4k.CatchUpExoPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                }

            }

        };
        player.addListener(eventListener);

        // Only onRenderedFirstFrame is used. It offers resuming once and rebuilds the track lists
        // each time a prepared source draws its first frame.
        player.addVideoListener(new VideoListener() {

            @Override
            public void onVideoSizeChanged(int i, int i1, int i2, float v) {

            }

            @Override
            public void onSurfaceSizeChanged(int i, int i1) {

            }

            @Override
            public void onRenderedFirstFrame() {

                Log.e("CatchUpExoPlayerAct", "player render first time...");
                // After the first time, later first frames skip the resume offer. These come from
                // a new episode, an error retry or re-preparation in onResume.
                if(firstRender) {
                    lastChannel = channelName;
                    if (resumeStore.getRecentNames().contains(lastChannel)) {
                        // The stored time is a millisecond string written by onKeyDown with
                        // String.valueOf.
                        long channelTime = Long.parseLong(resumeStore.getRecentTime(lastChannel));
                        Log.d("Bala", "channelTime: " + channelTime + " " + player.getDuration());
                        // The offer is made only when the saved time fits inside the known
                        // duration. Example: saved 300000 and duration 2700000 shows the dialog.
                        // While the duration is unknown, ExoPlayer reports a negative value, so no
                        // dialog appears.
                        if (channelTime <= player.getDuration()) {

                            showControls();
                            // Playback is paused and the play icon shown until one of the two
                            // dialog buttons is pressed.
                            player.setPlayWhenReady(false);
                            playPauseImage.setImageResource(R.drawable.startplay);

                            final Dialog dialog = new Dialog(com.calretec.link4k.CatchUpExoPlayerActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View alertLayout = inflater.inflate(R.layout.app_player_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(alertLayout);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Both buttons exist in R.layout.app_player_dialog. Cancelling the
                            // dialog with back leaves the player paused at its current position.
                            final Button resume = alertLayout.findViewById(R.id.dialog_resume);
                            final Button start = alertLayout.findViewById(R.id.dialog_start);
                            dialog.setCancelable(true);
                            resume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {

                                        player.setPlayWhenReady(true);

                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleHideControls();

                                        // channelTime is captured by this listener, so resume
                                        // jumps to the saved millisecond position after playback
                                        // has been restarted.
                                        player.seekTo(channelTime);

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            start.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Starting over drops the saved entry. Playback continues
                                        // from the current position, which is near the start at
                                        // the first frame.
                                        resumeStore.deleteRecent(lastChannel);

                                        player.setPlayWhenReady(true);
                                        upperLayout.setVisibility(View.GONE);
                                        controlsLayout.setVisibility(View.GONE);
                                        playPauseImage.setImageResource(R.drawable.pauseplay);
                                        showControls();
                                        scheduleHideControls();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }

                    firstRender=false;
                }

                // The lists are rebuilt from scratch here, so the dialogs always show the tracks
                // of the source whose first frame was drawn last. mappedTrackInfo is null until
                // the selector has made a selection, and then all three lists stay empty.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();

                if (mappedTrackInfo != null) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        for (int j = 0; j < trackGroups.length; j++) {
                            TrackGroup trackGroup = trackGroups.get(j);
                            // Each format in a group becomes its own entry, but every entry keeps
                            // only the group index j. Choosing any of them through selectTrack
                            // selects track 0 of that group.
                            for (int presetIndex = 0; presetIndex < trackGroup.length; presetIndex++) {

                                Format format = trackGroup.getFormat(presetIndex);
                                // Renderer type 2 is video, labelled by bitrate; 1 is audio and 3
                                // is text, both labelled by language. Other renderer types are
                                // ignored.
                                switch (player.getRendererType(i)) {
                                    case 2: // video
                                        videoTracks.add(new TrackOption(j,trackGroups, i, String.valueOf(format.bitrate)));
                                        break;
                                    case 1: // audio
                                        audioTracks.add(new TrackOption(j,trackGroups, i, format.language));
                                        break;
                                    case 3: // text

                                        // CEA-608 caption tracks are left out of the subtitle
                                        // list.
                                        if (!format.sampleMimeType.equals("application/cea-608")) {
                                            subtitleTracks.add(new TrackOption(j,trackGroups, i, format.language));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // A "disable" entry with group index -1 and no track groups is put first, and
                    // only when real subtitle tracks exist. showSubtitleDialog relies on position
                    // 0 being this entry.
                    if (subtitleTracks.size() > 0)
                        subtitleTracks.add(0, new TrackOption(-1, null, -1, "disable"));
                }

            }
        });
    }

    /**
     * Resolves the stream URL of one series episode off the main thread and then plays it.
     * param[0] is seriesCommand and param[1] the episode name.
     */
    public class UrlResolveTask extends AsyncTask<String, Void, String> {
        public String channelName = "";

        @Override
        public String doInBackground(String... param) {
            // Cleared on every run, so a failed lookup leaves it empty rather than holding a name
            // from an earlier episode.
            channelName = "";
            try {
                String url = StreamApi.fetchStreamUrl(
                        null, null,
                        UrlHolderRunnable.url,
                        param[0], param[1], "");
                // The resolved URL is written straight into the activity's streamUrl, so onResume
                // and the error retries use the new episode. On failure streamUrl keeps the
                // previous URL.
                streamUrl = url;
                channelName = param[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // The resume key for an episode joins orgName, seasonName and the episode name;
                // "Show", "S1" and "E3" give "ShowS1E3". playUrl runs even if resolving failed,
                // replaying the previous streamUrl under a key without the episode name.
                CatchUpExoPlayerActivity.this.channelName = orgName + seasonName + channelName;
                playUrl(streamUrl);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the time labels and the 0–100 progress bar every 500 ms until finishing is set. If
     * anything throws before the repost, for example while player is null after onPause, the loop
     * stops until onResume posts it again.
     */
    public Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                // While the seek overlay is visible, the labels and bar show the seek preview set
                // in onKeyDown, so they are not overwritten.
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long duration = player.getDuration();
                    long current = player.getCurrentPosition();

                    // A negative duration means it is not yet known; it is shown and used as 0
                    // instead.
                    if (player.getDuration() < 0) {
                        duration = 0L;
                    }
                    currentTimeText = timeFormatter.formatTime(current);
                    totalTimeText = timeFormatter.formatTime(duration);
                    totalTimeLabel.setText("" + totalTimeText);
                    currentTimeLabel.setText("" + currentTimeText);
                    try {
                        // A zero position is not stored, so a freshly prepared player does not
                        // wipe the position onResume needs.
                        if(player.getCurrentPosition()!=0)
                        lastPosition=player.getCurrentPosition();

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // The percentage from ProgressCalculator matches the bar's maximum of 100 set
                    // in onCreate.
                    int progress = timeFormatter.progressPercent(current, duration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }
                if (!finishing) {
                    handler.postDelayed(this, 500);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public int renderCheckCount = 0;
    /**
     * Hides the seek bar's indicator bubble. It first runs 100 ms after onCreate and then every 50
     * ms. The count is checked before it is incremented, so it runs six times, with counts 0 to 5,
     * and then stops.
     */
    public Runnable renderChecker= new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            Log.d("CatchUpExoPlayerAct", "run: "+renderCheckCount);
          if(renderCheckCount<5)
            new Handler().postDelayed(renderChecker, 50);
            renderCheckCount++;
        }
    };

    public long lastKeyTime;
    public boolean seekDone=false;

    // Applies the accumulated seek once no key has been pressed for 500 ms
    public Runnable seekFinisher = new Runnable() {
        public void run() {
            try{
                // A key pressed within the last 500 ms keeps postponing the seek. Only a run at
                // least 500 ms after the last press applies it.
                if ((SystemClock.uptimeMillis() - lastKeyTime) > 500) {
                    seekDone = true;
                    // seekDone is already true here, so an early return also ends the polling and
                    // leaves the accumulated seconds in place.
                    if (seekLabel == null) return;
                    if (isSeekingForward) {
                        if (player != null) {
                            long currentPosition = player.getCurrentPosition();
                            // forwardSeconds is in seconds until it is multiplied here. Example:
                            // three right presses give 30; at position 60000 with duration 600000,
                            // 90000 is within range, so the player seeks to 90000. A target past
                            // the duration seeks to the duration instead.
                            if (currentPosition + forwardSeconds * 1000L <= player.getDuration()) {
                                forwardSeconds*=1000;
                                player.seekTo(currentPosition + forwardSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                    }

                    if (isSeekingBackward) {
                        if (player != null) {
                            long currentPosition = player.getCurrentPosition();
                            // rewindSeconds is negative seconds and is compared before scaling,
                            // then turned into milliseconds for the seek. Example: two left
                            // presses give -20; at position 60000 the player seeks to 40000.
                            if (currentPosition + rewindSeconds <= player.getDuration()) {
                                rewindSeconds*=1000;
                                player.seekTo(currentPosition + rewindSeconds);
                            } else {
                                player.seekTo(player.getDuration());
                            }
                        }
                    }



                    // Both counters and flags are reset after every applied seek, so the next
                    // press starts a new accumulation from zero.
                    forwardSeconds = 0;
                    rewindSeconds = 0;
                    isSeekingForward=false;
                    isSeekingBackward=false;
                    seekLayout.setVisibility(View.GONE);
                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                    }

                    showControls();
                    scheduleHideControls();

                } else {

                    // Polls again in 100 ms until the idle gap is reached. seekDone stops the loop
                    // once a seek has been applied, and the next first press sets it false again.
                    if (!seekDone) {
                        new Handler().postDelayed(seekFinisher, 100);
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Rewrites the clock label every 20 seconds until finishing is set. It shows hour and minute,
     * then the weekday and date, in the default locale's names.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (timeLabel != null)
                    timeLabel.setText(dateFormat.format(now.getTime()) + " | " + simpleDateFormat.format(now.getTime()));

                if (!finishing) {
                    new Handler().postDelayed(this, 20000);
                }

            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Always tears down any current player and builds a new one, so it serves both first playback
     * and switching streams. The verifier given to OkHttp only delegates to HttpsURLConnection's
     * default hostname verifier.
     */
    public final void playUrl(String url) {
    releasePlayer();
    errorRetried = false;
        if (player == null) {
            initPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        OkHttpClient httpClient = builder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        OkHttpDataSourceFactory mediaDataSourceFactory = new OkHttpDataSourceFactory(httpClient, "drydenting");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,bandwidthMeter, mediaDataSourceFactory);
        MediaSource mediaSource;

        Uri srcUri = Uri.parse(url);
        // The container is guessed from substrings of the last path segment only, so a query
        // string cannot affect it. Example: "index.m3u8" gives HLS, "manifest.mpd" gives DASH, and
        // "movie.mp4" gives progressive. Mixed case such as "M3u8" matches none of the listed
        // spellings and is played as progressive.
        String ext =  srcUri.getLastPathSegment();
        boolean isHLS = false;
        if (ext.contains("m3u8") || ext.contains("m3u") || ext.contains("M3U8") || ext.contains("M3U")) {
                isHLS = true;
            }

        boolean isDash = false;
        if (ext.contains("mpd") || ext.contains("MPD")) {
            isDash = true;
        }

        // If both an HLS and a DASH substring match, isHLS wins, because DASH is chosen only when
        // isHLS is false.
        if (!isDash && !isHLS) {
            streamType = "mpegvideo";
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(Uri.parse(url));

        } else {
            if (!isHLS) {
                streamType = "dashvideo";
                DashMediaSource.Factory dashFac = new DashMediaSource.Factory(dataSourceFactory);
                mediaSource = dashFac.createMediaSource(Uri.parse(url));
            } else {

                streamType = "hlsvideo";
                HlsMediaSource.Factory hlsFac = new HlsMediaSource.Factory(dataSourceFactory);
                DefaultHlsPlaylistParserFactory hlsPalylistParserFactory = new DefaultHlsPlaylistParserFactory();
                hlsFac.setPlaylistParserFactory(hlsPalylistParserFactory);
                mediaSource = hlsFac.createMediaSource(Uri.parse(url));

            }
        }

        // prepare and play run on the player just built, which starts at position 0. Callers that
        // need another position seek afterwards, as onResume does.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);


    }


    /**
     * Shows subtitleTracks in a list dialog. Choosing an entry applies it at once through
     * selectTrack, marks it selected and leaves the dialog open. The list is the one built on the
     * last first rendered frame.
     */
    public void showSubtitleDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.subtitle_listview, null);
            ListView series = alertLayout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subtitleTrackAdapter = new TrackAdapter(this, trackSelector, subtitleTracks);
            series.setAdapter(subtitleTrackAdapter);
            series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if ((subtitleTracks != null) && !subtitleTracks.isEmpty()) {

                            TrackOption selection = subtitleTracks.get(position);
                            TrackGroupArray tracks = selection.trackGroups;
                            // The "disable" entry has no track groups, so format is null for it
                            // and the renderer is switched off instead of overridden.
                            TrackGroup format = (tracks == null) ? null : tracks.get(selection.groupIndex);

                            if (format == null) {
                                selectTrack(com.calretec.link4k.CatchUpExoPlayerActivity.this, -1, null, -1);
                                Log.d("CatchUpExoPlayerAct", "onItemClick: if called...");
                            } else {
                                Log.d("CatchUpExoPlayerAct", "onItemClick: else called..."+selection.groupIndex+" "+selection.trackGroups+" "+selection.rendererIndex);
                                selectTrack(com.calretec.link4k.CatchUpExoPlayerActivity.this, selection.groupIndex, selection.trackGroups,selection.rendererIndex);
                                Format form = format.getFormat(0);
                                String Title = form.id;
                            }

                            // Only the chosen entry keeps a selection value and every other entry
                            // is set to -1, so the adapter can mark exactly one row.
                            selection.selected = position;
                            for (int i = 0; i < subtitleTracks.size(); i++) {
                                TrackOption option = subtitleTracks.get(i);
                                if (i != position) {
                                    option.selected = -1;
                                }
                            }


                            // subtitleView starts hidden in onCreate. Picking any entry other than
                            // "disable" at position 0 makes it visible.
                            if (position == 0) {
                                subtitleView.setVisibility(View.GONE);

                            } else {
                                subtitleView.setVisibility(View.VISIBLE);
                            }
                            if (subtitleTrackAdapter != null) {
                                subtitleTrackAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as the subtitle dialog for audioTracks, which has no "disable" entry. Each choice
     * overrides the audio renderer to track 0 of the chosen group.
     */
    public void showAudioTrackDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.audio_track_listview, null);
            final ListView series = alertLayout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackAdapter = new TrackAdapter(this, trackSelector, audioTracks);
            series.setAdapter(audioTrackAdapter);
            series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if ((audioTracks != null) && !audioTracks.isEmpty()) {

                            TrackOption selection = audioTracks.get(position);
                            TrackGroupArray tracks = selection.trackGroups;
                            TrackGroup format = (tracks == null) ? null : tracks.get(selection.groupIndex);

                            if (format == null) {
                                selectTrack(com.calretec.link4k.CatchUpExoPlayerActivity.this, -1, null, -1);
                            } else {

                                selectTrack(com.calretec.link4k.CatchUpExoPlayerActivity.this, selection.groupIndex, tracks,selection.rendererIndex);

                                String Title = format.getFormat(0).id;
                            }

                            selection.selected = position;
                            for (int i = 0; i < audioTracks.size(); i++) {
                                TrackOption option = audioTracks.get(i);
                                if (i != position) {
                                    option.selected = -1;
                                }
                            }


                            if (audioTrackAdapter != null) {
                                audioTrackAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Safe to call when no player exists. stop(false) is called before release, and clearing the
     * field is what tells playUrl, onResume and the error retries to build a new player.
     */
    public void releasePlayer() {

        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Hides only the bottom controls; upperLayout is shown and hidden by the play/pause paths.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {

            controlsLayout.setVisibility(View.GONE);

        }
    };

    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each call adds another delayed hide without removing earlier ones. Only onUserInteraction
     * clears pending hides before scheduling, so the controls hide 5 s after the earliest hide
     * still pending.
     */
    public void scheduleHideControls() {
        long delay = 5000;
        handler.postDelayed(hideControlsTask, delay);
    }

    /**
     * Setting finishing first stops progressUpdater and clockUpdater from posting themselves
     * again.
     */
    @Override
    public void onDestroy() {
        finishing = true;
        releasePlayer();
        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                Log.d("CatchUpExoPlayerAct", "center button is pressed");
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // With the controls showing, back only hides them and the sample image and consumes
            // the key. Otherwise the resume position is saved and the key falls through to super,
            // which finishes the activity.
            case KeyEvent.KEYCODE_BACK:
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    return true;
                }
                try {
                    finishing = true;
                    String key = channelName;
                    long currentPosition = player.getCurrentPosition();
                    Log.d("CatchUpExoPlayerAct", "back: " + key + " " + currentPosition + " " + player.getDuration());
                    // Nothing is saved while the duration is unknown, since the last-minute test
                    // needs it.
                    if (player.getDuration() >= 0) {
                        // Drop the resume point in the last minute, otherwise store it past the first minute
                        if (currentPosition >= player.getDuration() - 60000 && player.getDuration() != -1) {
                            if (resumeStore.getRecentNames().contains(key)) {
                                resumeStore.deleteRecent(key);
                            }
                            Log.d("CatchUpExoPlayerAct", "onKeyDown: last minute...");
                        } else if (resumeStore.getRecentNames().contains(key)) {
                            Log.d("CatchUpExoPlayerAct", "onKeyDown: update timing " + currentPosition);
                            if (currentPosition > 60000) {
                                resumeStore.updateRecentTime(key, String.valueOf(currentPosition));
                            }
                        } else {
                            Log.d("CatchUpExoPlayerAct", "onKeyDown: add timing " + currentPosition);
                            if (currentPosition > 60000) {
                                resumeStore.addRecent(key, String.valueOf(currentPosition));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Menu always opens the player menu and is consumed.
            case KeyEvent.KEYCODE_MENU:
                try {
                    showPlayerMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:

                // Toggles pause. Pausing shows the top and bottom layouts and the play icon, and
                // resuming hides both and shows the pause icon.
                if (player != null && player.getPlayWhenReady()) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playPauseImage.setImageResource(R.drawable.startplay);
                        playButton.setBackgroundResource(R.drawable.startplay);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);

                    }
                } else {

                    if (player != null) {
                        player.setPlayWhenReady(true);
                        playPauseImage.setImageResource(R.drawable.pauseplay);
                        playButton.setBackgroundResource(R.drawable.pauseplay);
                        upperLayout.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.GONE);


                    }
                }
                break;
            // Up and down only reveal the controls and schedule their hiding.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("CatchUpExoPlayerAct","up/down button is pressed");
                showControls();
                scheduleHideControls();
                break;
            // Each left press adds 10 seconds of rewind and cancels any forward count. The first
            // press, while the overlay is hidden, shows the overlay and starts seekFinisher. Later
            // presses only refresh lastKeyTime and the preview, and the player does not move until
            // seekFinisher runs.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                forwardSeconds=0;
                isSeekingForward=false;
                isSeekingBackward=true;
                controlsLayout.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (seekLayout.getVisibility() == View.VISIBLE) {
                    lastKeyTime = SystemClock.uptimeMillis();
                    rewindSeconds -= 10;
                    long currentPosition2 = player.getCurrentPosition()+(rewindSeconds*1000);
                    // A preview at or before 0 is shown as 0:00 with the bar at 0. Example: at
                    // position 25000, three presses give -30 and a target of -5000, which is shown
                    // as 0:00.
                    if(currentPosition2>0) {
                        seekLabel.setText(timeFormatter.formatTime(currentPosition2) + " / " + timeFormatter.formatTime(player.getDuration()));
                        int progress = timeFormatter.progressPercent(currentPosition2, player.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition2));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(currentPosition2));
                    }
                    else{
                        seekLabel.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));

                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        currentTimeLabel.setText("0:00");
                    }
                } else {
                    seekDone = false;
                    new Handler().postDelayed(seekFinisher, 100);
                    lastKeyTime = SystemClock.uptimeMillis();
                    seekLayout.setVisibility(View.VISIBLE);
                    rewindSeconds -= 10;
                    long currentPosition2 = player.getCurrentPosition()+(rewindSeconds*1000);
                    if(currentPosition2>0) {
                        seekLabel.setText(timeFormatter.formatTime(currentPosition2) + " / " + timeFormatter.formatTime(player.getDuration()));

                        int progress = timeFormatter.progressPercent(currentPosition2, player.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition2));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(currentPosition2));
                    }
                    else{
                        seekLabel.setText("0:00" + " / " + timeFormatter.formatTime(player.getDuration()));

                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        currentTimeLabel.setText("0:00");
                    }
                }
                break;
            // Each right press adds 10 seconds of forward seek and cancels any rewind count. The
            // overlay is started and refreshed the same way as for left.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rewindSeconds=0;
                isSeekingForward=true;
                isSeekingBackward=false;

                controlsLayout.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (seekLayout.getVisibility() == View.VISIBLE) {
                    lastKeyTime = SystemClock.uptimeMillis();
                    forwardSeconds += 10;
                    long currentPosition2 = player.getCurrentPosition()+(forwardSeconds*1000);
                    // A preview past the end is shown as the full duration with the bar at 100.
                    // Example: at 590000 of 600000, one press gives exactly 600000 and uses the
                    // percentage, while two presses give 610000 and show the end.
                    if(currentPosition2>player.getDuration()){
                        seekLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                        int progress = 100;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(player.getDuration()));

                    }
                    else {
                        seekLabel.setText(timeFormatter.formatTime(currentPosition2) + " / " + timeFormatter.formatTime(player.getDuration()));
                        int progress = timeFormatter.progressPercent(currentPosition2, player.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition2));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(currentPosition2));
                    }

                } else {
                    seekDone = false;
                    new Handler().postDelayed(seekFinisher, 100);
                    lastKeyTime = SystemClock.uptimeMillis();
                    seekLayout.setVisibility(View.VISIBLE);
                    forwardSeconds += 10;
                    long currentPosition2 = player.getCurrentPosition()+(forwardSeconds*1000);

                    if(currentPosition2>player.getDuration()){
                        seekLabel.setText(timeFormatter.formatTime(player.getDuration()) + " / " + timeFormatter.formatTime(player.getDuration()));
                        int progress = 100;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(player.getDuration()));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(player.getDuration()));

                    }
                    else {
                        seekLabel.setText(timeFormatter.formatTime(currentPosition2) + " / " + timeFormatter.formatTime(player.getDuration()));
                        int progress = timeFormatter.progressPercent(currentPosition2, player.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(currentPosition2));
                        currentTimeLabel.setText("" + timeFormatter.formatTime(currentPosition2));
                    }

                }


                break;
        }
        // Every case that does not return early, including the back that saves a position, is
        // passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            Log.d("CatchUpExoPlayerAct", "onPause: called");
            releasePlayer();
            new PauseCleanupTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // player is still set on the first onResume after onCreate, so only a resume after onPause
        // rebuilds the player and seeks back.
        if (player == null) {
            // The position is taken before playUrl, so the position stored before the pause is the
            // one restored.
            long resumePosition = lastPosition;
            playUrl(streamUrl);
            player.seekTo(resumePosition);
        }
        // Removing first keeps a single progress loop even when the earlier one is still
        // scheduled.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the start of a touch reveals the controls and schedules their hiding.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reports a stop for UrlHolderRunnable.url in the background. Failures are only printed, and
     * the result is not used.
     */
    public class PauseCleanupTask extends AsyncTask<Integer, Void, String> {

        @Override
        public String doInBackground(Integer... params) {

            try {
                StreamApi.reportStop(
                        null, null,
                        UrlHolderRunnable.url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Reports a start with param[0] as the vod id and param[1] as the stream URL. It runs once at
     * the end of onCreate.
     */
    public class ResourceCallTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... param) {
            try {
                StreamApi.reportStart(
                        null, null,
                        UrlHolderRunnable.url,
                        param[0], param[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("CatchUpExoPlayerAct", "onUserInteraction: called");
        Log.d("CatchUpExoPlayerAct","stopHandler: remove call backs...");
        handler.removeCallbacks(hideControlsTask);
        scheduleHideControls();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_exo_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        HomeActivity.hideSystemUi(this);

        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playButton = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekLabel = (TextView) findViewById(R.id.sec_forward);
        forwardSeconds=0;
        rewindSeconds=0;
        isSeekingForward=false;
        isSeekingBackward=false;
        firstRender=true;
        orgName="";

        //get screen params
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        Log.d("CatchUpExoPlayerAct", "metrics density: "+density);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Heights between 1000 and 1400 become 1080 and heights between 650 and 800 become 720, so
        // 1104 becomes 1080. Widths between 1850 and 2000 become 1920 and widths between 1200 and
        // 1350 become 1280; other sizes are kept.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("CatchUpExoPlayerAct", "Height: "+ screenHeight);
        if((screenHeight>1000)&&(screenHeight<1400))
            screenHeight = 1080;
        else if((screenHeight>650)&&(screenHeight<800))
            screenHeight = 720;
        screenWidth = wm.getDefaultDisplay().getWidth();

        Log.d("CatchUpExoPlayerAct", "Width: "+ screenWidth);

        if((screenWidth>1850)&&(screenWidth<2000))
            screenWidth = 1920;
        else if((screenWidth>1200)&&(screenWidth<1350))
            screenWidth = 1280;

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        subtitleView = (SubtitleView) findViewById(R.id.subtitle);
        subtitleView.setVisibility(View.GONE);
        // Subtitles are drawn as white text on a transparent background and window, with a white
        // edge color and the default typeface.
        subtitleView.setStyle(new CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                0,
                Color.WHITE,
                null));
        Log.d("CatchUpExoPlayerAct", "onCreate: "+(screenWidth*9/16));
        try {
            timeLabel=(TextView)findViewById(R.id.vod_date_time);
            Calendar now = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            //date time final formating and show on TextView
            timeLabel.setText(dateFormat.format(now.getTime()) + " | " + simpleDateFormat.format(now.getTime()));

            // The label is set once now and clockUpdater keeps it current from 20 seconds on.
            new Handler().postDelayed( clockUpdater,20000);

        }catch (Exception e){
            e.printStackTrace();
        }
        if(resumeStore==null){
            resumeStore=new RecentDatabase(this);
        }

        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);
        try {


            // All of these extras are optional. If the extras bundle is missing, the catch skips
            // the whole block.
            if (getIntent().getExtras().containsKey("cmd")) {
                seriesCommand = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodeIndex = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                int minseason = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonName = getIntent().getExtras().getString("seasonNameNumberIs");

            }

            // When a "series" list is given, the grid shows its names and scrolls to the starting
            // episode.
            if (getIntent().getExtras().containsKey("series")) {

                episodeList = getIntent().getExtras().getStringArrayList("series");

                EpisodeAdapter episodeAdapter = new EpisodeAdapter(this,R.layout.series_episode_listitems, episodeList);
                episodesGrid.setAdapter(episodeAdapter);
                try{episodesGrid.setSelection(episodeIndex);}
                catch(Exception e){
                    e.printStackTrace();
                }

                episodesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                        try {
                            Log.d("CatchUpExoPlayerAct", "onItemClick: "+episodeList.get(pos));
                            if (seriesCommand != null && !seriesCommand.isEmpty()) {
                                // Storing the clicked position makes auto-advance at the end
                                // continue from this episode.
                                episodeIndex = pos;
                                new UrlResolveTask().execute(seriesCommand, episodeList.get(pos));
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                });

            }
            if (getIntent().getExtras().containsKey("isM3uSeries")) {
                boolean isM3uSeries=getIntent().getExtras().getBoolean("isM3uSeries");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        titleLabel = (TextView) findViewById(R.id.player_vod_name);

        // For a single stream, "url" is played directly and "name" is the resume key.
        // UrlResolveTask later replaces both when an episode is chosen.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        channelName = "";
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");

        }
        if (getIntent().getExtras().containsKey("orgName")) {
            titleLabel.setText(getIntent().getStringExtra("orgName"));
            orgName=getIntent().getStringExtra("orgName");
        }else{
            titleLabel.setText("");
            orgName="";
        }
        // Anything other than "series", ignoring case, disables auto-advance at the end of
        // playback.
        vodOrSeries="vod";
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        }

        Log.d("CatchUpExoPlayerAct", "onCreate: "+episodeIndex);
        renderCheckCount = 0;
      new Handler().postDelayed(renderChecker, 100);
        // The sample image is hidden one second after creation; back also hides it while the
        // controls are visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sampleImg=(ImageView) findViewById(R.id.sample100_img);
                sampleImg.setVisibility(View.GONE);
            }
        }, 1000);

        timeFormatter = new ProgressCalculator();


        playUrl(streamUrl);

        progressBar.setProgress(0);
        // A maximum of 100 matches the percentages from ProgressCalculator used by progressUpdater
        // and the key previews.
        progressBar.setMax(100);

        handler.postDelayed(progressUpdater, 500);
        scheduleHideControls();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only drags by the user seek. setProgress calls from the code are ignored here.
                if(seekParams.fromUser) {

                    long duration=player.getDuration();
                    Log.d("CatchUpExoPlayerAct", "onProgressChanged: "+seekParams.progress);
                    // One is added to the bar's progress before ProgressCalculator turns it into a
                    // millisecond position for the seek. The labels are then refreshed at once
                    // instead of waiting up to 500 ms for progressUpdater.
                    int position =timeFormatter.toPosition(seekParams.progress+1, duration);
                    player.seekTo(position);
                    duration = player.getDuration();
                    long current = player.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatTime(duration));
                    currentTimeLabel.setText("" + timeFormatter.formatTime(current));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                }
            }
        });

        // Keeping the bar unfocusable leaves left and right presses to onKeyDown's seek handling.
        progressBar.setFocusable(false);

        try{
            new ResourceCallTask().execute(String.valueOf(vodId), streamUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a small menu whose buttons open the audio or subtitle dialog on top of it. The exit
     * button only dismisses this menu.
     */
    public void showPlayerMenu() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.player_menu, null);
            Button audioTrackBt = alertLayout.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = alertLayout.findViewById(R.id.subtitle_track_bt);
            Button menuExitBt = alertLayout.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(alertLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            menuExitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //exit
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lists episode names for the grid; items is the same list object as episodeList.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;
        public List<String> items;

        public EpisodeAdapter(Context context, int resourceID, List<String> items) {
            super(context, resourceID, items);
            this.items = items;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is given. Its label is cached in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);

                holder.label = (TextView) convertView.findViewById(R.id.tvtext_item);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.label.setText("" + items.get(position).toString());

            return convertView;
        }

    }


    /**
     * Holds the label of one episode row so a recycled row can be updated without a lookup.
     */
    public class ViewHolder {
        public TextView label;
    }


}
