package app.geometry

/**
 * Four values, one per corner or side; null where there is none.
 */
data class CornerRadii(val left: Int?, val top: Int?, val right: Int?, val bottom: Int?)
