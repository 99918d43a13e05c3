/*
 * Supplier returning a fresh single-thread scheduled executor on every call, independent of any
 * earlier one.
 */
package app.replay

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object SchedulerProvider : () -> ScheduledExecutorService {
  override fun invoke(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
}
