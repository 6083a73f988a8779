package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's ITrackInfo (tv.danmaku.ijk.media, not served). The audio type is the
 * value the app's own code compares with (2).
 */
public interface ITrackInfo {
    /**
     * ijkplayer also defines unknown, subtitle and metadata types.
     */
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
