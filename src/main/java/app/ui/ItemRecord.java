/*
 * Holds an item's name, URLs and pixel size; limit starts at 14 for every new instance.
 */
package app.ui;

import java.util.HashMap;
import java.util.Vector;

public class ItemRecord {
    static {
        new HashMap<>();
        new HashMap<>();
    }

    public int height;
    public String iconUrl;
    public String name;
    public int width;
    public String url;

    public int limit;

    public ItemRecord() {
        this.limit = 14;
        new Vector<>();
    }
}
