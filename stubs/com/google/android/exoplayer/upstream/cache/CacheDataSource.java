// Stand-in for ExoPlayer r1's upstream.cache.CacheDataSource (not served by any registry we reach):
// a DataSource in front of a Cache. The stand-in passes every read through to upstream.
package com.google.android.exoplayer.upstream.cache;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public final class CacheDataSource implements DataSource {

    private final DataSource upstream;

    public CacheDataSource(Cache cache, DataSource upstream, boolean blockOnCache, boolean ignoreCacheOnError) {
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return upstream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }
}
