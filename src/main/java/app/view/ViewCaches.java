package app.view;

import androidx.collection.LruCache;

import java.util.HashSet;

public abstract class ViewCaches {

    /**
     * Both caches hold at most 1000 entries each, evicting the least recently used.
     */
    public static final LruCache primaryCache = new LruCache(1000);
    public static final LruCache secondaryCache = new LruCache(1000);

    /**
     * Initial capacity only; the set can grow past 1000 entries.
     */
    public static final HashSet attachedViews = new HashSet<>(1000);
}
