package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;

/**
 * Stand-in for ExoPlayer's OkHttp extension factory (com.google.android.exoplayer2.ext.okhttp,
 * not served on Maven Central): makes OkHttpDataSources on the app's own OkHttp client, so that
 * its interceptors and hostname verifier stay in use.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;
    private final String userAgent;

    /** userAgent may be null, to send OkHttp's own. */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
    }
}
