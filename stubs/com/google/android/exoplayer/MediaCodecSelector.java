// Stand-in for ExoPlayer r1's MediaCodecSelector (not served by any registry we reach): the
// renderers take one, but as nothing is decoded here only the default exists.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
