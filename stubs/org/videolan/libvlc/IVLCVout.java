package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for LibVLC's IVLCVout (org.videolan.libvlc; the served LibVLC's native code is
 * Android-only and its loader exits a plain JVM): the video output of a stand-in MediaPlayer,
 * which draws nothing but tells its callbacks when views are attached and what size the video is.
 */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);
    }
}
