/*
 * Limits a runnable to about one run per 100 ms. The first call, and calls made after the window
 * has passed, run at once. Calls inside the window queue at most one delayed run on the handler,
 * which uses the main looper by default.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class ThrottledRunner(
  private val handler: Handler = Handler(Looper.getMainLooper()),
) {
  private val throttleNanos = TimeUnit.MILLISECONDS.toNanos(100)
  private var lastRunNanos: Long = 0L

  private val pending = AtomicBoolean(false)

  companion object {
    private fun runAndRelease(
      runner: ThrottledRunner,
      runnable: Runnable,
    ) {
      try {
        runnable.run()
        runner.lastRunNanos = System.nanoTime()
      } finally {
        runner.pending.set(false)
      }
    }
  }

  fun throttle(runnable: Runnable) {
    // Zero means nothing has run yet, so the first call always runs immediately.
    if (lastRunNanos == 0L) {
      runnable.run()
      lastRunNanos = System.nanoTime()
      return
    }
    val now = System.nanoTime()
    if (now - lastRunNanos >= throttleNanos) {
      // Past the window, a call made while a delayed run is still queued is dropped.
      if (!pending.get()) {
        runnable.run()
        lastRunNanos = System.nanoTime()
      }
      return
    }
    // Only one delayed run is queued at a time; pending is cleared after it executes, even on
    // failure.
    if (!pending.getAndSet(true)) {
      handler.postDelayed({ runAndRelease(this, runnable) }, 100)
    }
  }
}
