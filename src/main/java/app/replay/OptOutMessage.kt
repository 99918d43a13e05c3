/*
 * Builds the config opt-out log line, reading the replay's sessionId only when invoked.
 */
package app.replay

import com.amplitude.android.sessionreplay.SessionReplay

internal class OptOutMessage(private val replay: SessionReplay) : () -> String {
  override fun invoke(): String = "Opting session(${replay.sessionId}) out of recording due to optOut config."
}
