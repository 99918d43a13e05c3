/*
 * Checks TreeDiffer.diff on small ViewElementNode trees built by node(), which varies only id,
 * width and children, so any change the differ reports comes from width. diff returns lists of
 * added nodes, removed nodes and changed old/new pairs. flatten is expected to list nodes parent
 * first, with children in order.
 */
package app

import app.drawable.DrawableEntry
import app.drawable.TreeDiffer
import app.event.ViewElementNode
import org.junit.Assert.assertEquals
import org.junit.Test

class TreeDifferTest {
    /**
     * Children are inserted at their argument positions, so their order in the call is their
     * sibling order.
     */
    private fun node(id: Int, width: Int = 1, vararg children: ViewElementNode) =
        ViewElementNode(id, "View", null, 0, 0, 0f, width, 1, DrawableEntry(null, null, 0)).apply {
            children.forEachIndexed { index, child -> insertChild(child, index) }
        }

    private fun ids(nodes: List<ViewElementNode>) = nodes.map { it.id }

    @Test
    fun unchangedTreesGiveThreeEmptyLists() {
        val (added, removed, changed) = TreeDiffer.diff(listOf(node(1, 1, node(2))), listOf(node(1, 1, node(2))))
        assertEquals(Triple(emptyList<Int>(), emptyList<Int>(), 0), Triple(ids(added), ids(removed), changed.size))
    }

    @Test
    fun findsInsertionsRemovalsAndChangesUnderMatchedParents() {
        val old = node(1, 1, node(2), node(3, 1, node(4)), node(5))
        // Node 3 with child 4 is replaced by node 6 with child 7 under the same parent, and node 2
        // keeps its id but widens to 9. The test expects both subtrees in pre-order and node 2
        // paired old to new.
        val new = node(1, 1, node(2, 9), node(6, 1, node(7)), node(5))
        val (added, removed, changed) = TreeDiffer.diff(listOf(old), listOf(new))
        assertEquals(listOf(6, 7), ids(added))
        assertEquals(listOf(3, 4), ids(removed))
        assertEquals(listOf(2 to 2), changed.map { it.first.id to it.second.id })
        assertEquals(9, changed.single().second.width)
    }

    @Test
    fun flattensPreOrder() {
        assertEquals(listOf(1, 2, 3, 4), ids(TreeDiffer.flatten(node(1, 1, node(2, 1, node(3)), node(4)))))
    }
}
