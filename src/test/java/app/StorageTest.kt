/*
 * Checks, under Robolectric, how sequence storage rejects, rolls over, reads back and flushes
 * delimited event files, and that ReplayStorage file names keep counting across instances. Each
 * test builds its own storage through storage(). Its anonymous subclass treats data as
 * already-serialized strings and names files f-1-1, f-1-2 and so on from a per-instance counter,
 * so expected names follow directly from call order. The test compares its expectations against
 * the sorted listing of the storage directory.
 */
package app

import app.drawable.LoggerWrapper
import app.replay.ReplayStorage
import app.replay.storage.ReplaySequenceStorage
import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplay
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logger = TestLogger()

    /**
     * maxFileSize defaults to 100, so only the roll test, which passes 10, crosses the cap. The
     * NUL character is the delimiter the other tests write around.
     */
    private fun storage(maxFileSize: Long = 100) =
        object : ReplaySequenceStorage(context, maxFileSize, "\u0000", LoggerWrapper(logger), Diagnostics()) {
            var sequence = 0
            override fun serialize(data: Any) = data as String
            // The prefix increment makes the first name f-1-1, so the names the tests expect match
            // creation order.
            override fun createFileName() = "f-1-${++sequence}"
        }

    private fun ReplaySequenceStorage.files() = getStorageDir().list()!!.sorted()

    @Test
    fun rejectsDataHoldingTheDelimiter() {
        val storage = storage()
        storage.appendData("a\u0000b")
        assertEquals("Data contains delimiter, rejecting data", logger.lines.first())
        assertEquals(emptyList<String>(), storage.readEvents("f-1-1"))
    }

    @Test
    fun rollsIntoANewFilePastTheSizeCapAndDeletesAnEmptyCurrentFile() {
        val storage = storage(maxFileSize = 10)
        storage.appendData("\u0000")
        storage.appendData("0123456789ab")
        storage.appendData("c")
        // The test expects f-1-1, which held only a delimiter, to be gone. It expects the
        // 12-character item to sit alone in f-1-2 although it is past the cap of 10, and the next
        // append to open f-1-3.
        assertEquals(listOf("f-1-2", "f-1-3"), storage.files())
        assertEquals(listOf("0123456789ab"), storage.readEvents("f-1-2"))
    }

    @Test
    fun readsBackWithoutEmptyPieces() {
        val storage = storage()
        File(storage.getStorageDir(), "x").writeText("a\u0000\u0000b\u0000")
        assertEquals(listOf("a", "b"), storage.readEvents("x"))
        assertNull(storage.readEvents("missing"))
    }

    @Test
    fun flushEndsTheCurrentFileForUpload() = runBlocking {
        val storage = storage()
        storage.appendData("a")
        // Before flush the open file is not offered for upload, so the scan yields null. After
        // flush the same file is returned and the next append opens f-1-2.
        assertNull(storage.scanForEvents())
        storage.flush()
        assertEquals("f-1-1", storage.scanForEvents())
        storage.appendData("b")
        assertEquals(listOf("f-1-1", "f-1-2"), storage.files())
    }

    @Test
    fun keepsTheSequenceIdAcrossANewReplayStorage() {
        val replay = SessionReplay("key", context, "device", 0, "http://127.0.0.1:1/")
        val storage = ReplayStorage(replay, context, LoggerWrapper(null), Diagnostics())
        // These names come from the real ReplayStorage. The second instance continuing at 3 shows
        // that the counter outlives the instance that advanced it.
        assertEquals(listOf("replay-0-1", "replay-0-2"), List(2) { storage.createFileName() })
        assertEquals("replay-0-3", ReplayStorage(replay, context, LoggerWrapper(null), Diagnostics()).createFileName())
    }
}
