/*
 * Models media as windows, each spanning a contiguous run of periods, with ad schedules attached
 * to periods. Subclasses supply counts, lookups and window details, and the final methods here
 * navigate on top of them. Window and Period are reusable holders that the lookup methods fill and
 * return. Position mapping walks from a window's first period forward, subtracting period
 * durations until the position falls inside one. EMPTY_TIMELINE has no windows or periods and
 * throws on any indexed lookup.
 */
package app.livetv.listeners;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Objects;

public abstract class Timeline {

  public static final class Window {
    public Object uid;
    public long durationUs;
    public long positionInFirstPeriodUs;
    public long defaultPositionUs;

    /** The first period index in the timeline's period list spanned by this window. */
    public int firstPeriodIndex;
    /** The last period index in the timeline's period list spanned by this window. */
    public int lastPeriodIndex;

    public boolean isSeekable;
    public boolean isDynamic;

    /**
     * C.usToMs keeps the time-unset value unset and otherwise divides by 1000.
     */
    public long getDurationMs() {
      return C.usToMs(durationUs);
    }
  }

  public static final class Period {
    public Object uid;
    public int windowIndex;
    public long durationUs;
    public long positionInWindowUs;
    /**
     * This defaults to the no-ads state, so the ad queries below find no groups unless a subclass
     * sets one.
     */
    public AdPlaybackState adPlaybackState = AdPlaybackState.NONE;

    /** First ad group at or after the position that still has ads to play, or -1. */
    public int getAdGroupIndexAfterPositionUs(long positionUs) {
      AdPlaybackState state = adPlaybackState;
      long periodDurationUs = durationUs;
      Objects.requireNonNull(state);
      int index = -1;
      // A position equal to Long.MIN_VALUE, or at or past a known period duration, has no later
      // group and gives -1.
      if (positionUs != Long.MIN_VALUE
          && (periodDurationUs == -9223372036854775807L || positionUs < periodDurationUs)) {
        int adGroupIndex = 0;
        // The loop skips groups already passed or fully played and stops at a post-roll
        // (Long.MIN_VALUE). For example, with groups at 0 s and 30 s and position 10 s, index 1 is
        // returned if group 1 has unplayed ads.
        while (adGroupIndex < state.adGroupTimesUs.length
            && state.adGroupTimesUs[adGroupIndex] != Long.MIN_VALUE
            && (positionUs >= state.adGroupTimesUs[adGroupIndex]
                || !state.adGroups[adGroupIndex].hasUnplayedAds())) {
          adGroupIndex++;
        }
        if (adGroupIndex < state.adGroupTimesUs.length) {
          index = adGroupIndex;
        }
        return index;
      }
      return index;
    }

    /** Last ad group at or before the position, or -1 if it has no ads left to play. */
    public int getAdGroupIndexForPositionUs(long positionUs) {
      AdPlaybackState state = adPlaybackState;
      int index;
      // The scan runs backwards from the last group, skipping groups that start after the
      // position. A post-roll counts as after unless the position has reached a known content
      // duration. For example, with groups at 0 s and 30 s and position 40 s, the scan stops at
      // index 1.
      for (index = state.adGroupTimesUs.length - 1; index >= 0; index--) {
        boolean isBeforeAdGroup = false;
        if (positionUs != Long.MIN_VALUE) {
          long adGroupTimeUs = state.adGroupTimesUs[index];
          if (adGroupTimeUs == Long.MIN_VALUE) {
            long contentDurationUs = state.contentDurationUs;
            if (contentDurationUs == -9223372036854775807L || positionUs < contentDurationUs) {
              isBeforeAdGroup = true;
            }
          } else if (positionUs < adGroupTimeUs) {
            isBeforeAdGroup = true;
          }
        }
        if (!isBeforeAdGroup) {
          break;
        }
      }
      return index < 0 || !state.adGroups[index].hasUnplayedAds() ? -1 : index;
    }

    public int getNextAdIndexToPlay(int adGroupIndex) {
      // The group is searched for its next playable ad starting after index -1, so the search
      // begins at the first ad.
      return adPlaybackState.adGroups[adGroupIndex].getNextAdIndexToPlay(-1);
    }

    public long getAdDurationUs(int adGroupIndex, int adIndexInAdGroup) {
      AdPlaybackState.AdGroup adGroup = adPlaybackState.adGroups[adGroupIndex];
      // With count -1 no durations are read, and the time-unset constant is returned.
      return adGroup.count != -1 ? adGroup.durationsUs[adIndexInAdGroup] : -9223372036854775807L;
    }

    public long getAdGroupTimeUs(int adGroupIndex) {
      return adPlaybackState.adGroupTimesUs[adGroupIndex];
    }

    public boolean isAdAvailable(int adGroupIndex, int adIndexInAdGroup) {
      AdPlaybackState.AdGroup adGroup = adPlaybackState.adGroups[adGroupIndex];
      // An ad is available only when the group's count is known and the ad's state is nonzero.
      return adGroup.count != -1 && adGroup.states[adIndexInAdGroup] != 0;
    }
  }

