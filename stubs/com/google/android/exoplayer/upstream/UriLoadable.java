// Stand-in for ExoPlayer r1's UriLoadable (not served by any registry we reach): a Loadable that
// reads one URI through a UriDataSource and hands the bytes to a Parser.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable<T> implements Loader.Loadable {

    public interface Parser<T> {
        /** connectionUrl is the URI the data came from, after redirects. */
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    private final DataSpec dataSpec;
    private final UriDataSource uriDataSource;
    private final Parser<T> parser;
    private volatile T result;
    private volatile boolean isCanceled;

    public UriLoadable(String url, UriDataSource uriDataSource, Parser<T> parser) {
        this.dataSpec = new DataSpec(Uri.parse(url));
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    /** The parsed result once load() has returned, else null. */
    public T getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        isCanceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @Override
    public void load() throws IOException {
        uriDataSource.open(dataSpec);
        try {
            result = parser.parse(uriDataSource.getUri(), new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    int read;
                    while ((read = read(one, 0, 1)) == 0) {
                        // A source may return 0 bytes before the next ones arrive.
                    }
                    return read == -1 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    return length == 0 ? 0 : uriDataSource.read(buffer, offset, length);
                }
            });
        } finally {
            uriDataSource.close();
        }
    }
}
