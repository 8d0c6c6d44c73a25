/*
 * Supplies sample streams; each SampleStream lists its tracks and formats, is prepared, has one
 * track selected, and then serves format and sample data through readData.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    SampleStream createStream();

    interface SampleStream {

        int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder);

        MediaFormat getFormat(int track);

        void release();

        void seekTo(long positionUs);

        boolean isReady(int track, long positionUs);

        /**
         * Long.MIN_VALUE means no pending seek position, as CompositeTrackRenderer.applyPosition
         * checks.
         */
        long getSeekPositionUs(int track);

        void selectTrack(int track, long positionUs);

        boolean prepare(long positionUs);

        void maybeThrowError() throws IOException;

        void skipData(int track);

        long getBufferedPositionUs();

        int getTrackCount();

    }

}
