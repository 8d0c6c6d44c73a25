// Stand-in for ExoPlayer r1's DataSource (not served by any registry we reach): reads the bytes a
// DataSpec names.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the source and returns the number of bytes that can be read, or C.LENGTH_UNBOUNDED. */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;
}
