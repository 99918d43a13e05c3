package util

/**
 * With a null second list, the first list itself is returned, not a copy.
 */
object ListUtils {
    /**
     * The first list followed by the second; the first alone when the second is null.
     */
    fun <T> concat(first: List<T>, second: List<T>?): List<T> = if (second == null) first else first + second
}
