package app.net

import app.replay.storage.ReplaySequenceStorage
import java.io.File

/**
 * Deletes the stored file of a batch that the server accepted.
 */
internal fun deleteBatch(pipeline: UploadPipeline, fileName: String): Boolean =
    File((pipeline.storage as ReplaySequenceStorage).getStorageDir(), fileName).delete()
