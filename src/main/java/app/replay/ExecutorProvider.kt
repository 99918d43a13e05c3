/*
 * Supplier that creates a new single-thread scheduled executor on every invocation, so each caller
 * gets its own executor.
 */
package app.replay

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object ExecutorProvider : () -> ScheduledExecutorService {
  override fun invoke(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
