package app.drawable

/**
 * Builds log text for total duration divided by the snapshot count.
 */
object AverageDurationMessage : () -> String {

    override fun invoke(): String {
        return "===== Average snapshot duration: ${SnapshotStats.totalDuration / SnapshotStats.snapshotCount}ms ====="

    }

}
