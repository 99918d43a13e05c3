/*
 * Holds a sample rate converted to Double, plus an insertion-ordered property map.
 */
package app.replay

import java.util.LinkedHashMap

internal class SampleConfig(sampleRate: Number) {
  val sampleRate: Double = sampleRate.toDouble()
  val properties = LinkedHashMap<String, Any>()
}
