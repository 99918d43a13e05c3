/*
 * Posts one stored batch of replay events to the server; the pipeline's storage, scope,
 * dispatchers, logger and diagnostics are supplied through the constructor. postBatch takes the
 * session id and batch sequence from the batch file name and serializes a copy of the replay
 * diagnostics. It optionally logs the payload, then posts with the replay's key, device id,
 * package name and sample rate, and returns the response.
 */
package app.replay

import app.drawable.LoggerWrapper
import app.net.SimpleUrlResponse
import app.net.UploadPipeline
import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.SessionReplay
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class UploadTask(
  val replay: SessionReplay,
  storage: ReplayStorage,
  coroutineScope: CoroutineScope,
  networkIODispatcher: CoroutineDispatcher,
  storageIODispatcher: CoroutineDispatcher,
  uploadDispatcher: CoroutineDispatcher,
  logger: LoggerWrapper,
  diagnostics: Diagnostics,
) : UploadPipeline(
    storage = storage,
    scope = coroutineScope,
    networkDispatcher = networkIODispatcher,
    storageDispatcher = storageIODispatcher,
    retryDispatcher = uploadDispatcher,
    logger = logger,
    diagnostics = diagnostics,
  ) {
  override fun postBatch(
    dataItems: ArrayList<String>,
    fileName: String,
  ): SimpleUrlResponse {
    // The file name ends with "-<sessionId>-<batchSequence>".
    val segments = fileName.split("-")
    // Only the last two dash-separated parts are used, so dashes earlier in the name do no harm.
    // For example, "events-12345-3" gives session 12345 and sequence 3. A non-numeric part throws
    // NumberFormatException.
    val sessionId = segments[segments.size - 2].toLong()
    val batchSeq = segments[segments.size - 1].toInt()

    val replayDiagnostics = replay.diagnostics.copy()

    // A serialization failure is logged and replaced by an empty string, so the batch is still
    // posted.
    val serializedDiagnostics = try {
      replay.gson.toJson(replayDiagnostics)
    } catch (e: Throwable) {
      replay.getLogger()?.error("Error serializing diagnostics: $e")
      replay.getLogger()?.error(replayDiagnostics.toString())
      ""
    }

    replay.getLogger()?.debug("Uploading ${dataItems.size} rrweb events.")
    if (replay.internalOptions.logPayloads) {
      replay.getLogger()?.debug(replay.prettyGson.toJson(dataItems))
    }

    return replay.sessionReplayServer.post(
      serverUrl = replay.getServerUrl(replay.serverZone),
      amplitudeApiKey = replay.apiKey,
      amplitudeDeviceId = replay.deviceId,
      amplitudeSessionId = sessionId,
      batchSequence = batchSeq,
      events = dataItems,
      diagnostics = serializedDiagnostics,
      cookieValue = replay.context.packageName,
      library = replay.library,
      clientSampleRate = replay.sampleRate,
    )
  }
}
