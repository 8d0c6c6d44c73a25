// Stand-in for ExoPlayer r1's DefaultLoadControl (not served by any registry we reach): lets each
// registered loader buffer up to BUFFER_AHEAD_US beyond the playback position.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

import java.util.HashSet;
import java.util.Set;

public final class DefaultLoadControl implements LoadControl {

    private static final long BUFFER_AHEAD_US = 30000000L;

    private final Set<Object> loaders = new HashSet<>();

    public DefaultLoadControl(Allocator allocator) {
    }

    @Override
    public void register(Object loader, int bufferSizeContribution) {
        loaders.add(loader);
    }

    @Override
    public void unregister(Object loader) {
        loaders.remove(loader);
    }

    @Override
    public boolean update(Object loader, long playbackPositionUs, long nextLoadPositionUs, boolean loading) {
        return loaders.contains(loader) && nextLoadPositionUs != -1
                && nextLoadPositionUs - playbackPositionUs < BUFFER_AHEAD_US;
    }
}
