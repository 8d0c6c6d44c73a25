// Stand-in for ExoPlayer r1's UriDataSource (not served by any registry we reach): a DataSource
// that knows the URI it has open.
package com.google.android.exoplayer.upstream;

public interface UriDataSource extends DataSource {

    /** The URI of the open source (after redirects), or null when closed. */
    String getUri();
}
