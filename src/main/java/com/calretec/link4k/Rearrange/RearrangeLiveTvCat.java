package com.calretec.link4k.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

import app.adapter.CategoryRecyclerAdapter;
import app.model.Category2;

import java.util.Collections;
import java.util.List;

/**
 * The category list of the TV live screens. A long press puts it in rearrange mode: up and down
 * then move the selected category within the adapter's list, which is the list the screens'
 * save tasks write back when the mode ends (click, OK or BACK, handled by the screens); moved items
 * trade their order keys too.
 */
public class RearrangeLiveTvCat extends VerticalGridView {
    /**
     * While true, dispatchKeyEvent takes up and down for moving the selected item. The screens set
     * it on a long press and clear it when the mode ends.
     */
    public boolean reArrangeMode = false;

    public RearrangeLiveTvCat(Context context) {
        super(context);
    }

    public RearrangeLiveTvCat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RearrangeLiveTvCat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setReArrangeMode(boolean reArrangeMode) {
        this.reArrangeMode = reArrangeMode;
    }

    // The list that the adapter shows and the screen saves.
    public List<?> getItems() {
        if (getAdapter() instanceof CategoryRecyclerAdapter) {
            return ((CategoryRecyclerAdapter) getAdapter()).categories;
        }
        return null;
    }

    // The screens sort what they load by these keys, so the two items trade them and a saved
    // order comes back as it was left.
    protected void swapOrder(Object a, Object b) {
        Category2 first = (Category2) a, second = (Category2) b;
        int order = first.sortOrder;
        first.sortOrder = second.sortOrder;
        second.sortOrder = order;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In rearrange mode up and down carry the selected item instead of moving the focus.
        if (reArrangeMode && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                moveSelected(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            }
            // Both the press and the release are consumed, so neither reaches the grid's own focus
            // handling. Only the press moves the item.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void moveSelected(int step) {
        try {
            List<?> items = getItems();
            int from = getSelectedPosition();
            int to = from + step;
            // Nothing moves past either end, with no selection (-1), or when the adapter is not
            // the expected type.
            if (items == null || from < 0 || to < 0 || to >= items.size()) {
                return;
            }
            Collections.swap(items, from, to);
            // After the swap, from and to hold each other's items, so the order keys trade between
            // the same two items.
            swapOrder(items.get(from), items.get(to));
            getAdapter().notifyItemMoved(from, to);
            // Only the two touched rows are redrawn. A move from 3 to 2 redraws rows 2 and 3.
            getAdapter().notifyItemRangeChanged(Math.min(from, to), 2);
            setSelectedPosition(to);
        } catch (Exception e) {
            // Any failure is only logged, and the key press is still consumed.
            Log.d("RearrangeLiveTvCat", "moveSelected: " + e);
        }
    }
}
