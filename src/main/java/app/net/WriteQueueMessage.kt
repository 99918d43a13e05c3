/*
 * Carries one write-queue item, where a null event means a flush request.
 */
package app.net

import app.event.SessionEvent

data class WriteQueueMessage(val type: MessageType, val data: SessionEvent?)
