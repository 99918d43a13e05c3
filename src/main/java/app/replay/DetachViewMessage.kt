/*
 * Lazily builds a detach log line that identifies the view by its identity hash.
 */
package app.replay

import android.view.View

internal class DetachViewMessage(val view: View) : () -> String {
  override fun invoke(): String = "[detachFromView] view=${System.identityHashCode(view)}"
}
