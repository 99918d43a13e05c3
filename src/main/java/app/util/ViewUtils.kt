/*
 * Decides masking from a view's string tag and turns a view into a ViewElementNode with screen
 * position, size and a weak reference to its anchor.
 */
package app.util

import android.view.View
import android.widget.EditText
import app.drawable.DrawableEntry
import app.event.ViewElementNode
import app.view.ViewInfo
import java.lang.ref.WeakReference

internal fun View.hasTagContaining(tag: String): Boolean {
    val viewTag = this.tag as? String
    // Only the tag is lowercased, not the argument, so callers pass lowercase text; a null or
    // non-string tag gives false.
    return viewTag?.lowercase()?.contains(tag) ?: false
}

internal fun View.isMasked(): Boolean {
    // An EditText is masked by default unless tagged amp-unmask; other views need a tag containing
    // amp-mask.
    if (this is EditText && !hasTagContaining("amp-unmask")) {
        return true
    }
    return hasTagContaining("amp-mask")
}

internal fun View.createNode(
    location: IntArray,
    viewStaticProperties: ViewInfo,
    anchorView: View,
): ViewElementNode {
    // This overwrites the caller's array, which must hold at least two ints; index 0 is x and
    // index 1 is y.
    getLocationOnScreen(location)
    val id = viewStaticProperties.id
    val resourceName = viewStaticProperties.resourceName
    val className = viewStaticProperties.className
    val left = location[0]
    val top = location[1]
    // z and the weak reference come from anchorView, while position and size come from this view.
    val z = anchorView.z
    val w = width
    val h = height
    val viewRef = WeakReference(anchorView)
    val viewDrawableState = DrawableEntry(viewRef, 0)
    return ViewElementNode(
        id = id,
        viewClassName = className,
        resourceName,
        absoluteLeft = left,
        absoluteTop = top,
        z = z,
        width = w,
        height = h,
        drawableEntry = viewDrawableState,
    )
}
