/*
 * Sends one stored batch as an HTTP POST and returns its status code with the response text. Ids
 * go in the query, the key and client details in headers, and events plus diagnostics in a JSON
 * body.
 */
package app.net

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts one batch of stored events to the replay server; a connection failure throws.
 */
class SessionReplayServer {
    fun post(
        serverUrl: String,
        amplitudeApiKey: String,
        amplitudeDeviceId: String,
        amplitudeSessionId: Long,
        batchSequence: Int,
        events: List<String>,
        diagnostics: String,
        cookieValue: String,
        library: String,
        clientSampleRate: Double,
    ): SimpleUrlResponse {
        // Only the device id is URL-encoded. For example, device "a b", session 7 and batch 1 give
        // device_id=a+b&session_id=7&seq_number=1.
        val query = "device_id=${URLEncoder.encode(amplitudeDeviceId, "UTF-8")}" +
            "&session_id=$amplitudeSessionId&seq_number=$batchSequence"
        // The query is added after "?", so serverUrl must carry no query of its own.
        val connection = URL("$serverUrl?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $amplitudeApiKey")
            connection.setRequestProperty("X-Client-Library", library)
            connection.setRequestProperty("X-Client-Sample-Rate", clientSampleRate.toString())
            connection.setRequestProperty("X-Client-Cookie", cookieValue)
            // Each stored item is already JSON, so the events go in as they are.
            val body = "{\"events\":[${events.joinToString(",")}],\"diagnostics\":${diagnostics.ifEmpty { "null" }}}"
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            // Codes of 400 and above are read from the error stream, which may be null and then
            // gives a null body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return SimpleUrlResponse(code, stream?.bufferedReader()?.use { it.readText() })
        } finally {
            // Also runs when writing or reading throws.
            connection.disconnect()
        }
    }
}
