// Stand-in for ExoPlayer r1's DataSpec (not served by any registry we reach): which bytes of which
// URI to read.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import com.google.android.exoplayer.C;

public final class DataSpec {

    public final Uri uri;
    public final long position;
    /** The number of bytes to read, or C.LENGTH_UNBOUNDED for all. */
    public final long length;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNBOUNDED, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
