/*
 * Lazily builds a snapshot creation error line from the throwable's message.
 */
package app.replay

internal class SnapshotCreateErrorMessage(val error: Throwable) : () -> String {
  override fun invoke(): String = "Error creating snapshot. ${error.message}"
}
