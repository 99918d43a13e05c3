// Stand-in: the app's Logger comes from outside code by the library's maker, which no registry
// serves here. Only the members that the library calls.
package com.amplitude.common

interface Logger {
    // Most verbose first, so a logger at a mode logs that mode and all after it.
    enum class LogMode { DEBUG, INFO, WARN, ERROR, OFF }

    var logMode: LogMode

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun error(message: String)
}
