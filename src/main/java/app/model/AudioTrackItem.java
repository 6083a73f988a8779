package app.model;

/**
 * An audio track of the VLC player.
 */
public class AudioTrackItem {
    /**
     * The track list shows both: id as the player numbers the track, and audioName as its label.
     */
    public int id;
    public String audioName;

    public AudioTrackItem(int id, String audioName) {
        this.id = id;
        this.audioName = audioName;
    }
}
