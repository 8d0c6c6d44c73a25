// Stand-in for ExoPlayer r1's ContentProtection (not served by any registry we reach): a
// ContentProtection element of an AdaptationSet or Representation.
package com.google.android.exoplayer.dash.mpd;

public final class ContentProtection {

    public final String schemeUriId;

    public ContentProtection(String schemeUriId) {
        this.schemeUriId = schemeUriId;
    }
}
