/*
 * A view filter that never matches, whatever the node or view.
 */
package viewfilter

import android.view.View
import app.event.ViewElementNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

object NoViewFilter : ViewFilter {
    override fun matches(mobileViewNode: ViewElementNode, view: View): Boolean = false
}
