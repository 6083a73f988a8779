package app.ui;

import android.graphics.drawable.Drawable;

import com.calretec.link4k.R;

/**
 * Image target that puts the loaded drawable behind the top layout, or a solid setting colour when
 * loading fails or is cleared.
 */
public class DrawableTarget extends g2.c_2 {
    public final MoviesOneResponseListener host;

    public DrawableTarget(MoviesOneResponseListener moviesOneResponseListener) {
        this.host = moviesOneResponseListener;
    }

    @Override
    public void i(Drawable drawable) {
    }

    @Override
    public void d(Drawable drawable) {
        this.host.activity.topLayout.setBackgroundColor(z.a_2.b(this.host.activity, R.color.colorSettingBackground));
    }

    @Override
    public void e(Drawable drawable) {
        this.host.activity.topLayout.setBackgroundColor(z.a_2.b(this.host.activity, R.color.colorSettingBackground));
    }

    @Override
    public void j(Object obj, h2.b_2 transition) {
        // The loaded resource is assumed to be a Drawable; anything else throws
        // ClassCastException.
        Drawable drawable = (Drawable) obj;
        this.host.activity.topLayout.setBackground(drawable);
    }
}
