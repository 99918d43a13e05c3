/*
 * Lazily builds the log line reporting a snapshot's duration in milliseconds.
 */
package app.replay

internal class SnapshotDurationMessage(val durationMs: Long) : () -> String {
  override fun invoke(): String = "snapshot complete (${durationMs} ms)"
}
