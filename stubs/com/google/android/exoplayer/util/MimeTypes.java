// Stand-in for ExoPlayer r1's MimeTypes (not served by any registry we reach): MIME type constants
// and their top-level kinds.
package com.google.android.exoplayer.util;

public final class MimeTypes {

    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_MP4 = "application/mp4";
    public static final String APPLICATION_TTML = "application/ttml+xml";

    private MimeTypes() {
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isText(String mimeType) {
        return mimeType != null && mimeType.startsWith("text/");
    }
}
