/*
 * Issues sequence ids by adding one to SessionEvent's lastSeqId, so the first call yields 5001.
 */
package app.event;

public final class SessionSeqCounter {

    public static int next() {
        SessionEvent.setLastSeqId(SessionEvent.getLastSeqId() + 1);
        return SessionEvent.getLastSeqId();
    }
}
