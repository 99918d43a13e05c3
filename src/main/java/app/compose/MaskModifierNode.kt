package app.compose

import androidx.compose.ui.Modifier

// Modifier node for session replay masking behavior
class MaskModifierNode(
    var mode: String,
) : Modifier.Node()
