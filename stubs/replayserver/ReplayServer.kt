// Stand-in for the replay server, which is not ours: a small working replacement on 127.0.0.1
// that checks and keeps each posted batch, unpacks packed events and prints what it got.
package replayserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.Inflater

class ReplayServer(port: Int) {
    class Batch(val apiKey: String, val sessionId: Long, val sequence: Int, val events: List<JsonElement>, val diagnostics: JsonElement?)

    val batches = CopyOnWriteArrayList<Batch>()
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it, handle(it)) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange): Int {
        if (exchange.requestMethod != "POST") return 405
        val apiKey = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        if (apiKey.isNullOrEmpty()) return 401
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val sessionId = query["session_id"]?.toLongOrNull()
        val sequence = query["seq_number"]?.toIntOrNull()
        if (query["device_id"].isNullOrEmpty() || sessionId == null || sequence == null) return 400
        val body = runCatching { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject }.getOrNull()
        val events = body?.get("events")?.takeIf { it.isJsonArray } ?: return 400
        val batch = Batch(apiKey, sessionId, sequence, events.asJsonArray.map(::unpack), body.get("diagnostics"))
        batches += batch
        println("session $sessionId sequence $sequence: ${batch.events.size} events")
        batch.events.forEach { println(gson.toJson(it)) }
        return 200
    }

    // A packed event is a JSON string whose characters are the bytes of its deflated JSON.
    private fun unpack(event: JsonElement): JsonElement {
        if (!event.isJsonPrimitive) return event
        val inflater = Inflater().apply { setInput(event.asString.toByteArray(Charsets.ISO_8859_1)) }
        val out = java.io.ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!inflater.finished()) {
            val count = inflater.inflate(buffer)
            if (count == 0 && inflater.needsInput()) break
            out.write(buffer, 0, count)
        }
        return JsonParser.parseString(out.toString("UTF-8"))
    }

    private fun answer(exchange: HttpExchange, code: Int) {
        val bytes = (if (code == 200) "{}" else "{\"error\":$code}").toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ReplayServer(args.firstOrNull()?.toInt() ?: 8765)
            println("Replay server stand-in on http://127.0.0.1:${server.port}/")
        }
    }
}
