/*
 * Runnable that makes the twelve background-image views of a ChangeBackgroundFragment, bgImage1 to
 * bgImage12, focusable and clickable, so they can be reached with the D-pad and selected. It
 * changes nothing else and reads no other state. Every one of the twelve views must already exist
 * when run() executes, otherwise the first missing one throws and the views after it stay
 * unchanged.
 */
package app.ui;

public class FocusEnabler implements Runnable {
    public final ChangeBackgroundFragment fragment;

    public FocusEnabler(ChangeBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.bgImage1.setFocusable(true);
        this.fragment.bgImage1.setClickable(true);
        this.fragment.bgImage2.setFocusable(true);
        this.fragment.bgImage2.setClickable(true);
        this.fragment.bgImage3.setFocusable(true);
        this.fragment.bgImage3.setClickable(true);
        this.fragment.bgImage4.setFocusable(true);
        this.fragment.bgImage4.setClickable(true);
        this.fragment.bgImage5.setFocusable(true);
        this.fragment.bgImage5.setClickable(true);
        this.fragment.bgImage6.setFocusable(true);
        this.fragment.bgImage6.setClickable(true);
        this.fragment.bgImage7.setFocusable(true);
        this.fragment.bgImage7.setClickable(true);
        this.fragment.bgImage8.setFocusable(true);
        this.fragment.bgImage8.setClickable(true);
        this.fragment.bgImage9.setFocusable(true);
        this.fragment.bgImage9.setClickable(true);
        this.fragment.bgImage10.setFocusable(true);
        this.fragment.bgImage10.setClickable(true);
        this.fragment.bgImage11.setFocusable(true);
        this.fragment.bgImage11.setClickable(true);
        this.fragment.bgImage12.setFocusable(true);
        this.fragment.bgImage12.setClickable(true);
    }
}
