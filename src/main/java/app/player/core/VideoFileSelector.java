/*
 * Picks one playable stream from a VideoInfo's files map and wraps it as a VideoFile; the map is
 * keyed by the type names DASH_HEVC, HLS_HEVC, DASH and HLS. extractBest is the only non-private
 * entry point. It tries HEVC with a hardware-looking decoder, then AVC, then HEVC with any
 * decoder, and stops at the first non-null result. Each attempt goes through extractForType, which
 * drops items carrying DRM info, keeps the highest quality level, and maps DASH types to file type
 * 0 with the DrmConfig license URL and HLS types to type 2. Every method is static and no state is
 * shared.
 */
package app.player.core;

import android.graphics.Point;
import android.net.Uri;

import com.facebook.device.yearclass.YearClass;
import com.google.android.exoplayer.MediaCodecUtil;
import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.player.model.DrmConfig;
import app.player.model.DrmInfo;
import app.player.model.VideoFile;
import app.player.model.VideoInfo;
import app.player.model.VideoItem;

/**
 * Selects the best playable video file (HEVC or AVC, DASH or HLS) for the device.
 */
abstract class VideoFileSelector {

    /**
     * Returns the first element of the codec query result, or null when the query throws
     * DecoderQueryException; callers read null as no decoder for the MIME type.
     */
    private static String getDecoderName(String mimeType, boolean secure) {
        try {
            return MediaCodecUtil.getDecoderInfo(mimeType, secure).first;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return null;
        }
    }

