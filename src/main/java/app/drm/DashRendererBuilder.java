/*
 * Turns a DASH manifest into video, audio and text renderers and hands them to a CdnPlayer. build
 * creates a DashBuildTask and starts loading. In Online mode the manifest is fetched over the
 * network through ManifestFetcher; in LocalPlay mode a stored manifest file is parsed and pushed
 * into that same fetcher. Once the manifest arrives, a dynamic manifest with a UtcTiming element
 * first resolves a clock offset. buildRenderers then sets up DRM when content protection is found,
 * picks per-mode data sources, and wires each track through a DashChunkSource, a ChunkSampleSource
 * on one shared load control, and a renderer. Failures reach the player through notifyError, and
 * cancel marks the task released so later callbacks are ignored.
 */
package app.drm;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.ProgressiveSampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.cache.CacheDataSource;
import com.google.android.exoplayer.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer.upstream.cache.SimpleCache;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.FixedBitrateEvaluator;

import app.player.core.AdaptiveEvaluator;
import app.player.core.DeviceChecks;
import app.player.core.HttpHeadTimingResolver;
import app.player.core.PlayOptions;
import app.player.error.DecodeException;
import app.player.error.ParserException;
import app.player.error.PlaybackException;
import app.player.media.MediaItem;
import log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the video, audio and text renderers for a DASH stream, played either online or from
 * local files.
 */
public class DashRendererBuilder implements CdnPlayer.BuilderCallback {


    /**
     * Mutable statics shared by every builder and read only when renderers are built. Each sample
     * source's buffer is its segment count times bufferSegmentSize: video 80 × 65536 = 5,242,880
     * bytes, audio 24 × 65536 = 1,572,864, and text 2 × 65536 = 131,072.
     */
    public static int bufferSegmentSize = 64 * 1024;
    public static int videoBufferSegments = 80;
    public static int audioBufferSegments = 24;
    public static int textBufferSegments = 2;
    /**
     * Used as the live delay for the audio and text chunk sources. It is also the base for two
     * derived values: the dynamic minBufferTime fallback (× 4 = 200000 ms) and the Online video
     * presentation delay (× 1.3 = 65000 ms).
     */
    public static int bufferDurationMs = 50000;

    private final Context context;
    private final String userAgent;
    private final String manifestUrl;
    private final MediaDrmCallback drmCallback;
    private final List<MediaItem> textTracks;
    private final File[] localFiles;
    private final String localSourceName;
    private final Long maxBitrate;
    private final PlayerMode mode;
    /**
     * Replaced on every build call and cleared by cancel, so it refers only to the most recent
     * build.
     */
    private DashBuildTask task;


    public enum PlayerMode {
        Online,
        LocalPlay
    }

