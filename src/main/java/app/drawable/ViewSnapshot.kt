/*
 * Captures a view's look at construction time. View groups only keep a reference to their
 * background drawable. Other views are recorded into a Picture sized to the view, either drawn
 * normally or, when masked, replaced by a black rounded rectangle. Width, height, the content id
 * and the dirty flag let callers decide whether a cached snapshot is still current.
 */
package app.drawable

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.util.isMasked

class ViewSnapshot(
    view: View,
    val snapshotId: Int,
    var dirty: Boolean
) {
    val width: Int = view.width
    val height: Int = view.height

    var picture: Picture? = null
    var background: Drawable? = null
    var label: String? = null
    val shadowRatio: Float = shadowRatioFor(view)

    init {
        val masked = view.isMasked()

        if (view is ViewGroup) {
            // Groups with a zero width or height keep no background.
            if (view.background != null && view.width > 0 && view.height > 0) {
                this.background = view.background
            }
        } else {
            this.picture = Picture()
            val canvas = this.picture!!.beginRecording(this.width, this.height)
            if (masked) {
                // The mask is inset 4px on each side with 10px corners; e.g. a 100x40 view gets a
                // rectangle from (4,4) to (96,36).
                val inset = 4f
                val radius = 10f
                canvas.drawRoundRect(
                    inset,
                    inset,
                    this.width - inset,
                    this.height - inset,
                    radius,
                    radius,
                    maskPaint
                )
            } else {
                view.draw(canvas)
            }
            this.picture!!.endRecording()
        }

        label = null
    }


    companion object {
        private val maskPaint = Paint().apply {
            this.color = Color.BLACK
        }


        private fun shadowRatioFor(view: View): Float {
            // Groups and image views get half the shadow ratio given to other views.
            if (view is ViewGroup || view is ImageView) {
                return 0.25f
            }
            return 0.5f
        }
    }
}
