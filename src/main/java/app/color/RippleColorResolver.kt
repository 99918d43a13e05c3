/*
 * Returns the first non-null color among a RippleDrawable's layers in index order, skipping the
 * layer whose id is android.R.id.mask.
 */
package app.color

import android.graphics.drawable.RippleDrawable
import android.os.Build
import app.util.getDrawableColor

internal object RippleColorResolver {
  fun resolveColor(drawable: RippleDrawable): Int? {
    val maskIndex =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Below API 23 the index is -1, so no layer is skipped.
        drawable.findIndexByLayerId(android.R.id.mask)
      } else {
        -1
      }

    val count = drawable.numberOfLayers
    for (i in 0 until count) {
      if (i == maskIndex) continue
      val child = drawable.getDrawable(i)!!
      val c = child.getDrawableColor()
      if (c != null) return c
    }
    return null
  }
}
