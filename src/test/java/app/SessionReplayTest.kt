/*
 * Runs whole sessions against a local ReplayServer: records a test activity, flushes, and checks
 * uploaded batches, stored files and log lines. record() waits until a capture is skipped as
 * unchanged, so each test starts from a stored, stable tree. upload() flushes and returns the
 * first batch the server received. Tests that need a failed upload stop the server and start a new
 * one on the same port.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import app.view.ViewCaches
import com.amplitude.android.sessionreplay.SessionReplay
import com.amplitude.android.sessionreplay.internal.InternalOptions
import com.google.gson.JsonObject
import curtains.touchEventInterceptors
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import replayserver.ReplayServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionReplayTest {
    /**
     * Made for each test and stopped after it; its port goes into each replay's server URL.
     */
    private var server = ReplayServer(0)
    private val logger = TestLogger()

    @After
    fun stop() = server.stop()

    /**
     * The internal constructor gives access to InternalOptions; session 7 with a sample rate of
     * 1.0 records.
     */
    private fun replay(sessionId: Long = 7L, pack: Boolean = false, apiKey: String = "key", optOut: Boolean = false, sampleRate: Double = 1.0) =
        SessionReplay(
            apiKey, RuntimeEnvironment.getApplication(), "device", sessionId, logger, optOut, sampleRate, "US",
            InternalOptions(pack = pack), "http://127.0.0.1:${server.port}/",
        )

    /** A replay with an activity shown, once its tree is stored and stays unchanged. */
    private fun record(pack: Boolean = false, apiKey: String = "key"): Pair<SessionReplay, TestActivity> {
        val replay = replay(pack = pack, apiKey = apiKey)
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // A skipped capture means the tree equals the stored one, so the screen is recorded and
        // stable.
        waitFor {
            replay.submitSnapshot()
            replay.diagnostics.snapshotsSkippedTotal > 0
        }
        // Blocks until an empty task, submitted after the captures, has run on the snapshot
        // executor.
        replay.getSnapshotExecutor().submit {}.get()
        return replay to activity
    }

    private fun upload(replay: SessionReplay): List<JsonObject> {
        replay.flush()
        waitFor { server.batches.isNotEmpty() }
        return server.batches[0].events.map { it.asJsonObject }
    }

    private fun files(replay: SessionReplay) = replay.storage.getStorageDir().list()!!.toList()

    /**
     * Depth first, with each node before its children.
     */
    private fun nodes(node: JsonObject): List<JsonObject> =
        listOf(node) + (node["children"]?.asJsonArray?.flatMap { nodes(it.asJsonObject) } ?: emptyList())

    private fun pictureColor(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws the view's cached picture and reads the pixel at its centre.
        ViewCaches.snapshotCache.get(System.identityHashCode(view))!!.picture!!.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    @Test
    fun recordsScreensAndSkipsAnUnchangedTree() {
        val (replay, _) = record()
        val submitted = replay.diagnostics.snapshotsSubmittedTotal
        replay.submitSnapshot()
        waitFor { replay.diagnostics.snapshotsSkippedTotal > 1 }
        // The extra unchanged capture stored nothing.
        assertEquals(submitted, replay.diagnostics.snapshotsSubmittedTotal)
        val events = upload(replay)
        // One meta event first, then one full snapshot for each stored capture.
        assertEquals(listOf(4) + List(submitted) { 2 }, events.map { it["type"].asInt })
        assertEquals(320, events[0]["data"].asJsonObject["width"].asInt)
        val tree = nodes(events.last()["data"].asJsonObject)
        val text = tree.first { it["viewClassName"].asString == "TextView" }
        assertEquals("""{"left":1,"top":2,"right":3,"bottom":4}""", text["padding"].toString())
        assertTrue(text["width"].asInt > 0 && text["absoluteTop"].asInt > 0 && text.has("id"))
        // The content frame reports its resource name as package:id/name.
        assertEquals("android:id/content", tree.first { it["viewClassName"].asString == "FrameLayout" }["resourceName"].asString)
    }

    @Test
    fun masksAndBlocksViews() {
        val (replay, activity) = record()
        val tree = nodes(upload(replay).last()["data"].asJsonObject)
        // A blocked view is sent as AmpBlockedView with no children.
        assertFalse(tree.first { it["viewClassName"].asString == "AmpBlockedView" }.has("children"))
        // Masked views draw black in the cached picture, while the unmasked view stays red.
        assertEquals(Color.BLACK, pictureColor(activity.editText))
        assertEquals(Color.BLACK, pictureColor(activity.masked))
        assertEquals(Color.RED, pictureColor(activity.plain))
    }

    @Test
    fun recordsTouches() {
        val (replay, activity) = record()
        val decorView = activity.window.decorView
        val gate = CountDownLatch(1)
        // Holding the executor keeps the touch from being stored while its MotionEvent is recycled
        // and reused.
        replay.getSnapshotExecutor().submit { gate.await() }
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0)
        decorView.dispatchTouchEvent(down)
        // The framework recycles the event once dispatch returns, and reuses it for the next one.
        down.recycle()
        // This may return the recycled down event with cancel data in it; the stored start must
        // still show 10 and 20.
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50f, 60f, 0)
        gate.countDown()
        decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 20f, 0))
        // A move maps to nothing, so only the start and end touches are stored.
        decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 20f, 0))
        waitFor { replay.diagnostics.snapshotsSkippedTotal > 1 }
        // The file then holds the meta event, two touches and the full snapshots.
        waitFor { replay.storage.readEvents(files(replay)[0])!!.size == 3 + replay.diagnostics.snapshotsSubmittedTotal }
        val touches = upload(replay).filter { it["type"].asInt == 3 }
        assertEquals(listOf(7, 9), touches.map { it["data"].asJsonObject["type"].asInt })
        val data = touches[0]["data"].asJsonObject
        // Incremental type 3, source 2, raw x 10 and y 20, touch pointer type 2.
        assertEquals(listOf(3, 2, 10, 20, 2), listOf(touches[0]["type"], data["source"], data["x"], data["y"], data["pointerType"]).map { it.asInt })
    }

    @Test
    fun storesPackedEventsInSequenceFiles() {
        val (replay, _) = record(pack = true)
        val name = files(replay).single()
        // File names end in session and sequence: session 7, first batch 1.
        assertTrue(name.endsWith("-7-1"))
        // Packed items are stored as JSON strings, so each one starts with a quote.
        assertTrue(replay.storage.readEvents(name)!!.all { it.startsWith("\"") })
        val events = upload(replay)
        assertEquals("v1", events[1]["v"].asString)
        assertEquals("DecorView", events.last()["data"].asJsonObject["viewClassName"].asString)
    }

    @Test
    fun uploadsOnFlushAndKeepsFailedBatches() {
        val (replay, _) = record()
        // With the server down the post fails, the error is logged and the file is kept.
        server.stop()
        replay.flush()
        waitFor { logger.lines.any { it.startsWith("Error when uploading data from pipeline") } }
        assertEquals(1, files(replay).size)
        // A new server on the same port lets the next flush send the kept batch again, still as
        // sequence 1.
        server = ReplayServer(server.port)
        val events = upload(replay)
        assertEquals(1 + replay.diagnostics.snapshotsSubmittedTotal, events.size)
        assertEquals(7L, server.batches[0].sessionId)
        assertEquals(1, server.batches[0].sequence)
        // The file is deleted once the server accepts the batch.
        waitFor { files(replay).isEmpty() }
    }

    @Test
    fun keepsTheBatchOnAnErrorResponse() {
        // An empty key leads to a 401 response, and the batch stays on disk.
        val (replay, _) = record(apiKey = "")
        replay.flush()
        waitFor { logger.lines.any { it.startsWith("Error response: 401") } }
        assertEquals(1, files(replay).size)
    }

    @Test
    fun skippedBlocksLeaveUploadsWorkingAndFilesKeepTheirSessionAndSequence() {
        val replay = replay()
        // With nothing stored, flush logs a skip and posts nothing.
        replay.flush()
        waitFor { logger.lines.contains("No data to upload. Skipping.") }
        // Written in the stored form, JSON followed by a NUL, with a name for session 1700 and
        // sequence 3.
        File(replay.storage.getStorageDir(), "old-1700-3").writeText("{\"type\":4}\u0000")
        replay.flush()
        waitFor { server.batches.isNotEmpty() }
        // The batch takes its session and sequence from the file name, not from this replay's
        // session 7.
        assertEquals(1700L to 3, server.batches[0].sessionId to server.batches[0].sequence)
    }

    @Test
    fun sendsDiagnosticsWithEachBatch() {
        val (replay, _) = record()
        upload(replay)
        val diagnostics = server.batches[0].diagnostics!!.asJsonObject
        val submitted = replay.diagnostics.snapshotsSubmittedTotal
        assertEquals(submitted, diagnostics["snapshotsSubmittedTotal"].asInt)
        assertTrue(diagnostics["snapshotsSkippedTotal"].asInt > 0)
        // Capture times include skipped captures, so there are more of them than submitted
        // snapshots.
        assertTrue(diagnostics["captureMs"].asJsonArray.size() > submitted)
        // One byte count for each stored event: the meta event plus each full snapshot.
        assertEquals(1 + submitted, diagnostics["captureBytes"].asJsonArray.size())
    }

    @Test
    fun logsSnapshotTimingStats() {
        record()
        // These lines are written only when debug output is loggable.
        assertTrue(logger.lines.any { it.startsWith("===== DecorView - ") && it.endsWith(" snapshots") })
        assertTrue(logger.lines.any { it.startsWith("===== Average snapshot duration: ") })
    }

    @Test
    fun stopsRecordingAPausedWindow() {
        // Made first so its lifecycle callbacks see the activity resume.
        val replay = replay()
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val window = controller.get().window
        // Resuming attaches one touch interceptor, and pausing removes it.
        assertEquals(1, window.touchEventInterceptors.size)
        controller.pause()
        assertTrue(window.touchEventInterceptors.isEmpty())
        assertTrue(logger.lines.any { it.startsWith("[detachFromView]") })
    }

    @Test
    fun recordsNothingForInvalidOptedOutOrUnsampledSessions() {
        replay(sessionId = 0)
        replay(optOut = true)
        replay(sampleRate = 0.0)
        // Showing an activity adds no line, so none of the three replays attached.
        Robolectric.buildActivity(TestActivity::class.java).setup()
        // One warning each, in the order invalid id, opt-out, sample rate.
        assertEquals(
            listOf(
                "Session is not being recorded due to invalid sessionId. sessionId must be a positive integer, usually Date().time.",
                "Opting session(7) out of recording due to optOut config.",
                "Opting session 7 out of recording due to sample rate.",
            ),
            logger.lines,
        )
    }

    @Test
    fun samplesBySessionId() {
        // An empty log means the session was sampled in; a second run gives the same choice for
        // each id.
        val sampled = (1L..20L).map { id -> logger.lines.clear(); replay(id, sampleRate = 0.5); logger.lines.isEmpty() }
        assertEquals(sampled, (1L..20L).map { id -> logger.lines.clear(); replay(id, sampleRate = 0.5); logger.lines.isEmpty() })
        // At 0.5, both outcomes occur among ids 1 to 20.
        assertTrue(sampled.contains(true) && sampled.contains(false))
    }
}
