/*
 * Bundles the three listeners registered for one view so they can be removed together.
 */
package app.ui

import android.view.ViewTreeObserver
import curtains.OnTouchEventListener

class ViewListeners(
  val drawListener: ViewTreeObserver.OnPreDrawListener,
  val layoutListener: ViewTreeObserver.OnGlobalLayoutListener,
  val touchListener: OnTouchEventListener,
)
