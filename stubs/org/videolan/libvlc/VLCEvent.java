package org.videolan.libvlc;

/**
 * Stand-in for LibVLC's VLCEvent (org.videolan.libvlc; the served LibVLC's native code is
 * Android-only and its loader exits a plain JVM): the base of MediaPlayer.Event, holding its type.
 */
public abstract class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
