// Stand-in for ExoPlayer r1's upstream.cache.SimpleCache (not served by any registry we reach): a
// Cache in a directory. The stand-in's CacheDataSource passes reads through, so nothing is stored.
package com.google.android.exoplayer.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
    }
}
