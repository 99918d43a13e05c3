/*
 * Modifier element carrying a mask mode: create builds a MaskModifierNode with it, update copies
 * the mode onto an existing node, and inspection shows it as ampMask.
 */
package app.compose

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

public data class MaskModifierElement(val mode: String) :
    ModifierNodeElement<MaskModifierNode>() {
    override fun InspectorInfo.inspectableProperties() {
        properties.set("ampMask", mode)

    }

    override fun create(): MaskModifierNode =
        MaskModifierNode(mode)


    override fun update(node: MaskModifierNode) {
        node.mode = mode
    }
}
