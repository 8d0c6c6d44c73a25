package app.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Instrumenting the package ties the evaluator's System.currentTimeMillis to Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.player.core")
public class AdaptiveEvaluatorTest {

    // Highest bitrate first, as the DASH chunk source hands them over.
    private final Format hd = format(3000000, 1280, 720);
    private final Format sd = format(1500000, 854, 480);
    private final Format low = format(400000, 480, 360);
    private final Format[] formats = {hd, sd, low};
    private long estimate;
    private final BandwidthMeter meter = new BandwidthMeter() {
        public long getBitrateEstimate() {
            return estimate;
        }

        public void onTransferStart() {
        }

        public void onBytesTransferred(int bytes) {
        }

        public void onTransferEnd() {
        }
    };

    private static Format format(int bitrate, int width, int height) {
        return new Format("f" + bitrate, "video/mp4", width, height, 25, -1, -1, bitrate, null, null);
    }

    private static MediaChunk chunk(Format format, long startS, long endS) {
        return new MediaChunk(format, 3, startS * 1000000, endS * 1000000, null);
    }

    private FormatEvaluator.Evaluation evaluate(AdaptiveEvaluator evaluator, Format current, List<MediaChunk> queue) {
        FormatEvaluator.Evaluation evaluation = new FormatEvaluator.Evaluation();
        evaluation.format = current;
        evaluation.queueSize = queue.size();
        evaluator.evaluate(queue, 0, formats, evaluation);
        return evaluation;
    }

    private static void passFirstSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void lowestFirstThenTheFirstFormatWithinEightyPercentOfTheEstimateOrTheCap() {
        AdaptiveEvaluator evaluator = new AdaptiveEvaluator(meter, null);
        estimate = 10000000;
        // During the first second the lowest bitrate wins whatever the estimate.
        assertSame(low, evaluate(evaluator, null, Collections.emptyList()).format);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertSame(low, evaluate(evaluator, null, Collections.emptyList()).format);
        passFirstSecond();

        // 80 % of 2 Mbit/s is 1.6 Mbit/s: sd fits, hd does not. No current format: no trigger.
        estimate = 2000000;
        FormatEvaluator.Evaluation first = evaluate(evaluator, null, Collections.emptyList());
        assertSame(sd, first.format);
        assertEquals(1, first.trigger);
        estimate = 1875000; // exactly 1.5 Mbit/s after the fraction
        assertSame(sd, evaluate(evaluator, null, Collections.emptyList()).format);
        // No estimate yet: 4.8 Mbit/s is assumed; nothing fits: the last format.
        estimate = -1;
        assertSame(hd, evaluate(evaluator, null, Collections.emptyList()).format);
        estimate = 100000;
        assertSame(low, evaluate(evaluator, null, Collections.emptyList()).format);

        // A cap lowers a higher estimate to the cap; a lower estimate still decides.
        AdaptiveEvaluator capped = new AdaptiveEvaluator(meter, 2000000L);
        evaluate(capped, null, Collections.emptyList());
        passFirstSecond();
        estimate = 10000000;
        assertSame(sd, evaluate(capped, null, Collections.emptyList()).format);
        estimate = 100000;
        assertSame(low, evaluate(capped, null, Collections.emptyList()).format);
    }

    @Test
    public void bufferDecidesWhenToSwitchUpOrDown() {
        AdaptiveEvaluator evaluator = new AdaptiveEvaluator(meter, null);
        evaluate(evaluator, null, Collections.emptyList());
        passFirstSecond();

        // Up from sd to hd: deferred below 6 s buffered, taken from 6 s on with trigger 3.
        estimate = 10000000;
        FormatEvaluator.Evaluation up = evaluate(evaluator, sd, Collections.singletonList(chunk(sd, 0, 5)));
        assertSame(sd, up.format);
        assertEquals(1, up.trigger);
        up = evaluate(evaluator, sd, Collections.singletonList(chunk(sd, 0, 6)));
        assertSame(hd, up.format);
        assertEquals(3, up.trigger);
        assertEquals(1, up.queueSize);
        // With 25 s or more buffered, queued chunks from the first one at least 25 s ahead with a
        // lower bitrate and height, below 720p, are discarded (never the first queued chunk).
        List<MediaChunk> queue = Arrays.asList(chunk(low, 25, 30), chunk(sd, 10, 25), chunk(hd, 25, 30),
                chunk(sd, 30, 35), chunk(low, 35, 40));
        up = evaluate(evaluator, sd, queue);
        assertSame(hd, up.format);
        assertEquals(3, up.queueSize);

        // Down from hd to low: deferred while 25 s or more is buffered, taken below that.
        estimate = 500000;
        assertSame(hd, evaluate(evaluator, hd, Collections.singletonList(chunk(hd, 0, 25))).format);
        FormatEvaluator.Evaluation down = evaluate(evaluator, hd, Collections.singletonList(chunk(hd, 0, 24)));
        assertSame(low, down.format);
        assertEquals(3, down.trigger);
    }
}
