// Stand-in for ExoPlayer r1's metadata.MetadataTrackRenderer (not served by any registry we reach):
// only its listener interface, which the player implements; the stand-in reads no metadata.
package com.google.android.exoplayer.metadata;

public final class MetadataTrackRenderer {

    public interface MetadataRenderer<T> {
        void onMetadata(T metadata);
    }

    private MetadataTrackRenderer() {
    }
}
