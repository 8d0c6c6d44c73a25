/*
 * Tests a sample source that delivers a whole resource as a single key-frame sample. The anonymous
 * DataSource serves DATA in two-byte reads and counts opens. settle polls the main looper until a
 * condition holds, and errorCount reads the private retry counter by reflection. The first test
 * reads the format, the sample and the end, then replays the sample after a seek. The second test
 * makes every open fail and steps the shadow clock through the retry delays until the error
 * surfaces.
 */
package com.google.android.exoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Loads run on the Loader's thread and report on the main looper, which the test idles. */
@RunWith(RobolectricTestRunner.class)
public class ProgressiveSampleSourceTest {

    /**
     * Five bytes with two-byte reads need three reads per load, and they do not fit the test's
     * two-byte sample buffer.
     */
    private static final byte[] DATA = {1, 2, 3, 4, 5};
    private static final MediaFormat VTT = MediaFormat.createTextFormat("t", "text/vtt", -1, 1000000, "pl");
    /**
     * Counts every open, so it counts each load attempt, including retries.
     */
    private final AtomicInteger opens = new AtomicInteger();
    private IOException failure;

    /** Serves DATA two bytes at a time, or fails to open with failure when that is set. */
    private final DataSource source = new DataSource() {
        private int offset;

        public long open(DataSpec dataSpec) throws IOException {
            opens.incrementAndGet();
            // Resetting the offset on each open makes every load start again from byte 0.
            offset = 0;
            if (failure != null) {
                throw failure;
            }
            return DATA.length;
        }

        public void close() {
        }

        public int read(byte[] buffer, int off, int length) {
            if (offset == DATA.length) {
                return -1;
            }
            // At most 2 bytes per call, so a load reads 2, 2 and 1 bytes, and then gets -1.
            int n = Math.min(Math.min(2, length), DATA.length - offset);
            System.arraycopy(DATA, offset, buffer, off, n);
            offset += n;
            return n;
        }
    };

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Sleeping lets the loader thread progress, and idling runs what it posts to the main
        // looper; after about 5000 rounds the assertion fails the test.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int errorCount(ProgressiveSampleSource sampleSource) {
        try {
            // The field is looked up by its name, so renaming it in ProgressiveSampleSource breaks
            // this helper.
            Field field = ProgressiveSampleSource.class.getDeclaredField("errorCount");
            field.setAccessible(true);
            return field.getInt(sampleSource);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void formatThenTheWholeResourceAsOneKeyFrameThenEndAndAgainAfterASeek() throws Exception {
        ProgressiveSampleSource sampleSource = new ProgressiveSampleSource(Uri.parse("file:///sub.vtt"), source, VTT);
        SampleSource.SampleStream stream = sampleSource.createStream();
        MediaFormatHolder formatHolder = new MediaFormatHolder();
        SampleHolder sample = new SampleHolder(1);
        // The buffer starts at 2 bytes, so the read below must grow it to 5.
        sample.ensureSpace(2);
        assertTrue(stream.prepare(0));
        stream.selectTrack(0, 0);

        // The first read delivers the format given to the constructor, before any data has loaded.
        assertEquals(-4, stream.readData(0, 0, formatHolder, sample));
        assertSame(VTT, formatHolder.format);
        settle(() -> stream.isReady(0, 0));
        assertEquals(-3L, stream.getBufferedPositionUs());
        assertEquals(-3, stream.readData(0, 0, formatHolder, sample));
        // The holder's two-byte buffer grows to the sample.
        assertEquals(5, sample.size);
        assertTrue(sample.isKeyFrame());
        assertEquals(0, sample.timeUs);
        assertArrayEquals(DATA, Arrays.copyOf(sample.buffer.array(), 5));
        assertEquals(-1, stream.readData(0, 0, formatHolder, sample));

        // A seek after delivery sends the sample again and reports the position once.
        stream.seekTo(7000);
        assertEquals(7000, stream.getSeekPositionUs(0));
        assertEquals(Long.MIN_VALUE, stream.getSeekPositionUs(0));
        sample.clear();
        // The cached sample is delivered again without a new open, as the check on opens below
        // confirms.
        assertEquals(-3, stream.readData(0, 0, formatHolder, sample));
        stream.skipData(0);
        assertEquals(-1, stream.readData(0, 0, formatHolder, sample));
        assertEquals(1, opens.get());
        stream.release();
    }

    @Test
    public void failedLoadsRetryAfterAGrowingDelayAndSurfaceAfterTheFourthFailure() throws Exception {
        // Set before the source is created, so every open throws this same exception.
        failure = new IOException("404");
        ProgressiveSampleSource sampleSource = new ProgressiveSampleSource(Uri.parse("http://127.0.0.1/sub.vtt"), source, VTT);
        sampleSource.prepare(0);
        sampleSource.selectTrack(0, 0);
        // The format is still delivered, although no load can succeed.
        assertEquals(-4, sampleSource.readData(0, 0, new MediaFormatHolder(), new SampleHolder(1)));
        assertEquals(-2, sampleSource.readData(0, 0, new MediaFormatHolder(), new SampleHolder(1)));

        // The first failure retries at once, the second after 1 s, the third after 2 s.
        settle(() -> errorCount(sampleSource) == 2);
        assertEquals(2, opens.get());
        for (int errors = 2; errors <= 3; errors++) {
            // Trace: at errors = 2 the clock moves 999 ms, then 1 ms, for 1000 ms in total; at
            // errors = 3 it moves 1999 ms, then 1 ms, for 2000 ms in total.
            ShadowSystemClock.advanceBy(Duration.ofMillis(errors * 1000 - 1001));
            assertFalse(sampleSource.isReady(0, 0));
            // Still short of the fourth failure, so nothing is thrown yet, and no retry has
            // started before the delay ends.
            sampleSource.maybeThrowError();
            assertEquals(errors, opens.get());
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            // Once the delay has passed, this call is what starts the next load.
            sampleSource.isReady(0, 0);
            int next = errors + 1;
            settle(() -> errorCount(sampleSource) == next);
            assertEquals(next, opens.get());
        }
        try {
            // After the fourth failure the original IOException itself is rethrown.
            sampleSource.maybeThrowError();
            fail();
        } catch (IOException e) {
            assertSame(failure, e);
        }
        sampleSource.release();
    }
}
