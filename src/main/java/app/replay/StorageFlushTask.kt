/*
 * Wraps a suspending flush of the replay's storage so it can be invoked later.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

internal class StorageFlushTask(private val replay: SessionReplay) {
  suspend fun flush() {
    replay.storage.flush()
  }
}
