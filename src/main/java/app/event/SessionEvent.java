package app.event;

import com.google.gson.annotations.SerializedName;

public abstract class SessionEvent {

    @SerializedName("type")
    private final int type;

    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("data")
    private final Object data;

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
     * Starts at 5000 and, despite its name, also serves as the sequence counter bumped by
     * SessionSeqCounter.
     */
    private static int timeoutMillis;

    public static final void setTimeoutMillis(int value) { timeoutMillis = value; }
    public static final int getTimeoutMillis() { return timeoutMillis; }

    static {
        timeoutMillis = 5000;
    }
}
