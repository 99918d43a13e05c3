package app.event;

import com.google.gson.annotations.SerializedName;

public abstract class EventBase {

    @SerializedName("id")
    private final int id;

    @SerializedName("type")
    private final int type;

    public EventBase(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public static final EventIdCounter counter = new EventIdCounter();

    private static int defaultId;

    public static final void setDefaultId(int value) { defaultId = value; }
    public static final int getDefaultId() { return defaultId; }

    static {
        // Ids handed out by EventIdCounter start after this value, at 10.
        defaultId = 9;
    }

    public final int getId() { return this.id; }

}
