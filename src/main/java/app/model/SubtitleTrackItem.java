package app.model;

/**
 * A subtitle track of the VLC player.
 */
public class SubtitleTrackItem {
    public int id;
    public String subName;

    /**
     * Stored as given; id is whatever track id the caller passes.
     */
    public SubtitleTrackItem(int id, String subName) {
        this.id = id;
        this.subName = subName;
    }
}
