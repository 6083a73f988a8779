/*
 * Glide target that puts a loaded image behind the movie screen's top layout, reached through
 * host.activity. When the image is ready it becomes the layout's background. When the load fails
 * or the target is cleared, the layout falls back to the colorSettingBackground color.
 * onLoadStarted does nothing, so the previous background stays visible while loading.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.calretec.link4k.R;

public class DrawableTarget extends CustomTarget<Drawable> {
    public final MoviesOneResponseListener host;

    public DrawableTarget(MoviesOneResponseListener moviesOneResponseListener) {
        this.host = moviesOneResponseListener;
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        this.host.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.host.activity, R.color.colorSettingBackground));
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        this.host.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.host.activity, R.color.colorSettingBackground));
    }

    @Override
    public void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
        Drawable drawable = (Drawable) obj;
        this.host.activity.topLayout.setBackground(drawable);
    }
}
