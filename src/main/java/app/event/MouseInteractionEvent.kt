package app.event

/**
 * An rrweb incremental snapshot (type 3) whose data is one pointer's touch.
 */
class MouseInteractionEvent(pointerEvent: PointerEvent, timestamp: Long, id: Long) :
    SessionEvent(3, timestamp, pointerEvent, id)
