package app.ui;

import android.graphics.drawable.Drawable;

import com.calretec.link4k.R;

public class HomeBackgroundTarget extends g2.c_2 {
    public final HomeBackgroundCallback homeCallback;

    public void j(Object resource, h2.b_2 transition) {
        Drawable drawable = (Drawable) resource;
        homeCallback.homeActivity.backgroundView.setBackground(drawable);
    }

    public void i(Drawable errorDrawable) {
    }

    public HomeBackgroundTarget(HomeBackgroundCallback homeCallback) {
        super();
        this.homeCallback = homeCallback;
    }

    public void d(Drawable placeholder) {
        this.homeCallback.homeActivity.backgroundView.setBackgroundColor(z.a_2.b(homeCallback.homeActivity, R.color.colorSettingBackground));
    }

    public void e(Drawable errorDrawable) {
        this.homeCallback.homeActivity.backgroundView.setBackgroundColor(z.a_2.b(homeCallback.homeActivity, R.color.colorSettingBackground));
    }
}
