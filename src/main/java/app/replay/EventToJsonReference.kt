/*
 * Function object that delegates event-to-JSON conversion to the given SessionReplay's
 * eventToJson.
 */
package app.replay

import app.event.SessionEvent
import com.amplitude.android.sessionreplay.SessionReplay

internal class EventToJsonReference(val receiver: SessionReplay) : (SessionEvent) -> String {
  override fun invoke(event: SessionEvent): String = receiver.eventToJson(event)
}
