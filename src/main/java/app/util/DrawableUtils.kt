/*
 * Reads a drawable's color, padding and corner radii by dispatching on its concrete type. Colors
 * come directly from ColorDrawable, from resolver objects for ripple, gradient and layer
 * drawables, and by recursion into an InsetDrawable's inner drawable. Padding is reported only for
 * inset and ripple drawables, and corner radii only for gradient and ripple ones. Every other type
 * gives null.
 */
package app.util

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import app.color.GradientColorResolver
import app.color.LayerColorResolver
import app.color.RippleColorResolver
import app.drawable.LoggerWrapper
import app.geometry.CornerRadii

internal fun Drawable.getDrawableColor(): Int? =
    when (val drawable = this) {
        is ColorDrawable -> drawable.color

        is RippleDrawable -> {
            // This branch must stay above the LayerDrawable one, since when takes the first
            // matching type and a ripple would otherwise go straight to the layer resolver.
            if (drawable.numberOfLayers > 0) {
                RippleColorResolver.resolveColor(drawable)
            } else {
                // a RippleDrawable is also a LayerDrawable
                LayerColorResolver.resolveColor(drawable)
            }
        }

        is InsetDrawable -> drawable.drawable?.getDrawableColor()

        is GradientDrawable -> {
            GradientColorResolver.resolveColor(drawable)
        }

        is LayerDrawable -> LayerColorResolver.resolveColor(drawable)

        else -> null
    }

internal fun Drawable.getPadding(): Rect? {
    val rect = Rect()
    return when (val drawable = this) {
        is InsetDrawable -> {
            // The inner drawable writes its padding into rect; a null inner drawable leaves rect
            // at all zeros, which is still returned rather than null.
            drawable.drawable?.getPadding(rect)
            rect
        }

        is RippleDrawable -> {
            drawable.getPadding(rect)
            rect
        }

        else -> null
    }
}

internal fun Drawable.getCornerRadii(logger: LoggerWrapper): CornerRadii? =
    when (val drawable = this) {
        is GradientDrawable -> {
            val cornerRadii =
                try {
                    // The array holds an x, y pair per corner (top-left, top-right, bottom-right,
                    // bottom-left) and each corner's x is used; an array shorter than eight throws
                    // and is logged, then the single radius applies.
                    drawable.cornerRadii?.let {
                        CornerRadii(
                            it[0].toInt(),
                            it[2].toInt(),
                            it[4].toInt(),
                            it[6].toInt(),
                        )
                    }
                } catch (exc: Exception) {
                    logger.error("Error getting cornerRadii.")
                    null
                }
                    ?: run {
                        // This is the fallback when the per-corner array is null or failed: a
                        // uniform radius is truncated and applied to all corners, so 8.7f gives 8
                        // on each. The test uses the float, so 0.5f gives four zeros rather than
                        // null.
                        val radius = drawable.cornerRadius.toInt()
                        if (drawable.cornerRadius > 0f) {
                            CornerRadii(
                                radius,
                                radius,
                                radius,
                                radius,
                            )
                        } else {
                            null
                        }
                    }

            cornerRadii
        }

        is RippleDrawable -> {

            when {
                // -1 is the platform's automatic ripple radius and maps to a fixed 10 on every
                // corner; 0 means no radii, and any other value is used on all four corners.
                drawable.radius == -1 -> {
                    val radius = 10
                    CornerRadii(radius, radius, radius, radius)
                }
                drawable.radius == 0 -> null
                else -> CornerRadii(
                    drawable.radius,
                    drawable.radius,
                    drawable.radius,
                    drawable.radius,
                )
            }
        }

        else -> {
            null
        }
    }
