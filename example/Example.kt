// The example: plays the app's part under Robolectric. It shows an activity, records it with
// SessionReplay, taps it once and flushes the batch to the server stand-in on 127.0.0.1:8765.
package example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.common.Logger
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Builds a vertical stack to record: a plain text, an edit text, a frame tagged amp-block holding
 * a text, and a text tagged amp-mask. Tests show an EditText is masked even without a tag.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = "Welcome" })
                addView(EditText(context).apply { setText("typed text") })
                addView(FrameLayout(context).apply { tag = "amp-block"; addView(TextView(context).apply { text = "Blocked" }) })
                addView(TextView(context).apply { tag = "amp-mask"; text = "Secret" })
            },
        )
    }
}

/**
 * Prints each log call to standard output with its level as a prefix; logMode stays INFO.
 */
class PrintLogger : Logger {
    override var logMode = Logger.LogMode.INFO

    override fun debug(message: String) = println("DEBUG $message")
    override fun info(message: String) = println("INFO $message")
    override fun warn(message: String) = println("WARN $message")
    override fun error(message: String) = println("ERROR $message")
}

/**
 * Native graphics mode means views really draw when they are captured.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    // Runs the main looper as a device would, for the given time.
    private fun run(millis: Long) = repeat((millis / 20).toInt()) {
        // Advances the looper in 20 ms steps and sleeps 20 ms each time, so the replay's
        // background threads also get real time. run(1000) makes 50 steps; a value under 20 makes
        // none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The current time is a positive session id, and with the default sample rate of 1.0 the
        // session is always kept. The replay is made before the activity so its lifecycle
        // callbacks see the resume.
        val replay = SessionReplay("example-api-key", app, "example-device", System.currentTimeMillis(), "http://127.0.0.1:8765/", PrintLogger())
        // setup() takes the activity through resume, which is when the replay attaches to its
        // window.
        val decorView = Robolectric.buildActivity(ExampleActivity::class.java).setup().get().window.decorView
        run(1000)
        // A down and an up at the same point, (50, 120), form one tap that the window's touch
        // interceptors see.
        decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 120f, 0))
        decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 120f, 0))
        run(500)
        // Ends the batch so it is posted; the last wait gives the post time to finish.
        replay.flush()
        run(2000)
    }
}
