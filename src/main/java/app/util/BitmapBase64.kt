/*
 * Compresses a bitmap to WebP and returns single-line Base64, or null for an empty or recycled
 * bitmap.
 */
package app.util

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream

internal fun Bitmap.encodeToBase64(): String? {
    if (width <= 0 || height <= 0 || isRecycled) return null

    return ByteArrayOutputStream(allocationByteCount).use { outputStream ->
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSLESS
        } else {
            Bitmap.CompressFormat.WEBP
        }

        compress(format, 50, outputStream)

        return@use Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }
}
