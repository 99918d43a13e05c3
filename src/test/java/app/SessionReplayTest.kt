package app

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.amplitude.common.Logger
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replayserver.ReplayServer

class TestActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { text = "Hello"; setPadding(1, 2, 3, 4) })
                addView(EditText(context))
                addView(FrameLayout(context).apply { tag = "amp-block"; addView(TextView(context)) })
            },
        )
    }
}

class TestLogger(override var logMode: Logger.LogMode = Logger.LogMode.DEBUG) : Logger {
    val lines = java.util.concurrent.CopyOnWriteArrayList<String>()
    override fun debug(message: String) { lines += message }
    override fun info(message: String) { lines += message }
    override fun warn(message: String) { lines += message }
    override fun error(message: String) { lines += message }
}

fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionReplayTest {
    private val server = ReplayServer(0)
    private val logger = TestLogger()

    @After
    fun stop() = server.stop()

    private fun replay(sessionId: Long = 7L, pack: Boolean = false) = SessionReplay(
        "key", RuntimeEnvironment.getApplication(), "device", sessionId, logger, false, 1.0, "US",
        InternalOptions(pack = pack), "http://127.0.0.1:${server.port}/",
    )

    @Test
    fun recordsScreensAndUploadsThem() {
        val replay = replay()
        Robolectric.buildActivity(TestActivity::class.java).setup()
        waitFor { replay.diagnostics.snapshotsSubmittedTotal == 1 }
        replay.flush()
        waitFor { server.batches.isNotEmpty() }
        val events = server.batches[0].events.map { it.asJsonObject }
        assertEquals(listOf(4, 2), events.map { it["type"].asInt })
        val tree = events[1]["data"].asJsonObject
        println(tree)
    }
}
