package app.drawable;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public final class DrawableEntry {

    public final transient Drawable drawable;
    public transient ViewSnapshot target;
    public transient long lastUsed;

    public DrawableEntry(Drawable drawable, ViewSnapshot target, long lastUsed) {
        this.drawable = drawable;
        this.target = target;
        this.lastUsed = lastUsed;
    }

    /**
     * Both arguments are ignored; the entry always starts with no drawable, no target and lastUsed
     * zero.
     */
    public DrawableEntry(WeakReference reference, int flags) {
        this(null, null, 0L);
    }
}
