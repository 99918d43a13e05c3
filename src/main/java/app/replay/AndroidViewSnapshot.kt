/*
 * Captures a view hierarchy as a ViewElementNode tree through ViewTreeBuilder, timing each
 * capture. Construction builds the tree builder and runs the Compose reflection setup once per
 * instance. createSnapshot rejects hidden, zero-sized or stub roots, then builds the tree inside a
 * trace section. It records the duration in diagnostics, and also in SnapshotStats when debug
 * logging is on. Any throwable is logged and recorded, and null is returned.
 */
package app.replay

import android.os.Trace
import android.view.View
import android.view.ViewStub
import app.capture.ViewTreeBuilder
import app.collect.ListHolder
import app.compose.ComposeReflector
import app.drawable.LoggerWrapper
import app.drawable.SnapshotStats
import app.event.ViewElementNode
import com.amplitude.android.sessionreplay.Diagnostics
import com.amplitude.android.sessionreplay.filter.ViewFilter
import com.amplitude.common.Logger
import java.util.Date
import util.ListUtils

internal class AndroidViewSnapshot
    @JvmOverloads
    constructor(
        private val logger: LoggerWrapper,
        private val diagnostics: Diagnostics?,
        private val viewFilter: ViewFilter?,
        extraViewPackages: List<String>? = null,
    ) {
        private val nodeBuilder: ViewTreeBuilder

        init {
            nodeBuilder = ViewTreeBuilder(viewFilter, logger)

            // base filters + custom
            val dynamicNames = ListUtils.concat(ListHolder.baseFilterClassNames(), extraViewPackages)
            val dynamicPkgPattern = Regex(dynamicNames.joinToString("|"))

            ComposeReflector(this, logger, viewFilter).initComposeReflection()
        }

        fun createSnapshot(rootView: View?): ViewElementNode? {
            try {
                // A null rootView throws at the non-null assertion and is caught below, so null
                // input also yields null.
                if (!rootView!!.isShown || rootView.width <= 0 || rootView.height <= 0 || rootView is ViewStub) {
                    logger.error("[Snapshot.create] RootView is not visible")
                    return null
                }

                // traverse class hierarchy to get view & drawable properties
                val start = Date().time
                // endSection sits in finally so the trace section closes even when buildTree
                // throws; that throwable still reaches the outer catch.
                Trace.beginSection("snapshotCreate")
                val rootViewElementNode =
                    try {
                        nodeBuilder.buildTree(rootView)
                    } finally {
                        Trace.endSection()
                    }
                val execTime = Date().time - start

                // Totals grow only when SnapshotStats has a logger that accepts debug level, so
                // with no logger nothing is counted.
                if (SnapshotStats.logger?.isLoggable(Logger.LogMode.DEBUG) == true) {
                    SnapshotStats.totalDuration += execTime
                    SnapshotStats.snapshotCount++
                }

                diagnostics?.captureMs?.add(execTime)
                logger.debug { "[Snapshot.create] Create snapshot completed in $execTime ms" }
                return rootViewElementNode
            } catch (e: Throwable) {
                logger.error { "[Snapshot.create] Error creating snapshot: $e" }
                // A throwable with no message is recorded under a fixed text, so every failure
                // adds exactly one entry.
                diagnostics?.errorMessages?.add(e.message ?: "Unknown error creating snapshot.")
                return null
            }
        }
    }
