// Stand-in for ExoPlayer r1's audio.AudioTrack (not served by any registry we reach): only the
// errors its listeners are told about; the stand-in renderer plays no audio.
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize) {
            super("AudioTrack init failed: " + audioTrackState + ", " + sampleRate + ", " + channelConfig
                    + ", " + bufferSize);
        }
    }

    public static final class WriteException extends Exception {

        public final int errorCode;

        public WriteException(int errorCode) {
            super("AudioTrack write failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }

    private AudioTrack() {
    }
}
