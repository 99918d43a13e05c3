/*
 * Checks that UploadPipeline queues a flush on its own once a batch reaches its maximum size. It
 * uses a storage that keeps nothing and an upload that always answers 200, and inspects only the
 * queued messages and the active count.
 */
package app

import app.drawable.LoggerWrapper
import app.event.MetaEvent
import app.net.MessageType.Event
import app.net.MessageType.Flush
import app.net.SimpleUrlResponse
import app.net.UploadPipeline
import app.net.WriteQueueMessage
import app.replay.storage.EventStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Test

class UploadPipelineTest {
    private val storage = object : EventStorage {
        override fun appendData(data: Any) = Unit
        override fun readEvents(uri: String): ArrayList<String>? = null
        override suspend fun flush() = Unit
    }

    @Test
    fun flushesByItselfAtTheMaxBatchSize() {
        val io = Dispatchers.IO
        // The test treats the argument 2 as the batch size cap, so after two events it expects a
        // Flush ahead of the third event.
        val pipeline = object : UploadPipeline(storage, GlobalScope, io, io, io, LoggerWrapper(null), 0L, 2, false) {
            override fun postBatch(batch: ArrayList<String>, fileName: String) = SimpleUrlResponse(200, null)
        }
        repeat(3) { pipeline.put(MetaEvent(1, 1, 1, 1)) }
        // tryReceive drains the queue without suspending, and the sequence ends at the first null,
        // once the channel is empty.
        val queued = generateSequence { pipeline.eventChannel.tryReceive().getOrNull() as WriteQueueMessage? }
        assertEquals(listOf(Event, Event, Flush, Event), queued.map { it.type }.toList())
        assertEquals(1, pipeline.activeCount.get())
    }
}
