/*
 * Serializable media entry whose public fields are filled by callers; equality rests on the title
 * alone.
 */
package app.ui;

import java.io.Serializable;
import java.util.HashMap;

public class ItemModel implements Serializable {
    static {
        new HashMap<>();
        new HashMap<>();
    }

    public String title;
    public String poster;
    public String url;
    public String rating;
    public String year;
    public String genre;
    public String description;
    public int index;
    public boolean favorite;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ItemModel) {
            // Two items with equal titles count as equal whatever their other fields hold; a null
            // title on the other item throws NullPointerException.
            return ((ItemModel) o).title.equals(this.title);
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: index 3 and title "Up" give "3 Up".
        StringBuilder sb = new StringBuilder();
        sb.append(this.index);
        sb.append(" ");
        sb.append(this.title);
        return sb.toString();
    }
}
