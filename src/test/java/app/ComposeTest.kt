/*
 * Tests the mask modifiers: each adds a MaskModifierElement with its mode in chain order, and each
 * shows one inspector property. create and update put the element's mode on the node. It also
 * checks that AndroidViewSnapshot sets up Compose reflection without printing when Compose is
 * present, and logs one line when it is not.
 */
package app

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo
import app.compose.MaskModifierElement
import app.compose.ReflectionCache
import app.compose.makeMethodAccessible
import app.drawable.LoggerWrapper
import app.replay.AndroidViewSnapshot
import com.amplitude.android.sessionreplay.compose.ampBitmap
import com.amplitude.android.sessionreplay.compose.ampBlock
import com.amplitude.android.sessionreplay.compose.ampMask
import com.amplitude.android.sessionreplay.compose.ampUnmask
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeTest {
    @Test
    fun modifiersChainTheMaskElementWithItsMode() {
        val modes = Modifier.ampMask().ampUnmask().ampBlock().ampBitmap()
            .foldIn(listOf<String>()) { modes, element -> modes + (element as MaskModifierElement).mode }
        assertEquals(listOf("amp-mask", "amp-unmask", "amp-block", "amp-bitmap"), modes)
        val info = InspectorInfo()
        // inspectableProperties is declared within the element, so it is called in its scope.
        with(Modifier.ampMask() as MaskModifierElement) { info.inspectableProperties() }
        assertEquals(listOf("ampMask" to "amp-mask"), info.properties.map { it.name to it.value }.toList())
    }

    @Test
    fun theNodeIsCreatedAndUpdatedWithTheMode() {
        val node = MaskModifierElement("amp-mask").create()
        assertEquals("amp-mask", node.mode)
        // An update from a different element rewrites the existing node's mode instead of making a
        // new node.
        MaskModifierElement("amp-block").update(node)
        assertEquals("amp-block", node.mode)
    }

    @Test
    fun reflectionIsSetUpWithComposeAndWarnsWithout() {
        // stderr is captured to show that setup prints nothing there.
        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err))
        try {
            AndroidViewSnapshot(LoggerWrapper(TestLogger()), null, null)
        } finally {
            System.setErr(stderr)
        }
        assertEquals("", err.toString())
        assertEquals("androidx.compose.ui.node.LayoutNode", ReflectionCache.layoutNodeClass.name)
        assertTrue(makeMethodAccessible(ReflectionCache.layoutNodeClass, "getZSortedChildren").isAccessible)
        val logger = TestLogger()
        // The flag is shared, so finally restores it even if construction throws, and later tests
        // still see Compose as available.
        ReflectionCache.isAvailable = false
        try {
            AndroidViewSnapshot(LoggerWrapper(logger), null, null)
        } finally {
            ReflectionCache.isAvailable = true
        }
        // Exactly one line is expected, so no other setup message is logged without Compose.
        assertEquals(listOf("Compose is not available."), logger.lines)
    }
}
