/*
 * Lazily builds the log line for a failed lifecycle callback registration.
 */
package app.replay

internal class LifecycleErrorMessage(val error: Throwable) : () -> String {
  override fun invoke(): String = "Error registering activity lifecycle callbacks: $error"
}
