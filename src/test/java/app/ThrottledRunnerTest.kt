/*
 * Drives ThrottledRunner on Robolectric's main looper, whose clock only moves when idleFor is
 * called, to pin down its timing. The first call runs at once, further calls within 100 ms
 * collapse into one deferred run, and a call after the window runs at once again.
 */
package app

import android.os.Looper
import app.ui.ThrottledRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThrottledRunnerTest {
    @Test
    fun aFirstCallRunsOnlyOnce() {
        var runs = 0
        ThrottledRunner().throttle { runs++ }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, runs)
    }

    @Test
    fun coalescesCallsWithin100msIntoOneLaterRun() {
        val runner = ThrottledRunner()
        var runs = 0
        repeat(3) { runner.throttle { runs++ } }
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99))
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(2, runs)
        // Real time is advanced here, not looper time, and the next call is still expected to run
        // immediately.
        Thread.sleep(110)
        runner.throttle { runs++ }
        assertEquals(3, runs)
    }
}
