package app.event

/**
 * rrweb's mouse interaction types for a touch.
 */
enum class TouchPhase(val value: Int) {
    /**
     * A down maps to 7 and an up to 9 in the touch events.
     */
    TouchStart(7),
    TouchEnd(9),
}
