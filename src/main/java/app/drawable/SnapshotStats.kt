package app.drawable

import app.event.ViewElementNode
import com.amplitude.common.Logger.LogMode

object SnapshotStats {
    val timings = mutableMapOf<String, TimingEntry>()
    var snapshotCount = 0
    private var nodeCount = 0
    var totalDuration = 0f
    var logger: LoggerWrapper? = null
        private set

    fun setLogger(logger: LoggerWrapper) {
        this.logger = logger
    }

    /**
     * Adds each node's elapsed time under its class name, recursing through the whole subtree;
     * does nothing unless debug logging is enabled.
     */
    fun record(node: ViewElementNode) {
        if (logger?.isLoggable(LogMode.DEBUG) != true) {
            return
        }

        val key = node.viewClassName
        // A missing drawable entry counts as a 0ms sample.
        val elapsed = node.drawableEntry?.elapsedMs ?: 0L

        if (timings.containsKey(key)) {
            val entry = timings[key]!!
            entry.totalMs += elapsed
            if (elapsed > entry.maxMs) {
                entry.maxMs = elapsed
            }
            entry.count++
        } else {
            timings[key] = TimingEntry(key, elapsed, elapsed)
        }


        val children = node.children ?: emptyList()
        children.forEach {
            record(it)
        }
    }
}
