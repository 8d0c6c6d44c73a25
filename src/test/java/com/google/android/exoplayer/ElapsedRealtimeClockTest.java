/*
 * Checks that the clock's position advances with the Robolectric elapsed time only between start
 * and stop, and that setPosition rebases it whether the clock is running or not.
 */
package com.google.android.exoplayer;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ElapsedRealtimeClockTest {

    private static void advanceMs(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void positionRunsWithRealtimeOnlyWhileStarted() {
        ElapsedRealtimeClock clock = new ElapsedRealtimeClock();
        clock.setPosition(2000000);
        // The clock is not started, so the position stays at 2 s.
        advanceMs(1000);
        assertEquals(2000000, clock.getPositionUs());

        clock.start();
        advanceMs(3000);
        // The clock starts at 2 s and runs for 3 s, giving 5 s.
        assertEquals(5000000, clock.getPositionUs());
        // A second start does not rebase; a seek while running continues from the new position.
        clock.start();
        advanceMs(1000);
        assertEquals(6000000, clock.getPositionUs());
        clock.setPosition(1000000);
        advanceMs(500);
        assertEquals(1500000, clock.getPositionUs());

        clock.stop();
        advanceMs(2000);
        // Stopped at 1.5 s, the position ignores the 2 s that pass; a restart resumes from 1.5 s,
        // giving 1.75 s after 250 ms.
        assertEquals(1500000, clock.getPositionUs());
        clock.start();
        advanceMs(250);
        assertEquals(1750000, clock.getPositionUs());
    }
}
