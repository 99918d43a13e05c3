/*
 * Predicate over a view-tree node paired with its Android View, combinable through the infix or.
 */
package com.amplitude.android.sessionreplay.filter

import android.view.View
import app.event.ViewElementNode

interface ViewFilter {
    fun matches(
        mobileViewNode: ViewElementNode,
        view: View,
    ): Boolean

    /**
     * Short-circuits: other is consulted only when this filter returns false.
     */
    infix fun or(other: ViewFilter): ViewFilter =
        object : ViewFilter {
            override fun matches(mobileViewNode: ViewElementNode, view: View) =
                this@ViewFilter.matches(mobileViewNode, view) || other.matches(mobileViewNode, view)
        }
}
