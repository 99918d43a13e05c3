/*
 * Base for session events carrying a type, timestamp, payload and sequence id, which Gson writes
 * under those names. A static lastSeqId, reached through plain getters and setters, backs
 * SessionSeqCounter.
 */
package app.event;

import com.google.gson.annotations.SerializedName;

public abstract class SessionEvent {

    @SerializedName("type")
    private final int type;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("data")
    private final Object data;

    /**
     * Stored as a long, while the shared counter that feeds sequence numbers is an int.
     */
    @SerializedName("seqId")
    private final long seqId;

    public SessionEvent(int type, long timestamp, Object data, long seqId) {
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
        this.seqId = seqId;
    }

    public static final SessionSeqCounter counter = new SessionSeqCounter();


    /**
     * The last sequence id that SessionSeqCounter handed out; it starts at 5000.
     */
    private static int lastSeqId;

    /**
     * SessionSeqCounter.next() reads the value through this getter and setter pair and then bumps
     * it.
     */
    public static final void setLastSeqId(int value) { lastSeqId = value; }
    public static final int getLastSeqId() { return lastSeqId; }

    static {
        lastSeqId = 5000;
    }
}
