package app.drawable

import app.event.ViewElementNode

object TreeDiffer {
    /**
     * Returns added, removed and changed nodes in that order, matching siblings by diffKey with a
     * longest common subsequence and recursing into matched pairs.
     */
    fun diff(oldItems: List<ViewElementNode>, newItems: List<ViewElementNode>): Triple<List<ViewElementNode>, List<ViewElementNode>, List<Pair<ViewElementNode, ViewElementNode>>> {
        val removed: MutableList<ViewElementNode> = mutableListOf()
        val added: MutableList<ViewElementNode> = mutableListOf()
        val changed: MutableList<Pair<ViewElementNode, ViewElementNode>> = mutableListOf()

        // Longest Common Subsequence for the current level
        val oldIds = oldItems.map { it.diffKey() }
        val newIds = newItems.map { it.diffKey() }

        val m = oldIds.size
        val n = newIds.size
        // dp[i][j] holds the common subsequence length of the first i old keys and first j new
        // keys; for 3 old and 2 new keys the table is 4 by 3.
        val dp = Array(m + 1) { IntArray(n + 1) }

        // Fill the DP table to find LCS
        for (i in 0 until m) {
            for (j in 0 until n) {
                if (oldIds[i] == newIds[j]) {
                    dp[i + 1][j + 1] = dp[i][j] + 1
                } else {
                    dp[i + 1][j + 1] = maxOf(dp[i][j + 1], dp[i + 1][j])
                }
            }
        }

        // Backtrack to find which items are common, added, or removed
        var i = m - 1
        var j = n - 1
        while (i >= 0 || j >= 0) {
            // Walks back from the end of both lists, so each result list is built in reverse
            // sibling order.
            if (i >= 0 && j >= 0 && oldIds[i] == newIds[j]) {
                // Item is common (or modified). Check for changes and recurse.
                if (oldItems[i] != newItems[j]) {
                    changed.add(oldItems[i] to newItems[j])
                }

                // Recursively check the children of common nodes
                val (childAdd, childRem, childChg) = diff(
                    oldItems[i].children ?: emptyList(),
                    newItems[j].children ?: emptyList()
                )
                added.addAll(childAdd)
                removed.addAll(childRem)
                changed.addAll(childChg)

                i--
                j--
            } else if (j >= 0 && (i < 0 || dp[i + 1][j] >= dp[i][j + 1])) {
                // Item was added in the new list. Add it and all its descendants.
                added.addAll(flatten(newItems[j]))
                j--
            } else {
                // Item was removed from the old list. Add it and all its descendants.
                removed.addAll(flatten(oldItems[i]))
                i--
            }
        }

        return Triple(added, removed, changed)
    }

    /**
     * Pre-order list of root and all descendants; a null children list counts as no children.
     */
    fun flatten(root: ViewElementNode): List<ViewElementNode> {
        val result = mutableListOf(root)
        root.children?.forEach { child ->
            result.addAll(flatten(child))
        }
        return result
    }
}
