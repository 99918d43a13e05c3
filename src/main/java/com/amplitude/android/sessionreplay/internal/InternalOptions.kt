/*
 * Internal options with defaults; maxStorageBytes defaults to 10 × 1,048,576 = 10,485,760 bytes.
 */
package com.amplitude.android.sessionreplay.internal

import com.amplitude.android.sessionreplay.filter.ViewFilter

internal class InternalOptions(
  val pack: Boolean = true,
  val logPayloads: Boolean = false,
  val supportedViews: Set<String>? = null,
  val transform: Boolean = true,
  val bitmapViewFilter: ViewFilter? = null,
  val maxStorageBytes: Long = 10 * 1_048_576L,
)
