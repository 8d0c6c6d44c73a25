// Stand-in for ExoPlayer r1's FormatEvaluator (not served by any registry we reach): chooses the
// Format of the next chunk of an adaptive track.
package com.google.android.exoplayer.chunk;

import java.util.List;

public interface FormatEvaluator {

    void enable();

    void disable();

    /**
     * queue holds the chunks buffered from the playback position on. evaluation comes in holding
     * the previous choice and queueSize = queue.size(); the evaluator sets the format and may lower
     * queueSize to discard the chunks from that index on.
     */
    void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs, Format[] formats,
            Evaluation evaluation);

    final class Evaluation {

        public int queueSize;
        /** Starts as 1 (initial); 2 is manual, 3 adaptive. */
        public int trigger = 1;
        public Format format;
    }
}
