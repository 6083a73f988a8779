package app.ui;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * A row of a player's audio, video or subtitle track list: one track of the renderer's groups.
 * The "off" row has no groups and index -1.
 */
public class TrackOption {
    /**
     * The group within trackGroups, or -1 for the off row.
     */
    public int groupIndex;
    /**
     * Null for the off row.
     */
    public TrackGroupArray trackGroups;
    public int rendererIndex;
    public String name;
    // The list position the user chose, or -1.
    public int selected = -1;

    public TrackOption(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String name) {
        this.groupIndex = groupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.name = name;
    }
}
