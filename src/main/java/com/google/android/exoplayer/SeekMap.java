/*
 * Works out the range of positions that can be sought to. adjustSeekPoints writes the earliest
 * position into element 0 and the latest into element 1, reusing the passed array when it has at
 * least two slots and creating a new one otherwise. SegmentSeekMap moves its range with the clock,
 * while FixedSeekMap always reports the same two values.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.util.Clock;

public interface SeekMap {

    long[] adjustSeekPoints(long[] tempSeekPoints);

    public static final class SegmentSeekMap implements SeekMap {

        private final long startTimeUs;
        private final long endTimeUs;
        private final long offsetUs;
        private final long windowDurationUs;
        private final Clock clock;

        public SegmentSeekMap(long startTimeUs, long endTimeUs, long offsetUs, long windowDurationUs, Clock clock) {
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
            this.offsetUs = offsetUs;
            this.windowDurationUs = windowDurationUs;
            this.clock = clock;
        }

        @Override
        public long[] adjustSeekPoints(long[] parameters) {

            if (parameters == null || parameters.length < 2) {
                parameters = new long[2];
            }

            long elapsedMs = this.clock.elapsedRealtime();
            // The latest point is the clock's elapsed time in microseconds less offsetUs, capped
            // at endTimeUs.
            long maxUs = Math.min(this.endTimeUs, elapsedMs*1000L - this.offsetUs);

            // Example: start 0, end 100 s, offset 0, clock at 60 s and window 30 s give [30 s, 60
            // s]; with a window of -1 the result is [0, 60 s].
            parameters[0] = this.windowDurationUs != -1L ? Math.max(this.startTimeUs, maxUs - this.windowDurationUs) : this.startTimeUs;
            parameters[1] = maxUs;

            return parameters;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (other == null || this.getClass() != other.getClass()) {
                return false;
            } else {
                SeekMap.SegmentSeekMap otherMap = (SeekMap.SegmentSeekMap)other;
                // The clock is left out of equality and hashing, so maps that differ only in their
                // clock are equal.
                return otherMap.startTimeUs == this.startTimeUs && otherMap.endTimeUs == this.endTimeUs && otherMap.offsetUs == this.offsetUs && otherMap.windowDurationUs == this.windowDurationUs;
            }
        }

        @Override
        public int hashCode() {
            // Each long is cast to int, keeping its low 32 bits; equal maps still hash equally.
            int result = 527 + (int) this.startTimeUs;
            result = 31 * result + (int) this.endTimeUs;
            result = 31 * result + (int) this.offsetUs;
            result = 31 * result + (int) this.windowDurationUs;
            return result;
        }
    }

    public static final class FixedSeekMap implements SeekMap {

        private final long startTimeUs;
        private final long endTimeUs;

        public FixedSeekMap(long startTimeUs, long endTimeUs) {
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
        }

        @Override
        public long[] adjustSeekPoints(long[] parameters) {
            if (parameters != null && parameters.length >= 2) {
                parameters[0] = this.startTimeUs;
                parameters[1] = this.endTimeUs;
                return parameters;
            } else {
                return new long[]{this.startTimeUs, this.endTimeUs};
            }
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other == null || this.getClass() != other.getClass()) {
                return false;
            } else {
                SeekMap.FixedSeekMap otherMap = (SeekMap.FixedSeekMap)other;
                return otherMap.startTimeUs == this.startTimeUs && otherMap.endTimeUs == this.endTimeUs;
            }
        }

        @Override
        public int hashCode() {
            int result = 527 + (int) this.startTimeUs;
            result = 31 * result + (int) this.endTimeUs;
            return result;
        }
    }

}
