/*
 * Shared fixtures for the Robolectric tests: an activity with a small vertical view hierarchy, a
 * logger that records every message, and a helper that pumps the main looper until a condition
 * holds. Tests reach the activity's lateinit views only after onCreate has run, since reading them
 * earlier throws.
 */
package app

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.common.Logger
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

class TestActivity : Activity() {
    lateinit var editText: EditText
    lateinit var masked: View
    lateinit var plain: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editText = EditText(this)
        // masked and plain differ only by the amp-mask tag, with the same size and colour, so any
        // difference in how they are captured comes from the tag.
        masked = View(this).apply { tag = "amp-mask"; setBackgroundColor(Color.RED) }
        plain = View(this).apply { setBackgroundColor(Color.RED) }
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = "Hello"; setPadding(1, 2, 3, 4) })
                addView(editText)
                addView(FrameLayout(context).apply { tag = "amp-block"; addView(TextView(context)) })
                addView(masked, 40, 40)
                addView(plain, 40, 40)
            },
        )
    }
}

class TestLogger : Logger {
    override var logMode = Logger.LogMode.DEBUG
    /**
     * CopyOnWriteArrayList lets background threads log while a test reads lines. Every level
     * appends, and logMode is never consulted.
     */
    val lines = CopyOnWriteArrayList<String>()

    override fun debug(message: String) { lines += message }
    override fun info(message: String) { lines += message }
    override fun warn(message: String) { lines += message }
    override fun error(message: String) { lines += message }
}

/** Runs the main looper, as a device would, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    // The helper gives up with an IllegalStateException after ten seconds. Each pass advances the
    // paused main looper by 20 ms of virtual time and also sleeps 20 ms of real time so work on
    // other threads can progress.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
