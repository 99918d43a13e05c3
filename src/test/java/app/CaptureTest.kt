/*
 * Tests createSnapshot on a laid-out root that holds two texts around a gone view. The tests cover
 * which children are kept, how padding is reported, when per-view cache entries are reused or
 * renewed, and when the result is null. They also check the tag rules of isMasked.
 */
package app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.drawable.LoggerWrapper
import app.replay.AndroidViewSnapshot
import app.util.isMasked
import app.view.ViewCaches
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private val logger = TestLogger()
    /**
     * No diagnostics and no bitmap filter are passed.
     */
    private val snapshot = AndroidViewSnapshot(LoggerWrapper(logger), null, null)
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val first = TextView(activity).apply { text = "a"; setPadding(0, 2, 0, 0) }
    private val second = TextView(activity).apply { text = "b" }
    private val root = LinearLayout(activity).apply {
        addView(first)
        addView(View(context).apply { visibility = View.GONE })
        addView(second)
    }

    init {
        activity.setContentView(root)
        // Runs the pending layout so every child has a size before any capture.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The cache is keyed by the view's identity hash, the same value the node uses as its id.
     */
    private fun cached(view: View) = ViewCaches.snapshotCache.get(System.identityHashCode(view))

    @Test
    fun leavesOutHiddenAndNotLaidOutViewsAndKeepsOrderAndPadding() {
        // Added after layout and not idled, so this view is not laid out and must be skipped.
        root.addView(View(activity))
        val children = snapshot.createSnapshot(root)!!.children!!
        assertEquals(listOf(first, second).map { System.identityHashCode(it) }, children.map { it.id })
        // Only non-zero sides are reported: setPadding(0, 2, 0, 0) gives null, 2, null, null.
        assertEquals(listOf(null, 2, null, null), children[0].padding!!.let { listOf(it.left, it.top, it.right, it.bottom) })
        assertNull(children[1].padding)
        assertTrue(logger.lines.any { it.startsWith("View is not visible. Skipping.") })
        assertTrue(logger.lines.any { it.startsWith("View is not laid out. Skipping.") })
    }

    @Test
    fun masksEditTextUnlessUnmasked() {
        assertTrue(EditText(activity).isMasked())
        // The upper-case unmask tag still unmasks.
        assertFalse(EditText(activity).apply { tag = "AMP-UNMASK" }.isMasked())
        // A tag that holds the mask word among other text still masks.
        assertTrue(TextView(activity).apply { tag = "x amp-mask" }.isMasked())
        assertFalse(TextView(activity).isMasked())
    }

    @Test
    fun reusesCachedViewSnapshotsUntilTheViewChanges() {
        // The first passes drop the entry made while the view was still dirty from its layout.
        repeat(3) { snapshot.createSnapshot(root) }
        val kept = cached(first)
        snapshot.createSnapshot(root)
        // An unchanged view reuses its cache entry.
        assertSame(kept, cached(first))
        // After invalidate the next capture makes a new entry, and the node points to it.
        first.invalidate()
        val node = snapshot.createSnapshot(root)!!.children!![0]
        assertNotSame(kept, cached(first))
        assertSame(cached(first), node.drawableEntry!!.snapshot)
        // A size change also renews the entry, which then reports the new width of 5.
        first.layoutParams = LinearLayout.LayoutParams(5, 5)
        shadowOf(Looper.getMainLooper()).idle()
        snapshot.createSnapshot(root)
        assertEquals(5, cached(first)!!.width)
    }

    @Test
    fun givesNullForARootThatIsNotShown() {
        // A view never added to a window gives null, as does a null root.
        assertNull(snapshot.createSnapshot(TextView(activity)))
        assertNull(snapshot.createSnapshot(null))
        assertTrue(logger.lines.contains("[Snapshot.create] RootView is not visible"))
    }
}
