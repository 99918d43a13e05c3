package app.event

import app.drawable.DrawableEntry
import app.geometry.CornerRadii

/**
 * One captured view. Only the constructor's values take part in equality, so two captures of an
 * unchanged view are equal whatever their entries and children.
 */
data class ViewElementNode(
    val id: Int,
    val viewClassName: String,
    val resourceName: String?,
    val absoluteLeft: Int,
    val absoluteTop: Int,
    val z: Float,
    val width: Int,
    val height: Int,
    var padding: CornerRadii? = null,
) {
    /**
     * Transient, so Gson leaves the entry out of the JSON.
     */
    @Transient
    var drawableEntry: DrawableEntry? = null
    /**
     * Stays null until the first child is inserted.
     */
    var children: MutableList<ViewElementNode>? = null

    constructor(
        id: Int,
        viewClassName: String,
        resourceName: String?,
        absoluteLeft: Int,
        absoluteTop: Int,
        z: Float,
        width: Int,
        height: Int,
        drawableEntry: DrawableEntry?,
    ) : this(id, viewClassName, resourceName, absoluteLeft, absoluteTop, z, width, height) {
        // Set after construction, so the entry stays out of equality.
        this.drawableEntry = drawableEntry
    }

    /**
     * A null node is ignored, and the first child can only go at index 0.
     */
    fun insertChild(node: ViewElementNode?, index: Int) {
        if (node == null) return
        (children ?: mutableListOf<ViewElementNode>().also { children = it }).add(index, node)
    }

    fun diffKey(): Int = id
}
