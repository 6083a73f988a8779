package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for LibVLC's Media (org.videolan.libvlc; the served LibVLC's native code is
 * Android-only and its loader exits a plain JVM): the address a stand-in MediaPlayer plays.
 */
public class Media {
    final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /** Nothing to free: the player keeps its own copy of the address. */
    public void release() {
    }

    public static class VideoTrack {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
