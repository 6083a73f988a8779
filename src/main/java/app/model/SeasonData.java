package app.model;

import java.util.Vector;

/**
 * The episodes of one season of a series.
 */
public class SeasonData {
    public Vector<EpisodeItem> episodes = new Vector<>();
    /**
     * Set apart from episodes, so it need not equal episodes.size().
     */
    public int count;
}
