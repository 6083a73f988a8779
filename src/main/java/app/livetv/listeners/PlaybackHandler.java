/*
 * Applies playback updates posted to a looper onto a CatalogItem controller, switching on the
 * message code. Code 0 subtracts acknowledged operations from the controller's pending count. Once
 * that count reaches zero, it normalises the state and passes it to updatePlaybackInfo. Codes 1
 * and 2 swap the current media item or config and attach a new listener wrapping it. Any other
 * code throws IllegalStateException.
 */
package app.livetv.listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Objects;

public class PlaybackHandler extends Handler {

  public final CatalogItem player;

  @Override
  public void handleMessage(Message msg) {
    CatalogItem controller = player;
    Objects.requireNonNull(controller);
    switch (msg.what) {
      case 0:
        ItemState state = (ItemState) msg.obj;
        int seekDiscontinuityCount = msg.arg1;
        boolean setTargetHandler = msg.arg2 != -1;
        // arg1 is taken off pendingCount, and a state is applied only when the count reaches
        // exactly zero, so updates arriving while operations are outstanding are dropped.
        controller.pendingCount -= seekDiscontinuityCount;
        if (controller.pendingCount == 0) {
          // When the requested position is unset, the state is rebuilt at position 0. Its content
          // position is kept only when the period is an ad and is otherwise set to the unset
          // constant.
          if (state.requestedPositionUs == -9223372036854775807L) {
            com.google.android.exoplayer2.source.MediaSource.MediaPeriodId id = state.periodId;
            long contentPositionUs = state.contentPositionUs;
            state = new ItemState(
                state.timeline,
                state.manifest,
                id,
                0L,
                id.isAd() ? contentPositionUs : -9223372036854775807L,
                state.playbackState,
                state.isLoading,
                state.trackGroups,
                state.trackSelectorResult,
                id,
                0L,
                0L,
                0L);
          }
          // Only a change from a non-empty to an empty timeline resets the stored window, period
          // and position.
          if (!controller.playlist.timeline.isEmpty()
              && state.timeline.isEmpty()) {
            // The timeline became empty: reset the stored position.
            controller.windowIndex = 0;
            controller.periodIndex = 0;
            controller.positionUs = 0L;
          }
          // resetPending selects 0 instead of 2 for the seek argument. Both flags are cleared
          // after reading, so they affect one update only.
          int seekProcessed = controller.resetPending ? 0 : 2;
          boolean waitingForInitialSeek = controller.pendingFlag;
          controller.resetPending = false;
          controller.pendingFlag = false;
          controller.updatePlaybackInfo(
              state, setTargetHandler, msg.arg2, seekProcessed, waitingForInitialSeek);
        }
        return;
      case 1:
        MediaItemHolder mediaSource = (MediaItemHolder) msg.obj;
        MediaItemHolder old = controller.currentMediaItem;
        // The listener is replaced only when the media item differs. Kind 0 makes
        // ChannelSelectListener use its default branch.
        if (!old.equals(mediaSource)) {
          controller.currentMediaItem = mediaSource;
          ChannelSelectListener lnr =
              new ChannelSelectListener(mediaSource, 0);
          controller.setListener(lnr);
        }
        return;
      case 2:
        PlayerConfig config = (PlayerConfig) msg.obj;
        // Unlike code 1, the config is replaced and a new listener attached on every message, even
        // for an equal config.
        controller.currentHolder = config;
        CategorySelectionListener lnr =
            new CategorySelectionListener(config, 0);
        controller.setListener(lnr);
        return;
    }
    throw new IllegalStateException();
  }

  public PlaybackHandler(CatalogItem player, Looper looper) {
    super(looper);
    this.player = player;
  }
}
