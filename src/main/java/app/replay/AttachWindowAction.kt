/*
 * Function object that attaches session replay to a given view, inside the window captured at
 * construction.
 */
package app.replay

import android.view.View
import android.view.Window
import com.amplitude.android.sessionreplay.SessionReplay

internal class AttachWindowAction(
  private val replay: SessionReplay,
  private val window: Window,
) : (View) -> Unit {
  override fun invoke(view: View) {
    replay.attachToView(view, window)
  }
}
