// Stand-in for ExoPlayer r1's DashChunkSource (not served by any registry we reach): offers the
// tracks its DashTrackSelector picks from the manifest's first Period and cuts the enabled track
// into MediaChunks of the SegmentTemplate's duration (2 s when the manifest gives none). The
// adaptive track's Format per chunk comes from the FormatEvaluator. No media bytes are read, so the
// DataSource is not used. Media times count from the presentation start (the availabilityStartTime
// for a dynamic manifest).
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.chunk.ChunkOperationHolder;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.Clock;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashChunkSource implements ChunkSource, DashTrackSelector.Output {

    public interface EventListener {
        void onAvailableRangeChanged(int sourceId, SeekMap availableRange);
    }

    private static final long DEFAULT_SEGMENT_DURATION_US = 2000000L;

    private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
    private final DashTrackSelector trackSelector;
    private final FormatEvaluator adaptiveFormatEvaluator;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private final Clock systemClock = new SystemClock();
    /** Server UTC minus elapsedRealtime, in ms. */
    private final long serverClockOffsetMs;
    private final FormatEvaluator.Evaluation evaluation = new FormatEvaluator.Evaluation();
    private final List<ExposedTrack> tracks = new ArrayList<>();

    private MediaPresentationDescription manifest;
    private long durationUs;
    private ExposedTrack enabledTrack;
    private SeekMap availableRange;

    /**
     * elapsedRealtimeOffsetMs is the server's UTC time minus SystemClock.elapsedRealtime() (from a
     * UtcTimingElementResolver); 0 means unknown, and the device's clock is used instead. Every
     * source of a dynamic manifest reports the same live edge, the server's present; the player
     * picks its own distance from it, so liveEdgeLatencyMs is not used here.
     */
    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
            DashTrackSelector trackSelector, DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator,
            long liveEdgeLatencyMs, long elapsedRealtimeOffsetMs, Handler eventHandler,
            EventListener eventListener, int eventSourceId) {
        this.manifestFetcher = manifestFetcher;
        this.trackSelector = trackSelector;
        this.adaptiveFormatEvaluator = adaptiveFormatEvaluator;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
        this.serverClockOffsetMs = elapsedRealtimeOffsetMs != 0 ? elapsedRealtimeOffsetMs
                : System.currentTimeMillis() - systemClock.elapsedRealtime();
    }

    @Override
    public boolean prepare() {
        if (manifest == null) {
            manifest = manifestFetcher.getManifest();
            if (manifest == null) {
                return false;
            }
            durationUs = manifest.dynamic || manifest.duration == -1 ? -1 : manifest.duration * 1000;
            trackSelector.selectTracks(manifest, 0, this);
        }
        return true;
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks.get(track).trackFormat;
    }

    @Override
    public void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex,
            int[] representationIndices) {
        AdaptationSet adaptationSet = manifest.getPeriod(periodIndex).adaptationSets.get(adaptationSetIndex);
        Representation[] representations = new Representation[representationIndices.length];
        int maxWidth = -1;
        int maxHeight = -1;
        for (int i = 0; i < representations.length; i++) {
            representations[i] = adaptationSet.representations.get(representationIndices[i]);
            maxWidth = Math.max(maxWidth, representations[i].format.width);
            maxHeight = Math.max(maxHeight, representations[i].format.height);
        }
        // Highest bitrate first, the order the evaluators expect.
        Arrays.sort(representations, (a, b) -> Integer.compare(b.format.bitrate, a.format.bitrate));
        MediaFormat trackFormat = getMediaFormat(adaptationSet.type, representations[0].format)
                .copyWithMaxVideoDimensions(maxWidth, maxHeight).copyAsAdaptive("adaptive");
        tracks.add(new ExposedTrack(trackFormat, adaptationSet.type, representations));
    }

    @Override
    public void fixedTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex,
            int representationIndex) {
        AdaptationSet adaptationSet = manifest.getPeriod(periodIndex).adaptationSets.get(adaptationSetIndex);
        Representation representation = adaptationSet.representations.get(representationIndex);
        tracks.add(new ExposedTrack(getMediaFormat(adaptationSet.type, representation.format), adaptationSet.type,
                representation));
    }

    @Override
    public void enable(int track) {
        enabledTrack = tracks.get(track);
        evaluation.format = null;
        evaluation.trigger = 1;
        if (enabledTrack.isAdaptive()) {
            adaptiveFormatEvaluator.enable();
        }
        updateAvailableRange();
    }

    @Override
    public void disable() {
        if (enabledTrack.isAdaptive()) {
            adaptiveFormatEvaluator.disable();
        }
        enabledTrack = null;
    }

    /**
     * Takes up a manifest the fetcher has refreshed (the tracks stay as first offered) and reports
     * the range again. A dynamic manifest is refreshed once minUpdatePeriod has passed.
     */
    @Override
    public void continueBuffering(long playbackPositionUs) {
        MediaPresentationDescription latest = manifestFetcher.getManifest();
        if (latest != null && latest != manifest) {
            manifest = latest;
            updateAvailableRange();
        }
        if (manifest.dynamic && manifest.minUpdatePeriod > 0 && systemClock.elapsedRealtime()
                >= manifestFetcher.getManifestLoadCompleteTimestamp() + manifest.minUpdatePeriod) {
            manifestFetcher.requestRefresh();
        }
    }

    /**
     * The next chunk starts where the queue ends, or at the segment holding the playback position.
     * A static presentation ends at its duration; a dynamic one offers a chunk only once the server
     * has all of it (its end is not after the present).
     */
    @Override
    public void getChunkOperation(List<? extends MediaChunk> queue, long playbackPositionUs,
            ChunkOperationHolder out) {
        long segmentDurationUs = enabledTrack.representations[0].segmentDurationUs;
        segmentDurationUs = segmentDurationUs > 0 ? segmentDurationUs : DEFAULT_SEGMENT_DURATION_US;
        long periodStartUs = manifest.getPeriod(0).startMs * 1000;
        long startUs = queue.isEmpty()
                ? playbackPositionUs - Math.floorMod(playbackPositionUs - periodStartUs, segmentDurationUs)
                : queue.get(queue.size() - 1).endTimeUs;
        long endUs = startUs + segmentDurationUs;
        if (durationUs != -1) {
            if (startUs >= durationUs) {
                out.endOfStream = true;
                return;
            }
            endUs = Math.min(endUs, durationUs);
        } else if (manifest.dynamic && endUs > availableRange.adjustSeekPoints(null)[1]) {
            return;
        }
        evaluation.queueSize = queue.size();
        if (enabledTrack.isAdaptive()) {
            adaptiveFormatEvaluator.evaluate(queue, playbackPositionUs, enabledTrack.formats, evaluation);
        } else {
            evaluation.format = enabledTrack.formats[0];
            evaluation.trigger = 2;
        }
        out.queueSize = evaluation.queueSize;
        int index = Arrays.asList(enabledTrack.formats).indexOf(evaluation.format);
        if (out.queueSize < queue.size() || index == -1) {
            return;
        }
        out.chunk = new MediaChunk(evaluation.format, evaluation.trigger, startUs, endUs,
                enabledTrack.mediaFormats[index]);
    }

    /**
     * Static: [0, duration]. Dynamic: ends at the server's present minus the live edge latency
     * (capped at the duration if known) and spans at most timeShiftBufferDepth.
     */
    private void updateAvailableRange() {
        if (manifest.dynamic) {
            long endUs = manifest.duration == -1 ? Long.MAX_VALUE : manifest.duration * 1000;
            long offsetUs = (manifest.availabilityStartTime - serverClockOffsetMs) * 1000;
            long windowUs = manifest.timeShiftBufferDepth == -1 ? -1 : manifest.timeShiftBufferDepth * 1000;
            availableRange = new SeekMap.SegmentSeekMap(manifest.getPeriod(0).startMs * 1000, endUs, offsetUs,
                    windowUs, systemClock);
        } else {
            availableRange = new SeekMap.FixedSeekMap(0, durationUs);
        }
        final SeekMap range = availableRange;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onAvailableRangeChanged(eventSourceId, range));
        }
    }

    /** Duration: the manifest's in µs for a static one, -1 for a dynamic one. */
    private MediaFormat getMediaFormat(int type, Format format) {
        String mimeType = getSampleMimeType(format);
        if (type == AdaptationSet.TYPE_VIDEO) {
            return MediaFormat.createVideoFormat(format.id, mimeType, format.bitrate, MediaFormat.NO_VALUE,
                    durationUs, format.width, format.height, null);
        } else if (type == AdaptationSet.TYPE_AUDIO) {
            return MediaFormat.createAudioFormat(format.id, mimeType, format.bitrate, MediaFormat.NO_VALUE,
                    durationUs, format.audioChannels, format.audioSamplingRate, null, format.language);
        }
        return MediaFormat.createTextFormat(format.id, mimeType, format.bitrate, durationUs, format.language);
    }

    /** The MIME type of the samples, from the codecs; else the Representation's (container) one. */
    private static String getSampleMimeType(Format format) {
        String codecs = format.codecs == null ? "" : format.codecs;
        if (codecs.startsWith("avc")) {
            return "video/avc";
        } else if (codecs.startsWith("hev") || codecs.startsWith("hvc")) {
            return "video/hevc";
        } else if (codecs.startsWith("vp9") || codecs.startsWith("vp09")) {
            return "video/x-vnd.on2.vp9";
        } else if (codecs.startsWith("mp4a")) {
            return "audio/mp4a-latm";
        } else if (codecs.startsWith("ac-3")) {
            return "audio/ac3";
        } else if (codecs.startsWith("ec-3")) {
            return "audio/eac3";
        } else if (codecs.startsWith("stpp")) {
            return MimeTypes.APPLICATION_TTML;
        } else if (codecs.startsWith("wvtt")) {
            return MimeTypes.TEXT_VTT;
        }
        return format.mimeType;
    }

    /** formats and mediaFormats follow representations; an adaptive track's MediaFormat is flagged adaptive. */
    private final class ExposedTrack {

        final MediaFormat trackFormat;
        final Representation[] representations;
        final Format[] formats;
        final MediaFormat[] mediaFormats;

        ExposedTrack(MediaFormat trackFormat, int type, Representation... representations) {
            this.trackFormat = trackFormat;
            this.representations = representations;
            this.formats = new Format[representations.length];
            this.mediaFormats = new MediaFormat[representations.length];
            for (int i = 0; i < representations.length; i++) {
                formats[i] = representations[i].format;
                mediaFormats[i] = getMediaFormat(type, formats[i]);
            }
        }

        boolean isAdaptive() {
            return trackFormat.adaptive;
        }
    }
}
