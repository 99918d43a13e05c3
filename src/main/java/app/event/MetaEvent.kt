package app.event

/**
 * An rrweb meta event (type 4) with the window's size.
 */
class MetaEvent(width: Int, height: Int, timestamp: Long, seqId: Long) :
    SessionEvent(4, timestamp, mapOf("width" to width, "height" to height), seqId)
