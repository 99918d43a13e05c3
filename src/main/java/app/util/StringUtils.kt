/*
 * Counts a string's UTF-8 bytes, so "é" gives 2; any failure gives -1.
 */
package app.util

internal fun String.utf8ByteLength(): Long = runCatching { toByteArray(Charsets.UTF_8).size.toLong() }.getOrElse(onFailure = { -1L })
