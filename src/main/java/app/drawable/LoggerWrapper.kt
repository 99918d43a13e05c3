/*
 * Wraps an optional logger so that each call does nothing when the logger is null or the requested
 * level is not enabled. Message lambdas run only when the message will actually be written.
 */
package app.drawable

import com.amplitude.common.Logger
import com.amplitude.common.Logger.LogMode

class LoggerWrapper(val logger: Logger?) {
    fun debug(message: () -> String) {
        if (logger != null && isLoggable(LogMode.DEBUG)) {
            logger.debug(message())
        }
    }

    fun info(message: () -> String) {
        if (logger != null && isLoggable(LogMode.INFO)) {
            logger.info(message())
        }
    }

    fun warn(message: String) {
        if (logger != null && isLoggable(LogMode.WARN)) {
            logger.warn(message)
        }
    }

    fun error(message: String) = error { message }

    fun error(message: () -> String) {
        if (logger != null && isLoggable(LogMode.ERROR)) {
            logger.error(message())
        }
    }
    /**
     * Compares enum order: a call is logged when its level is at or after the logger's configured
     * mode.
     */
    fun isLoggable(logMode: LogMode): Boolean {
        return logger != null && logger.logMode <= logMode
    }
}