  public static final Timeline EMPTY_TIMELINE = new Timeline() {

    @Override
    public int getIndexOfPeriod(Object uid) {
      // Any uid is unknown here, so -1 is returned rather than throwing.
      return -1;
    }

    @Override
    public Period getPeriodByIndex(int periodIndex, Period period, boolean setIds) {
      throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPeriodCount() {
      return 0;
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
      throw new IndexOutOfBoundsException();
    }

    @Override
    public Window getWindowWithProjection(int windowIndex, Window window, boolean setIds,
                                          long defaultPositionProjectionUs) {
      throw new IndexOutOfBoundsException();
    }

    @Override
    public int getWindowCount() {
      return 0;
    }
  };
  
  public abstract int getWindowCount();

  public final boolean isEmpty() {
    return getWindowCount() == 0;
  }

  /**
   * The given holder is filled with ids not set and a zero default-position projection.
   */
  public final Window getWindow(int windowIndex, Window window) {
    return getWindowWithProjection(windowIndex, window, false, 0L);
  }

  public abstract Window getWindowWithProjection(int windowIndex, Timeline.Window window, boolean setIds,
                                      long defaultPositionProjectionUs);

  /**
   * Mode 0 stops after the last window (-1), mode 1 repeats the same window and mode 2 wraps to
   * the first. shuffleModeEnabled is not read, and any other mode throws. For example, with 3
   * windows and index 2, modes 0, 1 and 2 give -1, 2 and 0.
   */
  public int getNextWindowIndexForRepeatMode(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
    switch (repeatMode) {
      case 0:
        return windowIndex == getLastWindowIndex() ? -1 : windowIndex + 1;
      case 1:
        return windowIndex;
      case 2:
        return windowIndex == getLastWindowIndex() ? getFirstWindowIndex() : windowIndex + 1;
      default:
        throw new IllegalStateException();
    }
  }
  
  public int getFirstWindowIndex() {
    return isEmpty() ? -1 : 0;
  }
  
  public int getLastWindowIndex() {
    return isEmpty() ? -1 : getWindowCount() - 1;
  }

  public final int getNextWindowIndex(
      int windowIndex,
      Period period,
      Window window,
      int repeatMode,
      boolean shuffleModeEnabled) {
    // The index argument is looked up as a period to find its owning window. Only that window's
    // last period moves on to another window.
    int periodIndex = getPeriodByIndex(windowIndex, period, false).windowIndex;
    if (getWindow(periodIndex, window).lastPeriodIndex == windowIndex) {
      int nextWindowIndex =
          getNextWindowIndexForRepeatMode(periodIndex, repeatMode, shuffleModeEnabled);
      if (nextWindowIndex == -1) {
        return -1;
      }
      // The next window is entered at its first period. For any other period, the next period
      // index follows.
      return getWindow(nextWindowIndex, window).firstPeriodIndex;
    }
    return windowIndex + 1;
  }

  public abstract int getPeriodCount();

  public final Period getPeriod(int periodIndex, Period period) {
    return getPeriodByIndex(periodIndex, period, false);
  }
  
  public abstract Period getPeriodByIndex(int periodIndex, Period period, boolean setIds);

  /**
   * The lookup runs with ids set. An unknown uid gives index -1, which is passed to the subclass
   * lookup unchanged.
   */
  public Period getPeriodByUid(Object periodUid, Period period) {
    int periodIndex = getIndexOfPeriod(periodUid);
    Period p = getPeriodByIndex(periodIndex, period, true);
    return p;
  }
  
  public abstract int getIndexOfPeriod(Object uid);

  public abstract Object getUidOfPeriod(int periodIndex);

  public final Pair<Object, Long> getPeriodPosition(
      Window window, Period period, int windowIndex, long windowPositionMs) {
    Pair<Object, Long> val = getPeriodPositionUs(
        window, period, windowIndex, windowPositionMs, 0L);
    // Unlike getPeriodPositionUs, this never returns null: an unresolved default position throws
    // NullPointerException. windowPositionMs is passed on unchanged as the microsecond position.
    Objects.requireNonNull(val);
    return val;
  }

  public final Pair<Object, Long> getPeriodPositionUs(
      Window window,
      Period period,
      int windowIndex,
      long windowPositionUs,
      long defaultPositionProjectionUs) {
    // Throws for any index outside 0 to getWindowCount() - 1.
    Assertions.checkIndex(windowIndex, 0, getWindowCount());
    getWindowWithProjection(windowIndex, window, false, defaultPositionProjectionUs);
    // The unset constant asks for the window's default position, and null is returned if that is
    // unset too.
    if (windowPositionUs == -9223372036854775807L) {
      windowPositionUs = window.defaultPositionUs;
      if (windowPositionUs == -9223372036854775807L) {
        return null;
      }
    }
    int periodIndex = window.firstPeriodIndex;
    long periodPositionUs = window.positionInFirstPeriodUs + windowPositionUs;
    long periodDurationUs = getPeriodByIndex(periodIndex, period, true).durationUs;
    // The walk subtracts each period's duration in turn. For example, periods of 10 s and 20 s
    // with position 25 s end in the second period at 15 s. It stops at the window's last period or
    // at one with an unset duration, leaving any excess in that period.
    while (periodDurationUs != -9223372036854775807L
        && periodPositionUs >= periodDurationUs
        && periodIndex < window.lastPeriodIndex) {
      periodPositionUs -= periodDurationUs;
      periodDurationUs = getPeriodByIndex(++periodIndex, period, true).durationUs;
    }
    return Pair.create(Objects.requireNonNull(period.uid), periodPositionUs);
  }

}
