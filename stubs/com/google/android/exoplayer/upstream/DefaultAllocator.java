// Stand-in for ExoPlayer r1's DefaultAllocator (not served by any registry we reach): an allocator
// of fixed-size segments. No media is loaded, so nothing is ever allocated.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
