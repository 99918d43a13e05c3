/*
 * Compose Modifier extensions that each append a MaskModifierElement carrying one fixed tag
 * string, so chained calls add elements in call order.
 */
package com.amplitude.android.sessionreplay.compose

import androidx.compose.ui.Modifier
import app.compose.MaskModifierElement

fun Modifier.ampMask(): Modifier = then(
    MaskModifierElement("amp-mask"),
)

fun Modifier.ampUnmask(): Modifier = then(
    MaskModifierElement("amp-unmask"),
)

fun Modifier.ampBlock(): Modifier = then(
    MaskModifierElement("amp-block"),
)

fun Modifier.ampBitmap(): Modifier = then(
    MaskModifierElement("amp-bitmap"),
)
