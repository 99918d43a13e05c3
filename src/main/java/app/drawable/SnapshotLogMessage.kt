/*
 * Formats one key's timing entry with its total, a passed elapsed value, maximum and count.
 */
package app.drawable

class SnapshotLogMessage(val entry: TimingEntry, val elapsed: Long) : () -> String {

    override fun invoke(): String {
        return "===== ${entry.key} - ${entry.totalMs}ms - ${elapsed}ms - ${entry.maxMs}ms - ${entry.count} snapshots"
    }
}
