/*
 * Tracks per-view listener state. detachFromView drops the view from pendingViews and removes any
 * listeners registered for it from the view tree observer and the window's touch interceptors. It
 * then forgets the view.
 */
package app.ui

import android.view.View
import android.view.Window
import app.event.ViewElementNode
import curtains.touchEventInterceptors
import java.util.ArrayList
import java.util.HashMap

class WindowListenerRegistry {
  var started = false
  var paused = false
  var lastSnapshot: ViewElementNode? = null
  val pendingViews = ArrayList<View>()
  val listenersByView = HashMap<View, ViewListeners>()

  fun detachFromView(
    view: View,
    window: Window,
  ) {
    pendingViews.remove(view)
    // A view without registered listeners is only removed from pendingViews.
    listenersByView[view]?.let { listeners ->
      view.viewTreeObserver.removeOnPreDrawListener(listeners.drawListener)
      view.viewTreeObserver.removeOnGlobalLayoutListener(listeners.layoutListener)
      val interceptors = window.touchEventInterceptors
      interceptors.remove(listeners.touchListener)
      listenersByView.remove(view)
    }
  }
}
