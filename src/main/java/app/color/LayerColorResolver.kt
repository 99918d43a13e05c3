/*
 * Returns the first non-null color among a LayerDrawable's layers, checked from index 0 upward, or
 * null when no layer yields one.
 */
package app.color

import android.graphics.drawable.LayerDrawable
import app.util.getDrawableColor

internal object LayerColorResolver {
  fun resolveColor(drawable: LayerDrawable): Int? {
    val layerCount = drawable.numberOfLayers
    for (i in 0 until layerCount) {
      val child = drawable.getDrawable(i)!!
      val layerColor = child.getDrawableColor()
      if (layerColor != null) return layerColor
    }
    return null
  }
}
