/*
 * Sets up reflective access to Compose UI internals, and only when ReflectionCache reports Compose
 * as available. It looks up the background element fields, the compose view's root field and the
 * canvas's internal field. It stores the Canvas and LayoutNode classes in ReflectionCache, then
 * looks up three LayoutNode methods. Any exception stops the sequence and is printed, so cache
 * entries set before the failure stay set.
 */
package app.compose

import app.drawable.LoggerWrapper
import app.replay.AndroidViewSnapshot
import com.amplitude.android.sessionreplay.filter.ViewFilter

internal class ComposeReflector(
    androidViewSnapshot: AndroidViewSnapshot,
    private val logger: LoggerWrapper,
    private val viewFilter: ViewFilter?,
) {
    fun initComposeReflection() {
        if (!ReflectionCache.isAvailable) {
            logger.warn("Compose is not available.")
            return
        }
        if (ReflectionCache.isAvailable) {
            try {
                // make fields accessible
                makeBackgroundFieldAccessible("color")
                makeBackgroundFieldAccessible("alpha")
                val composeViewClass = Class.forName("androidx.compose.ui.platform.AndroidComposeView")
                composeViewClass.getDeclaredField("root").also { field ->
                    field.isAccessible = true
                }
                val androidCanvasClass = Class.forName("androidx.compose.ui.graphics.AndroidCanvas")
                androidCanvasClass.getDeclaredField("internalCanvas").also { field ->
                    field.isAccessible = true
                }
                // Both classes must be cached before the lookups below, which read them back from
                // ReflectionCache; the draw lookup uses canvasClass as its parameter type.
                ReflectionCache.canvasClass = Class.forName("androidx.compose.ui.graphics.Canvas")
                ReflectionCache.layoutNodeClass = Class.forName("androidx.compose.ui.node.LayoutNode")

                makeMethodAccessible(ReflectionCache.layoutNodeClass, "getMeasurePolicy")
                makeMethodAccessible(ReflectionCache.layoutNodeClass, "getZSortedChildren")
                makeMethodAccessible(ReflectionCache.layoutNodeClass, "draw\$ui_release", ReflectionCache.canvasClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
