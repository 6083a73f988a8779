package app.model;

/**
 * A row of the season list.
 */
public class SeasonItem {
    public int seasonNumber;
    public int episodeCount;

    /**
     * Plain holder; both numbers are stored as given, with no range check.
     */
    public SeasonItem(int seasonNumber, int episodeCount) {
        this.seasonNumber = seasonNumber;
        this.episodeCount = episodeCount;
    }
}
