package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's IjkTrackInfo (tv.danmaku.ijk.media, not served): one track of the
 * stream as the stand-in IjkMediaPlayer found it.
 */
public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final String infoInline;

    /**
     * ijkplayer's IjkTrackInfo builds these from stream metadata, not from given values.
     */
    public IjkTrackInfo(int trackType, String language, String infoInline) {
        this.trackType = trackType;
        this.language = language;
        this.infoInline = infoInline;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getInfoInline() {
        return infoInline;
    }
}
