/*
 * Wraps a four-slot ExoPlayer and acts as the one listener for every renderer, sample source, DRM
 * session and manifest fetcher event, spreading those events out to StateListeners, an
 * ErrorListener, a MetricsListener and the inherited actionListener. prepare() or onVideoFile()
 * picks a renderer builder from the video file type and source mode, the builder calls
 * build(this), and onRenderersBuilt() fills any empty slots, attaches the surface and prepares the
 * player. playerState (1, 2, 3) tracks that cycle and changes what getPlaybackState() reports.
 * onAvailableRangeChanged() keeps windowStart and windowEnd (microseconds, divided by 1000 for
 * millisecond seeks), and seek, live-position and timeshift math reads them.
 */
package app.drm;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;

import app.player.CaptionView;
import app.cdn.player.engine.BasePlayer;
import app.drm.DashRendererBuilder.PlayerMode;
import app.player.listener.MetricsListener;
import app.player.media.MediaItem;
import app.player.model.VideoFile;
import log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renderer slot indices are fixed across the class: 0 is read for video formats and bitrate, 1 for
 * audio track selection, 2 for text cues and 3 for metadata.
 */
public class CdnPlayer extends BasePlayer implements
        ExoPlayer.Listener,
        com.google.android.exoplayer.chunk.ChunkSampleSource.EventListener,
        HlsSampleSource.EventListener,
        com.google.android.exoplayer.upstream.BandwidthMeter.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener,
        com.google.android.exoplayer.drm.StreamingDrmSessionManager.EventListener,
        com.google.android.exoplayer.dash.DashChunkSource.EventListener,
        com.google.android.exoplayer.text.TextRenderer,
        com.google.android.exoplayer.metadata.MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>,
        com.google.android.exoplayer.util.DebugTextViewHelper.Provider,
        com.google.android.exoplayer.util.ManifestFetcher.ManifestCallback<com.google.android.exoplayer.dash.mpd.MediaPresentationDescription>,
        com.google.android.exoplayer.util.ManifestFetcher.EventListener {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the player. Builders pass it to bandwidth meters and renderers so their
     * callbacks return on that thread.
     */
    private final Handler handler;

    /**
     * Created with four renderer slots, which matches the four entries onRenderersBuilt fills and
     * the indices 0 to 3 used by the track getters.
     */
    private final ExoPlayer player;

    /**
     * build() must end by calling onRenderersBuilt or notifyError on the given player. release()
     * calls cancel() on the builder from the last prepare.
     */
    public interface BuilderCallback {
        void build(CdnPlayer player);
        void cancel();
    }

    public interface EventMarker {
    }

    /**
     * Registered through addListener(StateListener). getRendererBuilder, onPlayerError and
     * notifyError call onStateError. onStateChanged receives either the raw ExoPlayer state or the
     * adjusted one, depending on the caller.
     */
    public interface StateListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onStateError(final Exception e);

        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * Each method is called only by the callback of the same name in this class, except
     * onFatalError, which only notifyError calls. Every call is skipped while no errorListener is
     * set.
     */
    public interface ErrorListener {
        void onLoadError(int sourceId, IOException e);
        void onCryptoError(MediaCodec.CryptoException e);
        void onAudioTrackInitializationError(com.google.android.exoplayer.audio.AudioTrack.InitializationException e);
        void onAudioTrackWriteError(com.google.android.exoplayer.audio.AudioTrack.WriteException e);
        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onDrmSessionManagerError(Exception e);
        void onFatalError(Exception e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    /**
     * Gets the maps that reach onMetadata, but only while a track is selected on renderer slot 3.
     */
    public interface DataListener {
        void onDataChanged(Map<String, Object> dataFormat);
    }

    /**
     * Copy-on-write lets a listener add or remove listeners during one of the notification loops
     * without a ConcurrentModificationException. The same listener added twice is notified twice.
     */
    private final CopyOnWriteArrayList<StateListener> listeners;
    /**
     * Handed to media-control UI by getMediaPlayerControl(), so UI seeks go through the overridden
     * seekTo below.
     */
    private final PlayerControl playerControl;

    /**
     * Holds the builder from the most recent prepare. seekToLive() checks its concrete type to
     * choose a manifest fetcher, and release() cancels it.
     */
    private BuilderCallback rendererBuilder;

    /**
     * Slot 0 after onRenderersBuilt has replaced a null entry with a placeholder. updateSurface
     * does nothing while it is null, and prepare() clears it.
     */
    private TrackRenderer videoRenderer;

    /**
     * Written only by onDownstreamFormatChanged for track type 0 and cleared by prepare().
     * getBitrate() reads it.
     */
    private com.google.android.exoplayer.chunk.Format currentFormat;
    private Surface surface;

    /**
     * Last manifest passed to onSingleManifest, null until then. getWindowStart() and
     * onManifestRefreshed() read it.
     */
    private com.google.android.exoplayer.dash.mpd.MediaPresentationDescription manifest;

    /**
     * A single metrics sink. addListener(MetricsListener) replaces it rather than adding a second
     * one.
     */
    private MetricsListener eventListener;

    /**
     * Written by the constructor, prepare(), onRenderersBuilt(), onPlayerError(), release() and
     * notifyError(). getPlaybackState() reads it to override the raw player state.
     */
    private int playerState;

    private ErrorListener errorListener;
    private DataListener dataListener;
    private CaptionView subtitleCallback;

    /**
     * Copied from manifest.dynamic on each non-null manifest and returned by isLiveMode(). It
     * gates the one-time live seek in onAvailableRangeChanged.
     */
    private boolean isDynamic = false;

    private Context mContext;

    /**
     * One entry per audio adaptation set of the manifest's first period, in manifest order. A
     * missing language is stored as an empty string, so the entry count still matches the number
     * of audio sets.
     */
    private final List<String> audioLanguages = new ArrayList<>();

    /**
     * Switched to LocalPlay by setLocalSource. getRendererBuilder and getTrackNames branch on it.
     */
    private PlayerMode sourceType = PlayerMode.Online;
    private String[] localSources;
    private String localName;

    /**
     * Null until updateTimeshift computes it once. After that it is the millisecond distance
     * between the window end and the playback position at that moment, and the live branch of
     * seekToLive() reuses it.
     */
    public Long timeshiftOffset;

    /**
     * Starts null and is handed to adjustSeekPoints on each range change, which returns the array
     * that replaces it.
     */
    private long[] seekableRange;
    /**
     * Microsecond values: every seek divides them by 1000 before calling player.seekTo, which
     * takes milliseconds.
     */
    public long windowStart;
    public long windowEnd;

    /**
     * width and height are passed unchanged as the factory's second and third arguments.
     */
    public CdnPlayer(Context context, int width, int height) {
        this.mContext = context;

        player = ExoPlayer.Factory.newInstance(4, width, height);
        player.addListener(this);

        // The override reports state value 1000 to actionListener, with the current playWhenReady,
        // before the seek starts. Unlike seekTo(long) below, it does not notify the
        // StateListeners.
        playerControl = new PlayerControl(player) {
            @Override
            public void seekTo(int timeMillis) {
                if(actionListener!=null){
                    actionListener.onPlayerStateChanged(isPlaying(), 1000);
                }
                super.seekTo(timeMillis);
            }
        };

        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        // State is 1 until renderers are built (3). prepare() moves it to 2 while rebuilding.
        playerState = 1;
        // Slot 2 starts with no track selected, so onCues drops cues until a text track is chosen.
        player.setSelectedTrack(2, -1);
    }

    /**
     * Called from prepare() and onVideoFile(). It does nothing while playOptions is null, and
     * renderers are only built when a builder comes back.
     */
    private void prepareRendererBuilder() {
        if (playOptions != null) {
            // A subtitle track switches to local playback before the builder is chosen, because
            // getRendererBuilder reads sourceType. Nothing in this class sets it back to Online.
            if (!TextUtils.isEmpty(playOptions.getSubtitleTrack())) {
                setLocalSource(playOptions.getSubtitleTrack(), playOptions.getLanguages());
            }
            rendererBuilder = getRendererBuilder(mContext, playOptions.getVideoFile());
            // getRendererBuilder returns null for an unsupported content type, after it has
            // already reported the type to the state listeners.
            if (rendererBuilder != null) {
                rendererBuilder.build(this);
            }
        }
    }

    /**
     * Runs after each range change but assigns timeshiftOffset at most once. It skips while the
     * offset is already set, while windowEnd is still 0, or while the position is not positive.
     */
    private void updateTimeshift() {
        logMessage("updateOriginalTimeshift() start "+timeshiftOffset+" "+windowStart+" "+windowEnd+" "+getCurrentPosition());
        if(timeshiftOffset!=null) return;
        if(windowEnd==0) return;
        if(getCurrentPosition()<=0) return;
        // Example: windowEnd 10,000,000,000 µs gives 10,000,000 ms, and at position 9,990,000 ms
        // the offset becomes 10,000 ms behind the window end.
        timeshiftOffset = (windowEnd/1000) - getCurrentPosition();
        logMessage("updateOriginalTimeshift() end  " + timeshiftOffset);
    }

    /**
     * Example: subtitles in en, de and fr with categories [de, it] give a new list holding only
     * the de item. Subtitles keep their input order.
     */
    private List<MediaItem> filterOfflineSubtitles(List<MediaItem> subtitles, List<String> categories) {
        Logger.verbose("filterOfflineSubtitles: subs=" + subtitles.size()
                + ", langs=" + categories.size(), new Object[0]);

        List<MediaItem> filteredSubtitles = new ArrayList<>();

        // With no categories the input list itself is returned unfiltered. Otherwise a new list
        // holds only the subtitles whose getLanguage() is among the categories.
        if (categories.isEmpty()) {
            return subtitles;
        }

        for (MediaItem s : subtitles) {
            if (categories.contains(s.getLanguage())) {
                filteredSubtitles.add(s);
            }
        }
        return filteredSubtitles;
    }

    /**
     * Type 0 gets a DashRendererBuilder whose DRM callback depends on sourceType. Types 1, 2 and 3
     * get SmoothRendererBuilder, DrmRendererBuilder and UriRendererBuilder without that branching.
     * Any other type yields null.
     */
    private BuilderCallback getRendererBuilder(Context context, VideoFile videoFile) {
        // The same user agent string goes to every builder type.
        String userAgent = Util.getUserAgent(context, "VideoClient");
        logMessage("getRendererBuilder() called with: v.getContentType() = [" + videoFile.getType() +" "+ videoFile.getUri() + "]");
        Long maxBitrate = null;
        HttpDrmCallback callback;

        switch (videoFile.getType()) {
            case 0:
                switch (sourceType) {
                    case LocalPlay:
                        // LocalPlay needs setLocalSource to have supplied at least one source. The
                        // first one is the file read for the bitrate and the subtitles.
                        maxBitrate = (long) com.google.android.exoplayer.CacheFiles.getBitrate(new File(localSources[0]), localName);
                        // The bitrate returned by CacheFiles is widened to long because the DASH
                        // builder takes a Long limit.
                        callback = new FileDrmCallback(videoFile.getDrmLicenseUrl(), videoFile.getSessionId(),
                                com.google.android.exoplayer.CacheFiles.drmFile(localSources, localName));

                        // Filtered subtitles are stored back on videoFile, and the
                        // DashRendererBuilder call below reads them through getSubtitles().
                        videoFile.setSubtitles(filterOfflineSubtitles(
                                com.google.android.exoplayer.CacheFiles.getSubtitles(new File(localSources[0]), localName),
                                com.google.android.exoplayer.CacheFiles.getLanguages(new File(localSources[0]), localName)));

                        Logger.verbose("LocalPlay subtitles " + videoFile.getSubtitles().size(), new Object[0]);

                        break;
                    default:
                        // Online playback is capped at the requested maximum bitrate.
                        maxBitrate = playOptions.getStartPosition();
                        callback = new HttpDrmCallback(videoFile.getDrmLicenseUrl(), videoFile.getSessionId());
                        break;
                }

                // For online play, localName and localSources are whatever setLocalSource last
                // stored, or null if it never ran.
                return new DashRendererBuilder(context, userAgent, videoFile.getUri().toString(), callback, sourceType, localName, localSources, maxBitrate, videoFile.getSubtitles());
            case 1:
                return new SmoothRendererBuilder(context, userAgent, videoFile.getUri().toString(), new SmoothCallback());
            case 2:
                return new DrmRendererBuilder(context, userAgent, videoFile.getUri().toString());
            case 3:
                return new UriRendererBuilder(context, userAgent, videoFile.getUri());
            // Every state listener receives the error before null is returned, and the message
            // joins the URI, type, license URL and metadata.
            default:for (StateListener listener : listeners) {
                listener.onStateError(new IllegalStateException("Unsupported type: " + videoFile.getUri() +", " +
                        videoFile.getType() + videoFile.getDrmLicenseUrl() + ", "+ videoFile.getMetadata()));
                }
                return null;
        }
    }

    private void logMessage(String message){
        Logger.info(message);
    }

    /**
     * The blocking form waits until the playback thread has applied the surface. Both callers in
     * this class pass false, so the surface is queued as a message.
     */
    private void updateSurface(boolean blocking) {
        if (videoRenderer != null && surface != null) {
            if (blocking) {
                player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            } else {
                player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }
        }
    }

    /**
     * Unlike onPlayerStateChanged, this reports getPlaybackState(), which turns playerState 2, or
     * playerState 3 with an idle player, into STATE_PREPARING.
     */
    private void notifyState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        for (StateListener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if(actionListener != null){
            actionListener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return player.getTrackFormat(rendererIndex, trackIndex);
    }

    /**
     * Only logs, and only after a manifest has arrived. The duration logged is that of the last
     * period (index count minus one).
     */
    @Override
    public void onManifestRefreshed() {
        if (manifest != null) {
            logMessage("onManifestRefreshed() called with: manifest = [" + manifest +
                    " " + manifest.getPeriodCount() + " " +
                    manifest.getPeriodDuration(manifest.getPeriodCount() - 1));
        }
    }

    /**
     * Maps a 0 to 1 fraction onto the seekable window.
     */
    @Override
    public void seek(float progress) {
        logMessage("seek to " + progress + ", tsr: " + getWindowDuration());
        // From 0.99 upward the seek goes to the live position through seekToLive() instead of the window
        // map.
        if (progress >= 0.99) {
            seekToLive();
        } else {
            // Example: windowStart 6,400,000,000 µs, windowEnd 10,000,000,000 µs and progress 0.5
            // give 8,200,000,000 µs, so the seek goes to 8,200,000 ms.
            long position = (long) (windowStart + (windowEnd - windowStart) * progress);
            player.seekTo(position / 1000);
        }
    }

    /**
     * Selects a video quality on slot 0. The early return keeps getTrackFormat from being called
     * when the slot has no tracks.
     */
    @Override
    public void setSelectedTrack(int position) {
        if(player.getTrackCount(0)==0){
            return;
        }
        MediaFormat currentFormat = getTrackFormat(0, position);
        logMessage("TrackSelected, posiiton=" + position +", adaptive="+currentFormat.adaptive +", bitrate="+currentFormat.bitrate);
        player.setSelectedTrack(0, position);
    }

    /**
     * Video size changes reach only the StateListeners, not actionListener.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (StateListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDroppedFrames(int sourceId, long timeMs) {
        if (eventListener != null) {
            eventListener.onBufferStalled(sourceId, timeMs);
        }
    }

    /**
     * Both load callbacks and the bandwidth, frame and decoder callbacks below forward to the
     * metrics listener methods named in their bodies, and each is skipped while eventListener is
     * null.
     */
    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, com.google.android.exoplayer.chunk.Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (eventListener != null) {
            eventListener.onLoadCompleted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, com.google.android.exoplayer.chunk.Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (eventListener != null) {
            eventListener.onLoadCompletedDetailed(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        if (eventListener != null) {
            eventListener.onDecodedFrames(elapsedMs, bytes, bitrate);
        }
    }

    /**
     * Needs playOptions to be non-null, because it is dereferenced without a check.
     */
    @Override
    public void onAvailableRangeChanged(int groupId, SeekMap tracksInfo) {
        if (eventListener != null) {
            eventListener.onTrackChanged(groupId, tracksInfo);
        }
        if(actionListener !=null){
            actionListener.onTrackChanged(groupId, tracksInfo);
        }
        // tracksInfo.adjustSeekPoints gets the previous array, and its result replaces it. Index 1 is the window
        // end.
        seekableRange = tracksInfo.adjustSeekPoints(seekableRange);
        windowEnd = seekableRange[1];
        // Example: windowEnd 10,000,000,000 µs with a timeshift duration of 3,600,000,000 gives
        // windowStart 6,400,000,000. When a timeshift start is set, seekableRange[0] is used
        // instead.
        windowStart = windowEnd - playOptions.getTimeshiftDuration();

        if(playOptions.getTimeshiftStart()!=null){
            windowStart = seekableRange[0];
        }

        logMessage("windowStart= "+windowStart+" windowEnd="+windowEnd+
                "windowStart / 1000 " + windowStart/1000 + " windowEnd / 1000 "+windowEnd/1000);
        // Only for dynamic manifests, and only once until the flag is cleared: jumps 5000 ms
        // behind the end. seekToLive() clears the flag in its non-live branch, so the next track update
        // seeks again.
        if(!initialSeekDone && isLiveMode()){
            //seek to 5 secs below live
            player.seekTo(windowEnd / 1000 - 5000);
            initialSeekDone = true;

        }
        // Runs last because it reads the windowEnd just computed.
        updateTimeshift();
    }

    /**
     * Package-private. Written by onAvailableRangeChanged (true) and seekToLive (false).
     */
    boolean initialSeekDone = false;

    /**
     * Only type 0 reaches actionListener as a bitrate change. Types other than 0 and 1 are ignored
     * by the metrics listener.
     */
    @Override
    public void onDownstreamFormatChanged(int trackType, com.google.android.exoplayer.chunk.Format format, int trackSelectionReason, long mediaTimeMs) {
        // currentFormat is updated before the listener check, so getBitrate() works without an
        // eventListener.
        if (trackType == 0) {
            currentFormat = format;
            if(actionListener != null){
                actionListener.onBitrateChanged(format.bitrate);
            }
        }
        if (eventListener == null) {
            return;
        }
        if (trackType == 0) {
            eventListener.onLoadStarted(format, trackSelectionReason, mediaTimeMs);
        } else if (trackType == 1) {
            eventListener.onLoadCancelled(format, trackSelectionReason, mediaTimeMs);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (errorListener != null) {
            errorListener.onLoadError(sourceId, e);
        }
    }

    /**
     * Reports state 1000 through onPlayerStateChanged to both the StateListeners and
     * actionListener before seeking. positionMs goes to the player unchanged.
     */
    @Override
    public void seekTo(long positionMs) {
        onPlayerStateChanged(isPlaying(), 1000);
        player.seekTo(positionMs);
    }

    @Override
    public void onFramesRendered(long elapsedSinceLastFeedMs, int bufferSize) {
        if (eventListener != null) {
            eventListener.onDroppedFrames(elapsedSinceLastFeedMs, bufferSize);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
    }

    /**
     * A null holder is ignored, including the superclass call. A holder whose surface is null
     * still reaches the superclass but leaves the current surface in place.
     */
    @Override
    public void setSurface(SurfaceHolder surfaceHolder, boolean init){
        if(surfaceHolder!=null){
            super.setSurface(surfaceHolder, init);
            Surface source = surfaceHolder.getSurface();
            if(source!=null){
                setSurface(source);
            }
        }
    }

    @Override
    public void onAudioTrackInitializationError(com.google.android.exoplayer.audio.AudioTrack.InitializationException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(com.google.android.exoplayer.audio.AudioTrack.WriteException e) {
        if (errorListener != null) {
            errorListener.onAudioTrackWriteError(e);
        }
    }

    /**
     * On a null manifest the field is cleared, so getWindowStart() falls back to 0, but isDynamic
     * and audioLanguages keep their earlier values.
     */
    @Override
    public void onSingleManifest(com.google.android.exoplayer.dash.mpd.MediaPresentationDescription manifest) {
        this.manifest = manifest;
        if (manifest != null) {
            this.isDynamic = manifest.dynamic;
            logMessage("onManifestRefreshed() called with: manifest = [" + manifest + " " + manifest.getPeriodCount() + " " + manifest.getPeriodDuration(manifest.getPeriodCount() - 1));

            // Cleared before refilling so repeated manifests do not add the same languages twice.
            // Only period 0 is scanned.
            audioLanguages.clear();
            for (com.google.android.exoplayer.dash.mpd.AdaptationSet adaptationSet : manifest.getPeriod(0).adaptationSets) {
                if (adaptationSet.type == com.google.android.exoplayer.dash.mpd.AdaptationSet.TYPE_AUDIO) {
                    logMessage("AUTR manifest audio lang=" + adaptationSet.language);
                    audioLanguages.add(adaptationSet.language != null ? adaptationSet.language : "");
                }
            }
            if(actionListener != null){
                actionListener.onManifestLoaded(manifest);
            }
        }
    }

    /**
     * playerState is reset without a notifyState() call, so state listeners learn of the failure
     * only through onStateError.
     */
    @Override
    public void onPlayerError(com.google.android.exoplayer.ExoPlaybackException e) {
        // Any player error returns the state to 1, so a later prepare() skips stop().
        playerState = 1;
        for (StateListener listener : listeners) {
            listener.onStateError(e);
        }
        if(actionListener != null){
            actionListener.onError(e);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (errorListener != null) {
            errorListener.onDecoderInitializationError(e);
        }
    }

    /**
     * Single-manifest failures reach actionListener, but not errorListener or the StateListeners.
     */
    @Override
    public void onSingleManifestError(IOException e) {
        Log.e("ExoManifest", "onSingleManifestError() called with: e = [" + e + "]");
        if(actionListener != null){
            actionListener.onLoadError(e);
        }
    }

    /**
     * DRM session failures go to both the error listener and actionListener, as a playback error.
     */
    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (errorListener != null) {
            errorListener.onDrmSessionManagerError(e);
        }
        if(actionListener != null){
            actionListener.onPlaybackError(e);
        }
    }

    @Override
    public void onDecoderInitialized(String contentId, long bytesLoaded, long elapsedMs) {
        if (eventListener != null) {
            eventListener.onDownloadCompleted(contentId, bytesLoaded, elapsedMs);
        }
    }

    /**
     * Stores the array reference as given. getRendererBuilder and getTrackNames later read its
     * first element.
     */
    protected void setLocalSource(String name, String[] sources) {
        sourceType = PlayerMode.LocalPlay;
        localSources = sources;
        localName = name;
    }

    @Override
    public void onCues(List<com.google.android.exoplayer.text.Cue> cues) {
        // Cues are dropped while no subtitleCallback is set.
        if (subtitleCallback != null) {
            // Cues are dropped while getSelectedTrack(2) returns -1.
            if (getSelectedTrack(2) != -1) {
                subtitleCallback.updateCues(cues);
            }
        }
    }

    @Override
    public void onMetadata(Map<String, Object> dataFormat) {
        if(dataListener != null) {
            // Data is dropped while getSelectedTrack(3) returns -1.
            if (getSelectedTrack(3) != -1) {
                dataListener.onDataChanged(dataFormat);
            }
        }
    }

    /**
     * Builds straight away without stopping the player or changing playerState, unlike prepare().
     */
    @Override
    protected void onVideoFile(VideoFile v) {
        prepareRendererBuilder();
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(MetricsListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Forwards ExoPlayer's raw state, without the playerState adjustment that getPlaybackState()
     * applies.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if(actionListener!=null){
            actionListener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /**
     * Package-private entry point for builders. It needs refreshListener to be set, because
     * onRefresh() is called without a null check.
     */
    void onRenderersBuilt(TrackRenderer[] renderers, com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter) {
        // Requires an array of at least four entries. Empty slots get a DummyTrackRenderer placeholder, so the
        // player never receives a null renderer.
        for(int i=0; i<4; i++){
            if(renderers[i]==null){
                renderers[i] = new com.google.android.exoplayer.DummyTrackRenderer();
            }
        }
        // videoRenderer is set first so updateSurface below can attach the surface.
        videoRenderer = renderers[0];
        if(!(videoRenderer instanceof MediaCodecTrackRenderer)){
            if(renderers[1] instanceof MediaCodecTrackRenderer){
                MediaCodecTrackRenderer temp = (MediaCodecTrackRenderer) renderers[1];
                com.google.android.exoplayer.CodecCounters format = temp.codecCounters;
            }
        }else{
            MediaCodecTrackRenderer temp = (MediaCodecTrackRenderer) videoRenderer;
            com.google.android.exoplayer.CodecCounters format = temp.codecCounters;

        }
        updateSurface(false);
        // The player is prepared with the surface message already queued, and before playerState
        // becomes 3.
        player.prepare(renderers);
        this.refreshListener.onRefresh();
        // 3 marks built renderers. prepare() stops the player only in this state, and getPlaybackState
        // reports player state 1 as 2 here.
        playerState = 3;

        try{
            com.google.android.exoplayer.text.TextTrackRenderer temp = (com.google.android.exoplayer.text.TextTrackRenderer) renderers[2];
        } catch (ClassCastException e) { e.printStackTrace(); }
    }

    /**
     * The arrival of DRM keys is reported to actionListener as the first rendered frame.
     */
    @Override
    public void onDrmKeysLoaded() {
        if(actionListener!=null){
            actionListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void selectTrack(int elapsedSinceLastFeedMs) {
        // The argument is used as the group index for renderer 1. Nothing happens when it equals
        // getSelectedTrackIndex(), the selected track of renderer 1, or while the state is 3.
        if (getSelectedTrackIndex() == elapsedSinceLastFeedMs) {
            return;
        }
        if (getPlaybackState()==ExoPlayer.STATE_BUFFERING) return;
        // getTimeshiftOffset() returns the current position. Example: at 120,000 ms the seek goes
        // to 119,999 ms, and at 0 it goes to 1 ms.
        long pos = getTimeshiftOffset() == 0 ? 1 : getTimeshiftOffset() - 1;
        logMessage("AUPROBLEM pos="+pos);
        setSelectedTrack(1, elapsedSinceLastFeedMs);
        logMessage("AUPROBLEM seek to "+pos);
        // The seek makes the player reload from about the current position, so the newly selected
        // audio group takes effect.
        seekTo(pos);
    }

    @Override
    public void onLoadCanceled(int rendererIndex, long inputBuffer) {

    }

    /**
     * Turning off the text slot (index 2, negative group) also clears cues already on screen,
     * since onCues would otherwise leave the last ones showing.
     */
    public void setSelectedTrack(int index, int groupIndex) {
        player.setSelectedTrack(index, groupIndex);
        if ((2 == index) && (groupIndex < 0) && (subtitleCallback != null)) {
            subtitleCallback.updateCues(Collections.emptyList());
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (errorListener != null) {
            errorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onManifestError(IOException e) {
        Log.e("ExoManifest", "onManifestError() called with: e = [" + e + "]");
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onUpstreamDiscarded(int rendererIndex, long bufferedDurationUs, long downloadElapsedMs) {

    }

    @Override
    public void onManifestRefreshStarted() {
        Log.e("ExoManifest", "onManifestRefreshStarted() called with: ");
    }

    /**
     * Reads slot 1, the slot selectTrack() switches audio groups on.
     */
    @Override
    public int getSelectedTrackIndex() {
        return getSelectedTrack(1);
    }

    /**
     * In LocalPlay it needs a non-empty localSources array. It returns the shared audioLanguages
     * list itself, not a copy, when no filtering applies.
     */
    @Override
    public List<String> getTrackNames() {
        if(audioLanguages == null){
            return new ArrayList<>();
        }
        if ((sourceType == PlayerMode.LocalPlay)) {
            List<String> fileLanguages = com.google.android.exoplayer.CacheFiles.getLanguages(new File(localSources[0]), localName);
            if (fileLanguages.isEmpty()) {
                return audioLanguages;
            } else {
                // Keeps manifest order. Example: manifest [en, de, fr] and file [de, en] give [en,
                // de].
                List<String> result = new ArrayList<>();
                for (String lang : audioLanguages) {
                    if (fileLanguages.contains(lang)) {
                        result.add(lang);
                    }
                }
                return result;
            }
        }

        return audioLanguages;
    }

    public com.google.android.exoplayer.chunk.Format getCurrentFormat(){
        return currentFormat;
    }

    @Override
    public long getWindowStart() {
        // 0 until a manifest has been received, so an error before it can still be reported.
        return manifest == null ? 0 : manifest.availabilityStartTime;
    }

    /**
     * Also used by setSurface(SurfaceHolder, boolean). If renderers are not built yet, the surface
     * is kept and attached later by onRenderersBuilt.
     */
    public void setSurface(Surface surface){
        this.surface = surface;
        updateSurface(false);
    }

    public Handler getHandler() {
        return handler;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Returns null both before any format is known and when the format's bitrate is -1.
     */
    @Override
    public Integer getBitrate() {
        if(getCurrentFormat() == null){
            return null;
        }
        if(getCurrentFormat().bitrate == -1){
            return null;
        }
        return getCurrentFormat().bitrate;
    }

    /**
     * The inverse of seek(): the position's fraction of the window.
     */
    @Override
    public float getLivePosition() {
        float absolutePosition = 0;
        float duration = (windowEnd - windowStart)/1000.0F;

        // Example: windowStart 6,400,000,000 µs, windowEnd 10,000,000,000 µs and position
        // 8,200,000 ms give (8,200,000 − 6,400,000) / 3,600,000 = 0.5. Float division, so a
        // zero-width window yields infinity or NaN instead of throwing.
        absolutePosition = (getCurrentPosition() - (windowStart/1000)) / duration;

        return absolutePosition;
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public PlayerControl getMediaPlayerControl() {
        return playerControl;
    }

    /**
     * Returns the playback position in milliseconds, not the timeshiftOffset field.
     */
    @Override
    public long getTimeshiftOffset() {
        return getCurrentPosition();
    }

    @Override
    public int getCurrentTrackIndex() {
        return player.getSelectedTrack(0);
    }

    /**
     * Lists every slot 0 format in track order, and the index matches what setSelectedTrack(int)
     * expects.
     */
    @Override
    public List<MediaFormat> getFormats() {
        if (player == null) {
            return new ArrayList<>();
        }
        int length = player.getTrackCount(0);
        if (length == 0) {
            return new ArrayList<>();
        }
        logMessage("GET QUALITY LIST: ");
        List<MediaFormat> availableQualities = new ArrayList<>();
        for (int i=0; i < length; i++) {
            MediaFormat currentFormat = getTrackFormat(0, i);
            availableQualities.add(currentFormat);
            logMessage(" (" + i + ") " + currentFormat);
        }
        return availableQualities;
    }

    @Override
    public boolean isLive() {
        // Example: windowEnd 10,000,000,000 µs and position 9,995,000 ms give delta 5,000, under
        // the 10,000 ms limit, so the result is true.
        long delta = (windowEnd / 1000) - getCurrentPosition();
        logMessage("Is live: " + delta);
        logMessage("frame: ws " + windowStart + ", we " + windowEnd + ", pos " + getCurrentPosition());
        return (delta < 10000);
    }

    @Override
    public boolean isLiveMode() {
        return isDynamic;
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stops only when renderers were built, clears format and renderer, and sets playerState 2
     * before notifyState so listeners see STATE_PREPARING. The builder runs only when both options
     * and a video file exist.
     */
    @Override
    public void prepare() {
        if (playerState == 3) {
            player.stop();
        }
        currentFormat = null;
        videoRenderer = null;
        playerState = 2;
        notifyState();
        if (playOptions != null && playOptions.getVideoFile() != null) {
            prepareRendererBuilder();
        }
    }

    /**
     * Cancels the pending builder and drops the surface. playerState returns to 1, so
     * getPlaybackState() then reports the raw player state.
     */
    @Override
    public void release() {
        if (rendererBuilder != null) {
            rendererBuilder.cancel();
        }
        playerState = 1;
        surface = null;
        if (player != null) {
            player.release();
        }
    }

    /**
     * In live mode this keeps the distance behind the window end recorded by updateTimeshift.
     * Example: offset 10,000 with windowEnd 10,060,000,000 µs gives a seek to 10,050,000 ms.
     */
    @Override
    public void seekToLive() {
        if(playOptions != null && playOptions.isLive()) {
            if(timeshiftOffset == null) return;
            logMessage("seekLive "+timeshiftOffset);
            player.seekTo((windowEnd / 1000) - timeshiftOffset);
        }else {
            logMessage("seekLive " + windowEnd + " windowEnd / 1000 - 5000= " + (windowEnd / 1000 - 5000));
            // Non-live content calls requestRefresh() on the builder's ManifestFetcher. Only builders of other types seek
            // directly, 5000 ms behind the window end.
            if(rendererBuilder instanceof DashRendererBuilder){
                com.google.android.exoplayer.util.ManifestFetcher main = ((DashRendererBuilder)rendererBuilder).getTask().getManifestFetcher();
                main.requestRefresh();
            }else if(rendererBuilder instanceof SmoothRendererBuilder){
                com.google.android.exoplayer.util.ManifestFetcher main = ((SmoothRendererBuilder)rendererBuilder).getTask().getManifestFetcher();
                main.requestRefresh();
            }else if(rendererBuilder instanceof DrmRendererBuilder){
                com.google.android.exoplayer.util.ManifestFetcher main = ((DrmRendererBuilder)rendererBuilder).getCallback().getManifestFetcher();
                main.requestRefresh();
            }
            else {
                player.seekTo(windowEnd / 1000 - 5000);
            }
            initialSeekDone = false;
        }
    }

    /**
     * Adjusted state: always preparing while playerState is 2, preparing while built but idle, and
     * otherwise the player's own state.
     */
    public int getPlaybackState() {
        if (playerState == 2) {
            return ExoPlayer.STATE_PREPARING;
        }
        int state = player.getPlaybackState();
        if ((playerState == 3) && (state == ExoPlayer.STATE_IDLE)) {
            return ExoPlayer.STATE_PREPARING;
        }
        return state;
    }

    /**
     * Package-private. Returns the player's internal playback thread looper, not the handler's
     * looper.
     */
    Looper getLooper() {
        return player.getPlaybackLooper();
    }

    /**
     * Window length in milliseconds. Example: 3,600,000,000 µs gives 3,600,000.
     */
    public long getWindowDuration() {
        return (windowEnd - windowStart) / 1000;
    }

    public int getSelectedTrack(int rendererIndex) {
        return player.getSelectedTrack(rendererIndex);
    }

    /**
     * Package-private failure path for builders. The error listener, state listeners and
     * actionListener are told first, then playerState is reset and notifyState() broadcasts the
     * raw player state.
     */
    void notifyError(Exception e) {
        if (errorListener != null) {
            errorListener.onFatalError(e);
        }
        for (StateListener listener : listeners) {
            listener.onStateError(e);
        }
        if(actionListener != null){
            actionListener.onError(e);
        }
        playerState = 1;
        notifyState();
    }

    public void setSubtitleTracks(List<MediaItem> subTracks) {
    }
}
