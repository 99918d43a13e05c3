/*
 * Lazily builds a log line containing the meta event, serialized with the replay's own Gson
 * instance.
 */
package app.replay

import app.event.MetaEvent
import com.amplitude.android.sessionreplay.SessionReplay

internal class MetaEventMessage(
  val replay: SessionReplay,
  val metaEvent: MetaEvent,
) : () -> String {
  override fun invoke(): String = "Created meta event ${replay.gson.toJson(metaEvent)}"
}
