/*
 * Tests the drawable helpers getDrawableColor, getCornerRadii and getPadding, and
 * Bitmap.encodeToBase64, on real drawables. Each assertion feeds in one kind of drawable,
 * including wrappers, layers and ripples, and checks the value or the null that comes back.
 */
package app

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.util.Base64
import app.drawable.LoggerWrapper
import app.geometry.CornerRadii
import app.util.encodeToBase64
import app.util.getCornerRadii
import app.util.getDrawableColor
import app.util.getPadding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawableTest {
    private val logger = LoggerWrapper(TestLogger())

    /**
     * A solid GradientDrawable; an alpha of 0 makes it fully transparent.
     */
    private fun solid(color: Int, alpha: Int = 255) = GradientDrawable().apply { setColor(color); this.alpha = alpha }

    /**
     * A gray ripple with optional content and a red mask; a radius of -1 is
     * RippleDrawable.RADIUS_AUTO.
     */
    private fun ripple(radius: Int, content: Drawable? = null) =
        RippleDrawable(ColorStateList.valueOf(Color.GRAY), content, ColorDrawable(Color.RED)).apply { this.radius = radius }

    @Test
    fun colourOfEachDrawableKind() {
        assertEquals(Color.RED, ColorDrawable(Color.RED).getDrawableColor())
        // With a colour array the result is opaque red, even though the first stop is
        // half-transparent red.
        assertEquals(Color.RED, GradientDrawable().apply { colors = intArrayOf(0x80FF0000.toInt(), Color.BLUE) }.getDrawableColor())
        // The drawable's alpha goes into the colour: 128 over blue gives argb(128, 0, 0, 255).
        assertEquals(Color.argb(128, 0, 0, 255), solid(Color.BLUE, 128).getDrawableColor())
        assertNull(solid(Color.BLUE, 0).getDrawableColor())
        assertEquals(Color.BLUE, InsetDrawable(ColorDrawable(Color.BLUE), 1).getDrawableColor())
        // The transparent first layer is passed over and the next layer's green is returned.
        assertEquals(Color.GREEN, LayerDrawable(arrayOf(solid(Color.BLUE, 0), ColorDrawable(Color.GREEN))).getDrawableColor())
        assertEquals(Color.GREEN, ripple(-1, ColorDrawable(Color.GREEN)).getDrawableColor())
        // Without content a ripple has no colour; its red mask is not used.
        assertNull(ripple(-1).getDrawableColor())
        assertNull(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).let { android.graphics.drawable.BitmapDrawable(null, it) }.getDrawableColor())
    }

    @Test
    fun cornerRadiiPerCorner() {
        // The eight values are x and y for four corners; the x values 1, 2, 3 and 4 go into left,
        // top, right and bottom in that order.
        val corners = GradientDrawable().apply { cornerRadii = floatArrayOf(1f, 1f, 2f, 2f, 3f, 3f, 4f, 4f) }
        assertEquals(CornerRadii(1, 2, 3, 4), corners.getCornerRadii(logger))
        assertEquals(CornerRadii(5, 5, 5, 5), GradientDrawable().apply { cornerRadius = 5f }.getCornerRadii(logger))
        assertNull(GradientDrawable().getCornerRadii(logger))
        // A ripple with the auto radius reports 10 on every corner; a radius of 0 gives null and 7
        // gives 7.
        assertEquals(CornerRadii(10, 10, 10, 10), ripple(-1).getCornerRadii(logger))
        assertNull(ripple(0).getCornerRadii(logger))
        assertEquals(CornerRadii(7, 7, 7, 7), ripple(7).getCornerRadii(logger))
        assertNull(ColorDrawable(Color.RED).getCornerRadii(logger))
    }

    @Test
    fun paddingOfInsetAndRippleDrawables() {
        val padded = GradientDrawable().apply { setPadding(1, 2, 3, 4) }
        // The wrapped drawable's padding is returned, not the inset of 9.
        assertEquals(Rect(1, 2, 3, 4), InsetDrawable(padded, 9).getPadding())
        assertEquals(Rect(1, 2, 3, 4), ripple(-1, padded).getPadding())
        // A drawable that wraps nothing reports null, even with padding set.
        assertNull(padded.getPadding())
    }

    @Test
    fun encodesBitmapsAsOneLineWebp() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val bytes = Base64.decode(bitmap.encodeToBase64(), Base64.DEFAULT)
        // In a WebP file, bytes 8 to 11 spell WEBP after the RIFF header.
        assertEquals("WEBP", String(bytes, 8, 4))
        // The Base64 text must fit on one line.
        assertFalse(bitmap.encodeToBase64()!!.contains("\n"))
        bitmap.recycle()
        // A recycled bitmap encodes to null.
        assertNull(bitmap.encodeToBase64())
    }
}
