/*
 * Supplies the log text for a session skipped because its sessionId is invalid.
 */
package app.replay

internal object InvalidSessionMessage : () -> String {
  override fun invoke(): String =
    "Session is not being recorded due to invalid sessionId. sessionId" +
      " must be a positive integer, usually Date().time."
}
