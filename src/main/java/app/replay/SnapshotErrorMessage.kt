/*
 * Lazily builds a snapshot processing error line from the throwable's string form.
 */
package app.replay

internal class SnapshotErrorMessage(val error: Throwable) : () -> String {
  override fun invoke(): String = "Error processing snapshot: $error"
}
