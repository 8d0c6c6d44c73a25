// Stand-in for ExoPlayer r1's text.TextTrackRenderer (not served by any registry we reach): reads
// the text samples of its sources and tells the TextRenderer, on the given Looper, which cues are
// showing whenever that changes. WebVTT samples are read for their cues; other text formats give
// none.
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.CompositeTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.MimeTypes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextTrackRenderer extends CompositeTrackRenderer {

    private static final class TimedCue {
        final long startUs;
        final long endUs;
        final Cue cue;

        TimedCue(long startUs, long endUs, Cue cue) {
            this.startUs = startUs;
            this.endUs = endUs;
            this.cue = cue;
        }
    }

    private final TextRenderer textRenderer;
    private final Handler textRendererHandler;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private final SampleHolder sampleHolder = new SampleHolder(1);
    private final List<TimedCue> timedCues = new ArrayList<>();
    private List<Cue> shownCues = Collections.emptyList();
    private MediaFormat format;
    private boolean inputEnded;
    private long positionUs;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        this(new SampleSource[] {source}, textRenderer, textRendererLooper);
    }

    public TextTrackRenderer(SampleSource[] sources, TextRenderer textRenderer, Looper textRendererLooper) {
        super(sources);
        this.textRenderer = textRenderer;
        this.textRendererHandler = new Handler(textRendererLooper);
    }

    @Override
    protected boolean isTrackSupported(MediaFormat format) {
        // TTML, MP4 and text formats other than WebVTT are accepted but never give a cue here,
        // whereas ExoPlayer decodes them with its subtitle parsers.
        return MimeTypes.isText(format.mimeType) || MimeTypes.APPLICATION_TTML.equals(format.mimeType)
                || MimeTypes.APPLICATION_MP4.equals(format.mimeType);
    }

    @Override
    protected void doRender(long positionUs, long elapsedRealtimeUs, boolean sourceIsReady)
            throws ExoPlaybackException {
        this.positionUs = positionUs;
        while (!inputEnded) {
            sampleHolder.clear();
            int result = readSource(positionUs, formatHolder, sampleHolder);
            if (result == -4) {
                format = formatHolder.format;
            } else if (result == -3) {
                if (sampleHolder.size > 0 && MimeTypes.TEXT_VTT.equals(format.mimeType)) {
                    parseWebvtt(new String(sampleHolder.buffer.array(), 0, sampleHolder.size,
                            StandardCharsets.UTF_8), sampleHolder.timeUs);
                }
            } else if (result == -1) {
                inputEnded = true;
            } else {
                break;
            }
        }
        List<Cue> cues = new ArrayList<>();
        for (TimedCue timedCue : timedCues) {
            if (timedCue.startUs <= positionUs && positionUs < timedCue.endUs) {
                cues.add(timedCue.cue);
            }
        }
        if (!cues.equals(shownCues)) {
            showCues(cues);
        }
    }

    /** Cue blocks are a "start --> end" line and the text lines below it; tags are dropped. */
    private void parseWebvtt(String text, long offsetUs) throws ExoPlaybackException {
        for (String block : text.replace("\r\n", "\n").split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                int arrow = lines[i].indexOf("-->");
                if (arrow < 0) {
                    continue;
                }
                try {
                    long startUs = parseTimestampUs(lines[i].substring(0, arrow).trim());
                    // Cue settings after the end time are dropped and tags are stripped below, so
                    // cues carry no position or styling, unlike ExoPlayer's WebVTT parser.
                    long endUs = parseTimestampUs(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
                    StringBuilder cueText = new StringBuilder();
                    for (int j = i + 1; j < lines.length; j++) {
                        cueText.append(j > i + 1 ? "\n" : "").append(lines[j].replaceAll("<[^>]*>", ""));
                    }
                    timedCues.add(new TimedCue(offsetUs + startUs, offsetUs + endUs, new Cue(cueText)));
                } catch (NumberFormatException e) {
                    throw new ExoPlaybackException(new ParserException(e));
                }
                break;
            }
        }
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt". */
    private static long parseTimestampUs(String timestamp) {
        String[] parts = timestamp.split(":");
        long minutes = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            minutes = minutes * 60 + Long.parseLong(parts[i]);
        }
        return (minutes * 60000 + Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000)) * 1000;
    }

    private void showCues(final List<Cue> cues) {
        shownCues = cues;
        textRendererHandler.post(() -> textRenderer.onCues(cues));
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    /** Ended once the source has ended and no cue is left to show. */
    @Override
    protected boolean isEnded() {
        if (!inputEnded) {
            return false;
        }
        for (TimedCue timedCue : timedCues) {
            if (timedCue.endUs > positionUs) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onSeekPosition(long positionUs) {
        timedCues.clear();
        inputEnded = false;
    }

    @Override
    protected void onDisable() {
        super.onDisable();
        timedCues.clear();
        inputEnded = false;
        format = null;
        showCues(Collections.<Cue>emptyList());
    }
}
