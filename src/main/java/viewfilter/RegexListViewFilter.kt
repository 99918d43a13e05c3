package viewfilter

import android.view.View
import app.event.ViewElementNode
import com.amplitude.android.sessionreplay.filter.ViewFilter

/**
 * Matches when the whole value that getViewValue reads matches the regex; a null value never does.
 */
class RegexListViewFilter(
    private val regex: Regex,
    private val getViewValue: (ViewElementNode, View?) -> String?,
) : ViewFilter {
    /**
     * The whole string must match: "Text.*" matches "TextView", and "Text" does not.
     */
    override fun matches(mobileViewNode: ViewElementNode, view: View): Boolean =
        getViewValue(mobileViewNode, view)?.let { regex.matches(it) } ?: false
}
