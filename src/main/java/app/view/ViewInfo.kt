/*
 * Holds an id, an optional resource name and a class name describing a view.
 */
package app.view

class ViewInfo(
    val id: Int,
    val resourceName: String?,
    val className: String,
)
