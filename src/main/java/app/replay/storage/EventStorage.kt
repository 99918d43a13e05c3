/*
 * Contract for appending events, reading a stored file's events, and flushing.
 */
package app.replay.storage

interface EventStorage {
    fun appendData(data: Any)

    fun readEvents(uri: String): ArrayList<String>?

    suspend fun flush()
}
