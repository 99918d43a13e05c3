package app.net

import app.replay.storage.ReplaySequenceStorage
import com.amplitude.common.Logger.LogMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Consumes block ids from the pipeline's upload channel one at a time, so at most one batch is
 * read and posted per iteration.
 */
class UploadLoop(private val pipeline: UploadPipeline) {

    suspend fun run(scope: CoroutineScope) {
        for (block in pipeline.uploadChannel) {
            // Skip if uploading
            if (pipeline.buffer.isNotEmpty()) {
                pipeline.logger.logger?.let {
                    if (pipeline.logger.isLoggable(LogMode.WARN)) {
                        it.warn("Previous batch is still uploading. Skipping pending upload for the next block.")
                    }
                }
                continue
            }

            // Storage scanning runs on the storage dispatcher; awaiting keeps the buffer update
            // ordered before the emptiness check below.
            scope.async(pipeline.storageDispatcher) {
                val uuid = (pipeline.storage as ReplaySequenceStorage).scanForEvents()
                if (uuid != null) {
                    pipeline.buffer = uuid
                }
            }.await()

            // Skip upload if storage does not contain batch
            if (pipeline.buffer.isEmpty()) {
                pipeline.logger.logger?.warn("No data to upload. Skipping.")
                continue
            }

            try {
                // Both storage casts throw if the storage is another EventStorage type; inside the
                // try that is only logged.
                val batch = (pipeline.storage as ReplaySequenceStorage).readEvents(pipeline.buffer)
                if (batch == null) {
                    pipeline.logger.logger?.info("Empty data block. Skipping.")
                    // Only this block is skipped; the buffer is cleared for the next one.
                    pipeline.buffer = ""
                    continue
                }

                val response = pipeline.postBatch(batch, pipeline.buffer)
                pipeline.sendBatch(response, pipeline.buffer)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                pipeline.logger.logger?.error("Error when uploading data from pipeline. Error: ${e.message}")
                // The block stays stored for the next flush.
                pipeline.buffer = ""
            }
        }
    }
}
