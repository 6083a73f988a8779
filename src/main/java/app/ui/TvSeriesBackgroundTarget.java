package app.ui;

import android.graphics.drawable.Drawable;

import com.calretec.link4k.R;

public class TvSeriesBackgroundTarget extends g2.c_2 {
    public final TvSeriesBackCallback holder;

    @Override
    public void j(Object resource, h2.b_2 transition) {
        Drawable background = (Drawable) resource;
        // The loaded image replaces the top layout background.
        holder.seriesActivity.topLayout.setBackground(background);
    }

    @Override
    public void d(Drawable placeholder) {
        holder.seriesActivity.topLayout.setBackgroundColor(z.a_2.b(holder.seriesActivity, R.color.colorSettingBackground));
    }

    @Override
    public void e(Drawable placeholder) {
        holder.seriesActivity.topLayout.setBackgroundColor(z.a_2.b(holder.seriesActivity, R.color.colorSettingBackground));
    }

    @Override
    public void i(Drawable placeholder) {
    }

    public TvSeriesBackgroundTarget(TvSeriesBackCallback holder) {
        this.holder = holder;
    }
}
