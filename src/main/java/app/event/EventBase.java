/*
 * Base for events that carry an id and a type, which Gson writes under those names. It also holds
 * the static last id that EventIdCounter advances.
 */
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

    private static int lastId;

    public static final void setLastId(int value) { lastId = value; }
    public static final int getLastId() { return lastId; }

    static {
        // Because this starts at 9, the first EventIdCounter.next() call returns 10.
        lastId = 9;
    }

    public final int getId() { return this.id; }

}
