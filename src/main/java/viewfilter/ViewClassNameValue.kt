/*
 * Gives the node's class name as the value to filter on; the view is ignored.
 */
package viewfilter

import android.view.View
import app.event.ViewElementNode

object ViewClassNameValue : (ViewElementNode, View?) -> String? {
    override fun invoke(node: ViewElementNode, view: View?): String = node.viewClassName
}
