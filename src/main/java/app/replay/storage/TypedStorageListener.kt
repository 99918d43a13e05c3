/*
 * Declares an empty interface with no members to implement.
 */
package app.replay.storage

interface TypedStorageListener
