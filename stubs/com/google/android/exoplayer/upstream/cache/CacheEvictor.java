// Stand-in for ExoPlayer r1's upstream.cache.CacheEvictor (not served by any registry we reach):
// decides what a Cache drops. The stand-in caches nothing, so it has no members.
package com.google.android.exoplayer.upstream.cache;

public interface CacheEvictor {
}
