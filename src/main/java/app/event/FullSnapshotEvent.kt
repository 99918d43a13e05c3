package app.event

/**
 * An rrweb full snapshot (type 2) whose data is the captured view tree.
 */
class FullSnapshotEvent(root: ViewElementNode, timestamp: Long, seqId: Long) :
    SessionEvent(2, timestamp, root, seqId)
