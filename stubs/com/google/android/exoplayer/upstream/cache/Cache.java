// Stand-in for ExoPlayer r1's upstream.cache.Cache (not served by any registry we reach): a store
// of cached media. The stand-in caches nothing, so it has no members.
package com.google.android.exoplayer.upstream.cache;

public interface Cache {
}
