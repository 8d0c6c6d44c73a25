// Stand-in for ExoPlayer r1's DefaultUriDataSource (not served by any registry we reach): reads
// http(s) URIs through HttpURLConnection and file URIs or plain paths from disk.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import com.google.android.exoplayer.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Any URI with a scheme other than file goes down the HttpURLConnection path here, so asset and
 * content URIs fail with an HttpDataSourceException, while ExoPlayer's class opens them through
 * their own data sources.
 */
public final class DefaultUriDataSource implements UriDataSource {

    private final TransferListener listener;
    private final String userAgent;
    private final FileDataSource fileDataSource;
    private UriDataSource openFile;
    private HttpURLConnection connection;
    private InputStream stream;
    private DataSpec dataSpec;
    private long bytesRemaining;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    /**
     * The context is ignored in this stub, whereas ExoPlayer's class uses it to open asset and
     * content URIs.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
        this.fileDataSource = new FileDataSource(listener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            openFile = fileDataSource;
            return fileDataSource.open(dataSpec);
        }
        this.dataSpec = dataSpec;
        int responseCode;
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNBOUNDED) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNBOUNDED) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                connection.setRequestProperty("Range", range);
            }
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            closeConnection();
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec);
        }
        if (responseCode < 200 || responseCode > 299) {
            HttpDataSource.InvalidResponseCodeException e = new HttpDataSource.InvalidResponseCodeException(
                    responseCode, connection.getHeaderFields(), dataSpec);
            closeConnection();
            throw e;
        }
        long contentLength = connection.getContentLengthLong();
        // A server that ignores the Range header sends the whole resource from byte 0.
        long skip = responseCode == 200 ? dataSpec.position : 0;
        bytesRemaining = dataSpec.length != C.LENGTH_UNBOUNDED ? dataSpec.length
                : contentLength == -1 ? C.LENGTH_UNBOUNDED : contentLength - skip;
        try {
            stream = connection.getInputStream();
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("Cannot skip to " + dataSpec.position);
                }
                skip -= skipped;
            }
        } catch (IOException e) {
            closeConnection();
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec);
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (openFile != null) {
            return openFile.read(buffer, offset, readLength);
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        int toRead = bytesRemaining == C.LENGTH_UNBOUNDED ? readLength
                : (int) Math.min(bytesRemaining, readLength);
        int bytesRead;
        try {
            bytesRead = stream.read(buffer, offset, toRead);
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec);
        }
        if (bytesRead == -1) {
            if (bytesRemaining != C.LENGTH_UNBOUNDED) {
                throw new HttpDataSource.HttpDataSourceException(
                        new IOException("Stream ended early, " + bytesRemaining + " bytes missing"), dataSpec);
            }
            return -1;
        }
        if (bytesRemaining != C.LENGTH_UNBOUNDED) {
            bytesRemaining -= bytesRead;
        }
        if (listener != null) {
            listener.onBytesTransferred(bytesRead);
        }
        return bytesRead;
    }

    @Override
    public String getUri() {
        if (openFile != null) {
            return openFile.getUri();
        }
        return connection == null ? null : connection.getURL().toString();
    }

    @Override
    public void close() throws IOException {
        if (openFile != null) {
            try {
                openFile.close();
            } finally {
                openFile = null;
            }
        } else if (connection != null) {
            closeConnection();
            if (listener != null) {
                listener.onTransferEnd();
            }
        }
    }

    private void closeConnection() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing more to read anyway.
            }
            stream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
