/*
 * One video element of a SMIL switch, filled by Gson: source URL, bitrate from system-bitrate, and
 * pixel size, which SmilMedia filters by screen and ranks by bitrate.
 */
package app.player.model;

import com.google.gson.annotations.SerializedName;

/**
 * One video element of a SMIL switch.
 */
public class Variant {

    private String src;
    @SerializedName("system-bitrate")
    private long bitrate;
    private int width;
    private int height;

    public String getUrl() {
        return src;
    }

    long getBitrate() {
        return bitrate;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
