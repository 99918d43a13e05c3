package app.event

/**
 * rrweb's pointer types.
 */
enum class PointerType(val value: Int) {
    /**
     * The touch events write 2 as their pointerType.
     */
    TouchPointerType(2),
}
