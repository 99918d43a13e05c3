/*
 * Builds the log line for a session dropped by sampling, reading sessionId only when invoked.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

internal class SampleRateOptOutMessage(private val replay: SessionReplay) : () -> String {
  override fun invoke(): String = "Opting session ${replay.sessionId} out of recording due to sample rate."
}
