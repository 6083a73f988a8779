/*
 * Handles focus changes on the movies search field. On gaining focus, it selects all text in the
 * search box's inner edit field, found by the platform id android:id/search_src_text, and asks the
 * input method to show the keyboard for the focused view. On losing focus, it moves focus to the
 * movie list.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calretec.link4k.MoviesActivity;

import java.util.Objects;

public class SearchFocusListener implements View.OnFocusChangeListener {
    public final MoviesActivity activity;
    public final View searchView;

    public SearchFocusListener(MoviesActivity activity, View searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (searchView != null) {
                int searchTextId = searchView.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                EditText searchText = (EditText) searchView.findViewById(searchTextId);
                // If the inner field is not found, the text selection is skipped but the keyboard
                // is still requested.
                if (searchText != null) {
                    searchText.selectAll();
                }
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v.findFocus(), 0);
            }
            Objects.requireNonNull(activity.searchView.getQuery().toString());
        } else {
            try {
                // A failure to move focus is only printed.
                activity.vodList.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
