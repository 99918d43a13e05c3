/*
 * Holds the context, logger, a copy-on-write listener list that is safe to iterate while other
 * threads modify it, and a Gson instance.
 */
package app.replay.storage

import android.content.Context
import app.drawable.LoggerWrapper
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList

internal class ReplayStorageSetup(
    private val context: Context,
    private val logger: LoggerWrapper,
) {
    private val listeners = CopyOnWriteArrayList<TypedStorageListener>()
    private val gson = Gson()
}
