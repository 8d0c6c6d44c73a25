package app.drm;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.h0;
import com.google.android.exoplayer.i0;
import com.google.android.exoplayer.n_2;
import com.google.android.exoplayer.p0.j_2;
import com.google.android.exoplayer.s;
import com.google.android.exoplayer.u;
import com.google.android.exoplayer.u0.o_2;
import com.google.android.exoplayer.u0.v;
import com.google.android.exoplayer.w;
import com.google.android.exoplayer.x;

import app.player.CaptionView;
import app.player.core.engine.BasePlayer;
import app.drm.DashRendererBuilder.PlayerMode;
import app.player.listener.MetricsListener;
import app.player.core.media.MediaItem;
import app.player.core.media.VideoFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CdnPlayer extends BasePlayer implements
        n_2.c_2,
        com.google.android.exoplayer.l0.f_2.g_2,
        j_2.f_2,
        com.google.android.exoplayer.t0.d_2.a,
        w.e_2,
        s.d_2,
        com.google.android.exoplayer.n0.e_2.c_2,
        com.google.android.exoplayer.m0.a.b,
        com.google.android.exoplayer.s0.i_2,
        com.google.android.exoplayer.q0.d_2.a<Map<String, Object>>,
        com.google.android.exoplayer.u0.e_2,
        com.google.android.exoplayer.u0.h_2.e_2<com.google.android.exoplayer.m0.f.d_2>,
        com.google.android.exoplayer.u0.h_2.d_2 {

    private final Handler handler;

    private final n_2 player;

    public interface BuilderCallback {
        void build(CdnPlayer player);
        void cancel();
    }

    public interface EventMarker {
    }

    public interface StateListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onStateError(final Exception e);

        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface ErrorListener {
        void onLoadError(int sourceId, IOException e);
        void onCryptoError(MediaCodec.CryptoException e);
        void onVideoFormatChanged(com.google.android.exoplayer.k0.b.f_2 videoFormat);
        void onAudioFormatChanged(com.google.android.exoplayer.k0.b.h_2 audioFormat);
        void onDrmEvent(u.d_2 e);

        void onPlayerError(Exception e);
        void onFatalError(Exception e);

        void onBufferUpdate(int rendererIndex, long bufferedDurationUs, long downloadElapsedMs);
    }

    public interface DataListener {
        void onDataChanged(Map<String, Object> dataFormat);
    }

    private final CopyOnWriteArrayList<StateListener> listeners;
    private final o_2 playerControl;

    private BuilderCallback rendererBuilder;

    private i0 sampleSource;

    private com.google.android.exoplayer.l0.j_2 currentFormat;
    private Surface surface;

    private com.google.android.exoplayer.m0.f.d_2 manifest;

    private MetricsListener eventListener;

    private int playerState;

    private ErrorListener errorListener;
    private DataListener dataListener;
    private CaptionView subtitleCallback;

    private boolean isDynamic = false;

    private Context mContext;

    private final List<String> audioLanguages = new ArrayList<>();

    private PlayerMode sourceType = PlayerMode.Online;
    private String[] localSources;
    private String localName;

    public Long timeshiftOffset;

    private long[] seekableRange;
    public long windowStart;
    public long windowEnd;

    public CdnPlayer(Context context, int width, int height) {
        this.mContext = context;

        // The 4 matches the four renderer slots that onRenderersBuilt always fills.
        player = n_2.b.a(4, width, height);
        player.a(this);

        // Every seek through this control first reports state 1000 to actionListener, as a(long)
        // does.
        playerControl = new o_2(player) {
            @Override
            public void seekTo(int timeMillis) {
                if(actionListener!=null){
                    actionListener.a(isPlaying(), 1000);
                }
                super.seekTo(timeMillis);
            }
        };

        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        // State is 1 until renderers are built (3). q() moves it to 2 while rebuilding.
        playerState = 1;
        // Starts renderer 2, the text slot, with group -1, the negative group setSelectedTrack
        // uses when clearing cues.
        player.b(2, -1);
    }

    private void prepareRendererBuilder() {
        if (playOptions != null) {
            // A subtitle track switches to local playback before the builder is chosen, because
            // getRendererBuilder2 reads sourceType. Nothing in this class sets it back to Online.
            if (!TextUtils.isEmpty(playOptions.getSubtitleTrack())) {
                setLocalSource(playOptions.getSubtitleTrack(), playOptions.getLanguages());
            }
            rendererBuilder = getRendererBuilder2(mContext, playOptions.getVideoFile());
            // getRendererBuilder2 returns null for an unsupported content type, after it has
            // already reported the type to the state listeners.
            if (rendererBuilder != null) {
                rendererBuilder.build(this);
            }
        }
    }

    private void updateTimeshift() {
        logMessage("updateOriginalTimeshift() start "+timeshiftOffset+" "+windowStart+" "+windowEnd+" "+getCurrentPosition());
        if(timeshiftOffset!=null) return;
        if(windowEnd==0) return;
        if(getCurrentPosition()<=0) return;
        // windowEnd is kept in microseconds and positions in milliseconds, hence the /1000.
        // Example: windowEnd 3,600,000,000 and position 3,590,000 give an offset of 10,000 ms. It
        // is recorded only once, and the guards above leave it null until a window end and a
        // positive position exist.
        timeshiftOffset = (windowEnd/1000) - getCurrentPosition();
        logMessage("updateOriginalTimeshift() end  " + timeshiftOffset);
    }

    private List<MediaItem> filterOfflineSubtitles(List<MediaItem> subtitles, List<String> categories) {
        r.a.a.a("filterOfflineSubtitles: subs=" + subtitles.size()
                + ", langs=" + categories.size(), new Object[0]);

        List<MediaItem> filteredSubtitles = new ArrayList<>();

        // With no categories the input list itself is returned unfiltered. Otherwise a new list
        // holds only the subtitles whose a() is among the categories.
        if (categories.isEmpty()) {
            return subtitles;
        }

        for (MediaItem s : subtitles) {
            if (categories.contains(s.a())) {
                filteredSubtitles.add(s);
            }
        }
        return filteredSubtitles;
    }

    private BuilderCallback getRendererBuilder2(Context context, VideoFile videoFile) {
        String userAgent = v.a(context, "VideoClient");
        logMessage("getRendererBuilder() called with: v.getContentType() = [" + videoFile.b() +" "+ videoFile.c() + "]");
        Long offset = null;
        HttpDrmCallback callback;

        // Content types 0 to 3 each pick a builder. Only type 0 uses sourceType and a DRM
        // callback.
        switch (videoFile.b()) {
            case 0:
                switch (sourceType) {
                    case LocalPlay:
                        // LocalPlay needs setLocalSource to have supplied at least one source. The
                        // first one is the file read for the offset and the subtitles.
                        offset = (long) com.google.android.exoplayer.g_2.b(new File(localSources[0]), localName);
                        callback = new FileDrmCallback(videoFile.a(), videoFile.g(),
                                com.google.android.exoplayer.g_2.a(localSources, localName));

                        // Replaces the file's subtitle list with only those matching the languages
                        // stored for localName.
                        videoFile.a(filterOfflineSubtitles(
                                com.google.android.exoplayer.g_2.f(new File(localSources[0]), localName),
                                com.google.android.exoplayer.g_2.d(new File(localSources[0]), localName)));

                        r.a.a.a("LocalPlay subtitles " + videoFile.f().size(), new Object[0]);

                        break;
                    default:
                        // Online playback starts at the requested start position.
                        offset = playOptions.getStartPosition();
                        callback = new HttpDrmCallback(videoFile.a(), videoFile.g());
                        break;
                }

                return new DashRendererBuilder(context, userAgent, videoFile.c().toString(), callback, sourceType, localName, localSources, offset, videoFile.f());
            case 1:
                return new SmoothRendererBuilder(context, userAgent, videoFile.c().toString(), new SmoothCallback());
            case 2:
                return new DrmRendererBuilder(context, userAgent, videoFile.c().toString());
            case 3:
                return new UriRendererBuilder(context, userAgent, videoFile.c());
            default:for (StateListener listener : listeners) {
                listener.onStateError(new IllegalStateException("Unsupported type: " + videoFile.c() +", " +
                        videoFile.b() + videoFile.a() + ", "+ videoFile.e()));
                }
                return null;
        }
    }

    private void logMessage(String message){
        r.a.a.b(message);
    }

    private void updateSurface(boolean blocking) {
        // Both must exist. setSurface and onRenderersBuilt each call this, so whichever comes
        // second attaches the surface.
        if (sampleSource != null && surface != null) {
            if (blocking) {
                player.a(sampleSource, 1, surface);
            } else {
                player.b(sampleSource, 1, surface);
            }
        }
    }

    private void notifyState() {
        boolean playWhenReady = player.b();
        int playbackState = getPlaybackState();
        for (StateListener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if(actionListener != null){
            actionListener.a(playWhenReady, playbackState);
        }
    }

    public x getTrackFormat(int rendererIndex, int trackIndex) {
        return player.a(rendererIndex, trackIndex);
    }

    @Override
    public void a() {
        if (manifest != null) {
            logMessage("onManifestRefreshed() called with: manifest = [" + manifest +
                    " " + manifest.c() + " " +
                    manifest.b(manifest.c() - 1));
        }
    }

    @Override
    public void a(float progress) {
        logMessage("seek to " + progress + ", tsr: " + getWindowDuration());
        // From 0.99 upward the seek goes to the live position through s() instead of the window
        // map.
        if (progress >= 0.99) {
            s();
        } else {
            // Maps progress linearly onto the window in microseconds, then /1000 gives
            // milliseconds. Example: window 0..60,000,000 and progress 0.25 give 15,000,000, a
            // seek to 15,000 ms.
            long position = (long) (windowStart + (windowEnd - windowStart) * progress);
            player.a(position / 1000);
        }
    }

    @Override
    public void a(int position) {
        // With no tracks on renderer 0 there is nothing to select, and getTrackFormat would have
        // no index to read.
        if(player.a(0)==0){
            return;
        }
        x currentFormat = getTrackFormat(0, position);
        logMessage("TrackSelected, posiiton=" + position +", adaptive="+currentFormat.g +", bitrate="+currentFormat.c);
        player.b(0, position);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (StateListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void a(int sourceId, long timeMs) {
        if (eventListener != null) {
            eventListener.onBufferStalled(sourceId, timeMs);
        }
    }

    @Override
    public void a(int sourceId, long length, int type, int trigger, com.google.android.exoplayer.l0.j_2 format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if (eventListener != null) {
            eventListener.onLoadCompleted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void a(int sourceId, long bytesLoaded, int type, int trigger, com.google.android.exoplayer.l0.j_2 format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (eventListener != null) {
            eventListener.onLoadCompletedDetailed(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void a(int sourceId, long droppedFrameCount, long elapsedMs) {
        if (eventListener != null) {
            eventListener.onDecodedFrames(sourceId, droppedFrameCount, elapsedMs);
        }
    }

    @Override
    public void a(int groupId, h0 tracksInfo) {
        if (eventListener != null) {
            eventListener.onTrackChanged(groupId, tracksInfo);
        }
        if(actionListener !=null){
            actionListener.a(groupId, tracksInfo);
        }
        // tracksInfo.a gets the previous array, and its result replaces it. Index 1 is the window
        // end.
        seekableRange = tracksInfo.a(seekableRange);
        windowEnd = seekableRange[1];
        // The window start is the end minus the timeshift duration, unless a timeshift start is
        // set, in which case the range start is used.
        windowStart = windowEnd - playOptions.getTimeshiftDuration();

        if(playOptions.getTimeshiftStart()!=null){
            windowStart = seekableRange[0];
        }

        logMessage("windowStart= "+windowStart+" windowEnd="+windowEnd+
                "windowStart / 1000 " + windowStart/1000 + " windowEnd / 1000 "+windowEnd/1000);
        // Only for dynamic manifests, and only once until the flag is cleared: jumps 5000 ms
        // behind the end. s() clears the flag in its non-live branch, so the next track update
        // seeks again.
        if(!initialSeekDone && o()){
            //seek to 5 secs below live
            player.a(windowEnd / 1000 - 5000);
            initialSeekDone = true;

        }
        // Runs after the window is known, since updateTimeshift returns while windowEnd is 0.
        updateTimeshift();
    }

    boolean initialSeekDone = false;

    @Override
    public void a(int trackType, com.google.android.exoplayer.l0.j_2 format, int trackSelectionReason, long mediaTimeMs) {
        // currentFormat is updated before the listener check, so h() works without an
        // eventListener.
        if (trackType == 0) {
            currentFormat = format;
            if(actionListener != null){
                actionListener.a(format.c);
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
    public void a(int sourceId, IOException e) {
        if (errorListener != null) {
            errorListener.onLoadError(sourceId, e);
        }
    }

    @Override
    public void a(long positionMs) {
        // Reports state 1000 to all state listeners and actionListener before seeking.
        a(isPlaying(), 1000);
        player.a(positionMs);
    }

    @Override
    public void a(long elapsedSinceLastFeedMs, int bufferSize) {
        if (eventListener != null) {
            eventListener.onDroppedFrames(elapsedSinceLastFeedMs, bufferSize);
        }
    }

    @Override
    public void a(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }

    @Override
    public void a(Surface surface) {
    }

    @Override
    public void a(SurfaceHolder surfaceHolder, boolean init){
        // A null holder, or a holder without a surface, leaves the current surface unchanged.
        if(surfaceHolder!=null){
            super.a(surfaceHolder, init);
            Surface source = surfaceHolder.getSurface();
            if(source!=null){
                setSurface(source);
            }
        }
    }

    @Override
    public void a(com.google.android.exoplayer.k0.b.f_2 format) {
        if (errorListener != null) {
            errorListener.onVideoFormatChanged(format);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.k0.b.h_2 format) {
        if (errorListener != null) {
            errorListener.onAudioFormatChanged(format);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.m0.f.d_2 manifest) {
        this.manifest = manifest;
        if (manifest != null) {
            this.isDynamic = manifest.d;
            logMessage("onManifestRefreshed() called with: manifest = [" + manifest + " " + manifest.c() + " " + manifest.b(manifest.c() - 1));

            // Rebuilt on every refresh from period 0 only. Type-1 sets are listed, and a missing
            // language is stored as "" so every such set keeps its place in the list.
            audioLanguages.clear();
            for (com.google.android.exoplayer.m0.f.a adaptationSet : manifest.a(0).b) {
                if (adaptationSet.a == 1) {
                    logMessage("AUTR manifest audio lang=" + adaptationSet.b);
                    audioLanguages.add(adaptationSet.b != null ? adaptationSet.b : "");
                }
            }
            if(actionListener != null){
                actionListener.a(manifest);
            }
        }
    }

    @Override
    public void a(com.google.android.exoplayer.m_2 e) {
        // Any player error returns the state to 1, so a later q() skips stop().
        playerState = 1;
        for (StateListener listener : listeners) {
            listener.onStateError(e);
        }
        if(actionListener != null){
            actionListener.a(e);
        }
    }

    @Override
    public void a(u.d_2 e) {
        if (errorListener != null) {
            errorListener.onDrmEvent(e);
        }
    }

    @Override
    public void a(IOException e) {
        Log.e("ExoManifest", "onSingleManifestError() called with: e = [" + e + "]");
        if(actionListener != null){
            actionListener.b(e);
        }
    }

    @Override
    public void a(Exception e) {
        if (errorListener != null) {
            errorListener.onPlayerError(e);
        }
        if(actionListener != null){
            actionListener.b(e);
        }
    }

    @Override
    public void a(String contentId, long bytesLoaded, long elapsedMs) {
        if (eventListener != null) {
            eventListener.onDownloadCompleted(contentId, bytesLoaded, elapsedMs);
        }
    }

    protected void setLocalSource(String name, String[] sources) {
        sourceType = PlayerMode.LocalPlay;
        localSources = sources;
        localName = name;
    }

    @Override
    public void a(List<com.google.android.exoplayer.s0.b> cues) {
        if (subtitleCallback != null) {
            // Cues are dropped while getTrackCount(2) returns -1.
            if (getTrackCount(2) != -1) {
                subtitleCallback.updateCues(cues);
            }
        }
    }

    @Override
    public void b(Map<String, Object> dataFormat) {
        if(dataListener != null) {
            // Data is dropped while getTrackCount(3) returns -1.
            if (getTrackCount(3) != -1) {
                dataListener.onDataChanged(dataFormat);
            }
        }
    }

    @Override
    protected void a(VideoFile v) {
        prepareRendererBuilder();
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void a(MetricsListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        if(actionListener!=null){
            actionListener.a(playWhenReady, playbackState);
        }
    }

    void onRenderersBuilt(i0[] renderers, com.google.android.exoplayer.t0.d_2 bandwidthMeter) {
        // Requires an array of at least four entries. Empty slots get an l_2 placeholder, so the
        // player never receives a null renderer.
        for(int i=0; i<4; i++){
            if(renderers[i]==null){
                renderers[i] = new com.google.android.exoplayer.l_2();
            }
        }
        // sampleSource is set first so updateSurface below can attach the surface.
        sampleSource = renderers[0];
        if(!(sampleSource instanceof u)){
            if(renderers[1] instanceof u){
                u temp = (u) renderers[1];
                com.google.android.exoplayer.h_2 format = temp.j;
            }
        }else{
            u temp = (u) sampleSource;
            com.google.android.exoplayer.h_2 format = temp.j;

        }
        updateSurface(false);
        player.a(renderers);
        this.mediaPlayerControl.a();
        // 3 marks built renderers. q() stops the player only in this state, and getPlaybackState
        // reports player state 1 as 2 here.
        playerState = 3;

        try{
            com.google.android.exoplayer.s0.j_2 temp = (com.google.android.exoplayer.s0.j_2) renderers[2];
        } catch (ClassCastException e) { e.printStackTrace(); }
    }

    @Override
    public void b() {
        if(actionListener!=null){
            actionListener.b();
        }
    }

    @Override
    public void b(int elapsedSinceLastFeedMs) {
        // The argument is used as the group index for renderer 1. Nothing happens when it equals
        // e(), the track count of renderer 1, or while the state is 3.
        if (e() == elapsedSinceLastFeedMs) {
            return;
        }
        if (getPlaybackState()==3) return;
        // The seek follows the track switch and lands one millisecond before the current position,
        // e.g. 12,000 gives 11,999. Position 0 becomes 1.
        long pos = k() == 0 ? 1 : k() - 1;
        logMessage("AUPROBLEM pos="+pos);
        setSelectedTrack(1, elapsedSinceLastFeedMs);
        logMessage("AUPROBLEM seek to "+pos);
        a(pos);
    }

    @Override
    public void b(int rendererIndex, long inputBuffer) {

    }

    public void setSelectedTrack(int index, int groupIndex) {
        player.b(index, groupIndex);
        // Setting renderer 2 to a negative group also clears cues already on screen.
        if ((2 == index) && (groupIndex < 0) && (subtitleCallback != null)) {
            subtitleCallback.updateCues(Collections.emptyList());
        }
    }

    @Override
    public void b(int rendererIndex, long bufferedDurationUs, long downloadElapsedMs) {
        if (errorListener != null) {
            errorListener.onBufferUpdate(rendererIndex, bufferedDurationUs, downloadElapsedMs);
        }
    }

    @Override
    public void b(IOException e) {
        Log.e("ExoManifest", "onManifestError() called with: e = [" + e + "]");
    }

    @Override
    public void c() {

    }

    @Override
    public void c(int rendererIndex, long bufferedDurationUs, long downloadElapsedMs) {

    }

    @Override
    public void d() {
        Log.e("ExoManifest", "onManifestRefreshStarted() called with: ");
    }

    @Override
    public int e() {
        return getTrackCount(1);
    }

    @Override
    public List<String> f() {
        if(audioLanguages == null){
            return new ArrayList<>();
        }
        // Local playback keeps only the manifest languages also listed in the file, and an empty
        // file list keeps them all. Otherwise the internal audioLanguages list itself is returned,
        // so later manifest refreshes change what callers hold.
        if ((sourceType == PlayerMode.LocalPlay)) {
            List<String> fileLanguages = com.google.android.exoplayer.g_2.d(new File(localSources[0]), localName);
            if (fileLanguages.isEmpty()) {
                return audioLanguages;
            } else {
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

    public com.google.android.exoplayer.l0.j_2 getCurrentFormat(){
        return currentFormat;
    }

    @Override
    public long g() {
        // Requires a manifest to have been received, since manifest stays null until then.
        return manifest.a;
    }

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

    @Override
    public Integer h() {
        if(getCurrentFormat() == null){
            return null;
        }
        // -1 is reported as null, the same as having no format yet.
        if(getCurrentFormat().c == -1){
            return null;
        }
        return getCurrentFormat().c;
    }

    @Override
    public float i() {
        float absolutePosition = 0;
        // Fraction of the window already played. Example: window 0..60,000,000 (60,000 ms) and
        // position 30,000 give 0.5. When windowStart equals windowEnd the divisor is 0, and the
        // float result is NaN or infinite.
        float duration = (windowEnd - windowStart)/1000.0F;

        absolutePosition = (getCurrentPosition() - (windowStart/1000)) / duration;

        return absolutePosition;
    }

    public boolean isPlaying() {
        return player.b();
    }

    @Override
    public o_2 j() {
        return playerControl;
    }

    @Override
    public long k() {
        return getCurrentPosition();
    }

    @Override
    public int l() {
        return player.b(0);
    }

    @Override
    public List<x> m() {
        if (player == null) {
            return new ArrayList<>();
        }
        // A null player, or renderer 0 with no tracks, gives an empty list.
        int length = player.a(0);
        if (length == 0) {
            return new ArrayList<>();
        }
        logMessage("GET QUALITY LIST: ");
        List<x> availableQualities = new ArrayList<>();
        for (int i=0; i < length; i++) {
            x currentFormat = getTrackFormat(0, i);
            availableQualities.add(currentFormat);
            logMessage(" (" + i + ") " + currentFormat);
        }
        return availableQualities;
    }

    @Override
    public boolean n() {
        // Counts as live within 10,000 ms of the window end. Example: end 60,000,000 and position
        // 52,000 give a delta of 8,000, so true.
        long delta = (windowEnd / 1000) - getCurrentPosition();
        logMessage("Is live: " + delta);
        logMessage("frame: ws " + windowStart + ", we " + windowEnd + ", pos " + getCurrentPosition());
        return (delta < 10000);
    }

    @Override
    public boolean o() {
        return isDynamic;
    }

    @Override
    public void p() {
        if (player != null) {
            player.a(true);
        }
    }

    @Override
    public void q() {
        // Stops only a player whose renderers were built. Then it clears per-build state, reports
        // state 2, and builds again when a video file is set.
        if (playerState == 3) {
            player.stop();
        }
        currentFormat = null;
        sampleSource = null;
        playerState = 2;
        notifyState();
        if (playOptions != null && playOptions.getVideoFile() != null) {
            prepareRendererBuilder();
        }
    }

    @Override
    public void r() {
        // Cancels a pending build, returns to state 1 and drops the surface.
        if (rendererBuilder != null) {
            rendererBuilder.cancel();
        }
        playerState = 1;
        surface = null;
        if (player != null) {
            player.a();
        }
    }

    @Override
    public void s() {
        if(playOptions != null && playOptions.isLive()) {
            if(timeshiftOffset == null) return;
            logMessage("seekLive "+timeshiftOffset);
            // Keeps the same distance from the window end as updateTimeshift first recorded.
            // Returns early until that offset is known.
            player.a((windowEnd / 1000) - timeshiftOffset);
        }else {
            logMessage("seekLive " + windowEnd + " windowEnd / 1000 - 5000= " + (windowEnd / 1000 - 5000));
            // Non-live content calls g() on the builder's h_2. Only builders of other types seek
            // directly, 5000 ms behind the window end.
            if(rendererBuilder instanceof DashRendererBuilder){
                com.google.android.exoplayer.u0.h_2 main = ((DashRendererBuilder)rendererBuilder).getTask().b();
                main.g();
            }else if(rendererBuilder instanceof SmoothRendererBuilder){
                com.google.android.exoplayer.u0.h_2 main = ((SmoothRendererBuilder)rendererBuilder).a().b();
                main.g();
            }else if(rendererBuilder instanceof DrmRendererBuilder){
                com.google.android.exoplayer.u0.h_2 main = ((DrmRendererBuilder)rendererBuilder).getCallback().b();
                main.g();
            }
            else {
                player.a(windowEnd / 1000 - 5000);
            }
            // Clearing the flag lets the next track update with a dynamic manifest seek near the
            // end again.
            initialSeekDone = false;
        }
    }

    public int getPlaybackState() {
        // While rebuilding (2), state 2 is reported whatever the player says. With renderers
        // built, player state 1 is also reported as 2.
        if (playerState == 2) {
            return 2;
        }
        int state = player.d();
        if ((playerState == 3) && (state == 1)) {
            return 2;
        }
        return state;
    }

    Looper getLooper() {
        return player.e();
    }

    public long getWindowDuration() {
        // Window length in milliseconds, from the microsecond bounds.
        return (windowEnd - windowStart) / 1000;
    }

    public int getTrackCount(int type) {
        return player.b(type);
    }

    void notifyError(Exception e) {
        if (errorListener != null) {
            errorListener.onFatalError(e);
        }
        for (StateListener listener : listeners) {
            listener.onStateError(e);
        }
        if(actionListener != null){
            actionListener.a(e);
        }
        // After everyone is notified, the state returns to 1 and listeners receive the resulting
        // state.
        playerState = 1;
        notifyState();
    }

    public void setSubtitleTracks(List<MediaItem> subTracks) {
    }
}
