package app.model;

/**
 * A resize mode of the ExoPlayer view and whether it is the chosen one.
 */
public class RatioOption {
    public int mode;
    // The list position of the chosen option, or -1.
    public int selected;

    /**
     * Nothing is checked: any mode and any selected value, including -1, is stored as given.
     */
    public RatioOption(int mode, int selected) {
        this.mode = mode;
        this.selected = selected;
    }
}
