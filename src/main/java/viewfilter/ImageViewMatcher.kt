/*
 * Matches a view exactly when it is an ImageView or a subclass; the node is ignored.
 */
package viewfilter

import android.view.View
import android.widget.ImageView
import app.event.ViewElementNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

object ImageViewMatcher : ViewFilter {
    override fun matches(mobileViewNode: ViewElementNode, view: View): Boolean = view is ImageView
}
