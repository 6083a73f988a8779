/*
 * Glide target that sets a loaded image as the background of the series activity's top layout,
 * which it reaches through the holder. If the load fails or the target is cleared, the layout
 * falls back to the colorSettingBackground color. Nothing changes when loading starts, so the
 * previous background stays until a result arrives.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.calretec.link4k.R;

public class TvSeriesBackgroundTarget extends CustomTarget<Drawable> {
    public final TvSeriesBackCallback holder;

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Drawable background = (Drawable) resource;
        holder.seriesActivity.topLayout.setBackground(background);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        holder.seriesActivity.topLayout.setBackgroundColor(ContextCompat.getColor(holder.seriesActivity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        holder.seriesActivity.topLayout.setBackgroundColor(ContextCompat.getColor(holder.seriesActivity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    public TvSeriesBackgroundTarget(TvSeriesBackCallback holder) {
        this.holder = holder;
    }
}