    /**
     * files may be null, which leaves localFiles null. In LocalPlay mode maxBitrate must be
     * non-null because it is unboxed when the video evaluator is built. textTracks must be
     * non-null because the text setup calls isEmpty on it.
     */
    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback,
                               PlayerMode mode, String localSourceName, String files[],
                               Long maxBitrate,
                               List<MediaItem> textTracks) {
        this.mode = mode;
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = url;
        this.drmCallback = drmCallback;
        this.localSourceName = localSourceName;
        this.maxBitrate = maxBitrate;
        // A null path array stays null and is passed as-is to the LocalPlay cache sources and the
        // manifest file lookup.
        if (files == null) {
            this.localFiles = null;
        } else {
            this.localFiles = new File[files.length];
            for (int i = 0; i < files.length; ++i) {
                localFiles[i] = new File(files[i]);
            }
        }
        this.textTracks = textTracks;

    }

    /**
     * Returns null before build has run or after cancel.
     */
    public DashBuildTask getTask() {
        return task;
    }


    @Override
    public void build(CdnPlayer cdnplayer) {
        // Each call starts a fresh task, and build does not cancel any earlier task itself. Call
        // cancel first if an earlier task may still deliver callbacks.
        task = new DashBuildTask(context, userAgent, manifestUrl, drmCallback, cdnplayer, mode,
                localSourceName, localFiles, maxBitrate, textTracks);
        task.startLoading();
    }


    @Override
    public void cancel() {
        // Only marks the task released. Loads already in flight still finish, but their callbacks
        // return early.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * Holds one build attempt. manifest and utcTimingOffset are filled in by the fetch and timing
     * callbacks before buildRenderers reads them.
     */
    public static final class DashBuildTask implements
            ManifestFetcher.ManifestCallback<MediaPresentationDescription>,
            UtcTimingElementResolver.UtcTimingCallback {

        private final Context context;
        private final String userAgent;
        private final MediaDrmCallback drmCallback;
        private final CdnPlayer playerCallback;
        private final UriDataSource manifestDataSource;
        private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
        private final List<MediaItem> textTracks;
        private final File[] localFiles;
        private final String localSourceName;
        private final Long maxBitrate;
        private final PlayerMode mode;

        /**
         * Assigned in onSingleManifest before any path that calls buildRenderers.
         */
        private MediaPresentationDescription manifest;
        /**
         * Stays 0 unless a UtcTiming element resolves. It is passed unchanged to all three chunk
         * sources.
         */
        private long utcTimingOffset;
        private boolean released;


        public DashBuildTask(Context context, String userAgent, String url,
                             MediaDrmCallback drmCallback,
                             CdnPlayer cdnplayer,
                             PlayerMode mode,
                             String localSourceName, File[] localFiles,
                             Long maxBitrate,
                             List<MediaItem> textTracks) {
            this.localSourceName = localSourceName;
            this.context = context;
            this.userAgent = userAgent;
            this.drmCallback = drmCallback;
            this.localFiles = localFiles;
            this.mode = mode;
            this.playerCallback = cdnplayer;
            this.maxBitrate = maxBitrate;
            // The manifest's data source has no bandwidth meter attached. It is reused later to
            // resolve UtcTiming elements.
            MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
            manifestDataSource = new DefaultUriDataSource(context, userAgent);
            manifestFetcher = new ManifestFetcher<>(url, manifestDataSource, parser,
                    cdnplayer.getHandler(), cdnplayer);
            this.textTracks = textTracks;
        }

        private static void log(String s) {
            Log.i("DASHRB", s);
        }

        @TargetApi(16)
        private void buildRenderers() {
            // Guards buildRenderers against a null player callback.
            if (playerCallback == null) {
                return;
            }

            // Only the first period is scanned for content protection. The chunk sources read the
            // manifest through manifestFetcher.
            Period period = manifest.getPeriod(0);
            Handler mainHandler = playerCallback.getHandler();

            // A single load control serves the video, audio and text sample sources, so all three
            // buffers draw from one allocator in bufferSegmentSize units.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(bufferSegmentSize));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, playerCallback);

            // Obtain drm information.
            boolean hasContentProtection = false;
            // A default license URL on an HttpDrmCallback turns protection on even when the
            // manifest declares none. After that, protection from every adaptation set of known
            // type is OR-ed in.
            if (drmCallback instanceof HttpDrmCallback) {
                if (((HttpDrmCallback) drmCallback).hasDefaultLicenseUrl()) {
                    hasContentProtection = true;
                }
            }
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet adaptationSet = period.adaptationSets.get(i);
                if (adaptationSet.type != AdaptationSet.TYPE_UNKNOWN) {
                    hasContentProtection |= adaptationSet.hasContentProtection();
                }
            }

            StreamingDrmSessionManager drmSessionManager = null;
            boolean filterProtectedHdContent = false;
            if (hasContentProtection) {
                // In debug mode, a true result from DeviceChecks.isRestricted stops the build with
                // a PlaybackException before any DRM session is created.
                boolean widevine = DeviceChecks.isRestricted(context);
                if (PlayOptions.isDebugEnabled() && widevine) {
                    playerCallback.notifyError(new PlaybackException());
                    return;
                }
                // MediaDrm needs API 18, so older devices get an unsupported-scheme error and no
                // renderers are built.
                if (Util.SDK_INT < 18) {
                    UnsupportedDrmException e = new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                    playerCallback.notifyError(e);
                    return;
                }

                int securityLevel = -1;
                try {
                    // LocalPlay uses the overload that takes a trailing null. Online uses the
                    // five-argument form.
                    if (mode == PlayerMode.LocalPlay) {
                        drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(playerCallback.getLooper(), drmCallback, null,
                                playerCallback.getHandler(), playerCallback, null);
                    } else {
                        drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(playerCallback.getLooper(), drmCallback, null,
                                playerCallback.getHandler(), playerCallback);
                    }

                    Logger.info("securityLevel before" + drmSessionManager.getPropertyString("securityLevel"));
                    // Outside offline mode the session is forced to L3. If that is refused with
                    // IllegalStateException, the error is reported but building continues with
                    // whatever level the session then reports.
                    if (!PlayOptions.isOffline()) {
                        try {
                            drmSessionManager.setPropertyString("securityLevel", "L3");
                        } catch (IllegalStateException e) {
                            playerCallback.notifyError(new ParserException("L3 refused", e));
                        }
                    }
                    Logger.info("securityLevel after" + drmSessionManager.getPropertyString("securityLevel"));
                    // parseSecurityLevel maps L1 to 1 and L3 to 3; any other value becomes -1.
                    securityLevel = parseSecurityLevel(drmSessionManager);
                } catch (UnsupportedDrmException e) {
                    // Failing to create the session aborts the build before any renderer exists.
                    playerCallback.notifyError(e);
                    return;
                }

                // Any level other than L1 sets the filter flag, including L3 after the forced
                // switch above and -1. The video track selector then filters protected HD formats.
                if (securityLevel != 1) {
                    filterProtectedHdContent = true;
                }
            }

            // Build the video renderer.
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            DataSource secureDataSource = null;

            // Online video reads through a disk cache in the app cache directory, with
            // least-recently-used eviction at 10 × 1024 × 1024 = 10,485,760 bytes. LocalPlay video
            // reads stored files through TertiaryCacheSource.
            switch (mode) {
                case Online:
                    SimpleCache cache = new SimpleCache(context.getCacheDir(),
                            new LeastRecentlyUsedCacheEvictor(10 * 1024 * 1024));
                    secureDataSource = new CacheDataSource(cache, dataSource, false, false);
                    break;
                case LocalPlay:
                    secureDataSource = new com.google.android.exoplayer.TertiaryCacheSource(localFiles, localSourceName);
                    break;
                default:
                    // This is reached only if a mode is added without a case here. The exception
                    // is caught by buildRenderersSafely and reported as a renderer builder error.
                    throw new RuntimeException("unsupported mode " + mode);
            }

            log("MANI TIME: minBufferTime=" + manifest.minBufferTime);
            log("MANI TIME: minUpdatePeriod=" + manifest.minUpdatePeriod);
            log("MANI TIME: suggestedPresentationDelay=" + manifest.suggestedPresentationDelay);
            
            // A negative manifest value is treated as unset. A dynamic manifest then falls back to
            // 50000 × 4 = 200000 ms and a static one to 6000 ms. The long value is truncated to
            // int.
            int minBufferTime = (int) manifest.minBufferTime;
            if (minBufferTime < 0) {
                if (manifest.dynamic) {
                    minBufferTime = bufferDurationMs * 4;
                } else {
                    minBufferTime = 6000;
                }
            }
            int suggestedPresentationDelay = (int) manifest.suggestedPresentationDelay;
            // When the manifest gives no delay, it defaults to half of minBufferTime. For example,
            // 6000 ms becomes 3000 ms.
            if (suggestedPresentationDelay < 0) {
                suggestedPresentationDelay = minBufferTime / 2;
            }
            log("MANI TIME: minBufferTime(used)=" + minBufferTime);
            log("MANI TIME: suggestedPresentationDelay(used)=" + suggestedPresentationDelay);

            FormatEvaluator videoEvaluator = null;
            switch (mode) {
                case Online:
                    // Online discards the derived delay and uses 50000 × 1.3 = 65000 ms. So the
                    // manifest-derived delay reaches the video chunk source only in LocalPlay.
                    suggestedPresentationDelay = (int) (bufferDurationMs * 1.3);
                    
                    // Online video adapts its format through AdaptiveEvaluator, fed by the shared
                    // bandwidth meter, with maxBitrate passed as a possibly null Long.
                    videoEvaluator = new AdaptiveEvaluator(
                            bandwidthMeter,
                            800 * 1000,
                            20 * 1000,
                            25 * 1000,
                            25 * 1000,
                            0.8f,
                            maxBitrate);
                    break;
                case LocalPlay:
                    // intValue throws if maxBitrate is null. buildRenderersSafely catches
                    // that and reports it as a renderer builder error.
                    videoEvaluator = new FixedBitrateEvaluator(
                            bandwidthMeter,
                            maxBitrate.intValue());
                    break;
                default:
                    throw new RuntimeException("unsupported mode " + mode);
            }
            
            
            
            // The trailing 0 is the event source id, also given to the video sample source. Audio
            // uses 1 and text uses 2, so events from each track stay distinct.
            DashChunkSource videoChunkSource = new DashChunkSource(manifestFetcher,
                    DefaultDashTrackSelector.newVideoInstance(context, true, filterProtectedHdContent),
                    secureDataSource, 
                    videoEvaluator,
                    suggestedPresentationDelay,
                    utcTimingOffset,
                    mainHandler, playerCallback, 0);

            // The buffer limit is videoBufferSegments × bufferSegmentSize, which is 5,242,880
            // bytes by default.
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                    videoBufferSegments * bufferSegmentSize, mainHandler, playerCallback,
                    0);
          
            
            // 5000 ms is the allowed joining time and 50 is the dropped-frame count that triggers
            // a listener report. drmSessionManager is null for clear content, and true lets clear
            // samples play before keys are loaded.
            TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodecSelector.DEFAULT,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, drmSessionManager, true,
                    mainHandler, playerCallback, 50);

            // Build the audio renderer.
            DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            DataSource secureAudioSource = null;
            // Online audio uses the plain network source without the disk cache that video gets.
            // LocalPlay audio reads through PrimaryCacheSource.
            switch (mode) {
                case Online:
                    secureAudioSource = audioDataSource;
                    break;
                case LocalPlay:
                    secureAudioSource = new com.google.android.exoplayer.PrimaryCacheSource(localFiles, localSourceName);
                    break;
                default:
                    throw new RuntimeException("unsupported mode " + mode);
            }

            // Audio has no format evaluator and uses bufferDurationMs (50000 ms) as its delay
            // rather than the video delay.
            DashChunkSource audioChunkSource = new DashChunkSource(manifestFetcher,
                    DefaultDashTrackSelector.newAudioInstance(),
                    secureAudioSource, null,
                    bufferDurationMs,
                    utcTimingOffset, mainHandler, playerCallback,
                    1);

            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                    audioBufferSegments * bufferSegmentSize, mainHandler, playerCallback, 1);
            TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT,
                    drmSessionManager, true, mainHandler, playerCallback, AudioCapabilities.getCapabilities(context),
                    AudioManager.STREAM_MUSIC);


            // Build the text renderer.
            TextTrackRenderer textRenderer = null;

            // With no playlist subtitles, text comes from the manifest's text adaptation sets.
            // This switch has no default, so any other mode keeps the network source.
            if (textTracks.isEmpty()) {
                log("text: no playlist subs, go default");
                DataSource textSecureDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
                DataSource textSource = textSecureDataSource;
                switch (mode) {
                    case Online:
                        textSource = textSecureDataSource;
                        break;
                    case LocalPlay:
                        textSource = new com.google.android.exoplayer.SecondaryCacheSource(localFiles, localSourceName);
                        break;
                }
                DashChunkSource textChunkSource = new DashChunkSource(manifestFetcher,
                        DefaultDashTrackSelector.newTextInstance(),
                        textSource, null,
                        bufferDurationMs,
                        utcTimingOffset, mainHandler, playerCallback, 2);
                ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl,
                        textBufferSegments * bufferSegmentSize, mainHandler, playerCallback, 2);
                textRenderer = new TextTrackRenderer(textSampleSource, playerCallback,
                        mainHandler.getLooper());
            } else {
                log("text: playlist subs found");

                DataSource textSecureDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
                DataSource textDataSource = textSecureDataSource;

                // In LocalPlay, playlist subtitles are read from stored files through
                // SecondaryCacheSource rather than the network.
                if (mode == PlayerMode.LocalPlay) {
                    textDataSource = new com.google.android.exoplayer.SecondaryCacheSource(localFiles, localSourceName);
                }

                // Each MediaItem becomes its own WebVTT progressive source with track id "0", no
                // bitrate, and the item's language. All of them feed one text renderer.
                List<ProgressiveSampleSource> textSources = new ArrayList<>();
                for (MediaItem m : textTracks) {
                    Uri uri = Uri.parse(m.getUrl());
                    MediaFormat vtt = MediaFormat.createTextFormat("0", MimeTypes.TEXT_VTT,
                            MediaFormat.NO_VALUE,
                            -2L,
                            m.getLanguage());
                    textSources.add(new ProgressiveSampleSource(uri, textDataSource, vtt));
                }
                log("text:setup text renderer with " + textSources.size() + " sources");
                textRenderer = new TextTrackRenderer(textSources.toArray(new ProgressiveSampleSource[0]), playerCallback,
                        playerCallback.getHandler().getLooper());
            }

            // Video, audio and text sit at indices 0, 1 and 2, matching the source ids used above;
            // index 3 is left null.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;

            CdnPlayer player = this.playerCallback;
            if (player != null) {
                // The player receives the renderers first and then the playlist subtitle list,
                // which may be empty.
                player.onRenderersBuilt(renderers, bandwidthMeter);
                player.setSubtitleTracks(textTracks);
            }

            Logger.info("fingerprint=" + Build.FINGERPRINT);
            // The session manager is null when no content protection was found, so the level is
            // logged only for protected content.
            if (drmSessionManager != null) {
                Logger.info(" securityLevel=" + drmSessionManager.getPropertyString("securityLevel"));
            }
        }

        /**
         * Every build path goes through here. Any Exception, including a null maxBitrate in
         * LocalPlay or an unsupported mode, is wrapped in a ParserException and sent to the
         * player.
         */
        private void buildRenderersSafely() {
            try {
                buildRenderers();
            } catch (Exception e) {
                e.printStackTrace();
                if (playerCallback != null) {
                    playerCallback.notifyError(new ParserException("renderer builder error", e));
                }
            }
        }


        public void cancel() {
            released = true;
        }


        /* ManifestCallback */
        @Override
        public void onSingleManifest(MediaPresentationDescription manifest) {
            // A null manifest is dropped without an error report, so the player gets neither
            // renderers nor an error from this path.
            if (released || manifest == null) {
                return;
            }

            log("raw manifest " + manifest.dynamic + " " + manifest.duration);

            // The player sees the manifest before clock resolution and before any renderer exists.
            playerCallback.onSingleManifest(manifest);

            this.manifest = manifest;

            Logger.info("utcTiming element " + manifest.utcTiming);
            // A dynamic manifest with a UtcTiming element defers the build to the timing
            // callbacks. The http-head scheme uses HttpHeadTimingResolver and other schemes use
            // the library resolver, both with the fetcher's load-complete timestamp. Static
            // manifests, or ones without timing, build at once with offset 0.
            if (manifest.dynamic) {
                UtcTimingElement utcTiming = manifest.utcTiming;
                if (utcTiming != null) {
                    if (Util.areEqual(utcTiming.schemeIdUri, "urn:mpeg:dash:utc:http-head:2014")) {
                        HttpHeadTimingResolver.resolve(manifestDataSource, manifest.utcTiming,
                                manifestFetcher.getManifestLoadCompleteTimestamp(), this);
                    } else {
                        UtcTimingElementResolver.resolveTimingElement(manifestDataSource, manifest.utcTiming,
                                manifestFetcher.getManifestLoadCompleteTimestamp(), this);
                    }
                    return;
                }
            }
            buildRenderersSafely();
        }

        /* UtcTimingCallback */
        @Override
        public void onTimestampResolved(UtcTimingElement timingElement, long elapsedSinceBootMillis) {
            if (released) {
                return;
            }
            Logger.info("timing resolved " + elapsedSinceBootMillis);
            // The resolved value is stored before building, so all three chunk sources are built
            // with it.
            utcTimingOffset = elapsedSinceBootMillis;
            buildRenderersSafely();
        }

        @Override
        public void onTimestampError(UtcTimingElement timingElement, IOException e) {
            if (released) {
                return;
            }
            Log.e("DashRendererBuilder", "Failed to resolve UtcTiming element [" + timingElement + "]", e);
            // A timing failure is not fatal. The build proceeds with utcTimingOffset still 0.
            buildRenderersSafely();
        }


        @Override
        public void onSingleManifestError(IOException e) {
            log("onSingleManifestError: " + e);
            if (released) {
                return;
            }
            if (playerCallback != null) {
                // Manifest load failures reach the player as a DecodeException unless the task was
                // released.
                playerCallback.notifyError(new DecodeException(e));
            }
        }


        @SuppressWarnings("unused")
        public ManifestFetcher<MediaPresentationDescription> getManifestFetcher() {
            return manifestFetcher;
        }

        /**
         * Call this once after construction; it is the only place loading starts.
         */
        public void startLoading() {

            if (mode == PlayerMode.LocalPlay) {
                // Local playback parses the stored manifest instead of fetching it.
                new com.google.android.exoplayer.ManifestParseTask(com.google.android.exoplayer.CacheFiles.manifestFile(localFiles, localSourceName),
                        com.google.android.exoplayer.CacheFiles.baseUrlFile(localFiles, localSourceName)) {
                    @Override
                    public void deliverResult(MediaPresentationDescription result) {
                        // Recording the parsed manifest in manifestFetcher first lets the chunk
                        // sources built later read it from the fetcher, as they would after a
                        // network load. The normal onSingleManifest path then runs.
                        manifestFetcher.onSingleFetchCompleted(result, SystemClock.elapsedRealtime());
                        DashBuildTask.this.onSingleManifest(result);
                    }
                };
            } else {
                // Online mode runs a single fetch on the player's looper. The results arrive in
                // onSingleManifest or onSingleManifestError.
                manifestFetcher.singleLoad(playerCallback.getHandler().getLooper(), this);
            }
        }


        /**
         * Maps L1 to 1 and L3 to 3; any other value, such as L2, gives -1.
         */
        private static int parseSecurityLevel(StreamingDrmSessionManager drmSession) {
            String v = (drmSession).getPropertyString("securityLevel");
            if (v.equals("L1")) {
                return 1;
            } else if (v.equals("L3")) {
                return 3;
            }
            return -1;
        }
    }


}
