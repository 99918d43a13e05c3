/*
 * Lazily builds the upload failure log line from the throwable.
 */
package app.replay

internal class UploadErrorMessage(val error: Throwable) : () -> String {
  override fun invoke(): String = "Error uploading events to server: $error"
}
