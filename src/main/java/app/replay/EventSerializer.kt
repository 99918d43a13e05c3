/*
 * Packs an event into a quoted JSON string. The event is serialized with Gson and tagged with
 * version "v1". It is then UTF-8 encoded, deflated once into a buffer four times the input size,
 * trimmed to the count deflate returns, and mapped one byte per Latin-1 character.
 */
package app.replay

import app.event.SessionEvent
import com.google.gson.Gson
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import org.json.JSONObject

class EventSerializer {
  private val gson = Gson()

  fun pack(event: SessionEvent): String {
    val jsonObject = JSONObject(gson.toJson(event))
    jsonObject.put("v", "v1")

    val bytes = jsonObject.toString().toByteArray(charset("UTF-8"))

    val output = ByteArray(bytes.size * 4)
    val compressor =
      Deflater().apply {
        setInput(bytes)
        finish()
      }

    val compressedBytes = compressor.deflate(output)
    compressor.end()
    val finalBytes = output.copyOfRange(0, compressedBytes)

    // Each compressed byte becomes one character of the packed string.
    val serialized = String(finalBytes, StandardCharsets.ISO_8859_1)

    // JSON-encoding quotes and escapes the Latin-1 text so it can be embedded in a JSON payload.
    return gson.toJson(serialized)
  }
}
