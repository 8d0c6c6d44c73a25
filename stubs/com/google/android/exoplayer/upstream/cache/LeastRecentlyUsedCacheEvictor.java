// Stand-in for ExoPlayer r1's upstream.cache.LeastRecentlyUsedCacheEvictor (not served by any
// registry we reach): would keep a cache under maxBytes by dropping what was used longest ago;
// the stand-in's cache stores nothing, so there is nothing to drop.
package com.google.android.exoplayer.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
