/*
 * Exposes preset filters and builds regex filters from a set of patterns plus a function that
 * extracts, from a node and optional View, the string to test.
 */
package com.amplitude.android.sessionreplay.filter

import android.view.View
import app.event.ViewElementNode
import viewfilter.AllViewFilter
import viewfilter.ImageViewMatcher
import viewfilter.NoViewFilter
import viewfilter.RegexListViewFilter
import viewfilter.ViewClassNameValue

object ViewFilters {
    val NoFilter: ViewFilter = NoViewFilter
    val AllFilter: ViewFilter = AllViewFilter

    fun ImageViewFilter(): ViewFilter = ImageViewMatcher

    fun ViewClassNameRegexListFilter(regexList: Set<String>): ViewFilter =
        RegexListFilter(regexList, ViewClassNameValue)

    fun RegexListFilter(
        regexList: Set<String>,
        getViewValue: (ViewElementNode, View?) -> String?,
    ): ViewFilter {
        // Joins patterns into one alternation, e.g. {"Button", "Text.*"} becomes "Button|Text.*";
        // the Regex constructor throws if the combined pattern is invalid.
        val joinedRegex = regexList.joinToString(separator = "|")
        val regex = Regex(joinedRegex)
        return RegexListViewFilter(regex, getViewValue)
    }
}
