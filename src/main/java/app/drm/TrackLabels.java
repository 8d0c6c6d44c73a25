/*
 * Builds a short display label for a MediaFormat by joining optional parts with ", ". Each helper
 * returns "" when its field is unset, so joinNonEmpty drops that part.
 */
package app.drm;

import android.text.TextUtils;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.util.MimeTypes;

import java.util.Locale;

/**
 * Builds readable labels for media tracks.
 */
public class TrackLabels {

    /**
     * Adaptive formats are labelled "auto". Video joins resolution and bitrate, audio joins
     * language, channels and bitrate, and other types join language and bitrate; the track id is
     * appended last. For example, 1280x720 at 2500000 with track id v1 gives "1280x720, 2.50Mbit,
     * (v1)", with two spaces because describeLabel starts with a space.
     */
    public static String describeTrack(MediaFormat format) {
        if (format.adaptive) {
            return "auto";
        }
        String trackName;
        if (MimeTypes.isVideo(format.mimeType)) {
            trackName = joinNonEmpty(describeResolution(format), describeBitrate(format));
        } else if (MimeTypes.isAudio(format.mimeType)) {
            trackName = joinNonEmpty(joinNonEmpty(describeLanguage(format), describeAudioChannels(format)),
                    describeBitrate(format));
        } else {
            trackName = joinNonEmpty(describeLanguage(format), describeBitrate(format));
        }
        trackName = joinNonEmpty(trackName, describeLabel(format));
        // When every part is empty the label falls back to "unknown".
        return trackName.length() != 0 ? trackName : "unknown";
    }

    static String describeAudioChannels(MediaFormat format) {
        String describeChannel = "";
        // Both channel count and sample rate must be set, giving for example "2ch, 48000Hz"; if
        // either is missing the part is omitted.
        if (format.channelCount != MediaFormat.NO_VALUE && format.sampleRate != MediaFormat.NO_VALUE) {
            describeChannel = format.channelCount + "ch, " + format.sampleRate + "Hz";
        }
        return describeChannel;
    }

    /**
     * Neither argument may be null, because length is called on both.
     */
    static String joinNonEmpty(String leftPart, String rightPart) {
        if (leftPart.length() == 0) {
            return rightPart;
        } else if (rightPart.length() == 0) {
            return leftPart;
        } else {
            return leftPart + ", " + rightPart;
        }
    }

    static String describeBitrate(MediaFormat format) {
        String describeBit = "";
        int bitrate = format.bitrate;
        if(bitrate != MediaFormat.NO_VALUE){
            // Bitrates are shown in megabits with two decimals, and Locale.US keeps a dot as the
            // separator. For example, 128000 becomes "0.13Mbit".
            describeBit = String.format(Locale.US, "%.2fMbit", bitrate / 1000000f);
        }
        return describeBit;
    }

    static String describeLanguage(MediaFormat format) {
        String describeLang = "";
        // "und" is the undetermined language code, so it is hidden like an empty language.
        if(!TextUtils.isEmpty(format.language) && !"und".equals(format.language)){
            describeLang = format.language;
        }
        return describeLang;
    }

    static String describeResolution(MediaFormat format) {
        String describeResolut = "";
        if(format.width != MediaFormat.NO_VALUE && format.height != MediaFormat.NO_VALUE){
            describeResolut = format.width + "x" + format.height;
        }
        return describeResolut;
    }

    static String describeLabel(MediaFormat format) {
        String describeLab = "";
        if(format.trackId != null){
            describeLab = " (" + format.trackId  + ")";
        }
        return describeLab;
    }

}
