/*
 * Checks each ViewFilters filter against three fixed node/view pairs. They are a TextView node
 * with a resource name, an ImageView node backed by a real ImageView, and a MyButton node backed
 * by a plain View. matched() returns ids in list order, so the expectations also fix ordering.
 */
package app

import android.view.View
import android.widget.ImageView
import app.event.ViewElementNode
import com.amplitude.android.sessionreplay.filter.ViewFilter
import com.amplitude.android.sessionreplay.filter.ViewFilters
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewFiltersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val views = listOf(
        ViewElementNode(1, "TextView", "app:id/name", 0, 0, 0f, 1, 1) to View(context),
        ViewElementNode(2, "ImageView", null, 0, 0, 0f, 1, 1) to ImageView(context),
        ViewElementNode(3, "MyButton", null, 0, 0, 0f, 1, 1) to View(context),
    )

    private fun matched(filter: ViewFilter) = views.filter { (node, view) -> filter.matches(node, view) }.map { it.first.id }

    @Test
    fun eachFilterMatchesWhatItsNameSays() {
        assertEquals(emptyList<Int>(), matched(ViewFilters.NoFilter))
        assertEquals(listOf(1, 2, 3), matched(ViewFilters.AllFilter))
        // Only pair 2 has both an ImageView class name and an ImageView instance, so this line
        // does not show which of the two the filter checks.
        assertEquals(listOf(2), matched(ViewFilters.ImageViewFilter()))
        assertEquals(listOf(1, 3), matched(ViewFilters.ViewClassNameRegexListFilter(setOf("Text.*", ".*Button"))))
        // "Button" fails against MyButton, so the test expects a pattern to match the whole class
        // name, not just a part of it.
        assertEquals(emptyList<Int>(), matched(ViewFilters.ViewClassNameRegexListFilter(setOf("Button"))))
        // The lambda picks the field to test. Only node 1 has a resource name, and the null names
        // are expected not to match.
        assertEquals(listOf(1), matched(ViewFilters.RegexListFilter(setOf(".*name")) { node, _ -> node.resourceName }))
        // or combines filters as a union: id 2 from the image filter and id 1 from the class name
        // pattern.
        assertEquals(listOf(1, 2), matched(ViewFilters.ImageViewFilter() or ViewFilters.ViewClassNameRegexListFilter(setOf("TextView"))))
        assertEquals(emptyList<Int>(), matched(ViewFilters.NoFilter or ViewFilters.NoFilter))
    }
}
