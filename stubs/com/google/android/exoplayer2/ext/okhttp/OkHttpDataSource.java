/*
 * An HttpDataSource over an OkHttp Call.Factory. open runs the request at once and turns an
 * unsuccessful code into an InvalidResponseCodeException that carries the body. When a 200 answers
 * a request from a position, open skips to that position itself, and read then hands out no more
 * than the expected length. ExoPlayer's own class can also take a content-type predicate and a
 * CacheControl. This stub takes neither, so it checks no content type and adds no cache header.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for ExoPlayer's OkHttp extension data source (com.google.android.exoplayer2.ext.okhttp,
 * not served on Maven Central): an HttpDataSource on an OkHttp Call.Factory. open asks for the
 * DataSpec's byte range (skipping to the position itself when a server ignores Range), read hands
 * on the body up to the range's end, close ends the response.
 */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();

    private DataSpec dataSpec;
    private Response response;
    private InputStream responseBody;
    private boolean opened;
    private long bytesToRead;
    private long bytesRead;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, RequestProperties defaultRequestProperties) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        transferInitializing(dataSpec);
        try {
            response = callFactory.newCall(makeRequest(dataSpec)).execute();
            responseBody = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        int code = response.code();
        if (!response.isSuccessful()) {
            byte[] body;
            try {
                body = Util.toByteArray(responseBody);
            } catch (IOException e) {
                body = new byte[0];
            }
            Map<String, List<String>> headers = response.headers().toMultimap();
            String message = response.message();
            closeResponse();
            InvalidResponseCodeException exception = new InvalidResponseCodeException(code, message, headers, dataSpec, body);
            if (code == 416) {
                exception.initCause(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
            }
            throw exception;
        }
        // A 200 to a request from a position means the server ignored Range: skip to it here.
        long bytesToSkip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = response.body().contentLength();
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
        }
        opened = true;
        transferStarted(dataSpec);
        try {
            byte[] scratch = new byte[4096];
            while (bytesToSkip > 0) {
                int skipped = responseBody.read(scratch, 0, (int) Math.min(scratch.length, bytesToSkip));
                if (skipped == -1) {
                    throw new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE);
                }
                bytesToSkip -= skipped;
            }
        } catch (IOException e) {
            closeResponse();
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            readLength = (int) Math.min(readLength, remaining);
        }
        int read;
        try {
            read = responseBody.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        bytesTransferred(read);
        return read;
    }

    @Override
    public void close() {
        if (opened) {
            opened = false;
            transferEnded();
            closeResponse();
        }
    }

    private Request makeRequest(DataSpec dataSpec) throws HttpDataSourceException {
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        if (url == null) {
            throw new HttpDataSourceException("Malformed URL", dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (defaultRequestProperties != null) {
            addHeaders(builder, defaultRequestProperties.getSnapshot());
        }
        addHeaders(builder, requestProperties.getSnapshot());
        addHeaders(builder, dataSpec.httpRequestHeaders);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            builder.header("Range", range);
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
            builder.header("Accept-Encoding", "identity");
        }
        RequestBody body = null;
        if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
            body = RequestBody.create(null, dataSpec.httpBody == null ? new byte[0] : dataSpec.httpBody);
        }
        builder.method(dataSpec.getHttpMethodString(), body);
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
    }

    private void closeResponse() {
        if (response != null) {
            response.body().close();
        }
        responseBody = null;
    }
}
