// Stand-in for ExoPlayer r1's MediaCodecUtil (not served by any registry we reach): looks up the
// platform decoder for a MIME type.
package com.google.android.exoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Pair;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private MediaCodecUtil() {
    }

    /**
     * Returns the name and capabilities of the first decoder for mimeType (a secure one when
     * secure is set); both are null when there is none. Hardware decoders are passed over while
     * MediaCodecTrackRenderer.hardwareDecodingEnabled is off.
     */
    public static Pair<String, MediaCodecInfo.CodecCapabilities> getDecoderInfo(String mimeType, boolean secure)
            throws DecoderQueryException {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() || (!MediaCodecTrackRenderer.hardwareDecodingEnabled
                        && info.isHardwareAccelerated())) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                        if (!secure || capabilities.isFeatureSupported(
                                MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                            return Pair.create(info.getName(), capabilities);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return Pair.create(null, null);
    }
}
