package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for LibVLC's LibVLC (org.videolan.libvlc; the served LibVLC's native code is
 * Android-only and its loader exits a plain JVM): holds the HTTP User-Agent that the stand-in
 * MediaPlayer sends when it opens a stream. The options are VLC command-line switches that the
 * stand-in has no engine for.
 */
public class LibVLC {
    String httpUserAgent;

    public LibVLC(Context context, ArrayList<String> options) {
    }

    /** name is the application's name; http is the User-Agent sent with HTTP requests. */
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    public void release() {
    }
}
