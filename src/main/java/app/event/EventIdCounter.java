/*
 * Hands out rising event ids by incrementing EventBase's shared last id.
 */
package app.event;

public final class EventIdCounter {

    public static int next() {
        EventBase.setLastId(EventBase.getLastId() + 1);
        return EventBase.getLastId();
    }

}
