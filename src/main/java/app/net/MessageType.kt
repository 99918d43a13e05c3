/*
 * Names two message kinds, Event and Flush, as enum constants.
 */
package app.net

enum class MessageType {
    Event,
    Flush,
}
