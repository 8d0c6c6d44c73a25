/*
 * Callback contract for stream and segment lifecycle events: loading, start, completion, failure,
 * skipping, retry, stream preparation and stop. Segments are identified by boxed Long ids with
 * boxed Integer values beside them. isActive lets callers query whether the listener is active.
 * The nested adapter gives no-op defaults so a listener can override only what it needs.
 */
package app.player.stream;

import app.cdn.player.error.ErrorType;

public interface StreamListener {

    void onSegmentLoaded(Long segmentId, Integer size);

    void onStreamPrepared(Long streamId, ErrorType errorType);

    void onStreamEvent(StreamConfig.StreamFormat streamType, String streamId, long eventTime);

    boolean isActive();

    void onStop();

    void onSegmentStarted(Long segmentId, Integer malformedDataOffset);

    void onSegmentFailed(Long segmentId, Integer greater);

    void onSegmentSkipped(Long segmentId, Integer segmentCount);


    void onSegmentCompleted(Long segment, Integer size);

    void onSegmentRetried(Long segmentId, Integer position);

    /**
     * Every callback body is empty and isActive returns false, so a subclass that does not
     * override isActive reports itself inactive.
     */
    class StreamListenerAdapter implements StreamListener {
        @Override
        public void onSegmentLoaded(Long segmentId, Integer size) {

        }

        @Override
        public void onStreamPrepared(Long streamId, ErrorType errorType) {

        }

        @Override
        public void onStreamEvent(StreamConfig.StreamFormat streamType, String streamId, long eventTime) {

        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onSegmentStarted(Long segmentId, Integer malformedDataOffset) {

        }

        @Override
        public void onSegmentFailed(Long segmentId, Integer greater) {

        }

        @Override
        public void onSegmentSkipped(Long segmentId, Integer segmentCount) {

        }

        @Override
        public void onSegmentCompleted(Long segment, Integer size) {

        }

        @Override
        public void onSegmentRetried(Long segmentId, Integer position) {

        }
    }
}
