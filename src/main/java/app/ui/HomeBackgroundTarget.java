/*
 * Glide target that sets the loaded drawable as the HomeActivity's backgroundLayout background and
 * falls back to the colorSettingBackground color when the load fails or is cleared. It reaches the
 * activity through the public field of the callback that created it.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.calretec.link4k.R;

public class HomeBackgroundTarget extends CustomTarget<Drawable> {
    public final HomeBackgroundCallback homeCallback;

    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        Drawable drawable = (Drawable) resource;
        homeCallback.homeActivity.backgroundLayout.setBackground(drawable);
    }

    /**
     * Left empty so the current background stays visible while the image loads.
     */
    public void onLoadStarted(Drawable errorDrawable) {
    }

    public HomeBackgroundTarget(HomeBackgroundCallback homeCallback) {
        super();
        this.homeCallback = homeCallback;
    }

    /**
     * Glide calls this when it releases the request, so the layout stops showing the drawable and
     * gets the plain color instead.
     */
    public void onLoadCleared(Drawable placeholder) {
        this.homeCallback.homeActivity.backgroundLayout.setBackgroundColor(ContextCompat.getColor(homeCallback.homeActivity, R.color.colorSettingBackground));
    }

    public void onLoadFailed(Drawable errorDrawable) {
        this.homeCallback.homeActivity.backgroundLayout.setBackgroundColor(ContextCompat.getColor(homeCallback.homeActivity, R.color.colorSettingBackground));
    }
}
