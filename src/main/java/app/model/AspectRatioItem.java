package app.model;

/**
 * An aspect ratio the VLC player can be set to, such as "16:9".
 */
public class AspectRatioItem {
    /**
     * Width and height joined by a colon, as in "16:9".
     */
    public String ratio;

    public AspectRatioItem(String ratio) {
        this.ratio = ratio;
    }
}
