/*
 * Function object that packs an event through the given EventSerializer.
 */
package app.replay

import app.event.SessionEvent

internal class PackReference(val receiver: EventSerializer) : (SessionEvent) -> String {
  override fun invoke(event: SessionEvent): String = receiver.pack(event)
}
