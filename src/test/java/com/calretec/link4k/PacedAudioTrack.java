package com.calretec.link4k;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output at a device's pace (robolectric.properties sets it for every test).
 * Robolectric's own AudioTrack counts each written frame as played at once, so ExoPlayer plays ahead
 * of its loader and, on a slow machine, stops with "Playback stuck buffering and not loading". Here
 * frames play as fake time passes while the track plays, and a write takes only what the track's
 * buffer has room for.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    AudioTrack track;
    /**
     * written and played count frames, not bytes. The track's queue holds written minus played
     * frames.
     */
    long written;
    long played;
    /**
     * -1 means the head has not been read yet, so the first read only records the time.
     */
    long lastMs = -1;

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (lastMs >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // Frames advance with elapsed fake time at the sample rate: 20 ms at 48000 Hz adds
            // 960. The head never passes written, so an empty queue holds it where it is.
            played = Math.min(written, played + (now - lastMs) * track.getSampleRate() / 1000);
        }
        // The time is updated even while paused or stopped, so that time is never counted as
        // played later.
        lastMs = now;
        return (int) played;
    }

    @Override
    @Implementation
    protected void play() {
        // Reads the head while the track is still not playing, which moves lastMs to now. Time
        // spent before play() is then not credited as played.
        getPlaybackHeadPosition();
        super.play();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        // A flush drops every queued frame, so the whole buffer is free again.
        written = played;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        return counted(super.native_write_byte(data, offset, room(size), format, blocking));
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
        return counted(super.native_write_native_bytes(data, position, room(size), format, blocking));
    }

    int frameSize() {
        int encoding = track.getAudioFormat();
        // 8-bit samples take 1 byte, float samples 4 and any other encoding 2. Stereo 16-bit is
        // therefore 4 bytes a frame.
        int bytes = encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return bytes * track.getChannelCount();
    }

    int room(int size) {
        long free = native_get_buffer_size_frames() - (written - getPlaybackHeadPosition());
        // Takes the smaller of the request and the free space, rounded down to whole frames, and
        // never below 0. With 4-byte frames and 100 free frames, a 1000-byte write is cut to 400
        // bytes.
        return (int) Math.max(0, Math.min(size, free * frameSize()) / frameSize() * frameSize());
    }

    int counted(int bytes) {
        // Only the bytes the track accepted move written, converted to frames.
        written += bytes / frameSize();
        return bytes;
    }
}
