/*
 * Shared static caches: two LRU caches keyed by Integer, each capped at 1000 entries, and a set of
 * views.
 */
package app.view;

import android.view.View;

import androidx.collection.LruCache;

import app.drawable.ViewSnapshot;

import java.util.HashSet;

public abstract class ViewCaches {

    public static final LruCache<Integer, ViewInfo> viewInfoCache = new LruCache<>(1000);
    public static final LruCache<Integer, ViewSnapshot> snapshotCache = new LruCache<>(1000);

    /**
     * Here 1000 is only the initial capacity, not a limit; DetachCleanupListener removes views
     * when they detach.
     */
    public static final HashSet<View> attachedViews = new HashSet<>(1000);
}