    /**
     * Builds a new list holding, in input order, only the items whose getDrmInfo() is null; items
     * carrying DrmInfo are skipped, and an empty input yields an empty list.
     */
    private static List<VideoItem> filterUnprotected(List<VideoItem> v, int virtualWidth, int virtualHeight, int yearClass) {
        boolean bip2014 = yearClass < YearClass.CLASS_2014;

        if (bip2014 && (virtualHeight >= 1920 || virtualWidth >= 1920)) {
            virtualHeight = Math.min(virtualHeight, 1900);
            virtualWidth = Math.min(virtualWidth, 1900);
        }

        List<VideoItem> list = new ArrayList<>();

        for (VideoItem item: v) {
            DrmInfo drmInfo = item.getDrmInfo();

            if (drmInfo != null) {
                drmInfo.getDrm();
                continue;
            }

            if (drmInfo == null) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Looks up the list for the given type key; a null map, a missing key, an empty list or a list
     * with no unprotected items all yield null.
     */
    private static VideoFile extractForType(VideoInfo v, int virtualWidth, int virtualHeight, String type, int yearClass) {
        Map<String, List<VideoItem>> map = v.getFiles();

        if (map == null) {
            return null;
        }

        List<VideoItem> files = map.get(type);
        if (files == null || files.isEmpty())
            return null;

        files = filterUnprotected(files, virtualWidth, virtualHeight, yearClass);

        if (files.isEmpty())
            return null;

        // Starts from the first item and replaces it only on a strictly higher level, so ties keep
        // the earlier item and an item without quality never wins; if the first item lacks quality
        // it stays the choice. For levels [2, null, 5, 5] the third item is picked.
        VideoItem best = files.get(0);
        for (VideoItem item: files) {
            if (item.getQuality() != null && best.getQuality() != null) {
                // the item of the highest quality level is kept
                if (item.getQuality().getLevel().getValue() > best.getQuality().getLevel().getValue())
                    best = item;
            }
        }

        Uri uri = Uri.parse(best.getUrl());
        VideoFile videoFile = null;

        // file type 0 is DASH, 2 is HLS
        if ("DASH_HEVC".equals(type)
         || "DASH".equals(type) )
        {
            // The license URL stays null when the VideoInfo has no DrmConfig.
            DrmConfig config = v.getDrmConfig();
            String licenseUrl = null;

            if (config != null) {
                licenseUrl = config.getLicenseUrl();
            }

            videoFile = new VideoFile(uri, 0, licenseUrl);
        }
        else if ("HLS_HEVC".equals(type)
              || "HLS".equals(type))
        {
            videoFile = new VideoFile(uri, 2);
        }
        // A type outside the four known names leaves videoFile null, so null is returned and no
        // metadata is set.
        if (videoFile != null) {
            videoFile.setMetadata(v.getMetadata());
        }
        return videoFile;
    }

    /**
     * Returns null for a null VideoInfo or a null or empty files map; otherwise the three attempts
     * below run in order until one returns a file.
     */
    static VideoFile extractBest(VideoInfo v, Point size, int yearClass) {
        if (v == null) {
            return null;
        }

        Map<String, List<VideoItem>> map = v.getFiles();
        if (map == null || map.isEmpty()) {
            return null;
        }

        VideoFile videoFile;

        // Hardware HEVC comes first, then any AVC (DASH before HLS). HEVC through a software
        // decoder is tried only when both failed.
        Logger.verbose("extractBest: try HW HEVC", new Object[0]);
        videoFile = extractBestHevc(v, size, yearClass, false);

        if (videoFile == null) {
            Logger.verbose("extractBest: try any AVC", new Object[0]);
            videoFile = extractBestAvc(v, size, yearClass);
        }

        if (videoFile == null) {
            Logger.verbose("extractBest: try SW HEVC", new Object[0]);
            videoFile = extractBestHevc(v, size, yearClass, true);
        }

        Logger.verbose("extractBest: return VideoFile[" + videoFile + "]", new Object[0]);
        return videoFile;
    }

    private static VideoFile extractBestHevc(VideoInfo v, Point size, int yearClass, boolean canBeSoftwareAccelerated) {
        Map<String, List<VideoItem>> map = v.getFiles();
        if (map == null) {
            return null;
        }

        int virtualWidth = size.x;
        int virtualHeight = size.y;


        // Only the non-secure HEVC decoder is queried; a null name skips HEVC entirely, even when
        // canBeSoftwareAccelerated is true.
        String decoder = getDecoderName("video/hevc", false);
        // Check if hevc is supported
        if (decoder == null) {
            return null;
        }

        boolean probablyHardwareAccelerated = isProbablyHardwareAccelerated(decoder);
        Logger.verbose("extractBestHevc: canBeSoftwareAccelerated[%s], probablyHardwareAccelerated[%s]",
                canBeSoftwareAccelerated, probablyHardwareAccelerated);

        // With canBeSoftwareAccelerated false, a decoder that looks like software ends this
        // attempt.
        if (!canBeSoftwareAccelerated && !probablyHardwareAccelerated) {
            return null;
        }

        VideoFile videoFile = null;

        if (map.containsKey("DASH_HEVC")) {
            videoFile = extractForType(v, virtualWidth, virtualHeight, "DASH_HEVC", yearClass);
        }

        // HLS_HEVC runs only when DASH_HEVC is absent or its extraction returned null.
        if (videoFile == null && map.containsKey("HLS_HEVC")) {
            videoFile = extractForType(v, virtualWidth, virtualHeight, "HLS_HEVC", yearClass);
        }

        return videoFile;
    }

    private static boolean isProbablyHardwareAccelerated(String codecName) {
        // Decoder names starting with "OMX.google." count as software and every other name is
        // assumed hardware, so "OMX.google.hevc.decoder" gives false.
        boolean probablyHardware = !codecName.startsWith("OMX.google.");
        Logger.verbose("isMediaCodecProbablySoftwareAccelerated: codecName[%s] result[%s]", codecName, probablyHardware);
        return probablyHardware;
    }

    private static VideoFile extractBestAvc(VideoInfo v, Point size, int yearClass) {
        Map<String, List<VideoItem>> map = v.getFiles();
        if (map == null) {
            return null;
        }

        int virtualWidth = size.x;
        int virtualHeight = size.y;

        VideoFile videoFile = null;
        // DASH is preferred; HLS is tried only if DASH is missing or yielded null.
        if (videoFile == null && map.containsKey("DASH")) {
            videoFile = extractForType(v, virtualWidth, virtualHeight, "DASH", yearClass);
        }
        if (videoFile == null && map.containsKey("HLS")) {
            videoFile = extractForType(v, virtualWidth, virtualHeight, "HLS", yearClass);
        }
        return videoFile;
    }

}
