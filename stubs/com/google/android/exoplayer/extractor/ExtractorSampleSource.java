// Stand-in for ExoPlayer r1's extractor.ExtractorSampleSource (not served by any registry we
// reach): a single media file at a URI. Nothing is extracted: preparing opens the URI once to
// check it can be read, and the one track offered has the MIME type its file extension names,
// no known size or duration, and no samples.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.util.Locale;

public final class ExtractorSampleSource implements SampleSource, Loader.Loadable, Loader.Callback {

    private final Uri uri;
    private final DataSource dataSource;
    private final MediaFormat format;
    private Loader loader;
    private boolean prepared;
    private IOException error;

    /**
     * The allocator and requested buffer size are ignored, whereas ExoPlayer's class holds
     * extracted samples in the allocator's memory.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = formatOf(mimeTypeOf(uri));
    }

    private static MediaFormat formatOf(String mimeType) {
        int none = MediaFormat.NO_VALUE;
        if (MimeTypes.isAudio(mimeType)) {
            return MediaFormat.createAudioFormat("0", mimeType, none, none, -1, none, none, null, null);
        } else if (MimeTypes.isText(mimeType)) {
            return MediaFormat.createTextFormat("0", mimeType, none, -1, null);
        }
        return MediaFormat.createVideoFormat("0", mimeType, none, none, -1, none, none, null);
    }

    private static String mimeTypeOf(Uri uri) {
        String path = String.valueOf(uri.getLastPathSegment()).toLowerCase(Locale.US);
        String extension = path.substring(path.lastIndexOf('.') + 1);
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
            case "aac":
                return "audio/mp4a-latm";
            case "vtt":
                return "text/vtt";
            case "webm":
                return "video/webm";
            default:
                return "video/mp4";
        }
    }

    /** Each renderer gets its own stream over the same source. */
    @Override
    public SampleStream createStream() {
        return new SampleStream() {
            private boolean formatRead;

            @Override
            public boolean prepare(long positionUs) {
                if (loader == null) {
                    loader = new Loader("Loader:ExtractorSampleSource");
                    loader.startLoading(ExtractorSampleSource.this, ExtractorSampleSource.this);
                }
                return prepared;
            }

            @Override
            public int getTrackCount() {
                return 1;
            }

            @Override
            public MediaFormat getFormat(int track) {
                return format;
            }

            @Override
            public void selectTrack(int track, long positionUs) {
                formatRead = false;
            }

            // No sample is ever read: after the format this gives -2 on every call and never
            // signals end of stream, where ExoPlayer's class delivers the file's samples.
            @Override
            public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
                if (formatRead) {
                    return -2;
                }
                formatRead = true;
                formatHolder.format = format;
                return -4;
            }

            @Override
            public boolean isReady(int track, long positionUs) {
                return true;
            }

            @Override
            public long getSeekPositionUs(int track) {
                return Long.MIN_VALUE;
            }

            // Seeking does nothing here, unlike ExoPlayer, which restarts extraction at the new
            // position.
            @Override
            public void seekTo(long positionUs) {
            }

            @Override
            public void maybeThrowError() throws IOException {
                if (error != null) {
                    throw error;
                }
            }

            @Override
            public void skipData(int track) {
            }

            @Override
            public long getBufferedPositionUs() {
                return -1;
            }

            @Override
            public void release() {
                if (loader != null) {
                    loader.release();
                }
            }
        };
    }

    @Override
    public void load() throws IOException {
        try {
            dataSource.open(new DataSpec(uri));
        } finally {
            dataSource.close();
        }
    }

    /**
     * A running load cannot be cancelled in this stub, whereas ExoPlayer's class stops its
     * extraction.
     */
    @Override
    public void cancelLoad() {
    }

    @Override
    public boolean isLoadCanceled() {
        return false;
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        prepared = true;
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException e) {
        error = e;
    }
}
