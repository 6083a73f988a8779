package app.model;

import java.util.HashMap;
import java.util.Vector;

/**
 * A group of an M3U movie catalogue.
 */
public class Category {
    /**
     * Groups by group-title, filled and cleared by PlaylistLoader.parse together with
     * DataStore.categoryItems.
     */
    public static HashMap<String, Category> categoryCache = new HashMap<>();

    public String name;
    public Vector<Channel> channels = new Vector<>();
}
