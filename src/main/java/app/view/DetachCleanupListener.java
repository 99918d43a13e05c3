/*
 * Attach-state listener that, on detach, unregisters itself from view and removes trackedView from
 * the shared ViewCaches.attachedViews set. Attach events do nothing.
 */
package app.view;

import android.view.View;
import android.view.View.OnAttachStateChangeListener;

public final class DetachCleanupListener implements OnAttachStateChangeListener {
    public final View view;
    public final View trackedView;

    public DetachCleanupListener(View view, View trackedView) {
        this.view = view;
        this.trackedView = trackedView;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Not used here
    }
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Because the listener removes itself, the cleanup runs at most once per registration.
        this.view.removeOnAttachStateChangeListener(this);
        ViewCaches.attachedViews.remove(trackedView);
    }
}
