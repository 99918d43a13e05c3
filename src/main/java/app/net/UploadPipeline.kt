package app.net

import app.drawable.LoggerWrapper
import app.event.SessionEvent
import app.replay.storage.EventStorage
import com.amplitude.android.sessionreplay.Diagnostics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds upload state shared with UploadLoop: currentBlock is the current block id, and an empty
 * string means none.
 */
abstract class UploadPipeline internal constructor(
    val storage: EventStorage,
    val scope: CoroutineScope,
    private val networkDispatcher: CoroutineDispatcher,
    val storageDispatcher: CoroutineDispatcher,
    retryDispatcher: CoroutineDispatcher,
    internal val logger: LoggerWrapper,
    private val timeoutMillis: Long,
    val maxBatchSize: Int,
    private val debugMode: Boolean,
) {
    var currentBlock: String = ""
    internal val eventChannel = Channel<Any>(Channel.UNLIMITED)
    val uploadChannel = Channel<String>(Channel.UNLIMITED)
    val activeCount = AtomicInteger(0)
    var started = false
    var closed = false

    private val jobCount = AtomicInteger(1)

    /**
     * Uses a 10000 ms timeout, 100000 max batch size and debug off; diagnostics is accepted but
     * not passed on.
     */
    internal constructor(
        storage: EventStorage,
        scope: CoroutineScope,
        networkDispatcher: CoroutineDispatcher,
        storageDispatcher: CoroutineDispatcher,
        retryDispatcher: CoroutineDispatcher,
        logger: LoggerWrapper,
        diagnostics: Diagnostics,
    ) : this(storage, scope, networkDispatcher, storageDispatcher, retryDispatcher, logger, 10000L, 100000, false)

    init {
        registerShutdownHook()
    }

    /**
     * Starts the write loop on the storage dispatcher and the upload loop on the network one.
     */
    fun start() {
        started = true
        scope.launch(storageDispatcher) {
            for (message in eventChannel) {
                val event = (message as WriteQueueMessage).data
                if (event != null) {
                    storage.appendData(event)
                } else {
                    storage.flush()
                    uploadChannel.send(message.type.name)
                }
            }
        }
        scope.launch(networkDispatcher) { UploadLoop(this@UploadPipeline).run(scope) }
    }

    fun put(event: SessionEvent) {
        eventChannel.trySend(WriteQueueMessage(MessageType.Event, event))
        if (activeCount.incrementAndGet() >= maxBatchSize) {
            flush()
        }
    }

    /**
     * Queued behind the events put before it: their file is ended and uploaded.
     */
    fun flush() {
        activeCount.set(0)
        eventChannel.trySend(WriteQueueMessage(MessageType.Flush, null))
    }

    private fun registerShutdownHook() {
        // Registered on every construction, so each instance adds its own JVM shutdown hook.
        Runtime.getRuntime().addShutdownHook(ShutdownHook(this))
    }

    abstract fun postBatch(batch: ArrayList<String>, fileName: String): SimpleUrlResponse

    suspend fun sendBatch(response: SimpleUrlResponse, fileName: String) {
        // Check server response status
        if (response.code == 200) {
            // Only a 200 response hands the block to deleteBatch on the storage dispatcher,
            // awaited before the block id clears.
            scope.async(storageDispatcher) {
                deleteBatch(this@UploadPipeline, fileName)
            }.await()
        } else {
            logger.logger?.error("Error response: ${response.code}. Keeping data block for next upload attempt.")
        }

        // Clear the current block id on success or error
        currentBlock = ""
    }
}
