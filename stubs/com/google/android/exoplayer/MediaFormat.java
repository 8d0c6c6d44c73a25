// Stand-in for ExoPlayer r1's MediaFormat (not served by any registry we reach): the track
// description the sample sources hand to the renderers and the player hands to the app.
package com.google.android.exoplayer;

import java.util.List;

/**
 * Unlike ExoPlayer's MediaFormat, this stub keeps no maxInputSize, initialization data or rotation
 * and overrides neither equals nor hashCode, so two formats compare equal only when they are the
 * same object.
 */
public final class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final long durationUs;
    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    public final boolean adaptive;
    public final int maxWidth;
    public final int maxHeight;

    private MediaFormat(String trackId, String mimeType, int bitrate, long durationUs,
            int width, int height, float pixelWidthHeightRatio, int channelCount, int sampleRate,
            String language, boolean adaptive, int maxWidth, int maxHeight) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
        this.adaptive = adaptive;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
            long durationUs, int width, int height, List<byte[]> initializationData) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, width, height, 1f,
                NO_VALUE, NO_VALUE, null, false, NO_VALUE, NO_VALUE);
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
            long durationUs, int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, NO_VALUE, NO_VALUE,
                NO_VALUE, channelCount, sampleRate, language, false, NO_VALUE, NO_VALUE);
    }

    public static MediaFormat createTextFormat(String trackId, String mimeType, int bitrate, long durationUs,
            String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, language, false, NO_VALUE, NO_VALUE);
    }

    public MediaFormat copyAsAdaptive(String trackId) {
        return new MediaFormat(trackId, mimeType, NO_VALUE, durationUs, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, null, true, maxWidth, maxHeight);
    }

    public MediaFormat copyWithMaxVideoDimensions(int maxWidth, int maxHeight) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, width, height,
                pixelWidthHeightRatio, channelCount, sampleRate, language, adaptive, maxWidth, maxHeight);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + mimeType + ", " + bitrate + ", " + width + "x" + height
                + ", " + channelCount + "ch, " + sampleRate + "Hz, " + language + ", " + durationUs
                + (adaptive ? ", adaptive" : "") + ")";
    }
}
