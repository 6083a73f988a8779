/*
 * Keeps static state shared between screens: category items, pending video items, the current item
 * and category, selected EPG entries and a map from tag to index. Both methods lock on the shared
 * lock, so a name copy and a batch append never interleave with each other.
 */
package app.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class SharedState {
    public static HashMap<String, Integer> tagIndices;
    public static Object lock;
    public static Vector<Category> items;
    public static Vector<VideoItem> pending;
    public static VideoItem current;
    public static Category currentItem;
    public static Vector<app.model.EpgEntry> selected;

    static {
        new LinkedList<>();
        tagIndices = new HashMap<>();
        new Vector<>();
        new Vector<>();
        lock = new Object();
        items = new Vector<>();
        pending = new Vector<>();
        current = null;
        currentItem = null;
        new Vector<>();
        new Vector<>();
        new Vector<>();
        selected = new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
        new Vector<>();
    }

    /**
     * Returns a new Vector of item names in item order, which the caller may change without
     * touching items.
     */
    public static Vector<String> getNames() {
        synchronized (SharedState.lock) {
            Vector<String> vector = new Vector<>();
            for (int i = 0; i < items.size(); i++) {
                vector.add(items.get(i).name);
            }
            return vector;
        }
    }

    /**
     * Appends the items in order and keeps duplicates; a null argument throws before anything is
     * added.
     */
    public static void addToPending(Vector<VideoItem> vector) {
        synchronized (SharedState.lock) {
            for (int i = 0; i < vector.size(); i++) {
                pending.add(vector.get(i));
            }
        }
    }
}
