// Stand-in for ExoPlayer r1's chunk.Format (not served by any registry we reach): the description of
// one Representation (one encoding) that the format evaluators choose between.
package com.google.android.exoplayer.chunk;

public class Format {

    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int audioChannels;
    public final int audioSamplingRate;
    /** Bits per second. */
    public final int bitrate;
    public final String language;
    public final String codecs;

    public Format(String id, String mimeType, int width, int height, float frameRate, int numChannels,
            int audioSamplingRate, int bitrate, String language, String codecs) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.audioChannels = numChannels;
        this.audioSamplingRate = audioSamplingRate;
        this.bitrate = bitrate;
        this.language = language;
        this.codecs = codecs;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + mimeType + ", " + codecs + ", " + bitrate + ", " + width + "x" + height + ")";
    }
}
