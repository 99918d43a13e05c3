/*
 * Stores serialized replay items as delimiter-separated text in files inside a private app
 * directory, and keeps the name of the file being written in SharedPreferences. appendData
 * serializes each item, drops any that fail or contain the delimiter, and appends the rest to the
 * current file. It switches to a new name from nextFileName when the size limit would be passed.
 * flush clears the saved name so the next append starts a new file, while scanForEvents picks some
 * other stored file for readEvents to split back into items. Subclasses supply serialization and
 * file naming.
 */
package app.replay.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.drawable.LoggerWrapper
import app.util.appendText
import app.util.utf8ByteLength
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File

/**
 * maxFileSize is the byte limit checked before each append, and delimiter separates items on disk,
 * so it must never occur inside serialized data.
 */
internal abstract class ReplaySequenceStorage(
    internal val context: Context,
    private val maxFileSize: Long = MAX_FILE_SIZE, // 9 MBs
    private val delimiter: String = SEQUENCE_BOUNDARY,
    internal val logger: LoggerWrapper,
    private val diagnostics: Diagnostics? = null,
) : EventStorage {
    constructor(context: Context, logger: LoggerWrapper, diagnostics: Diagnostics?) :
        this(context, MAX_FILE_SIZE, SEQUENCE_BOUNDARY, logger, diagnostics)

    private val storagePrefix = "amplitude-session-replay"
    internal val storageKey = "replay-sequence"
    private val prefs: SharedPreferences =
        context.getSharedPreferences("$storagePrefix-$storageKey", Context.MODE_PRIVATE)
    private val directory = getStorageDir()

    // serializes one item, null if it can't be serialized
    abstract fun serialize(data: Any): String?

    // builds the name of the next sequence file
    abstract fun createFileName(): String

    fun readPref(key: String): String? {
        return prefs.getString(key, null)
    }

    fun writePref(
        key: String,
        value: String,
    ) {
        prefs.edit { putString(key, value) }
    }

    override fun appendData(data: Any) {
        val recordingList = listOf(data)
        // With no saved name, nextFileName both makes a new name and saves it as current.
        val currentPath = prefs.getString(PERSISTENT_STORAGE_CURRENT_FILE_URI, null) ?: nextFileName()
        try {
            var recordingSize = 0L
            // Items that are rejected become null and are dropped, and the rest are joined with
            // the delimiter, which also follows the last one, so a single item "a" is written as
            // "a" plus the delimiter.
            val sequences = recordingList.map { recording ->
                val recordingJson = serialize(recording)

                if (recordingJson == null) {
                    logger.error("Failed to serialize data")
                    return@map null
                }

                // build sequence - check for delimiter and reject the data if it's present
                if (recordingJson.contains(delimiter)) {
                    logger.error("Data contains delimiter, rejecting data")
                    diagnostics?.errorMessages?.add(element = "Data contains delimiter, rejecting data")
                    return@map null
                }

                // Counted in UTF-8 bytes to match on-disk length, so "é" adds 2.
                val dataSize = recordingJson.utf8ByteLength()
                // adds byte length
                recordingSize += dataSize
                diagnostics?.captureBytes?.add(dataSize)

                logger.info { "Adding event. size=$dataSize" }
                return@map recordingJson
            }.filterNotNull().joinToString(separator = delimiter, postfix = delimiter)

            // File.length() is 0 for a missing file, so the first write to a new name always fits.
            // Example: at 9437084 bytes, a 200-byte item exceeds 9437184, so a new file is
            // started.
            var file = File(directory, currentPath)
            // check if file size would go over the limit
            if (file.length() + recordingSize > maxFileSize) {
                // if it does, start a new file
                val newFileName = nextFileName()
                file = File(directory, newFileName)
            }

            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            try {
                file.appendText(sequences)
                logger.debug { "Wrote to file: ${file.path} size=${file.length()}" }
            } catch (e: Throwable) {
                diagnostics?.errorMessages?.add(element = "Error writing content to file: ${e.message}")
                logger.error { "Error writing to file: ${e.message}" }
            }
        } catch (e: Throwable) {
            logger.error { "Error writing data to file: ${e.message}" }
        }
    }

    override fun readEvents(uri: String): ArrayList<String>? {
        val file = File(directory, uri)
        val contents = if (!file.exists()) {
            logger.error { "Unable to locate stored data for $uri" }
            null
        } else {
            file.readText()
        }

        if (contents == null) {
            return null
        }

        // The trailing delimiter leaves an empty last piece, which the filter removes, and an
        // empty file gives an empty list.
        val content = contents.split(delimiter)
        return content.filterTo(ArrayList()) { it.isNotEmpty() }
    }

    // Ends the current file; the next append starts a new one.
    override suspend fun flush() {
        prefs.edit { remove(PERSISTENT_STORAGE_CURRENT_FILE_URI) }
    }

    // A stored file other than the one being written, or null.
    fun scanForEvents(): String? {
        val currentFile = prefs.getString(PERSISTENT_STORAGE_CURRENT_FILE_URI, null)
        // Sorting makes the choice repeatable, and null comes back when only the current file
        // exists or the directory cannot be listed.
        return directory.list()?.sorted()?.firstOrNull { it != currentFile }
    }

    /**
     * Saves the new name before checking the previous file, then deletes that previous file if it
     * holds no items.
     */
    internal fun nextFileName(): String {
        // test if file has content
        val currentFile = prefs.getString(PERSISTENT_STORAGE_CURRENT_FILE_URI, null)
        val fileName = createFileName()
        prefs.edit {
            putString(PERSISTENT_STORAGE_CURRENT_FILE_URI, fileName)
        }

        // if current file has no recordings, remove it
        if (currentFile != null) {
            val sequences = readEvents(currentFile)
            if (sequences == null || sequences.isEmpty()) {
                val file = File(directory, currentFile)
                if (file.exists()) {
                    file.delete()
                } else {
                    logger.error { "Unable to locate stored data for $currentFile" }
                }
            }
        }

        return fileName
    }

    internal fun getStorageDir(): File = context.getDir(storagePrefix, Context.MODE_PRIVATE)

    companion object {
        // 9 × 1024 × 1024 = 9437184 bytes.
        const val MAX_FILE_SIZE: Long = 9L * 1024 * 1024
        private const val SEQUENCE_BOUNDARY = "\u0000"
        private const val PERSISTENT_STORAGE_CURRENT_FILE_URI = "persistent-storage-current-file-uri"
    }
}
