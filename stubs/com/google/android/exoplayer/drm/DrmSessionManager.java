// Stand-in for ExoPlayer r1's drm.DrmSessionManager (not served by any registry we reach): what the
// renderers hold for protected content. As they decrypt nothing, they only close it when released.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {

    void close();
}
