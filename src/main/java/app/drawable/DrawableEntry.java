package app.drawable;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public final class DrawableEntry {

    public final transient Drawable drawable;
    public transient ViewSnapshot snapshot;
    public transient long elapsedMs;

    public DrawableEntry(Drawable drawable, ViewSnapshot snapshot, long elapsedMs) {
        this.drawable = drawable;
        this.snapshot = snapshot;
        this.elapsedMs = elapsedMs;
    }

    /**
     * Both arguments are ignored; the entry always starts with no drawable, no snapshot and
     * elapsedMs zero.
     */
    public DrawableEntry(WeakReference reference, int flags) {
        this(null, null, 0L);
    }
}
