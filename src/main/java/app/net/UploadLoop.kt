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
            if (pipeline.currentBlock.isNotEmpty()) {
                pipeline.logger.logger?.let {
                    if (pipeline.logger.isLoggable(LogMode.WARN)) {
                        it.warn("Previous batch is still uploading. Skipping pending upload for the next block.")
                    }
                }
                continue
            }

            // Storage scanning runs on the storage dispatcher; awaiting keeps the block id update
            // ordered before the emptiness check below.
            scope.async(pipeline.storageDispatcher) {
                val fileName = (pipeline.storage as ReplaySequenceStorage).scanForEvents()
                if (fileName != null) {
                    pipeline.currentBlock = fileName
                }
            }.await()

            // Skip upload if storage does not contain batch
            if (pipeline.currentBlock.isEmpty()) {
                pipeline.logger.logger?.warn("No data to upload. Skipping.")
                continue
            }

            try {
                // Both storage casts throw if the storage is another EventStorage type; inside the
                // try that is only logged.
                val batch = (pipeline.storage as ReplaySequenceStorage).readEvents(pipeline.currentBlock)
                if (batch == null) {
                    pipeline.logger.logger?.info("Empty data block. Skipping.")
                    // Only this block is skipped; the block id is cleared for the next one.
                    pipeline.currentBlock = ""
                    continue
                }

                val response = pipeline.postBatch(batch, pipeline.currentBlock)
                pipeline.sendBatch(response, pipeline.currentBlock)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                pipeline.logger.logger?.error("Error when uploading data from pipeline. Error: ${e.message}")
                // The block stays stored for the next flush.
                pipeline.currentBlock = ""
            }
        }
    }
}
