/*
 * Running totals for one key; count starts at one for the first sample.
 */
package app.drawable

class TimingEntry(val key: String, var totalMs: Long, var maxMs: Long) {
    var count = 1
}
