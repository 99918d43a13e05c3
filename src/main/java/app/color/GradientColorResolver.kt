/*
 * Derives one representative color from a GradientDrawable, either from its gradient colors or
 * from its fill paint. The fill paint is a private field read through reflection.
 */
package app.color

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import java.lang.reflect.Field

internal object GradientColorResolver {
  /**
   * This is null when the field cannot be found or made accessible, and then the fill paint
   * fallback is skipped.
   */
  private val fillPaintField: Field? =
    runCatching {
      GradientDrawable::class.java.getDeclaredField("mFillPaint").apply {
        isAccessible = true
      }
    }.getOrNull()

  fun resolveColor(drawable: GradientDrawable): Int? {
    // On API 24 and up with gradient colors present, the first gradient color is returned with its
    // alpha forced opaque.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && drawable.colors != null) {
      val colors = drawable.colors
      return if (colors != null && colors.isNotEmpty()) {
        removeAlpha(colors[0])
      } else {
        // An empty colors array falls back to the solid color state, where white counts as no
        // color. In that case the method returns without consulting the fill paint.
        drawable.color?.defaultColor?.takeIf { it != Color.WHITE }
      }
    }
    // Below API 24, or without gradient colors, fall back to the color of the fill paint.
    if (fillPaintField != null) {
      val paint = fillPaintField.get(drawable) as? Paint
      if (paint != null) {
        val color = paint.color
        // Scales the paint alpha by the drawable alpha, e.g. 128 * 255 / 255 = 128 and 128 * 0 /
        // 255 = 0, which yields null.
        val alpha = paint.alpha * drawable.alpha / 255
        return if (alpha != 0) {
          Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        } else {
          null
        }
      }
    }
    return null
  }

  private fun removeAlpha(color: Int): Int = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
}
