/*
 * Immutable pointer event that Gson serializes as seven named fields: id, type, x, y, source,
 * pointerType and a positions list. The constructor stores its arguments as given, and a static
 * defaults instance hangs off the class.
 */
package app.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PointerEvent {

    @SerializedName("id")
    private final int id;

    @SerializedName("type")
    private final int type;

    @SerializedName("x")
    private final int x;

    @SerializedName("y")
    private final int y;

    @SerializedName("source")
    private final int source;

    @SerializedName("pointerType")
    private final int pointerType;

    @SerializedName("positions")
    private final List<Object> positions;

    public PointerEvent(int id, int type, int x, int y, int source, int pointerType, List positions) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.y = y;
        this.source = source;
        this.pointerType = pointerType;
        // The caller's list is kept by reference, so later changes to it appear in what Gson
        // writes.
        this.positions = positions;
    }

    public static final PointerDefaults defaults = new PointerDefaults();

}
