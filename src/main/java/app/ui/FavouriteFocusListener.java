/*
 * On each focus change of the view it is attached to, shows the player's favourite tooltip when
 * movieFavourite is focused and hides it otherwise, ignoring the hasFocus argument.
 */
package app.ui;

import android.view.View;

import com.calretec.link4k.ExoTvSeriesPlayerActivity;

/**
 * Shows the favourite button's tooltip while the button has focus.
 */
public class FavouriteFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public FavouriteFocusListener(ExoTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        activity.favTooltip.setVisibility(activity.movieFavourite.isFocused() ? View.VISIBLE : View.INVISIBLE);
    }
}
