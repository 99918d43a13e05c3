/*
 * Collects capture-pipeline metrics in memory. Per-capture byte sizes and durations are appended
 * to lists, and counters track submitted, skipped and offscreen snapshots. Sets keep distinct
 * unsupported-view names and error messages, and the SerializedName annotations fix the JSON keys
 * Gson writes.
 */
package com.amplitude.android.sessionreplay

import com.google.gson.annotations.SerializedName

/**
 * Simple in-memory diagnostics collector for capture pipeline metrics.
 */
internal data class Diagnostics(
    @SerializedName("captureBytes")
    val captureBytes: MutableList<Long> = mutableListOf(),
    @SerializedName("captureMs")
    val captureMs: MutableList<Long> = mutableListOf(),
    @SerializedName("captureComposeMs")
    val captureComposeMs: MutableList<Long> = mutableListOf(),
            @SerializedName("snapshotsSubmittedTotal")
    var snapshotsSubmittedTotal: Int = 0,
            @SerializedName("snapshotsSkippedTotal")
    var snapshotsSkippedTotal: Int = 0,
            @SerializedName("unsupportedViews")
    var unsupportedViews: MutableSet<String> = mutableSetOf(),
            @SerializedName("offscreenViews")
    var offscreenViews: Int = 0,
            @SerializedName("errorMessages")
    var errorMessages: MutableSet<String> = mutableSetOf(),
) {
    /**
     * Empties the collections in place rather than replacing them, so holders of these references
     * also see them cleared.
     */
    fun clear() {
        captureBytes.clear()
        captureMs.clear()
        captureComposeMs.clear()
        snapshotsSubmittedTotal = 0
        snapshotsSkippedTotal = 0
        offscreenViews = 0
        unsupportedViews.clear()
        errorMessages.clear()
    }

    /**
     * Mean of captureMs, e.g. [10, 20] gives 15.0; an empty list yields 0.0 instead of dividing by
     * zero.
     */
    val avgCaptureMs: Double
        get() = if (captureMs.isNotEmpty()) captureMs.sumOf { it.toDouble() } / captureMs.size else 0.0
}
