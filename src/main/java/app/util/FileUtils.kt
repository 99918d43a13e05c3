/*
 * Appends the string's UTF-8 bytes to the file, creating the file when absent.
 */
package app.util

import java.io.File
import java.io.FileOutputStream

internal fun File.appendText(content: String) {
    FileOutputStream(this, true).use {
        it.write(content.toByteArray())
        it.flush()
    }
}
