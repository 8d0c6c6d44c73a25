// Stand-in for ExoPlayer r1's Allocator (not served by any registry we reach): hands out the
// buffer memory of the sample sources. The stand-in sources load no media, so it has no members.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
