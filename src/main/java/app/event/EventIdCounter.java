package app.event;

public final class EventIdCounter {

    /**
     * Increments first and then reads, so the first call returns 10; the two steps are not atomic.
     */
    public static int next() {
        EventBase.setDefaultId(EventBase.getDefaultId() + 1);
        return EventBase.getDefaultId();
    }

}
